/*
 * Serves resource clients from one cache of entities keyed by identifier. A load or save runs on
 * the server's work queue through the resource controller registered (@IdentifierType) for the
 * identifier's class; its outcome is applied to the cache and handed to the clients' delegates on
 * the main queue. Errors go to each delegate that is a ResourceErrorResponder and once to each
 * responder strategy of the clients concerned. Subclasses may load and store elsewhere.
 */
package com.brivitra.switchboard.resources.server;

import com.brivitra.communication.Connection;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceClientProvider;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceResponderStrategy;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessage;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Each cached entity lives in an Entry guarded by this object's lock, while loads and stores run
 * on the work queue without the lock; results come back to the main queue, where loaded or stored
 * change the entry and notify the clients.
 */
public class ResourceServer implements ResourceClientProvider {
    /**
     * There is one Entry per identifier, and entries are never removed: a null entity with
     * timestamp 0 means nothing is cached, and busy is true while a load or a store for the
     * identifier is outstanding.
     */
    private static final class Entry {
        final Identifier identifier;
        Entity entity;
        long timestamp;
        boolean busy;

        Entry(Identifier identifier) {
            this.identifier = identifier;
        }
    }

    private final DispatchQueue mainQueue;
    /**
     * Loads and stores run on this queue, named after the concrete server class; applying their
     * results and calling delegates happens on mainQueue.
     */
    private final DispatchQueue workQueue;
    /**
     * Keyed by the exact identifier class, since lookups use identifier.getClass(), so an instance
     * of a subclass of a registered identifier class finds no controller.
     */
    private final Map<Class<?>, ResourceController> controllers = new HashMap<>();
    /**
     * Keyed by each entry's own copy of the identifier and guarded by this object's lock.
     */
    private final Map<Identifier, Entry> entries = new HashMap<>();
    // Held weakly: a client lives as long as the component that connected it.
    private final Set<Client<?>> clients = Collections.newSetFromMap(new WeakHashMap<Client<?>, Boolean>());

    /**
     * The first controller registered for an identifier class serves it, so controllers come in
     * order of preference.
     */
    public ResourceServer(DispatchQueue.Factory queues, Collection<? extends ResourceController> controllers) {
        // Without a connection, every controller is attached with null.
        this(null, queues, controllers);
    }

    // An online server: each controller runs its commands over the connection.
    public ResourceServer(Connection connection, DispatchQueue.Factory queues, Collection<? extends ResourceController> controllers) {
        this.mainQueue = queues.getMainQueue();
        this.workQueue = queues.createQueue(getClass().getSimpleName());
        for (ResourceController controller : controllers) {
            controller.attach(connection);
            // Walks from the controller's class up through its superclasses and uses only the
            // nearest @IdentifierType; the break skips annotations higher up. Example: controllers
            // A then B both serving X leaves X mapped to A, because containsKey keeps the first
            // one.
            for (Class<?> type = controller.getClass(); type != null; type = type.getSuperclass()) {
                final IdentifierType served = type.getAnnotation(IdentifierType.class);
                if (served == null) continue;
                for (Class<? extends Identifier> identifierType : served.value()) {
                    if (!this.controllers.containsKey(identifierType)) {
                        this.controllers.put(identifierType, controller);
                    }
                }
                break;
            }
        }
    }

    @Override
    public <E extends Entity> ResourceClient<E> connect(Identifier identifier, ResourceResponderStrategy strategy) {
        // Serves exactly this identifier, and its type is the identifier's own class, which put
        // uses for the controller lookup.
        return register(new Client<E>(identifier, identifier.getClass(), strategy));
    }

    @Override
    public <E extends Entity> ResourceClient<E> create(Class<? extends Identifier> identifierType, ResourceResponderStrategy strategy) {
        // A client with no identifier serves every identifier that is an instance of the given
        // type.
        return register(new Client<E>(null, identifierType, strategy));
    }

    /**
     * Synchronized because notifyClients and reportError read the same client set under the lock.
     */
    private synchronized <E extends Entity> Client<E> register(Client<E> client) {
        clients.add(client);
        return client;
    }

    // Drops every cached entity whose identifier the selector accepts.
    public synchronized void purgeCacheItems(Function<Object, Boolean> selector) {
        // Entries and their busy flags stay; only the entity and timestamp are cleared, and no
        // client is notified here. Boolean.TRUE.equals treats a null answer from the selector as
        // not selected.
        for (Entry entry : entries.values()) {
            if (Boolean.TRUE.equals(selector.apply(entry.identifier))) {
                entry.entity = null;
                entry.timestamp = 0;
            }
        }
    }

    /**
     * Loads the entity for an identifier, on the work queue, through its controller.
     */
    @SuppressWarnings("unchecked")
    protected Task<ResourceContent<Entity>> load(Identifier identifier) {
        final ResourceController controller = controllers.get(identifier.getClass());
        if (controller == null) {
            // A missing controller becomes an error task rather than an exception, so the entry's
            // busy flag is still cleared in loaded.
            return Task.forError(new ResourceError("No resource controller for " + identifier.getClass().getName(), false));
        }
        final Task<Entity> task = controller.get(identifier);
        // The content is stamped with the time at which the controller's task finishes, not the
        // time the load started.
        return task.continueWith(new Function<Entity, ResourceContent<Entity>>() {
            @Override
            public ResourceContent<Entity> apply(Entity entity) {
                return new ResourceContent<>(entity, System.currentTimeMillis());
            }
        });
    }

    /**
     * Saves a changed entity, on the work queue, through its controller.
     */
    @SuppressWarnings("unchecked")
    protected Task<MultiResponseMessage> store(Identifier identifier, ResourceContent<Entity> content) {
        final ResourceController controller = controllers.get(identifier.getClass());
        if (controller == null) {
            return Task.forError(new ResourceError("No resource controller for " + identifier.getClass().getName(), false));
        }
        return controller.save(identifier, content);
    }

    // Whether a cached entity of this time is too old to hand to a new client (it is loaded again).
    protected boolean isExpired(long timestamp) {
        // By default nothing expires, so attached hands any cached entity to a new client without
        // loading it again.
        return false;
    }

    /**
     * Callers hold the lock; a new entry is stored under the copy made here, not under the
     * caller's identifier object.
     */
    private Entry entryFor(Identifier identifier) {
        Entry entry = entries.get(identifier);
        if (entry == null) {
            entry = new Entry(identifier.copy());
            entries.put(entry.identifier, entry);
        }
        return entry;
    }

    private synchronized void fetch(final Identifier identifier) {
        final Entry entry = entryFor(identifier);
        // The busy flag folds repeated fetches into one: a second fetch while a load or store is
        // outstanding returns at once, and its clients get the pending result.
        if (entry.busy) return;
        entry.busy = true;
        // Clients are told before the load starts, so they see a status with busy set.
        notifyClients(entry);
        workQueue.dispatch(new Runnable() {
            @Override
            public void run() {
                Task<ResourceContent<Entity>> task;
                // A RuntimeException from load becomes an error task, so loaded still runs;
                // otherwise busy would stay true and every later fetch for the identifier would
                // return early.
                try {
                    task = load(entry.identifier);
                }
                catch (RuntimeException e) {
                    task = Task.forError(new ResourceError(e, false));
                }
                task.whenDone(new Task.Callback<ResourceContent<Entity>>() {
                    @Override
                    public void done(final ResourceContent<Entity> content, final ResourceError error) {
                        // The result is applied on the main queue, the same queue that calls
                        // delegates.
                        mainQueue.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                loaded(entry, content, error);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loaded(Entry entry, ResourceContent<Entity> content, ResourceError error) {
        synchronized (this) {
            entry.busy = false;
            // On error the previous entity and timestamp stay cached; only busy is cleared, and
            // the error is reported after leaving the lock.
            if (error == null) {
                entry.entity = content.getEntity();
                entry.timestamp = content.getTimestamp();
                notifyClients(entry);
                return;
            }
        }
        reportError(entry.identifier, error);
    }

    private synchronized void put(final Identifier identifier, Entity entity) {
        final Entry entry = entryFor(identifier);
        entry.entity = entity;
        // The new entity is cached and shown to clients at once, with busy set, before the store
        // runs; the content below carries this same timestamp.
        entry.timestamp = System.currentTimeMillis();
        entry.busy = true;
        notifyClients(entry);
        // Built under the lock, so the work queue stores exactly the entity and time cached here.
        final ResourceContent<Entity> content = new ResourceContent<>(entity, entry.timestamp);
        workQueue.dispatch(new Runnable() {
            @Override
            public void run() {
                Task<MultiResponseMessage> task;
                try {
                    task = store(entry.identifier, content);
                }
                catch (RuntimeException e) {
                    // As in fetch, a thrown RuntimeException becomes an error task so that stored
                    // clears busy.
                    task = Task.forError(new ResourceError(e, false));
                }
                task.whenDone(new Task.Callback<MultiResponseMessage>() {
                    @Override
                    public void done(final MultiResponseMessage response, final ResourceError error) {
                        mainQueue.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                stored(entry, response, error);
                            }
                        });
                    }
                });
            }
        });
    }

    private void stored(Entry entry, MultiResponseMessage response, ResourceError error) {
        synchronized (this) {
            entry.busy = false;
            // On error the entity that was put stays cached with its timestamp; only busy is
            // cleared.
            if (error == null) {
                // An Update message sets the target's entity and time, and any other kind clears
                // them; entries are created for identifiers not cached yet. Example: an Update for
                // the saved identifier and another kind for B clears and notifies B, then notifies
                // the saved entry once, at the end.
                for (CacheMessage message : response.getMessages()) {
                    final Entry target = entryFor(message.getIdentifier());
                    if (message.getKind() == CacheMessage.Kind.Update) {
                        target.entity = message.getContent().getEntity();
                        target.timestamp = message.getContent().getTimestamp();
                    } else {
                        target.entity = null;
                        target.timestamp = 0;
                    }
                    if (target != entry) {
                        notifyClients(target);
                    }
                }
                notifyClients(entry);
                return;
            }
        }
        reportError(entry.identifier, error);
    }

    private synchronized void purge(Client<?> client) {
        for (Entry entry : entries.values()) {
            // A client for one identifier clears only that entry; a type-wide client clears every
            // entry of its type. No client is notified.
            if (client.serves(entry.identifier)) {
                entry.entity = null;
                entry.timestamp = 0;
            }
        }
    }

    private void invalidate(Client<?> client) {
        // Identifiers are collected under the lock, and fetch, which takes the lock itself, is
        // called outside it.
        final List<Identifier> stale = new ArrayList<>();
        synchronized (this) {
            // A single-identifier client is reloaded even when nothing is cached for it; a
            // type-wide client reloads only identifiers that already have entries.
            if (client.identifier != null) {
                stale.add(client.identifier);
            } else {
                for (Entry entry : entries.values()) {
                    if (client.serves(entry.identifier)) stale.add(entry.identifier);
                }
            }
        }
        for (Identifier identifier : stale) {
            fetch(identifier);
        }
    }

    private void attached(Client<?> client) {
        final Identifier toFetch;
        synchronized (this) {
            // A type-wide client only gets the entities already cached for its type; nothing is
            // loaded for it.
            if (client.identifier == null) {
                for (Entry entry : entries.values()) {
                    if (entry.entity != null && client.serves(entry.identifier)) deliver(client, entry);
                }
                return;
            }
            final Entry entry = entryFor(client.identifier);
            // A busy entry is delivered as it stands, with busy in its status, and the client
            // later gets the pending result through notifyClients instead of a second fetch.
            if ((entry.entity != null && !isExpired(entry.timestamp)) || entry.busy) {
                deliver(client, entry);
                return;
            }
            toFetch = entry.identifier;
        }
        // fetch itself notifies the client with busy set, so no delivery is needed here.
        fetch(toFetch);
    }

    private void notifyClients(Entry entry) {
        // Iterates a snapshot of the client set.
        for (Client<?> client : new ArrayList<>(clients)) {
            if (client.serves(entry.identifier)) deliver(client, entry);
        }
    }

    // Hands the entry as it is now to the client's delegate on the main queue.
    @SuppressWarnings("unchecked")
    private void deliver(final Client<?> client, Entry entry) {
        // Entity and status are read now, under the caller's lock, so the delegate sees this
        // moment's state even if the entry changes before the runnable runs.
        final Entity entity = entry.entity;
        final ResourceStatus status = new ResourceStatus(entry.busy, entry.timestamp);
        mainQueue.dispatch(new Runnable() {
            @Override
            public void run() {
                // The delegate is read when the runnable runs, so a client whose delegate has been
                // set to null by then gets nothing.
                final ResourceClientDelegate delegate = client.delegate;
                if (delegate != null) {
                    delegate.updated(entity, status);
                }
            }
        });
    }

    private void reportError(final Identifier identifier, final ResourceError error) {
        final List<Client<?>> concerned = new ArrayList<>();
        synchronized (this) {
            for (Client<?> client : clients) {
                // Clients without a delegate are skipped altogether, including their strategy.
                if (client.serves(identifier) && client.delegate != null) concerned.add(client);
            }
        }
        mainQueue.dispatch(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashSet makes a strategy shared by several clients respond only once, in
                // the order in which clients first named it, after every delegate has been told.
                final Set<ResourceResponderStrategy> strategies = new LinkedHashSet<>();
                for (Client<?> client : concerned) {
                    final Object delegate = client.delegate;
                    if (delegate instanceof ResourceErrorResponder) {
                        ((ResourceErrorResponder) delegate).resourceErrorUpdate(identifier, error);
                    }
                    if (client.strategy != null) strategies.add(client.strategy);
                }
                for (ResourceResponderStrategy strategy : strategies) {
                    strategy.respond(identifier, error);
                }
            }
        });
    }

    /**
     * A null identifier makes the client type-wide; the delegate is volatile because setDelegate
     * and the main-queue runnables read and write it from different threads.
     */
    private final class Client<E extends Entity> implements ResourceClient<E> {
        final Identifier identifier;
        final Class<?> identifierType;
        final ResourceResponderStrategy strategy;
        volatile ResourceClientDelegate<E> delegate;

        Client(Identifier identifier, Class<?> identifierType, ResourceResponderStrategy strategy) {
            this.identifier = identifier == null ? null : identifier.copy();
            this.identifierType = identifierType;
            this.strategy = strategy;
        }

        boolean serves(Identifier other) {
            // A single-identifier client matches by equals only; a type-wide client also matches
            // instances of subclasses of its type.
            return identifier != null ? identifier.equals(other) : identifierType.isInstance(other);
        }

        @Override
        public void setDelegate(ResourceClientDelegate<E> delegate) {
            this.delegate = delegate;
            // Each non-null delegate, even the same one set again, triggers attached, which
            // delivers the cached entity or starts a load; setting null only stops deliveries.
            if (delegate != null) {
                attached(this);
            }
        }

        @Override
        public ResourceClientDelegate<E> getDelegate() {
            return delegate;
        }

        @Override
        public void invalidate() {
            ResourceServer.this.invalidate(this);
        }

        @Override
        public void purge() {
            ResourceServer.this.purge(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void put(E entity) {
            final ResourceController controller = controllers.get(identifierType);
            // A single-identifier client always puts to its own identifier; a type-wide client
            // asks the controller for its type through identify. With no controller, or a
            // controller that returns null, target is null and the exception below is thrown.
            final Identifier target = identifier != null || controller == null ? identifier : controller.identify(entity);
            if (target == null) {
                throw new IllegalStateException("A client for every " + identifierType.getSimpleName() + " has no identifier to put to");
            }
            ResourceServer.this.put(target, entity);
        }
    }
}
