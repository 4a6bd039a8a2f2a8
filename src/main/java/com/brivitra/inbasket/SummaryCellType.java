/*
 * Lists the summary list's cell kinds, each exposing a fixed integer through ValueHolder.
 */
package com.brivitra.inbasket;

import com.brivitra.util.ValueHolder;

enum SummaryCellType implements ValueHolder<Integer> {
	BaseDeploymentWarning(0),
	FolderSummaryCell(1),
	WorkstationSummaryCell(2);

	private final int _value;

	SummaryCellType(int val){
		_value = val;
	}

	@Override
	public Integer getValue(){
		return _value;
	}
}
