/*
 * Deprecated read-only pair of a message's title and its text.
 */
package app.messages;

@Deprecated
public interface MessageContent {
    public CharSequence getMessage();

    public CharSequence getTitle();
}
