/*
 * Callback that receives a chosen date together with a success message.
 */
package com.brivitra.clinical.flowsheets.datavalidate.callbacks;

import java.util.Date;

public interface DateValueListener
{
    void onDateValueSet(Date date, String successMessage);
}
