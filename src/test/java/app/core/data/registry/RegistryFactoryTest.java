/*
 * Builds an online registry from a list of annotated classes and checks which command answers a
 * note request. The command that needs the 2017 capability is skipped and the other one serves.
 * The post-processor rewrites that result, and the response is put into the cache. The same
 * classes are then turned into controllers directly, where the gated command is kept. The cache
 * records only put calls, and the client delegate collects each update that carries a note.
 */
package app.core.data.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.haiku.core.communication.annotations.Capability;
import app.haiku.core.communication.annotations.PostProcessor;
import app.haiku.core.communication.command.EntityPostProcessor;
import app.haiku.core.communication.command.HaikuCommand;
import app.registry.ResourceControllers;

import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.ResourceServerTest;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.ResourceController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The online registry: controllers the server's capabilities allow, post-processing, the response cache. */
public class RegistryFactoryTest {
    /**
     * Every instance has value "1" and URI note/1, so separate NoteId objects name the same
     * resource; the cache assertion at the end compares against a freshly built one.
     */
    public static final class NoteId extends Identifier {
        public NoteId() { super("1"); }

        @Override public String getURI() { return "note/1"; }

        @Override public NoteId copy() { return this; }
    }

    public static final class Note extends Entity {
        String text;

        Note(String text) { this.text = text; }
    }

    /**
     * Same identifier type as OldCommand but gated on BASE_2017; its "new" text must never appear
     * among the delivered values.
     */
    @IdentifierType(NoteId.class)
    @Capability(HaikuCapability.BASE_2017)
    public static final class NewCommand extends HaikuCommand<NoteId, Note> {
        @Override public Task<Note> get(NoteId identifier) { return Task.forResult(new Note("new")); }
    }

    @IdentifierType(NoteId.class)
    public static final class OldCommand extends HaikuCommand<NoteId, Note> {
        @Override public Task<Note> get(NoteId identifier) { return Task.forResult(new Note("old")); }
    }

    /**
     * Post-processor for NoteId resources: it appends " processed" to the note in place and
     * returns the same object, so "old" arrives as "old processed". The cast assumes every entity
     * reaching it is a Note.
     */
    @IdentifierType(NoteId.class)
    @PostProcessor
    public static final class Marker extends EntityPostProcessor {
        @Override protected Entity postProcess(Entity entity, Identifier from) {
            ((Note) entity).text += " processed";
            return entity;
        }
    }

    @Test
    public void aControllerNeedingAMissingCapabilityIsLeftOut() {
        final List<Identifier> cached = new ArrayList<>();
        // Cache that only records the identifiers passed to put; listener registration and clear
        // do nothing.
        ResponseCache cache = new ResponseCache() {
            @Override public void put(Identifier identifier, ResourceContent<?> content) { cached.add(identifier); }

            @Override public void addListener(Listener listener) { }

            @Override public void clear() { }
        };
        final List<String> delivered = new ArrayList<>();
        List<Class> classes = Arrays.<Class>asList(NewCommand.class, OldCommand.class, Marker.class, Note.class);
        // The assertions below run straight after connect with no waiting, so delivery through
        // ResourceServerTest.IMMEDIATE has to finish within this call chain.
        RegistryFactory.createOnline(null, cache, 900, ResourceServerTest.IMMEDIATE, classes).<Note>connect(new NoteId(), null)
                .setDelegate(new ResourceClientDelegate<Note>() {
                    @Override public void updated(Note current, ResourceStatus status) {
                        // Updates that carry no note yet are skipped, so only loaded values are
                        // counted.
                        if (current != null) delivered.add(current.text);
                    }
                });

        // Exactly one value: OldCommand's note, passed once through Marker.
        assertEquals(Arrays.asList("old processed"), delivered);
        assertEquals(Arrays.<Identifier>asList(new NoteId()), cached);

        // Built straight from the classes, three of the four become controllers and NewCommand is
        // among them, first in the list.
        List<ResourceController> all = ResourceControllers.create(classes, null, Collections.<String>emptySet());
        assertEquals(3, all.size());
        assertTrue(all.get(0) instanceof NewCommand);
    }
}
