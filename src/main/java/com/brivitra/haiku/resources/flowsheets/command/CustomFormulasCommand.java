/*
 * Calculates a column's formula rows on the server from the values of the rows they depend on (the server half of a
 * formula's recalculation, CustomFormulaWorkerFragment). The code gives no name: Epic.Mobile.Flowsheets.
 * CalculateCustomFormulas is chosen after its Epic.Mobile.Flowsheets.* neighbours; request PatientID,
 * InpatientDataID, PatientDAT, Instant (the column's), RowIDs and Values (in the same order), FormulaRowIDs,
 * FormulaID; reply CalculatedRowIDs and CalculatedRowValues (in the same order).
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.flowsheets.CustomFormulasEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@IdentifierType({CustomFormulasIdentifier.class})
public class CustomFormulasCommand extends HaikuCommand<CustomFormulasIdentifier, CustomFormulasEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Flowsheets.CalculateCustomFormulas";

    public static class Request
    {
        public String PatientID;
        public String InpatientDataID;
        public String PatientDAT;
        public Date Instant;
        public List<String> RowIDs;
        public List<String> Values;
        public List<String> FormulaRowIDs;
        public String FormulaID;
    }

    public static class Response
    {
        public List<String> CalculatedRowIDs;
        public List<String> CalculatedRowValues;
    }

    @Override
    public Task<CustomFormulasEntity> get(CustomFormulasIdentifier id)
    {
        Request request = new Request();
        request.PatientID = id.patientId;
        request.InpatientDataID = id.inpId;
        request.PatientDAT = id.dat;
        request.Instant = id.date;
        request.RowIDs = id.rows;
        request.Values = id.values;
        request.FormulaRowIDs = id.formulaRows == null ? null : Arrays.asList(id.formulaRows);
        request.FormulaID = id.formulaId;
        return getClient().callWebApi(COMMAND_NAME, request, Response.class)
                .continueWith(new Function<Response, CustomFormulasEntity>()
                {
                    @Override
                    public CustomFormulasEntity apply(Response response)
                    {
                        CustomFormulasEntity entity = new CustomFormulasEntity();
                        if (response.CalculatedRowIDs != null)
                        {
                            entity.calculatedRowIDs.addAll(response.CalculatedRowIDs);
                        }
                        if (response.CalculatedRowValues != null)
                        {
                            entity.calculatedRowValues.addAll(response.CalculatedRowValues);
                        }
                        return entity;
                    }
                });
    }
}
