/*
 * Inner node of the configuration tree: a named group of environments and further groups. It is
 * no environment itself; findByGuid searches its children in order.
 */
package app.config;

import java.io.Serializable;

public class ConfigGroup extends ConfigNode<ConfigNode> implements Serializable {

    @Override
    public Environment findByGuid(String guid) {
        for (ConfigNode child : getChildren()) {
            final Environment environment = child.findByGuid(guid);
            if (environment != null) {
                return environment;
            }
        }
        return null;
    }

    @Override
    public Environment asEnvironment() {
        return null;
    }

    @Override
    public NodeType getType() {
        return NodeType.Group;
    }
}
