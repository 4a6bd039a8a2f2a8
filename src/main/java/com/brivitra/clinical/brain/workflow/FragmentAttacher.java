/*
 * Holds one fragment and its key, and on apply opens a transaction on the owner's child fragment
 * manager, passing it the container id, the fragment and the key before making the remaining
 * transaction calls.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentAttacher
  implements FragmentRouteCallback
{
  private final Fragment fragment;
  private final String key;
  
  public FragmentAttacher(Fragment fragment, String key)
  {
    this.fragment = fragment;
    this.key = key;
  }
  
  @Override
  public void apply(Fragment owner, int containerId)
  {
    FragmentTransaction transaction = owner.getChildFragmentManager().beginTransaction();
    transaction.replace(containerId, this.fragment, this.key);
    transaction.addToBackStack(null);
    transaction.commit();
  }
}
