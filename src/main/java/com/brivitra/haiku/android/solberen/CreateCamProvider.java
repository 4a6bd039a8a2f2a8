/*
 * The provider of the "camBtnLink" command and, for a group, of "groupCamBtnLink". The screens
 * these commands open are not part of this program, so it is a ClassNameProvider without a
 * provider: it takes no command.
 */
package com.brivitra.haiku.android.solberen;

import com.brivitra.haiku.android.commandprovider.ClassNameProvider;

public class CreateCamProvider extends ClassNameProvider {
    public CreateCamProvider(boolean group) {
    }
}
