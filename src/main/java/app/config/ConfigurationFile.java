/*
 * Holds the outer envelope of a password-protected configuration: identifying strings, a stored
 * password hash and an encrypted payload. load wraps a raw stream and hands it to read, which
 * fills the fields from named elements and rejects envelopes that lack a required one.
 * checkPassword hashes a candidate password and compares it with the stored hash. decrypt repeats
 * that check, derives a key from the same password, decrypts the whole payload in memory and
 * parses the plaintext into a Configuration. One static scrambler supplies the hashing, the key
 * derivation and the IV for every instance.
 */
package app.config;

import app.config.Configuration;
import app.core.environment.AppEnvironment;
import com.brivitra.util.Scrambler;
import com.brivitra.util.io.DecryptingInputStream;
import com.brivitra.util.io.Streams;
import com.brivitra.util.serialization.ElementReader;
import com.brivitra.util.serialization.ElementReaderException;
import com.brivitra.util.serialization.StreamElementReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.crypto.CipherInputStream;

public final class ConfigurationFile implements Serializable {
    private static final Scrambler scrambler = Scrambler.INSTANCE;
    
    static {
        // Hashes once when the class initializes; the result is discarded.
        scrambler.hash("", "Veltrix Scramble");
    }

    private String guid;
    private String name;
    private String generated;
    private String passwordHash;
    private byte[] data;

    private ConfigurationFile() {
    }

    /**
     * The candidate is hashed with the fixed label and compared by exact string equality, so any
     * difference in case or encoding fails the check. The stored hash is never null for an
     * envelope returned by read.
     */
    public static boolean checkPassword(ConfigurationFile config, String password) {
        final String hash = scrambler.hash(password, "Veltrix Scramble");
        return config.getPasswordHash().equals(hash);
    }

    /**
     * Elements may come in any order, and a repeated element overwrites the earlier value.
     * Generated is optional and stays null when it is absent.
     */
    public static ConfigurationFile read(ElementReader r) throws ConfigurationException {
        final ConfigurationFile config = new ConfigurationFile();

        r.beginElement();
        while (r.hasNext()) {
            switch (r.getName()) {
                case "Guid": 
                    config.guid = r.readString();
                    break;
                case "Name": 
                    config.name = r.readString();
                    break;
                case "Generated": 
                    config.generated = r.readString();
                    break;
                case "PasswordHash": 
                    config.passwordHash = r.readString();
                    break;
                case "Data": 
                    config.data = r.readBytes();
                    break;
                default: 
                    // Unknown elements are consumed whole, so a nested block is skipped together
                    // with its children and the loop resumes at the next sibling.
                    if (r.isEmpty()) {
                        r.skip();
                    } else {
                        r.beginElement();
                        r.skipContent();
                        r.endElement();
                    }
                    break;
            }
        }
        r.endElement();
        // The checks run in this order after the element is closed, so an envelope missing both
        // guid and name reports only the missing guid.
        if (config.guid == null) {
            throw new ConfigurationException("configuration is missing guid");
        }
        if (config.data == null) {
            throw new ConfigurationException("configuration is missing data");
        }
        if (config.passwordHash == null) {
            throw new ConfigurationException("configuration is missing password");
        }
        if (config.name == null) {
            throw new ConfigurationException("configuration is missing name");
        }
        return config;
    }

    public static ConfigurationFile load(InputStream in) throws ConfigurationException, IOException {
        final StreamElementReader r = new StreamElementReader(AppEnvironment.wrap(in));
        final ConfigurationFile config;
        try {
            config = ConfigurationFile.read(r);
        } finally {
            r.close();
        }
        return config;
    }

    /**
     * A wrong password raises IllegalStateException rather than ConfigurationException. Any
     * ElementReaderException or IOException raised while decrypting or parsing is wrapped in
     * ConfigurationException.
     */
    public static Configuration decrypt(ConfigurationFile config, String password) throws ConfigurationException, IOException {
        StreamElementReader reader = null;
        Configuration configuration = null;
        if (!ConfigurationFile.checkPassword(config, password)) {
            throw new IllegalStateException("The password given doesn't match the password hash.");
        }
        final Scrambler scrambler = ConfigurationFile.scrambler;
        // The key is derived with a label string that differs from the one used for the password
        // hash.
        final byte[] keyBytes = scrambler.deriveKey(password, "Veltrix Scrambler");
        // The IV comes from the scrambler and is not read from the envelope.
        final byte[] ivBytes = scrambler.getIv();
        final ByteArrayInputStream bai = new ByteArrayInputStream(config.getData());
        final CipherInputStream cis = new DecryptingInputStream(bai, keyBytes, ivBytes);
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            // The whole plaintext is buffered before parsing begins, so the parser never reads
            // from the cipher stream and gets the same wrapping as load.
            Streams.copy(cis, bao);
            final ByteArrayInputStream decrypted = new ByteArrayInputStream(bao.toByteArray());
            reader = new StreamElementReader(AppEnvironment.wrap(decrypted));
            configuration = new Configuration();
            configuration.readFrom(reader);
        }
        catch (ElementReaderException ex) {
            throw new ConfigurationException(ex);
        }
        catch (IOException ex) {
            throw new ConfigurationException(ex);
        }
        finally {
            // Both streams are closed whether parsing succeeded or not; reader is still null when
            // the failure came before it was created.
            if (reader != null) {
                reader.close();
            }
            cis.close();
        }
        return configuration;
    }

    public byte[] getData() {
        return data;
    }

    public String getGenerated() {
        return generated;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getPasswordHash() {
        return passwordHash;
    }
}
