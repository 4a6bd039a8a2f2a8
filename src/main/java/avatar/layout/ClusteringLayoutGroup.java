/*
 * Once a fourth top-level avatar arrives, collapses the group into one merged avatar, then merges
 * each later avatar straight into it and recomputes bounds after each merge.
 */
package avatar.layout;

import com.brivitra.clinical.avatar.views.AvatarGroupButton;

public class ClusteringLayoutGroup extends CircularLayoutGroup {

    private AvatarGroupButton mergedAvatar;

    @Override
    public void addAvatar(AvatarGroupButton avatar) {
        super.addAvatar(avatar);
        if (mergedAvatar != null) {
            if (!getTopLevelAvatars().contains(mergedAvatar)) {
                mergedAvatar = getTopLevelAvatars().get(0);
            } else if (getTopLevelAvatars().contains(avatar)) {
                mergedAvatar = combine(avatar, mergedAvatar);
            }
            updateBounds();
        } else if (getTopLevelAvatars().size() > 3) {
            mergedAvatar = combine(getTopLevelAvatars().get(0), getTopLevelAvatars().get(1));
            // combine drops both inputs and appends its result, so each pass folds one more avatar
            // into mergedAvatar until a single top-level avatar remains.
            while (getTopLevelAvatars().size() > 1) {
                AvatarGroupButton next = (getTopLevelAvatars().get(0) != mergedAvatar
                        ? getTopLevelAvatars().get(0)
                        : getTopLevelAvatars().get(1));
                mergedAvatar = combine(next, mergedAvatar);
            }
            updateBounds();
        }
    }

    @Override
    public void clear() {
        super.clear();
        mergedAvatar = null;
    }
}
