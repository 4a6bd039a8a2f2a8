/*
 * A settings mapper that does exactly what its parent does except report avatars and LDA adding as
 * unsupported.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class NoAvatarFlowsheetsSettingsMapper extends FlowsheetsSettingsAndSecurityMapper {

    /**
     * A separate singleton from the parent's INSTANCE, so callers pick the variant by which
     * constant they reference.
     */
    public static final NoAvatarFlowsheetsSettingsMapper INSTANCE2 = new NoAvatarFlowsheetsSettingsMapper();

    @Override protected boolean isAvatarSupported() {
        // Makes both avatar-related flags in the mapped settings false.
        return false;
    }
}
