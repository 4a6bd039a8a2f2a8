package com.brivitra.inbasket.patientcalls;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.activities.HaikuServerReportActivity;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.web.InBasketWebViewClient;

public class NoteLinkWebViewClient extends InBasketWebViewClient
{
	private Patient patient;
	private EpicSettings settings;
	
	public NoteLinkWebViewClient(Context ctx, boolean openOthersInBrowser, Patient patient, EpicSettings settings)
	{
		super(ctx, openOthersInBrowser);
		this.patient=patient;
		this.settings=settings;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if(TextHelper.startsWithIgnoreCase(url, "epic://Note"))
		{
			Uri uri=Uri.parse(url);
			String csn=uri.getQueryParameter("id");
			String dat=uri.getQueryParameter("dat");
			GetReportHTMLIdentifier reportIdentifier=GetReportHTMLIdentifier.forReportTypeRequest(patient.getID(), dat, csn,settings,ReportType.NoteReport);
			final CharSequence bannerText=new PatientBannerFormatter(getContext()).format(PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT, patient, true, false);
			getContext().startActivity(HaikuServerReportActivity.createIntent(getContext(),reportIdentifier,InbasketResourceIds.note_report_title,bannerText));
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
	
}
