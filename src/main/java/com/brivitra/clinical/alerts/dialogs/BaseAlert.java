/*
 * Base for the modal alerts. createDialog inflates a shared layout, asks the subclass for
 * severity, message, buttons, field section and title, and wraps the result in a non-cancelable
 * AppCompatDialog. Subclasses register up to three buttons through addButton or putButton, which
 * fill the primary, secondary and tertiary slots of buttonActions. A button click refreshes the
 * application session and passes that slot's result to dismissWithResult. dismissWithResult stamps
 * the AlertModel with time, type and action and then notifies the listener, so setListener and any
 * setModel must happen before the user can click.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.alerts.AlertLayouts;
import com.brivitra.clinical.alerts.AlertResultListener;
import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.StackingButtonBarLayout;
import com.brivitra.clinical.alerts.StyleResourceIds;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.ScanValidationResult;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAlert
{
  /**
   * Kept only so setPrimaryEnabled can toggle it; it stays null until createDialog finds a primary
   * action.
   */
  private Button primaryButton;
  /**
   * Read by the default getMessage, so it supplies the body text rather than the title.
   */
  protected int titleResId;
  /**
   * Read by the default getTitle, so it supplies the title text.
   */
  protected int messageResId;

  // Button slots: -1 primary, -2 secondary, -3 tertiary
  private HashMap<Integer, ButtonAction> buttonActions = new HashMap<>();
  protected Context context;
  protected AlertModel model;
  protected AlertResultListener listener;
  private View contentView;

  /**
   * Each slot has its own listener that looks up its result at click time, so a later putButton
   * shift changes what a button reports. The cast requires the application object to be a
   * HaikuApplication.
   */
  View.OnClickListener secondaryClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
      {
      HaikuApplication application = (HaikuApplication) getContext().getApplicationContext();
      application.refreshSession();
      // An empty slot -2 would throw NullPointerException here, but createButton only attaches
      // this listener when that slot is filled.
      AlertResult result = buttonActions.get( -2 ).getResult();
      dismissWithResult( result );
      }
  };

  View.OnClickListener tertiaryClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
      {
      HaikuApplication application = (HaikuApplication) getContext().getApplicationContext();
      application.refreshSession();
      AlertResult result = buttonActions.get( -3 ).getResult();
      dismissWithResult( result );
      }
  };


  View.OnClickListener primaryClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
      {
      HaikuApplication application = (HaikuApplication) getContext().getApplicationContext();
      application.refreshSession();
      AlertResult result = buttonActions.get( -1 ).getResult();
      dismissWithResult( result );
      }
  };

  /**
   * Starts with an empty AlertModel; setModel can replace it, and subclasses such as
   * BarcodeNoMatchAlert fill it in their constructors.
   */
  protected BaseAlert(Context context)
    {
    this.model = new AlertModel();
    this.context = context;
    }

  private void notifyListener(AlertResult alertResult)
    {
    if( listener != null )
      {
      listener.onAlertResult( alertResult );
      }
    }

  private void setContentView(View contentView)
    {
    this.contentView = contentView;
    }

  /**
   * Returns null and leaves the layout's button untouched when the slot has no action; otherwise
   * it shows the button, labels it and wires the slot's listener.
   */
  private Button createButton(View contentView, int actionId, int buttonId, ButtonAction buttonAction, View.OnClickListener clickListener)
    {
    Button button = null;

    if( buttonActions.get( actionId ) != null )
      {
      button = (Button)contentView.findViewById(buttonId);
      button.setVisibility( View.VISIBLE );
      button.setText( getButtonLabel( buttonAction ) );
      button.setOnClickListener( clickListener );
      }
    return button;
    }

  /**
   * The severity layout is inflated into severityContainer as its parent; CriticalDose also
   * reveals a separate indicator view in addition to its own layout.
   */
  private void inflateBody(View contentView)
    {
    if( getSeverity() == AlertSeverity.CriticalDose )
      {
      contentView.findViewById(AlertIds.criticalDoseIndicator).setVisibility(View.VISIBLE);
      }

    ViewGroup bodyView = (ViewGroup)contentView.findViewById(AlertIds.severityContainer);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate( getLayoutForSeverity( getSeverity() ), bodyView);
    }

  /**
   * A null severity, and any value not listed such as NotSpecified, falls back to the
   * not-specified layout.
   */
  public static int getLayoutForSeverity(AlertSeverity alertSeverity)
    {
    if( alertSeverity == null )
      {
      return AlertLayouts.severityNotSpecified;
      }
    switch( alertSeverity )
      {
      case CriticalDose:
        return AlertLayouts.severityCriticalDose;
      case Critical:
        return AlertLayouts.severityCritical;
      case VeryImportant:
        return AlertLayouts.severityVeryImportant;
      case Important:
        return AlertLayouts.severityImportant;
      default:
        return AlertLayouts.severityNotSpecified;
      }
    }

  /**
   * Explicit button text wins; null or empty text falls back to the label for the button type,
   * which is how two-argument ButtonActions get their labels.
   */
  private String getButtonLabel(ButtonAction buttonAction)
    {
    String buttonLabel = buttonAction.getText();
    if( !TextUtils.isEmpty( buttonLabel ) )
      {
      return buttonLabel;
      }

    return getButtonText( buttonAction.getType() );
    }

  protected void clearReason()
    {
    model.setReason( null );
    }

  /**
   * Rejects every scan with the scanNotAllowed message unless a subclass reports itself blocked,
   * in which case it returns null. With the default isBlocked, every scan is rejected.
   */
  public ScanValidationResult validateScan(BarcodeScanningDelegateReturnCode delegateScanCode, ScanResultType type, ScanResult scanResult)
    {
    if( ! isBlocked() )
      {
      return new ScanValidationResult(getContext().getString(ResourceIds.scanNotAllowed), "");
      }
    else
      {
      return null;
      }
    }

  public void setListener(AlertResultListener listener)
    {
    this.listener = listener;
    }

  public void setModel(AlertModel model)
    {
    this.model = model;
    }

  protected void setPrimaryEnabled(boolean b)
    {
    if( this.primaryButton != null )
      {
      this.primaryButton.setEnabled(b);
      }
    }

  /**
   * Pushes the new action into the primary slot and shifts existing ones down. After adding A, B
   * and C in that order, C is primary, B is secondary and A is tertiary. Once the tertiary slot is
   * taken, every further call returns false and changes nothing.
   */
  protected boolean putButton(ButtonAction buttonAction)
    {
    if( buttonActions.containsKey( -3 ) )
      {
      return false;
      }

    // The order matters: -2 must move to -3 before -1 overwrites -2.
    if( buttonActions.containsKey( -2 ) )
      {
      buttonActions.put( -3, buttonActions.get( -2 ) );
      }

    if( buttonActions.containsKey( -1 ) )
      {
      buttonActions.put( -2, buttonActions.get( -1 ) );
      }

    buttonActions.put( -1, buttonAction );

    return true;
    }

  protected boolean addButton(AlertButtonType alertButtonType, AlertResult alertResult)
    {
    return putButton( new ButtonAction( alertResult, alertButtonType ) );
    }

  /**
   * Called from createDialog, which never clears buttonActions, so repeated createDialog calls add
   * the subclass's buttons again until the slots are full.
   */
  protected abstract void addButtons();

  /**
   * Records the outcome on the model and then notifies the listener, so the listener always sees
   * the updated time, type and action. It does not close the dialog returned by createDialog. A
   * null result throws NullPointerException at the switch.
   */
  public void dismissWithResult(AlertResult alertResult)
    {
    model.setOverrideTime( new Date() );
    model.setType( getAlertType() );

    // For example, Continue or OK records Override and calls onOverride, while Retry, Positive and
    // the custom choices fall to default and record None.
    switch( alertResult )
      {
      case Cancel:
      case GoBack:
      case No:
        model.setAction(AlertAction.CancelAlert);
        clearReason();
        break;
      case ScanOverride:
        model.setAction(AlertAction.BarcodeScan);
        break;
      case PartialPackage:
        model.setAction( AlertAction.UsePartialPackage );
        break;
      case BackDocument:
      case Override:
      case Yes:
      case OK:
      case Prepare:
      case Continue:
        model.setAction(AlertAction.Override);
        onOverride();
        break;
      default:
        model.setAction( AlertAction.None );
      }

    notifyListener(alertResult);
    }

  protected abstract void populateFieldSection(LinearLayout linearLayout);

  public View getContentView()
    {
    return contentView;
    }

  public AlertModel getModel()
    {
    return model;
    }

  protected AlertSeverity getSeverity()
    {
    return AlertSeverity.NotSpecified;
    }

  public AlertType getAlertType()
    {
    return AlertType.Unknown;
    }

  /**
   * Resolves a button type to a label. The CustomChoice types delegate to the overridable
   * choice-text methods. Unlisted types such as Positive leave labelId at -1 and yield an empty
   * string.
   */
  protected String getButtonText(AlertButtonType alertButtonType)
    {
    int labelId = -1;

    switch( alertButtonType )
      {
      case OK:
        labelId = ResourceIds.ok;
        break;
      case Accept:
        labelId = ResourceIds.accept;
        break;
      case Cancel:
        labelId = ResourceIds.cancel;
        break;
      case Retry:
        labelId = ResourceIds.retry;
        break;
      case Yes:
        labelId = ResourceIds.yes;
        break;
      case No:
        labelId = ResourceIds.no;
        break;
      case NewAdmin:
        labelId = ResourceIds.newAdmin;
        break;
      case EditAdmin:
        labelId = ResourceIds.editAdmin;
        break;
      case Continue:
        labelId = ResourceIds.continueLabel;
        break;
      case GoBack:
        labelId = ResourceIds.goBack;
        break;
      case ContinueAnyway:
        labelId = ResourceIds.continueAnyway;
        break;
      case Refresh:
        labelId = ResourceIds.refresh;
        break;
      case BackDocument:
        labelId = ResourceIds.backDocument;
        break;
      case Prepare:
        labelId = ResourceIds.prepare;
        break;
      case DiscardAndContinue:
        labelId = ResourceIds.discardAndContinue;
        break;
      case PartialPackage:
        labelId = ResourceIds.partialPackage;
        break;
      case CustomChoicePrimary:
        return getPrimaryChoiceText();
      case CustomChoiceSecondary:
        return getSecondaryChoiceText();
      case CustomChoiceTertiary:
        return getTertiaryChoiceText();
      case SelectPrevious:
        labelId = ResourceIds.selectPrevious;
        break;
      case BreakAssociation:
        labelId = ResourceIds.breakAssociation;
        break;
      case Keep:
        labelId = ResourceIds.keep;
        break;
      case Disassociate:
        labelId = ResourceIds.disassociate;
        break;
      case ReplaceDose:
        labelId = ResourceIds.replaceDose;
        break;
      case AddDose:
        labelId = ResourceIds.addDose;
        break;
      case Add:
        labelId = ResourceIds.add;
        break;
      case Move:
        labelId = ResourceIds.move;
        break;
      }

    if( labelId != -1 )
      {
      return getContext().getString(labelId);
      }
    return "";
    }

  public Context getContext()
    {
    return this.context;
  }

  /**
   * The build order matters: addButtons must fill buttonActions before the createButton calls, and
   * the primary button is remembered only if its slot is filled.
   */
  public AppCompatDialog createDialog()
    {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    View view = inflater.inflate( AlertLayouts.alertDialog, null );

    inflateBody( view );

    String messageText = getMessage();

    TextView messageView = (TextView)view.findViewById(AlertIds.alertMessage);
    if( !TextUtils.isEmpty( messageText ) )
      {
      messageView.setVisibility( View.VISIBLE );
      messageView.setText( messageText );

      RoverToolTipViewGroup.setToolTip( messageView, messageText );
      }
    else
      {
      messageView.setVisibility( View.GONE );
      }

    addButtons();

    Button primaryButton = createButton( view, -1, AlertIds.primaryButton, buttonActions.get( -1 ), primaryClickListener );
    if( primaryButton != null )
      {
      this.primaryButton = primaryButton;
      }

    // Only the primary button is kept; the secondary and tertiary buttons are created just for
    // their visibility, label and listener.
    createButton( view, -3, AlertIds.tertiaryButton, buttonActions.get( -3 ), tertiaryClickListener );

    createButton( view, -2, AlertIds.secondaryButton, buttonActions.get( -2 ), secondaryClickListener );

    if( shouldStackVertically() )
      {
      StackingButtonBarLayout buttonBar = (StackingButtonBarLayout)view.findViewById(AlertIds.buttonBar);
      buttonBar.setOverrideStackAlwaysVertical( true );
      }

    populateFieldSection((LinearLayout)view.findViewById(AlertIds.fieldSection));

    // A null title replaces the title container's contents with createCustomView, so a subclass
    // returning null must also supply getCustomContent. getTitle is called twice, so it should
    // return the same value each time.
    if( getTitle() != null)
      {
      TextView titleView = (TextView)view.findViewById(AlertIds.alertTitle);
      titleView.setText( getTitle() );
      }
    else
      {
      FrameLayout container = (FrameLayout)view.findViewById(AlertIds.titleContainer);
      container.removeAllViews();
      container.addView( createCustomView() );
      }

    AppCompatDialog dialog = new AppCompatDialog( getContext() );
    // The layout carries its own title view.
    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setContentView(view);
    setContentView( view);
    // MATCH_PARENT stretches the dialog to the window width.
    dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    // Back presses and outside touches no longer cancel the dialog, so the user must answer with a
    // button.
    dialog.setCancelable( false );
    dialog.setCanceledOnTouchOutside( false );
    // Any down, up or move touch on the window keeps the session alive, but only while an
    // authenticated connection exists. Returning false leaves the touch for normal handling.
    dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
        {
        HaikuApplication application = (HaikuApplication) getContext().getApplicationContext();

        if(application.getEpicConnection() != null && application.getEpicConnection().isConnectionAuthenticated())
          {
          int action = event.getAction();
          if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)
            {
            application.refreshSession();
            }
          }

        return false;
        }
    });
    return dialog;
    }

  /**
   * Reads messageResId, so with the int TextAlert constructors the first id becomes the title.
   */
  protected String getTitle()
    {
    return context.getResources().getString( messageResId );
    }

  protected View createCustomView()
    {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View view = inflater.inflate( AlertLayouts.customContent, null );
    ViewGroup container = (ViewGroup)view.findViewById( AlertIds.customContentContainer );

    container.addView( getCustomContent() );

    return view;
    }

  protected String getMessage()
    {
    return context.getResources().getString( titleResId );
    }

  public boolean isBlocked()
    {
    return false;
    }

  /**
   * Reason uses its own label resource; every other field type takes its title from
   * AdminFieldType.fieldTitleForFieldType.
   */
  protected TextView createFieldLabel(AdminFieldType adminFieldType)
    {
    TextView textView = new TextView(getContext());
    textView.setTextAppearance(getContext(), StyleResourceIds.styleResourceId);

    int labelTextId = (adminFieldType == AdminFieldType.Reason ? ResourceIds.reason : AdminFieldType.fieldTitleForFieldType(adminFieldType));
    textView.setText(labelTextId);

    return textView;
    }

  protected View getCustomContent()
    {
    return null;
    }


  /**
   * Follows the same path as pressing a Cancel button except for the session refresh: it records
   * CancelAlert, clears the reason and notifies the listener.
   */
  public void cancel()
    {
    dismissWithResult( AlertResult.Cancel );
    }

  protected boolean shouldStackVertically()
    {
    return false;
    }

  /**
   * A hook run inside dismissWithResult for override-type results, after the action is set and
   * before the listener is notified.
   */
  protected void onOverride()
    {

    }

  public List<AlertModel> getAlertHistory()
    {
    return null;
    }

  /**
   * Default labels for the CustomChoice button types; a subclass that adds those buttons must
   * override them or the buttons show empty text.
   */
  public String getPrimaryChoiceText()
    {
    return "";
    }

  public String getSecondaryChoiceText()
    {
    return "";
    }

  public String getTertiaryChoiceText()
    {
    return "";
    }
}
