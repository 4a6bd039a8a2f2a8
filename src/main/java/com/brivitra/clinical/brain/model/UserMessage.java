/*
 * Represents a message for the user in one of three forms: a wrapped command error, a single text,
 * or a title with a message. Each text can be a literal string or an Android string resource id.
 * It becomes a string only when a Context is supplied, through the shared static Resolver, which
 * prefers the literal and falls back to the resource. The private constructors limit subclasses to
 * the nested classes here.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class UserMessage {
    /**
     * One shared Resolver instance serves every ResolvableText and TitledMessage; it holds no
     * state.
     */
    public static final Resolver resolver = new Resolver((DefaultConstructorMarker) null);

    public static final class Command extends UserMessage {
        private final com.brivitra.communication.CommandError commandError;

        public Command(com.brivitra.communication.CommandError commandError) {
            super((DefaultConstructorMarker) null);
            this.commandError = commandError;
        }

        public final com.brivitra.communication.CommandError getCommandError() {
            return this.commandError;
        }

        /**
         * Two Commands are equal when their command errors compare equal, with two null errors
         * counting as equal; hashCode returns 0 for a null error to stay consistent with this.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Command) {
                com.brivitra.communication.CommandError ownError = this.commandError;
                com.brivitra.communication.CommandError otherError = ((Command) obj).commandError;
                if (Intrinsics.areEqual(ownError, otherError)) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            com.brivitra.communication.CommandError ownError = this.commandError;
            return ownError != null ? ownError.hashCode() : 0;
        }

        public String toString() {
            return "Command(commandError=" + this.commandError + ")";
        }
    }

    public static final class ResolvableText extends UserMessage {
        /**
         * Not final because the int constructor sets it after delegating to the String
         * constructor, which leaves it null.
         */
        private Integer resId;
        private final String text;

        public ResolvableText(String text) {
            super((DefaultConstructorMarker) null);
            this.text = text;
        }

        public final String resolve(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // A ResolvableText built from a resource id has a null text, so the resource string is
            // returned; one built from a null string resolves to an empty string, never null.
            return Resolver.resolve(UserMessage.resolver, this.text, this.resId, context);
        }

        public ResolvableText(int resId) {
            this((String) null);
            this.resId = Integer.valueOf(resId);
        }
    }

    public static final class Resolver {
        private Resolver() {
        }

        /**
         * Static entry point that takes the instance explicitly; the subclasses always pass
         * UserMessage.resolver.
         */
        public static final String resolve(Resolver resolver, String text, Integer resId, Context context) {
            return resolver.resolveText(text, resId, context);
        }

        // Prefers the literal text and falls back to the string resource, or to an empty string.
        private final String resolveText(String text, Integer resId, Context context) {
            String resolved;
            if (text != null) {
                resolved = text;
            } else {
                resolved = resId != null ? context.getString(resId.intValue()) : null;
            }
            return resolved != null ? resolved : "";
        }

        public Resolver(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final class TitledMessage extends UserMessage {
        private final String message;
        private final Integer messageResId;
        private final String title;
        private final Integer titleResId;

        /**
         * Title and message resolve independently, so one message can mix a resource title with a
         * literal message; a part with neither a string nor an id resolves to an empty string.
         */
        private TitledMessage(String title, String message, Integer titleResId, Integer messageResId) {
            super((DefaultConstructorMarker) null);
            this.title = title;
            this.message = message;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        public final String getMessage(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return Resolver.resolve(UserMessage.resolver, this.message, this.messageResId, context);
        }

        public final String getTitle(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return Resolver.resolve(UserMessage.resolver, this.title, this.titleResId, context);
        }

        public TitledMessage(int titleResId, int messageResId) {
            this((String) null, (String) null, Integer.valueOf(titleResId), Integer.valueOf(messageResId));
        }

        /**
         * The title comes from a resource and the message is literal; a null messageString yields
         * an empty message.
         */
        public TitledMessage(int titleResId, String messageString) {
            this((String) null, messageString, Integer.valueOf(titleResId), (Integer) null);
        }

        public TitledMessage(String titleString, String messageString) {
            this(titleString, messageString, (Integer) null, (Integer) null);
        }
    }

    /**
     * Private, so only the nested subclasses can extend UserMessage.
     */
    private UserMessage() {
    }

    public UserMessage(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
