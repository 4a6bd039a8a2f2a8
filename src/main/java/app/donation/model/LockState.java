/*
 * Four plain states, each pairing enabled or disabled with lock or no lock.
 */
package app.donation.model;

public enum LockState {

  EnabledNoLock,
  DisabledNoLock,

  EnabledLock,
  DisabledLock
}
