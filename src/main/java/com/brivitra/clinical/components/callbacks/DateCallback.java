/*
 * Date callback that can also be told to clear the value.
 */
package com.brivitra.clinical.components.callbacks;

import java.util.Date;

public interface DateCallback extends ValueCallback<Date> {
	void accept(Date date);
	void clear();
}
