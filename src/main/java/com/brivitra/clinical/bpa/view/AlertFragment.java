/*
 * One advisory's card inside BpaFragment: its title in its importance's text colour, its text (HTML
 * in a web view whose links and commands go to the parent's WebEvents, through AlertWebViewClient),
 * its follow-up actions to take or decline (FollowUpAdapter: removals apart from the other actions)
 * and its acknowledgement reasons (quick buttons, the others in AcknowledgementReasonDialog); one
 * reason at a time is chosen. When the card is attached it tells the list's delegate (the parent
 * BpaFragment), and its AlertManager learns that the advisory has been shown; a follow-up choice
 * goes to the AlertManager, which applies it to the other advisories, and a reason chosen is told
 * to it as a change.
 */
package com.brivitra.clinical.bpa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.bpa.services.AcknowledgementReason;
import com.brivitra.clinical.bpa.services.AcknowledgementReasonModel;
import com.brivitra.clinical.bpa.services.ActionType;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.FollowUpAction;
import com.brivitra.clinical.bpa.services.FollowUpItem;
import com.brivitra.clinical.components.browser.WebEvents;
import com.brivitra.haiku.android.infrastructure.view.AttachableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import app.bpa.AlertWebViewClient;
import app.bpa.BpaDrawables;
import app.bpa.BpaImportance;
import app.bpa.BpaStrings;
import bpa.alerts.AlertManager;

/**
 * setAdvisory must be called before the view is created, because onCreateView reads the advisory
 * without a null check. The alert manager is optional, and each use of it checks for null.
 */
public class AlertFragment extends Fragment
        implements FollowUpAdapter.FollowUpListener, AcknowledgementReasonDialog.ReasonListener {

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
        // The importance is mapped once here and drives only the title's text colour.
        BpaImportance importance = BpaImportance.getBPAImportance(advisory.getImportance());
        TextView title = new TextView(context);
        title.setText(advisory.getTitle());
        title.setTextColor(importance.getTextColorFromContext(context));
        WebView text = new WebView(context);
        // The parent is checked once when the view is built. When it does not implement WebEvents,
        // link opens, commands and touches from the advisory text are dropped.
        final WebEvents events = getParentFragment() instanceof WebEvents ? (WebEvents) getParentFragment() : null;
        // Opened links go to openLink and commands go to onUrlChanged. The two page-load callbacks
        // deliberately do nothing.
        text.setWebViewClient(new AlertWebViewClient(context, true, new AlertWebViewClient.WebViewCallbacks() {
            @Override
            public void onUrlOpened(String url) {
                if (events != null) events.openLink(url);
            }

            @Override
            public void onPageLoadStarted() {
            }

            @Override
            public void onCommandReceived(String command) {
                if (events != null) events.onUrlChanged(command);
            }

            @Override
            public void onPageLoadFinished() {
            }
        }));
        // Returning false leaves the touch unconsumed, so the web view still scrolls and follows
        // links while the parent only learns that the user touched.
        text.setOnTouchListener((v, event) -> {
            if (events != null) events.onUserTouch();
            return false;
        });
        // A null advisory text loads as an empty page rather than failing. The text is always
        // treated as UTF-8 HTML with no base URL.
        text.loadDataWithBaseURL(null, advisory.getText() == null ? "" : advisory.getText(), "text/html", "utf-8", null);
        // The order of the children matters. The title, text and follow-up list come first and the
        // reason buttons last, because onReasonSelected finds the buttons by counting back from
        // the end.
        card.addView(title);
        card.addView(text);
        addFollowUps(card);
        addReasons(card);
        return card;
    }

    private void addFollowUps(LinearLayout card) {
        FollowUpAction[] actions = advisory.getFollowUpActions();
        // With no follow-up actions, no list is added at all, so the card holds only the title,
        // text and reasons.
        if (actions == null || actions.length == 0) {
            return;
        }
        List<FollowUpItem> manual = new ArrayList<>();
        List<FollowUpItem> removals = new ArrayList<>();
        // Each action goes into exactly one list: order removals to one, every other type to the
        // manual list.
        for (FollowUpAction action : actions) {
            (action.getType() == ActionType.REMOVE_ORDER ? removals : manual).add(action);
        }
        // The TreeMap sorts by kind, so the manual section always precedes the removal section.
        // The manual section never shows a heading, and the removal section shows one only when
        // manual actions sit above it.
        SortedMap<FollowUpSection, List<FollowUpItem>> sections = new TreeMap<>();
        sections.put(new FollowUpSection(FollowUpSection.Kind.Manual, false), manual);
        sections.put(new FollowUpSection(FollowUpSection.Kind.ManualRemove, !manual.isEmpty()), removals);
        RecyclerView list = new RecyclerView(card.getContext());
        list.setLayoutManager(new LinearLayoutManager(card.getContext()));
        // With nested scrolling off, the list does not scroll by itself, and the scrolling parent
        // moves the whole card instead.
        list.setNestedScrollingEnabled(false);
        // The adapter gets a weak reference to this fragment as its listener, so the adapter does
        // not keep the fragment alive.
        list.setAdapter(new FollowUpAdapter(sections, new WeakReference<>(this), card.getContext()));
        card.addView(list);
    }

    private void addReasons(LinearLayout card) {
        final AcknowledgementReasonModel model = advisory.getAcknowledgementReasonModel();
        if (model == null) {
            return;
        }
        // Each quick button flips its reason and then goes through onReasonSelected. That call
        // clears the other reasons and refreshes every button's selected state, not just this one.
        for (final AcknowledgementReason reason : model.getButtonReasons()) {
            Button button = new Button(card.getContext());
            button.setText(reason.getDisplayText());
            button.setBackgroundResource(BpaDrawables.choice);
            button.setSelected(reason.getSelected());
            button.setOnClickListener(v -> {
                reason.setSelected(!reason.getSelected());
                onReasonSelected(reason);
            });
            card.addView(button);
        }
        // A single extra button appears only when there are list reasons, and it opens those
        // reasons in a dialog under this fragment's child fragment manager.
        if (!model.getListReasons().isEmpty()) {
            Button other = new Button(card.getContext());
            other.setText(BpaStrings.acknowledgement_reason_title);
            other.setOnClickListener(v -> {
                AcknowledgementReasonDialog dialog = new AcknowledgementReasonDialog();
                dialog.setAcknowledgementReasons(model.getListReasons());
                dialog.show(getChildFragmentManager(), AcknowledgementReasonDialog.class.getName());
            });
            card.addView(other);
        }
    }

    @Override
    public void onFollowUpActionChanged(FollowUpAction item) {
        // A null item is ignored. Otherwise the AlertManager receives the change so it can apply
        // it beyond this card.
        if (alertManager != null && item != null) {
            alertManager.onFollowUpActionChanged(item);
        }
    }

    /**
     * One reason at a time: choosing one clears the others, and the quick buttons show the choice.
     */
    @Override
    public void onReasonSelected(AcknowledgementReason reason) {
        // Others are cleared only when the reason has just become selected. For example, with A
        // selected, tapping B selects B and clears A, and tapping B again clears B and leaves none
        // selected.
        for (AcknowledgementReason other : advisory.getAcknowledgementReasonModel().getAllReasons()) {
            if (other != reason && reason.getSelected()) {
                other.setSelected(false);
            }
        }
        View card = getView();
        if (card instanceof ViewGroup) {
            List<AcknowledgementReason> buttons = advisory.getAcknowledgementReasonModel().getButtonReasons();
            ViewGroup group = (ViewGroup) card;
            // This is the index of the first quick button. For example, title, text, follow-up
            // list, two buttons and the extra button make 6 children, and 6 - 2 - 1 = 3, so the
            // buttons sit at 3 and 4.
            int first = group.getChildCount() - buttons.size() - (advisory.getAcknowledgementReasonModel().getListReasons().isEmpty() ? 0 : 1);
            for (int i = 0; i < buttons.size(); i++) {
                group.getChildAt(first + i).setSelected(buttons.get(i).getSelected());
            }
        }
        // Told after the reasons and buttons are updated, so the manager sees the final selection.
        if (alertManager != null) {
            alertManager.notifyChanged();
        }
    }

    /**
     * The card's view; it reports its attaching once it is on screen.
     */
    private final class CardView extends LinearLayout implements AttachableView {
        CardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Eight density-independent pixels converted to pixels. For example, a density of 2.0
            // gives 16 px on every side.
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }

        /**
         * This runs every time the card is attached to a window, so a card detached and attached
         * again reports both calls again.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (alertManager != null) {
                alertManager.setVisible(true);
            }
            // getParentFragment here is the enclosing AlertFragment's parent. The delegate is told
            // only when that parent implements BPAAlertListView.Delegate.
            if (getParentFragment() instanceof BPAAlertListView.Delegate) {
                ((BPAAlertListView.Delegate) getParentFragment()).onViewAttached(this);
            }
        }
    }
}
