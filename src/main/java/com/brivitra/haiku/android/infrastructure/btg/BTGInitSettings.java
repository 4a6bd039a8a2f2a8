/*
 * The break-the-glass settings a patient check brings (the check's "BTG-Init" values). The server
 * sends them once; a later check that asks for the cached settings gets the session's kept ones
 * (updateCachedBTGSettings).
 */
package com.brivitra.haiku.android.infrastructure.btg;

import com.brivitra.communication.ContextBinding;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.io.Serializable;

public final class BTGInitSettings implements Serializable {

    /**
     * The settings kept for the signed-in session.
     */
    public static final class Cache extends ContextBinding {
        private BTGInitSettings settings;

        @Override
        public ContextType getBoundContextType() {
            return ContextType.ROOT;
        }
    }

    /**
     * Settings the check brought are kept and returned; a check without any gets the kept ones.
     */
    public static BTGInitSettings updateCachedBTGSettings(BaseFragment<?, ?> fragment, BTGInitSettings settings) {
        EpicSettings session = fragment.getEpicSettings();
        if (session == null) {
            return settings;
        }
        Cache cache = session.sharedObject(Cache.class);
        if (settings != null) {
            cache.settings = settings;
        }
        return cache.settings;
    }
}
