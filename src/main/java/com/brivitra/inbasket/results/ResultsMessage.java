/*
 * A results message as the legacy service sends it: the resulted orders it reports (ID, date,
 * name, whether it is a table result), the sender, the subject shown for the results, the
 * resulting progress and the patient's portal state, the advisory HTML, and the session's result
 * note settings when the message carries them.
 */
package com.brivitra.inbasket.results;

import com.brivitra.inbasket.CommandDescriptor;
import com.brivitra.inbasket.results.resultnote.model.LoadResultNoteSystemConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultsMessage extends CommandDescriptor<ResultsMessageSummaryImpl> {

    /** One resulted order of the message. */
    public static class Order implements Serializable {
        private String _orderID;
        private String _orderDAT;
        private String _orderTitle;
        private boolean _isTableResult;
    }

    private ArrayList<Order> _orders = new ArrayList<>();
    private String _orderName;
    private String _senderName;
    private String _resultSubject;
    private boolean _hasNoMsgSubject;
    private boolean _isResultingDone;
    private int _newOrderCount;
    private String _xOfyResulted;
    private boolean _isPatMyChartActive;
    private String _bpaHTML;
    private LoadResultNoteSystemConfig.ResultNoteSystemConfig _resultNoteSystemConfig;

    @Override
    protected Class<ResultsMessageSummaryImpl> getMessageSummaryClass() {
        return ResultsMessageSummaryImpl.class;
    }

    public int getNumOfResults() {
        return _orders.size();
    }

    public String getOrderID(int index) {
        return _orders.get(index)._orderID;
    }

    public String getOrderDAT(int index) {
        return _orders.get(index)._orderDAT;
    }

    public String getOrderTitle(int index) {
        return _orders.get(index)._orderTitle;
    }

    public boolean isTableResult(int index) {
        return _orders.get(index)._isTableResult;
    }

    /** The position of the order with this ID, -1 when the message has none. */
    public int getOrderIDIndex(String orderID) {
        for (int i = 0; i < _orders.size(); i++) {
            if (_orders.get(i)._orderID != null && _orders.get(i)._orderID.equals(orderID)) {
                return i;
            }
        }
        return -1;
    }

    public String[] getOrderIDArray() {
        String[] ids = new String[_orders.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = _orders.get(i)._orderID;
        }
        return ids;
    }

    public boolean isFirstResult(int index) {
        return index <= 0;
    }

    public boolean isLastResult(int index) {
        return index >= _orders.size() - 1;
    }

    public String getOrderName() {
        return _orderName;
    }

    public String getSenderName() {
        return _senderName;
    }

    public String getResultSubject() {
        return _resultSubject;
    }

    public boolean isHasNoMsgSubject() {
        return _hasNoMsgSubject;
    }

    public boolean isResultingDone() {
        return _isResultingDone;
    }

    public int getNewOrderCount() {
        return _newOrderCount;
    }

    public String getxOfyResulted() {
        return _xOfyResulted;
    }

    public boolean isPatMyChartActive() {
        return _isPatMyChartActive;
    }

    /** Never null: an empty text when the message has no advisory. */
    public String getBpaHTML() {
        return _bpaHTML == null ? "" : _bpaHTML;
    }

    public LoadResultNoteSystemConfig.ResultNoteSystemConfig getResultNoteSystemConfig() {
        return _resultNoteSystemConfig;
    }
}
