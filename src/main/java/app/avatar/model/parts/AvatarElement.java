/*
 * Describes one hit-testable shape on the avatar: an id, a second integer velId, a center point,
 * and optionally the Path and clipped Region built by the loader. An element whose id falls
 * outside a fixed set is flagged custom, and equality is decided by id alone.
 */
package app.avatar.model.parts;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class AvatarElement {
    /**
     * Membership in this set alone decides isCustom, so any other id, including 0 and noId, marks
     * the element custom.
     */
    private static Set<Integer> standardIds = new HashSet<>(Arrays.asList(12000, 12002, 12003, 12200, 12201, 12202, 12203, 12300, 12301, 12302, 12303, 12400, 12402, 12404, 12500, 12501, 12502, 12504, 12506, 12507, 12508, 12509, 12510, 12511, 12600, 12620, 12640, 12700, 12701, 12702, 12703, 12704, 12705, 12720, 12722, 12723, 12724, 12725));
    /**
     * A shared element with id 0 and no region, so containsPoint always returns false for it.
     */
    public static AvatarElement emptyElement = new AvatarElement(0, 0, new PointF());
    private Integer id;
    private Integer velId;
    private PointF center;
    private Path path;
    private boolean custom;
    private Region region;
    public static Integer noId = -1;

    public AvatarElement(PointF center) {
        this(noId, 0, center);
    }

    public AvatarElement(Integer id, Integer velId, PointF center, Path path, Region region) {
        this.id = id;
        this.velId = velId;
        this.center = center;
        this.path = path;
        this.region = region;
        this.custom = !standardIds.contains(id);
    }

    /**
     * Leaves path and region null, so getPath returns null and containsPoint is false.
     */
    public AvatarElement(Integer id, Integer velId, PointF center) {
        this.id = id;
        this.velId = velId;
        this.center = center;
        this.custom = !standardIds.contains(id);
    }

    public boolean containsPoint(int x, int y) {
        return this.region != null && this.region.contains(x, y);
    }

    public PointF getCenter() {
        return center;
    }

    public Path getPath() {
        return path;
    }

    public Integer getId() {
        return id;
    }

    public Integer getVelId() {
        return velId;
    }

    /**
     * Two elements are equal when their ids match, except that two noId elements differ unless
     * they are the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof  AvatarElement) {
            AvatarElement other = (AvatarElement) obj;

            // If both elements have no id (-1), returns false even though they might be equal.
            if (this.getId().equals(noId) && other.getId().equals(noId))
                return false;

            return this.getId().equals((other.getId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean isCustom() {
        return this.custom;
    }


}
