/*
 * A kind of clinical document a captured image can be filed as: its ID, title and the levels
 * (patient, encounter) it may be filed at.
 */
package com.brivitra.haiku.android.mediacapture.model;

import java.io.Serializable;
import java.util.List;

public class DocumentType implements Serializable {
    private String ID;
    private String Title;
    private List<LevelLimit> LevelLimits;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public boolean supportsLevelLimit(LevelLimit levelLimit) {
        return LevelLimits != null && LevelLimits.contains(levelLimit);
    }
}
