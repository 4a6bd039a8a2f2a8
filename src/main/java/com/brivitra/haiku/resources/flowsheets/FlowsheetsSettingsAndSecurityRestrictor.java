/*
 * Narrows a settings-and-security entity before it is handed on. The narrowing switches off data
 * validation, LDA adding, the file-column button and wound documentation. It works on the result
 * of entity.copy() instead of the entity passed in, and it returns that copy.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.resources.annotation.IdentifierType;
import framework.resources.common.capabilities.annotation.RegisteredRestrictor;
import framework.resources.common.capabilities.restriction.EntityRestrictor;

@IdentifierType(FlowsheetsSettingsAndSecurityIdentifier.class)
@RegisteredRestrictor
public class FlowsheetsSettingsAndSecurityRestrictor extends EntityRestrictor<FlowsheetsSettingsAndSecurityIdentifier, FlowsheetsSettingsAndSecurityEntity>
{
    @Override
    protected FlowsheetsSettingsAndSecurityEntity restrict(final FlowsheetsSettingsAndSecurityEntity entity, final FlowsheetsSettingsAndSecurityIdentifier identifier)
    {
        // The cast relies on copy() returning a FlowsheetsSettingsAndSecurityEntity. The
        // securityEntity and settingsEntity on the copy must be non-null, or the assignments below
        // throw.
        final FlowsheetsSettingsAndSecurityEntity copyEntity = (FlowsheetsSettingsAndSecurityEntity) entity.copy();
        copyEntity.securityEntity.canDataValidate = false;
        copyEntity.settingsEntity.isAddingLDAsSupported = false;
        copyEntity.settingsEntity.enableFileColumnButton = false;
        copyEntity.settingsEntity.woundDocumentationStatus = WoundDocumentationStatus.Disabled;
        return copyEntity;
    }
}
