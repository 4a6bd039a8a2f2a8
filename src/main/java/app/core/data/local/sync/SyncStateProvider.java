/*
 * Registered in the dependency scope as the source of the offline sync state.
 */
package app.core.data.local.sync;

public interface SyncStateProvider {
}
