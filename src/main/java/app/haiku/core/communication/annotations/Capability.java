/*
 * The server capability a command needs; the online registry leaves the command out when the
 * server lacks it (ResourceCapabilities).
 */
package app.haiku.core.communication.annotations;

import com.brivitra.haiku.communication.model.HaikuCapability;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Capability {
    HaikuCapability value();
}
