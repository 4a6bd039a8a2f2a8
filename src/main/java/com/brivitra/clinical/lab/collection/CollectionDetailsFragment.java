/*
 * Lets the user edit the collection details of one lab specimen, such as tube type, department,
 * draw type, collection time, collector, source and comment, on a deep copy of its collection
 * info, then hands the result to a CollectionListener. Each show*Picker method and the comment
 * editor first records which field is being edited in editingField, then pushes a picker fragment
 * with this fragment as its target. The picker's callback writes the chosen value into the copy
 * for that field and asks the host two levels up to refresh. The edited copy and editingField are
 * saved and restored across recreation, so an edit in progress survives. Saving may offer to copy
 * the details to another section, with an optional confirmation dialog, when a section title was
 * passed in.
 */
package com.brivitra.clinical.lab.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.controls.InputControls.DateTimePickerFragment;
import com.brivitra.clinical.controls.InputControls.DateTimePickerFragment.OnDateTimeSelectedListener;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionItem;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionListener;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionType;
import com.brivitra.clinical.controls.InputControls.TextEntryFragment;
import com.brivitra.clinical.controls.InputControls.TextEntryFragment.TextEntryCallbacks;
import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.model.SpecimenField;
import com.brivitra.clinical.lab.model.TaskSettings;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.printerselection.LabRecord;
import app.alerts.R;
import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class presents the editing of the details around the collection of a sample
 */

public class CollectionDetailsFragment extends DeepLinkNavigationHandler implements BackPressHandler, SelectionListener, TextEntryCallbacks, OnDateTimeSelectedListener {
    /**
     * Bundle keys for the three values written by createArguments and read back in onCreate.
     */
    private static final String ARG_SPECIMEN = "CollectionDetailsSpecimen";
    private static final String ARG_COPY_SECTION_TITLE = "CopyCollectionSectionTitle";
    private static final String ARG_TASK_SETTINGS = "CollectionDetailsTaskSettings";
    /**
     * Saved-state keys for the edited copy and the field being edited, written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String COLLECTION_INFO = "CollectionDetailsCollectionInfo";
    protected static final String CURRENTLY_UPDATING = "CurrentlyUpdatingField";

    private CollectionListener listener;
    private LabSpecimen specimen;
    private String sectionTitle;

    /**
     * Working copy that every picker callback edits; the specimen's own collection info is not
     * touched until the listener receives this copy.
     */
    protected LabCollectionInfo collectionInfo;
    protected TaskSettings taskSettings;

    private LabCollectionAdapter2 adapter;

    private ImageView tubeIcon;
    private TextView tubeLabel;
    private TextView commentText;
    private Switch copySwitch;

    /**
     * Assigned in onResume and passed to getValueTextForField by the pickers, so it is null until
     * the first onResume.
     */
    private LabSettings labSettings;

    /**
     * Prefers the specimen's own draw-type choices and falls back to the global lab settings list
     * when the specimen has none, either null or empty; the two option getters below follow the
     * same rule.
     */
    private CategoryList getDrawTypeOptions() {
        CategoryList list = specimen.getPossibleDrawTypes();
        if (list != null && !list.getList().isEmpty()) {
            return list;
        }
        return LabHelper.getSettings(this).getDrawTypes();
    }

    private CategoryList getSourceOptions() {
        CategoryList list = specimen.getPossibleSources();
        if (list != null && !list.getList().isEmpty()) {
            return list;
        }
        return LabHelper.getSettings(this).getSpecSources();
    }

    private CategoryList getTubeTypeOptions() {
        CategoryList list = specimen.getPossibleTubeTypes();
        if (list != null && !list.getList().isEmpty()) {
            return list;
        }
        return LabHelper.getSettings(this).getTubeTypes();
    }

    public static Bundle createArguments(LabSpecimen specimen, String copySectionTitle, TaskSettings taskSettings) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SPECIMEN, specimen);
        args.putString(ARG_COPY_SECTION_TITLE, copySectionTitle);
        args.putSerializable(ARG_TASK_SETTINGS, taskSettings);
        return args;
    }

    /**
     * Builds the department choices in a fixed order: the department already on the collection,
     * then the patient's service unit, then the current encounter department. Entries are
     * deduplicated by ID through getCategory, so if the service unit has the same ID as the
     * collection department the list holds only the first. Entries with an empty ID are skipped.
     */
    private CategoryList getDepartmentOptions() {
        CategoryList organizations = new CategoryList();
        LabRecord currentCollectionOrganization = collectionInfo.getDepartment();
        if (currentCollectionOrganization != null && !TextUtils.isEmpty(currentCollectionOrganization.getID())) {
            organizations.add(new CategoryValue(currentCollectionOrganization.getName(), currentCollectionOrganization.getID()));
        }

        // Requires the context to be a RoverPatientActivity; any other host fails with a
        // ClassCastException here.
        Patient patient = ((RoverPatientActivity)getContext()).getPatient();

        if (!TextUtils.isEmpty(patient.getServiceUnitID()) && organizations.getCategory(patient.getServiceUnitID()) == null) {
            organizations.add(new CategoryValue(patient.getServiceUnit(), patient.getServiceUnitID()));
        }

        DepartmentRecord currentEncounterOrganization = getEpicSettings().getDepartment();
        if (currentEncounterOrganization != null && !TextUtils.isEmpty(currentEncounterOrganization.getID())) {
            if (organizations.getCategory(currentEncounterOrganization.getID()) == null) {
                organizations.add(new CategoryValue(currentEncounterOrganization.getName(), currentEncounterOrganization.getID()));
            }
        }
        return organizations;
    }

    /**
     * The logged-in user is always the first entry. The collection's current user is added only
     * when it has a name and a different ID. A null ID is listed as an empty string, and
     * onItemSelected turns an empty ID back into null.
     */
    private CategoryList getUserOptions() {
        CategoryList usersList = new CategoryList();
        usersList.add(new CategoryValue(getEpicSettings().getUserName(), getEpicSettings().getUserID()));
        LabRecord currentCollectionUser = collectionInfo.getUser();

        if (currentCollectionUser != null && !TextUtils.isEmpty(currentCollectionUser.getName()) && !TextUtils.equals(currentCollectionUser.getID(), getEpicSettings().getUserID())) {
            usersList.add(new CategoryValue(currentCollectionUser.getName(), currentCollectionUser.getID() == null ? "" : currentCollectionUser.getID()));
        }
        return usersList;
    }

    protected SpecimenField editingField;

    /**
     * Builds the header text from the first external ID. With tube title "Lavender" and count "2"
     * it uses the with-count format, with a title but no count it uses the summary format, and
     * with no title it returns the ID alone, so the count is never shown without a tube title. The
     * specimen must have at least one external ID.
     */
    private String getTubeLabel(LabSpecimen specimen) {
        // Reads the tube type and count from the specimen's own collection info, not the working
        // copy, so the header shows saved values rather than unsaved edits.
        String containerValue = LabHelper.getSettings(this).getTubeTypeTitleForCategoryValue(specimen.getCollectionInfo().getTubeType());
        String count = specimen.getCollectionInfo().getContainerCount();
        String eid = specimen.getExternalIDs().get(0);

        if (!TextUtils.isEmpty(containerValue) && !TextUtils.isEmpty(count)) {
            return getString(R.string.z_sx_specimen_with_count_and_tube_type, eid, count, containerValue);
        } else if (!TextUtils.isEmpty(containerValue)) {
            return getString(R.string.z_sx_specimen_summary, eid, containerValue);
        }

        return eid;
    }

    /**
     * Keeps the SpecimenField enum order and includes only the fields the adapter's companion
     * reports as editable; this list decides which rows the adapter shows.
     */
    private ArrayList<SpecimenField> getEditableFields() {
        ArrayList<SpecimenField> editableFields = new ArrayList<>();

        for (SpecimenField field : SpecimenField.values()) {
            if (LabCollectionAdapter2.companion.isEditableField(field)) {
                editableFields.add(field);
            }
        }
        return editableFields;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the target fragment implements CollectionListener.
        // Otherwise it stays null, and save and back then report nothing.
        if (getTargetFragment() instanceof CollectionListener) {
            listener = (CollectionListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createArguments must have been used to build the fragment; a missing bundle fails at
        // once rather than later on a null specimen.
        if (getArguments() == null) {
            throw new IllegalStateException("Required arguments were not passed to " + CollectionDetailsFragment.class.getName());
        }

        // Restores the field being edited so a picker result that arrives after recreation still
        // goes to the right field.
        if (savedInstanceState != null) {
            editingField = (SpecimenField) savedInstanceState.getSerializable(CURRENTLY_UPDATING);
            collectionInfo = (LabCollectionInfo) savedInstanceState.getSerializable(COLLECTION_INFO);
        }

        // Specimen, section title and task settings are always reread from the arguments, since
        // only the edited copy and the field change while the screen is open.
        specimen = (LabSpecimen) getArguments().getSerializable(ARG_SPECIMEN);
        sectionTitle = getArguments().getString(ARG_COPY_SECTION_TITLE);
        taskSettings = (TaskSettings) getArguments().getSerializable(ARG_TASK_SETTINGS);

        // Edits are made on a copy so the specimen stays untouched until saved
        if (collectionInfo == null) {
            // Copies only when no saved copy was restored, so recreating the screen keeps the
            // user's unsaved edits instead of resetting them.
            collectionInfo = specimen.getCollectionInfo().deepCopy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lab_collection_details_fragment, container, false);

        setTitle(getString(R.string.z_sx_collection_details_title));
        setSubtitle(CommonStrings.DEFAULT_SUBTITLE);

        tubeLabel = (TextView) view.findViewById(R.id.tube_label);
        tubeIcon = (ImageView) view.findViewById(R.id.tube_icon);
        commentText = (TextView) view.findViewById(R.id.specimen_comment);

        // Task settings are optional; when absent the adapter gets null in place of the OCC
        // settings.
        adapter = new LabCollectionAdapter2(collectionInfo, getHostActivity(), this,
                taskSettings == null ? null : taskSettings.getOccSettings(), getEditableFields());

        RecyclerView collectionDetails = (RecyclerView) view.findViewById(R.id.editable_fields);
        collectionDetails.setAdapter(adapter);
        collectionDetails.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        collectionDetails.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        CollectionDetailsSection commentSection = (CollectionDetailsSection) view.findViewById(R.id.specimen_comment_section);
        // Surgical pathology specimens get a different comment label, matching the title and
        // length limit chosen in showCommentEditor.
        commentSection.setSectionLabel(getString(specimen.getIsAP() ? R.string.z_sx_surgical_pathology_comment : R.string.z_sx_comment));
        view.findViewById(R.id.add_update_comment_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditor();
            }
        });

        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditor();
            }
        });

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCollection();
            }
        });

        // The copy switch is set up only when a section title was passed; otherwise its views are
        // hidden and copySwitch stays null, which saveCollection relies on by checking the title
        // first.
        if (!TextUtils.isEmpty(sectionTitle)) {
            Drawable background = LabDialogs.createGradient(getResources().getColor(android.R.color.white), getResources().getColor(android.R.color.darker_gray));
            view.findViewById(R.id.copy_switch_container).setBackground(background);
            copySwitch = (Switch) view.findViewById(R.id.copy_switch);
            copySwitch.setText(getString(R.string.z_sx_copy_to_section, sectionTitle));
            // The whole wrapper row is clickable and toggles the switch, so a tap anywhere on the
            // row flips it.
            view.findViewById(R.id.copy_switch_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCopySwitch();
                }
            });
        } else {
            view.findViewById(R.id.copy_switch_container).setVisibility(View.GONE);
            view.findViewById(R.id.copy_switch_wrapper).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Remembers whether side navigation was on before this screen turned it off, so onPause can
     * restore the earlier state rather than always enabling it.
     */
    private boolean sideNavigationWasEnabled;
    @Override
    public void onPause() {
        super.onPause();
        if (getHostActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(sideNavigationWasEnabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Side navigation is turned off while editing and restored in onPause
        if (getHostActivity() instanceof RoverPatientActivity) {
            sideNavigationWasEnabled = ((RoverPatientActivity) getHostActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(false);
        }

        // Refreshing the views here picks up changes made while a picker was on top, such as a new
        // comment.
        updateViews();
        labSettings = LabHelper.getSettings(this);
    }

    private void updateViews() {
        tubeLabel.setText(getTubeLabel(specimen));
        tubeIcon.setImageResource(specimen.getTubeIconResource(getHostActivity()));
        commentText.setText(collectionInfo.getSpecimenComment());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the working copy, not the specimen, so edits survive recreation even though they
        // are not yet saved.
        outState.putSerializable(CURRENTLY_UPDATING, editingField);
        outState.putSerializable(COLLECTION_INFO, collectionInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * The limit is 254 characters for surgical pathology comments and 2000 otherwise. The editor
     * starts from the comment currently displayed, which updateViews sets from the working copy.
     */
    private void showCommentEditor() {
        editingField = SpecimenField.Comment;

        final String commentTitle;
        final int commentLimit;
        if (specimen.getIsAP()) {
            commentTitle = getString(R.string.z_sx_surgical_pathology_comment);
            commentLimit = 254;
        } else {
            commentTitle = getString(R.string.z_sx_comment);
            commentLimit = 2000;
        }

        Bundle textEntryArgs = TextEntryFragment.createArguments(commentText.getText().toString(), commentTitle, "", commentLimit);

        // Requires the parent fragment to be a FragmentContainer. Passing this fragment as the
        // target makes the editor report back through onTextConfirmed or onCancelled.
        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(TextEntryFragment.class,
                textEntryArgs,
                this,
                0,
                TextEntryFragment.class.getName(),
                false,
                true);
    }

    private void toggleCopySwitch() {
        copySwitch.toggle();
    }

    /**
     * Cancelling leaves the working copy unchanged and only asks the host to refresh.
     */
    @Override
    public void onCancelled() {
        refreshCollection();
    }

    @Override
    public void onTextConfirmed(String text) {
        // Acts only when the comment was the field being edited; any other value of editingField
        // falls through and just refreshes. editingField must be non-null here.
        switch (editingField) {
            case Comment:
                collectionInfo.setSpecimenComment(text);
                break;
        }

        refreshCollection();
    }

    @Override
    public void onDateSelected(Date selectedDateTime) {
        switch (editingField) {
            case DateTime:
                collectionInfo.setCollectionInstant(selectedDateTime);
                break;
        }
        refreshCollection();
    }

    /**
     * Applies the picked item to whichever field the last show*Picker call recorded, then
     * refreshes the host and the changed adapter row.
     */
    @Override
    public void onItemSelected(SelectionItem item, SelectionType selectionType) {
        switch (editingField) {
            case Source:
                collectionInfo.setSpecSource(item.getValue());
                break;
            case User:
                // An empty ID from the user list, which stands for a collector with no ID, is
                // stored as null so it matches the collector's original form.
                LabRecord user = new LabRecord(item.getValue(), item.getTitle());
                if (TextUtils.isEmpty(user.getID())) {
                    user.setID(null);
                }
                collectionInfo.setUser(user);
                break;
            case DrawType:
                String drawValue = item.getValue();
                collectionInfo.setDrawType(drawValue);
                // Only a non-empty draw type is remembered as the lab user's last draw type, so
                // clearing the field does not erase that preference.
                if (!TextUtils.isEmpty(drawValue)) {
                    LabHelper.getSettings(this).getLabUser().setLastDrawType(drawValue);
                }
                break;
            case Department:
                collectionInfo.setDepartment(new LabRecord(item.getValue(), item.getTitle()));
                break;
            case Container:
                String tubeType = item.getValue();
                collectionInfo.setTubeType(tubeType);
                // The tube icon comes from the settings map keyed by tube type; a type missing
                // from the map stores a null icon.
                collectionInfo.setTubeIcon(LabHelper.getSettings(this).getTubeTypeIconMap().get(tubeType));
                break;
        }

        refreshCollection();
        adapter.notifyItemChanged(editingField.ordinal());
    }

    @Override
    public void onBackRequested() {
        refreshCollection();
    }

    /**
     * Reports a cancel to the listener with no collection info, so the working copy is dropped. It
     * returns true to consume the back press even when there is no listener.
     */
    @Override
    public boolean onBackPressed() {
        if (listener != null) {
            listener.onCollectionSaved(specimen, null, false, false, true);
        }
        return true;
    }

    /**
     * The current tube type is passed as the preselected item, labelled with its title from the
     * settings.
     */
    public void showTubeTypePicker() {
        editingField = SpecimenField.Container;

        String tubeType = collectionInfo.getTubeType();
        SelectionItem itemSelected = SelectionListFragment.createItem(LabHelper.getSettings(this).getTubeTypeTitleForCategoryValue(tubeType), tubeType, false);

        Bundle selectionListArgs = SelectionListFragment.createArgumentsWithSelection(getTubeTypeOptions(), getString(R.string.z_sx_tube_type),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                true, false, false, SelectionType.Other, itemSelected);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(SelectionListFragment.class,
                selectionListArgs,
                this,
                0,
                SelectionListFragment.class.getName(),
                false,
                true);
    }

    public void showDepartmentPicker() {
        editingField = SpecimenField.Department;

        LabRecord department = collectionInfo.getDepartment();
        SelectionItem itemSelected = null;

        // A department is preselected only when it has a name; otherwise the list opens with
        // nothing selected.
        if (department != null && !TextUtils.isEmpty(department.getName())) {
            itemSelected = SelectionListFragment.createItem(department.getName(), department.getID(), false);
        }

        Bundle selectionListArgs = SelectionListFragment.createArgumentsWithSelection(getDepartmentOptions(), getString(R.string.z_sx_department),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                true, false, true, SelectionType.Other, itemSelected);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(SelectionListFragment.class,
                selectionListArgs,
                this,
                0,
                SelectionListFragment.class.getName(),
                false,
                true);
    }

    public void showDrawTypePicker() {
        editingField = SpecimenField.DrawType;

        String drawType = collectionInfo.getDrawType();
        SelectionItem itemSelected = SelectionListFragment.createItem(LabHelper.getSettings(this).getDrawTypeTitleForCategoryValue(drawType), drawType, false);

        Bundle selectionListArgs = SelectionListFragment.createArgumentsWithSelection(getDrawTypeOptions(), getString(R.string.known_collection_type),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                true, false, true, SelectionType.Other, itemSelected);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(SelectionListFragment.class,
                selectionListArgs,
                this,
                0,
                SelectionListFragment.class.getName(),
                false,
                true);
    }

    public void showDateTimePicker() {
        editingField = SpecimenField.DateTime;

        Bundle dateTimePickerArgs = DateTimePickerFragment.createArguments(collectionInfo.getCollectionInstant(), getString(R.string.z_sx_collection_date_time),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                false, LabHelper.getSettings(this).getIs24(), false);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(DateTimePickerFragment.class,
                dateTimePickerArgs,
                this,
                0,
                DateTimePickerFragment.class.getName(),
                false,
                true);
    }

    public void showUserPicker() {
        editingField = SpecimenField.User;

        LabRecord user = collectionInfo.getUser();
        SelectionItem itemSelected = null;

        // The collector is preselected only when named. Unlike the other pickers it is created
        // with true as its third argument, and the user list is built with a different second
        // flag.
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            itemSelected = SelectionListFragment.createItem(user.getName(), user.getID(), true);
        }

        Bundle selectionListArgs = SelectionListFragment.createArgumentsWithSelection(getUserOptions(), getString(R.string.z_sx_collected_by),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                true, true, true, SelectionType.Other, itemSelected);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(SelectionListFragment.class,
                selectionListArgs,
                this,
                0,
                SelectionListFragment.class.getName(),
                false,
                true);
    }

    public void showSourcePicker() {
        editingField = SpecimenField.Source;

        String source = collectionInfo.getSpecSource();
        SelectionItem itemSelected = SelectionListFragment.createItem(LabHelper.getSettings(this).getSpecimenSourceTitleForCategoryValue(source), source, false);

        Bundle selectionListArgs = SelectionListFragment.createArgumentsWithSelection(getSourceOptions(), getString(R.string.z_sx_specimen_source),
                collectionInfo.getValueTextForField(editingField, labSettings, getHostActivity()),
                true, false, true, SelectionType.Other, itemSelected);

        FragmentContainer fragmentContainer = (FragmentContainer) getParentFragment();
        fragmentContainer.pushFragment(SelectionListFragment.class,
                selectionListArgs,
                this,
                0,
                SelectionListFragment.class.getName(),
                false,
                true);
    }

    /**
     * Reaches the CollectionHost two levels up: this fragment's host must be a CollectionFragment
     * whose own host implements CollectionHost, or the casts fail.
     */
    protected void refreshCollection() {
        ((CollectionHost) ((CollectionFragment) getFragmentHost()).getFragmentHost()).refreshCollection();
    }

    /**
     * Takes one of three paths. With the copy switch off, or no section title, it saves without
     * transfer. With the switch on and no confirmation needed, it saves with transfer. Otherwise
     * it shows a dialog whose preview and transfer buttons both save with transfer and differ only
     * in the transferAndPreview flag. Nothing happens when there is no listener.
     */
    protected void saveCollection() {
        if (listener != null) {
            if (!TextUtils.isEmpty(sectionTitle) && copySwitch.isChecked()) {
                // Ask the user how to proceed before copying to the other section
                if (listener.shouldConfirm(specimen, collectionInfo)) {

                    Context context = getContext();

                    View coverView = getLayoutInflater().inflate(R.layout.lab_transfer_confirmation, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setView(coverView);

                    final AlertDialog dialog = builder.create();
                    // The dialog has no cancel button of its own; dismissing it some other way
                    // saves nothing.
                    dialog.show();

                    coverView.findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onCollectionSaved(specimen, collectionInfo, true, false, false);
                            dialog.dismiss();
                        }
                    });
                    coverView.findViewById(R.id.transfer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onCollectionSaved(specimen, collectionInfo, true, true, false);
                            dialog.dismiss();
                        }
                    });

                } else {
                    listener.onCollectionSaved(specimen, collectionInfo, true, false, false);
                }
            } else {
                listener.onCollectionSaved(specimen, collectionInfo, false, false, false);
            }
        }
    }

    /**
     * Receives the outcome of the screen. A plain save passes (false, false, false), a copy to the
     * other section sets transfer, and a back press passes null collection info with cancel set.
     */
    public interface CollectionListener {
        void onCollectionSaved(LabSpecimen specimen, LabCollectionInfo collectionInfo, boolean transfer, boolean transferAndPreview, boolean cancel);
        boolean shouldConfirm(LabSpecimen specimen, LabCollectionInfo collectionInfo);
    }
}
