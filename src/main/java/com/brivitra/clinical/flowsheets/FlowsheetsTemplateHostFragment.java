/*
 * Runs the flowsheet template screen for one patient and also manages wound images and wound notes
 * for the selected flowsheet. On resume a worker loads flowsheet settings, updated() receives the
 * flowsheet, and applyLoadedFlowsheet builds the columns and picks the current one. Tapped rows
 * open child entry fragments, and applyDataEntry reports their edits to the save controller and
 * the cascade handler. The needsReload flag decides when listeners are refreshed. Wound notes move
 * through Generating, Open and Unopened on the session, and woundImageIndexes drives one image
 * upload after another before the note is saved. Dialog and permission results come back through
 * request codes that onActivityResult matches.
 */
package com.brivitra.clinical.flowsheets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.flowsheets.addrows.PartialFlowsheetsWorkerFragment;
import com.brivitra.clinical.flowsheets.cascade.CascadingFlowsheetFragment;
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.flowsheets.dataentry.SelectionListener;
import com.brivitra.clinical.flowsheets.dataentry.WoundImageFragment;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsGatewayFragment;
import com.brivitra.clinical.flowsheets.ldadoc.alerts.ClarifyLdaLocationFragment;
import com.brivitra.clinical.flowsheets.ldadoc.alerts.LdaLocationGroup;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsTemplateFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.ErrorType;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.PendingLda;
import com.brivitra.clinical.model.flowsheets.WoundImage;
import com.brivitra.clinical.model.flowsheets.services.LoadImageMetadata;
import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.text.ImageUtils;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.android.infrastructure.command.GetMediaThumbnail;
import com.brivitra.haiku.android.infrastructure.dialogs.CaptionProgressDialog;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.mediacapture.MediaCaptureActivity;
import com.brivitra.haiku.android.mediacapture.model.ImportPatientClinicalFile;
import com.brivitra.haiku.android.mediacapture.model.LoadProfileItems;
import com.brivitra.haiku.communication.model.AccessibilityFeature;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.sharedcommand.GetMediaFile;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.flowsheets.AddRowsEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasIdentifier;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FsImageEntity;
import com.brivitra.haiku.resources.flowsheets.FsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.FsNoteIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.LoadingError;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.EpochDateUtils;
import com.brivitra.util.DateUtils2;
import app.messages.LegacyServerCommand;
import app.core.environment.AppEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Hosts the flowsheet template list and data entry fragments, and manages the wound images
 * and wound notes of the selected flowsheet.
 */
public class FlowsheetsTemplateHostFragment<T,Host> extends FlowsheetsBaseFragment<T,Host> implements BackPressHandler,
        FlowsheetsHost, LoadFsSettingsWorkerFragment.SettingsCallback,
        ClarifyLdaLocationFragment.ClarifyLdaLocationListener, CascadingFlowsheetFragment.CascadingFragmentHost,
        PartialFlowsheetsWorkerFragment.PartialFlowsheetsCallbacks
{
    /**
     * Tag for the settings worker in the child fragment manager. onResume shows that worker
     * whenever the session has no settings yet.
     */
    private static final String LOAD_FS_SETTINGS = "LOAD_FS_SETTINGS";
    /**
     * Bundle key for a caller-supplied session. onCreate reads it from the arguments or the saved
     * state, and onSaveInstanceState writes it back only when overrideSession is non-null.
     */
    private static final String ARG_OVERRIDDEN_SESSION = "OVERRIDE_SESSION";

    /**
     * Taken from the create-new-column argument. updated() passes it to applyLoadedFlowsheet once
     * and then resets it to false, so a later flowsheet update does not add another column.
     */
    private boolean createNewColumn;
    /**
     * Always read from the arguments in onCreate, even after recreation. onSettingsLoaded switches
     * on it to decide which template ID and end time to seed.
     */
    private SettingsContext settingsContext;
    /**
     * Keys of columns whose loaded data has already been processed. markColumnPended returns false
     * for these keys. The set is saved across recreation and emptied by finishSave.
     */
    private HashSet<String> columnsPendedShown = new HashSet<>();

    /**
     * Set by showTemplateError and saved across recreation. While it is true, onResume skips
     * ensureContent, so a template that failed to load is not requested again.
     */
    private boolean templateInaccessible;

    private FlowsheetsSession overrideSession; //this is the session that could replace the session inherited in the base class

    /**
     * Every session access in this class goes through this method. A non-null override therefore
     * replaces the inherited session for loading, saving, wound notes and LDA checks alike.
     */
    @Override
    public FlowsheetsSession getFsSession()
    {
        if( overrideSession != null )
        {
            return overrideSession;
        }

        return super.getFsSession();
    }

    /**
     * Child data entry fragments register here. refreshRows passes each of them the changed row
     * IDs unless the host is leaving; a page registers when it resumes (removeListener, which ignores
     * duplicates) and leaves when it pauses (setListener).
     */
    private final List<SelectionListener> dataEntryListeners = new ArrayList<>();

    /**
     * Tracks whether the rows need to be reloaded once pending saves and cascades are done.
     */
    private boolean needsReload = false;

    /**
     * Thumbnails per column key, kept in the order of that column's DCS IDs. onCreate swaps this
     * map for the one held by the patient-bound WoundThumbnailsHolder.
     */
    private HashMap<String,ArrayList<WoundBitmap>> woundThumbnails = new HashMap<>();
    /**
     * At most one thumbnail listener per column key. Setting another listener for the same key
     * replaces the earlier one.
     */
    private HashMap<String, FSImageDataLoader.ThumbnailListener> thumbnailListeners = new HashMap<>();

    /**
     * Image listeners per column key, used by the media file and metadata callbacks. Like
     * thumbnail listeners, a later set for the same key replaces the earlier one.
     */
    private HashMap<String, FSImageDataLoader.ImageListener> imageListeners = new HashMap<>();

    private HashMap<String, Integer> woundImageIndexes; //also save
    /**
     * Chosen by setSaveEnabled and used only once every image is uploaded, when
     * uploadNextWoundImage passes it to saveWoundNote.
     */
    private boolean shouldSignNote; //also save
    /**
     * When true, showNote opens media capture instead of refreshing the template adapter. showNote
     * always resets it to false afterward.
     */
    private boolean openMediaCaptureOnNoteGen = false;

    private Date dateDue = null; // the due date coming from tasklist or elsewhere - also needs saving through rotation

    /**
     * Whether the saving progress dialog is showing.
     */
    private boolean savingDialogShowing; //this should be saved since it's showing when we return

    /**
     * Comes from the isspeechenabled argument and defaults to true when that is absent.
     * showRowList passes it into the template fragment's arguments.
     */
    private boolean speechEnabled;

    /**
     * Attached again on every onResume. Several methods use it without a null check, so they
     * assume onResume has already run.
     */
    private CascadingFlowsheetFragment cascadeHandler;

    private boolean isSavingDialogShowing()
    {
        return savingDialogShowing;
    }

    /**
     * Collects each row's floId in entity order. updated() sends these IDs with the flowsheet view
     * audit event.
     */
    private String[] collectRowIds(FlowsheetsEntity entity)
    {
        ArrayList<String> rowIds = new ArrayList<>();
        for (FlowsheetsEntity.RowDataEntity rowData : entity.rowData)
        {
            rowIds.add(rowData.rowEntity.floId);
        }
        return rowIds.toArray(new String[rowIds.size()]);
    }

    private void reloadRows(List<String> changedRows)
    {
        refreshRows(changedRows, false);
    }

    /**
     * Clears needsReload first, so a deferred reload is not repeated. The saving indicator is
     * cleared only when no load is running. With isLeaving true, which onPause passes through
     * flushPendingChanges, listeners are not notified.
     */
    private void refreshRows(List<String> changedRows, boolean isLeaving)
    {
        needsReload = false;

        if( !isSaving() )
        {
            clearSavingSpinner();
        }

        if (!isLeaving)
        {
            for (SelectionListener listener : dataEntryListeners)
            {
                listener.onSelectionChanged(changedRows);
            }
        }
    }

    /**
     * Registers every changed row with the save controller and, when cascading is on, with the
     * cascade handler. It returns true when the reload must wait because saves are pending or a
     * cascade result is ready. A ready cascade without an immediate-save requirement is cleared;
     * an immediate-save requirement prompts for save instead. Example: one row changed, no pending
     * saves and no cascade result returns false, so applyDataEntry returns true.
     */
    private boolean applyDataEntryChanges(final String columnKey, List<String> changedRows)
    {
        needsReload = false;

        boolean showAlert = false;
        // Validation errors are checked after each row, but the alert is shown once after the loop
        // no matter how many rows raised errors.
        for (String rowId : changedRows)
        {
            getSaveController().queueFormula(columnKey, rowId, getSelectedValues());

            if (getSaveController().isCyclicDependency())
            {
                showAlert = true;
            }

            if (isCompleted())
            {
                cascadeHandler.onRowChanged(rowId, columnKey, false);
            }
        }

        if (showAlert)
        {
            showCancelWarning();
        }

        // If neither pending saves nor a ready cascade exist, needsReload stays false from the
        // start of the method, and the caller reloads at once.
        if (getSaveController().hasQueued() || cascadeHandler.isReady())
        {
            needsReload = true;

            if (cascadeHandler.isReady() && !getSaveController().hasCascading())
            {
                cascadeHandler.onResultCleared();
            }
            else if(getSaveController().hasCascading())
            {
                beginSaving();
            }
        }

        return needsReload; //indicates whether or not we need to reload now
    }

    /**
     * Runs only while nothing is saving or loading. It tells a wound image entry fragment to save
     * its unsaved edits so the pend that follows includes them.
     */
    private void commitPendingDataEntry()
    {
        if (!hasPendingChanges() && !isSaving())
        {
            WoundImageFragment f = getDataEntryFragment();
            if (f != null && f.hasUnsavedChanges())
            {
                f.saveChanges();
            }
        }
    }

    /**
     * Ignores a column with no list, or an index past the end of its list, so a thumbnail that
     * arrives after resetWoundThumbnails is dropped. A failed download passes a null bitmap, which
     * is still stored and marked loaded.
     */
    private void setWoundThumbnail(String colKey, int index, Bitmap b)
    {
        if (woundThumbnails.containsKey(colKey) && index < woundThumbnails.get(colKey).size())
        {
            WoundBitmap wb = woundThumbnails.get(colKey).get(index);
            wb.setBitmap(b);
            wb.setLoaded(true);
        }

    }

    /**
     * Editing is off for LDA properties, speech sessions and special templates. Both saveAsPended
     * and onPause check this.
     */
    private boolean isTemplateEditable()
    {
        return !getFsSession().isLdaProperties() && !getFsSession().isSpeechSession() && !FlowsheetUtils.isSpecialTemplate(getFsSession().getTemplate());
    }

    private void showGenericError()
    {
        Toast.makeText(getContext(), FlowsheetsStrings.genericError, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress is the upload index divided by the image count plus one, where the extra slot
     * stands for saving the note. Example: index 1 with 3 images gives 100*1/4 = 25. An open
     * dialog gets its caption and progress updated; otherwise a new one is shown. The current
     * column must already have an entry in woundImageIndexes.
     */
    private void showSavingProgress(String caption) //Caption
    {
        int totalWoundImages = getImageDataLoader().getNumberOfWoundImages(getCurrentColumnKey())+1;
        float progress = 100*(woundImageIndexes.get(getCurrentColumnKey()) / (float) totalWoundImages);

        if(isSavingDialogShowing())
        {
            CaptionProgressDialog.setCaptionFromFragment(this, caption);
            CaptionProgressDialog.setProgressFromFragment(this, (int)progress);
        }
        else
        {
            CaptionProgressDialog.showProgressFromFragment(this, caption, (int)progress);
        }

        savingDialogShowing = true;
    }

    private void cancelWoundLoader()
    {
        getLoaderManager().destroyLoader(1);
    }

    /**
     * Logs the detail. showSaveError then closes the saving dialog, shows the general wound note
     * save message and cancels the wound loader.
     */
    private void reportWoundNoteError( String logMessage )
    {
        AppEnvironment.logError("FSWoundNoteError", logMessage );

        showSaveError( getContext().getString(FlowsheetsStrings.woundNoteSaveError) );
    }

    /**
     * Uploads the next wound image if necessary, otherwise it continues
     * onto saving the note.
     */
    private void uploadNextWoundImage()
    {
        // A column that has no index yet starts at its first image.
        if( woundImageIndexes.get(getCurrentColumnKey()) == null )
        {
            woundImageIndexes.put(getCurrentColumnKey(), 0);
        }

        int imageIndex = woundImageIndexes.get(getCurrentColumnKey());

        // While the index is in range, each image is either skipped or uploaded. Once the index
        // passes the last image, the upload run ends and the note itself is saved.
        if( imageIndex < getImageDataLoader().getNumberOfWoundImages(getCurrentColumnKey()) )
        {
            WoundImage nextWoundImage = getImageDataLoader().getWoundImage(getCurrentColumnKey(), imageIndex);

            // An image is skipped only when neither its uncompressed nor its compressed copy still
            // needs uploading. The skip advances the index and recurses, at most once per image.
            if( !nextWoundImage.needToUploadUncompressedImage() &&
                    !nextWoundImage.needToUploadCompressedImage(800))
            {
                //we've already uploaded this one.. don't need to do it again
                woundImageIndexes.put(getCurrentColumnKey(), imageIndex+1);
                uploadNextWoundImage();
            }
            else
            {
                // The caption counts from one, so index 0 of 2 images reads as image 1 of 2. The
                // server's reply arrives in handleImageUploadResponse, which advances the index
                // and calls back into this method.
                showSavingProgress( getString(FlowsheetsStrings.uploadingImageProgress, imageIndex + 1, getImageDataLoader().getNumberOfWoundImages(getCurrentColumnKey())) );
                uploadCurrentWoundImage();
            }
        }
        else
        {
            //we're done saving wound images.. continue onto saving the wound note
            cancelWoundLoader();
            // Here the index equals the image count, so with 2 images the progress shown is
            // 100*2/3, which truncates to 66.
            showSavingProgress( getString(FlowsheetsStrings.savingWoundNoteProgress) );
            saveWoundNote(shouldSignNote);
        }
    }

    /**
     * Uploads the wound image at the current wound image index.
     */
    private void uploadCurrentWoundImage()
    {
        // The index is known to be in range, because only uploadNextWoundImage calls this and only
        // after its bounds check.
        int imageIndex = woundImageIndexes.get(getCurrentColumnKey());
        WoundImage image = getImageDataLoader().getWoundImage(getCurrentColumnKey(), imageIndex);

        String documentTypeTitle = image.getDocumentTypeTitle();
        String documentTypeId = image.getDocumentTypeID();
        String imageDescription = image.getDescription();
        byte[] data = image.getRawData();

        Patient p = getPatient();
        Encounter e = getEncounter();

        // If the server lacks the media capture type saving capability, the document type title is
        // sent in place of the type ID.
        if (!getEpicSettings().hasCapability(HaikuCapability.MEDIA_CAPTURE_TYPE_SAVING))
        {
            documentTypeId = documentTypeTitle;
        }

        Command<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response> command = null;
        ImportPatientClinicalFile.Request request;

        // The uncompressed copy goes first, as is. Once it is uploaded, a scaled request with
        // dimensions from ImageUtils goes next. handleImageUploadResponse checks the two copies in
        // the same order.
        if( image.needToUploadUncompressedImage())
        {
            request = new ImportPatientClinicalFile.Request(e.getDAT(), p.getID(), "JPG", "3", documentTypeId, imageDescription, data);
        }
        else
        {
            int[] wh = ImageUtils.getScaledDimensions(data, 800 );
            int width = wh[0];
            int height = wh[1];
            request = new ImportPatientClinicalFile.ScaledBitmapRequest(e.getDAT(), p.getID(), "JPG", "3", documentTypeId, imageDescription, data, width, height );
        }

        //File upload
        command = new LegacyServerCommand<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response>(getEpicConnection(), "urn:epicsystems-com:EpicOnHand.2012-02.Services.MediaManager.ImportPatientClinicalFile", ImportPatientClinicalFile.Request.class, ImportPatientClinicalFile.Response.class);
        command.setRequest(request);
        // Connection errors are suppressed, so failures reach handleImageUploadResponse through
        // command.hasError(). That method is bound to this command by its ServiceName URN.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Acts only when a reload was deferred. It refreshes with no changed-row list and drops the
     * pending cascade. onPause calls it with leaving set to true.
     */
    private void flushPendingChanges(boolean leaving)
    {
        if( needsReload )
        {
            refreshRows(null, leaving);

            cascadeHandler.resetCascade();
        }
    }

    /**
     * Validates the start and end times (items 700 to 703) of the current column before the
     * LDA properties are saved, and shows a dialog when the save must not go on directly.
     * @return true when a dialog was shown
     */
    private boolean validateAutoCompletion()
    {
        ArrayList<ItemEntity> itemEntities = getColumn().itemEntities;
        String fsStart = null;
        String offsetStart = null;
        String fsEnd = null;
        String offsetEnd = null;

        for (ItemEntity itemEntity : itemEntities)
        {
            // Item keys can carry a suffix after a dash, so only the part before the first dash is
            // compared.
            String itemKey = itemEntity.key.split("-")[0];
            if(itemKey.equals("700"))
            {
                fsStart = itemEntity.value;
            }

            if(itemKey.equals("701"))
            {
                offsetStart = itemEntity.value;
            }

            if(itemKey.equals("702"))
            {
                fsEnd = itemEntity.value;
            }

            if(itemKey.equals("703"))
            {
                offsetEnd = itemEntity.value;
            }
        }

        // All four values empty means there are no times to check, so the save goes ahead without
        // a dialog.
        boolean isNotSet = (TextUtils.isEmpty(fsStart) && TextUtils.isEmpty(offsetStart) && TextUtils.isEmpty(fsEnd) && TextUtils.isEmpty(offsetEnd));
        if(isNotSet)
        {
            return false;
        }

        // Each time is the parsed date plus its offset in seconds, and an empty offset counts as
        // zero. Example: a start at 10:00:00 with offset "90" becomes 10:01:30.
        Date startDate = com.brivitra.haiku.android.infrastructure.DateUtils2.parseDate(fsStart);
        Calendar startDateCalendar = Calendar.getInstance();
        if (startDate != null) { startDateCalendar.setTime(startDate); }
        startDateCalendar.add(Calendar.SECOND, TextUtils.isEmpty(offsetStart) ? 0 : Integer.parseInt(offsetStart));

        Date endDate = com.brivitra.haiku.android.infrastructure.DateUtils2.parseDate(fsEnd);
        Calendar endDateCalendar = Calendar.getInstance();
        if (endDate != null) { endDateCalendar.setTime(endDate); }
        endDateCalendar.add(Calendar.SECOND, TextUtils.isEmpty(offsetEnd) ? 0 : Integer.parseInt(offsetEnd));

        Calendar oneHourFromNow = Calendar.getInstance();
        oneHourFromNow.add(Calendar.HOUR, 1); //Editing is locked out if the start or end is > current time + 1h

        // Either time later than one hour from now blocks the save. Dialog 19 comes back in
        // onActivityResult, where OK cancels the save.
        if((startDate != null && startDateCalendar.compareTo(oneHourFromNow) > 0) || (endDate != null && endDateCalendar.compareTo(oneHourFromNow) > 0))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String strDate = sdf.format(oneHourFromNow.getTime());
            String message = getContext().getString(FlowsheetsStrings.timeLimitMessage, strDate);
            showDialog(getContext().getString(FlowsheetsStrings.timeLimitTitle),message,getContext().getString(FlowsheetsStrings.okButton), null,19,false);
            return true;
        }

        // Dialog 25 lets the user go on without a start time: confirming sends the save,
        // cancelling cancels it.
        if(TextUtils.isEmpty(fsStart))
        {
            String message = getContext().getString(FlowsheetsStrings.missingStartMessage);
            showDialog(getContext().getString(FlowsheetsStrings.missingStartTitle),message,getContext().getString(FlowsheetsStrings.autoCompleteConfirmButton),getContext().getString(FlowsheetsStrings.autoCompleteCancelButton),25, true);
            return true;
        }


        // With no end time, an end offset on its own is an error; otherwise there is nothing more
        // to check.
        if(TextUtils.isEmpty(fsEnd))
        {
            if (!TextUtils.isEmpty(offsetEnd))
            {
                String message = getContext().getString(FlowsheetsStrings.endOffsetWithoutEndMessage);
                showDialog(getContext().getString(FlowsheetsStrings.invalidTimesTitle), message, getContext().getString(FlowsheetsStrings.okButton), null, 19, false);
                return true;
            }

            return false;
        }

        // Compares the times after their offsets are added, so offsets can decide the order.
        if(startDateCalendar.compareTo(endDateCalendar) > 0)
        {
            String message = getContext().getString(FlowsheetsStrings.startAfterEndMessage);
            showDialog(getContext().getString(FlowsheetsStrings.invalidTimesTitle), message, getContext().getString(FlowsheetsStrings.okButton), null, 19, false);
            return true;
        }

        Calendar currentTimeCalendar = Calendar.getInstance();

        // A delay of -1 turns the auto-completion prompt off entirely.
        int autoCompletionDelay = getFsSession().getSelectedIdentifier().getAutoCompletionDelay();
        if(autoCompletionDelay == -1)
        {
            return false;
        }

        // The prompt appears once the current time reaches end plus the delay in minutes. Example:
        // end 09:00 and delay 30 gives 09:30, so at 09:15 nothing is shown and at 09:45 dialog 20
        // appears. Confirming sets directly-to-avatar and sends the save.
        endDateCalendar.add(Calendar.MINUTE, autoCompletionDelay);
        if (currentTimeCalendar.compareTo(endDateCalendar) < 0)
        {
            return false;
        }

        String message = getContext().getString(FlowsheetsStrings.autoCompleteMessage);
        showDialog(getContext().getString(FlowsheetsStrings.autoCompleteTitle), message, getContext().getString(FlowsheetsStrings.autoCompleteConfirmButton), getContext().getString(FlowsheetsStrings.autoCompleteCancelButton), 20, true);
        return true;
    }

    /**
     * Clears the wound note from the flowsheet.
     */
    private void clearWoundNoteData()
    {
        // Servers below version 8.4 take the legacy clearing path. The template view refreshes for
        // it only while it is resumed.
        boolean isLegacy = !getEpicSettings().getServerInfo().versionIsAtLeast("8.4");
        getFsSession().clearWoundNote(isLegacy);
        FlowsheetsTemplateFragment frag = (FlowsheetsTemplateFragment)getChildFragmentManager().findFragmentByTag(FlowsheetsTemplateFragment.class.getName());
        if( frag != null && frag.isResumed() )
        {
            frag.refreshIfLegacy();
        }
    }

    /**
     * Also makes the template fragment redraw its image states, whether or not it is resumed.
     */
    private void clearWoundNoteAndRefresh(){
        clearWoundNoteData();

        FlowsheetsTemplateFragment frag = (FlowsheetsTemplateFragment)getChildFragmentManager().findFragmentByTag(FlowsheetsTemplateFragment.class.getName());
        if( frag != null )
        {
            frag.onWoundNoteFinished();
        }
    }

    /**
     * Builds the identifier used to load the wound note: patient ID, encounter DAT, selected
     * flowsheet ID, and one row hint for each item in the current column. Items missing either an
     * fsdId or a line are left out.
     */
    private FsNoteIdentifier buildWoundNoteIdentifier()
    {
        Patient p = getPatient();
        Encounter e = getEncounter();

        String patientId = p.getID();
        String csn = e.getDAT();
        String woundNoteFlowsheetId = getFsSession().getSelectedIdentifier().getID();

        ArrayList<FsNoteIdentifier.FlowsheetRow> rowHints = new ArrayList<FsNoteIdentifier.FlowsheetRow>();
        for( ItemEntity item : getColumn().itemEntities )
        {
            if( !TextUtils.isEmpty(item.fsdId) && !TextUtils.isEmpty(item.line) )
            {
                rowHints.add(new FsNoteIdentifier.FlowsheetRow(item.fsdId, item.line));
            }
        }

        return new FsNoteIdentifier(patientId, csn, woundNoteFlowsheetId,  rowHints.toArray(new FsNoteIdentifier.FlowsheetRow[0]));
    }

    /**
     * Replaces any existing list for the key with an empty one. Callers invoke it only when the
     * key is absent.
     */
    private void ensureWoundList(String colKey)
    {
        ArrayList<WoundBitmap> diagramList = new ArrayList<>();
        woundThumbnails.put(colKey, diagramList);
    }

    /**
     * The pages call this name when they resume (and setListener when they pause): a resumed page
     * hears the rows refreshed while it shows, e.g. the editor whose back waits for a formula's
     * server result, or the row list's snackbar of changed rows.
     */
    @Override
    public void removeListener(SelectionListener listener)
    {
        if(!dataEntryListeners.contains(listener))
        {
            dataEntryListeners.add(listener);
        }
    }

    /**
     * The pages call this name when they pause: a paused page is no longer told.
     */
    @Override
    public void setListener(SelectionListener listener)
    {
        dataEntryListeners.remove(listener);
    }

    /**
     * If a wound note is open or being generated, dialog 11 asks first. On OK, onActivityResult
     * clears the note and resets template entry instead of clearing the selection through the base
     * class.
     */
    @Override
    public void clearSelection()
    {
        if (getFsSession().isWoundNoteOpenOrProcessing())
        {
            showDialog(getContext().getString(FlowsheetsStrings.woundNoteOpenTitle), getContext().getString(FlowsheetsStrings.woundNoteOpenMessage), getContext().getString(FlowsheetsStrings.woundNoteOpenConfirmButton), getContext().getString(FlowsheetsStrings.woundNoteOpenCancelButton), 11, true);
        }
        else
        {
            super.clearSelection();
        }
    }

    /**
     * Hides the soft keyboard when both a view and the input service exist. It then updates
     * titles, switches back to row list mode and pops the data entry entry tagged with
     * FlowsheetMarker, including that entry.
     */
    private void dismissDataEntry()
    {
        InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null && imm != null)
        {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        invalidateTitles();
        setCurrentScreen(FlowsheetViewMode.RowList);
        getChildFragmentManager().popBackStack(FlowsheetMarker.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    /**
     * Pops the parent back stack to where this screen was entered. LDA properties not going
     * directly to the avatar pop the properties entry. Plain flowsheets, neither properties nor
     * assessments, pop this fragment's own entry. Assessments, or properties going directly to the
     * avatar, clear the flowsheet type and pop the assessments entry.
     */
    private void returnToEntryScreen()
    {
        if (getHostActivity() != null)
        {
            getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (isLdaProperties() && !getFsSession().getDirectlyToAvatar())
        {
            getFragmentManager().popBackStack("com.brivitra.clinical.flowsheets.FlowsheetsTemplateDataEntryFragmentProperties", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (!isLdaAssessments() && (!isLdaProperties() || !getFsSession().getDirectlyToAvatar()))
        {
            getFragmentManager().popBackStack(FlowsheetsTemplateHostFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else
        {
            getFsSession().clearFlowsheetType();
            getFragmentManager().popBackStack("com.brivitra.clinical.flowsheets.FlowsheetsTemplateDataEntryFragmentAssessments", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private ResourceFragment getPartialFlowsheetsWorker()
    {
        return ResourceFragment.findByClass(PartialFlowsheetsWorkerFragment.class, this);
    }

    /**
     * A current column with no data drops the wound note data, and a missing column is only
     * logged. If a note is still open after data entry closes, the column is pended so a new note
     * can be generated; the callback then loads a mini flowsheet and shows the note.
     */
    @Override
    public void refreshRows()
    {
        ColumnEntity col = getFsSession().getColumn(getCurrentColumnKey());
        if (col != null)
        {
            if (!Column.containsData(col))
            {
                clearWoundNoteData();
            }
        }
        else
        {
            AppEnvironment.logError("Flowsheets Error", "current column unavailable onDismissDataEntry");
        }

        dismissDataEntry();

        if( getFsSession().isWoundNoteOpen() )
        {
            //need to send a pend to get the wound note back...
            getFsSession().setWoundNoteStatus(FlowsheetsSession.WoundNoteStatus.Generating);
            ColumnEntity currCol = getColumn();
            showProgressBar();

            Date date = currCol.date;
            String patientContact = currCol.patientDat;
            // The row list is captured now, so the mini flowsheet loaded after the pend covers the
            // rows that were on screen.
            List<String> rowList = getSelectedValues();

            List<String> colKeys = FlowsheetUtils.getColumnKeysOf(currCol);
            saveColumns(colKeys, FlowsheetsEntity.SaveAction.Pend, createGenerateNoteCallback(date, patientContact, rowList));
        }
    }

    /**
     * Cancelling a save still finishes it, with a reload.
     */
    @Override
    public void onCancel()
    {
        finishSave(true);
    }

    /**
     * Cancelling data entry does not discard edits; it goes through the save prompt.
     */
    @Override
    public void showLoading()
    {
        beginSaving();
    }

    @Override
    public boolean handleSaveResponse(FlowsheetsDataSaverFragment fragment, SaveFlowsheetEntity response, boolean isCanceled)
    {
        // a pend that was not canceled is handled here
        if( !isCanceled && fragment.getSaveAction() == FlowsheetsEntity.SaveAction.Pend )
            return true;

        return super.handleSaveResponse(fragment, response, isCanceled);
    }

    /**
     * Shows a toast, then reloads with an empty changed list so listeners still refresh.
     */
    @Override
    public void showAddRowsError()
    {
        showGenericError();
        reloadRows(new ArrayList<String>());
    }

    /**
     * Acts only when this row change makes the cascade handler become ready. In that case it
     * defers the reload, prompts for save and clears the result. A handler that was already ready
     * before the change leads to nothing more.
     */
    @Override
    public void setValue(String rowId, String columnKey)
    {
        boolean isReady = cascadeHandler.isReady();
        cascadeHandler.onRowChanged(rowId, columnKey, true);

        if (cascadeHandler.isReady() && !isReady)
        {
            needsReload = true;
            beginSaving();
            cascadeHandler.onResultCleared();
        }
    }

    /**
     * Works only for LDA assessments. All columns are saved as a file template, and the callback
     * clears transient data and reopens the selected flowsheet.
     */
    public void saveAsFileTemplate()
    {
        if( isLdaAssessments() )
        {
            saveColumns( FlowsheetUtils.getColumnKeys(getFsSession().getColumns()), FlowsheetsEntity.SaveAction.FileTemplate, createFileTemplateCallback() );
        }
    }

    /**
     * With no listener registered for the column, the ready thumbnail is simply not announced.
     */
    public void notifyThumbnailReady(String columnKey)
    {
        FSImageDataLoader.ThumbnailListener listener = thumbnailListeners.get(columnKey);
        if( listener != null )
        {
            listener.thumbnailReady();
        }
    }

    @Override
    public void loadThumbnail(String columnKey, FSImageDataLoader.ThumbnailListener listener)
    {
        thumbnailListeners.put(columnKey, listener);
    }

    @Override
    public void loadImage(String columnKey, FSImageDataLoader.ImageListener listener)
    {
        imageListeners.put(columnKey, listener);
    }

    /**
     * An index beyond the list is ignored, and so is a column that has no list.
     */
    @Override
    public void removeImageAt(String columnKey, int dcsIndex)
    {
        ArrayList<WoundBitmap> images = woundThumbnails.get(columnKey);
        if( images != null )
        {
            if (dcsIndex < images.size())
            {
                images.remove(dcsIndex);
            }
        }
    }

    /**
     * Clearing rows follows the same path as dismissing data entry, including the wound note pend.
     */
    @Override
    public void clearRows()
    {
        refreshRows();
    }

    /**
     * Dialog 6 comes back in onActivityResult, which finishes the save with a reload. The flag
     * keeps onResume from loading content again.
     */
    public void showTemplateError(String message)
    {
        templateInaccessible = true;
        showDialog(null, message, getString(FlowsheetsStrings.templateErrorButton), null, 6, true);
    }

    /**
     * Pending child transactions run first so the template fragment can be found. Highlighting
     * waits for the next global layout, and the listener removes itself so it fires once. When
     * multiple is false only the first ID is used, so rowIds must not be empty then.
     */
    @Override
    public void setSelectedValues(final List<String> rowIds, final boolean multiple)
    {
        getChildFragmentManager().executePendingTransactions();
        final FlowsheetsTemplateFragment templateView = getTemplateView();
        if (templateView != null)
        {
            final View view = getView();
            if (view != null)
            {
                // wait for the layout before highlighting the rows
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (multiple)
                        {
                            templateView.showSnackbar(rowIds);
                        }
                        else
                        {
                            templateView.selectRow(rowIds.get(0));
                        }
                    }
                });
            }
        }
    }

    /**
     * Added rows missing from the template's row IDs are fetched with a partial flowsheets worker.
     * The worker covers the current column's date plus the dates of other dirty unsaved columns,
     * and the results arrive in onPartialLoaded or onPartialError. If no rows are missing, or the
     * template has no row list, rows reload at once.
     */
    @Override
    public void addRows(AddRowsEntity addRecords)
    {
        List<String> addedRows = AddRowsEntity.compiledAddedRows(addRecords);
        List<String> missingRows = new ArrayList<>();

        if( getFsSession().getTemplate() != null && getFsSession().getTemplate().rowIDs != null )
        {
            //make sure the rows are all present.
            for (String rowId : addedRows)
            {
                if (!getFsSession().getTemplate().rowIDs.contains(rowId))
                {
                    missingRows.add(rowId);
                }
            }
        }

        if (!missingRows.isEmpty()) //if anything wasn't in the template, request it.
        {
            ColumnEntity currColumn = getColumn();

            List<Date> unsavedColDates = new ArrayList<>();
            unsavedColDates.add(currColumn.date);

            for (ColumnEntity ce : getFsSession().getUnsavedColumns())
            {
                // The current column's date is already in the list, so other columns sharing that
                // date are not added again.
                if (!ce.date.equals(currColumn.date) && ce.isDirty)
                {
                    unsavedColDates.add(ce.date);
                }
            }
            ResourceFragment.getOrCreateWithArgs(PartialFlowsheetsWorkerFragment.class, this, PartialFlowsheetsWorkerFragment.createArguments(getPatient().getID(), getEncounter().getDAT(), getEpicSettings().getDepartment().getID(), getFsSession().getTemplate().fltID, missingRows, unsavedColDates));
        }
        else
        {
            reloadRows(new ArrayList<String>());
        }
    }

    /**
     * Handles the error condition on the handling of a particular custom formula.
     */
    @Override
    public void onCustomFormulaError(final CustomFormulasIdentifier identifier, ResourceError error)
    {
        // A toast appears only when the cascade handler holds a result. Either way, a deferred
        // reload is flushed without the leaving flag, so listeners are refreshed.
        super.onCustomFormulaError(identifier, error);

        if (cascadeHandler.isReady())
        {
            showGenericError();
        }

        flushPendingChanges(false);
    }

    /**
     * This method is called when the results of an LDA Location group suggestion entry are added.
     */
    @Override
    public void onLdaPropertiesSelected(List<SuggestedLdaPropertyEntity> propertySelections)
    {
        // Applies the chosen suggested properties to the current column, then redraws the template
        // pages if the row list is showing.
        final ColumnEntity col = getColumn();
        FlowsheetUtils.applySuggestedLdaProperties(propertySelections, getFsSession(), col, getEpicSettings(), getHaikuApplication().getLocaleSettings(), getContext());

        updateFormulaState();
    }

    /**
     * Thumbnails are fetched only when the column has more DCS IDs than thumbnails held and wound
     * image linking is enabled. Example: 3 IDs and 3 thumbnails returns early; 3 IDs and 2
     * thumbnails clears the list and requests all 3 again. Each request asks for three times the
     * thumbnail dimension in both width and height.
     */
    @Override
    public void updateRowValues(final String colKey, ArrayList<String> dcsIDs)
    {
        if (dcsIDs == null || dcsIDs.size() == 0 || dcsIDs.size() <= getWoundDocs(colKey).size())
        {
            return;
        }

        if( getEpicSettings().getAccessibility(AccessibilityFeature.RoverWoundImageLinkingFeature) != AccessLevel.Enabled )
        {
            return;
        }

        int size = getResources().getDimensionPixelSize(DimenRes.thumbnailSize) * 3;
        selectRow(colKey);
        for (final String dcsId : dcsIDs)
        {
            // A placeholder goes in at the ID's position in the column, so the list order follows
            // the DCS order before any download finishes.
            showWoundDiagram(colKey, ColumnEntity.getDCSIDs(getFsSession().getColumn(colKey)).indexOf(dcsId), new WoundBitmap());

            Command command = new Command<>(getEpicConnection(), "Epic.Mobile.MediaViewer.GetMediaThumbnail", new GetMediaThumbnail.Request(dcsId, size,size), GetMediaFile.Response.class);
            command.setOptions(ConnectionOption.SuppressConnectionErrors);
            command.beginExecute(this, new ServiceCallback<GetMediaThumbnail.Request, GetMediaFile.Response, FlowsheetsTemplateHostFragment>()
            {
                @Override
                public void didFinish(FlowsheetsTemplateHostFragment host, Command<GetMediaThumbnail.Request, GetMediaFile.Response> command)
                {
                    // The callback works through the host argument rather than the enclosing
                    // instance. It looks the index up again and ignores IDs no longer in the
                    // column, and a failed request stores a null bitmap.
                    int dcsIndex = ColumnEntity.getDCSIDs(host.getFsSession().getColumn(colKey)).indexOf(dcsId);
                    Bitmap b = null;
                    if( !command.hasError() )
                    {
                        GetMediaFile.Response resp = command.getResponse();
                        b = BitmapFactory.decodeByteArray(resp.getContent(), 0, resp.getContent().length);
                    }
                    if (dcsIndex != -1)
                    {
                        host.setWoundThumbnail(colKey, dcsIndex, b);
                        host.notifyThumbnailReady(colKey);
                    }
                }
            });
        }
    }

    /**
     * Delegate method for PartialFlowsheetsWorkerFragment to inform us of the
     * partial flowsheets results.
     */
    @Override
    public void onPartialLoaded(PartialFlowsheetsEntity partial)
    {
        // On success, the fetched rows are merged into the session, recorded as added rows and
        // passed as the changed rows. Any loading error reloads with an empty list instead.
        if( partial.loadingError == LoadingError.NoError )
        {
            List<String> rowIds = getFsSession().mergePartialFlowsheets( partial );
            getFsSession().appendAddedRows(rowIds);
            FlowsheetUtils.localizeOtherGroupNames(getHostActivity(), getFsSession().getGroups());

            reloadRows(rowIds);
        }
        else
        {
            reloadRows( new ArrayList<String>() );
        }
    }

    /**
     * If an error occurred while trying to retrieve the partial flowsheet data, display a toast.
     */
    @Override
    public void onPartialError(ResourceError error)
    {
        // Same outcome as a partial loading error: a toast, then a reload with no changed rows.
        Toast.makeText(getContext(), FlowsheetsStrings.genericError, Toast.LENGTH_SHORT).show();
        reloadRows( new ArrayList<String>() );
    }

    @Override
    public void onSaveCanceled(FlowsheetsDataSaverFragment fragment)
    {
        // Clears the refreshing flag before the save state is reset.
        super.onSaveCanceled(fragment);

        setRefreshing(false);

        clearSavingSpinner();
    }

    @Override
    public void onSaveError( final FlowsheetsDataSaverFragment fragment, List<String> errors, boolean saveFailedForRadFSiaManualOrLDA, boolean isCanceled )
    {
        // For a failure that was not a cancellation and not flagged by
        // saveFailedForRadFSiaManualOrLDA, LDA properties ask the gateway fragment to reload. They
        // also copy the LDA description and ID from the response onto the selected identifier.
        // That step assumes the gateway fragment is present in the parent fragment manager.
        super.onSaveError(fragment, errors, saveFailedForRadFSiaManualOrLDA, isCanceled);

        if(!isCanceled)
        {
            clearSavingSpinner();
            // A pend sent on pause held back onResume's showContentIfIdle (a save was running): the pages come back
            // now from the session's pended columns, as the simple host does after a save.
            if (needsReloadAllColumns && isResumed()) { setRefreshing(false); showContentOrReload(); }

            if(!saveFailedForRadFSiaManualOrLDA && getFsSession().isLdaProperties())
            {
                FlowsheetsGatewayFragment gatewayFragment = (FlowsheetsGatewayFragment)getFragmentManager().findFragmentByTag(FlowsheetsGatewayFragment.class.getName());
                gatewayFragment.requestReload();

                if(fragment.getResponse().ldaDescription != null)
                {
                    getFsSession().getSelectedIdentifier().setAbbreviation(fragment.getResponse().ldaDescription);
                }

                if(fragment.getResponse().ldaID != null)
                {
                    getFsSession().getSelectedIdentifier().setLdaID(fragment.getResponse().ldaID);
                }
            }
        }
        else
        {
            setRefreshing(false);
            clearSavingSpinner();
        }
    }

    /**
     * Downloads the full image for one DCS ID. On failure the column's image listener is told, the
     * wound note is cleared and a toast appears. On success the bytes go into the matching
     * WoundImage, and the listener and template view are told; a missing image means the bytes are
     * not kept.
     */
    public void loadMediaFile(final String columnKey, final String dcsId)
    {
        Command command = new Command<>(getEpicConnection(), "Epic.Mobile.MediaViewer.GetMediaFile", new GetMediaFile.Request(dcsId), GetMediaFile.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<GetMediaFile.Request, GetMediaFile.Response, FlowsheetsTemplateHostFragment>()
        {
            @Override
            public void didFinish(FlowsheetsTemplateHostFragment host, Command<GetMediaFile.Request, GetMediaFile.Response> command)
            {
                FSImageDataLoader.ImageListener listener = (FSImageDataLoader.ImageListener) host.imageListeners.get(columnKey);

                if( command.hasError() )
                {
                    if (listener != null)
                    {
                        listener.imageLoadFailed();
                    }

                    host.clearWoundNoteAndRefresh();
                    Toast.makeText(host.getContext(), FlowsheetsStrings.imageLoadFailed, Toast.LENGTH_LONG).show();
                }
                else
                {
                    //once the media file loads, there should be a wound image to load it into
                    WoundImage image = host.getImageDataLoader().getWoundImage(columnKey, dcsId);
                    if (image != null)
                    {
                        GetMediaFile.Response resp = command.getResponse();
                        byte[] bytes = resp.getContent();
                        image.setRawData(bytes);

                        if (listener != null)
                        {
                            listener.imageReady();
                        }
                        if( host.getTemplateView() != null )
                        {
                            host.getTemplateView().loadWoundImages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the document type and description for one DCS ID. A failure clears the wound note. A
     * success updates the matching WoundImage and tells the column's image listener; with no
     * matching image nothing changes.
     */
    public void loadImageMetadata(final String columnKey, final String dcsId)
    {
        Command command = new Command<>(getEpicConnection(), "Epic.Mobile.Flowsheets.GetImageData", new LoadImageMetadata.Request(dcsId), LoadImageMetadata.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<LoadImageMetadata.Request, LoadImageMetadata.Response, FlowsheetsTemplateHostFragment>()
        {
            @Override
            public void didFinish(FlowsheetsTemplateHostFragment host, Command<LoadImageMetadata.Request, LoadImageMetadata.Response> command)
            {
                if( command.hasError() )
                {
                    host.clearWoundNoteAndRefresh();
                }
                else
                {
                    WoundImage woundImage = host.getImageDataLoader().getWoundImage(columnKey, dcsId);
                    LoadProfileItems.Type foundType = command.getResponse().getDocumentType();
                    String description = command.getResponse().getDocumentDescription(); //This is the document description

                    if( woundImage != null )
                    {
                        woundImage.setDocumentType(foundType);
                        woundImage.setDescription(description);

                        FSImageDataLoader.ImageListener listener = (FSImageDataLoader.ImageListener) host.imageListeners.get(columnKey);
                        if( listener != null )
                        {
                            listener.imageMetadataLoaded();
                        }
                    }
                }
            }
        });
    }

    /**
     * An open wound note blocks editing and shows dialog 12. On OK, onActivityResult turns side
     * navigation back on, clears the note and calls this method again. A new LDA whose current
     * column has no items shows a toast and resets entry.
     */
    @Override
    public boolean isEditable()
    {
        if( getFsSession().isWoundNoteOpen() )
        {
            showDialog(null, getContext().getString(FlowsheetsStrings.cancelWoundNoteMessage), getContext().getString(FlowsheetsStrings.confirmButton), getContext().getString(FlowsheetsStrings.cancelButton), 12,false);

            return false;
        }

        if( getFsSession().isAddingNewLda() && getColumn() != null && (getColumn().itemEntities == null || getColumn().itemEntities.isEmpty()) )
        {
            Toast.makeText(getContext(), FlowsheetsStrings.emptyLdaMessage, Toast.LENGTH_LONG).show();
            dismissDataEntry();
            return false;
        }

        return super.isEditable();
    }

    public void loadWoundImages(String colKey)
    {
        // DCS IDs and known images are paired by position. Known positions fetch only what has not
        // loaded yet. Extra IDs get a new WoundImage with its uncompressed copy marked uploaded,
        // so the upload run skips that copy, and both the file and the metadata are fetched.
        // Example: 3 IDs and 1 known image checks index 0 and creates indexes 1 and 2.
        ArrayList<String> dcsIDs = ColumnEntity.getDCSIDs(getFsSession().getColumn(colKey));
        ArrayList<WoundImage> currentImages = getImageDataLoader().getWoundImages(colKey);
        int i = 0;

        for (String dcsID : dcsIDs)
        {
            if (i < currentImages.size())
            {
                //these images are already known; make sure they have been loaded.

                if( !currentImages.get(i).isImageLoaded() )
                {
                    loadMediaFile(colKey, dcsID);
                }

                if( !currentImages.get(i).isImageInfoLoaded())
                {
                    loadImageMetadata(colKey, dcsID);
                }
            }
            else
            {
                WoundImage newImage = new WoundImage(null, null, null, null);
                newImage.getUncompressedImage().dcsID = dcsID;
                newImage.markUncompressedImageAsUploaded(); //because we already have it

                getImageDataLoader().addWoundImage(newImage, colKey);
                currentImages.add(newImage);

                loadMediaFile(colKey, dcsID);
                loadImageMetadata(colKey, dcsID);
            }
            i++;
        }
    }

    @Override
    public void setLoading(boolean openMediaCapture)
    {
        // A note already open or generating is logged but not refused; generation starts over.
        if (getFsSession().isWoundNoteOpenOrProcessing())
        {
            AppEnvironment.logError("Flowsheets Error", "Wound note was requested while already open");
        }

        openMediaCaptureOnNoteGen = openMediaCapture;
        getFsSession().setWoundNoteStatus(FlowsheetsSession.WoundNoteStatus.Generating);

        //First we want to make sure all the DCSIDs that are pertinent to this one are loaded now
        loadWoundImages(getCurrentColumnKey());

        // With unsaved changes the column is pended first, and the callback loads the mini
        // flowsheet and then the note. Otherwise the note is requested directly.
        if (hasUnsavedChanges())
        {
            ColumnEntity currCol = getColumn();
            List<String> colKeys = FlowsheetUtils.getColumnKeysOf(currCol);

            Date date = currCol.date;
            String patientContact = currCol.patientDat;
            List<String> rowList = getFsSession().getRowIDs();

            saveColumns(colKeys, FlowsheetsEntity.SaveAction.Pend, createGenerateNoteCallback(date, patientContact, rowList));
        }
        else
        {
            showWoundNote();
        }
    }

    /**
     * Inserts at the given index and shifts later entries, so the index must lie between 0 and the
     * list's current size.
     */
    @Override
    public void showWoundDiagram(String columnKey, int index, WoundBitmap bitmap)
    {
        if (!woundThumbnails.containsKey(columnKey))
        {
            ensureWoundList(columnKey);
        }

        woundThumbnails.get(columnKey).add(index, bitmap);
    }

    @Override
    public void showNote(FsNoteEntity note)
    {
        // A note arriving after the note was closed or cleared is dropped.
        if (!getFsSession().isWoundNoteOpenOrProcessing())
            return;

        getFsSession().setWoundNoteHTML(note.noteHTML);
        getFsSession().setWoundNoteStatus(FlowsheetsSession.WoundNoteStatus.Open);

        if( openMediaCaptureOnNoteGen )
        {
            dismissDialog();
        }
        else
        {
            notifyTemplateAdapterChanged();
            // The note the template view asked for is shown: its actions (sign, pend) may run.
            getTemplateView().resetPendingDataEntry();
            setPanelsEnabled(true);
        }

        // Reset whichever branch ran, so only the generation that asked for capture opens it.
        openMediaCaptureOnNoteGen = false;

        showContent(); // hide progress spinner
    }

    /**
     * A flowsheet load still pending counts as a pending change, so applyDataEntry throws and
     * commitPendingDataEntry waits.
     */
    @Override
    public boolean hasPendingChanges()
    {
        return currentlyReloadingAllData || super.hasPendingChanges();
    }

    @Override
    public void updated(FlowsheetsEntity entity, ResourceStatus status)
    {
        // Acts once per load: it needs a non-null entity, a status no longer busy, a pending load,
        // loaded settings and a host that is not leaving. Clearing currentlyReloadingAllData first makes later
        // updates for the same load no-ops.
        if( entity != null && !status.isBusy() && currentlyReloadingAllData && hasFsSettings() && !isLeaving() )
        {
            showContent();
            currentlyReloadingAllData = false;
            getFsSession().setEntity(entity);
            applyLoadedFlowsheet(entity, createNewColumn, entity.loadInstant);
            getHostActivity().invalidateOptionsMenu();
            createNewColumn = false;

            ((HaikuApplication)getHostActivity().getApplication()).auditEvent(AuditEventType.FlowsheetsView,
                    ((PatientContext)getHostActivity()).getPatient().getID(),
                    ((PatientContext)getHostActivity()).getEncounter().getDAT(), collectRowIds(entity));
        }
    }

    /**
     * When the session forbids navigation, a toast explains and the request is refused.
     */
    @Override
    protected boolean handleNavigationRequest(final NavigationEvent e)
    {
        if( !getFsSession().allowNavigation() )
        {
            Toast.makeText(getContext(), FlowsheetsStrings.navigationBlocked, Toast.LENGTH_LONG).show();
            return false;
        }
        else
        {
            return super.handleNavigationRequest(e);
        }
    }

    /**
     * The stored thumbnails are cleared only once navigation has actually finished.
     */
    @Override
    protected void completeNavigation()
    {
        super.completeNavigation();

        // Upon successful completion, discard any stored woundThumbnails
        clearWoundThumbnails();
    }

    /**
     * Always false here; showRowList passes it into the template fragment's arguments.
     */
    protected boolean hasTemplateLock()
    {
        return false;
    }

    /**
     * Wound image edits are committed first. A template that cannot be edited returns false
     * without pending anything.
     */
    @Override
    protected boolean saveAsPended()
    {
        commitPendingDataEntry();
        if( isTemplateEditable() )
        {
            return super.saveAsPended();
        }
        return false;
    }

    protected FSImageDataLoader getImageDataLoader()
    {
        return getFsSession().getImageDataLoader();
    }

    /**
     * Creates an empty list for an unknown key, so callers always get a list back.
     */
    @Override
    public ArrayList<WoundBitmap> getWoundDocs(String colKey)
    {
        if (!woundThumbnails.containsKey(colKey))
        {
            ensureWoundList(colKey);
        }

        return woundThumbnails.get(colKey);
    }

    @Override
    public void showErrorMessage(String columnKey)
    {
        if (thumbnailListeners.containsKey(columnKey))
        {
            thumbnailListeners.remove(columnKey);
        }
    }

    @Override
    public void removeRow(String columnKey)
    {
        if (imageListeners.containsKey(columnKey))
        {
            imageListeners.remove(columnKey);
        }
    }

    public void setSideNavigationEnabled(final boolean isEnabled)
    {
        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(isEnabled);
    }

    /**
     * Starts a wound image upload run: it stores the sign choice, resets this column's index to 0
     * and uploads. The run ends in saveWoundNote, or stops early in showSaveError when an upload
     * fails.
     */
    @Override
    public void setSaveEnabled(boolean isSave)
    {
        shouldSignNote = isSave;
        woundImageIndexes.put(getCurrentColumnKey(), 0);
        uploadNextWoundImage();
    }

    @Override
    public void onSettingsLoaded(FlowsheetsSettingsAndSecurityEntity response)
    {
        // Ignored while leaving, so the session's existing settings stay as they were.
        if(isLeaving()) //don't want to overwrite the data from the session in this case
        {
            return;
        }

        getFsSession().setFsSettings(response.settingsEntity);
        getFsSession().setFsSecurity(response.securityEntity);

        switch( settingsContext )
        {
            // Feedings always takes the mini template ID from the settings, replacing any selected
            // one.
            case Feedings:
                // initialize the flt id.
                getFsSession().getSelectedIdentifier().setID( response.settingsEntity.miniFLT );
                break;

            case Brain:
            case Worklist:
                // Brain and Worklist take the task list template only when no ID is selected.
                // Example: the end time line becomes now with its seconds dropped, so 10:42:37
                // becomes 10:42.
                if (TextUtils.isEmpty(getFsSession().getSelectedIdentifier().getID()))
                    getFsSession().getSelectedIdentifier().setID(response.settingsEntity.taskListFLT);

                // Initialize the end date using the current time.
                getFsSession().getFsSettings().endTimeLine = DateUtils2.truncateToMinute(new Date());
                break;

            default:
                break;
        }

        // Refreshing is set before content is ensured, which fits setRefreshing's rule of ignoring
        // LDA properties unless leaving.
        setRefreshing(true);
        showContentIfIdle();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        invalidateTitles();

        // The cascade handler is attached before anything that uses it can run.
        cascadeHandler = CascadingFlowsheetFragment.attachTo(this);

        if(!hasFsSettings())
        {
            //need to load the settings
            showProgressBar();

            EpicSettings settings = getEpicSettings();
            String employeeId = settings.getUserID();
            String depId = settings.getDepartment().getID();

            String patientId = getPatient().getID();
            String patientEnc = getEncounter().getDAT();

            // The last argument is true only for an encounter that is not read-only.
            // onSettingsLoaded picks up the flow when the worker returns.
            LoadFsSettingsWorkerFragment.show(getChildFragmentManager(), LOAD_FS_SETTINGS, depId, employeeId, patientId, patientEnc, !Encounter.isEncounterReadOnly(getEncounter()));
        }
        else if (!templateInaccessible)
        {
            showContentIfIdle();
        }
    }

   @Override
    public void onPause()
    {
        super.onPause();

        // A deferred reload is flushed with leaving set to true, so child listeners are not called
        // while pausing.
        flushPendingChanges(true);

        ResourceFragment workerFragment = getPartialFlowsheetsWorker();
        if( workerFragment != null )
        {
            workerFragment.detachWorkerFragment();
        }

        // Refreshing is set only for a host that is leaving or a template that can be edited.
        if (isLeaving() || isTemplateEditable())
        {
            setRefreshing(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys are read again in onCreate. The thumbnail map is not stored here; it lives in
        // the shared holder.
        outState.putSerializable("com.brivitra.clinical.fs.currentWoundImageIndex", woundImageIndexes);
        outState.putBoolean("com.brivitra.clinical.fs.shouldSignNote", shouldSignNote);
        outState.putBoolean("com.brivitra.clinical.fs.savingDialogShowing", savingDialogShowing );
        outState.putBoolean("com.brivitra.clinical.fs.isspeechenabled", speechEnabled);

        outState.putSerializable("COLUMNS_PENDED_DIALOGUE_WAS_SHOWN_FOR", columnsPendedShown);
        outState.putSerializable("com.brivitra.clinical.fs.datedue", dateDue);
        outState.putBoolean("OPEN_MEDIA_CAPTURE_ON_NOTE_GEN", openMediaCaptureOnNoteGen);
        outState.putBoolean("com.brivitra.clinical.fs.istemplateinaccessible", templateInaccessible);

        if( overrideSession != null )
        {
            outState.putSerializable(ARG_OVERRIDDEN_SESSION, overrideSession );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A recreated fragment reads its saved state; a new one reads its arguments. The settings
        // context is the one exception and always comes from the arguments.
        Bundle argsOrSavedState = savedInstanceState != null ? savedInstanceState : getArguments();

        dateDue = (Date)argsOrSavedState.getSerializable("com.brivitra.clinical.fs.datedue");
        argsOrSavedState.getBoolean("com.brivitra.clinical.fs.loadduplicablerows", false);
        createNewColumn = argsOrSavedState.getBoolean("com.brivitra.clinical.fs.createnewcolumn", false);
        // This entry is absent on a fresh start and is then given an empty map further down.
        woundImageIndexes = (HashMap<String, Integer>)argsOrSavedState.getSerializable("com.brivitra.clinical.fs.currentWoundImageIndex");
        shouldSignNote = argsOrSavedState.getBoolean("com.brivitra.clinical.fs.shouldSignNote", false);
        savingDialogShowing = argsOrSavedState.getBoolean("com.brivitra.clinical.fs.savingDialogShowing", false);
        speechEnabled = argsOrSavedState.getBoolean("com.brivitra.clinical.fs.isspeechenabled", true);
        openMediaCaptureOnNoteGen = argsOrSavedState.getBoolean("OPEN_MEDIA_CAPTURE_ON_NOTE_GEN", false);
        settingsContext = SettingsContext.valueOf( getArguments().getString("SETTINGS_CONTEXT") );
        templateInaccessible = argsOrSavedState.getBoolean("com.brivitra.clinical.fs.istemplateinaccessible", false);

        if(argsOrSavedState.containsKey("COLUMNS_PENDED_DIALOGUE_WAS_SHOWN_FOR"))
        {
            columnsPendedShown = (HashSet)argsOrSavedState.getSerializable("COLUMNS_PENDED_DIALOGUE_WAS_SHOWN_FOR");
        }

        if( argsOrSavedState.containsKey(ARG_OVERRIDDEN_SESSION) )
        {
            overrideSession = (FlowsheetsSession) argsOrSavedState.getSerializable(ARG_OVERRIDDEN_SESSION);
        }

        if( woundImageIndexes == null )
        {
            woundImageIndexes = new HashMap<String, Integer>();
        }

        if (getEpicSettings() != null)
        {
            // A fresh creation gets a new map in the patient-bound holder. A recreation takes the
            // existing map, so thumbnails survive the fragment being rebuilt. With no settings
            // object, a private map is used.
            WoundThumbnailsHolder holder = getEpicSettings().sharedObject(WoundThumbnailsHolder.class);
            if(savedInstanceState == null)
            {
                woundThumbnails = holder.createNewWoundThumbnailsMap();
            }
            else
            {
                woundThumbnails = holder.getWoundThumbnailsMap();
            }
        }
        else
        {
            woundThumbnails = new HashMap<String, ArrayList<WoundBitmap>>();
        }

        // Fields are restored before the base class's onCreate runs.
        super.onCreate(savedInstanceState);

        setTitle( getPatient() == null ? "" : getPatient().getName() );
        setSubtitle(((RoverPatientActivity)getHostActivity()).buildPatientTitle());
    }

    protected void applyLoadedFlowsheet(FlowsheetsEntity response, boolean createColumn, Date overrideLoadInstant)
    {
        LoadingError loadingError = response.loadingError;
        // A loading error other than NoError shows its message and stops, leaving the session's
        // columns unchanged.
        if( loadingError != null && !loadingError.getValue().equals(ErrorType.NoError.getValue()) )
        {
            showLoadingErrorMessage(response);
            return;
        }

        FlowsheetUtils.localizeOtherGroupNames(getHostActivity(), getFsSession().getGroups());

        List<ColumnEntity> onDemandCols = new ArrayList<>();
        // Only columns that have a key and fall within the load range are kept, and those are
        // marked loaded.
        for (ColumnEntity col : response.columns)
        {
            if (getFsSession().isColumnWithinLoadRange(col.date) && (col.columnKey != null) )
            {
                col.isLoaded = true;
                onDemandCols.add(col);
            }
        }

        // column times are given as "key|seconds before colTimesRefDate", separated by commas
        if (!TextUtils.isEmpty(response.columnTimes))
        {
            String[] columnTimes = response.columnTimes.split(",");
            for (String columnTime : columnTimes)
            {
                String[] parts = columnTime.split("\\|");
                // Example: a reference date of 12:00:00 with the entry "K|3600" yields column K at
                // 11:00:00. Only times inside the load range get an unloaded placeholder column.
                // Each entry must hold a '|' followed by a number.
                long offsetTime = response.colTimesRefDate.getTime() - ((long)Long.parseLong(parts[1]) * 1000);
                Date newTime = new Date(offsetTime);
                String colKey = parts[0];

                if( getFsSession().isColumnWithinLoadRange(newTime) )
                {
                    onDemandCols.add( Column.newColumnEntity(newTime, colKey) );
                }
            }
        }

        getFsSession().setColumns(onDemandCols);

        // A session with no columns always gets a column created. The load instant then serves as
        // the due date when none was given.
        boolean mustCreateColumn = getFsSession().hasColumns() ? createColumn : true;

        if (mustCreateColumn && dateDue == null)
        {
            dateDue = overrideLoadInstant;
        }

        // A due date selects an existing column or adds one at that time, and is cleared once
        // used.
        if( dateDue != null )
        {
            ColumnEntity col = getOrAddColumn(dateDue, response.rowData);
            setCurrentColumnKey(col.columnKey);

            dateDue = null;
        }

        getFsSession().setRowDataAndApplyOverrides(response.rowData);
        markPendedColumns(response.columns);

        // Every column with DCS IDs gets its thumbnails fetched. While a new LDA is being added,
        // suggested properties are applied to each column. Conflicting suggestions open a
        // clarification dialog that cannot be cancelled, and the answer arrives in
        // onLdaPropertiesSelected.
        for( ColumnEntity column : getFsSession().getColumns() )
        {
            ArrayList<String> dcsIds = ColumnEntity.getDCSIDs(column);
            if( !dcsIds.isEmpty() )
            {
                updateRowValues(column.columnKey, dcsIds);
            }

            if (getFsSession().isAddingNewLda())
            {
                PendingLda pendingLda = getFsSession().getPendingLda();
                FlowsheetUtils.applySuggestedLdaProperties(pendingLda.getSuggestedProperties(), getFsSession(), column, getEpicSettings(), getHaikuApplication().getLocaleSettings(), getContext());

                if (!pendingLda.getConflictedSuggestedProperties().isEmpty())
                {
                    ClarifyLdaLocationFragment dialog = new ClarifyLdaLocationFragment();
                    dialog.setArguments(ClarifyLdaLocationFragment.newArguments(LdaLocationGroup.buildGroups(pendingLda.getConflictedSuggestedProperties(), getFsSession(), column, getContext(), getHaikuApplication().getLocaleSettings())));
                    dialog.setCancelable(false);
                    dialog.show(getChildFragmentManager(), null);
                }
            }
        }

        if( getViewMode() == null )
        {
            showRowList();
        }

        // No current column just enables the panels. A loaded current column shows the open wound
        // note when the row list is visible. An unloaded one loads a mini flowsheet, and
        // onMiniFsResult picks up from there.
        if( getCurrentColumnKey() == null )
        {
            setPanelsEnabled(true);
        }
        else
        {
            ColumnEntity col = getColumn();
            if( col.isLoaded )
            {
                if( getFsSession().isWoundNoteOpen() && getViewMode() == FlowsheetViewMode.RowList )
                {
                    showWoundNote();
                }
                else
                {
                    setPanelsEnabled(true);
                }
            }
            else
            {
                loadMiniFlowsheet("LOAD_CURRENT_COLUMN_CMD", col.date, col.patientDat, getFsSession().getRowIDs(), null);
            }
        }
    }

    public FlowsheetsTemplateFragment getTemplateView()
    {
        return (FlowsheetsTemplateFragment)getChildFragmentManager().findFragmentByTag(FlowsheetsTemplateFragment.class.getName());
    }

    /**
     * The queued save is sent unless LDA properties validation showed a dialog; in that case the
     * dialog's result sends or cancels the save. A deferred reload then either clears a ready
     * cascade result or reloads the rows.
     */
    @Override
    public void onQueueEmpty()
    {
        FlowsheetsDataSaverFragment saver = getSaveFragment();

        if( saver != null )
        {
            clearSavingSpinner();

            if(!getFsSession().isLdaProperties() || !validateAutoCompletion())
            {
                saver.sendRequest();
            }
        }

        if( needsReload )
        {
            if( cascadeHandler.isReady() )
            {
                cascadeHandler.onResultCleared();
            }
            else
            {
                reloadRows(new ArrayList<String>());
            }
        }
    }

    /**
     * Dialog 10: OK clears the wound note, and any other result refreshes the template adapter.
     */
    @Override
    public void refreshView()
    {
        showDialog(null,
                getString(FlowsheetsStrings.refreshWoundNoteMessage),
                getString(FlowsheetsStrings.confirmButton),
                getString(FlowsheetsStrings.cancelButton), 10,false);
    }

    /**
     * Throws while a save or load is running. It returns true when the caller may reload now:
     * either the session has no unsaved data, or applyDataEntryChanges did not defer the reload.
     */
    @Override
    public boolean checkValues(String columnKey, List<String> rowIds)
    {
        if (hasPendingChanges() || isSaving())
        {
            throw new IllegalStateException("Only make changes while host is not saving/loading - otherwise the changes will be lost");
        }

        if (getFsSession().hasUnsavedData())
        {
            return !applyDataEntryChanges(columnKey, rowIds);
        }
        return true;
    }

    @Override
    public void saveNote(SaveFsNoteEntity response)
    {
        // The column stays dirty only if some of its items still hold data.
        ColumnEntity currColumn = getColumn();
        ArrayList<ItemEntity> dirtyItems = Column.getItemsContainingData( currColumn );
        currColumn.isDirty = !dirtyItems.isEmpty();

        // Without an error, each item holding data gets the note ID and is marked dirty, so it is
        // saved with the note. An error is shown and the note stays open, its actions armed, to be
        // saved again.
        if( TextUtils.isEmpty(response.errorMessage) )
        {
            for (ItemEntity itemEntity : dirtyItems)
            {
                Item.attachNoteID(itemEntity, response.noteID);
                itemEntity.isDirty = true;
            }
        }
        else
        {
            showSaveError(response.errorMessage);
            getTemplateView().resetPendingDataEntry();
            return;
        }

        if( !TextUtils.isEmpty(response.warningMessage))
        {
            showMessageDialog(response.warningMessage);
        }

        endSavingState();
        setSideNavigationEnabled(true);
        clearWoundNoteData();

        // Called for its side effects only, such as the empty-LDA reset; its result is not used.
        isEditable();
    }

    /**
     * Saves the wound note with the uploaded wound images.
     * @param signNote whether the note is signed
     */
    private void saveWoundNote(boolean signNote)
    {
        // Reuses the session's note entity, or makes a new one when there is none.
        FsNoteEntity currNote = getFsSession().getWoundFsNoteEntity();
        if( currNote == null )
        {
            currNote = new FsNoteEntity();
        }

        currNote.columnInstant = getColumn().date;
        currNote.ldaID = getFsSession().getSelectedIdentifier().getLdaID();
        currNote.isSign = signNote;
        currNote.noteHTML = getFsSession().getWoundNoteHTML();

        // The additional note is the wound details, plus a remark when any image was compressed.
        // An empty result is sent as null.
        String additionalNote=TextUtils.isEmpty(getFsSession().getWoundDetails()) ? "" : getFsSession().getWoundDetails();

        if( getImageDataLoader().didCompressWoundImages() )
        {
            additionalNote+= getContext().getString(FlowsheetsStrings.woundImagesCompressedNote);
        }
        currNote.additionalNote = TextUtils.isEmpty(additionalNote) ? null : additionalNote;

        // The two arrays run in parallel: entry i holds the compressed and uncompressed copies of
        // image i, with the DCS IDs set by the upload run.
        int numImages = getFsSession().getImageDataLoader().getNumberOfWoundImages(getCurrentColumnKey());
        FsImageEntity[] compressedImageList = new FsImageEntity[numImages];
        FsImageEntity[] uncompressedImageList = new FsImageEntity[numImages];
        for( int i = 0; i < numImages; i++ )
        {
            compressedImageList[i] = (getImageDataLoader().getWoundImage(getCurrentColumnKey(), i).getCompressedImage());
            uncompressedImageList[i] = (getImageDataLoader().getWoundImage(getCurrentColumnKey(),i).getUncompressedImage());
        }
        currNote.images = compressedImageList;
        currNote.imagesToLink = uncompressedImageList;
        getFsSession().setWoundFsNoteEntity(currNote);
        getTemplateView().saveWoundNote(currNote);
    }

    /**
     * Asks the template view to load the wound note of the current column.
     */
    private void showWoundNote()
    {
        // Assumes the template fragment is attached; callers reach this only while the row list or
        // note flow is active.
        getTemplateView().loadWoundNote(buildWoundNoteIdentifier());
    }

    /**
     * Returns the data entry child only when it is a WoundImageFragment; a DataEntryFragment in
     * that slot gives null.
     */
    private WoundImageFragment getDataEntryFragment()
    {
        Fragment frag = getChildFragmentManager().findFragmentByTag(FlowsheetMarker.class.getName());
        return frag != null && frag instanceof WoundImageFragment ? (WoundImageFragment)frag : null;
    }

    public void notifyTemplateAdapterChanged()
    {
        FlowsheetsTemplateFragment frag = (FlowsheetsTemplateFragment)getChildFragmentManager().findFragmentByTag(FlowsheetsTemplateFragment.class.getName());
        if( frag != null )
        {
            frag.refreshPages();
        }
    }

    /**
     * Opens media capture for the wound note, after making sure the camera permission is granted.
     */
    @Override
    public void dismissDialog()
    {
        // prior to showing the camera, see if the user has provided permission.
        if( androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
        {
            // Without camera permission, a snackbar either explains the need and offers to request
            // it, or the request is made directly. The answer arrives in
            // onRequestPermissionsResult with code 17, and capture does not open until permission
            // is granted.
            if( shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) )
            {
                ((HaikuActivity)getHostActivity()).getSnackbarHelper().showWithAction(getString(FlowsheetsStrings.cameraPermissionRationale),
                        5,
                        getString(FlowsheetsStrings.cameraPermissionGrantButton), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                FlowsheetsTemplateHostFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 17);
                            }
                        });
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 17);
            }
            return;
        }

        FlowsheetsTemplateFragment tmpl = getTemplateView();
        if( tmpl != null )
        {
            // Capture starts from the template fragment with request code 15, and its navigation
            // policy follows the session's rule. Without a template fragment, a toast appears
            // instead.
            CameraActivity.NavigationPolicy navPolicy = getFsSession().allowNavigation() ? CameraActivity.NavigationPolicy.Allow : CameraActivity.NavigationPolicy.Block;
            tmpl.startActivityForResult( MediaCaptureActivity.createIntentWithDescription(getContext(), this, MediaCaptureActivity.MediaRequestType.ClinicalImage, true, getFsSession().getSelectedIdentifier().getAbbreviation(), navPolicy), 15 );
        }
        else
        {
            Toast.makeText(getContext(), FlowsheetsStrings.mediaCaptureUnavailable, Toast.LENGTH_LONG).show();
        }
    }

    @ServiceName(name      = "urn:epicsystems-com:EpicOnHand.2012-02.Services.MediaManager.ImportPatientClinicalFile")
    public void handleImageUploadResponse(Command<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response> command)
    {
        // Read before the error checks. An error ends the run through showSaveError and does not
        // advance the index.
        int imageIndex = woundImageIndexes.get(getCurrentColumnKey());

        if( command.hasError() )
        {
            //something has gone wrong.. tell the user
            showSaveError( getString(FlowsheetsStrings.imageUploadFailed) );
            return;
        }

        ImportPatientClinicalFile.Response resp = command.getResponse();
        if( resp.getErrorCode() != 0 )
        {
            showSaveError( getString(FlowsheetsStrings.imageUploadErrorCode, resp.getErrorCode()) );
            return;
        }

        if( imageIndex < getImageDataLoader().getNumberOfWoundImages(getCurrentColumnKey()) )
        {
            WoundImage image = getImageDataLoader().getWoundImage(getCurrentColumnKey(), imageIndex);

            // After an uncompressed upload, its file name and DCS ID are recorded. When no
            // compressed copy is needed, the same upload fills the compressed copy and the index
            // advances. Otherwise the index stays, so the next call uploads the compressed copy of
            // the same image.
            if( image.needToUploadUncompressedImage())
            {
                image.markUncompressedImageAsUploaded();

                //get the dcsID from the response
                image.getUncompressedImage().fileName = (resp.getValue());
                image.getUncompressedImage().dcsID = (resp.getDcsID());

                //if no compressed upload is needed, the uploaded image serves as the compressed one as well
                if( !image.needToUploadCompressedImage(800) )
                {
                    image.getCompressedImage().fileName = (resp.getValue());
                    image.getCompressedImage().dcsID = resp.getDcsID();

                    woundImageIndexes.put(getCurrentColumnKey(), imageIndex+1);
                }

                uploadNextWoundImage();
            }
            else if( image.needToUploadCompressedImage(800))
            {
                image.markCompressedImageAsUploaded();

                image.getCompressedImage().fileName = resp.getValue();
                image.getCompressedImage().dcsID = resp.getDcsID();

                // With inJustDecodeBounds set, decoding reads only the width and height of the
                // bytes just sent and allocates no pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray( ((ImportPatientClinicalFile.Request)command.getRequest()).getData(), 0,
                        ((ImportPatientClinicalFile.Request) command.getRequest()).getData().length, options);

                //save the dimensions.. we've just uploaded a scaled image
                image.getCompressedImage().width = options.outWidth;
                image.getCompressedImage().height = options.outHeight;

                //we need to upload the next image
                woundImageIndexes.put(getCurrentColumnKey(), imageIndex+1);
                uploadNextWoundImage();
            }
            else
            {
                reportWoundNoteError("handle upload image called while current wound image didn't need upload");
            }
        }
        else
        {
            reportWoundNoteError( "current wound image index out of bounds on handle image upload response" );
        }
    }

    @Override
    public boolean canSendRequest(FlowsheetsDataSaverFragment sender)
    {
        // An immediate-save requirement prompts for save, sends the pending save, and holds back
        // this request.
        if( getSaveController().hasCascading() )
        {
            beginSaving();
            dispatchPendingSave();
            return false;
        }

        // LDA properties send only when validation showed no dialog; otherwise the dialog's result
        // decides.
        if (getFsSession().isLdaProperties())
        {
            return !validateAutoCompletion() ? true : false;
        }

        return true;
    }

    @Override
    public boolean markColumnPended(ColumnEntity col)
    {
        // Narrows the base result: columns already seen loaded, and any column while a wound note
        // is open, are never reported as pended.
        return super.markColumnPended( col ) && !columnsPendedShown.contains(col.columnKey) && !getFsSession().isWoundNoteOpen();
    }

    @Override
    public void markPendedColumns(List<ColumnEntity> loadedColumns)
    {
        // Runs after the base processing, then marks each loaded column as seen.
        super.markPendedColumns(loadedColumns);

        for( ColumnEntity column : loadedColumns )
        {
            if( column.isLoaded )
            {
                columnsPendedShown.add(column.columnKey);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        FlowsheetsDataSaverFragment saverFragment = getSaveFragment();

        // Request codes match the ones passed to showDialog and to the camera permission request.
        switch (requestCode)
        {
            case 1:
            {
                notifyTemplateAdapterChanged();
                break;
            }

            case 6:
            {
                finishSave(true);
                break;
            }

            case 17:
            {
                // Code 17 also returns from the app settings screen, so permission is checked
                // again before capture opens.
                if( androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                {
                    dismissDialog();
                }
                break;
            }

            case 25:
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    saverFragment.sendRequest();
                }
                else if( resultCode == Activity.RESULT_CANCELED )
                {
                    saverFragment.cancelSave();
                }
                break;
            }

            // Dialog 19 carries only an OK button; OK cancels the pending save.
            case 19:
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    saverFragment.cancelSave();
                }
                break;
            }

            case 20:
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    getFsSession().setDirectlyToAvatar(Boolean.TRUE);
                    saverFragment.sendRequest();
                }
                else if( resultCode == Activity.RESULT_CANCELED )
                {
                    saverFragment.cancelSave();
                }
                break;
            }

            // A dismissed dialog 10 still refreshes the adapter, so the note's display matches its
            // state.
            case 10:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    clearWoundNoteAndRefresh();
                    break;
                }
                notifyTemplateAdapterChanged();
                break;
            }

            case 11:
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    clearWoundNoteAndRefresh();
                    dismissDataEntry();
                }
                break;
            }

            case 12:
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    setSideNavigationEnabled(true);
                    clearWoundNoteAndRefresh();

                    isEditable();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the camera request with a non-empty result is handled here; the base class still
        // sees every result.
        if( requestCode == 17 && grantResults.length > 0 )
        {
            if( grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
                //the user just gave us permission..
                dismissDialog();
                return;
            }

            // A denial with no rationale to show offers a snackbar button that opens this app's
            // settings page, and returning from it arrives as code 17.
            if( !ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.CAMERA))
            {
                //direct the user to the app settings page to enable it
                ((HaikuActivity)getContext()).getSnackbarHelper().showWithAction(getString(FlowsheetsStrings.cameraPermissionDeniedMessage, AppEnvironment.getInstance().getApplicationName()), 5, getString(FlowsheetsStrings.settingsButton),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + FlowsheetsTemplateHostFragment.this.getContext().getPackageName()));
                                FlowsheetsTemplateHostFragment.this.startActivityForResult(intent, 17);
                            }
                        });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Going directly to the avatar finishes without a reload and skips showing the row list.
        if( getFsSession().getDirectlyToAvatar() )
        {
            finishSave(false);
            return;
        }

        // The row list is shown only when there is neither a template fragment nor a view mode.
        if( getTemplateView() == null && getViewMode() == null )
        {
            showRowList();
        }
    }

    @Override
    protected void showProgressBar()
    {
        // The first-load flag is reset before the base class shows the bar.
        firstLoadFinished = false;
        super.showProgressBar();
    }

    public void showRowList()
    {
        setCurrentScreen(FlowsheetViewMode.RowList);

        // The tag is what getTemplateView and the other lookups use to find this fragment.
        String tag = FlowsheetsTemplateFragment.class.getName(); // Tag the frame with class name.
        Bundle args = FlowsheetsTemplateFragment.newArguments(speechEnabled, hasTemplateLock());
        showChildFragment(FlowsheetsTemplateFragment.class, args, tag, false, false);
    }

    @Override
    public void insertRow(final int row, final String columnKey, boolean addImage, boolean showCameraSubMenu)
    {
        setCurrentScreen(FlowsheetViewMode.DataEntry);
        //this is the rowId
        String rowKey = getSelectedValues().get(row);
        RowEntity rowDef = getFsSession().getRowDef(rowKey, getCurrentColumnKey());

        if (rowDef.rowType == RowType.Image)
        {
            // An image column with no linked images opened from the camera sub menu always starts
            // by adding an image.
            boolean imagesLinked = !ColumnEntity.getDCSIDs(getFsSession().getColumn(columnKey)).isEmpty();
            if( !imagesLinked && showCameraSubMenu )
            {
                addImage = true;
            }

            // The toasts only inform; the wound image fragment opens either way.
            if ( !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) )
            {
                Toast.makeText(getHostActivity(), FlowsheetsStrings.noCameraMessage, Toast.LENGTH_LONG).show();
            }
            else if (!imagesLinked && !showCameraSubMenu)
            {
                Toast.makeText(getHostActivity(), FlowsheetsStrings.noLinkedImagesMessage, Toast.LENGTH_LONG).show();
            }
            showChildFragment( WoundImageFragment.class, WoundImageFragment.createArguments(row, columnKey, addImage, showCameraSubMenu), FlowsheetMarker.class.getName(), true, true);
        }
        else
        {
            showChildFragment( DataEntryFragment.class, DataEntryFragment.createArguments(rowDef.rowId, columnKey), FlowsheetMarker.class.getName(), true, true );
        }
    }

    @Override
    public void finishSave(boolean reload)
    {
        // After the base class, data entry is dismissed and the template child is popped. The
        // parent is told the session was reloaded when a reload was asked for or no columns
        // remain. Template data and the pended set are then cleared before returning to the entry
        // screen.
        super.finishSave(reload);

        if( getViewMode() != null )
        {
            if( getViewMode() == FlowsheetViewMode.DataEntry )
            {
                dismissDataEntry();
            }
            getChildFragmentManager().popBackStack(FlowsheetsTemplateFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if( getParentFragment() instanceof FlowsheetsSessionCallback )
        {
            boolean isReloaded = reload || !getFsSession().hasColumns();
            ((FlowsheetsSessionCallback)getParentFragment()).onSessionUpdated(getFsSession(), isReloaded);
        }

        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(true);
        getFsSession().clearAllTemplateData();
        updateFormulaState();
        columnsPendedShown.clear();
        returnToEntryScreen();
    }

    @Override
    protected void updateFormulaState()
    {
        // Only the row list holds pages to redraw; in data entry mode nothing happens.
        if( getViewMode() == FlowsheetViewMode.RowList )
        {
            FlowsheetsTemplateFragment list = (FlowsheetsTemplateFragment) getChildFragmentManager().findFragmentByTag(FlowsheetsTemplateFragment.class.getName());
            if (list != null)
            {
                list.refreshPages();
            }
        }
    }

    public void clearWoundThumbnails()
    {
        woundThumbnails.clear();
    }

    @Override
    public void selectRow(String colKey)
    {
        // Empties the column's list but keeps its key, so later inserts and lookups find the same
        // list.
        HashMap<String, ArrayList<WoundBitmap>> thumbnails = woundThumbnails;
        if (thumbnails != null && thumbnails.size() > 0 && woundThumbnails.get(colKey) != null)
        {
            woundThumbnails.get(colKey).clear();
        }
    }

    @Override
    public void onMiniFsResult(LoadMiniFsWorkerFragment sender, MiniFsEntity onDemandFlowsheetEntity)
    {
        super.onMiniFsResult(sender, onDemandFlowsheetEntity);

        // Thumbnails are checked again for the freshly loaded column before the note or the panels
        // are shown.
        ColumnEntity col = getFsSession().getColumn(sender.getColumnKey());
        updateRowValues(col.columnKey, ColumnEntity.getDCSIDs(col));

        if( getFsSession().isWoundNoteOpen() && getViewMode() == FlowsheetViewMode.RowList )
        {
            showWoundNote();
        }
        else
        {
            setPanelsEnabled(true);
        }
    }

    /**
     * Keys match those read in onCreate. The settings context and full record flag go through the
     * base class's arguments.
     */
    public static Bundle newPropertiesArgs( FltIdentifier identifier, Date dateDue, boolean loadDuplicableRows, boolean isSpeechSession, boolean isFullRecord, FlowsheetsSession overrideSession, SettingsContext settingsContext )
    {
        Bundle args = FlowsheetsBaseFragment.createArguments(identifier, settingsContext, isFullRecord);
        args.putSerializable("com.brivitra.clinical.fs.datedue", dateDue);
        args.putBoolean("com.brivitra.clinical.fs.loadduplicablerows", loadDuplicableRows);
        args.putBoolean("com.brivitra.clinical.fs.isspeechenabled", isSpeechSession);
        args.putSerializable(ARG_OVERRIDDEN_SESSION, overrideSession );

        return args;
    }

    public static Bundle newColumnArgs(FltIdentifier identifier, boolean createNewColumn, boolean isFullRecord)
    {
        // Plain column arguments always use the Flowsheets settings context.
        Bundle args = FlowsheetsBaseFragment.createArguments(identifier, SettingsContext.Flowsheets, isFullRecord);
        args.putBoolean("com.brivitra.clinical.fs.createnewcolumn", createNewColumn);

        return args;
    }

    public static Bundle newColumnArgsWithSession(FltIdentifier identifier, boolean createNewColumn, boolean isFullRecord, FlowsheetsSession overrideSession )
    {
        Bundle args = newColumnArgs(identifier, createNewColumn, isFullRecord);
        args.putSerializable(ARG_OVERRIDDEN_SESSION, overrideSession );

        return args;
    }

    public static Bundle newColumnArgsWithDate(FltIdentifier identifier, boolean createColumn, boolean isFullRecord, Date overrideLoadInstant )
    {
        Bundle args = newColumnArgs(identifier, createColumn, isFullRecord);
        args.putSerializable("com.brivitra.clinical.fs.datedue", overrideLoadInstant);

        return args;
    }

    /**
     * Shared object bound to the patient context that keeps the thumbnail map alive while the
     * fragment is recreated. createNewWoundThumbnailsMap replaces the map, and
     * getWoundThumbnailsMap creates one when none exists yet.
     */
    public static class WoundThumbnailsHolder extends SharedObject {

        private HashMap<String, ArrayList<WoundBitmap>> _map;

        HashMap<String, ArrayList<WoundBitmap>> createNewWoundThumbnailsMap()
        {
            _map = new HashMap<>();
            return _map;
        }

        HashMap<String, ArrayList<WoundBitmap>> getWoundThumbnailsMap()
        {
            return _map == null ? createNewWoundThumbnailsMap() : _map;
        }

        @Override
        public BoundContextType getBoundContextType()
        {
            return BoundContextType.PATIENT;
        }
    }

    /**
     * Static callback that reaches the fragment through the caller argument. Cancelling only shows
     * the content; otherwise the wound note is loaded.
     */
    private static LoadMiniFsWorkerFragment.MiniFsCallback createWoundNoteCallback()
    {
        return new LoadMiniFsWorkerFragment.MiniFsCallback()
        {
            @Override
            public void onMiniFsLoaded(Fragment caller, MiniFsEntity response, boolean isCanceled)
            {
                FlowsheetsTemplateHostFragment fragment = (FlowsheetsTemplateHostFragment)caller;
                if( isCanceled )
                {
                    fragment.showContent();
                }
                else
                {
                    fragment.showWoundNote();
                }
            }
        };
    }

    /**
     * After the file template save, transient data and thumbnails are cleared and the selected
     * flowsheet is opened again through the fragment host.
     */
    private static <T> SaveResultCallback<FlowsheetsTemplateHostFragment<T, FlowsheetsCallback>> createFileTemplateCallback()
    {
        return new SaveResultCallback<FlowsheetsTemplateHostFragment<T, FlowsheetsCallback>>()
        {
            @Override
            public void onSaved(FlowsheetsTemplateHostFragment<T, FlowsheetsCallback> fragment, SaveFlowsheetEntity response, boolean isCanceled)
            {
                fragment.getFsSession().clearTransientTemplateData();
                fragment.clearWoundThumbnails();
                fragment.getFragmentHost().removePendingLda(fragment.getFsSession().getSelectedIdentifier());
            }
        };
    }

    /**
     * Captures the column's date, patient contact and rows when generation starts, so the mini
     * flowsheet is loaded for that column. Cancelling puts the note status back to Unopened and
     * restores the panels.
     */
    private static SaveResultCallback<FlowsheetsTemplateHostFragment> createGenerateNoteCallback( final Date date, final String patientDat, final List<String> rowList )
    {
        return new SaveResultCallback<FlowsheetsTemplateHostFragment>()
        {
            private void completeGeneration( FlowsheetsTemplateHostFragment fragment )
            {
                fragment.getFsSession().setWoundNoteStatus(FlowsheetsSession.WoundNoteStatus.Closed);
                fragment.showContent();
                fragment.setPanelsEnabled(true);
                fragment.getTemplateView().refreshPages();
            }

            @Override
            public void onCanceled(FlowsheetsTemplateHostFragment fragment)
            {
                completeGeneration(fragment);
            }

            @Override
            public void onSaved(FlowsheetsTemplateHostFragment fragment, SaveFlowsheetEntity response, boolean isCanceled)
            {
                if( isCanceled )
                {
                    completeGeneration(fragment);
                }
                else
                {
                    // show the progress bar while the column is loaded to generate the wound note
                    fragment.showProgressBar();
                    fragment.loadMiniFlowsheet( "LOAD_COLUMN_TO_GENERATE_NOTE", date, patientDat, rowList, FlowsheetsTemplateHostFragment.createWoundNoteCallback());
                }
            }
        };
    }

    @Override
    public void onCustomFormulaCalculated(CustomFormulasIdentifier request, CustomFormulasEntity response)
    {
        super.onCustomFormulaCalculated(request, response);

        // A calculated row feeds the cascade only when cascading is on, the formula belongs to the
        // current column, and the row can cascade.
        for (String rowId : response.calculatedRowIDs)
        {
            if (isCompleted() && request.columnKey.equals(getCurrentColumnKey()) && getFsSession().getRowDef(rowId, request.columnKey).canCascade)
            {
                cascadeHandler.onRowChanged(rowId, request.columnKey, false);
            }
        }
    }

    @Override
    public boolean isCompleted()
    {
        // Only whether the setting exists matters: absent means the STEF feature decides, present
        // means the cascading feature decides.
        String value = getEpicSettings().getSetting("Feature_ROVER_FLOWSHEETS_CASCADING");

        // if the cascading setting is not present, the STEF feature decides
        if (value == null)
        {
            return getEpicSettings().getAccessibility(AccessibilityFeature.RoverFlowsheetsSTEF) == AccessLevel.Enabled;
        }

        return getEpicSettings().getAccessibility(AccessibilityFeature.RoverFlowsheetsCascading) == AccessLevel.Enabled;
    }

    /**
     * Shows the loading error message for the selected flowsheet.
     */
    private void showLoadingErrorMessage(FlowsheetsEntity response)
    {
        // Each loading error becomes a template error dialog, and any kind not listed gets the
        // general load message.
        switch (response.loadingError)
        {
            case TemplateTooLong:
                showTemplateError(getString(FlowsheetsStrings.templateTooLongError));
                break;
            case TemplateWithNoRows:
                showTemplateError(getString(FlowsheetsStrings.templateNoRowsError));
                break;
            default:
                showTemplateError(getString(FlowsheetsStrings.templateLoadError));
                break;
        }
    }

    /**
     * Dismisses the saving progress dialog if it is showing.
     */
    private void endSavingState()
    {
        // Does nothing if the dialog was never shown, so it can run more than once.
        if( isSavingDialogShowing() )
        {
            savingDialogShowing = false;
            CaptionProgressDialog.dismissFromFragment(this);
        }
    }

    /**
     * Closes the saving dialog, shows the message and cancels the wound loader; the upload index
     * is not advanced.
     */
    private void showSaveError( String message )
    {
        endSavingState();

        showMessageDialog( message );
        cancelWoundLoader();
    }

    /**
     * An optional callback for the parent fragment, which finishSave calls with the session and
     * whether it was reloaded.
     */
    public interface FlowsheetsSessionCallback
    {
        void onSessionUpdated(FlowsheetsSession session, boolean isReloaded);
    }

    @Override
    public boolean hasErrors()
    {
        // Errors are hidden while refreshing.
        return super.hasErrors() && !needsReloadAllColumns;
    }

    private boolean isLdaAssessments()
    {
        return getFsSession().isLdaAssessments();
    }

    public boolean isLdaProperties()
    {
        return getFsSession().isLdaProperties();
    }

    @Override
    public void setRefreshing(boolean refresh)
    {
        // Ignored for LDA properties unless the host is leaving, so refreshing stays unchanged
        // during an LDA properties session.
        if( !getFsSession().isLdaProperties() || isLeaving() )
        {
            needsReloadAllColumns = refresh;
        }
    }
}
