/*
 * A dialog that logs in again for the user in the given root settings and then sets the department
 * from its arguments on the server. The base class authenticates using getLoginText, the root
 * login ID, over the connection from openConnection. handleAuthentication stores the new root
 * settings and sends a SetDepartment command with the department's ID. DepartmentResponseHandler
 * builds the new department settings from the reply, copies contextual objects from the old
 * settings into the new ones, and reports both to the parent fragment. The new root and department
 * settings are saved with the instance state and restored in onCreate.
 */
package com.brivitra.haiku.android.authentication.accounts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.ConnectionFactory;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.util.BasicSettingsProvider;

/**
 * Authenticates the user and sets the department from the arguments on the backend.
 */
public class DepartmentDialog
   extends BaseAccountFragment
{
   /**
    * Interface the parent fragment of {@link DepartmentDialog} must implement in
    * order to provide callbacks.
    */
   public interface DepartmentDialogListener
   {
      /**
       * Called by {@link DepartmentDialog} when the department was set
       * successfully.
       *
       * @param dialog the dialog
       * @param connection the connection
       * @param rootSettings the new root {@link EpicSettings}
       * @param departmentSettings the new department {@link EpicSettings}
       */
      void onDepartmentSelected(
         DialogInterface dialog,
         Connection connection,
         EpicSettings rootSettings,
         EpicSettings departmentSettings);
      
      /**
       * Called by {@link DepartmentDialog} when the user cancels the dialog.
       *
       * @param dialog the dialog
       */
      void onCancelled(DialogInterface dialog);
   }
   
   /**
    * Static, so it holds no dialog reference. The dialog passed to beginExecute comes back as the
    * first argument of didFinish.
    */
   private static class DepartmentResponseHandler
      extends ServiceCallback<SetDepartment.Request, SetDepartment.Response, DepartmentDialog>
   {
      private final Connection    connection;
      /**
       * The root settings from authentication; only the server version is read from them when
       * building the department settings.
       */
      private final EpicSettings  settings;
      
      @Override
      public void didFinish(
         DepartmentDialog dialog,
         Command<SetDepartment.Request, SetDepartment.Response> command)
      {
         if (command.hasError())
         {
            dialog.handleCommandError();
         }
         else
         {
            SetDepartment.Response response = command.getResponse();
            // Relies on handleAuthentication having set newRootSettings before the command was
            // sent, because that value becomes the parent of the new department settings.
            dialog.newDepartmentSettings = new EpicSettings(
               dialog.newRootSettings,
               ContextType.DEPARTMENT,
               response.getResult(),
               HaikuSecurityUtils.createSecurityPointProvider(response.getResult()),
               new HaikuSecurityUtils.HaikuMenuActionProvider(),
               new BasicSettingsProvider(
                  response.getResult(),
                  settings.getServerInfo().getVersion()),
               null);
            // The department object is carried over from the settings in the arguments, since only
            // the result data comes from the reply.
            dialog.newDepartmentSettings.setDepartment(dialog.departmentSettings.getDepartment());
            // Contextual objects move from the old root to the new root and from the old
            // department to the new department, so nothing attached to the previous context is
            // lost.
            EpicSettings.copyContextualObjects(dialog.rootSettings, dialog.newRootSettings);
            EpicSettings.copyContextualObjects(dialog.departmentSettings, dialog.newDepartmentSettings);
            dialog.notifyDepartmentChanged(connection);
         }
      }
      
      private DepartmentResponseHandler(
         Connection connection,
         EpicSettings settings)
      {
         this.connection = connection;
         this.settings = settings;
      }
   }
   
   /**
    * Creates a new connection to Haiku.
    *
    * @param context the application
    * @return the connection
    */
   public static Connection createConnection(HaikuApplication context)
   {
      // Uses the application and its server address, passing null as the third argument to
      // ConnectionFactory.create.
      return ConnectionFactory.create(context, getServerAddress(context), null);
   }
   
   /**
    * Creates a new {@link Bundle} to pass as constructor args for a new
    * {@link DepartmentDialog}.
    *
    * @param rootSettings the existing root context
    * @param departmentSettings the existing department context
    * @param message an optional message
    * @return the {@link Bundle}
    */
   public static Bundle newArguments(
      EpicSettings rootSettings,
      EpicSettings departmentSettings,
      String message)
   {
      Bundle args = new Bundle();
      args.putSerializable("ROOT", rootSettings);
      args.putSerializable("DEPT", departmentSettings);
      args.putString("Message", message);
      return args;
   }
   
   private DepartmentDialogListener listener;
   private String            message;
   private EpicSettings      rootSettings;
   private EpicSettings      departmentSettings;
   private EpicSettings      newRootSettings;
   private EpicSettings      newDepartmentSettings;
   
   /**
    * getDialog can be null if the fragment is not currently shown as a dialog.
    */
   private void notifyDepartmentChanged(Connection connection)
   {
      listener.onDepartmentSelected(
         getDialog(),
         connection,
         newRootSettings,
         newDepartmentSettings);
   }
   
   private void setDepartment(
      Connection connection,
      EpicSettings keySave)
   {
      // Sends the ID of the department taken from the arguments, not one chosen in this dialog.
      SetDepartment.createCommand(
         connection,
         departmentSettings.getDepartment().getID())
         .beginExecute(this, new DepartmentResponseHandler(connection, keySave));
   }
   
   @Override
   protected int getLayoutId()
   {
      return R.layout.dialog_department;
   }
   
   @Override
   protected int getSubmitLabelId()
   {
      return R.string.log_in;
   }
   
   @Override
   protected void handleAuthentication(
      AuthenticationRequest request,
      Connection connection,
      AuthenticationResult clientKeys,
      EpicSettings rootSettings,
      CommandError offlineInfo)
   {
      // Stored before the command is sent because the response handler reads it from the dialog.
      newRootSettings = rootSettings;
      setDepartment(connection, rootSettings);
   }
   
   @Override
   protected Connection openConnection()
   {
      return createConnection((HaikuApplication) getActivity().getApplication());
   }

   @Override
   protected String getLoginText()
   {
      return rootSettings.getLoginID();
   }
   
   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      
      // The dialog must be a child of a fragment that implements DepartmentDialogListener,
      // otherwise attaching fails at once.
      if (!(getParentFragment() instanceof DepartmentDialogListener))
         throw new UnsupportedOperationException(
            "Parent fragment must implement callback methods.");
      
      this.listener = (DepartmentDialogListener) getParentFragment();
   }
   
   @Override
   public void onCancel(DialogInterface dialog)
   {
      super.onCancel(dialog);
      
      listener.onCancelled(dialog);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
      
      this.rootSettings = (EpicSettings) getArguments().getSerializable("ROOT");
      // Rebuilt from the serialized department settings together with the root settings read just
      // above, so it depends on "ROOT" being read first.
      this.departmentSettings = new EpicSettings(
         (EpicSettings) getArguments().getSerializable("DEPT"),
         this.rootSettings);
      
      this.message = getArguments().getString("Message");
      
      if (savedInstanceState != null)
      {
         this.newRootSettings = (EpicSettings) savedInstanceState.getSerializable("NEW_ROOT");
         EpicSettings newDept = (EpicSettings) savedInstanceState.getSerializable("NEW_DEPT");
         
         // The new department settings are restored only when both saved values exist, e.g. after
         // rotation once the department was set. Before that both stay null.
         if (newRootSettings != null && newDept != null)
            this.newDepartmentSettings = new EpicSettings(newDept, this.newRootSettings);
      }
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      outState.putSerializable("NEW_ROOT", newRootSettings);
      outState.putSerializable("NEW_DEPT", newDepartmentSettings);
   }
   
   @Override
   public void onViewCreated(
      View view,
      Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      
      TextView usernameReadOnly = view.findViewById(R.id.username);
      // Fills the read-only user name from the "ContextUserName" setting.
      usernameReadOnly.setText(getEpicSettings().getSetting("ContextUserName"));
      
      // An empty or null message leaves the subtitle as the layout defines it.
      if (!TextUtils.isEmpty(message))
      {
         TextView messageView = view.findViewById(R.id.subtitle);
         messageView.setVisibility(View.VISIBLE);
         messageView.setText(message);
      }
   }
}
