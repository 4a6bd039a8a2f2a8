/*
 * A fragment that sets its host's title and subtitle: given at once when it is resumed, and again
 * each time it is resumed or invalidateTitles asks for their text afresh.
 */
package com.brivitra.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class TitledFragment extends Fragment {
    private TitleText title;
    private TitleText subtitle;

    public void setTitle(TitleText title) {
        this.title = title;
        final FragmentActivity activity = getActivity();
        if (isResumed() && activity instanceof EpicHostActivity) {
            ((EpicHostActivity) activity).updateTitle(this, title);
        }
    }

    public void setSubtitle(TitleText subtitle) {
        this.subtitle = subtitle;
        final FragmentActivity activity = getActivity();
        if (isResumed() && activity instanceof EpicHostActivity) {
            ((EpicHostActivity) activity).updateSubtitle(this, subtitle);
        }
    }

    public void invalidateTitles() {
        if (isResumed()) {
            showTitles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitles();
    }

    private void showTitles() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof EpicHostActivity) {
            if (title != null) ((EpicHostActivity) activity).updateTitle(this, title);
            if (subtitle != null) ((EpicHostActivity) activity).updateSubtitle(this, subtitle);
        }
    }
}
