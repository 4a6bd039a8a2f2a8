/*
 * Holds the patient workspace's sessions, one a RoverSessionType.
 */
package com.brivitra.clinical.model;

public interface RoverSessionOwner {

    /**
     * @return the session of that type, or null if none has been set yet.
     */
    <Session extends IRoverSession> Session getSession(RoverSessionType type);

    <Session extends IRoverSession> void setSession(RoverSessionType type, Session session);
}
