package com.brivitra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.util.io.DecryptingInputStream;
import com.brivitra.util.io.Streams;
import com.brivitra.util.serialization.StreamElementReader;
import com.brivitra.util.serialization.ValueParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Rules the configuration reading rests on: the element reader, value parsing and decryption. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {
    private static StreamElementReader reader(String xml) {
        return new StreamElementReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void elementReaderWalksNestedElements() {
        StreamElementReader r = reader("<Root><Name>a</Name><Settings/><Group><X>1</X></Group><Data>AQI=</Data></Root>");
        r.beginElement();
        assertEquals("Name", r.getName());
        assertEquals("a", r.readString());
        assertTrue(r.isEmpty());
        r.skip();
        assertFalse(r.isEmpty());
        r.beginElement();
        r.skipContent();
        r.endElement();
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
        assertFalse(ValueParser.parseBoolean("yes"));
    }

    @Test
    public void keyFromPasswordDecryptsWhatItEncrypted() throws Exception {
        byte[] key = Scrambler.INSTANCE.deriveKey("secret", "label");
        byte[] iv = Scrambler.INSTANCE.getIv();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal("<Configuration/>".getBytes(StandardCharsets.UTF_8));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Streams.copy(new DecryptingInputStream(new ByteArrayInputStream(encrypted), key, iv), out);
        assertEquals("<Configuration/>", out.toString("UTF-8"));
        assertEquals(Scrambler.INSTANCE.hash("pw", "label"), Scrambler.INSTANCE.hash("pw", "label"));
        assertNotEquals(Scrambler.INSTANCE.hash("pw", "label"), Scrambler.INSTANCE.hash("pw", "other"));
    }
}
