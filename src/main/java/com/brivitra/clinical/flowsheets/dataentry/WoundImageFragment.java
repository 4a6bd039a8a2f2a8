/*
 * Lets the user view, capture, upload and delete up to four wound photos for one flowsheet cell,
 * and edit that cell's comment and significance flag. Two lists must stay in the same order:
 * dcsIds holds the IDs of uploaded images and drives the pager, page count and saved value, and
 * the session's image loader holds the WoundImage objects. A camera result adds an image to the
 * loader, then uploadNextImage sends the image at uploadIndex, and handleImageUploadResponse
 * appends the returned ID and moves to the new page. Dialog and activity results come back through
 * onActivityResult by request code. Changes are written to the stored item only on exit, through
 * confirmOrClose.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.flowsheets.FlowsheetMarker;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetsHost;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.WoundImage;
import com.brivitra.clinical.model.flowsheets.services.LoadImageMetadata;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.mediacapture.CameraImageCache;
import com.brivitra.haiku.android.mediacapture.MediaCaptureActivity;
import com.brivitra.haiku.android.mediacapture.model.ImportPatientClinicalFile;
import com.brivitra.haiku.android.mediacapture.model.LoadProfileItems;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.sharedcommand.GetMediaFile;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import app.messages.LegacyServerCommand;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WoundImageFragment extends BaseFragment<Object, DataEntryCallbacks> implements ColumnVisibilityListener, BackPressHandler, FlowsheetMarker {
    /**
     * Tag of the busy indicator shown during an upload. The same tag is used to dismiss it and to
     * check in onResume whether an upload is still running.
     */
    private static final String DIALOG_TAG = WoundImageFragment.class.getName() + "." + BusyIndicator.class.getSimpleName();
    private ViewPager viewPager;
    private androidx.fragment.app.FragmentStatePagerAdapter pagerAdapter;
    private String columnName;
    private int rowIndex;
    private int pagerIndex;
    /**
     * Index in the loader's wound images of the next image to upload. onCreate starts it at
     * dcsIds.size(), so images already on the server are skipped. For example, with 2 stored IDs
     * the first captured image sits at loader index 2 and is the one uploaded.
     */
    private int uploadIndex;
    /**
     * IDs of uploaded images in pager order, with one page per entry. It is kept in the saved
     * instance state so it survives recreation.
     */
    private ArrayList<String> dcsIds;
    /**
     * Whether the delete button should be visible. onResume re-applies it because the view state
     * is rebuilt.
     */
    private boolean cancelButtonShown;
    private boolean infoOpen;
    private boolean commentViewShowing;
    private ImageView commentButton;
    private ImageView significanceButton;
    private ImageView addButton;
    private ImageView deleteButton;
    private EditText commentEdit;
    private ImageView infoButton;
    private FrameLayout commentPanel;
    private FrameLayout imagePanel;
    private TextView documentTypeText;
    private TextView descriptionText;
    /**
     * Page listeners keyed by image ID that are told when loadImageFile finishes. Each ID holds
     * one listener, and a later registration replaces an earlier one.
     */
    private HashMap<String,FSImageDataLoader.ImageListener> imageListeners = new HashMap<>();
    private WoundImagePageIndicator pageIndicator;
    private TextView pageCountText;
    private boolean canTakePhotos;
    /**
     * Set when the camera should open once the fragment is visible. It is cleared after launch,
     * after a permission denial, or when the capture activity returns.
     */
    private boolean cameraPending;
    /**
     * Working copy of the comment, updated on every keystroke. hasUnsavedChanges compares it with
     * the stored item.
     */
    private String comment;
    private boolean significant;
    private ColumnEntity column;
    private RowEntity rowDef;
    private String rowId;
    TooltipBuilder tooltip;

    /**
     * Builds the bundle that onCreate reads back. The launchCamera flag only seeds cameraPending
     * on a fresh create; after recreation the saved value is used instead.
     */
    public static Bundle createArguments(int rowIndex, String columnName, boolean launchCamera, boolean canTakePhotos) {
        Bundle bundle = new Bundle();
        bundle.putString("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CURRENT_COLUMN", columnName);
        bundle.putInt("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_ROW_INDEX", rowIndex);
        bundle.putBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAMERA_KEY", launchCamera);
        bundle.putBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAN_TAKE_PHOTOS", canTakePhotos);
        return bundle;
    }

    /**
     * Resolves the column, the row ID taken from the host's selected values at rowIndex, and the
     * row definition. The stored comment and significance are copied in only while the working
     * copy is empty and unflagged, so edits made here or restored from state are not overwritten
     * on each refresh. With no selection, rowId and rowDef keep their earlier values.
     */
    private void loadEntryState() {
        column = getFragmentHost().getFsSession().getColumn(columnName);
        List<String> selectedValues = ((DataEntryCallbacks) getFragmentHost()).getSelectedValues();
        if(selectedValues != null && !selectedValues.isEmpty()) {
            rowId = selectedValues.get(rowIndex);
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowId);
            if(TextUtils.isEmpty(comment) && !significant) {
                if(item != null) {
                    comment = item.comment;
                    significant = item.isSignificant;
                } else {
                    comment = "";
                    significant = false;
                }
            }
            rowDef = getSession().getRowDef(rowId, columnName);
        }
    }

    /**
     * Returns a fixed display string when at least one ID is present, and an empty string
     * otherwise; the count itself is not part of the text. saveChanges and hasUnsavedChanges both
     * call this, so they write and compare the same string.
     */
    public static String describeImageCount(List<String> imageIDs, Context context) {
        String imageText;
        if (imageIDs != null && imageIDs.size() > 0) {
            imageText = context.getString(FlowsheetsStrings.woundImageValue);
        } else {
            imageText = "";
        }
        return imageText;
    }

    /**
     * loadEntryState must run first, because the title needs rowDef and the subtitle needs the
     * column's date.
     */
    private void refreshViews() {
        loadEntryState();
        setTitle(rowDef.abbreviation);
        setSubtitle(getHaikuApplication().getDateTimeFormatter().formatDateTime(column.date));
        commentEdit.setText(comment);
        updateSignificanceColors();
        updatePageInfo();
        updateCommentTooltip();
    }

    /**
     * Syncs the page indicator, the count text, the info button and the add button with dcsIds and
     * the current page. For example, 3 IDs give "3 / 4" followed by the label on a new line.
     */
    private void updatePageInfo() {
        pageIndicator.setItemCount(dcsIds.size());
        if (dcsIds.size() == 0) {
            pageCountText.setText("");
        } else {
            pageCountText.setText(String.format("%d / 4\n" + getContext().getString(FlowsheetsStrings.woundImageCountLabel), dcsIds.size()));
        }
        if (dcsIds.size() > 0) {
            // Looks the image up by pager position, which relies on the loader order matching the
            // dcsIds order.
            WoundImage image = getImageLoader().getWoundImage(columnName, pagerIndex);
            // The info button appears only once this page's metadata has arrived.
            // loadImageMetadata shows it later otherwise.
            if (image.isImageInfoLoaded()) {
                infoButton.setVisibility(View.VISIBLE);
                documentTypeText.setText(image.getDocumentTypeTitle());
                descriptionText.setText(image.getDescription());
            } else {
                infoButton.setVisibility(View.INVISIBLE);
            }
        }
        // Adding stays enabled from 0 to 3 images, so at most 4 can exist. At 4 images, or when
        // photos are not allowed, the button is dimmed to half alpha and disabled.
        if (dcsIds.size() <= 3 && canTakePhotos) {
            addButton.setImageAlpha(255);
            addButton.setEnabled(true);
        } else {
            addButton.setImageAlpha(127);
            addButton.setEnabled(false);
        }
    }

    /**
     * Swaps the background and icon tints. An unflagged item shows the significance color behind a
     * white icon, and a flagged one shows a white background behind a colored icon.
     */
    private void updateSignificanceColors() {
        if (!significant) {
            significanceButton.getBackground().setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), ColorRes.significanceColor), PorterDuff.Mode.SRC_ATOP));
            significanceButton.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP));
        } else {
            significanceButton.getBackground().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP));
            significanceButton.setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), ColorRes.significanceColor), PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Non-cancelable exit prompt. Its result returns to onActivityResult with code 31.
     */
    private void showExitConfirm() {
        final MessageDialog confirmDialog = new MessageDialog();
        confirmDialog.setArguments(MessageDialog.buildArguments(
                getString(FlowsheetsStrings.exitConfirmTitle),
                getString(FlowsheetsStrings.exitConfirmMessage),
                getString(FlowsheetsStrings.exitConfirmButton),
                getString(FlowsheetsStrings.dialogSecondaryButton),
                false
        ));
        confirmDialog.setCancelable(false);
        confirmDialog.setTargetFragment(this, 31);
        confirmDialog.show(this.getFragmentManager(), MessageDialog.class.getName());
    }

    /**
     * Shows or hides the document type and description, and inverts the info button's tint the
     * same way as the significance button. It records infoOpen so the next click toggles the
     * panel.
     */
    private void setInfoVisible(boolean visible) {
        if (visible) {
            documentTypeText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            infoButton.getBackground().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP));
            infoButton.setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), ColorRes.buttonAccentColor), PorterDuff.Mode.SRC_ATOP));
        } else {
            documentTypeText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            infoButton.getBackground().setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), ColorRes.buttonAccentColor), PorterDuff.Mode.SRC_ATOP));
            infoButton.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP));
        }
        infoOpen = visible;
    }

    /**
     * Dismisses the busy indicator before showing the failure prompt. A result with code 30 and OK
     * retries the same image; any other result drops it.
     */
    private void showUploadFailed() {
        BusyIndicator.dismiss(this, DIALOG_TAG);

        MessageDialog uploadFailedDialog = new MessageDialog();
        uploadFailedDialog.setArguments(MessageDialog.buildArguments(
                getString(FlowsheetsStrings.uploadFailedTitle),
                getString(FlowsheetsStrings.uploadFailedMessage),
                getString(FlowsheetsStrings.uploadFailedButton),
                getString(FlowsheetsStrings.dialogSecondaryButton),
                false
        ));
        uploadFailedDialog.setCancelable(false);
        uploadFailedDialog.setTargetFragment(this, 30);
        uploadFailedDialog.show(this.getFragmentManager(), MessageDialog.class.getName());
    }

    /**
     * Cancelable delete prompt. An OK result with code 18 deletes the image on the current page.
     */
    private void showDeleteConfirm() {
        MessageDialog confirmDialog = new MessageDialog();
        confirmDialog.setArguments(MessageDialog.buildArguments(
                getString(FlowsheetsStrings.deleteConfirmTitle),
                getString(FlowsheetsStrings.deleteConfirmMessage),
                getString(FlowsheetsStrings.deleteConfirmButton),
                getString(FlowsheetsStrings.deleteCancelButton),
                true
        ));
        confirmDialog.setCancelable(true);
        confirmDialog.setTargetFragment(this, 18);
        confirmDialog.show(this.getFragmentManager(), MessageDialog.class.getName());
    }

    /**
     * Builds an import request from the image's raw bytes and document details, plus the patient
     * and encounter of the host fragment's context. beginExecuteWithEvents routes the reply to the
     * method annotated with the same service name, handleImageUploadResponse. Connection errors
     * are suppressed there, so failures surface through hasError.
     */
    private void uploadImage(WoundImage uploadImage) {

        String docType = uploadImage.getDocumentTypeTitle();
        String docTypeID = uploadImage.getDocumentTypeID();
        String documentDescription = uploadImage.getDescription();
        byte[] imageData = uploadImage.getRawData();

        Patient patient = ((PatientContext) ((FlowsheetsTemplateHostFragment) getHostFragment()).getContext()).getPatient();
        Encounter encounter = ((PatientContext) ((FlowsheetsTemplateHostFragment) getHostFragment()).getContext()).getEncounter();

        // Sends the document type ID when the server reports the type-saving capability, and the
        // type title otherwise.
        String docTypeValue = getEpicSettings().hasCapability(HaikuCapability.MEDIA_CAPTURE_TYPE_SAVING) ? docTypeID : docType;
        ImportPatientClinicalFile.Request request = new ImportPatientClinicalFile.Request(encounter.getDAT(), patient.getID(), "JPG", "3", docTypeValue, documentDescription, imageData);

        Command<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response> command
                = new LegacyServerCommand<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response>(getEpicConnection(),
                "urn:epicsystems-com:EpicOnHand.2012-02.Services.MediaManager.ImportPatientClinicalFile",
                ImportPatientClinicalFile.Request.class,
                ImportPatientClinicalFile.Response.class);

        command.setRequest(request);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    public void registerImageListener(String dcsID, FSImageDataLoader.ImageListener listener) {
        imageListeners.put(dcsID, listener);
    }

    /**
     * Rebuilds the display text and passes the working comment, significance and IDs to
     * DataEntryFragment.isItemChanged, together with the currently stored item, to decide if
     * anything differs.
     */
    public boolean hasUnsavedChanges() {
        ColumnEntity i_column = getSession().getColumn(columnName);
        ItemEntity item = ColumnEntity.itemWithRowID(i_column, rowId);
        return DataEntryFragment.isItemChanged(describeImageCount(dcsIds, getContext()), item, rowDef, i_column, comment, significant, dcsIds, getSession(), getContext(), getHaikuApplication().getDateTimeFormatter());
    }

    protected FlowsheetsSession getSession() {
        return getHostFragment().getFsSession();
    }

    @Override
    public boolean onBackPressed() {
        if (commentViewShowing) {
            updateCommentTooltip();
            commentEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            commentPanel.setVisibility(View.GONE);
            imagePanel.setVisibility(View.VISIBLE);
            commentViewShowing = false;
            return true;
        } else {
            return confirmOrClose();
        }
    }

    public FlowsheetsHost getHostFragment() {
        return (FlowsheetsHost) getParentFragment();
    }

    protected FSImageDataLoader getImageLoader() {
        return getSession().getImageDataLoader();
    }

    /**
     * With changes while the host reports pending changes, it shows the exit prompt and returns
     * before refreshRows; the dialog result decides the rest. With changes otherwise, it saves
     * directly. Both the saved and the unchanged paths end in refreshRows. It always returns true.
     */
    public boolean confirmOrClose() {
        if (hasUnsavedChanges()) {
            if(getFragmentHost().hasPendingChanges()) {
                showExitConfirm();
                return true;
            }
            saveChanges();
        }
        getFragmentHost().refreshRows();
        return true;
    }

    /**
     * Fetches an image's bytes by ID. On error it marks the image failed and notifies the
     * listener. On success it stores the raw data, and the listener is told only if the image was
     * found in the loader.
     */
    public void loadImageFile( String dcsID, final String columnName) {
        Command<GetMediaFile.Request, GetMediaFile.Response> command = new Command<>(getEpicConnection(), "Epic.Mobile.MediaViewer.GetMediaFile", new GetMediaFile.Request(dcsID), GetMediaFile.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<GetMediaFile.Request, GetMediaFile.Response, WoundImageFragment>() {
            @Override
            public void didFinish(WoundImageFragment target, Command<GetMediaFile.Request, GetMediaFile.Response> command) {
                WoundImage image = getImageLoader().getWoundImage(columnName, dcsID);
                FSImageDataLoader.ImageListener listener = imageListeners.get(dcsID);

                if (command.hasError()) {
                    if(image != null) {
                        image.setFailedToLoad(true);
                    }
                    if (listener != null) {
                        listener.imageLoadFailed();
                    }
                } else {
                    if(image != null)    {
                        image.setFailedToLoad(false);
                        image.setRawData(command.getResponse().getContent());

                        if (listener != null) {
                            listener.imageReady();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the document type and description for an image. Errors are dropped silently, so the
     * info button stays hidden for that page. The visible info text changes only when the ID is on
     * the current page; indexOf gives -1 for an ID no longer in the list, so nothing is shown for
     * it.
     */
    public void loadImageMetadata(final String dcsID) {
        Command<LoadImageMetadata.Request, LoadImageMetadata.Response> command = new Command<>(getEpicConnection(), "Epic.Mobile.Flowsheets.GetImageData", new LoadImageMetadata.Request(dcsID), LoadImageMetadata.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<LoadImageMetadata.Request, LoadImageMetadata.Response, WoundImageFragment>() {
            @Override
            public void didFinish(WoundImageFragment target, Command<LoadImageMetadata.Request, LoadImageMetadata.Response> command) {
                if (command.hasError()) {
                    return;
                }

                WoundImage image = getImageLoader().getWoundImage(columnName, dcsID);
                LoadProfileItems.Type documentType = command.getResponse().getDocumentType();
                String description = command.getResponse().getDocumentDescription();

                if (image != null) {
                    image.setDocumentType(documentType);
                    image.setDescription(description);
                }

                if (pagerIndex == dcsIds.indexOf(dcsID)) {
                    infoButton.setVisibility(View.VISIBLE);
                    documentTypeText.setText(documentType.getName());
                    descriptionText.setText(description);
                }
            }
        });
    }

    /**
     * Both a transport error and a nonzero server error code lead to the failure prompt. On
     * success, the image at uploadIndex records its file name and new ID, the ID is appended, the
     * pager jumps to the new last page, and uploadIndex advances. For example, with 1 stored ID
     * the list grows to 2, the pager moves to index 1, and uploadIndex becomes 2.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2012-02.Services.MediaManager.ImportPatientClinicalFile")
    public void handleImageUploadResponse(Command<ImportPatientClinicalFile.Request, ImportPatientClinicalFile.Response> command) {
        if (command.hasError()) {
            showUploadFailed();
            return;
        }

        if (command.getResponse().getErrorCode() != 0) {
            showUploadFailed();
            return;
        }

        // The bounds check guards against the image having been removed while the request was in
        // flight.
        if (uploadIndex < getImageLoader().getNumberOfWoundImages(columnName)) {
            WoundImage image = getImageLoader().getWoundImage(columnName, uploadIndex);
            image.markUncompressedImageAsUploaded();
            image.getUncompressedImage().fileName = command.getResponse().getValue();
            image.getUncompressedImage().dcsID = command.getResponse().getDcsID();
            dcsIds.add(command.getResponse().getDcsID());
            final int newIndex = dcsIds.size() - 1;
            pagerAdapter.notifyDataSetChanged();
            pagerIndex = newIndex;
            updatePageInfo();
            viewPager.setCurrentItem(pagerIndex);
            infoButton.setVisibility(View.VISIBLE);
            this.setCancelButtonShown(true);
            uploadIndex++;
        }
        // Dismissed here on every success path; the error paths dismiss it inside
        // showUploadFailed.
        BusyIndicator.dismiss(this, DIALOG_TAG);
    }

    /**
     * Walks dcsIds with a parallel index into the loader. IDs beyond the loader's count get a
     * placeholder image already marked uploaded and carrying that ID. For example, 3 IDs with 1
     * loaded image add placeholders at indices 1 and 2. A file request and a metadata request
     * start only for whichever part is still missing; both finish later in callbacks.
     */
    public void loadMissingImages() {
        if (getImageLoader().areAllImagesLoaded(columnName, dcsIds)) {
            return;
        }
        int woundIndex = 0;
        for (String dcsID : dcsIds) {
            WoundImage image;
            if (woundIndex < getImageLoader().getNumberOfWoundImages(columnName)) {
                image = getImageLoader().getWoundImage(columnName, woundIndex);
            } else {
                image = new WoundImage(null, null, null, null);
                image.markUncompressedImageAsUploaded();
                image.getUncompressedImage().dcsID = dcsID;
                getImageLoader().addWoundImage(image, columnName);
            }
            ++woundIndex;
            if (!image.isLoaded()) {
                if (!image.isImageLoaded()) {
                    loadImageFile(dcsID, columnName);
                }
                if (!image.isImageInfoLoaded()) {
                    loadImageMetadata(dcsID);
                }
            }
        }
    }

    /**
     * Without camera permission, it requests it with code 17, and onRequestPermissionsResult calls
     * back in here on grant. With permission, it opens the capture activity for a clinical image
     * limited to wound document types. The navigation mode follows the session's allowNavigation.
     * The result returns with code 15.
     */
    public void launchCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            final String[] permissionRequest = {Manifest.permission.CAMERA};
            final int CALLBACK_NUMBER = 17;
            requestPermissions(permissionRequest, CALLBACK_NUMBER);
        } else {
            final CameraActivity.NavigationMode permissionLevel;
            if (getSession().allowNavigation()) {
                permissionLevel = CameraActivity.NavigationMode.Allow;
            } else {
                permissionLevel = CameraActivity.NavigationMode.Block;
            }

            Intent intent = MediaCaptureActivity.createIntentFull(getParentFragment().getContext(), (FlowsheetsTemplateHostFragment) getParentFragment(),
                    MediaCaptureActivity.MediaRequestType.ClinicalImage,
                    true,
                    getSession().getSelectedIdentifier().getAbbreviation(),
                    MediaCaptureActivity.DocumentTypeOptions.MCWoundDocumentTypes,
                    permissionLevel);

            startActivityForResult(intent, 15);
        }
    }

    /**
     * Does nothing for an index beyond the loader's images. Otherwise it removes the image from
     * the loader, from dcsIds when the index is in range, and from the host. Removing the last ID
     * runs confirmOrClose, so the now-empty value is saved or confirmed. Callers refresh the pager
     * themselves.
     */
    public void removeImageAt(int index) {
        if (index < getImageLoader().getNumberOfWoundImages(columnName)) {
            getImageLoader().removeWoundImage(columnName, index);
            if (index < dcsIds.size()) {
                dcsIds.remove(index);
            }
            getHostFragment().removeImageAt(columnName, index);
            if (dcsIds.size() == 0) {
                confirmOrClose();
            }else {
                setInfoVisible(false);
            }
        }
    }

    /**
     * Writes the display text, comment, significance and IDs into the stored item through
     * DataEntryFragment.updateItemEntity. A non-null result makes the host validate that cell.
     */
    public void saveChanges() {
        ColumnEntity i_column = getFragmentHost().getFsSession().getColumn(columnName);
        ItemEntity item = ColumnEntity.itemWithRowID(i_column, rowId);

        String imageText = describeImageCount(dcsIds, getContext());

        Object result = DataEntryFragment.updateItemEntity(item, i_column.itemEntities, rowDef, i_column, imageText, comment, significant, false, dcsIds, getSession(), getContext(), getHaikuApplication().getDateTimeFormatter(), false, getEpicSettings(), true);
        if (result != null) {
            getFragmentHost().isValueValid(columnName, rowId);
        }
    }

    /**
     * A new builder is created on each call. An empty comment shows the empty icon with
     * placeholder text, and otherwise the filled icon shows the comment itself.
     */
    public void updateCommentTooltip() {
        tooltip = new TooltipBuilder();
        if (TextUtils.isEmpty(comment)) {
            commentButton.setImageResource(FlowsheetResourceIds2.commentEmptyIcon);
            tooltip.setText(getContext().getString(FlowsheetsStrings.emptyCommentTooltip));
        } else {
            commentButton.setImageResource(FlowsheetResourceIds2.commentFilledIcon);
            tooltip.setText(comment);
        }
        RoverToolTipViewGroup.attachTooltip(commentButton, tooltip);
    }

    @Override
    public void onLoadStateChanged(boolean isVisible) {
        if (isVisible) {
            refreshViews();
            if(cameraPending) {
                launchCamera();
                cameraPending = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 15:
                // Only result code 3 with a stashed image in the shared cache adds an image. Any
                // other outcome just clears cameraPending.
                if (resultCode == 3) {
                    CameraImageCache mImageCache = getEpicSettings().sharedObject(CameraImageCache.class);
                    if (mImageCache != null && mImageCache.getStashedImage() != null) {
                        String docDescription = data.getStringExtra("RoverDescription");
                        String docType = data.getStringExtra("DocTypeTitle");
                        String docTypeID = data.getStringExtra("DocTypeID");

                        // The new image is appended to the loader, so uploadNextImage finds it at
                        // uploadIndex. The stash is cleared afterwards so the same image is not
                        // added twice.
                        WoundImage image = new WoundImage(mImageCache.getStashedImage(), docType, docTypeID, docDescription);
                        getImageLoader().addWoundImage(image, columnName);
                        uploadNextImage();
                        mImageCache.setStashedImage(null);
                    }
                }
                cameraPending = false;
                break;
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    // uploadIndex drops by one so it still points just past the uploaded images.
                    // For example, with 3 uploaded and uploadIndex 3, a delete leaves 2 images and
                    // uploadIndex 2.
                    removeImageAt(pagerIndex);
                    pagerAdapter.notifyDataSetChanged();
                    updatePageInfo();
                    uploadIndex--;
                }
                break;
            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    // Retries the same image, since uploadIndex was not advanced on failure.
                    uploadNextImage();
                } else {
                    // Drops the unsent image from the loader. uploadIndex normally equals
                    // dcsIds.size() here, so removeImageAt skips dcsIds; if no IDs remain, it
                    // closes through confirmOrClose.
                    removeImageAt(uploadIndex);
                    updatePageInfo();
                }
                break;
            case 31:
                // Only the secondary choice calls refreshRows, and no save happens first.
                if (resultCode == Activity.RESULT_CANCELED) {
                    getFragmentHost().refreshRows();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowIndex = getArguments().getInt("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_ROW_INDEX");
        columnName = getArguments().getString("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CURRENT_COLUMN");
        canTakePhotos = getArguments().getBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAN_TAKE_PHOTOS");

        if (savedInstanceState != null) {
            rowDef = (RowEntity) savedInstanceState.getSerializable("com.brivitra.clinical.flowsheets.WoundImageFragment.KEY_ROW_DEF");
            cameraPending = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAMERA_KEY");
            pagerIndex = savedInstanceState.getInt("com.brivitra.clinical.flowsheets.WOUND_PAGER_INDEX");
            commentViewShowing = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.WOUND_COMMENT_VIEW_SHOWING", false);
            comment = savedInstanceState.getString("com.brivitra.clinical.flowsheets.WOUND_COMMENT", "");
            significant = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.WOUND_SIGNIFICANT", false);
            infoOpen = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.WoundImageFragment.INFO_OPEN", false);
            cancelButtonShown = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.WoundImageFragment.WOUND_CANCEL_BUTTON_SHOWING", false);
            dcsIds = (ArrayList<String>) savedInstanceState.getSerializable("com.brivitra.clinical.flowsheets.WoundImageFragment.KEY_DCSIDLIST");
        } else {
            comment = "";
            significant = false;
            infoOpen = false;
            pagerIndex = 0;
            commentViewShowing = false;
            cancelButtonShown = true;
            cameraPending = getArguments().getBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAMERA_KEY");
            rowIndex = getArguments().getInt("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_ROW_INDEX");
            dcsIds = ColumnEntity.getDCSIDs(getSession().getColumn(columnName));
            columnName = getArguments().getString("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CURRENT_COLUMN");
            canTakePhotos = getArguments().getBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAN_TAKE_PHOTOS");
            loadMissingImages();
        }
        uploadIndex = dcsIds.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.woundImageEntry, container, false);

        imagePanel = (FrameLayout) view.findViewById(ViewIds.imagePanel);
        commentPanel = (FrameLayout) view.findViewById(ViewIds.commentPanel);

        pageIndicator = (WoundImagePageIndicator) view.findViewById(ViewIds.pageIndicator);
        viewPager = (ViewPager) view.findViewById(ViewIds.imagePager);
        // Each page is a WoundImageFragment2 for the ID at its position, read from dcsIds at
        // request time.
        pagerAdapter = new androidx.fragment.app.FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public WoundImageFragment2 getItem(int position) {
                return WoundImageFragment2.newInstance(dcsIds.get(position), columnName);
            }

            @Override
            public int getCount() {
                return dcsIds.size();
            }

            // Forces every page to be recreated when the image list changes
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        Toolbar imageToolbar = (Toolbar) view.findViewById(ViewIds.imageToolbar);
        imageToolbar.setContentInsetsAbsolute(0, 0);

        addButton = (ImageView) view.findViewById(ViewIds.addImageButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCamera();
            }
        });

        significanceButton = (ImageView) view.findViewById(ViewIds.significanceButton);
        significanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                significant = !significant;
                updateSignificanceColors();
            }
        });
        // Applies the tint for the current flag right away, because refreshViews may not have run
        // yet.
        updateSignificanceColors();

        TooltipBuilder tooltipBuilderSignificanceButton = new TooltipBuilder();
        tooltipBuilderSignificanceButton.setText(getContext().getString(FlowsheetsStrings.significanceTooltip));
        RoverToolTipViewGroup.attachTooltip(significanceButton, tooltipBuilderSignificanceButton);

        commentEdit = (EditText) view.findViewById(ViewIds.commentEdit);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Keeping the field in sync on every change lets save and compare read the latest
                // text without touching the view.
                comment = commentEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commentButton = (ImageView) view.findViewById(ViewIds.commentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentPanel.setVisibility(View.VISIBLE);
                imagePanel.setVisibility(View.GONE);
                commentEdit.requestFocus();

                InputMethodManager imm=(InputMethodManager)getHaikuActivity().getSystemService(getHaikuActivity().getApplicationContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
                commentViewShowing = true;
            }
        });
        deleteButton = (ImageView) view.findViewById(ViewIds.deleteImageButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm();
            }
        });
        // The background is mutated before tinting, so the color filter does not affect other
        // views sharing the same drawable.
        deleteButton.setBackground(getContext().getResources().getDrawable(FlowsheetResourceIds2.roundButtonBackground).mutate());
        deleteButton.getBackground().setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), ColorRes.buttonAccentColor), PorterDuff.Mode.SRC_ATOP));
        documentTypeText = (TextView) view.findViewById(ViewIds.documentTypeText);
        descriptionText = (TextView) view.findViewById(ViewIds.descriptionText);
        infoButton = (ImageView) view.findViewById(ViewIds.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoVisible(!infoOpen);
            }
        });

        infoButton.setBackground(getContext().getResources().getDrawable(FlowsheetResourceIds2.roundButtonBackground).mutate());
        setInfoVisible(false);
        TooltipBuilder tooltipBuilderInfoButton = new TooltipBuilder();
        tooltipBuilderInfoButton.setText(getContext().getString(FlowsheetsStrings.infoTooltip));
        RoverToolTipViewGroup.attachTooltip(infoButton, tooltipBuilderInfoButton);

        pageCountText = (TextView) view.findViewById(ViewIds.pageCountText);
        this.viewPager.clearOnPageChangeListeners();
        pageIndicator.setItemCount(dcsIds.size());
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int position) {
                // pagerIndex tracks the shown page, so delete and metadata updates act on that
                // page.
                pagerIndex = position;
                pageIndicator.setSelectedPosition(position);
                updatePageInfo();
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        // Restores the page kept in the saved state, or page 0 on a fresh create.
        this.viewPager.setCurrentItem(pagerIndex);

        setContentView(view);

        return view;
    }

    /**
     * Undoes onResume: it re-enables side navigation and the patient summary popup, and removes
     * this fragment's registration from the host.
     */
    @Override
    public void onPause() {
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);
        getFragmentHost().removeValue(WoundImageFragment.class.getName());
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(true);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                cameraPending  = false;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        getFragmentHost().addRow(this, WoundImageFragment.class.getName());
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
        boolean cameraLaunched = false;
        if(getFragmentHost().hasErrors()) {
            refreshViews();
            if(cameraPending) {
                launchCamera();
                cameraPending = false;
                cameraLaunched = true;
            }
        }
        if (getImageLoader().getNumberOfWoundImages(columnName) == 0 && !cameraPending && !cameraLaunched) {
            confirmOrClose();
        }

        if (getImageLoader().getNumberOfWoundImages(columnName) > 0 && !BusyIndicator.isShowing(getHostActivity(), DIALOG_TAG)) {
            if (cancelButtonShown) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.brivitra.clinical.flowsheets.WOUND_DATA_ENTRY_CAMERA_KEY", cameraPending);
        outState.putString("com.brivitra.clinical.flowsheets.WOUND_COMMENT", comment);
        outState.putBoolean("com.brivitra.clinical.flowsheets.WOUND_SIGNIFICANT", significant);
        outState.putInt("com.brivitra.clinical.flowsheets.WOUND_PAGER_INDEX", pagerIndex);
        outState.putBoolean("com.brivitra.clinical.flowsheets.WOUND_COMMENT_VIEW_SHOWING", commentViewShowing);
        outState.putBoolean("com.brivitra.clinical.flowsheets.WoundImageFragment.INFO_OPEN", infoOpen);
        outState.putBoolean("com.brivitra.clinical.flowsheets.WoundImageFragment.WOUND_CANCEL_BUTTON_SHOWING", cancelButtonShown);
        outState.putSerializable("com.brivitra.clinical.flowsheets.WoundImageFragment.KEY_ROW_DEF", rowDef);
        outState.putSerializable("com.brivitra.clinical.flowsheets.WoundImageFragment.KEY_DCSIDLIST", dcsIds);
    }

    /**
     * Records the visibility so onResume can re-apply it.
     */
    public void setCancelButtonShown(boolean show) {
        if (show) {
            deleteButton.setVisibility(View.VISIBLE);
            cancelButtonShown = true;
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
            cancelButtonShown = false;
        }
    }

    /**
     * Starts a single upload for the image at uploadIndex, with the busy indicator shown, and does
     * nothing when every image is already sent. A successful response does not chain another
     * upload.
     */
    public void uploadNextImage() {
        if (uploadIndex < getImageLoader().getNumberOfWoundImages(columnName)) {
            WoundImage image = getImageLoader().getWoundImage(columnName, uploadIndex);
            BusyIndicator.show(this, DIALOG_TAG);
            uploadImage(image);
        }
    }

    /**
     * Removes the listener for an ID, and does nothing when none is registered.
     */
    public void unregisterImageListener(String dcsID) {
        if(imageListeners.containsKey(dcsID)) {
            imageListeners.remove(dcsID);
        }
    }
}
