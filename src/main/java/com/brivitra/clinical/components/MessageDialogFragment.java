/*
 * Dialog fragment with a fixed message title and a close button that hosts a patient summary
 * fragment in its content container. onCreateView builds the layout and keeps it in rootView,
 * which onResume later reads, so onResume depends on onCreateView having run. The summary is
 * created only when the child fragment manager holds none under PatientSummaryFragment.TAG, so a
 * later resume adds no second copy. A deep-link navigation request dismisses the dialog.
 */
package com.brivitra.clinical.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import solberen.summary.PatientSummaryFragment;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class MessageDialogFragment extends BaseDialogFragment
{
    /**
     * The fully qualified class name, used as this dialog's fragment tag.
     */
    public static final String fragmentTag = MessageDialogFragment.class.getName();

    private View rootView;

    public static MessageDialogFragment newInstance() {
        return new MessageDialogFragment();
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState)
    {
        super.onCreateSecure(savedInstanceState);
        // style 1: dialog without a title
        setStyle(1, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root is kept because onResume looks up the fragment container in it.
        rootView = inflater.inflate(ComponentLayouts.messageDialog, container, false);
        ((TextView)rootView.findViewById(ComponentIds.titleId)).setText(ComponentStrings.message);

        Button closeButton = (Button)rootView.findViewById(ComponentIds.closeButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        // Dismisses only on deep-link entries, and returns false for every kind.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink)
        {
            // Close this dialog on a deep link.
            dismiss();
        }

        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Check if clinical summary is present
        String patientFragmentTag = PatientSummaryFragment.TAG;
        // The lookup uses the child fragment manager, so it sees only fragments nested in this
        // dialog.
        if (getChildFragmentManager().findFragmentByTag(patientFragmentTag) == null)
        {
            // Summary currently not available, instantiate it as the main content
            // of this dialog
            Bundle args = PatientSummaryFragment.createArgsBundle(false);
            Fragment patientSummaryFragment = ActivityServiceLocator.instantiate(
                    getHostActivity(), PatientSummaryFragment.class.getName(), args);

            ((FrameLayout)rootView.findViewById(ComponentIds.fragmentContainerId)).removeAllViews();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ComponentIds.fragmentContainerId, patientSummaryFragment, patientFragmentTag);
            transaction.commit();
        }

    }
}
