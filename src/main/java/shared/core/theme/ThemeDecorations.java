/*
 * Whether the user may change the theme's decorations: the sign-in sets it from the server's
 * capability, and the theme settings of the home drawer read it.
 */
package shared.core.theme;

public final class ThemeDecorations {
    private static boolean canChangeDecorations;

    private ThemeDecorations() {
    }

    public static void setCanChangeDecorations(boolean canChange) {
        canChangeDecorations = canChange;
    }

    public static boolean canChangeDecorations() {
        return canChangeDecorations;
    }
}
