/*
 * The result of filing a flowsheet has no load of its own: asked for, it gives the placeholder
 * until the flowsheet's save (FlowsheetsDataFacade.save) puts the server's result in the cache
 * under the same identifier.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import app.client.service.core.facade.BaseFacade;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType(SaveFlowsheetIdentifier.class)
public class SaveFlowsheetFacade extends BaseFacade<SaveFlowsheetIdentifier, SaveFlowsheetEntity> {

    /** Stands for a save whose result has not come yet. */
    public static final SaveFlowsheetEntity PLACEHOLDER = new SaveFlowsheetEntity();

    @Override
    public Task<SaveFlowsheetEntity> get(SaveFlowsheetIdentifier identifier) {
        return Task.forResult(PLACEHOLDER);
    }
}
