/*
 * Shows one or more avatar placements as a single button, drawn either as the primary element's
 * icon with a count badge or, when icon types differ, as a bordered circle that shows the count.
 * Every change to the element list calls updateAverageCenter and then refreshView, which redraws
 * the button and reports the change to the listener, so the center and the visuals keep up with
 * the list. Grouping rules come from the primary (first) element: its sort index is the group id,
 * and joining a group or merging two groups requires matching ids and visible primaries. Clicks
 * are forwarded to the listener along with the element list.
 */
package com.brivitra.clinical.avatar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;
import com.brivitra.haiku.resources.flowsheets.AvatarIconType;
import app.avatar.icons.AvatarIcons;
import app.avatar.model.AvatarPlacement;
import avatar.layout.LayoutGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A button displayed in the AvatarLayout representing a group of avatar elements
 *
 */
public class AvatarGroupButton extends BadgeButton implements View.OnClickListener, Comparable<AvatarGroupButton>
{
    /**
     * Owned list of placements; index 0 is the primary element, which decides the group id, the
     * icon type and the sort order.
     */
    private List<AvatarPlacement> elements;

    /**
     * Mean of the elements' centers, recomputed on every add; for example, centers (10,20) and
     * (30,40) give (20,30).
     */
    private PointF averageCenter;

    // The border drawable for this group button (if there are mixed icon types)
    private BorderDrawable counterIconDrawable;

    private AvatarGroupListener listener;
    /**
     * Held weakly so this button does not keep its layout group alive; getLayoutGroup returns null
     * if none was set or if it was collected.
     */
    private WeakReference<LayoutGroup> layoutGroup;

    /**
     * Own selection flag read by refreshView; isSelected and setSelected use it without calling
     * View's versions.
     */
    private boolean selected;


    public AvatarGroupButton(Context context, AvatarPlacement element, AvatarGroupListener listener)
    {
        // Wraps the single placement in a mutable list so later addElement calls can grow it.
        this(context, new ArrayList<AvatarPlacement>(Arrays.asList(element)), listener);
    }

    private AvatarGroupButton(Context context, List<AvatarPlacement> elements, AvatarGroupListener listener)
    {
        super(context);

        this.listener = listener;
        // Copies the list so that adding to this group never changes the caller's list, which lets
        // merge leave source1 untouched.
        this.elements = new ArrayList<>(elements);

        // The button fills its parent
        getButton().setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // init
        getButton().setOnClickListener(this);

        getBadgeShape().getPaint().setColor(Color.DKGRAY);

        // The center must exist before refreshView runs; the listener is already set, so it gets
        // one onAvatarGroupChanged call during construction.
        updateAverageCenter();

        refreshView();
    }


    public static AvatarGroupButton merge(AvatarGroupButton source1, AvatarGroupButton source2)
    {
        // Builds a new button from source1's elements and listener, then appends source2's
        // elements; neither source is changed, and the listener is told of a change twice, once by
        // the constructor and once by addElements.
        AvatarGroupButton avatarGroup = new AvatarGroupButton(source1.getContext(), source1.getElements(), source1.getListener());
        avatarGroup.addElements(source2.getElements());
        return avatarGroup;
    }

    public PointF getAverageCenter()
    {
        return averageCenter;
    }

    private BorderDrawable getCounterIconDrawable()
    {
        // Created on the first mixed-type refresh and reused after that, keeping its 2 dp stroke.
        if (counterIconDrawable == null)
        {
            counterIconDrawable = new BorderDrawable(new OvalShape());
            // 2 DP stroke
            counterIconDrawable.setStrokeWidth(BorderDrawable.dpToPx(2f, getContext().getResources()));
        }

        return counterIconDrawable;
    }

    public List<AvatarPlacement> getElements()
    {
        return elements;
    }

    /**
     * Returns the id of the primary element in this group. Note, this will return 0 for all groups that do not contain
     * a primary element.
     */
    public int getGroupID()
    {
        AvatarPlacement element = getPrimaryElement();

        // Every empty group reports 0, but canAcceptElement still refuses elements for it because
        // isPrimaryVisible is false without a primary.
        return element != null ? element.getSortIndex() : 0;
    }

    public AvatarIconType getIconType()
    {
        // An empty group reports Unknown; otherwise the first element's type is returned, and
        // hasMixedIconTypes compares the rest against it.
        return !getElements().isEmpty() ? getElements().get(0).getIconType() : AvatarIconType.Unknown;
    }

    public LayoutGroup getLayoutGroup()
    {
        return layoutGroup != null ? layoutGroup.get() : null;
    }

    public AvatarGroupListener getListener()
    {
        return listener;
    }

    /**
     * Returns the first element of this group, or null if the group is empty.
     */
    protected AvatarPlacement getPrimaryElement()
    {
        return elements.size() > 0 ? elements.get(0) : null;
    }

    private void updateAverageCenter()
    {
        averageCenter = new PointF();
        for (AvatarPlacement elem : elements)
        {
            PointF avatarCenter = elem.getElement().getCenter();
            averageCenter.x += avatarCenter.x;
            averageCenter.y += avatarCenter.y;
        }

        averageCenter.x = averageCenter.x / elements.size();
        averageCenter.y = averageCenter.y / elements.size();
    }

    public void addElement(AvatarPlacement element)
    {
        // Adding recomputes the center and redraws, and the redraw also triggers
        // onAvatarGroupChanged.
        elements.add(element);
        updateAverageCenter();
        refreshView();
    }

    public void addElements(List<AvatarPlacement> newElements)
    {
        // Duplicates are not filtered, so each added placement counts toward the badge total and
        // the average center.
        elements.addAll(newElements);
        updateAverageCenter();
        refreshView();
    }

    /**
     * Returns true if the group is selected.
     */
    @Override
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Returns whether or not this group can currently accept an element: the primary element and the given
     * element must be visible, and the element must belong to this group's id.
     */
    public boolean canAcceptElement(AvatarPlacement element)
    {
        // Ids must match: an element with sort index 5 is accepted only by a group whose primary
        // has sort index 5, and only while both are visible.
        return isPrimaryVisible() && element.isVisible() && element.getSortIndex() == getGroupID();
    }

    /**
     * Returns whether or not this group can merge with the passed in AvatarGroup.
     * The returned value will be false if the primary element of either group is not visible,
     * if this and otherGroup do not have the same group id,
     * or if this or otherGroup have mixed icon types
     */
    public boolean canMergeWith(AvatarGroupButton otherGroup)
    {
        // A group with mixed icon types never merges, even when ids match and both primaries are
        // visible.
        return isPrimaryVisible() && otherGroup.isPrimaryVisible() &&
                otherGroup.getGroupID() == getGroupID() &&
                !hasMixedIconTypes() && !otherGroup.hasMixedIconTypes();
    }

    /**
     * Sort AvatarGroups by the primary element's AvatarIconType
     */
    @Override
    public int compareTo(AvatarGroupButton other)
    {
        AvatarIconType iconType = getPrimaryElement().getIconType();
        AvatarIconType otherIconType = other.getPrimaryElement().getIconType();

        // Ascending by the icon type's sort index: indexes 2 and 5 give -3, so this group sorts
        // first.
        return iconType.getSortIndex() - otherIconType.getSortIndex();
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            // Passes the live element list, so a listener that keeps it will see later additions.
            listener.onAvatarGroupClicked(this, getElements());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Button button = getButton();
        TextView badge = getBadge();

        // Only need to measure and offset the badge if it's visible
        if (badge.getVisibility() != GONE)
        {
            // Children are measured before super.onMeasure so that the offset below can use the
            // button's measured size.
            measureChild(button, widthMeasureSpec, heightMeasureSpec);
            measureChild(badge, widthMeasureSpec, heightMeasureSpec);

            // Offset the badge by a third of half the button's larger dimension
            int maxMeasure = Math.max(button.getMeasuredWidth(), button.getMeasuredHeight()) / 2;
            // Example: a 90x60 button gives maxMeasure 45 and an offset of -15 on both axes.
            int oneThirdsMaxMeasure = - maxMeasure / 3;
            setBadgeOffset(oneThirdsMaxMeasure, oneThirdsMaxMeasure);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Determine whether this group has mixed icon types.
     */
    public boolean hasMixedIconTypes()
    {
        AvatarIconType primaryIconType = getIconType();
        for (AvatarPlacement element : getElements())
        {
            // Compares with the first element's type; a group with one element or none is never
            // mixed.
            if (!element.getIconType().equals(primaryIconType))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether this group has a primary element and that element is visible.
     */
    public boolean isPrimaryVisible()
    {
        AvatarPlacement primaryElement = getPrimaryElement();
        return primaryElement != null && primaryElement.isVisible();
    }

    public void setLayoutGroup(LayoutGroup layoutGroup)
    {
        // Each call wraps a new weak reference; passing null makes getLayoutGroup return null.
        this.layoutGroup = new WeakReference<>(layoutGroup);
    }

    public void setListener(AvatarGroupListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the selection status of this AvatarGroup and refreshes the view when it changes
     */
    @Override
    public void setSelected(boolean selected)
    {
        // Refreshing only on a real change avoids redundant redraws and listener notifications.
        if (selected != this.selected)
        {
            this.selected = selected;
            refreshView();
        }
    }

    /**
     * Set up the view. Button Text/OnClickListener/icon must be set, as well as Badge text/color
     */
    protected void refreshView()
    {
        AvatarPlacement primary = getPrimaryElement();

        Button button = getButton();
        TextView badge = getBadge();

        Drawable icon = null;
        if (primary != null)
        {
            // Set the text
            if (hasMixedIconTypes())
            {
                // Mixed types show a circle with the element count as text instead of an icon, and
                // the badge is hidden because the button already shows the count.
                icon = getCounterIconDrawable();

                // Selected draws a filled dark circle with white text; unselected draws a white
                // circle with a dark stroke and dark text.
                if (isSelected())
                {
                    button.setTextColor(Color.WHITE);
                    getCounterIconDrawable().setStrokeEnabled(false);
                    getCounterIconDrawable().getPaint().setColor(Color.DKGRAY);
                }
                else
                {
                    button.setTextColor(Color.DKGRAY);
                    getCounterIconDrawable().setStrokeEnabled(true);
                    getCounterIconDrawable().getStrokePaint().setColor(Color.DKGRAY);
                    getCounterIconDrawable().getPaint().setColor(Color.WHITE);
                }
                badge.setVisibility(GONE);

                button.setText(String.valueOf(getElements().size()));

                // Pad by the stroke width between circle border and text
                int padding = (int) getCounterIconDrawable().getStrokeWidth();
                // Padding equals the stroke width so the count text stays inside the border.
                setPadding(padding, padding, padding, padding);
            }
            else // one icon type
            {
                // If this group is currently selected, show the alternate version of the current icon being shown
                // Otherwise, show the regular icon image
                icon = isSelected() ?
                        new BitmapDrawable(getContext().getResources(), AvatarIcons.getIconBitmapAlt(getContext(), primary.getIconType())) :
                        new BitmapDrawable(getContext().getResources(), AvatarIcons.getIconBitmap(getContext(), primary.getIconType()));

                // Show the number of elements in the group if it is greater than 1
                if (getElements().size() > 1)
                {
                    // Three elements show a badge reading "3"; a single element shows only its
                    // icon.
                    badge.setVisibility(VISIBLE);
                    badge.setText(String.valueOf(getElements().size()));
                }
                else
                {
                    badge.setVisibility(GONE);
                }

                // Clears any count text left from an earlier mixed-type state.
                button.setText(null);

                // Reset the padding for these groups
                setPadding(0, 0, 0, 0);
            }
        }
        else
        {
            // With no elements the badge is hidden and icon stays null, so the button background
            // is cleared below.
            badge.setVisibility(GONE);
        }

        button.setBackground(icon);

        if (listener != null)
        {
            // Called on every refresh, including the one made by the constructor.
            listener.onAvatarGroupChanged(this);
        }
    }
}
