/*
 * Loads a clinical media item profile from the server without any UI, and fills the document type
 * list owned by the host activity with either the profile's wound types or its allowed types.
 * onAttach finds the Host, onCreateSecure reads the type option and starts the first load, and
 * onStart takes the host's list and retries a load that failed.
 * commandDidFinish refills that shared list in place, sorts it, may set the selection and then
 * tells the host. The instance is retained, so the profile and any running command survive
 * activity recreation, while the host reference is replaced on every attach.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.mediacapture.MediaCaptureActivity.DocumentTypeOptions;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.mediacapture.model.ClinicalMediaItemProfile;
import com.brivitra.haiku.android.mediacapture.model.ClinicalMediaItemProfileBuilder;
import com.brivitra.haiku.android.mediacapture.model.DocumentType;
import com.brivitra.haiku.android.mediacapture.model.DocumentTypeTitleComparator;
import com.brivitra.haiku.android.mediacapture.model.LoadProfileItems;
import com.brivitra.haiku.android.mediacapture.model.MCSettings;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import app.messages.LegacyServerCommand;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A headless fragment which loads a list of document types
 */
public class DocumentTypeWorkerFragment extends BaseFragment implements ResponseDelegate<Serializable, ClinicalMediaItemProfileBuilder> {
    /**
     * Chooses between the wound and the allowed document types, both when binding the list and
     * when picking the default title from MCSettings.
     */
    private DocumentTypeOptions documentTypeOption;
    private Host host;
    /**
     * Locale settings from the application; sorting only happens while this is non-null, and
     * onDestroy clears it.
     */
    private DateFormatter appConfig;
    private Command<? extends Serializable, ? extends ClinicalMediaItemProfileBuilder> loadCommand;
    private ClinicalMediaItemProfile profile;
    /**
     * The host's own list, not a copy: the adapter shows this list, so it is cleared and refilled
     * in place.
     */
    private List<DocumentType> documentTypes;
    private DocumentType selectedDocumentType;

    /**
      * Interface implemented by activities that host the fragment.
      */
    public interface Host {
        /**
         * Sets the selected document type
         * @param documentType the selected document type
         * @return true if this instance selected the document type; otherwise, false
         */
        boolean selectDocumentType(DocumentType documentType);

        /**
         * Informs the Host Activity of the load error for displaying the message to the user.
         */
        void showLoadError();

        /**
         * Gets the list used for displaying profile items to the user.
         * @return the list used for displaying profile items to the user.
         */
        List<DocumentType> getDocumentTypes();

        /**
         * Gets a value indicating whether the activity is in a state suitable for altering the UI.
         * @return true when the activity is in a state suitable for altering the UI; otherwise, false.
         */
        boolean isActive();

        /**
         * Gets the document type adapter for the activity.
         * @return the document type adapter for the activity.
         */
        DocumentTypeAdapter getAdapter();

        /**
         * Gets the UniqueIdentifier of the selected document type
         * @return the UniqueIdentifier of the selected document type
         */
        String getSelectedIdentifier();

        /**
         * Notifies the activity to update the UI after the profile has loaded
         */
        void onProfileLoaded(ClinicalMediaItemProfile profile);
    }

    /**
     * Creates and returns a new instance for loading a document type profile
     * @param documentTypeOption Indicates if we are loading all allowed or wound document types
     * @return A new instance of {@link com.brivitra.haiku.android.mediacapture.DocumentTypeWorkerFragment}
     */
    public static final DocumentTypeWorkerFragment newInstance(DocumentTypeOptions documentTypeOption) {
        DocumentTypeWorkerFragment fragment = new DocumentTypeWorkerFragment();
        Bundle arguments = new Bundle();
        // The same key is read back in onCreateSecure and written again in
        // onSaveInstanceStateSecure, so the option survives recreation.
        arguments.putSerializable("DocumentTypeOption", documentTypeOption);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Determines if the profile has no document types for the given {@link DocumentTypeOptions} value.
     *
     * @param manager the fragment manager
     * @param typeOption the document types whose emptiness to check for.
     * @param tag the tag by which to retrieve the fragment.
     * @return true if typeOption equals {@link DocumentTypeOptions#MCWoundDocumentTypes} and the profile's wound
     * document types property has a count of zero; true for any other value if the profile's allowed document types
     * property has a count of zero; otherwise, false.
     */
    public static boolean hasNoAllowedDocumentTypes(FragmentManager manager, DocumentTypeOptions typeOption, String tag) {
        // A null tag falls back to the tag used for the allowed-types worker.
        if (tag == null) {
            tag = "AllowedTypesWorkerFragment";
        }
        DocumentTypeWorkerFragment worker =
                (DocumentTypeWorkerFragment)manager.findFragmentByTag(tag);
        // With no fragment or no loaded profile the result is false, so "not loaded yet" never
        // counts as "empty". Example: a wound option whose profile has zero wound types gives
        // true; the same call before the response arrives gives false.
        if (worker != null) {
            ClinicalMediaItemProfile profile = worker.getProfile();
            if (typeOption == DocumentTypeOptions.MCWoundDocumentTypes) {
                if (profile != null && profile.getWoundDocumentTypes().isEmpty()) {
                    return true;
                }
            } else {
                if (profile != null && profile.getAllowedDocumentTypes().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushes the current selection to the host and redraws the adapter; it does nothing while the
     * fragment has no activity.
     */
    private void refreshSelection(){
        if (getActivity() == null) {
            return;
        }

        // Selecting needs a resolved type, so calls from onStart before a load has finished only
        // refresh the adapter.
        if (selectedDocumentType != null){
            host.selectDocumentType(selectedDocumentType);
        }

        if (host.getAdapter() != null){
            host.getAdapter().notifyDataSetChanged();
        }
    }

    protected ClinicalMediaItemProfile getProfile(){
        return profile;
    }

    /**
     * Returns the same field as getProfile; it is null before the first successful response and
     * again after onDestroy.
     */
    protected ClinicalMediaItemProfile getLoadedProfile(){
        return profile;
    }

    public boolean isLoading() {
        return loadCommand != null && loadCommand.getState() == ExecutionState.Executing;
    }

    protected void startLoad(){
        // Without the media import permission no command is ever created, so the profile stays
        // null and onStart will try again on each start.
        if (getEpicContext().getAccessibility(HaikuSecurityPoint.MediaManagerImportImage) != AccessLevel.Enabled){
            return;
        }

        // Calls host, so it relies on onAttach having already run, which is why onCreateSecure can
        // call it.
        if (!host.isActive()){
            return;
        }

        // Abort if a load command is already running
        if (loadCommand != null && loadCommand.getState() == ExecutionState.Executing) {
            return;
        }

        // Create the load command
        loadCommand = createLoadCommand();

        // Begin the load
        loadCommand.beginExecuteWithDelegate(null, this);
    }

    @Override
    public void commandDidFinish(CallContext callContext, Command<? extends Serializable, ? extends ClinicalMediaItemProfileBuilder> command) {
        // Success
        if (!command.hasError()) {

            if (command.getResponse() == null) {
                // We should never get here
                throw new IllegalStateException();
            }

            // The profile is stored before the settings check, so a later bail still leaves it
            // available to getProfile and hasNoAllowedDocumentTypes.
            profile = command.getResponse().asClinicalMediaItemProfile();

            // Bail if the settings are not available
            if (getEpicSettings() == null) {
                return;
            }

            // And bind the data
            documentTypes.clear();
            String defaultType = null;
            if (documentTypeOption == DocumentTypeOptions.MCWoundDocumentTypes) {
                documentTypes.addAll(profile.getWoundDocumentTypes());
                defaultType = getEpicSettings().sharedObject(MCSettings.class).getDefaultWoundType();
            } else {
                documentTypes.addAll(profile.getAllowedDocumentTypes());
                defaultType = getEpicSettings().sharedObject(MCSettings.class).getDefaultMediaType();
            }


            // Sorting by title uses the locale from appConfig; after onDestroy has cleared
            // appConfig the list keeps the server order.
            if (documentTypes != null && appConfig != null) {
                Collections.sort(documentTypes, new DocumentTypeTitleComparator(appConfig.getLocale()));
            }

            // If we don't have an activity, bail out
            if (getActivity() == null) {
                return;
            }

            // The entry whose title matches the configured default type becomes the selection.
            if (defaultType != null) {
                for (DocumentType documentType : documentTypes) {
                    if (documentType.getTitle().equals(defaultType)) {
                        selectedDocumentType = documentType;
                        refreshSelection();
                        break;
                    }
                }
            }

            // The host is told only while this fragment is resumed; otherwise the bound list and
            // profile are left for onStart and later queries to pick up.
            if (isResumed()) {
                host.onProfileLoaded(profile);
            }
        } else {
            // Make sure we have an activity we can talk to
            if (getActivity() == null) {
                return;
            }

            // Only the error path reaches this call; no profile is stored, so the next onStart
            // sees the error and retries.
            host.showLoadError();
        }
    }

    private Command<? extends Serializable, ? extends ClinicalMediaItemProfileBuilder> createLoadCommand() {
        Command<? extends Serializable, ? extends ClinicalMediaItemProfileBuilder> command = null;

        // The server's capability decides the transport: newer servers get the named media capture
        // command, older ones the legacy service URN, both with the same request and response
        // types.
        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.MEDIA_CAPTURE_SERVER_SETTINGS_CAPABILITY)) {
            command = new Command<>(
                            getEpicConnection(),
                            "Epic.Mobile.MediaCapture.LoadProfileItems",
                            new LoadProfileItems.Request(),
                            LoadProfileItems.Response.class);
        } else {
            command = new LegacyServerCommand<>(
                            getEpicConnection(),
                            "urn:epicsystems-com:EpicOnHand.2014-10.Services.MediaManager.LoadProfileItems",
                            new LoadProfileItems.Request(),
                            LoadProfileItems.Response.class);
        }

        return command;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // host is set again on every attach, because the retained instance outlives its activity
        // and onDetach clears the old reference.
        host = ActivityServiceLocator.locate(this, Host.class);
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        // This needs an attached activity, so it runs here rather than in a static factory.
        appConfig = ((HaikuApplication)getActivity().getApplication()).getLocaleSettings();

        if (savedInstanceState != null) {
            documentTypeOption = (DocumentTypeOptions) savedInstanceState.getSerializable("DocumentTypeOption");
        } else {
            documentTypeOption = (DocumentTypeOptions) getSecureArguments().getSerializable("DocumentTypeOption");
        }

        // For a retained instance the profile may already be loaded, and then no new request is
        // sent.
        if (profile == null) {
            startLoad();
        }
        // Retaining keeps the profile and the running command across configuration changes;
        // onDestroy then runs only when the fragment is truly removed.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created: the fragment exists only to hold the load and its result.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appConfig = null;
        // Cancelling the running command stops its result from being bound after the fragment is
        // gone.
        if (loadCommand != null) {
            loadCommand.cancel();
            loadCommand = null;
        }
        profile = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not held; every use of host after this point depends
        // on a new onAttach.
        host = null;
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);
        outState.putSerializable("DocumentTypeOption", documentTypeOption);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An inactive host gets no list, and no load is started for it.
        if (!host.isActive()){
            return;
        }

        if (getEpicContext() == null) {
            // Without a context nothing can be loaded
            return;
        }

        // Reads the list again each time, since after recreation the host is a new activity with
        // its own list.
        documentTypes = host.getDocumentTypes();
        refreshSelection();

        // Begin the load if no profile is loaded and no load has been started,
        // or retry when a finished load ended with an error.
        if (profile == null && (loadCommand == null ||
                loadCommand.getState() != ExecutionState.Executing &&
                        loadCommand.getError() != null)) {
            // Starts a load when none exists, or when the last one finished with an error; a
            // command that is still executing is left to run and is never started twice.
            startLoad();
        }
    }
}
