/*
 * Provides a vertical layout holding a label and a grid of AvatarGroupButton icons built from a
 * list of placement elements. setElements stores the list, and rebuildIcons groups its elements
 * into icons. relayout then sorts the icons and places them in the grid using the current icon
 * size and spacing; changing the size or spacing also reruns relayout. The container keeps at most
 * one icon selected through onGroupChanged and forwards change and click events from its icons to
 * an optional listener.
 */
package com.brivitra.clinical.avatar.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import app.avatar.ui.icons.ResourceDimens;
import app.avatar.icons.ResourceIntIds;
import app.avatar.icons.ResourceIntIdsExtra;
import app.avatar.ui.icons.ResourceViewIds;
import app.avatar.model.AvatarPlacement;

import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of avatar icons laid out in a grid.
 * Each element is added to the first icon that accepts it;
 * an element that no icon accepts gets a new icon of its own.
 *
 * @param <T> An object that can be placed into a two dimensional grid
 */
public class AvatarIconContainer<T extends AvatarPlacement> extends LinearLayout implements AvatarGroupListener, AvatarLayoutGroup {

    /**
     * Holds the list passed to setElements itself, not a copy, so edits to that list show only
     * after rebuildIcons runs.
     */
    private List<T> elements = new ArrayList<T>();
    private List<AvatarGroupButton> icons = new ArrayList<AvatarGroupButton>();
    /**
     * Width at index 0 and height at index 1, in pixels taken from the dimension resources.
     */
    private int[] iconSize = new int[]{0, 0};
    private int iconSpacing = 0;
    private AvatarGroupListener listener;
    private GridLayout gridLayout;
    private TextView textView;

    public AvatarIconContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this container as root attaches the layout's children to it, so the text
        // view and grid are found inside it.
        View v = inflater.inflate(ResourceIntIdsExtra.firstId, this);

        textView = (TextView) v.findViewById(ResourceViewIds.textView);
        gridLayout = (GridLayout) v.findViewById(ResourceViewIds.gridLayout);
        // Clipping is turned off on both the container and the grid so icons can draw beyond their
        // bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        gridLayout.setClipChildren(false);
        gridLayout.setClipToPadding(false);

        this.setOrientation(LinearLayout.VERTICAL);

        Resources resources = context.getResources();

        BorderDrawable backgroundDrawable = new BorderDrawable(resources.getDimension(ResourceDimens.strokeWidth));
        backgroundDrawable.getPaint().setColor(context.getResources().getColor(ResourceIntIds.firstId));
        this.setBackground(backgroundDrawable);
        // Each of these setters calls relayout, which works here because the grid was found above
        // and no icons exist yet.
        setIconSize((int) resources.getDimension(ResourceDimens.iconWidth), (int) resources.getDimension(ResourceDimens.iconHeight));
        this.setIconSpacing((int) resources.getDimension(ResourceDimens.iconSpacing));
    }

    private void relayout() {
        // The grid is emptied first, so each call rebuilds it from the icons list without adding
        // duplicates.
        gridLayout.removeAllViews();
        int totalRows = (icons.size() - 1) / gridLayout.getColumnCount();
        int totalColumns = Math.min(icons.size(), gridLayout.getColumnCount()) - 1;
        // Sorting by the buttons' natural order means grid position follows that order, not the
        // order in which elements arrived.
        Collections.sort(icons);

        for (int i = 0; i < icons.size(); i++) {
            GridLayout.LayoutParams glp = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(getIconWidth(), getIconHeight()));
            glp.setMargins(0, 0, (i % gridLayout.getColumnCount()) == totalColumns ? 0 : getIconSpacing(), (i / gridLayout.getColumnCount()) == totalRows ? 0 : getIconSpacing());
            // Icons fill the grid row by row: with 3 columns, icon 4 lands in column 1 of row 1.
            glp.columnSpec = GridLayout.spec(i % gridLayout.getColumnCount());
            glp.rowSpec = GridLayout.spec(i / gridLayout.getColumnCount());
            gridLayout.addView(icons.get(i), glp);
        }
    }

    public void clearSelection() { // deselects all buttons, is bassically passing null to onGroupChanged()
        onGroupChanged(null);

    }

    @Override
    //Deselects all icons that aren't the one passed in. If the parameter is null all buttons get deselected
    public void onGroupChanged(AvatarGroupButton group) { // selects only the button passed as the parameter
        for (AvatarGroupButton icon : icons) {
            icon.setSelected(icon == group);
        }
    }

    @Override
    public AvatarGroupButton findGroupFor(AvatarPlacement elem) { // returns the icon that holds the given element, or null
        for (AvatarGroupButton icon : icons) {
            for (AvatarPlacement tmpElem : icon.getElements()) {
                // Matches by equals and returns the first icon holding the element, searching the
                // icons in their current sorted order.
                if (tmpElem.equals(elem)) {
                    return icon;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while disabled stops touches from reaching any icon.
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void rebuildIcons() {
        icons.clear();
        // Grouping is first-fit: each element joins the first existing icon whose canAcceptElement
        // accepts it, so element order decides the grouping. For example, if A opens icon 1 and
        // icon 1 refuses B, B opens icon 2, and a later C that both accept joins icon 1.
        for (T elem : elements) {
            AvatarGroupButton newIcon = null;
            for (AvatarGroupButton icon : icons) { //iterates through icons
                if (icon.canAcceptElement(elem)) { //if the icon accepts the element
                    newIcon = icon;
                    break;
                }
            }
            if (newIcon != null) { //if an icon could accept the element in the previous loop, add to that icon.
                newIcon.addElement(elem);
            } else {//If we get here there was no icon that could accept the element, so create one.
                newIcon = new AvatarGroupButton(getContext(), elem, this);
                icons.add(newIcon);
            }
        }
        relayout();
    }

    public void setIconSize(int width, int height) {
        iconSize[0] = width;
        iconSize[1] = height;
        relayout();
    }

    public BorderDrawable getBackgroundDrawable() {
        return (BorderDrawable) getBackground();
    }

    public List<T> getElements() {
        return elements;
    }

    public int getIconHeight() {
        return iconSize[1];
    }

    public int getIconSpacing() {
        return iconSpacing;
    }

    public int getIconWidth() {
        return iconSize[0];
    }

    public AvatarGroupListener getListener() {
        return listener;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onAvatarGroupChanged(AvatarGroupButton group) {
        // With no listener set, change and click events from the icons are dropped.
        if (listener != null) {
            listener.onAvatarGroupChanged(group);
        }
    }

    public void setElements(List<T> elements) {
        this.elements = elements;
        rebuildIcons();
    }

    public void setIconSpacing(int px) {
        iconSpacing = px;
        relayout();
    }

    public void setListener(AvatarGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAvatarGroupClicked(AvatarGroupButton group, List<? extends AvatarPlacement> group2) {
        if (listener != null) {
            listener.onAvatarGroupClicked(group, group2);
        }
    }
}
