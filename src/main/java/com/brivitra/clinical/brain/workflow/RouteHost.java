/*
 * A call context that can also give routes the EpicHostActivity hosting them.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.CallContext;

public abstract interface RouteHost
  extends CallContext
{
  public abstract EpicHostActivity getHostActivity();
}
