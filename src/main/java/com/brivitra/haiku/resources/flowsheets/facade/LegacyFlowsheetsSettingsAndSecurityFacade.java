/*
 * Registered for the same identifier type as its parent but under the BASE_2014 capability. It
 * performs the same request and swaps in a mapper that marks avatars and LDA adding as
 * unsupported.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import app.client.service.core.annotation.RequiresCapability;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityIdentifier;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

@IdentifierType(FlowsheetsSettingsAndSecurityIdentifier.class)
@RequiresCapability(HaikuCapability.BASE_2014)
public class LegacyFlowsheetsSettingsAndSecurityFacade extends FlowsheetsSettingsAndSecurityFacade {

    @Override
    protected Function<LoadFlowsheetsSettingsResponse, FlowsheetsSettingsAndSecurityEntity> getResponseMapper() {
        // The only difference from the parent: responses go through the no-avatar mapper, so
        // isAvatarSupported and isAddingLDAsSupported come out false.
        return NoAvatarFlowsheetsSettingsMapper.INSTANCE2;
    }
}
