/*
 * Checks StreamElementReader on an inline XML string, and ValueParser.parseBoolean. The reader
 * test steps through one document in order: it enters Root, reads a text child, and skips an empty
 * child. It then enters and skips a nested group, reads base64 bytes, and checks that nothing is
 * left before leaving Root.
 */
package com.brivitra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.util.serialization.StreamElementReader;
import com.brivitra.util.serialization.ValueParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Rules the configuration reading rests on: the element reader and value parsing. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {
    /**
     * Wraps the UTF-8 bytes of the string as the reader's stream.
     */
    private static StreamElementReader reader(String xml) {
        return new StreamElementReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void elementReaderWalksNestedElements() {
        StreamElementReader r = reader("<Root><Name>a</Name><Settings/><Group><X>1</X></Group><Data>AQI=</Data></Root>");
        r.beginElement();
        assertEquals("Name", r.getName());
        assertEquals("a", r.readString());
        // After readString, Settings is the current element, and it has no content.
        assertTrue(r.isEmpty());
        r.skip();
        // After the skip, Group is current, and it has children.
        assertFalse(r.isEmpty());
        r.beginElement();
        r.skipContent();
        r.endElement();
        // The base64 text of Data decodes to the bytes 1 and 2.
        assertArrayEquals(new byte[] {1, 2}, r.readBytes());
        assertFalse(r.hasNext());
        // At the end of an element its own name is current, as on a pull parser's end tag.
        assertEquals("Root", r.getName());
        r.endElement();
    }

    @Test
    public void booleansAreTrueOrOne() {
        assertTrue(ValueParser.parseBoolean("TRUE"));
        assertTrue(ValueParser.parseBoolean("1"));
        // An upper-case TRUE or 1 gives true; another word such as yes gives false.
        assertFalse(ValueParser.parseBoolean("yes"));
    }
}
