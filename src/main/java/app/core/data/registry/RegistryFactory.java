/*
 * Builds the app's resource servers. The online server runs the registered controllers (those the
 * server's capabilities allow) over the connection, runs the post-processors on what they load,
 * hands each response to the response cache, and loads again what is older than the timeout.
 */
package app.core.data.registry;

import app.haiku.core.communication.command.EntityPostProcessor;
import app.registry.ResourceControllers;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.switchboard.resources.server.OfflineResourceServer;
import com.brivitra.switchboard.resources.server.ResourceServer;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only static factories, so the private constructor keeps the class from being instantiated.
 */
public final class RegistryFactory {
    private RegistryFactory() {
    }

    // Serves resources from the files of the registered FilePathResolver.
    public static OfflineResourceServer createOffline(DispatchQueue.Factory queues) {
        return new OfflineResourceServer(queues);
    }

    /**
     * Serves resources from the server of the connection through the controllers of the given
     * classes (ResourceClassRegistry's lists, preferred first). The timeout is in seconds, as the
     * session settings give it.
     */
    public static ResourceServer createOnline(Connection connection, ResponseCache cache, long timeout, DispatchQueue.Factory queues, List<Class> resourceClasses) {
        // With no connection, server stays null, and the loop below then counts every capability
        // except NONE as missing.
        final ServerInfo server = connection == null ? null : connection.getServerInfo();
        final Set<String> missing = new HashSet<>();
        for (HaikuCapability capability : HaikuCapability.values()) {
            // NONE is never added. For example, a server that reports every capability but one
            // adds only that one's value, while a null server adds all but NONE.
            if (capability != HaikuCapability.NONE && (server == null || !server.hasCapability(capability))) {
                missing.add(capability.getValue());
            }
        }
        // The controllers are chosen from the given classes, the server version (null without a
        // connection) and the missing capability values, which are passed as strings from
        // getValue.
        final List<ResourceController> controllers = ResourceControllers.create(resourceClasses, server == null ? null : server.getVersion(), missing);
        // The timeout converts from seconds to milliseconds, so 30 becomes 30000. A timeout of 0
        // stays 0, which isExpired treats as never expiring.
        return new OnlineResourceServer(connection, queues, controllers, cache, timeout * 1000L);
    }

    /**
     * Splits the controllers in two. Plain controllers go to the base server as loaders, and
     * EntityPostProcessor controllers are run on what a load returns.
     */
    private static final class OnlineResourceServer extends ResourceServer {
        private final List<EntityPostProcessor> postProcessors = new ArrayList<>();
        private final ResponseCache cache;
        private final long timeoutMillis;

        OnlineResourceServer(Connection connection, DispatchQueue.Factory queues, List<ResourceController> controllers, ResponseCache cache, long timeoutMillis) {
            super(connection, queues, loaders(controllers));
            for (ResourceController controller : controllers) {
                // The post-processors keep the order of the controller list, and that order is the
                // order load applies them in.
                if (controller instanceof EntityPostProcessor) postProcessors.add((EntityPostProcessor) controller);
            }
            this.cache = cache;
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * Post-processors are left out, so the base server never uses one of them as a loader.
         */
        private static List<ResourceController> loaders(List<ResourceController> controllers) {
            final List<ResourceController> loaders = new ArrayList<>();
            for (ResourceController controller : controllers) {
                if (!(controller instanceof EntityPostProcessor)) loaders.add(controller);
            }
            return loaders;
        }

        /**
         * A processor with no IdentifierType annotation never applies. The match uses isInstance,
         * so a subclass of a listed identifier type also matches.
         */
        private static boolean serves(EntityPostProcessor processor, Identifier identifier) {
            final IdentifierType served = processor.getClass().getAnnotation(IdentifierType.class);
            if (served == null) return false;
            for (Class<? extends Identifier> type : served.value()) {
                if (type.isInstance(identifier)) return true;
            }
            return false;
        }

        @Override
        protected Task<ResourceContent<Entity>> load(final Identifier identifier) {
            return super.load(identifier).continueWith(new Function<ResourceContent<Entity>, ResourceContent<Entity>>() {
                @Override
                public ResourceContent<Entity> apply(ResourceContent<Entity> content) {
                    Entity entity = content.getEntity();
                    // Each applicable processor gets the previous one's output. If A and B both
                    // serve the identifier, the result is B.process(A.process(entity),
                    // identifier).
                    for (EntityPostProcessor processor : postProcessors) {
                        if (serves(processor, identifier)) entity = processor.process(entity, identifier);
                    }
                    // The original timestamp is kept, so isExpired measures age from the load and
                    // not from the post-processing.
                    final ResourceContent<Entity> loaded = new ResourceContent<>(entity, content.getTimestamp());
                    // The cache is optional. When one is given, it receives the processed content,
                    // not the raw one.
                    if (cache != null) cache.put(identifier, loaded);
                    return loaded;
                }
            });
        }

        @Override
        protected boolean isExpired(long timestamp) {
            // A timeout of 0 or below never expires anything. With 30000 ms, content loaded 40000
            // ms ago is expired, and content exactly 30000 ms old is not, because the comparison
            // is strict.
            return timeoutMillis > 0 && System.currentTimeMillis() - timestamp > timeoutMillis;
        }
    }
}
