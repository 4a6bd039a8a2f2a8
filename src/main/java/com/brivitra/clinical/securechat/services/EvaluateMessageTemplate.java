/*
 * Runs the server-side evaluation of a chat message template and merges the result into a message
 * being composed. requestEvaluation builds a Request from the chosen template and starts the
 * command asynchronously, with the fragment receiving its events. evaluate is then given that
 * finished command, the text so far and the current priority. It rejects server errors and
 * over-long results with a toast, appends the masked template text, and raises the priority when
 * the template's default outranks it.
 */
package com.brivitra.clinical.securechat.services;

import android.content.Context;
import android.widget.Toast;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.communication.Command;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.TextHelper;

import java.io.Serializable;

public final class EvaluateMessageTemplate
{
    /**
     * Shows a toast and returns null when the reply carries an error or the merged text exceeds
     * the limit, so callers must treat null as "do not add". The template's default priority is
     * read back from the command's own request. That request must therefore carry a template,
     * because a null template there throws.
     */
    public static EvaluatedMessage evaluate(Command<Request, Response> command, String message, MessagePriority overallPriority, Context parent)
    {
        Response response = command.getResponse();

        // If an error is coming back, simply toast it and don't add the message
        if (!TextHelper.isEmptyOrBlank(response.getErrorMessage(), true))
        {
            Toast.makeText(parent, response.getErrorMessage(), Toast.LENGTH_LONG).show();

            return null;
        }
        else
        {
            //Get the evaluated content and check length
            String evaluatedContent = message + EvaluateMessageTemplate.maskTemplateTokens(response.getMessageContent());
            // Length is counted after masking and after appending to the existing text. Example:
            // 3400 typed characters plus 101 evaluated characters gives 3501, which is rejected. A
            // null or blank reply adds nothing, since maskTemplateTokens returns "" for it.
            if (evaluatedContent.length() > 3500)
            {
                // Toast error
                Toast.makeText(parent, parent.getString(StringIds.message_too_long), Toast.LENGTH_LONG).show();

                //Do not add the item to the list
                return null;
            }

            //Verify the message priority
            MessagePriority messagePriority = null;
            MessagePriority combinedPriority = overallPriority;

            //Get the default priority for the message template
            messagePriority = command.getRequest().getTemplate().getDefaultPriority();

            //Compare to decide if adjust the priority of the whole message
            // 1 = greater priority
            if ((messagePriority) != null &&
                    (messagePriority.compareToValue(overallPriority) == 1))
            {
                combinedPriority = messagePriority;
            }

            // Return the fact that we should append this command
            return new EvaluatedMessage(evaluatedContent, combinedPriority);
        }
    }

    public static void requestEvaluation(String patientID, ChatMessageTemplate selectedTemplate, BaseFragment parent)
    {
        // Returns silently when there is no connection or it is not authenticated, so no command
        // is started.
        if (parent.getEpicConnection() == null) return;
        if (!parent.getEpicConnection().isConnectionAuthenticated()) return;
        Request addRequest = new Request();
        // A blank patient ID is left unset, so the request carries null rather than whitespace.
        if (!TextHelper.isEmptyOrBlank(patientID, true)) addRequest.setPatientID(patientID);
        addRequest.setTemplate(selectedTemplate);
        Command<Request, Response> command = new Command<>(parent.getEpicConnection(), "Epic.Clinical.UnifiedCommunications.SecureChat.EvaluateMessageTemplate", addRequest, Response.class);
        command.beginExecuteWithEvents(parent);
    }

    /**
     * Replaces any string that matches a pattern that the EHR would consider an actual template (i.e. Smart token) with three
     * asterisks.
     */
    public static String maskTemplateTokens(String content)
    {
        if (TextHelper.isEmptyOrBlank(content, true))
        {
            return "";
        }

        // The pattern matches "@", then one or more uppercase letters or digits, an optional
        // parenthesized run without whitespace, an optional "[" followed by non-whitespace, and a
        // closing "@". Example: "See @NAME@ today" becomes "See *** today" and "@ABC(x)@" becomes
        // "***", while "@name@" is kept because it is lowercase.
        return content.replaceAll("@[A-Z0-9]+(?:\\([^\\s]+\\))?(?:\\[[^\\s]+)?@", "***");
    }

    public static final class EvaluatedMessage
    {
        private String messageText;
        private MessagePriority priority;

        EvaluatedMessage(String messageText, MessagePriority priority)
        {
            this.messageText = messageText;
            this.priority = priority;
        }

        public String getMessageText()
        {
            return messageText;
        }

        public MessagePriority getPriority()
        {
            return priority;
        }
    }

    @TransportType(name = "Epic.Clinical.UnifiedCommunications.SecureChat.EvaluateMessageTemplate.Request")
    public final static class Request implements Serializable
    {
        private String _patientDAT;
        private String _patientID;
        private ChatMessageTemplate _template;
        private Integer _templateID;

        public String getPatientDAT()
        {
            return _patientDAT;
        }

        public String getPatientID()
        {
            return _patientID;
        }

        @TransportField(local = true)
        public ChatMessageTemplate getTemplate()
        {
            return _template;
        }

        public Integer getTemplateID()
        {
            return _templateID;
        }

        public void setPatientDAT(String patientDAT)
        {
            _patientDAT = patientDAT;
        }

        public void setPatientID(String patientID)
        {
            _patientID = patientID;
        }

        /**
         * Setting the template also copies its ID into _templateID, and null clears both, so this
         * setter keeps the two in step.
         */
        @TransportField(local = true)
        public void setTemplate(ChatMessageTemplate template)
        {
            _template = template;

            if (template != null)
                _templateID = template.getTemplateID();
            else
                _templateID = null;
        }
    }

    @TransportType(name = "Epic.Clinical.UnifiedCommunications.SecureChat.EvaluateMessageTemplate.Response")
    public final static class Response implements Serializable
    {
        private String _errorMessage;
        private String _messageContent;
        private String _templateID;

        public String getErrorMessage()
        {
            return _errorMessage;
        }

        public String getMessageContent()
        {
            return _messageContent;
        }

        public void setErrorMessage(String errorMessage)
        {
            _errorMessage = errorMessage;
        }

        public void setMessageContent(String messageContent)
        {
            _messageContent = messageContent;
        }
    }
}
