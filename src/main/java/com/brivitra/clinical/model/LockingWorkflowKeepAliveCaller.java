/*
 * The screen or activity of a locking workflow: it holds the keep-alive timer that its
 * LockingWorkflowKeepAliveSender starts, and is told when its locks time out.
 */
package com.brivitra.clinical.model;

import com.brivitra.communication.Connection;
import com.brivitra.communication.KeepAliveTimer;

public interface LockingWorkflowKeepAliveCaller {

    Connection getCallingConnection();

    KeepAliveTimer getKeepAliveTimer();

    void setKeepAliveTimer(KeepAliveTimer keepAliveTimer);

    void onLockTimeOut();
}
