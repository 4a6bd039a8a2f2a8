/*
 * Exercises ResourceServer and OfflineResourceServer without a network. IMMEDIATE runs every
 * dispatched job on the calling thread, so each assert can follow its call directly.
 * NoteController serves NoteId, counts its loads, can be set to fail, and answers a save with a
 * cache update for SavedId. Recorder logs every update, error and strategy callback as a string.
 * The offline tests install a FilePathResolver and encrypted storage through DependencyScope;
 * storage builds that storage with a Gson whose offline adapters write and read Entity and
 * Identifier subclasses.
 */
package com.brivitra.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.io.FilePathResolver;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceResponderStrategy;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.io.FilePathResolverImpl;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.switchboard.resources.server.OfflineResourceServer;
import com.brivitra.switchboard.resources.server.ResourceServer;
import com.brivitra.switchboard.support.DependencyResolver;
import com.brivitra.switchboard.support.DependencyScope;
import com.brivitra.util.io.EncryptedSecureStorage;
import com.brivitra.util.io.SecureStorage;
import com.brivitra.util.serialization.OfflineTypeAdapter;
import com.brivitra.util.serialization.SerializerFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.common.json.JsonSerializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The resource cache's rules: loads, errors, saves with cache updates, purge, offline storage. */
public class ResourceServerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    static final class NoteId extends Identifier {
        final String id;

        NoteId(String id) {
            super(id);
            this.id = id;
        }

        @Override public String getURI() { return "note/" + id; }

        @Override public NoteId copy() { return new NoteId(id); }
    }

    /**
     * Built from a NoteId. Its URI is the fixed string saved, and copy returns the same instance.
     */
    static final class SavedId extends Identifier {
        SavedId(NoteId note) { super(note, 3); }

        @Override public String getURI() { return "saved"; }

        @Override public SavedId copy() { return this; }
    }

    static final class Note extends Entity {
        String text;

        Note(String text) { this.text = text; }
    }

    static final class Link extends Entity {
        Identifier target;
    }

    /**
     * The adapters need the very Gson being built, so the factory reads it from a one-element
     * array that is filled once create() returns.
     */
    static SecureStorage storage(byte[] key) {
        final Gson[] gson = new Gson[1];
        SerializerFactory factory = new SerializerFactory() {
            @Override public Gson getGson() { return gson[0]; }
        };
        gson[0] = new GsonBuilder().registerTypeAdapter(Entity.class, new OfflineTypeAdapter<Entity>(factory))
                .registerTypeAdapter(Identifier.class, new Identifier.OfflineSerializer(factory)).create();
        return new EncryptedSecureStorage(key, new JsonSerializer(gson[0]));
    }


    @IdentifierType(NoteId.class)
    static final class NoteController extends ResourceController<NoteId, Note> {
        /**
         * loads counts get calls; once failure is set, get returns a failed task.
         */
        int loads;
        ResourceError failure;

        @Override public Task<Note> get(NoteId identifier) {
            loads++;
            return failure != null ? Task.<Note>forError(failure) : Task.forResult(new Note("note " + identifier.id));
        }

        /**
         * Replies with one cache update: the SavedId of the same note gets a note reading saved
         * followed by the sent text.
         */
        @Override public Task<MultiResponseMessage> save(NoteId identifier, ResourceContent<Note> content) {
            return Task.forResult(new MultiResponseMessage(identifier,
                    CacheMessages.update(new SavedId(identifier), makeContent(new Note("saved " + content.getEntity().text)))));
        }
    }

    /**
     * A missing entity is logged as none and a busy status adds " busy". For example, a load in
     * progress gives "none busy", then the loaded note gives "note 1".
     */
    static final class Recorder implements ResourceClientDelegate<Note>, ResourceErrorResponder, ResourceResponderStrategy {
        final List<String> events = new ArrayList<>();

        @Override public void updated(Note current, ResourceStatus status) {
            events.add((current == null ? "none" : current.text) + (status.isBusy() ? " busy" : ""));
        }

        @Override public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
            events.add("error " + error.getMessage());
        }

        @Override public void respond(Identifier identifier, ResourceError error) {
            events.add("strategy " + identifier.getURI());
        }

        @Override public void updateLocale(Locale locale) {
        }
    }

    /**
     * Hands out the same queue for the main queue and for every named queue, and that queue runs
     * work synchronously on the calling thread.
     */
    public static final DispatchQueue.Factory IMMEDIATE = new DispatchQueue.Factory() {
        final DispatchQueue queue = new DispatchQueue() {
            @Override public void dispatch(Runnable work) { work.run(); }
        };

        @Override public DispatchQueue getMainQueue() { return queue; }

        @Override public DispatchQueue createQueue(String name) { return queue; }
    };

    @Test
    public void loadsOnceAndSharesTheEntityBetweenClients() {
        NoteController controller = new NoteController();
        ResourceServer server = new ResourceServer(IMMEDIATE, Arrays.asList(controller));
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ResourceClient<Note> a = server.connect(new NoteId("1"), first);
        a.setDelegate(first);
        ResourceClient<Note> b = server.connect(new NoteId("1"), second);
        b.setDelegate(second);

        // The first client sees the busy update and then the note. The second, joining after the
        // load, sees only the cached note, so the controller loaded once.
        assertEquals(Arrays.asList("none busy", "note 1"), first.events);
        assertEquals(Arrays.asList("note 1"), second.events);
        assertEquals(1, controller.loads);

        // purge drops the cached entity, so setting the delegate again makes the controller load a
        // second time.
        b.purge();
        b.setDelegate(second);
        assertEquals(2, controller.loads);
    }

    @Test
    public void reportsAnErrorToTheDelegateAndOnceToTheStrategy() {
        NoteController controller = new NoteController();
        controller.failure = new ResourceError("server down", true);
        ResourceServer server = new ResourceServer(IMMEDIATE, Arrays.asList(controller));
        Recorder strategy = new Recorder();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        server.<Note>connect(new NoteId("1"), strategy).setDelegate(first);
        assertEquals(Arrays.asList("none busy", "error server down"), first.events);
        // The strategy passed to connect gets one respond call, carrying the identifier's URI.
        assertEquals(Arrays.asList("strategy note/1"), strategy.events);

        // A second connect for the same identifier repeats the load: second sees busy then error,
        // first also gets both, bringing it to 2 + 2 = 4 events, and the strategy is called a
        // second time.
        server.<Note>connect(new NoteId("1"), strategy).setDelegate(second);
        assertEquals(Arrays.asList("none busy", "error server down"), second.events);
        assertEquals(4, first.events.size());
        assertEquals(2, strategy.events.size());
    }

    @Test
    public void anIdentifierWithoutControllerIsAnError() {
        ResourceServer server = new ResourceServer(IMMEDIATE, new ArrayList<ResourceController>());
        Recorder recorder = new Recorder();
        // With no controller registered, the second event is an error whose message starts with No
        // resource controller.
        server.<Note>connect(new NoteId("1"), null).setDelegate(recorder);
        assertTrue(recorder.events.get(1).startsWith("error No resource controller"));
    }

    @Test
    public void putSavesAndAppliesTheCacheUpdatesOfTheReply() {
        ResourceServer server = new ResourceServer(IMMEDIATE, Arrays.asList(new NoteController()));
        Recorder saved = new Recorder();
        // The SavedId client subscribes before any save; clearing its events drops what its own
        // load produced, so only the effect of put remains.
        ResourceClient<Note> savedClient = server.connect(new SavedId(new NoteId("1")), null);
        savedClient.setDelegate(saved);
        saved.events.clear();

        // put goes to NoteController.save, and the reply's cache update reaches the SavedId client
        // as exactly one update.
        server.<Note>connect(new NoteId("1"), null).put(new Note("draft"));
        assertEquals(Arrays.asList("saved draft"), saved.events);
    }

    @Test
    public void offlineStoreRoundTripIsKeptPerAccountAndKey() throws Exception {
        // Installs a path resolver on the temporary folder with salt as its second argument, and
        // storage with a 16-byte key.
        DependencyScope.setResolver(DependencyResolver.Cache.with(FilePathResolver.class, new FilePathResolverImpl(folder.getRoot(), "salt"),
                SecureStorage.class, storage(new byte[16])));
        // One server instance writes the note and a new instance reads it, so the value is taken
        // from storage rather than from memory.
        new OfflineResourceServer(IMMEDIATE).<Note>connect(new NoteId("7"), null).put(new Note("kept"));

        Recorder recorder = new Recorder();
        new OfflineResourceServer(IMMEDIATE).<Note>connect(new NoteId("7"), null).setDelegate(recorder);
        assertEquals("kept", recorder.events.get(recorder.events.size() - 1));

        // Same key but a different resolver argument: the note is not found, and the second event
        // is the not-available-offline error.
        DependencyScope.setResolver(DependencyResolver.Cache.with(FilePathResolver.class, new FilePathResolverImpl(folder.getRoot(), "other"),
                SecureStorage.class, storage(new byte[16])));
        Recorder other = new Recorder();
        new OfflineResourceServer(IMMEDIATE).<Note>connect(new NoteId("7"), null).setDelegate(other);
        assertEquals("error note/7 is not available offline", other.events.get(1));

        // Same resolver as the write but a key differing in its first byte: reading fails with an
        // error.
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        DependencyScope.setResolver(DependencyResolver.Cache.with(FilePathResolver.class, new FilePathResolverImpl(folder.getRoot(), "salt"),
                SecureStorage.class, storage(otherKey)));
        Recorder wrongKey = new Recorder();
        new OfflineResourceServer(IMMEDIATE).<Note>connect(new NoteId("7"), null).setDelegate(wrongKey);
        assertTrue(wrongKey.events.get(1).startsWith("error "));
    }

    @Test
    public void storedIdentifiersKeepTheirClassesAndValues() throws Exception {
        // Written and read with Entity as the declared type; the SavedId target read back compares
        // equal to the original under Identifier's equals.
        File file = folder.newFile();
        Link link = new Link();
        link.target = new SavedId(new NoteId("1"));
        storage(new byte[16]).write(file, link, Entity.class);

        Link read = storage(new byte[16]).read(file, Entity.class);
        assertEquals(link.target, read.target);
        try {
            // Writing with a null key throws IOException; reaching fail means it did not.
            storage(null).write(file, link, Entity.class);
            fail("stored without a key");
        }
        catch (IOException expected) {
        }
    }
}
