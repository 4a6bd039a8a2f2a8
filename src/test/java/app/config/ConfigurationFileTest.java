/*
 * Builds configuration files in memory and tests how they load. The environment tree XML is
 * encrypted with AES-CBC under a key derived from the password and Base64-encoded on one line. It
 * is then wrapped, together with a hash of the password, in an outer XML envelope. The right
 * password must pass checkPassword and decrypt to a tree whose environments can be found by GUID.
 * A password differing only in case must fail both checks, and an envelope without a Data element
 * must fail to load.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.brivitra.util.Scrambler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The password-protected configuration file the server environments are chosen from. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationFileTest {
    /**
     * One group holding one environment; the assertions below read its name, its URL and its
     * user-ID display setting.
     */
    private static final String TREE = "<Configuration><Name>Site</Name>"
            + "<Group><Name>Wards</Name><Environment><Guid>env-1</Guid><Name>Stub</Name>"
            + "<Address>http://127.0.0.1:8080/app/httplistener.ashx</Address>"
            + "<CustomSettings><Key>LOGIN.DISPLAY_USER_ID</Key><Value>true</Value></CustomSettings>"
            + "</Environment></Group></Configuration>";

    /**
     * The key, the IV and the hash all come from Scrambler, with different strings for the key and
     * the hash; the envelope opens only while ConfigurationFile derives them the same way.
     */
    private static ConfigurationFile envelope(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Scrambler.INSTANCE.deriveKey(password, "Veltrix Scrambler"), "AES"),
                new IvParameterSpec(Scrambler.INSTANCE.getIv()));
        // NO_WRAP keeps the Base64 text on one line inside the Data element.
        String data = Base64.encodeToString(cipher.doFinal(TREE.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String xml = "<ConfigurationFile><Guid>cfg-1</Guid><Name>Site</Name>"
                + "<PasswordHash>" + Scrambler.INSTANCE.hash(password, "Veltrix Scramble") + "</PasswordHash>"
                + "<Data>" + data + "</Data></ConfigurationFile>";
        return ConfigurationFile.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void rightPasswordOpensTheEnvironmentTree() throws Exception {
        ConfigurationFile file = envelope("s3cret");
        assertTrue(ConfigurationFile.checkPassword(file, "s3cret"));

        Configuration configuration = ConfigurationFile.decrypt(file, "s3cret");
        Environment environment = configuration.findByGuid("env-1");
        assertEquals("Stub", environment.getName());
        // The handler file at the end of the address is dropped, leaving the folder URL with its
        // trailing slash.
        assertEquals("http://127.0.0.1:8080/app/", environment.getUrl().toString());
        // With LOGIN.DISPLAY_USER_ID set to true in the environment, this holds even though false
        // is passed.
        assertTrue(Environment.displaysUserId(environment, false));
        // An unknown GUID yields null, not an exception.
        assertNull(configuration.findByGuid("env-2"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ConfigurationFile file = envelope("s3cret");
        // The check is case-sensitive: S3cret differs from s3cret only in its first letter.
        assertFalse(ConfigurationFile.checkPassword(file, "S3cret"));
        try {
            // A wrong password must make decrypt throw IllegalStateException, not return a tree.
            ConfigurationFile.decrypt(file, "S3cret");
            fail("decrypted with a wrong password");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void envelopeWithoutDataIsRejected() throws Exception {
        // Has a GUID, a name and a hash, but no Data element.
        String xml = "<ConfigurationFile><Guid>g</Guid><Name>n</Name><PasswordHash>h</PasswordHash></ConfigurationFile>";
        try {
            ConfigurationFile.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            fail("loaded an envelope without data");
        } catch (ConfigurationException expected) {
            // The failure is reported through ConfigurationException with this exact message.
            assertEquals("configuration is missing data", expected.getMessage());
        }
    }
}
