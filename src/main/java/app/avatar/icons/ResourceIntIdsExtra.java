/*
 * Three adjacent integer constants, inlined at compile time into any class that reads them.
 */
package app.avatar.icons;

public final class ResourceIntIdsExtra {
    public static final int firstId = 2131558504;
    public static final int secondId = 2131558505;
    public static final int thirdId = 2131558506;
}
