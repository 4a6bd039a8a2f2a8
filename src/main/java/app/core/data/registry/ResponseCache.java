/*
 * Keeps the responses the online resource server receives, so they outlive the session's cache
 * (offline use, sync). Listeners run once the cache has written what it holds, e.g. to finish a
 * logout after the last responses are kept.
 */
package app.core.data.registry;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceContent;

public interface ResponseCache {
    interface Listener {
        void execute();
    }

    void put(Identifier identifier, ResourceContent<?> content);

    void addListener(Listener listener);

    void clear();
}
