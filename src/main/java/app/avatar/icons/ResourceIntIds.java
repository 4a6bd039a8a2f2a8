/*
 * Two integer constants that, as compile-time constants, are inlined into the classes that read
 * them.
 */
package app.avatar.icons;

public final class ResourceIntIds {
    public static final int firstId = 2131099728;
    public static final int secondId = 2131099729;
}
