/*
 * Holds two default document type titles as a shared object, one for general media and one for
 * wounds; setters store whatever they are given, null included, and getters return it unchanged.
 */
package com.brivitra.haiku.android.mediacapture.model;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;

/** The user's media capture defaults: the document type titles chosen first (may be null). */
public class MCSettings extends SharedObject {
    private String defaultMediaType;
    private String defaultWoundType;

    @Override
    public BoundContextType getBoundContextType() {
        // Bound to ROOT, unlike the image caches, which bind to PATIENT.
        return BoundContextType.ROOT;
    }

    public String getDefaultMediaType() {
        return defaultMediaType;
    }

    public void setDefaultMediaType(String title) {
        defaultMediaType = title;
    }

    public String getDefaultWoundType() {
        return defaultWoundType;
    }

    public void setDefaultWoundType(String title) {
        defaultWoundType = title;
    }
}
