/*
 * Shows a cancelable dialog asking the user to tap a tag for one patient, then passes each NFC
 * intent delivered to this activity to an NfcTagAssigner, which writes a fresh UUID to the tag and
 * stores it against the patient. The patient id and name arrive as intent extras from launch(),
 * and the same two extras are returned with RESULT_OK once a write succeeds, while cancelling the
 * dialog returns RESULT_CANCELED. The assigner is created at the end of onCreate, and onResume,
 * onPause and onStop all rely on it. Each resume re-attaches this activity as listener and enables
 * foreground dispatch, and each stop detaches it again.
 */
package com.brivitra.nfc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.ColorResources;
import app.core.graphics.ColorUtils;
import shared.core.ui.ThemeColors;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;

/**
 * Container Activity for writing a UUID to blank NFC tags, or formatable tags. The
 * generated UUIDs are then bound to specific patients through the
 * {@link NfcTagAssigner} class.
 *
 */
public class AssignNfcTagActivity extends EpicHostActivity implements NfcEventListener {
	private NfcTagAssigner tagAssigner;
	private MessageDisplay messenger;

	private String patientId;
	private String patientName;

	/**
	 * Formats the assignTagTitle string with the name wrapped in a font tag. Because onCreate
	 * HTML-encodes patientName, markup inside a name is shown as text rather than parsed. The two
	 * branches differ only because the fromHtml overload that takes a flags argument exists from
	 * API 24.
	 */
	private CharSequence buildTitleText() {
		// Highlight the patient name in the accent color.
		int accentColor = ColorUtils.resolveColor(this, ColorResources.accentColor);

		if (Build.VERSION.SDK_INT < 24) {
			return Html.fromHtml(getResources().getString(IdResources.assignTagTitle,
					"<font color=\'" + accentColor + "\'>" + patientName + "</font>"));
		}
		return Html.fromHtml(getResources().getString(IdResources.assignTagTitle,
				"<font color=\'" + accentColor + "\'>" + patientName + "</font>"), Html.FROM_HTML_MODE_LEGACY);
	}

    /**
     * Launches this activity for a specific patient.
     * @param act The activity starting this one.
     * @param epicPatientId Epic encounter id of the patient currently being viewed.
     * @param patientName The name of the patient currently being viewed.
     */
    public static void launch(Activity act, String epicPatientId, String patientName) {
        Intent intent = new Intent(act, AssignNfcTagActivity.class);
        intent.putExtra("patientId", epicPatientId); // Pass the encounter id to the tag assigner.
        intent.putExtra("patientName", patientName);
        act.startActivity(intent);
    }

	/**
	 * Goes through the MessageDisplay created in onCreate, so this and the other listener methods
	 * assume onCreate has already run.
	 */
	@Override
	public void showErrorDialog(String title, String message) {
		messenger.showDialog(this, title, message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getEpicSettings() != null) {
			ThemeColors.applyTheme(this, true);
		}
		
		messenger = new MessageDisplay();
		
		// With no extras at all, both patientId and patientName stay null and are passed on as
		// such to the title and the assigner.
		Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            patientId = intentExtras.getString("patientId");
            patientName = intentExtras.getString("patientName");
            // A missing name falls back to the unknownPatient string. A present name is
            // HTML-encoded because buildTitleText embeds it inside markup.
            if(patientName == null){
            	patientName = getResources().getString(IdResources.unknownPatient);
            }else{
            	patientName = TextUtils.htmlEncode(patientName);
            }
        }
        
        TextView title = (TextView)getLayoutInflater().inflate(NfcLayoutIds.layoutTitle, null); 
        title.setText(buildTitleText());
		
		AlertDialog.Builder diag = new AlertDialog.Builder(this);
		diag.setCustomTitle(title);
		// Cancelling the dialog cancels this activity.
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				
			}
		};
		diag.setNegativeButton(IdResources.cancel, listener);
		diag.setOnCancelListener(cancelListener);
		diag.setView(NfcLayoutIds.layoutDialog);
		
		diag.create().show();
		
		// Passing this activity as both listener and host means the assigner's messages and error
		// dialogs come back through showMessage and showErrorDialog.
		tagAssigner = new NfcTagAssigner(this, this, patientId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tagAssigner = null;
		messenger = null;
		patientId = null;
		patientName = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// While a message is on screen, further tag intents are ignored, so a second tap cannot
		// start another write.
		if (messenger.isShowingMessage()) return;
		String action = intent.getAction();

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			// getAssignedTags stays null until the assigner's updated callback has delivered a
			// list. Until then writes are refused, which keeps the duplicate check in writeTag
			// from running without data.
			if (tagAssigner.getAssignedTags() == null) {
				messenger.showMessage(this, getString(IdResources.errorNotReady));
			    return;
			}
			
			// writeTag reports its own failures to this activity. On false the activity stays open
			// and the user can tap another tag.
			Boolean succeeded = tagAssigner.writeTag(this, intent);

            // End this activity once the tag was written, returning the patient.
			if (succeeded) {
				Intent result = new Intent();
				result.putExtra("patientId", patientId);
				result.putExtra("patientName", patientName);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch is only allowed while the activity is resumed, so it is paired with
		// enableForeground in onResume.
		tagAssigner.disableForeground(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!NfcUtils.isNfcEnabled(this)) {
            // Close this activity when NFC is not available.
            finish();
            return;
		}
		
		// onStop clears the assigner's listener and resource delegate, so both must be set again
		// on every resume before tags or updates are handled.
		tagAssigner.attachListener(this);
		tagAssigner.enableForeground(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		tagAssigner.detach();
	}
	
	@Override
	public void showMessage(String message) {
		messenger.showMessage(this, message);
	}
	
	@Override
	public void onScansLoaded() {
		// Nothing to do here.
	}
	@Override
	public Location getLocation() {
		return null; // Will not be recording scans, no location needed.
	}
	@Override
	public void onAssignmentsLoaded() {
		// Nothing to do here.
		
	}
}
