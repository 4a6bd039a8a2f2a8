/*
 * Sends a user's answers to the security questions of an authentication step (QuestionsFragment):
 * the server answers the user's ID, or a message and whether the user may answer again. A failed
 * command reports onLoadFailed.
 */
package com.brivitra.authentication.command;

import com.brivitra.authentication.model.AuthenticationQuestion;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared sender for the answers to an authentication step's security questions; it keeps no state
 * of its own, so each call's data travels in its Request and its callback.
 */
public final class AnswerChallengeQuestions extends BaseCommand<AnswerChallengeQuestions.Request, AnswerChallengeQuestions.Response, AnswerChallengeQuestions.Callback> {

    /**
     * The constructor is private, so every caller goes through this one instance.
     */
    public static final AnswerChallengeQuestions Companion = new AnswerChallengeQuestions();

    private AnswerChallengeQuestions() {
    }

    /**
     * ResponseCallback turns each outcome into one of these calls: onEmpIdEntered when the reply
     * has no message, onAnswerResult when it has one, onLoadFailed when the command itself fails.
     */
    public interface Callback {
        void onAnswerResult(String message, boolean canRetry);

        void onLoadFailed();

        /**
         * Gets the user ID the server resolved from the answers; it may be null if the reply left
         * it out.
         */
        void onEmpIdEntered(String empID);
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.AnswerChallengeQuestions";
    }

    @Override
    public Class<Response> getResponseClass() {
        return Response.class;
    }

    /**
     * Flattens the answers into question-text and answer pairs and sends them with the login ID,
     * context and user IDs. The shared ResponseCallback reports the reply to the given callback.
     */
    public void execute(EpicSettings settings, Connection connection, Callback callback, String loginID, AuthenticationRequirement context,
                        String deviceID, Map<AuthenticationQuestion, String> answers, boolean differentUserAllowed, String currentUserID) {
        List<Answer> answerList = new ArrayList<>();
        // The pairs follow the map's iteration order, so the server gets no order it can rely on.
        for (Map.Entry<AuthenticationQuestion, String> entry : answers.entrySet()) {
            // Each question is identified only by its text, not by any separate key.
            answerList.add(new Answer(entry.getKey().getText(), entry.getValue()));
        }
        // A null requirement is sent as context 0, not left out. For example, passing null for
        // context yields a Request whose context is 0.
        Request request = new Request(loginID, context != null ? context.getValue() : 0, deviceID, answerList, differentUserAllowed, currentUserID);
        beginCommand(connection, request, callback, ResponseCallback.INSTANCE);
    }

    public static final class Answer {
        private final String question;
        private final String answer;

        Answer(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    public static final class Request {
        private final String loginID;
        private final int context;
        private final String deviceID;
        private final List<Answer> answers;
        private final boolean differentUserAllowed;
        private final String currentUserID;

        Request(String loginID, int context, String deviceID, List<Answer> answers, boolean differentUserAllowed, String currentUserID) {
            this.loginID = loginID;
            this.context = context;
            this.deviceID = deviceID;
            this.answers = answers;
            this.differentUserAllowed = differentUserAllowed;
            this.currentUserID = currentUserID;
        }
    }

    /**
     * The reply's shape, named by getResponseClass. Only ResponseCallback reads these fields.
     */
    public static final class Response {
        private String empID;
        private String errorMessage;
        private boolean canRetry;
    }

    static final class ResponseCallback implements CommandCallback<Response, Callback> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, Callback callback) {
            callback.onLoadFailed();
        }

        @Override
        public void onCommandFinished(Response response, Callback callback) {
            // A null or empty message counts as success, so empID is passed on even when it is
            // null. When a message is present, empID is ignored, and canRetry tells the step
            // whether the user may answer again.
            if (response.errorMessage == null || response.errorMessage.isEmpty()) {
                callback.onEmpIdEntered(response.empID);
            } else {
                callback.onAnswerResult(response.errorMessage, response.canRetry);
            }
        }
    }
}
