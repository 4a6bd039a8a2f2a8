/*
 * Converts between boolean and int, treating any nonzero int as true.
 */
package app.bpa;

public final class BooleanIntConverter
{
    public static final boolean toBoolean(int value) {
        return value != 0;
    }

    public static final int toInt(boolean value) {
        return value ? 1 : 0;
    }
}
