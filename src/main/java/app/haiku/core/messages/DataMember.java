/*
 * Names a message field on the wire when the name differs from the field's (read by
 * TransportNames with the other transport annotations).
 */
package app.haiku.core.messages;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DataMember {
    String transportName() default "";
}
