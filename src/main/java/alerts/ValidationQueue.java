/*
 * Runs validation fragments one at a time. The constructor copies the list into a deque and
 * registers itself as each fragment's listener. start adds the head fragment under the tag
 * CURRENT_CHECK, and each true result removes the head and adds the next one. When the deque is
 * empty the callback gets true. Any false result, or cancelCurrent, reports false and stops
 * advancing, which leaves the failed fragment at the head.
 */
package alerts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class for running a sequence of {@link alerts.ValidationFragment}s
 */
public final class ValidationQueue implements BooleanResultListener {
	private final FragmentManager fragmentManager;
	private final QueueCallback callback;
	private final ArrayDeque<ValidationFragment<?>> queue;


	public static final Companion companion = new Companion();


	public ValidationQueue(FragmentManager fragmentManager, List<? extends ValidationFragment<?>> validations, QueueCallback callback) {
		this.fragmentManager = fragmentManager;
		this.callback = callback;
		// The ArrayDeque constructor copies the list, so later changes to the caller's list do not
		// change the queue.
		ArrayDeque<ValidationFragment<?>> deque = new ArrayDeque<>(validations);
		Iterator<ValidationFragment<?>> iterator = deque.iterator();

		while(iterator.hasNext()) {
			ValidationFragment<?> element = iterator.next();
			element.setValidationListener(this);
		}

		this.queue = deque;
	}

	private final void showNext() {
		ValidationFragment<?> next = this.queue.peekFirst();
		// An empty queue, including one built from an empty list, reports success at once without
		// adding any fragment.
		if(next == null) {
			this.notifySuccess();
		} else {
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.add(next, "CURRENT_CHECK");
			transaction.commit();
		}

	}

	private final void notifySuccess() {
		QueueCallback callback = this.callback;
		if(callback != null) {
			callback.onComplete(true);
		}

	}

	private final void notifyFailure() {
		QueueCallback callback = this.callback;
		if(callback != null) {
			callback.onComplete(false);
		}

	}

	@Override
	public void onResult(boolean result) {
		if(result) {
			// The head is removed only on success, so after a failure hasPending stays true and
			// isFirstAlert still looks at the failed check.
			this.queue.removeFirst();
			this.showNext();
		} else {
			this.notifyFailure();
		}

	}

	public final void start() {
		this.showNext();
	}

	public final void cancelCurrent() {
		Fragment current = this.fragmentManager.findFragmentByTag("CURRENT_CHECK");
		if(current != null) {
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.remove(current);
			transaction.detach(current);
			transaction.commit();
		}

		// Failure is reported even when no fragment is found under the tag, so the callback always
		// hears false from this call.
		this.notifyFailure();
	}

	/** Stops the queue without a result (the screen is going away): the current check is removed and nothing else is shown. */
	public final void cancel() {
		this.queue.clear();
		Fragment current = this.fragmentManager.findFragmentByTag("CURRENT_CHECK");
		if(current != null) {
			this.fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
		}
	}

	public final boolean hasPending() {
		return !this.queue.isEmpty();
	}

	public final boolean isFirstAlert() {
		boolean firstIsAlert;
		if(!this.queue.isEmpty() && this.queue.peekFirst() instanceof AlertHost) {
			firstIsAlert = true;
		} else {
			firstIsAlert = false;
		}

		return firstIsAlert;
	}

	public static final class Companion {
		public final void removeAllFragments(FragmentManager fragmentManager) {
			// Every fragment the manager holds, not only queued checks, gets its own separate
			// transaction.
			Iterator<Fragment> iterator = fragmentManager.getFragments().iterator();

			while(iterator.hasNext()) {
				Fragment f = iterator.next();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(f);
				transaction.detach(f);
				transaction.commit();
			}

		}

		private Companion() {
		}
	}
}
