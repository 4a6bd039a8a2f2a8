/*
 * Two ways of closing: a normal close, or saving before closing.
 */
package alerts;

public enum CloseMode {

    Normal,
    SaveAndClose
}
