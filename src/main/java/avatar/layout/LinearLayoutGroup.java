/*
 * Lays the top-level avatars out in an overlapping horizontal row starting at the left edge of
 * bounds, which updateBounds centers on the group position.
 */
package avatar.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.brivitra.clinical.avatar.views.AvatarGroupButton;

public class LinearLayoutGroup extends LayoutGroup {

    private int spacing = 0;

    @Override
    public void layoutAvatars() {
        Rect bounds = getBounds();

        // Walking from last to first and raising each avatar leaves index 0 on top.
        for (int i = getTopLevelAvatars().size()-1 ; i >= 0 ; i--) {
            AvatarGroupButton avatar = getTopLevelAvatars().get(i);

            avatar.bringToFront();

            ViewGroup.MarginLayoutParams oldLayoutParams = (ViewGroup.MarginLayoutParams)avatar.getLayoutParams();
            oldLayoutParams.leftMargin = bounds.left + i *(oldLayoutParams.width + spacing);
            oldLayoutParams.topMargin = bounds.top;
            avatar.setLayoutParams(oldLayoutParams);
            notifyAvatarLaidOut(avatar);
        }
    }

    @Override
    protected void updateBounds() {
        super.updateBounds();

        Point avatarSize = getAvatarSize();

        // Negative spacing makes neighbours overlap: a width of 50 gives -10, so the left margins
        // step by 40.
        spacing = (int) (avatarSize.x * -0.2f);

        PointF pos = getPosition();
        // With three avatars 50 wide, the overlap term is -20, giving a width of 130.
        float width = (float) avatarSize.x * getTopLevelAvatars().size() + spacing * Math.max(0f, getTopLevelAvatars().size()-1f);
        float height = avatarSize.y;

        int left = (int)(pos.x - width/2);
        int top = (int)(pos.y - height/2);

        setBounds(new Rect(
            left,
            top,
            left + (int)width,
            top + (int)height));
    }

}
