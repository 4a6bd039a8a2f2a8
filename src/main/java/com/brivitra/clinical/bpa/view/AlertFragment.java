/*
 * One advisory's card inside BpaFragment: its title and text, with the stripe colour of its
 * importance. When the card is attached it tells the list's delegate (the parent BpaFragment),
 * and its AlertManager learns that the advisory has been shown.
 */
package com.brivitra.clinical.bpa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.haiku.android.infrastructure.view.AttachableView;

import app.bpa.BpaImportance;
import bpa.alerts.AlertManager;

public class AlertFragment extends Fragment {

    private BestPracticeAdvisory advisory;
    private AlertManager alertManager;

    public void setAdvisory(BestPracticeAdvisory advisory) {
        this.advisory = advisory;
    }

    public void setAlertManager(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        CardView card = new CardView(context);
        BpaImportance importance = BpaImportance.getBPAImportance(advisory.getImportance());
        TextView title = new TextView(context);
        title.setText(advisory.getTitle());
        title.setTextColor(importance.getStripeColorFromContext(context));
        TextView text = new TextView(context);
        text.setText(advisory.getText() == null ? "" : Html.fromHtml(advisory.getText(), Html.FROM_HTML_MODE_COMPACT));
        card.addView(title);
        card.addView(text);
        return card;
    }

    /**
     * The card's view; it reports its attaching once it is on screen.
     */
    private final class CardView extends LinearLayout implements AttachableView {
        CardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (alertManager != null) {
                alertManager.setVisible(true);
            }
            if (getParentFragment() instanceof BPAAlertListView.Delegate) {
                ((BPAAlertListView.Delegate) getParentFragment()).onViewAttached(this);
            }
        }
    }
}
