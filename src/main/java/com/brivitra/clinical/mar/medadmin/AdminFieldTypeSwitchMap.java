/*
 * Holds two tables that map AdminFieldType ordinals to case numbers for LinkedLine, Port and
 * Comment in different orders. Constants that are not listed keep the default of 0.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.AdminFieldType;

public final class AdminFieldTypeSwitchMap {
  public static final int[] $SwitchMap$com$epic$clinical$model$mar$AdminFieldType = new int[AdminFieldType.values().length];
  public static final int[] $SwitchMap$com$epic$clinical$model$mar$AdminFieldType$;

  static {
    // In the first table, LinkedLine gives 1, Port gives 2 and Comment gives 3.
    AdminFieldType linkedLine = AdminFieldType.LinkedLine;
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType[linkedLine.ordinal()] = 1;
    AdminFieldType port = AdminFieldType.Port;
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType[port.ordinal()] = 2;
    AdminFieldType comment = AdminFieldType.Comment;
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType[comment.ordinal()] = 3;
    // In the second table, LinkedLine gives 1, Comment gives 2 and Port gives 3, so Port and
    // Comment get different numbers depending on the table used.
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType$ = new int[AdminFieldType.values().length];
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType$[linkedLine.ordinal()] = 1;
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType$[comment.ordinal()] = 2;
    $SwitchMap$com$epic$clinical$model$mar$AdminFieldType$[port.ordinal()] = 3;
  }
}
