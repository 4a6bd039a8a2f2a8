/*
 * A call context that can also give routes the EpicActivity hosting them.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.android.EpicActivity;
import com.brivitra.communication.CallContext;

public abstract interface RouteHost
  extends CallContext
{
  public abstract EpicActivity getHostActivity();
}
