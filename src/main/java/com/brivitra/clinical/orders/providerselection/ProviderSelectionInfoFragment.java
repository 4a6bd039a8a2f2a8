/*
 * Who signs the orders (GetSignInfo): the default authorizing and supervising providers; Continue
 * keeps them, Cancel ends signing. The parent is the ProviderSelectionCallbacks.
 */
package com.brivitra.clinical.orders.providerselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.GetSignInfo;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.ProviderRecord;

/**
 * Displays the default providers from the "SignInfo" argument and reports the choice to the parent
 * fragment. The parent must implement ProviderSelectionCallbacks, or the cast in onViewCreated
 * throws ClassCastException.
 */
public class ProviderSelectionInfoFragment extends BaseFragment {
    /**
     * Build this fragment's arguments with this method. onViewCreated reads only the "SignInfo"
     * entry, so a fragment created without these arguments fails there.
     */
    public static Bundle createArguments(String orderSession, GetSignInfo.Response signInfo) {
        Bundle args = new Bundle();
        args.putString("OrderSession", orderSession);
        args.putSerializable("SignInfo", signInfo);
        return args;
    }

    /**
     * Picks the text to show for a provider. A null provider gives "", and a missing name falls
     * back to the provider ID. For example, a record with no name and ID "P12" shows "P12".
     */
    static String nameOf(ProviderRecord provider) {
        return provider == null ? "" : provider.getName() != null ? provider.getName() : provider.getProviderID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.provider_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null when no arguments were set. A Bundle without "SignInfo" gives a
        // null info. Either case throws on the next lines.
        final GetSignInfo.Response info = (GetSignInfo.Response) getArguments().getSerializable("SignInfo");
        ((TextView) view.findViewById(OrderViewIds.provider_authorizing)).setText(nameOf(info.getDefaultAuthorizingProvider()));
        ((TextView) view.findViewById(OrderViewIds.provider_supervising)).setText(nameOf(info.getDefaultSupervisingProvider()));
        // The supervision type row is hidden because this screen offers no choice of it.
        view.findViewById(OrderViewIds.provider_supervision_type).setVisibility(View.GONE);
        // The parent is read once here, and both click lambdas use that reference.
        final ProviderSelectionCallbacks callbacks = (ProviderSelectionCallbacks) getParentFragment();
        // Continue passes the two defaults unchanged, since nothing on this screen edits them. It
        // passes null for the last two arguments.
        view.findViewById(OrderViewIds.provider_continue).setOnClickListener(v -> callbacks.onProvidersSelected(
                info.getDefaultAuthorizingProvider(), info.getDefaultSupervisingProvider(), null, null));
        view.findViewById(OrderViewIds.provider_cancel).setOnClickListener(v -> callbacks.onProviderSelectionCancelled());
    }
}
