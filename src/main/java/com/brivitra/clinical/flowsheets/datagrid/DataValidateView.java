/*
 * Display operations a data-validation presenter drives: lists, selection, messages, loading
 * state, scrolling and the value grid. showSaveResult and showValidation take callbacks from
 * DataValidatePresenter to report when the user finishes.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.clinical.model.flowsheets.datavalidate.TimeIntervals;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DataValidateView
{
    void showInterval(TimeIntervalEntity interval);
    void showAssociations(List<Association> associations);
    void showAssociation(Association association);
    void showIntervals(List<TimeIntervalEntity> intervals);
    void showCommError(CommandError commError);
    /**
     * Takes int ids like those ErrorMessageMapper returns.
     */
    void showMessage(int resId);
    void showSaveResult(SaveDataMessageEntity result, DataValidatePresenter.SaveCompleteCallback callback);
    void hideLoading();
    void showTimeWindow(TimeIntervals result);
    void clearSelection();
    void scrollTo(int row, int col);
    /**
     * The data map has the shape groupByDateAndFlo returns. Note that floIds comes before dates
     * here, unlike FlowsheetGridBuilder.buildGrid.
     */
    void showGrid(List<String> floIds, List<Date> dates, Map<Date, Map<String, DeviceData>> data, boolean hasEditable, Map<String, RowEntity> rowEntities, FlowsheetsSettingsEntity settings);
    void showValidation(String message, DataValidatePresenter.ConfirmListener completion);
    void setLoading(boolean isLoading);
}
