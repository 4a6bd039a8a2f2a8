/*
 * Whether a break-the-glass reason needs the user's written explanation, as the server names it;
 * a name the app does not know (or none yet) is Unknown.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.btg;

public enum BTGRequirement {
    Unknown,
    None,
    Optional,
    Required;

    public static BTGRequirement getRequirement(String name) {
        for (BTGRequirement requirement : values()) {
            if (requirement.name().equalsIgnoreCase(name != null ? name.trim() : null)) {
                return requirement;
            }
        }
        return Unknown;
    }
}
