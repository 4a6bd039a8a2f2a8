/*
 * Maps each dialog outcome to a fixed integer through ValueHolder, so None, Dismiss and Cancel
 * always read back as 0, 1 and 2.
 */
package app.bpa;

import com.brivitra.util.ValueHolder;

/**
 * Contains a list of the possible dialog results.
 *
 */
public enum DialogResult implements ValueHolder<Integer> {

    /**
     * Nothing happened
     */
    None(0),
    /**
     * The user selected to dismiss.
     */
    Dismiss(1),
    /**
     * The user selected to cancel.
     */
    Cancel(2);

    /**
     * The integer value of the result
     */
    private final int value;

    DialogResult(int value) {
        this.value = value;
    }

    /**
     * Boxes the stored int on every call.
     */
    @Override
    public Integer getValue() {
        return value;
    }
}
