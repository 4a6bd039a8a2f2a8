/*
 * Presents a single-choice dialog of allowed contact types for one patient encounter and sends the
 * chosen type's ID to the server. show adds an instance with no view to the parent's child
 * fragment manager, and onCreate reads the arguments and builds the dialog at once from two
 * parallel separator-delimited lists. Confirming sends the EditContactType command and stores the
 * chosen ID in shared preferences. The command response, a cancel or a pause then removes the
 * fragment. Both show and removeFragment find the single instance by its tag, which is the class
 * name.
 */
package com.brivitra.haiku.android.solberen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.solberen.command.EditContactType;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserListener;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EditContactTypeFragment extends BaseFragment<Object, FragmentContainer>
{

    /**
     * Delimiter between entries of both allowed-list strings; the two lists must use it so that
     * entries line up by position.
     */
    private static final String separator = Character.toString((char) 6);
    private String patientId;
    private String encounterDAT;

    /**
     * Separator-joined IDs that run parallel to allowedLctNameList: the nth ID belongs to the nth
     * name, so both lists need the same number of entries.
     */
    private String allowedLctIdList;
    private String allowedLctNameList;

    /**
     * Kept so onPause can dismiss the dialog; it stays null until showSelectionDialog runs.
     */
    private AlertDialog selectionDialog;

    /**
     * Contact type ID stored before the current selection, restored if the server reports an
     * error; null when none was stored.
     */
    private String previousLctId;

    /**
     * Adds a new instance only when none is tagged with this class name, so repeated calls while
     * one exists do nothing. adminInfo must supply the allowedLctIdList and allowedLctNameList
     * entries, which newInstance copies into the arguments.
     */
    public static <marRefreshNeeded extends Fragment & WebViewBrowserListener> void show(marRefreshNeeded parent, String patientId, String encounterDAT, Map<String, String> adminInfo)
    {

        EditContactTypeFragment fragment = (EditContactTypeFragment)parent.getChildFragmentManager().findFragmentByTag(EditContactTypeFragment.class.getName());
        if(fragment == null)
        {
            fragment = newInstance(adminInfo, patientId, encounterDAT);

            FragmentManager fragmentManager = parent.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, EditContactTypeFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Acts only while a host activity exists. The busy indicator shown here is hidden again in
     * onEditContactType. The ID is written with commit() right after the command is sent, before
     * the server's answer is known.
     */
    private void saveSelectedLctId(String selectedLctId)
    {
        if(this.getHostActivity() != null)
        {
            BusyIndicator.show(this);
            sendEditContactTypeCommand(selectedLctId);

            // Save id in shared preferences
            SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("AdminInfoPreferences", Context.MODE_PRIVATE);
            previousLctId = sharedPreferences.getString("NewLctID", null);
            sharedPreferences.edit().putString("NewLctID", selectedLctId).commit();
        }
    }

    /**
     * Accepts null, so onPause can call it even if the dialog was never built.
     */
    private void dismissDialog(AlertDialog dialog)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void showSelectionDialog()
    {
        // Names are shown alphabetically while each ID stays paired with its name. Example: names
        // [Visit, Call] with IDs [7, 3] map Visit→7 and Call→3; sorting gives names [Call, Visit],
        // and the IDs rebuilt from the map become [3, 7].
        String[] lctIdList = this.allowedLctIdList.split(separator);
        String[] lctNameList = this.allowedLctNameList.split(separator);

        // Name-to-ID map that restores the pairing after the names are sorted in place.
        Map<String, String> lctIdMap = new HashMap<>();
        for (int i = 0; i < lctIdList.length; i++)
        {
            lctIdMap.put(lctNameList[i], lctIdList[i]);
        }

        // Sort names, then reorder ids so that indexes still match
        Arrays.sort(lctNameList);
        for (int i = 0; i < lctIdList.length; i++)
        {
            lctIdList[i] = lctIdMap.get(lctNameList[i]);
        }

        // Dialog asking the user to choose from the allowed list
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(this.getString(StringIds.editContactTypeTitle));
        builder.setNegativeButton(this.getString(StringIds.editContactTypeCancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                closeDialog();
            }
        });
        builder.setPositiveButton(this.getString(StringIds.editContactTypeConfirm), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // The list starts with position 0 checked, so pos indexes lctIdList, which was
                // reordered to match the sorted names on screen.
                int pos = alertDialog.getListView().getCheckedItemPosition();
                saveSelectedLctId(lctIdList[pos]);
            }
        });
        // No item listener is needed, because the choice is read from the list view only when
        // Confirm is pressed. A cancel, such as the back key, also closes the
        // WebViewBrowserListener, while the Cancel button only removes this fragment.
        builder.setSingleChoiceItems(lctNameList, 0, null).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifyCancelled();
                closeDialog();
            }
        });
        selectionDialog = builder.create();
        // The list view is taken after create() so its divider can be styled before show().
        ListView lv = selectionDialog.getListView();
        lv.setDivider(new ColorDrawable(Color.GRAY));
        lv.setDividerHeight(1);
        // Touching outside does not dismiss the dialog, so it ends only through its buttons or a
        // cancel.
        selectionDialog.setCanceledOnTouchOutside(false);

        selectionDialog.show();
    }

    private void sendEditContactTypeCommand(String selectedLctId)
    {
        EditContactType.Request request = new EditContactType.Request();
        request.setEptID(this.patientId);
        request.setEptDAT(this.encounterDAT);
        request.setSelectedLctID(selectedLctId);

        Command<EditContactType.Request, EditContactType.Response>
                command = getEpicConnection().createCommand("Epic.Mobile.HomeHealth.EditContactType", request, EditContactType.Response.class);
        // The command carries SuppressConnectionErrors. The method in this class annotated with
        // the same service name, onEditContactType, handles its result.
        command.addOption(ConnectionOption.SuppressConnectionErrors);

        command.beginExecuteWithEvents(this);
    }

    /**
     * Stores the patient, the encounter and both allowed lists under the keys that onCreate reads
     * back, so an instance rebuilt by the system gets the same state from its arguments.
     */
    private static EditContactTypeFragment newInstance(Map<String, String> adminInfo, String patientId, String encounterDAT)
    {
        Bundle args = new Bundle();
        args.putString("patientID", patientId);
        args.putString("encounterDAT", encounterDAT);
        args.putString("AllowedLctIdList", adminInfo.get("allowedLctIdList"));
        args.putString("AllowedLctNameList", adminInfo.get("allowedLctNameList"));

        EditContactTypeFragment fragment = new EditContactTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the WebViewBrowserListener provided for this fragment and closes it; this runs on
     * cancel and after a successful edit.
     */
    private void notifyCancelled()
    {
        ActivityServiceLocator.get(this, WebViewBrowserListener.class).close();
    }

    private void closeDialog()
    {
        // getFragmentManager returns null once the fragment is detached, and then nothing is
        // removed.
        if(getFragmentManager() != null)
        {
            removeFragment(getFragmentManager());
        }
    }

    private static void removeFragment(FragmentManager fragmentManager) {
        // Looks up the instance by tag, so the call does nothing when no tagged fragment is
        // present.
        EditContactTypeFragment fragment = (EditContactTypeFragment)fragmentManager.findFragmentByTag(EditContactTypeFragment.class.getName());
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // Arguments are required, since they carry the encounter and lists; without them the
        // fragment fails at once.
        if (args == null) {
            throw new IllegalStateException("Bundle args cannot be null for " + EditContactTypeFragment.class.getName());
        }

        this.patientId = args.getString("patientID");
        this.encounterDAT = args.getString("encounterDAT");

        this.allowedLctIdList = args.getString("AllowedLctIdList");
        this.allowedLctNameList = args.getString("AllowedLctNameList");

        // The dialog is built here because the fragment never creates a view of its own.
        if (this.getHostActivity() != null)
        {
            showSelectionDialog();
        }
    }

    @ServiceName(name = "Epic.Mobile.HomeHealth.EditContactType")
    protected void onEditContactType(Command<EditContactType.Request, EditContactType.Response> command)
    {
        // On error the user sees a short toast and the error is logged. The fragment is removed,
        // but the WebViewBrowserListener stays open, unlike on success.
        if (command.hasError())
        {
            Toast.makeText(this.getHostActivity(), this.getString(StringIds.editContactTypeError), Toast.LENGTH_SHORT).show();
            Log.e("editContactType_error", command.getError().toString());
            // Restore the ID stored before this selection; a null value removes the entry.
            this.getHostActivity().getSharedPreferences("AdminInfoPreferences", Context.MODE_PRIVATE).edit().putString("NewLctID", previousLctId).commit();
            BusyIndicator.hide(this);
            closeDialog();
        }
        else
        {
            EditContactType.Response editContactTypeResponse = command.getResponse();

            // On success the busy indicator is hidden, the WebViewBrowserListener is closed and
            // the fragment is removed.
            BusyIndicator.hide(this);
            notifyCancelled();
            closeDialog();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pausing always ends the flow: the dialog is dismissed and the fragment removed, so the
        // selection is not shown again when the activity resumes.
        dismissDialog(selectionDialog);
        closeDialog();
    }

    @Override
    public View getView()
    {
        // Returning null here and from onCreateView keeps this fragment without a view; it only
        // hosts the dialog and the command.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }
}
