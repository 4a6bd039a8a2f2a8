/*
 * Four choices, None, ReplaceOriginal, KeepOriginal and Combine, with no behavior attached here.
 */
package com.brivitra.clinical.mar.medadmin;

public enum CombineOption {
	None,
	ReplaceOriginal,
	KeepOriginal,
	Combine
}
