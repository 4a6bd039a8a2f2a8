/*
 * Root of the configuration tree read from a (decrypted) configuration file: its groups and
 * environments, searched like a group.
 */
package app.config;

import java.io.Serializable;

public final class Configuration extends ConfigGroup implements Serializable {

    @Override
    public NodeType getType() {
        return NodeType.Configuration;
    }
}
