/*
 * Marks an entity restrictor for the resource server's lists (FlowsheetsSettingsAndSecurityRestrictor).
 * Nothing in the code says when an entity is to be restricted, so the resource server applies none.
 */
package framework.resources.common.capabilities.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisteredRestrictor {
}
