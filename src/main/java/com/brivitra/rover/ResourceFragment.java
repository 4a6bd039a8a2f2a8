/*
 * Base for worker fragments with no view that watch one resource through a ResourceClient and
 * report it to their parent. Static helpers find a worker in a parent's child FragmentManager by
 * tag, which defaults to the class name, or create and add one. In onCreate the subclass's
 * identifier picks the client, either shared or newly connected. The fragment is the client's
 * delegate only between onResume and onPause. Each accepted update goes to onEntityUpdated and is
 * stored, and by default it ends the worker by clearing the delegate and detaching it.
 */
package com.brivitra.rover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.DefaultResponderStrategy;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

public abstract class ResourceFragment<I extends Identifier, E extends Entity, Callback> extends Fragment implements ResourceClientDelegate<E>, ResourceErrorResponder
{
	public static <C extends ResourceFragment> C getOrCreate (Class<C> klass ,Fragment fragment)
	{
		return getOrCreateWithArgs(klass, fragment, null);
	}
	
	public static <C extends ResourceFragment> C getOrCreateWithArgs (Class<C> klass, Fragment fragment, Bundle arguments)
	{
		return getOrCreateWithTag(klass, fragment, arguments, klass.getName());
	}
	
	/**
	 * Returns the existing child with this tag if there is one, and otherwise builds one through
	 * its no-argument constructor. Any exception while creating or adding it, not only from
	 * instantiation, surfaces as the same IllegalStateException. arguments may be null, as
	 * getOrCreate passes.
	 */
	public static <C extends ResourceFragment> C getOrCreateWithTag (Class<C> klass, Fragment fragment, Bundle arguments, String tag)
	{
		C _target = findByTag(klass, fragment, tag);
		
		if (_target != null) return _target;
		
		try {
			_target = klass.newInstance();
			_target.setArguments(arguments);
			
			FragmentTransaction _transaction = fragment.getChildFragmentManager().beginTransaction();
			_transaction.add(_target, tag);
			_transaction.commit();
			
			return _target;
		}
		catch (Exception ex) {
			throw new IllegalStateException("Unable to instantiate class. Make sure it is not abstract and has an empty constructor!");
		}
	}
	
	public static <C extends ResourceFragment> C findByClass (Class<C> klass, Fragment fragment)
	{
		return findByTag(klass, fragment, klass.getName());
	}
	
	@SuppressWarnings("unchecked")
	public static <C extends ResourceFragment> C findByTag (Class<C> klass, Fragment fragment, String tag)
	{
		// Returns null when no child fragment has the tag.
		return (C) fragment.getChildFragmentManager().findFragmentByTag(tag);
	}
	
	@SuppressWarnings("unchecked")
	protected final Callback getCallback ()
	{
		return (Callback) getParentFragment();
	}
	
	/**
	 * Set in onCreate and may be null if the application returns no client, which is why every use
	 * checks it.
	 */
	private ResourceClient<E> resourceClient;
	/**
	 * The last entity accepted by updated; null until the first one arrives.
	 */
	private E entity;
	
	protected final E getEntity ()
	{
		return entity;
	}
	
	/**
	 * The default reaction to an error is to detach the worker. resourceErrorUpdate calls this
	 * only for clients that are not shared.
	 */
	protected void onResourceError (ResourceError error)
	{
		detachWorkerFragment();
	}
	
	protected final ResourceClient<E> getResourceClient ()
	{
		return resourceClient;
	}

	public final void detachWorkerFragment ()
	{
		// Uses the manager that holds this fragment, which for workers made by getOrCreate is the
		// parent's child manager.
		FragmentTransaction _transaction = getFragmentManager().beginTransaction();
		_transaction.remove(this);
		_transaction.detach(this);
		_transaction.commit();
	}
	
	@Override
	public void onCreate (Bundle state)
	{
		super.onCreate(state);
		
		// A shared client comes from getClientFor; otherwise a new client is connected with a
		// DefaultResponderStrategy.
		if (usesSharedClient()) {
			resourceClient = ((HaikuApplication) getActivity().getApplication()).getClientFor(getIdentifier());
		} else {
			resourceClient = ((HaikuApplication) getActivity().getApplication()).connectClient(getIdentifier(), new DefaultResponderStrategy());
		}
		
		// Purging happens once, at creation, and only when the subclass opts in.
		if (shouldPurgeOnCreate() && resourceClient != null) {
			resourceClient.purge();
		}
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();
		
		if (resourceClient != null) {
			// Clearing the delegate while paused stops updates from reaching a fragment that is
			// not resumed. onResume registers it again.
			resourceClient.setDelegate(null);
		}
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		
		if (resourceClient != null) {
			resourceClient.setDelegate(this);
		}
	}
	
	@Override
	public void resourceErrorUpdate (Identifier identifier, ResourceError error)
	{
		// Errors on a shared client are ignored here, so onResourceError runs only for a client
		// this fragment connected itself.
		if (error != null && !usesSharedClient()) {
			onResourceError(error);
		}
	}
	
	@Override
	public void updated (E current, ResourceStatus status)
	{
		// onEntityUpdated runs before entity is replaced, so inside it getEntity still returns the
		// previous value.
		if (current != null && !shouldSkipUpdate(current)) {
			onEntityUpdated(current);
			entity = current;

            // With the default of true, the first accepted update is also the last: the delegate
            // is cleared and the worker detached.
            if (shouldDetachOnUpdate()) {
                if (resourceClient != null) resourceClient.setDelegate(null);
                detachWorkerFragment();
            }
		}
	}
	
	protected abstract I getIdentifier ();
	
	/**
	 * Lets subclasses drop an update. A skipped update neither reaches onEntityUpdated nor
	 * replaces entity.
	 */
	protected boolean shouldSkipUpdate (E entity)
	{
		return false;
	}

	protected abstract void onEntityUpdated (E entity);
	
	/**
	 * True by default. It also decides whether resource errors are handled; see
	 * resourceErrorUpdate.
	 */
	protected boolean usesSharedClient ()
	{
		return true;
	}
	
	/**
	 * If Detached, this component will not receive further updates. Otherwise, this component will
	 * continue to receive updates while it remains attached.
	 */
	protected boolean shouldDetachOnUpdate ()
	{
		return true;
	}

	/**
	 * The default of false means onCreate never purges the client.
	 */
	protected boolean shouldPurgeOnCreate() { return false; }
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		// There is no view; the fragment only does work.
		return null;
	}
}
