/*
 * Concrete biometric login screen: it supplies the icon tint and the prompt text to
 * BaseBiometricFragment, which builds and runs the prompt. The string given here appears as the
 * prompt's description, not its title, because the base uses the application name as the title.
 */
package com.brivitra.login.biometric;

import com.brivitra.login.LoginColors;
import com.brivitra.login.LoginStrings;

import java.util.HashMap;

public final class BiometricLoginAuthFragment extends BaseBiometricFragment {
    private HashMap viewCache;

    @Override 
    public int getIconColorRes() {
        return LoginColors.biometric_icon_tint;
    }

    @Override 
    public int getTitleResId() {
        return LoginStrings.biometric_login_prompt;
    }

    @Override // com.brivitra.login.biometric.BaseBiometricFragment
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // com.brivitra.login.biometric.BaseBiometricFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
