/*
 * Default operand evaluator for boolean expressions: a token becomes true only when it equals
 * "true" ignoring case, so "TRUE" is true while "yes", "1" or any unknown name is false.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final /* synthetic */ class ParseBooleanFunction extends Lambda implements Function1 {

	public static final ParseBooleanFunction INSTANCE = new ParseBooleanFunction();

	public final boolean parse(String symbol) {
		Intrinsics.checkNotNullParameter(symbol, "symbol");
		return Boolean.parseBoolean(symbol);
	}


	@Override
	public Object invoke(Object symbol) {
		return parse((String) symbol);
	}

	ParseBooleanFunction() {
		super(1);
	}
}
