/*
 * Maps codes to descriptions using two tables chosen by code length: two-character codes go to
 * shortCodes and seven-character codes go to longCodes.
 */
package app.donation.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class CodeLookup implements Serializable {

    private Map<String, String> shortCodes;
    private Map<String, String> longCodes;

    /**
     * code must be non-null, because its length is read first. A missing table, a missing key, an
     * empty description or any other length yields ""; for example, a three-character code always
     * returns "".
     */
    public String lookupDescription(String code) {
        String desc = "";
        if (code.length() == 2) {
            if (shortCodes != null) {
                desc = shortCodes.get(code);
                if (TextUtils.isEmpty(desc)) {
                    desc = "";
                }
            }
        } else if (code.length() == 7) {
            if (longCodes != null) {
                desc = longCodes.get(code);
                if (TextUtils.isEmpty(desc)) {
                    desc = "";
                }
            }
        }
        return desc;
    }

    public void setLongCodes(Map<String, String> codes) {
        longCodes = codes;
    }

    public void setShortCodes(Map<String, String> codes) {
        shortCodes = codes;
    }
}
