/*
 * Marks an EntityPostProcessor: the resource server runs it on each entity loaded for the
 * identifier types it names (@IdentifierType).
 */
package app.haiku.core.communication.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PostProcessor {
}
