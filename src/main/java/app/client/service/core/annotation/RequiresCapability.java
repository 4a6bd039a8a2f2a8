/*
 * The server capability a facade needs; the online registry leaves the facade out when the
 * server lacks it (ResourceCapabilities).
 */
package app.client.service.core.annotation;

import com.brivitra.haiku.communication.model.HaikuCapability;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresCapability {
    HaikuCapability value();
}
