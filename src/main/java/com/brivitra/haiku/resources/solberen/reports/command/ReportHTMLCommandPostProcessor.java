/*
 * Post-processes entities fetched for a GetReportHTMLIdentifier by switching off the command
 * buttons and refresh that the response mappers turn on. postProcess casts the entity and
 * identifier and hands both to applyCommandSettings, which subclasses can override to vary the
 * settings.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import app.haiku.core.communication.annotations.PostProcessor;
import app.haiku.core.communication.command.EntityPostProcessor;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({GetReportHTMLIdentifier.class})
@PostProcessor
public class ReportHTMLCommandPostProcessor extends EntityPostProcessor {
    
    @Override
    protected Entity postProcess(Entity entity, Identifier from) {
        // Any other entity or identifier type throws ClassCastException here.
        ReportHTMLEntity c = (ReportHTMLEntity)entity;
        GetReportHTMLIdentifier reportIdentifier = (GetReportHTMLIdentifier)from;
        applyCommandSettings(c, reportIdentifier);
        return c;
    } 
    // Modifies the entity in place and returns the same object. The identifier is available to
    // overrides.
    protected ReportHTMLEntity applyCommandSettings(final ReportHTMLEntity reportHTMLEntity, final GetReportHTMLIdentifier context) {        
        reportHTMLEntity.DisableEpicCommandButtons = true;
        reportHTMLEntity.SupportsRefresh = false;
        return reportHTMLEntity;
    }
}
