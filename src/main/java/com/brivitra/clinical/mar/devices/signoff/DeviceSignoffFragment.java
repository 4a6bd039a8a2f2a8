/*
 * Builds the verify-infusion variant of the dual signoff screen, adding a pump section to the HTML
 * summary that the base fragment assembles. Callers create the argument bundle through
 * argsFactory. The matched pump response and the pump start time are stored in that bundle under
 * string keys. Two lazy properties read those values back on first use, and appendExtraSection
 * turns them, together with the admin's VTBI, into extra table rows.
 */
package com.brivitra.clinical.mar.devices.signoff;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medadmin.DualSignoffFragment;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.devices.services.DeviceMatchPumpBarcode;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A dual signoff fragment that also shows the matched pump device and its start time.
 */
public final class DeviceSignoffFragment extends DualSignoffFragment {
	/**
	 * Shared factory for argument bundles; its keys must stay identical to the ones the lazy
	 * readers below use.
	 */
	public final static ArgsFactory argsFactory = new ArgsFactory(null);
    /**
     * Resolved only on first access, so requireArguments() runs after the fragment has its
     * arguments; a null stored value stays null and suppresses the whole pump section.
     */
    private final Lazy deviceInfo = LazyKt.lazy(new Function0<DeviceMatchPumpBarcode.Response>() {
        @Override
        public final DeviceMatchPumpBarcode.Response invoke() {
            return (DeviceMatchPumpBarcode.Response)DeviceSignoffFragment.this.requireArguments().getSerializable("DualSignoffFragment.device_info");
        }
    });
    /**
     * May resolve to null when no start time was passed; appendExtraSection then omits the start
     * row.
     */
    private final Lazy pumpStart=LazyKt.lazy(new Function0<Date>() {
        @Override
        public final Date invoke() {
            return (Date)DeviceSignoffFragment.this.requireArguments().getSerializable("DualSignoffFragmentpump_start_inst");
        }
    });

    private final DeviceMatchPumpBarcode.Response getDeviceInfo() {
        return (DeviceMatchPumpBarcode.Response)deviceInfo.getValue();
    }

    private final Date getPumpStart() {
        return (Date)pumpStart.getValue();
    }

    @Override
    protected void appendExtraSection(StringBuilder sb, Admin admin) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        Intrinsics.checkNotNullParameter(admin, "admin");
		DeviceMatchPumpBarcode.Response deviceInfo;
        Date pumpStart;
        String myInfusionText;

		if ((deviceInfo = this.getDeviceInfo()) != null) {
			sb.append("<table class=\"med_info\">");
			sb.append("<h3>");
			appendEscaped(sb, getString(MarStrings.pump_info_header));
			sb.append("</h3>");
			super.appendLabeledValueRow(sb, getString(MarStrings.pump_name_label), deviceInfo.getDeviceName());
			myInfusionText =  ((pumpStart = this.getPumpStart()) != null ) ? getHaikuApplication().getEpicLocalizer().formatDate(pumpStart, true) : "";
			if (!TextUtils.isEmpty(myInfusionText)) {
				super.appendLabeledValueRow(sb, this.getString(MarStrings.pump_start_label), myInfusionText);
			}
			if (admin.getVTBI() != null) {
                DateFormatter dateFormatter = getHaikuApplication().getEpicLocalizer();
				String vtbiText;
				// A missing unit or a blank unit title falls back to the default unit string, so
				// the value is never shown without a unit; e.g. VTBI 250 with no unit gives "250 "
				// followed by that default.
				if ((admin.getVTBIUnit() == null) || TextUtils.isEmpty(admin.getVTBIUnit().getTitle())) {
					vtbiText = this.getString(MarStrings.default_vtbi_unit);
				} else {
					vtbiText = admin.getVTBIUnit().getTitle();
				}
				super.appendLabeledValueRow(sb, this.getString(MarStrings.vtbi_label), dateFormatter.formatNumber(admin.getVTBI())+" "+vtbiText);
			}
			sb.append("</table>");
		}
	}

    @Override
    protected String getHeaderTitle() {
        String string = this.requireActivity().getString(MarStrings.verify_infusion_title);
        Intrinsics.checkNotNullExpressionValue(string, "requireActivity().getStr\u2026lsignoff_verify_infusion)");
        return string;
    }

    @Override
    protected String getPumpStartWarning() {
        // Always empty, so this screen supplies no pump start warning text to the base class.
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class ArgsFactory {
        private ArgsFactory() {
        }

        /**
         * orderIDs must be non-null, or the Intrinsics check throws; pump and pumpStart may be
         * null, and the fragment then shows no pump section or no start row.
         */
        public final Bundle buildArgs(ArrayList<String> orderIDs, DeviceMatchPumpBarcode.Response pump, Date pumpStart) {
            Intrinsics.checkNotNullParameter(orderIDs, "orderIDs");
            Bundle bundle = DualSignoffFragment.createArguments(orderIDs);
            bundle.putSerializable("DualSignoffFragment.device_info", pump);
            bundle.putSerializable("DualSignoffFragmentpump_start_inst", pumpStart);
            Intrinsics.checkNotNullExpressionValue(bundle, "getArgsBundle(orderIDs).\u2026ART_INST, pumpStart)\n\t\t\t}");
            return bundle;
        }

        public ArgsFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

	/**
	 * Null-guarded because viewCache is only ever created lazily, if at all.
	 */
	public void clearViewCache() {
		if (viewCache != null) viewCache.clear();
	}

	private HashMap viewCache;

}
