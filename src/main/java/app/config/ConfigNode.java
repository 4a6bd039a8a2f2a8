/*
 * Base of a configuration tree whose nodes carry a name, guid, description, string settings and
 * child nodes. readFrom parses one element and creates a ConfigGroup or Environment for each
 * nested child element, recursing into it, so the whole subtree is built in one pass. Elements the
 * base does not handle go to readExtra, which subclasses override to read their own fields.
 */
package app.config;

import com.brivitra.util.serialization.ElementReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ConfigNode<T extends ConfigNode> implements Serializable {
    private String name;
    private String description;
    private String guid;
    private final HashMap<String, String> settings = new HashMap<>();
    private final ArrayList<ConfigNode> children = new ArrayList<>();

    protected ConfigNode() {
    }

    public final String getDescription() {
        return description;
    }

    public final String getGuid() {
        return guid;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the backing list itself through an unchecked cast, so changes made through it change
     * this node's children. The list holds whatever readFrom added, groups and environments alike.
     */
    public List<T> getChildren() {
        return (List<T>)children;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public abstract Environment findByGuid(String guid);

    public abstract Environment asEnvironment();

    public abstract NodeType getType();

    // Called for elements this node does not know; skipped by default.
    protected void readExtra(ElementReader r) {
        r.skip();
    }

    /**
     * Children are appended in document order. Repeated Name, Guid or Description elements
     * overwrite earlier ones, and an empty Settings element is skipped without being opened.
     */
    public void readFrom(ElementReader r) {
        r.beginElement();
        while (r.hasNext()) {
            switch (r.getName()) {
                case "Group": {
                    final ConfigGroup group = new ConfigGroup();
                    group.readFrom(r);
                    children.add(group);
                    break;
                }
                case "Environment": {
                    final Environment environment = new Environment();
                    environment.readFrom(r);
                    children.add(environment);
                    break;
                }
                case "Name": {
                    name = r.readString();
                    break;
                }
                case "Guid": {
                    guid = r.readString();
                    break;
                }
                case "Description": {
                    description = r.readString();
                    break;
                }
                case "Settings": {
                    if (r.isEmpty()) {
                        r.skip();
                        break;
                    }
                    r.beginElement();
                    while (r.hasNext()) {
                        // This local shadows the field name. Each setting's element name becomes
                        // its key, and a repeated key keeps the last value.
                        final String name = r.getName();
                        final String value = r.readString();
                        settings.put(name, value);
                    }
                    r.endElement();
                    break;
                }
                default: {
                    readExtra(r);
                }
            }
        }
        r.endElement();
    }

    public static enum NodeType {
        Configuration,
        Group,
        Environment;

    }
}
