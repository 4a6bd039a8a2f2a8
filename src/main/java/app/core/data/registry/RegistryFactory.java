/*
 * Builds the app's resource servers.
 */
package app.core.data.registry;

import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.resources.server.OfflineResourceServer;

public final class RegistryFactory {
    private RegistryFactory() {
    }

    // Serves resources from the files of the registered FilePathResolver.
    public static OfflineResourceServer createOffline(DispatchQueue.Factory queues) {
        return new OfflineResourceServer(queues);
    }
}
