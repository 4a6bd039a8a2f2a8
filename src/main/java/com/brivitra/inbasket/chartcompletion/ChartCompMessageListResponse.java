/*
 * One batch of the chart completion folder's messages as the message list service returns them; its rows
 * are those of the other report-style folders.
 */
package com.brivitra.inbasket.chartcompletion;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.cccharts.CCChartsMessageListResponse;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public class ChartCompMessageListResponse extends CCChartsMessageListResponse {
}
