/*
 * Callbacks for AvatarGroupButton views being attached, detached or changing selection, where the
 * selection arrives as a list of the selected views.
 */
package app.avatar.model.parts;

import java.util.List;

import com.brivitra.clinical.avatar.views.AvatarGroupButton;

public interface AvatarViewListener {
    void onViewAttached(AvatarGroupButton view);
    void onViewSelectionChanged(AvatarGroupButton view, List<AvatarGroupButton> selectionIndices);
    void onViewDetached(AvatarGroupButton view);
}
