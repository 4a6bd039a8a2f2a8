/*
 * Shows one staff message in full. initViews fills the subject, time, body, recipients, action-due
 * date, an optional HTML body and call-back details from the loaded StaffMessage, then hands over
 * to the base fragment. Call-back details come from buildCallInformation. It reads the newer
 * call-me fields when the connection reports the IB_CALL_ME capability, and the legacy callme
 * fields otherwise.
 */
package com.brivitra.inbasket.staff;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.LegacyMessageFragment;
import com.brivitra.inbasket.model.CallInformation;
import com.brivitra.inbasket.model.MessageBuilder;

public class StaffMessageDetailFragment extends LegacyMessageFragment<StaffMessageSummaryImpl, StaffMessage>
{
    @Override
    public int getLayoutId()
    {
        return InBasketLayouts.staff_message_detail;
    }

    public CallInformation buildCallInformation()
    {
        CallInformation info = new CallInformation();
        StaffMessage message = getMessage();

        // With the capability, the server supplies the flag, number and error text separately, and
        // they are copied without checks.
        if (getEpicConnection().hasCapability(HaikuCapability.IB_CALL_ME))
        {
            info.setShouldCallMe(message.getCallMeFlag());
            info.setPhoneErrorMessage(message.getPhoneNumberErr());
            info.setPhoneNumber(message.getPhoneNumber());
        }
        else
        {
            info.setShouldCallMe(message.getCallMeFlag());
            // On the legacy path the raw number is checked on the device. If it is not a global
            // phone number, the raw text becomes the error message instead, so exactly one of
            // number or error is set.
            if (PhoneNumberUtils.isGlobalPhoneNumber(message.getPhoneNumber()))
            {
                info.setPhoneNumber(message.getPhoneNumber());
            }
            else
            {
                info.setPhoneErrorMessage(message.getPhoneNumber());
            }
        }

        return info;
    }

    @Override
    protected void initViews()
    {
        // Nothing is bound until a message is loaded, and in that case super.initViews is skipped
        // too.
        if (getMessage() == null)
        {
            return;
        }

        StaffMessage message = getMessage();
        TextView subjectTextView = (TextView) rootView.findViewById(InBasketIds.message_subject);
        TextView timeTextView = (TextView) rootView.findViewById(InBasketIds.message_time);
        TextView actionDueView = (TextView) rootView.findViewById(InBasketIds.action_due);
        TextView bodyTextView = (TextView) rootView.findViewById(InBasketIds.message_body);
        WebView htmlBody = (WebView) rootView.findViewById(InBasketIds.html_body);

        bodyTextView.setText(TextHelper.brToNewline(message.getBody()));

        subjectTextView.setText(message.getSubject());

        MessageBuilder builder = new MessageBuilder();
        builder.setSenderName(message.getSenderName());
        builder.setToDescription(getMessage().getToDescription());
        builder.setCcDescription(getMessage().getCcDescription());

        bindDetailsToRoot(builder.build());

        timeTextView.setText(message.getTime());

        if (!TextUtils.isEmpty(message.getActionDue()))
        {
            actionDueView.setText(message.getActionDue());
            // Overdue colouring also depends on the list's show-overdue setting. An empty
            // action-due value hides the view instead.
            if (message.isOverdue() && getMessageList().getSettings().getShowOverDue())
            {
                actionDueView.setTextColor(getResources().getColor(InBasketColors.overdue_text));
            }
            else
            {
                actionDueView.setTextColor(getResources().getColor(InBasketColors.action_due_text));
            }
        }
        else
        {
            actionDueView.setVisibility(View.GONE);
        }


        // getHtmlMessageBody must not return null here, because length() is called on it directly.
        if (message.getHtmlMessageBody().length() > 0)
        {
            htmlBody.loadData(message.getHtmlMessageBody(),"text/html", "UTF-8");
            htmlBody.setVisibility(View.VISIBLE);
            htmlBody.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // returning true consumes the long click, so the system
                    // does not create the context menu to copy text

                    return true;
                }
            });
            // Together with the consuming listener, this keeps the system text-selection menu from
            // appearing on the HTML body.
            htmlBody.setLongClickable(false);
        }
        else
        {
            htmlBody.setVisibility(View.GONE);
        }

        bindCallInformation(buildCallInformation());
        setSecondaryText(message.getActionFlags());

        // Runs last, after this class has bound its own views.
        super.initViews();
    }
}
