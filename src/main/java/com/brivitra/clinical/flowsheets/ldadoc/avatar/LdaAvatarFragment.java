/*
 * Shows a session's LDAs as markers on a zoomable, pannable body avatar with front and back sides,
 * and lets the user drag a new LDA from a side tray onto a body region and confirm it. loadLdas
 * sorts the session's LDAs into anterior, posterior and unmapped lists, and switchOrientation
 * binds one list to the avatar layout through an adapter. A drag sets _viewBeingAdded, which locks
 * other interaction; tray callbacks update its avatar-space center, the hovered region and the
 * action panel. Confirming turns that center into ratios and hands them to the gateway. Zoom, pan
 * and scale gestures reposition the dragged ploppable and any open group popup.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.avatar.views.AvatarDataSource;
import com.brivitra.clinical.avatar.views.AvatarGroupButton;
import com.brivitra.clinical.avatar.views.AvatarGroupListener;
import com.brivitra.clinical.avatar.views.AvatarIconContainer;
import com.brivitra.clinical.avatar.views.AvatarLayout;
import com.brivitra.clinical.avatar.views.AvatarLayoutGroup;
import com.brivitra.clinical.avatar.views.AvatarOverlayBase;
import com.brivitra.clinical.avatar.views.BadgeButton;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.traylayout.TrayLayout;
import com.brivitra.clinical.controls.traylayout.TrayLayoutListener;
import com.brivitra.clinical.controls.traylayout.TrayStateListener;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsPageFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.flowsheets.AvatarOrientation;
import com.brivitra.haiku.resources.flowsheets.AvatarType;
import com.brivitra.haiku.resources.flowsheets.AvatarViewMode;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;

import app.avatar.icons.AvatarIconText;
import app.avatar.model.AvatarPlacement;
import avatar.layout.ClusteringLayoutGroup;
import app.avatar.model.parts.AvatarElement;
import app.avatar.model.parts.AvatarLayer;
import app.avatar.model.parts.AvatarLoader;
import app.avatar.model.parts.AvatarVariant;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for the popup, avatar groups, back presses, the tray's drag callbacks, the
 * confirm panel and ploppable long presses, so most of its state is changed from view callbacks on
 * the main thread.
 */
public class LdaAvatarFragment extends FlowsheetsPageFragment
    implements
        AvatarListPopup.SelectListener,
        AvatarGroupListener,
        BackPressHandler,
        TrayLayoutListener,
        ConfirmLdaPlacementFragment.ConfirmListener,
        LdaPloppable.LongPressListener {
    /**
     * Tracks the one-time staggered fade-in of avatar buttons. Only Completed lets container size
     * changes dismiss the overlay and settle the avatar.
     */
    private enum EntranceState {
        NotStarted, InProgress, Completed,
    }

    /**
     * Created in onAttach and cleared in onDetach; hint timer callbacks post through it to reach
     * the main thread and do nothing while it is null.
     */
    private Handler _handler;
    private FrameLayout _container;

    private TextView _hintLabel;
    private BadgeButton _badgeButton;
    private TrayLayout _trayLayout;
    private AvatarLayout _avatarLayout;
    private AvatarIconContainer<IdentifierAvatar> _iconContainer;
    private AvatarListPopup _overlayView;

    /**
     * Bounds of the avatar group or button whose popup is open, in container coordinates as they
     * were when the popup opened; null when no popup is showing.
     */
    private Rect _regionBounds;
    /**
     * Avatar origin captured when the popup opened. For group regions, the difference between the
     * current origin and this one is how far the region has moved since.
     */
    private PointF _anchorOrigin;
    /**
     * True when _regionBounds came from a layout group's bounds, which move with the avatar when
     * it pans; a single button's rect is used as captured.
     */
    private boolean _usesGroupOffset;

    /**
     * Inset in pixels taken from the overlay inset dimension; the popup is kept inside the
     * container shrunk by this much on every side.
     */
    private int _insetPx;

    /**
     * Non-null exactly while the drop hint is showing, so isHintShowing just tests it; hideHint
     * cancels it and onHintExpired clears it.
     */
    private Timer _hintTimer;
    /**
     * The tray ploppable currently being placed; non-null means a drag or hint is in progress, and
     * setInteractionLocked skips it when dimming tray icons.
     */
    private LdaPloppable _viewBeingAdded;
    /**
     * The one region highlighted under the dragged ploppable. The adapter in bindAvatarAdapter
     * reads this field live, so changing it only needs a data-set notification.
     */
    private AvatarElement _currentFrameHoverRegion;

    /**
     * Rebuilt by each loadLdas call: anterior and posterior hold markers shown on that side of the
     * avatar, unmapped holds those shown in the misc icon container.
     */
    private List<IdentifierAvatar> _anteriorLdas;
    private List<IdentifierAvatar> _posteriorLdas;
    private List<IdentifierAvatar> _unmappedLdas;
    private AvatarVariant _anteriorLayer;
    private AvatarVariant _posteriorLayer;
    private AvatarOrientation _activeOrientation;

    /**
     * Non-null while a zoom animation runs; the animation's end and cancel callbacks set it back
     * to null.
     */
    private ValueAnimator _zoomAnimation;
    private GestureDetector _tapDetector;
    private ScaleGestureDetector _scaleDetector;
    private GestureDetector _singleTapDetector;
    private EntranceState _transitionState = EntranceState.NotStarted;

    /**
     * Places the hint label to the left of the ploppable, vertically centered on it. Returns early
     * when nothing is being added or the view is not created yet.
     */
    private void positionHintLabel() {
        if (_viewBeingAdded == null || _hintLabel == null) {
            return;
        }

        // Ploppable position converted from tray-relative to the tray's parent by adding the
        // tray's own offset.
        final int labelLeft = _viewBeingAdded.getLeft() + _trayLayout.getLeft();
        final int labelTop = _viewBeingAdded.getTop() + _trayLayout.getTop();
        final int barLeftWidth = _container.getWidth() - labelLeft;

        // Label may take at most two thirds of the container width, e.g. 600 px in a 900 px
        // container; it is measured against that limit before its size is used.
        int maxWidth = 2 * _container.getWidth() / 3;
        _hintLabel.setMaxWidth(maxWidth);
        int maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(_container.getHeight(), View.MeasureSpec.UNSPECIFIED);
        _hintLabel.measure(maxWidthMeasureSpec, heightMeasureSpec);

        // Top margin centers the label on the ploppable: top 400, ploppable height 80 and label
        // height 60 give 400 + 40 - 30 = 410.
        int leftMargin = labelTop + _viewBeingAdded.getHeight() / 2 - _hintLabel.getMeasuredHeight() / 2;
        // Right margin is the distance from the ploppable's left edge to the container's right
        // edge plus 10 dp, so the label ends just left of the ploppable.
        int rightMargin = barLeftWidth + ((int)BorderDrawable.dpToPx(10, getResources()));

        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams)_hintLabel.getLayoutParams();
        // Layout params are only reset when a margin changes. This method runs from the label's
        // own layout-change listener, and setting params requests a new layout, so an
        // unconditional set would keep relaying out.
        if (lparams.topMargin != leftMargin || lparams.rightMargin != rightMargin) {
            lparams.topMargin = leftMargin;
            lparams.rightMargin = rightMargin;
            lparams.width = _hintLabel.getMeasuredWidth();
            lparams.height = _hintLabel.getMeasuredHeight();
            _hintLabel.setLayoutParams(lparams);
        }
    }

    /**
     * Keeps the dragged ploppable over the same avatar spot after a zoom or pan by mapping its
     * stored avatar-space center back to view and then tray coordinates and centering the
     * ploppable there.
     */
    private void positionDraggedPloppable() {
        if (_viewBeingAdded != null && _viewBeingAdded.getCenterOnAvatar() != null) {
            Point center = _avatarLayout.toViewPoint(_viewBeingAdded.getCenterOnAvatar().x, _viewBeingAdded.getCenterOnAvatar().y);
            Point centerInTray = avatarToTrayPoint(center.x, center.y);
            _trayLayout.dragChildTo(_viewBeingAdded, centerInTray.x - _viewBeingAdded.getWidth() / 2, centerInTray.y - _viewBeingAdded.getHeight() / 2, false);
        }
    }

    /**
     * Recomputes the popup's anchor point. Group regions are shifted by how far the avatar origin
     * moved since the popup opened: anchor origin (100, 50), current origin (80, 70) and region
     * center (300, 200) give (280, 220).
     */
    private void updateOverlayRegion() {
        if (_overlayView != null && _regionBounds != null) {
            int regionCenterX = _usesGroupOffset ? (int)(_regionBounds.centerX() + (_avatarLayout.getAvatarOriginX() - _anchorOrigin.x)) : _regionBounds.centerX();
            int regionCenterY = _usesGroupOffset ? (int)(_regionBounds.centerY() + (_avatarLayout.getAvatarOriginY() - _anchorOrigin.y)) : _regionBounds.centerY();
            Point regionCenter = new Point(regionCenterX, regionCenterY);
            Rect viewBounds = new Rect(_container.getLeft(), _container.getTop(), _container.getRight(), _container.getBottom());
            viewBounds.inset(_insetPx, _insetPx);

            _overlayView.updatePosition(viewBounds, regionCenter);
        }
    }

    /**
     * Runs on the Timer's background thread after 5 seconds, so all view work is posted to the
     * main-thread handler.
     */
    private void onHintExpired() {
        if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the user never dropped the ploppable during the hint, the drag begun by
                    // showDropHint is ended with animation.
                    if (!_trayLayout.isPositioned(_viewBeingAdded)) {
                        stopDragging(true);
                    }
                    _hintLabel.setVisibility(View.GONE);
                    _hintTimer = null;
                }
            });
        }
    }

    /**
     * A tap on a tray ploppable starts the hint-driven drag, but is ignored while a hint or
     * another drag is active so only one ploppable is placed at a time.
     */
    private void onPloppableClicked(final LdaPloppable ploppable) {
        if (isHintShowing() || isDragging()) {
            return;
        }

        showDropHint(ploppable);
    }

    /**
     * Marks the ploppable as the one being added, records its avatar-space center from its current
     * tray position, registers for long-press callbacks and locks the rest of the UI.
     */
    private void startDragging(final LdaPloppable ploppable) {
        _viewBeingAdded = ploppable;
        updateCenterOnAvatar(ploppable.getLeft(), ploppable.getTop());

        ploppable.setListener(this);
        ploppable.setShouldDetectHold(true);

        setInteractionLocked(true);
    }

    /**
     * Undoes startDragging in a set order: ploppable state is cleared before the field is nulled,
     * then the panel and insets are reset, the highlight cleared, the tray restored, the hint
     * hidden and interaction unlocked.
     */
    private void stopDragging(boolean animated) {
        if (_viewBeingAdded != null) {
            _viewBeingAdded.setCenterOnAvatar(null);
            _viewBeingAdded.setRegion(null);

            _viewBeingAdded.setShouldDetectHold(false);
            _viewBeingAdded.setListener(null);
        }
        _viewBeingAdded = null;

        resetTrayState(animated);
        clearHoveredRegion();
        animateTrayPosition(true, animated);

        hideHint();
        setInteractionLocked(false);

        // Zoom returns to 1 around the layout center, animated or at once.
        if (animated) {
            animateZoom(1, _avatarLayout.getWidth() / 2.f, _avatarLayout.getHeight() / 2.f);
        } else {
            _avatarLayout.setAvatarScale(1);
        }
    }

    /**
     * Runs one 300 ms zoom with a 0-to-1 phase that the given listener maps to scale and origin. A
     * running zoom is cancelled first: its cancel callback nulls _zoomAnimation, so cancelling
     * after the new assignment would wipe the new reference.
     */
    private void startZoomAnimation(ValueAnimator.AnimatorUpdateListener listener) {
        if (isZoomAnimating()) {
            _zoomAnimation.cancel();
        }

        _zoomAnimation = ValueAnimator.ofFloat(0, 1);
        _zoomAnimation.setDuration(300);
        _zoomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        _zoomAnimation.addUpdateListener(listener);
        _zoomAnimation.addListener(new Animator.AnimatorListener() {
            private boolean isNotDragging() {
                return !isDragging();
            }
            @Override
            public void onAnimationStart(Animator animation) {}

            // While a drag is active the avatar is not settled, so the zoomed view stays where the
            // ploppable is being placed.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isNotDragging()) {
                    _avatarLayout.refresh();
                    _avatarLayout.requestAnimatedLayout();
                }

                _zoomAnimation = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isNotDragging()) {
                    _avatarLayout.requestAnimatedLayout();
                }

                _zoomAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        _zoomAnimation.start();
    }

    /**
     * Rebuilds all LDA lists from the session, decides tray visibility, loads the avatar database
     * once and caches it on the session, then shows the requested orientation, or the side holding
     * selectedLdaID.
     */
    private void loadLdas(FlowsheetsSession session, AvatarOrientation orientation, final String selectedLdaID) {
        // Database for the current avatar
        AvatarLoader avatarDb = session.getAvatarDatabase();

        final boolean isViewOnly = session.getAvatarViewMode() == AvatarViewMode.ViewOnly;
        final PatientContext patientContext = (PatientContext)getActivity();
        final boolean isReadOnly = FlowsheetUtils.isReadOnlyContext(patientContext.getEncounter(), getEpicSettings(), session);
        // The tray appears only when the session settings allow adding LDAs, the server reports
        // the add-LDAs capability, and the avatar is neither view-only nor read-only.
        final boolean shouldDisplayTray = session.getFsSettings().isAddingLDAsSupported && getEpicSettings().getServerInfo().hasCapability(HaikuCapability.ROVER_FS_ADD_LDAS);


        if (shouldDisplayTray && !isViewOnly && !isReadOnly)
            _trayLayout.setVisibility(View.VISIBLE);
        else
            _trayLayout.setVisibility(View.GONE);
        updateMiscIconVisibility();



        // The database is created from the bundled asset for the session's avatar type only on
        // first use; a null type gives no asset name and throws here.
        if (avatarDb == null) {
            if (avatarAssetName(session.getAvatarType()) == null) {
                throw new IllegalStateException("No Avatar Database was able to be loaded. Check that the server responded with valid data.");
            }
            avatarDb = new AvatarLoader();
            avatarDb.load(getContext(), avatarAssetName(session.getAvatarType()));
            session.setAvatarDatabase(avatarDb);
        }

        _anteriorLayer = avatarDb.getVariant(session.getAvatarType(), AvatarOrientation.Anterior);
        // Both sides expose their LDA regions in a layer named "LDA Layer"; these layers are used
        // to map LDAs by element id when no coordinate location fits.
        AvatarLayer anteriorLdaLayer = _anteriorLayer.getLayer("LDA Layer");
        _posteriorLayer = avatarDb.getVariant(session.getAvatarType(), AvatarOrientation.Posterior);
        AvatarLayer posteriorLdaLayer = _posteriorLayer.getLayer("LDA Layer");

        _anteriorLdas = new ArrayList<>();
        _posteriorLdas = new ArrayList<>();
        _unmappedLdas = new ArrayList<>();

        // An LDA matching selectedLdaID, if any.
        AvatarPlacement selectedElement = null;

        if (session.getLDAs() != null) {
            for (LdaIdentifierEntity ldaIdentifier : session.getLDAs()) {
                IdentifierAvatar newIdentifier = null;

                // An LDA with a location valid for this avatar type, on a variant the database
                // has, is placed at that point on its side. Any other case, including an
                // orientation that is neither anterior nor posterior, falls through to
                // createLdaEntry.
                if (LocationEntity.isValidForAvatar((ldaIdentifier.location), session.getAvatarType())) {
                    if (avatarDb.getVariant(ldaIdentifier.location.avatarType, ldaIdentifier.location.avatarOrientation) != null) {
                        // The stored location is a pair of ratios; the database turns them into an
                        // avatar point.
                        PointF point = avatarDb.scalePoint(ldaIdentifier.location.xRatio, ldaIdentifier.location.yRatio);
                        if (ldaIdentifier.location.avatarOrientation == AvatarOrientation.Anterior) {
                            newIdentifier = new IdentifierAvatar(ldaIdentifier, new AvatarElement(point));
                            _anteriorLdas.add(newIdentifier);
                        } else if (ldaIdentifier.location.avatarOrientation == AvatarOrientation.Posterior) {
                            newIdentifier = new IdentifierAvatar(ldaIdentifier, new AvatarElement(point));
                            _posteriorLdas.add(newIdentifier);
                        }
                    }
                }

                if (newIdentifier == null) {
                    newIdentifier = createLdaEntry(ldaIdentifier, anteriorLdaLayer, posteriorLdaLayer);
                }

                // Remembers the entry whose ldaID matches the requested one so it can be opened
                // after layout.
                if (selectedLdaID != null && selectedLdaID.equals(newIdentifier.getEntity().ldaID)) {
                    selectedElement = newIdentifier;
                }
                // Every entry gets the same selected flag, true when the avatar is view-only or
                // read-only.
                newIdentifier.setSelected(isViewOnly || isReadOnly);
            }

            _iconContainer.setElements(_unmappedLdas);
            // Misc container shows only when at least one LDA had no avatar region.
            _iconContainer.setVisibility(_unmappedLdas.size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            _iconContainer.setVisibility(View.GONE);
        }
        final AvatarPlacement finalSelectedElement = selectedElement;
        if (finalSelectedElement != null) {
            // One-shot listener: the first layout after loading posts a task that finds and clicks
            // the selected LDA's button, then removes itself. Posting defers the click until the
            // layout pass ends; the task acts only if the laid-out view is an AvatarLayoutGroup.
            View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = v;
                            if (view instanceof AvatarLayoutGroup) {
                                AvatarLayoutGroup group = (AvatarLayoutGroup)view;
                                AvatarGroupButton grouppedItem = group.findGroupFor(finalSelectedElement);
                                if (grouppedItem != null) {
                                    group.onGroupChanged(grouppedItem);
                                    onAvatarGroupClicked(grouppedItem, grouppedItem.getElements());
                                    // With several LDAs in the popup, the requested one is also
                                    // highlighted in the list.
                                    if (_overlayView != null && _overlayView.getNumberOfElements() > 1)
                                        _overlayView.setSelectedItem(finalSelectedElement);
                                }
                            }
                        }
                    });
                    v.removeOnLayoutChangeListener(this);
                }
            };
            // The selected LDA's side overrides the orientation argument, so the avatar opens on
            // the side where it is drawn; unmapped LDAs keep the argument.
            if (_anteriorLdas.contains(finalSelectedElement)) {
                orientation = AvatarOrientation.Anterior;
                _avatarLayout.addOnLayoutChangeListener(onLayoutChangeListener);
            } else if (_posteriorLdas.contains(finalSelectedElement)) {
                orientation = AvatarOrientation.Posterior;
                _avatarLayout.addOnLayoutChangeListener(onLayoutChangeListener);
            } else if (_unmappedLdas.contains(finalSelectedElement)) {
                _iconContainer.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        }

        switchOrientation(orientation, false);
    }

    /**
     * Hit-tests a container-relative point against the open popup's region, applying the inverse
     * of updateOverlayRegion's pan shift for group regions. Requires _regionBounds to be non-null.
     */
    private boolean isPointInRegion(int viewX, int viewY) {

        // Translate region coordinates if we've displaced with the group or overlay offset
        int adjustedX = _usesGroupOffset ? viewX - ((int)(_avatarLayout.getAvatarOriginX() - _anchorOrigin.x)) : viewX;
        int adjustedY = _usesGroupOffset ? viewY - ((int)(_avatarLayout.getAvatarOriginY() - _anchorOrigin.y)) : viewY;
        return _regionBounds.contains(adjustedX, adjustedY);
    }

    /**
     * Maps an avatar type to the bundled SVG asset; unknown types fall to the adult neutral asset,
     * and only a null type returns null.
     */
    public static String avatarAssetName(AvatarType avatarType) {
        if (avatarType != null) {
            switch (avatarType) {
                case AdultNeutral:
                default:
                    return "AvatarAdultNeutral-Flowsheets.svg";
                case ChildNeutral:
                    return "AvatarChildNeutral-Flowsheets.svg";
                case AdultMale:
                    return "AvatarAdultMale-Flowsheets.svg";
                case AdultFemale:
                    return "AvatarAdultFemale-Flowsheets.svg";
            }
        } else {
            return null;
        }
    }

    /**
     * With closed true the tray scrolls to 0 and the badge and misc icons return to the tray
     * offset margin. Otherwise the tray scrolls by its width plus twice its right padding and both
     * views get negative margins that move them past the edge by their own size.
     */
    private void animateTrayPosition(boolean closed, boolean animated) {
        final int trayOffset = Math.round(getResources().getDimension(DimenRes.trayOffset));
        _trayLayout.moveTrayTo(closed ? 0 : _trayLayout.getTrayRect().width() + _trayLayout.getPaddingRight() * 2, 0, animated);

        setViewMargins(_badgeButton, closed ? trayOffset : -trayOffset - _badgeButton.getWidth(), 0);
        setViewMargins(_iconContainer, 0, closed ? trayOffset : -trayOffset - _iconContainer.getHeight());
    }

    /**
     * Elevation is only set on API 21 and up; lifted gives 3 dp, otherwise none.
     */
    private void setAvatarElevation(boolean lifted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = lifted ? BorderDrawable.dpToPx(3, getResources()) : 0;
            _iconContainer.setElevation(elevation);
        }
    }

    /**
     * Only an animated call while the tray overlaps fades the misc container to 25% and disables
     * it; any other call restores full alpha and elevation. Enabled state and final alpha are
     * applied when the 150 ms fade ends.
     */
    private void fadeAvatarForTray(boolean animated) {
        boolean fadedOut = animated && isTrayOverlapping();
        final boolean enabled = !fadedOut;
        final float alpha = fadedOut ? 0.25f : 1;

        setAvatarElevation(!fadedOut);

        _iconContainer.animate().alpha(alpha).setDuration(150).withLayer().withEndAction(new Runnable() {
            @Override
            public void run() {
                _iconContainer.setEnabled(enabled);
                _iconContainer.setAlpha(alpha);
            }
        });
    }

    /**
     * Dims and disables everything except the dragged ploppable while locked, including side
     * navigation and page swiping. The misc container is also locked whenever the expanded tray
     * overlaps it, even when lock is false.
     */
    private void setInteractionLocked(final boolean lock) {
        final boolean isLocked = lock || (_trayLayout.isExpanded() && isTrayOverlapping());

        _iconContainer.setAlpha(isLocked ? 0.25f : 1);
        _iconContainer.setEnabled(!isLocked);

        _badgeButton.setAlpha(lock ? 0.25f : 1);
        _badgeButton.setEnabled(!lock);

        ((RoverPatientActivity) getHaikuActivity()).setSideNavigationEnabled(!lock);
        ((RoverPatientActivity) getHaikuActivity()).setSideNavigationVisible(!lock);
        getFragmentHost().setTabsEnabled(!lock);

        // Don't allow selecting other LDAs in the tray
        for (View ldaIcon : _trayLayout.getOrderedChildren()) {
            if (ldaIcon == _viewBeingAdded) {
                continue;
            }
            ldaIcon.setAlpha(lock ? 0.25f : 1);
            ldaIcon.setEnabled(!lock);
        }

        // Avatar buttons are walked through the layout's callback, which hands each group button
        // in turn.
        _avatarLayout.layoutElements(new AvatarLayout.AvatarLayoutListener() {
            @Override
            public void onElement(AvatarGroupButton groupView, int index) {
                groupView.setAlpha(lock ? 0.25f : 1);
                groupView.setEnabled(!lock);
            }
        });
    }

    /**
     * Binds a side's artwork and placements to the avatar layout. The adapter reports zero or one
     * region, taken from _currentFrameHoverRegion each time it is asked.
     */
    private void bindAvatarAdapter(final AvatarVariant layer, final AvatarLayer ldaLayer, final List<IdentifierAvatar> elements) {
        _avatarLayout.setAvatar(layer, ldaLayer);
        _avatarLayout.setAdapter(new AvatarDataSource() {
            @Override
            public int getCount() {
                return elements.size();
            }

            @Override
            public AvatarPlacement getElement(int index) {
                return elements.get(index);
            }


            @Override
            public void drawRegion(AvatarElement identifier, int location, Paint fillPaint, Paint labelPaint) {
                // The hover highlight is the accent color at 20% opacity, alpha 255 × 0.2 = 51,
                // with its label drawn transparent.
                fillPaint.setColor(ColorUtils.resolveColor(getContext(), ColorRes.accent));
                fillPaint.setAlpha((int)(255 * 0.2f));
                labelPaint.setColor(Color.TRANSPARENT);
            }

            @Override
            public AvatarElement getRegion(int location) {
                return _currentFrameHoverRegion;
            }

            @Override
            public int getSize() {
                return _currentFrameHoverRegion != null ? 1 : 0;
            }
        });
    }

    /**
     * Shows the given side and sets the badge to the number of LDAs on the other side, hiding it
     * at zero. Animated, the avatar rotates to 90° while shrinking to 0.85 over 200 ms, is rebound
     * while edge-on, then rotates in from -90°.
     */
    private void switchOrientation(AvatarOrientation orientation, boolean animated) {
        final AvatarVariant layer = orientation == AvatarOrientation.Anterior ? _anteriorLayer : _posteriorLayer;
        final List<IdentifierAvatar> elements = orientation == AvatarOrientation.Anterior ? _anteriorLdas : _posteriorLdas;
        final List<IdentifierAvatar> hiddenElements = orientation == AvatarOrientation.Anterior ? _posteriorLdas : _anteriorLdas;

        _activeOrientation = orientation;

        // update badge
        _badgeButton.getBadge().setText(String.valueOf(hiddenElements.size()));
        _badgeButton.getBadge().setVisibility(hiddenElements.size() > 0 ? View.VISIBLE : View.GONE);

        if (animated) {
            PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotationY", 0f, 90f);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.85f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.85f);
            ValueAnimator fallOffAnim = ObjectAnimator.ofPropertyValuesHolder(_avatarLayout, scaleX, scaleY, rotation);
            fallOffAnim.setDuration(200);
            fallOffAnim.setInterpolator(new AccelerateInterpolator());
            fallOffAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bindAvatarAdapter(layer, layer.getLayer("LDA Layer"), elements);
                    PropertyValuesHolder rotationIn = PropertyValuesHolder.ofFloat("rotationY", -90f, 0f);
                    PropertyValuesHolder scaleXIn = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1f);
                    PropertyValuesHolder scaleYIn = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1f);
                    ValueAnimator comeInAnim = ObjectAnimator.ofPropertyValuesHolder(_avatarLayout, scaleXIn, scaleYIn, rotationIn);
                    comeInAnim.setDuration(200);
                    comeInAnim.setInterpolator(new DecelerateInterpolator());
                    comeInAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled flip still rebinds, so the requested side is always shown even
                    // without the second half of the animation.
                    bindAvatarAdapter(layer, layer.getLayer("LDA Layer"), elements);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fallOffAnim.start();
        } else {
            bindAvatarAdapter(layer, layer.getLayer("LDA Layer"), elements);
        }
    }

    /**
     * Shows or creates the confirm panel for a region, only while the fragment is resumed;
     * onResume shows it again for a drag that was left while paused.
     */
    private void showLdaActionPanel(AvatarElement region) {
        if (!isResumed()){
            return;
        }

        ConfirmLdaPlacementFragment actionPanel = getActionPanel();
        if (actionPanel == null) {
            actionPanel = new ConfirmLdaPlacementFragment();
            DockableFragment.addFragment(actionPanel, this, ViewIds.actionPanelContainer);
        } else {
            actionPanel.setHidden(false);
        }
        actionPanel.setRegion(region);
        // Panel title is the icon text of the ploppable being added, or empty if no drag is
        // active.
        actionPanel.setIdentifier(_viewBeingAdded == null ? "" : AvatarIconText.getIconText(getContext(), _viewBeingAdded.getLdaIconType().getAvatarIconType()));
    }

    /**
     * Replaces any popup with a new list for the tapped button or group. It collapses the tray,
     * records the anchor origin and region for later pan shifts, positions the popup, and slides
     * it in 20 px from below or above depending on whether it is flipped.
     */
    private void showOverlay(Rect region, AvatarGroupButton anchor, List<IdentifierAvatar> identifiers, boolean animated) {
        // Remove existing overlay
        dismissOverlay(animated);

        // collapse tray.
        _trayLayout.setExpandedInternal(false, true, true);

        _overlayView = new AvatarListPopup(getContext(), identifiers, _container.getWidth());
        _overlayView.setOnSelectListener(this);
        _container.addView(_overlayView);

        _anchorOrigin = new PointF(_avatarLayout.getAvatarOriginX(), _avatarLayout.getAvatarOriginY());
        _regionBounds = region;

        updateOverlayRegion();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _overlayView.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        }

        if (animated) {
            // Animate overlay
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);

            // if _overlayView upside down
            float y = _overlayView.isFlipped() ? -20 : 20;
            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", y, 0);

            ValueAnimator scaleUpOverlay = ObjectAnimator.ofPropertyValuesHolder(_overlayView, alpha, translation);
            scaleUpOverlay.setDuration(200);
            scaleUpOverlay.setInterpolator(new DecelerateInterpolator());
            scaleUpOverlay.start();
        }

        // Select the active anchor
        anchor.setSelected(true);
        if (anchor.getLayoutGroup() != null) {
            anchor.getLayoutGroup().setSelected(true);
        }
    }

    /**
     * Removes the popup, with a 200 ms fade and slide when animated. Region bounds and all avatar
     * and misc selections are cleared even when no popup exists.
     */
    private void dismissOverlay(boolean animated) {
        if (_overlayView != null) {
            if (animated) {
                // scale down and remove on animation complete.
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
                // if _overlayView upside down
                int y = _overlayView.isFlipped() ? -20 : 20;
                PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", 0, y);
                final ValueAnimator scaleDownOverlay = ObjectAnimator.ofPropertyValuesHolder(_overlayView, alpha, translation);
                scaleDownOverlay.setDuration(200);
                scaleDownOverlay.setInterpolator(new AccelerateInterpolator());
                // The popup is held in a local because _overlayView is nulled right away, while
                // removal waits for the animation to end or be cancelled.
                final AvatarOverlayBase overlay = _overlayView;

                scaleDownOverlay.addListener(new Animator.AnimatorListener() {
                    private void removeOverlay() {
                        _container.removeView(overlay);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeOverlay();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        removeOverlay();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                scaleDownOverlay.start();
            } else {
                _container.removeView(_overlayView);
            }
            _overlayView = null;
        }

        if (_regionBounds != null) {
            _regionBounds = null;
        }

        // Deselect group.
        _avatarLayout.clearGroupSelection();
        _iconContainer.clearSelection();
    }

    /**
     * Starts a hint-driven drag: shows the drop text, starts dragging and places the label. Hold
     * detection and the avatar center are then cleared so the ploppable counts as unplaced until
     * moved, and a 5 second timer ends the hint.
     */
    private void showDropHint(LdaPloppable ploppable) {
        if (isHintShowing()) {
            return;
        }
        _hintLabel.setText(getString(FlowsheetsStrings.ldaDropHint,
                AvatarIconText.getIconText(getContext(), ploppable.getLdaIconType().getAvatarIconType())));
        _hintLabel.setVisibility(View.VISIBLE);

        startDragging(ploppable);
        positionHintLabel();
        _viewBeingAdded.setShouldDetectHold(false);
        _viewBeingAdded.setCenterOnAvatar(null);

        _hintTimer = new Timer();
        _hintTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onHintExpired();
            }
        }, 5000);
    }

    /**
     * Sets the highlighted region and refreshes the adapter only when it differs from the current
     * one, so repeated moves over one region don't redraw. A null region clears the highlight.
     */
    private void setHoveredRegion(AvatarElement region) {
        if (region == null) {
            clearHoveredRegion();
        } else {
            boolean regionChanged = !region.equals(_currentFrameHoverRegion);
            _currentFrameHoverRegion = region;

            if (regionChanged && _avatarLayout.getAdapter() != null) {
                _avatarLayout.getAdapter().invalidateLayout();
            }
        }
    }

    private void clearHoveredRegion() {
        boolean regionChanged = _currentFrameHoverRegion != null;
        _currentFrameHoverRegion = null;

        if (regionChanged && _avatarLayout.getAdapter() != null) {
            _avatarLayout.getAdapter().invalidateLayout();
        }
    }

    /**
     * Hides the confirm panel and removes the bottom inset it reserved on the avatar.
     */
    private void resetTrayState(boolean animated) {
        ConfirmLdaPlacementFragment panel = getActionPanel();
        if (panel != null) {
            panel.setHiddenAnimated(true, animated);
        }

        _avatarLayout.setContentInsets(0, 0, 0, 0);
    }

    /**
     * Convert a point relative to the tray into a point relative to the avatar layout.
     * @param trayX x-coordinate relative to the tray
     * @param trayY y-coordinate relative to the tray
     * @return the point relative to the avatar layout
     */
    private Point trayToAvatarPoint(int trayX, int trayY) {
        // Both views' left and top are relative to a shared parent: tray left 600 and avatar left
        // 0 turn tray x 20 into avatar-layout x 620.
        return new Point(trayX + _trayLayout.getLeft() - _avatarLayout.getLeft(),
                trayY + _trayLayout.getTop() - _avatarLayout.getTop());
    }

    /**
     * Convert a point relative to the avatar layout into a point relative to the tray.
     */
    private Point avatarToTrayPoint(int avatarX, int avatarY) {
        return new Point(avatarX + _avatarLayout.getLeft() - _trayLayout.getLeft(),
                avatarY + _avatarLayout.getTop() - _trayLayout.getTop());
    }

    /**
     * Takes the ploppable's top-left in tray coordinates, moves to its center, converts to
     * avatar-layout coordinates and then to avatar space, which stays fixed under zoom and pan.
     */
    private void updateCenterOnAvatar(int left, int top) {
        Point trayCenter = trayToAvatarPoint(left + _viewBeingAdded.getWidth() / 2, top + _viewBeingAdded.getHeight() / 2);
        Point avatarPoint = _avatarLayout.toImagePoint(trayCenter.x, trayCenter.y);
        _viewBeingAdded.setCenterOnAvatar(avatarPoint);
    }

    private boolean isDragging() {
        return _viewBeingAdded != null;
    }

    private boolean isHintShowing() {
        return _hintTimer != null;
    }

    private void hideHint() {
        _hintLabel.setVisibility(View.GONE);
        if (_hintTimer != null) {
            _hintTimer.cancel();
            _hintTimer = null;
        }
    }

    /**
     * Tells whether the open tray would reach the container bottom once the misc container and
     * tray offset are added: top 600, height 300, icons 150 and offset 20 give 1070, which
     * overlaps a 1000 px container.
     */
    private boolean isTrayOverlapping() {
        final Rect trayRect = _trayLayout.getTrayRect();
        final int trayOffset = Math.round(getResources().getDimension(DimenRes.trayOffset));
        final int maxTrayY = trayRect.top + trayRect.height() + _iconContainer.getHeight() + trayOffset;
        return maxTrayY > _container.getHeight();
    }

    private boolean isZoomAnimating() {
        return _zoomAnimation != null;
    }

    /**
     * Animates to the given scale so the point (x, y) moves toward the layout center, scaled by
     * the zoom ratio. At 1000×800, point (600, 300) and scale 1 → 4.5, the offset (-100, 100)
     * becomes (-450, 450).
     */
    private void zoomToPoint(float scale, int x, int y) {
        final float currentScale = _avatarLayout.getAvatarScale();
        final float scaleDelta = scale - currentScale;

        PointF resizeOrigin = new PointF(_avatarLayout.getWidth() / 2.f, _avatarLayout.getHeight() / 2.f);
        PointF newOrigin = new PointF(resizeOrigin.x - x, resizeOrigin.y - y);
        float scaleRatio = scale / currentScale;
        newOrigin = new PointF(newOrigin.x * scaleRatio, newOrigin.y * scaleRatio);
        final PointF zoomOriginStart = new PointF(_avatarLayout.getAvatarOriginX(), _avatarLayout.getAvatarOriginY());

        // Scale is set to the target only to read the origin the layout reports there, then
        // restored so nothing visibly jumps before the animation starts.
        _avatarLayout.setAvatarScale(scale);
        PointF targetOrigin = new PointF(_avatarLayout.getAvatarOriginX() + newOrigin.x, _avatarLayout.getAvatarOriginY() + newOrigin.y);
        _avatarLayout.setAvatarScale(currentScale);
        final PointF zoomOriginDelta = new PointF(targetOrigin.x - zoomOriginStart.x, targetOrigin.y - zoomOriginStart.y);

        startZoomAnimation(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scale and origin move linearly with the phase; the interpolator shapes the phase
                // itself.
                float phase = (float) _zoomAnimation.getAnimatedValue();
                float zoomLevel = currentScale + scaleDelta * phase;
                _avatarLayout.setAvatarScale(zoomLevel);

                float posX = zoomOriginStart.x + zoomOriginDelta.x * phase;
                float posY = zoomOriginStart.y + zoomOriginDelta.y * phase;
                _avatarLayout.setOffset(posX, posY);

                _avatarLayout.refresh();

                // update dragged LDA position
                positionDraggedPloppable();
            }
        });
    }

    /**
     * Animates to newScale keeping the point (x, y) fixed through scaleAround, repositioning the
     * dragged ploppable each frame.
     */
    private void animateZoom(final float newScale, final float x, final float y) {
        final float currentScale = _avatarLayout.getAvatarScale();
        final float scaleDelta = newScale - currentScale;

        // Start animation.
        startZoomAnimation(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (float)_zoomAnimation.getAnimatedValue();
                _avatarLayout.scaleAround(currentScale + (scaleDelta * phase), x, y);

                _avatarLayout.refresh();

                // update dragged LDA position
                positionDraggedPloppable();
            }
        });
    }

    /**
     * Sets a view's margins in pixels and animates the view from its previous position
     * to the new location.
     */
    private void setViewMargins(View view, int left, int bottom) {
        // Only non-zero values are applied; the old-to-new displacement, negated, is handed to
        // TrayLayout.animateOffset over 300 ms so the move is animated.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int dx = 0, dy = 0;
        if (left != 0) {
            dx = (left - params.leftMargin) + (left > 0 ? 0 : 0);
            params.leftMargin = left;
        }
        if (bottom != 0) {
            // Bottom margin grows upward, so its displacement is negated: going from 20 to -170
            // gives dy = 190.
            dy = -((bottom - params.bottomMargin) + (bottom > 0 ? 0 : 0));
            params.bottomMargin = bottom;
        }
        view.setLayoutParams(params);

        if (dx != 0 || dy != 0) {
            TrayLayout.slideBack(view, -dx, -dy, 300);
        }
    }

    /**
     * Places an LDA by its velID on a matching element of the anterior layer, else the posterior
     * layer, else in the unmapped list with the default element. A velID that isn't a number
     * leaves the id null.
     */
    private IdentifierAvatar createLdaEntry(LdaIdentifierEntity ldaIdentifier, AvatarLayer anteriorAvatarLayer, AvatarLayer posteriorAvatarLayer) {
        IdentifierAvatar newIdentifier;
        Integer velID = null;
        try {
            velID = Integer.parseInt(ldaIdentifier.velID);
        } catch (NumberFormatException ex) {
            // silently fail.
        }

        if (anteriorAvatarLayer.hasElement(velID)) {
            newIdentifier = new IdentifierAvatar(ldaIdentifier, anteriorAvatarLayer.getElement(velID));
            _anteriorLdas.add(newIdentifier);
        } else if (posteriorAvatarLayer.hasElement(velID)) {
            newIdentifier = new IdentifierAvatar(ldaIdentifier, posteriorAvatarLayer.getElement(velID));
            _posteriorLdas.add(newIdentifier);
        } else { // Defaults to default fill.
            newIdentifier = new IdentifierAvatar(ldaIdentifier, AvatarElement.emptyElement);
            _unmappedLdas.add(newIdentifier);
        }

        return newIdentifier;
    }

    /**
     * Returns the ploppable to its tray slot before stopDragging clears _viewBeingAdded; does
     * nothing when no drag is active.
     */
    private void cancelDrag(boolean animate) {
        if (isDragging()) {
            _trayLayout.releaseChild(_viewBeingAdded, animate);
            stopDragging(animate);
        }
    }

    private ConfirmLdaPlacementFragment getActionPanel() {
        return (ConfirmLdaPlacementFragment) DockableFragment.findDockable(this);
    }

    private Point getMarginOffset(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return new Point(params.leftMargin, params.topMargin);
    }

    /**
     * Tray callback after the ploppable is dropped at (left, top) in tray coordinates. A drop on a
     * region highlights it, shows the panel and zooms in there; a drop off the avatar reuses the
     * last region, or ends the drag if the tray reports the drop cancelled.
     */
    @Override
    public void onItemSettled(TrayLayout parent, View ploppable, int left, int top) {
        Point trayCenter = trayToAvatarPoint(left, top);
        AvatarElement hoverRegion = _avatarLayout.getElementAt(trayCenter.x + ploppable.getWidth() / 2, trayCenter.y + ploppable.getHeight() / 2);

        // Cancel hold detection on the drop.
        updateCenterOnAvatar(left, top);
        _viewBeingAdded.setShouldDetectHold(false);

        if (hoverRegion == null) {
            boolean zoomReset = _trayLayout.releaseDrag();

            // get previous region
            hoverRegion = _viewBeingAdded.getLastRegion();

            // Off the avatar, the center is recomputed from the ploppable's layout margins instead
            // of the drop point.
            Point originalMargin = getMarginOffset(_viewBeingAdded);
            updateCenterOnAvatar(originalMargin.x, originalMargin.y);
            if (zoomReset) {
                stopDragging(true);
                return;
            }
            showLdaActionPanel(hoverRegion);
        } else {
            _viewBeingAdded.setRegion(hoverRegion);

            showLdaActionPanel(hoverRegion);

            // Zoom 4.5 centers the drop point; the tray and side buttons then move aside.
            zoomToPoint(4.5f, trayCenter.x + ploppable.getWidth() / 2, trayCenter.y + ploppable.getHeight() / 2);
            animateTrayPosition(false, true);
        }

        // set hoveredRegion.
        setHoveredRegion(hoverRegion);

    }

    /**
     * Tray callback during movement: keeps the avatar center current and highlights the region
     * under the ploppable's center.
     */
    @Override
    public void onItemMoved(TrayLayout parent, View ploppable, int left, int top) {
        if (!isDragging()) {
            return;
        }

        // update center point position
        Point trayCenter = trayToAvatarPoint(left, top);
        updateCenterOnAvatar(left, top);

        // set hovered region
        if (_avatarLayout.getAvatarScale() <= 1.1f) {
            List<AvatarElement> elements = _avatarLayout.getElementsAt(trayCenter.x + ploppable.getWidth() / 2, trayCenter.y + ploppable.getHeight() / 2);
            // show on the last one
            final int phase = 1;
            setHoveredRegion(elements.size() > 0 ? elements.get(elements.size() - phase) : null);
        } else {
            setHoveredRegion(_avatarLayout.getElementAt(trayCenter.x + ploppable.getWidth() / 2, trayCenter.y + ploppable.getHeight() / 2));
        }
    }

    /**
     * Releasing the ploppable without a drop ends the drag with animation.
     */
    @Override
    public void onItemReleased(TrayLayout parent, View ploppable) {
        stopDragging(true);
    }

    /**
     * On the first show only, waits for one avatar layout and then fades the buttons in one after
     * another, followed by the misc container. requestLayout forces that pass.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();

        if (_transitionState == EntranceState.NotStarted) {
            // Add listener for when the avatar has been laid out.
            _transitionState = EntranceState.InProgress;
            _avatarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    _avatarLayout.removeOnLayoutChangeListener(this);
                    AvatarLayout.AvatarLayoutListener listener = new AvatarLayout.AvatarLayoutListener() {
                        @Override
                        public void onElement(AvatarGroupButton groupView, int index) {
                            // Each button fades in and drops 30 px over 250 ms, starting 120 ms
                            // after the one before; with 4 buttons the last starts at 360 ms.
                            ValueAnimator fadeInAnimation = ObjectAnimator.ofPropertyValuesHolder(groupView,
                                    PropertyValuesHolder.ofFloat("alpha", 0, 1),
                                    PropertyValuesHolder.ofFloat("translationY", -30, 0));
                            fadeInAnimation.setDuration(250);
                            fadeInAnimation.setStartDelay(index * 120);
                            // Only the last button's animation ends the entrance, whether it
                            // finishes or is cancelled.
                            if (index == getCount() - 1) {
                                fadeInAnimation.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {}

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        _transitionState = EntranceState.Completed;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        _transitionState = EntranceState.Completed;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}
                                });
                            }
                            fadeInAnimation.start();
                            // Alpha is zeroed after start so the button stays hidden during its
                            // start delay, before the animator's first frame applies its
                            // from-value.
                            groupView.setAlpha(0);
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            if (_unmappedLdas.size() > 0) {
                                ValueAnimator fadeInAnimation = ObjectAnimator.ofPropertyValuesHolder(_iconContainer,
                                        PropertyValuesHolder.ofFloat("alpha", 0, 1),
                                        PropertyValuesHolder.ofFloat("translationY", -30, 0));
                                fadeInAnimation.setDuration(250);
                                // Misc container starts once every button has started: with 4
                                // buttons, after 480 ms.
                                fadeInAnimation.setStartDelay(getCount() * 120);
                                fadeInAnimation.start();
                            }
                        }

                        @Override
                        public void setCount(int index) {
                            super.setCount(index);
                            _iconContainer.setAlpha(0);
                        }
                    };
                    // Rotating by -45° makes the rotated x proportional to x + y, so buttons are
                    // ordered from top-left toward bottom-right: (0, 0) maps to 0, while (100, 0)
                    // and (0, 100) both map to about 70.7 and tie.
                    final Matrix m = new Matrix();
                    m.setRotate(-45);
                    Comparator<AvatarGroupButton> comparator = new Comparator<AvatarGroupButton>() {
                        @Override
                        public int compare(AvatarGroupButton lhs, AvatarGroupButton rhs) {
                            float pointA[] = {lhs.getLeft(), lhs.getTop()};
                            float pointB[] = {rhs.getLeft(), rhs.getTop()};
                            m.mapPoints(pointA);
                            m.mapPoints(pointB);

                            // The difference is truncated to int, so buttons less than a pixel
                            // apart along the diagonal compare as equal.
                            return (int) (pointA[0] - pointB[0]);
                        }
                    };
                    _avatarLayout.layoutElements(listener, comparator);
                }
            });
            _avatarLayout.requestLayout();
        }

        getHaikuActivity().setCurrentActivityName("Avatar");
    }

    /**
     * Leaving the page closes the popup, collapses the tray without animation and clears the
     * subtitle set in onPageShown.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();

        // collapse the tray layout
        dismissOverlay(false);
        _trayLayout.setExpandedInternal(false, false, true);

        getHaikuActivity().setCurrentActivityName(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        _handler = new Handler();
    }

    /**
     * Restores the last shown side from saved state; this key must match the one written in
     * onSaveInstanceState. Default is anterior.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            _activeOrientation = AvatarOrientation.fromValue(savedInstanceState.getInt("com.brivitra.clinical.flowsheets.avatar.last_orientation"));
        } else {
            _activeOrientation = AvatarOrientation.Anterior;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        _handler = null;
    }

    /**
     * Reloads only when the view exists, always starting anterior and opening the last added LDA;
     * that id is cleared so it is opened once.
     */
    @Override
    public void onSessionLoaded(FlowsheetsSession session) {
        super.onSessionLoaded(session);

        if (getView() != null) {
            loadLdas(session, AvatarOrientation.Anterior, session.getLastAddedLdaID());
            session.setLastAddedLdaID(null);
        }
    }

    /**
     * Builds and wires all views. Clipping is disabled so dragged ploppables, popups and entrance
     * animations can draw outside their parents.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create container with layout
        _container = (FrameLayout)inflater.inflate(LayoutIds2.ldaAvatarFragment, container, false);
        _container.setClipChildren(false);
        _container.setClipToPadding(false);

        _avatarLayout = _container.findViewById(ViewIds.avatarLayout);
        _avatarLayout.setPreventScrollOutsideOfBounds(true);

        _avatarLayout.setLayoutGroupStyle(ClusteringLayoutGroup.class);
        _avatarLayout.addGroupListener(this);

        // Wire FAB button
        Drawable fabDrawable = getResources().getDrawable(FlowsheetResourceIds2.fabBackground);
        ColorUtils.tint(fabDrawable, getContext(), ColorRes.accent);
        _badgeButton = _container.findViewById(ViewIds.orientationButton);
        _badgeButton.getButton().setBackground(fabDrawable);
        _badgeButton.getBadgeShape().getPaint().setColor(ColorUtils.resolveColor(getContext(), ColorRes.badge));
        _badgeButton.getBadge().setVisibility(View.GONE);

        int fabPadding = (int)container.getResources().getDimension(DimenRes.fabPadding);
        _badgeButton.getButton().setPadding(fabPadding, fabPadding, fabPadding, fabPadding);
        _badgeButton.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch orientation
                AvatarOrientation currentOrientation = _avatarLayout.getAvatar() == _anteriorLayer ? AvatarOrientation.Posterior : AvatarOrientation.Anterior;
                LdaAvatarFragment.this.switchOrientation(currentOrientation, true);
                LdaAvatarFragment.this.dismissOverlay(false);
            }
        });

        // Misc icon.
        _iconContainer = _container.findViewById(ViewIds.miscIconContainer);
        _iconContainer.getTextView().setText(FlowsheetsStrings.miscLdasLabel);
        _iconContainer.getTextView().setTextAppearance(getContext(), FlowsheetResourceIds.labelRes);
        _iconContainer.getBackgroundDrawable().getPaint().setColor(0xEEFFFFFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the misc container uses elevation with no stroke; older versions
            // draw a 1 dp stroke.
            setAvatarElevation(true);
            _iconContainer.getBackgroundDrawable().setStrokeEnabled(false);
        } else {
            _iconContainer.getBackgroundDrawable().setStrokeWidth(BorderDrawable.dpToPx(1, getResources()));
        }
        _iconContainer.setListener(this);

        _insetPx = (int)_container.getContext().getResources().getDimension(DimenRes.overlayInset);

        // Hiding ploppables tray at first
        _trayLayout = _container.findViewById(ViewIds.ldaTray);
        _trayLayout.setDragListener(this);
        // Tray stays hidden until loadLdas decides whether adding LDAs is allowed.
        _trayLayout.setVisibility(View.GONE);

        final BorderDrawable labelBackground = new BorderDrawable(BorderDrawable.dpToPx(10, this.getResources()));
        labelBackground.getPaint().setColor(getResources().getColor(ColorHighlightRes.hintBackground));
        labelBackground.setStrokeEnabled(false);
        _hintLabel = _container.findViewById(ViewIds.hintLabel);
        _hintLabel.setBackground(labelBackground);
        // The label is repositioned on each of its own layouts; positionHintLabel's change check
        // stops this from looping.
        _hintLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                positionHintLabel();
            }
        });

        _tapDetector = new GestureDetector(_avatarLayout.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true on down is what lets GestureDetector go on to report taps, double
                // taps and scrolls for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                dismissOverlay(true);
                // cancel the drag if the ploppable hasn't been placed.
                if (isHintShowing() && !_trayLayout.isPositioned(_viewBeingAdded)) {
                    cancelDrag(true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (!isZoomAnimating()) {
                    // Double tap toggles zoom: above 1.5 it returns to 1, otherwise it zooms to
                    // 4.5 around the tap. Ignored while a zoom animates.
                    float newZoom = _avatarLayout.getAvatarScale() > 1.5 ? 1 : 4.5f;
                    float x = event.getX(), y = event.getY();
                    dismissOverlay(true);
                    animateZoom(newZoom, x, y);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so subtracting them moves
                // the avatar with the finger; the popup region and dragged ploppable follow.
                _avatarLayout.setOffset(_avatarLayout.getAvatarOriginX() - distanceX, _avatarLayout.getAvatarOriginY() - distanceY);
                _avatarLayout.refresh();

                updateOverlayRegion();

                positionDraggedPloppable();
                return true;
            }
        });

        _singleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismissOverlay(true);
                return true;
            }
        });
        _scaleDetector = new ScaleGestureDetector(_avatarLayout.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                dismissOverlay(true);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (!isDragging()) {
                    _avatarLayout.requestAnimatedLayout();
                }
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // constrain scale
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();

                // Pinch scale is clamped to 1 through 4.5: at scale 4 a factor of 1.2 gives 4.8,
                // which is capped at 4.5.
                float newScale = Math.min(4.5f, Math.max(1,_avatarLayout.getAvatarScale() * detector.getScaleFactor()));
                _avatarLayout.scaleAround(newScale, focusX, focusY);
                _avatarLayout.refresh();

                positionDraggedPloppable();
                return true;
            }
        });

        // All three detectors see every event and the listener consumes it. When the avatar fills
        // the layout in either dimension, the parent is asked not to intercept, so panning is not
        // taken over as a page swipe.
        _avatarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF bounds = _avatarLayout.getAvatarBounds();
                if (bounds.width() >= _avatarLayout.getWidth() || bounds.height() >= _avatarLayout.getHeight()) {
                    // Capture all touch events
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                _tapDetector.onTouchEvent(event);
                _singleTapDetector.onTouchEvent(event);
                _scaleDetector.onTouchEvent(event);
                return true;
            }
        });

        setContentView(_container);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Connects tray ploppable taps to the hint flow, tray open and close to the misc container
     * fade, and container layout changes to the avatar's insets and settling.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set listeners for the ploppables
        for (View child : _trayLayout.getOrderedChildren()) {
            if (child instanceof LdaPloppable) {
                final LdaPloppable ploppable = (LdaPloppable) child;
                ploppable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPloppableClicked(ploppable);
                    }
                });
            }
        }

        _trayLayout.setListener(new TrayStateListener() {
            @Override
            public boolean canOpenTray(TrayLayout layout) {
                return true;
            }

            @Override
            public boolean canCloseTray(TrayLayout layout) {
                return true;
            }

            @Override
            public void onTrayOpened(TrayLayout layout) {
                dismissOverlay(true);
                fadeAvatarForTray(true);
            }

            @Override
            public void onTrayClosed(TrayLayout layout) {
                // Called with false, so closing always restores the misc container's full alpha
                // and enabled state.
                fadeAvatarForTray(false);
            }
        });

        _container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Fragment panel = getActionPanel();
                if (panel != null && panel.getView() != null) {
                    // The avatar's bottom inset follows the confirm panel: its height while shown,
                    // 0 while hidden.
                    _avatarLayout.setContentInsets(0, 0, 0, panel.isHidden() ? 0 : panel.getView().getHeight());
                }

                // These differences are 0 for a pure shift and non-zero for most resizes: right
                // edge 1000 → 1200 with left fixed at 0 gives diffX = 200.
                int diffX = Math.abs(oldRight - right) - Math.abs(oldLeft - left);
                int diffY = Math.abs(oldBottom - bottom) - Math.abs(oldTop - top);
                // Size changes are ignored until the entrance animation has completed.
                if (_transitionState == EntranceState.Completed && (diffX != 0 || diffY != 0)) {
                    dismissOverlay(true);
                    _avatarLayout.requestAnimatedLayout();
                }
            }
        });

        showContent();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        // A deep-link navigation during a drag is blocked with a toast; returning true keeps the
        // user on this page.
        if (isDragging() && event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
            Toast.makeText(getContext(), FlowsheetsStrings.ldaAddInProgress, Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onNavigationChangeRequested(event);
    }

    /**
     * Without a drag, panel and locks are reset; with one, the panel for the highlighted region is
     * shown again, since showLdaActionPanel does nothing while not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // If there's an active drag, show the action panel for the hovered region again.
        if (!isDragging()) {
            resetTrayState(false);
            setInteractionLocked(false);
        } else {
            if (_currentFrameHoverRegion != null) {
                showLdaActionPanel(_currentFrameHoverRegion);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // End any active drag that's still showing its hint (pressed a ploppable but didn't move).
        if (isHintShowing()) {
            cancelDrag(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("com.brivitra.clinical.flowsheets.avatar.last_orientation", _activeOrientation.getValue());
    }

    /**
     * Loads LDAs for the restored side. Until the entrance starts, every avatar layout hides the
     * buttons, and the misc container when it has LDAs, so they don't show before the fade-in; the
     * listener removes itself once the state moves on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadLdas(getGateway().getSession(), _activeOrientation, null);
        if (_transitionState == EntranceState.NotStarted) {
            _avatarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (_transitionState == EntranceState.NotStarted) {
                        _avatarLayout.layoutElements(new AvatarLayout.AvatarLayoutListener() {
                            @Override
                            public void onElement(AvatarGroupButton groupView, int index) {
                                groupView.setAlpha(0);
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                if (_unmappedLdas.size() > 0) {
                                    _iconContainer.setAlpha(0);
                                }
                            }
                        });
                    } else {
                        _avatarLayout.removeOnLayoutChangeListener(this);
                    }

                }
            });
        }
    }

    /**
     * Starting a real drag replaces any hint: the timer and label are cleared and the ploppable
     * becomes the one being added. Dragging is always allowed.
     */
    @Override
    public boolean canDrag(TrayLayout parent, View ploppable) {
        hideHint();
        startDragging((LdaPloppable) ploppable);
        return true;
    }

    /**
     * A tray swipe closes the popup and clears the panel's region; it is always allowed.
     */
    @Override
    public boolean canSwipe(TrayLayout parent, View ploppable) {
        dismissOverlay(true);
        ConfirmLdaPlacementFragment panel = getActionPanel();
        if (panel != null) {
            panel.setRegion(null);
        }
        return true;
    }

    /**
     * Opens the popup for a tapped avatar button. The button's screen position is converted to
     * container coordinates, and tapping inside the open popup's region closes it instead.
     */
    @Override
    public void onAvatarGroupClicked(AvatarGroupButton view, List<? extends AvatarPlacement> identifiers) {
        int[] location = new int[2];
        int[] containerLocation = new int[2];

        view.getLocationOnScreen(location);
        _container.getLocationOnScreen(containerLocation);

        // get relative to (0,0) in container
        location = new int[] { location[0] - containerLocation[0], location[1] - containerLocation[1] };

        // Case where group is selected twice.
        if (_overlayView != null && _regionBounds != null) {
            int touchX = location[0] + view.getWidth() / 2;
            int touchY = location[1] + view.getHeight() / 2;

            if (isPointInRegion(touchX, touchY)) {
                dismissOverlay(true);
                return;
            }
        }

        // A button in a layout group opens one popup listing every LDA of every button in the
        // group, anchored to the group bounds that move with panning; a lone button uses its own
        // rect.
        if (view.getLayoutGroup() != null) {
            // group this
            final List<IdentifierAvatar> elements = new ArrayList<>();
            for (AvatarGroupButton button : view.getLayoutGroup().getTopLevelAvatars()) {
                for (AvatarPlacement element : button.getElements()) {
                    elements.add((IdentifierAvatar)element);
                }
            }

            Rect region = view.getLayoutGroup().getBounds();
            _usesGroupOffset = true;

            showOverlay(region, view, elements, true);
        } else {
            Rect location2 = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            _usesGroupOffset = false;
            showOverlay(location2, view, (List<IdentifierAvatar>)identifiers, true);
        }
    }

    /**
     * Shows the misc and wound ploppables in the tray only when the server settings report the
     * matching capabilities.
     */
    public void updateMiscIconVisibility() {
        boolean MiscSupport = getEpicSettings().hasCapability(HaikuCapability.FS_LDA_AVATAR_MISC_ICON_SUPPORT);
        _trayLayout.findViewById(ViewIds.miscPloppable).setVisibility(MiscSupport ? View.VISIBLE : View.GONE);

        boolean WoundSupport = getEpicSettings().hasCapability(HaikuCapability.FS_VIEW_ACTIVE_WOUND_THERAPIES);
        _trayLayout.findViewById(ViewIds.woundPloppable).setVisibility(WoundSupport ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onAvatarGroupChanged(AvatarGroupButton view) {
        // The group badge is recolored with the badge color whenever a group changes.
        view.getBadgeShape().getPaint().setColor(ColorUtils.resolveColor(getContext(), ColorRes.badge));

    }

    /**
     * Picking an LDA in the popup opens its flowsheet through the gateway.
     */
    @Override
    public void onSelect(final IdentifierAvatar selected) {
        getGateway().removePendingLda(new FltIdentifier(selected.getEntity()));
    }

    /**
     * Long press on a ploppable whose center is over the avatar's bounds zooms in to 4.5 there and
     * moves the tray aside, returning true; outside the avatar it returns false.
     */
    @Override
    public boolean onHoldRequest(LdaPloppable ploppable) {
        // is it hovering over the avatar?
        Point position = trayToAvatarPoint(ploppable.getLeft() + ploppable.getWidth() / 2, ploppable.getTop() + ploppable.getHeight() / 2);
        if (_avatarLayout.getAvatarBounds().contains(position.x, position.y)) {
            animateZoom(4.5f, position.x, position.y);
            animateTrayPosition(false, true);
            return true;
        } else {
            return false;
        }
    }

    // <editor-fold desc="BackPressHandler">
    @Override
    public boolean onBackPressed() {
        // Dismiss the overlay if they try to press back while overlay showing.
        if (_overlayView != null) {
            dismissOverlay(true);
            return true;
        } else if (isDragging()) {
            cancelDrag(true);
            return true;
        } else if (_trayLayout != null && _trayLayout.isExpanded()) {
            // Collapse tray.
            _trayLayout.setExpandedInternal(false, true, true);
            return true;
        } else {
            return false;
        }
    }
    // </editor-fold>

    // <editor-fold desc="ConfirmListener">
    @Override
    public void onConfirm(ConfirmLdaPlacementFragment panel, AvatarElement region) {
        LdaIconType type = _viewBeingAdded.getLdaIconType();
        Point viewCenter = _viewBeingAdded.getCenterOnAvatar();

        if (viewCenter == null) {
            throw new IllegalStateException("Cannot add an LDA to the Avatar without a valid position. Make sure _viewBeingAdded hasn't been garbage collected");
        }

        LocationEntity location = new LocationEntity();

        // The center is stored as ratios of the avatar, with type and orientation taken from the
        // variant currently bound.
        PointF position = _avatarLayout.toDrawableFraction(viewCenter.x, viewCenter.y);

        location.avatarType = AvatarType.fromValue(_avatarLayout.getAvatar().getId());
        location.avatarOrientation = _avatarLayout.getAvatar().getOrientation();

        location.xRatio = position.x;
        location.yRatio = position.y;

        List<String> overlappingRegions = new ArrayList<>();

        // Ids of every region under the drop point are sent with the chosen region's id; the
        // avatar-space center is mapped back to view coordinates for the lookup.
        Point avatarCenter = _avatarLayout.toViewPoint(viewCenter.x, viewCenter.y);
        for (AvatarElement identifier : _avatarLayout.getElementsAt(avatarCenter.x, avatarCenter.y)) {
            overlappingRegions.add(identifier.getId().toString());
        }

        String id = region.getId().toString();
        cancelDrag(false);

        getGateway().showLdaIcons(id, overlappingRegions, location, type);
    }

    @Override
    public void onCancel(ConfirmLdaPlacementFragment panel) {
        cancelDrag(true);
    }

    // </editor-fold>
}
