/*
 * Tracks the avatars of one group, merges those that can merge and keeps the group's position in
 * step with its contents. addAvatar records the avatar, may combine it with another, re-sorts,
 * re-averages the centers and calls updateBounds. updateBounds sets position as origin plus
 * averageCenter times scale, and subclasses extend it to set bounds. combine swaps two top-level
 * avatars for a merged one, records the originals in childrenByAvatar and reports attach and
 * detach to the listener.
 */
package avatar.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.brivitra.clinical.avatar.views.AvatarGroupButton;

import app.avatar.model.parts.AvatarViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*

A layout group is an object that keeps track of AvatarGroupButtons and is
able to lay them out in a particular fashion (linear, circular, etc.).

It is responsible for assigning avatar/layoutgroup relationships to
each avatar that it adds.

Layout groups may merge with other layout groups. When this occurs, their
avatars are transferred over to a new layout group of the specified
class.

*/

public abstract class LayoutGroup {

    /**
     * Keys are merge results only; a merged input hands over its list rather than joining it, so
     * nested merges stay flat.
     */
    private HashMap<AvatarGroupButton, List<AvatarGroupButton>> childrenByAvatar;
    /**
     * Every avatar passed to addAvatar, including ones later hidden inside a merge; mergeLayouts
     * re-adds from this list.
     */
    private List<AvatarGroupButton> groupedAvatars;
    private List<AvatarGroupButton> topLevelAvatars;
    private PointF origin = new PointF();
    private PointF scale = new PointF(1, 1);
    private PointF averageCenter = new PointF();
    private PointF position = new PointF();
    private Rect bounds = new Rect();
    private AvatarViewListener listener;
    private boolean selected = false;

    public abstract void layoutAvatars();

    /**
     * The new group shares first's origin, scale and listener objects, so second's transform is
     * dropped; avatars are re-added first then second, letting addAvatar redo any merges.
     */
    public static LayoutGroup mergeLayouts(LayoutGroup first, LayoutGroup second, Class<? extends LayoutGroup> groupSubClass) {
        LayoutGroup result;
        try {
            result = groupSubClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("LayoutGroup class \""+ groupSubClass.getName() + "\" must provide empty constructor.");
        }

        result.setTransform(first.getOrigin(), first.getScale());
        result.setListener(first.getListener());

        for (AvatarGroupButton a : first.getGroupedAvatars()) {
            result.addAvatar(a);
        }

        for (AvatarGroupButton a : second.getGroupedAvatars()) {
            result.addAvatar(a);
        }

        return result;
    }

    public LayoutGroup() {
        childrenByAvatar = new HashMap<>();
        groupedAvatars = new ArrayList<>();
        topLevelAvatars = new ArrayList<>();
    }

    public PointF getPosition() {
        return position;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Point getAvatarSize() {
        Point result = new Point();
        if (!getTopLevelAvatars().isEmpty()) {
            result.x = getTopLevelAvatars().get(0).getLayoutParams().width;
            result.y = getTopLevelAvatars().get(0).getLayoutParams().height;
        }
        return result;
    }

    // Adds an avatar, combining it with the first avatar already in the group that it can merge with.
    public void addAvatar(final AvatarGroupButton avatar) {
        avatar.setLayoutGroup(this);

        groupedAvatars.add(avatar);
        topLevelAvatars.add(avatar);

        // Only a primary-visible new avatar is merged, and only with the first matching avatar in
        // the list.
        if (avatar.isPrimaryVisible()) for (AvatarGroupButton other : getTopLevelAvatars()) {
            if (other != avatar && other.canMergeWith(avatar)) {
                combine(avatar, other);
                break;
            }
        }

        // Sorting uses AvatarGroupButton's natural ordering and runs after merging, so a merged
        // result takes its sorted place too.
        Collections.sort(topLevelAvatars);

        averageCenter = new PointF();
        for (AvatarGroupButton g : topLevelAvatars) {
            averageCenter.x += g.getAverageCenter().x;
            averageCenter.y += g.getAverageCenter().y;
        }

        // The list is never empty here, since a merge removes two avatars and adds one, so this
        // never divides by zero.
        averageCenter.x /= topLevelAvatars.size();
        averageCenter.y /= topLevelAvatars.size();

        updateBounds();
    }

    public List<AvatarGroupButton> getTopLevelAvatars() {
        return topLevelAvatars;
    }

    public AvatarViewListener getListener() { return listener; }

    public PointF getOrigin() { return origin; }

    protected List<AvatarGroupButton> getGroupedAvatars() { return groupedAvatars; }

    public PointF getScale() { return scale; }

    protected final AvatarGroupButton combine(AvatarGroupButton first, AvatarGroupButton second) {
        // Both inputs leave topLevelAvatars and the merged result is appended at the end, owned by
        // this group.
        AvatarGroupButton result = AvatarGroupButton.merge(first, second);

        List<AvatarGroupButton> children = new ArrayList<>();

        // things that are already combined hand their children over to the new avatar
        if (childrenByAvatar.keySet().contains(first)) {
            children.addAll(childrenByAvatar.get(first));
            childrenByAvatar.remove(first);
            if (listener != null) { listener.onViewDetached(first); }
        } else {
            children.add(first);
        }

        if (topLevelAvatars.contains(first)) {
            topLevelAvatars.remove(first);
        }

        if (childrenByAvatar.keySet().contains(second)) {
            children.addAll(childrenByAvatar.get(second));
            childrenByAvatar.remove(second);
            if (listener != null) { listener.onViewDetached(second); }
        } else {
            children.add(second);
        }

        if (topLevelAvatars.contains(second)) {
            topLevelAvatars.remove(second);
        }

        result.setLayoutGroup(this);
        // Merging a result holding [A,B] with C yields [A,B,C]: first's children come before
        // second's.
        childrenByAvatar.put(result, children);
        topLevelAvatars.add(result);
        if (listener != null) listener.onViewAttached(result);

        return result;
    }

    public boolean overlaps(LayoutGroup other) {
        return Rect.intersects(this.getBounds(), other.getBounds());
    }

    protected void notifyAvatarLaidOut(AvatarGroupButton avatar) {
        if (getListener() != null) {
            getListener().onViewSelectionChanged(
                avatar,
                childrenByAvatar.get(avatar));
        }
    }

    protected void updateBounds() {
        // For example, origin (100,50), averageCenter (20,10) and scale (2,2) give position
        // (140,70).
        position = new PointF(
                origin.x + averageCenter.x * scale.x,
                origin.y + averageCenter.y * scale.y);

        // Base bounds are empty; subclasses call this first and then setBounds from the new
        // position.
        bounds = new Rect();
    }

    public void clear() {
        if (listener != null) {
            // Only merged avatars are reported as detached; plain avatars are not passed to the
            // listener here.
            for (AvatarGroupButton avatar : childrenByAvatar.keySet()) {
                listener.onViewDetached(avatar);
            }
        }

        childrenByAvatar.clear();
        groupedAvatars.clear();
        topLevelAvatars.clear();
        averageCenter = new PointF();
        position = new PointF();
        // averageCenter is zero by now, so the recomputed position equals origin.
        updateBounds();
    }

    protected void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setTransform(PointF origin, PointF scale) {
        // Both points are stored as given, so later changes to those objects show up at the next
        // updateBounds.
        this.scale = scale;
        this.origin = origin;
        updateBounds();
    }

    public void setListener(AvatarViewListener listener) {
        this.listener = listener;
    }

    public void setSelected(boolean selected) {
        // Only a real change propagates, and it reaches shown and grouped avatars alike.
        if (selected != this.selected) {
            this.selected = selected;

            for (AvatarGroupButton avatar : topLevelAvatars) {
                avatar.setSelected(selected);
            }

            for (AvatarGroupButton avatar : groupedAvatars) {
                avatar.setSelected(selected);
            }
        }
    }

}
