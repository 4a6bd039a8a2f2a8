/*
 * Places a group's top-level avatars at a center point and around a ring, and works out the
 * group's bounds from the same positions. updateBounds computes each point around (0,0), averages
 * them into centerOffset and sizes the bounds from their union. layoutAvatars then shifts every
 * point by that offset so the avatars' mean lands on the group's position, and sets the stacking
 * order.
 */
package avatar.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivitra.clinical.avatar.views.AvatarGroupButton;

/**
 * Lays out avatars around a center avatar, on a ring of six slots.
 */
public class CircularLayoutGroup extends LayoutGroup {

    private PointF centerOffset = new PointF();

    private PointF avatarPosition(int index, PointF center) {
        float offset = 0;

        if (getTopLevelAvatars().size() > 0) {
            // The ring radius is 0.8 of the first avatar's width, so a width of 100 puts ring
            // avatars 80 from the center, closer than one width, and they overlap it.
            offset = getTopLevelAvatars().get(0).getLayoutParams().width * 0.8f;
        }

        // Exactly four avatars use slots 0, 1, 2 and 6 rather than 0 to 3.
        if (getTopLevelAvatars().size() == 4) {
            return circlePoint(remapSlot(index), 6, center, offset);
        } else {
            return circlePoint(index, 6, center, offset);
        }
    }

    private AvatarGroupButton avatarAt(int slot) {
        int index;

        if (getTopLevelAvatars().size() == 4) {
            if (slot == 1) {
                slot = 5;
            } else if (slot == 5) {
                slot = 1;
            }
        }

        // Slot-to-index table for stacking: layoutAvatars raises slots 0 to 6 in turn, so index 4
        // ends on top and index 0, the center avatar, is raised fourth.
        switch (slot) {
            case 0: index = 1; break;
            case 1: index = 6; break;
            case 2: index = 5; break;
            case 3: index = 0; break;
            case 4: index = 2; break;
            case 5: index = 3; break;
            case 6: index = 4; break;
            default: index = -1;
        }

        if (index < getTopLevelAvatars().size() && index >= 0) {
            return getTopLevelAvatars().get(index);
        } else {
            return null;
        }
    }

    /**
     * Index 0 is the center; index i sits at angle 2π(i-1)/count, so with six slots index 1 lies
     * one radius to the right and index 4 to the left, and since y grows downward, indexes 2 and 3
     * lie below.
     */
    private PointF circlePoint(int i, int count, PointF center, float radius) {
        if (i == 0) {
            return center;
        } else {
            PointF point = new PointF();
            point.x = center.x + radius * (float)Math.cos(2*Math.PI*(i-1)/count);
            point.y = center.y + radius * (float)Math.sin(2*Math.PI*(i-1)/count);
            return point;
        }
    }

    @Override
    public void layoutAvatars() {
        // Subtracting centerOffset puts the avatars' mean on getPosition(): points (0,0) and
        // (80,0) give an offset of (40,0), so a position of (200,100) places them at (160,100) and
        // (240,100).
        PointF compensatedGroupPosition = new PointF(
                getPosition().x - centerOffset.x,
                getPosition().y - centerOffset.y);

        for (int i = 0 ; i < getTopLevelAvatars().size() ; i++) {
            AvatarGroupButton avatar = getTopLevelAvatars().get(i);

            PointF point = avatarPosition(i, compensatedGroupPosition);

            ViewGroup.MarginLayoutParams oldLayoutParams = (ViewGroup.MarginLayoutParams) avatar.getLayoutParams();
            oldLayoutParams.leftMargin = (int)(point.x - oldLayoutParams.width/2f);
            oldLayoutParams.topMargin = (int)(point.y - oldLayoutParams.height/2f);
            avatar.setLayoutParams(oldLayoutParams);
            notifyAvatarLaidOut(avatar);
        }

        for (int i = 0 ; i < 7 ; i++) {
            RelativeLayout a = avatarAt(i);
            if (a != null) {
                a.bringToFront();
            }
        }
    }

    @Override
    protected void updateBounds() {
        super.updateBounds();

        RectF temp = new RectF();
        centerOffset.set(0, 0);

        Point size = getAvatarSize();
        int width = size.x;
        int height = size.y;

        PointF center = new PointF(0,0);

        for (int index = 0 ; index < getTopLevelAvatars().size() ; index++) {
            PointF point = avatarPosition(index, center);
            // Each box has its top-left corner at the avatar point; temp starts empty, so the
            // first union takes that box as it is.
            temp.union(point.x, point.y, point.x + width, point.y + height);
            centerOffset.x += point.x;
            centerOffset.y += point.y;
        }

        if (getTopLevelAvatars().size() > 0) {
            centerOffset.x /= (float) getTopLevelAvatars().size();
            centerOffset.y /= (float) getTopLevelAvatars().size();
        }

        float realWidth = temp.width();
        float realHeight = temp.height();

        int left = (int)(this.getPosition().x - centerOffset.x + temp.left - width/2f);
        int top = (int)(this.getPosition().y - centerOffset.y + temp.top - height/2f);

        setBounds(new Rect(
            left,
            top,
            left + (int)realWidth,
            top + (int)realHeight));
    }

    private int remapSlot(int slot) {
        if (slot == 3) return 6;
        return slot;
    }
}
