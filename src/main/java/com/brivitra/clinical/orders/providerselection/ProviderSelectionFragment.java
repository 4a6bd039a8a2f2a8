/*
 * Who signs the orders, on file wizard servers: the authorizing and supervising providers and the
 * supervision type; Save files them (SaveProviders) and tells the parent (Callbacks), Cancel ends
 * signing (ProviderSelectionCallbacks).
 */
package com.brivitra.clinical.orders.providerselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.SaveProviders;
import com.brivitra.clinical.orders.model.ProviderSelectionInfo;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.HaikuLayouts;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.ProviderRecord;

/**
 * Shows the providers from the arguments, which cannot be changed here. Save sends them with the
 * chosen supervision type, and the parent must implement both Callbacks, for a save, and
 * ProviderSelectionCallbacks, for a cancel.
 */
public class ProviderSelectionFragment extends BaseFragment {
    public interface Callbacks {
        void onProvidersSaved(SaveProviders.Request request);
    }

    /**
     * providerInfo must be non-null, because onViewCreated reads its providers. supervisionTypes
     * become the spinner items.
     */
    public static Bundle createArguments(String orderSession, ProviderSelectionInfo providerInfo, GenericCategory[] supervisionTypes) {
        Bundle args = new Bundle();
        args.putString("OrderSession", orderSession);
        args.putSerializable("ProviderInfo", providerInfo);
        args.putSerializable("SupervisionTypes", supervisionTypes);
        return args;
    }

    /**
     * The request last sent. It is kept so the response handler can pass it to the parent, since
     * the response body is read as a plain Object and not used.
     */
    private SaveProviders.Request pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.provider_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProviderSelectionInfo info = (ProviderSelectionInfo) getArguments().getSerializable("ProviderInfo");
        // The types are the spinner's items, so their toString is the text the user sees.
        final GenericCategory[] types = (GenericCategory[]) getArguments().getSerializable("SupervisionTypes");
        ((TextView) view.findViewById(OrderViewIds.provider_authorizing)).setText(ProviderSelectionInfoFragment.nameOf(info.getAuthorizingProvider()));
        ((TextView) view.findViewById(OrderViewIds.provider_supervising)).setText(ProviderSelectionInfoFragment.nameOf(info.getSupervisingProvider()));
        final Spinner typeSpinner = view.findViewById(OrderViewIds.provider_supervision_type);
        typeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), HaikuLayouts.spinnerItem, types));
        view.findViewById(OrderViewIds.provider_continue).setOnClickListener(v -> {
            // This is null when the spinner has no items, and the request then carries a null
            // supervision type.
            GenericCategory type = (GenericCategory) typeSpinner.getSelectedItem();
            // A missing authorizing or supervising provider is sent as an empty id, through idOf.
            pendingRequest = new SaveProviders.Request(getArguments().getString("OrderSession"),
                    idOf(info.getAuthorizingProvider()), idOf(info.getSupervisingProvider()), type != null ? type.getValue() : null);
            startCommand("Epic.Mobile.OrderEntry.SaveProviders", pendingRequest, Object.class, true);
        });
        view.findViewById(OrderViewIds.provider_cancel).setOnClickListener(v ->
                ((ProviderSelectionCallbacks) getParentFragment()).onProviderSelectionCancelled());
    }

    /**
     * For example, a null provider gives "", and a record gives its provider id.
     */
    private static String idOf(ProviderRecord provider) {
        return provider != null ? provider.getProviderID() : "";
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.SaveProviders")
    protected void onProvidersSaved(Command<SaveProviders.Request, Object> command) {
        // Only a successful save reaches the parent, with the request that was sent. On error,
        // neither callback interface is called.
        if (!command.hasError()) {
            ((Callbacks) getParentFragment()).onProvidersSaved(pendingRequest);
        }
    }
}
