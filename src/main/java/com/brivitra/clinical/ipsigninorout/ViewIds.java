/*
 * View ids of the sign-in screens' layouts.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * View ids copied from R.id under the same names, in case-insensitive alphabetical order. For
 * example, groupersContentFrame precedes grouperSelectedPatientCountTextView because "c" comes
 * before "e" after "grouperS".
 */
public final class ViewIds {
    /**
     * An R.id value is shared by every layout that declares that id, so findViewById returns the
     * first match in the hierarchy it searches. Calling it on the row or fragment view that owns
     * the id keeps a lookup to one view.
     */
    public static final int addGrouperTextView = R.id.addGrouperTextView;
    public static final int availabilityTextView = R.id.availabilityTextView;
    /**
     * Each value is a resource id, not a view. It finds a view only after a layout that declares
     * it has been inflated, and findViewById returns null before that or when the searched view
     * lacks the id.
     */
    public static final int contactInfoEditText = R.id.contactInfoEditText;
    public static final int contactNumberEditText = R.id.contactNumberEditText;
    public static final int contactNumberLabel = R.id.contactNumberLabel;
    public static final int contactTypeIcon = R.id.contactTypeIcon;
    public static final int contactTypeLabel = R.id.contactTypeLabel;
    public static final int contactTypeSpinner = R.id.contactTypeSpinner;
    public static final int emptyStateTextView = R.id.emptyStateTextView;
    public static final int endTimeLayout = R.id.endTimeLayout;
    public static final int endTimeRequiredImageView = R.id.endTimeRequiredImageView;
    public static final int endTimeTextView = R.id.endTimeTextView;
    public static final int expandGrouperImageView = R.id.expandGrouperImageView;
    public static final int groupersContentFrame = R.id.groupersContentFrame;
    public static final int grouperSelectedPatientCountTextView = R.id.grouperSelectedPatientCountTextView;
    public static final int groupersRecyclerView = R.id.groupersRecyclerView;
    public static final int grouperTitleTextView = R.id.grouperTitleTextView;
    public static final int iconImageView = R.id.iconImageView;
    public static final int itemRecyclerView = R.id.itemRecyclerView;
    public static final int labelSeparatorView = R.id.labelSeparatorView;
    public static final int patientAgeAndGenderTextView = R.id.patientAgeAndGenderTextView;
    public static final int patientAssignedProviderTextView = R.id.patientAssignedProviderTextView;
    public static final int patientDobTextView = R.id.patientDobTextView;
    public static final int patientMrnTextView = R.id.patientMrnTextView;
    public static final int patientNameTextView = R.id.patientNameTextView;
    public static final int patientPhotoImageView = R.id.patientPhotoImageView;
    public static final int patientRoomBedTextView = R.id.patientRoomBedTextView;
    /**
     * patientSelectCheckBox and selectGrouperCheckBox are different R.id fields from
     * IdResources.reassignSelectPatientCheckBox, so the groupers screen's check boxes and the
     * reassign screen's check box are never found by each other's ids.
     */
    public static final int patientSelectCheckBox = R.id.patientSelectCheckBox;
    public static final int patientStatusIconImageView = R.id.patientStatusIconImageView;
    public static final int patientStatusTextView = R.id.patientStatusTextView;
    public static final int profileDetailTextView = R.id.profileDetailTextView;
    public static final int profileHeader = R.id.profileHeader;
    public static final int profileNameTextView = R.id.profileNameTextView;
    public static final int profileTextLayout = R.id.profileTextLayout;
    public static final int profileTitleTextView = R.id.profileTitleTextView;
    public static final int roleSpinner = R.id.roleSpinner;
    public static final int selectAllPatientsTextView = R.id.selectAllPatientsTextView;
    public static final int selectGrouperCheckBox = R.id.selectGrouperCheckBox;
    public static final int serviceIcon = R.id.serviceIcon;
    public static final int serviceLabel = R.id.serviceLabel;
    public static final int serviceSpinner = R.id.serviceSpinner;
    public static final int shiftLengthsButtonRecyclerView = R.id.shiftLengthsButtonRecyclerView;
    /**
     * signInButton, signInButtonIcon and signInButtonTextView are three ids, so the button, its
     * icon and its text are each found separately.
     */
    public static final int signInButton = R.id.signInButton;
    public static final int signInButtonIcon = R.id.signInButtonIcon;
    public static final int signInButtonTextView = R.id.signInButtonTextView;
    public static final int startTimeLayout = R.id.startTimeLayout;
    public static final int startTimeTextView = R.id.startTimeTextView;
    public static final int submitMenuItem = R.id.submitMenuItem;
    public static final int subtitleTextView = R.id.subtitleTextView;
    /**
     * textView and titleTextView are generic names that several layouts may declare, so the view
     * searched from decides which one is found.
     */
    public static final int textView = R.id.textView;
    public static final int titleTextView = R.id.titleTextView;
    public static final int userInitialsView = R.id.userInitialsView;
}
