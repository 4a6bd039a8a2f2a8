/*
 * Receives a ValidationQueue's outcome: true once every check passed, false when one failed or was
 * cancelled.
 */
package alerts;

public interface QueueCallback {
	void onComplete(boolean success);
}
