/*
 * The sign-in flow's title, shown by IPSignInOrOutActivity and by screens that name none.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import com.brivitra.clinical.ipsigninorout.StringIds;

public final class GroupersState {
    public static final Companion Companion = new Companion();

    private GroupersState() {
    }

    public static final class Companion {
        private Companion() {
        }

        public int getTitleId() {
            return StringIds.sign_in_or_out_title;
        }
    }
}
