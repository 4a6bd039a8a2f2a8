/*
 * The legacy login service's GetQuestions call: the security questions of the user (login ID, and
 * the requirement the user is validated against) to authenticate with; when the user has none set up, the reply carries dummy questions
 * instead.
 */
package com.brivitra.authentication.command;

import app.messages.LegacyServerCommand;
import data.binding.core.api.TransportName;

import com.brivitra.authentication.model.AuthenticationQuestion;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

import java.util.List;

public final class GetQuestions {
    private GetQuestions() {
    }

    public static Command<Request, Response> create(Connection connection, String loginID, int userID) {
        return new LegacyServerCommand<Request, Response>(connection,
                "urn:epicsystems-com:EpicOnHand.2014.Services.Login.GetQuestions", new Request(loginID, userID), Response.class);
    }

    @TransportName(transportName = "GetQuestionsRequest")
    public static class Request {
        private final String loginID;
        private final int userID;

        public Request(String loginID, int userID) {
            this.loginID = loginID;
            this.userID = userID;
        }
    }

    @TransportName(transportName = "GetQuestionsResponse")
    public static class Response {
        private List<AuthenticationQuestion> questions;
        private List<AuthenticationQuestion> dummyQuestions;

        public List<AuthenticationQuestion> getQuestions() {
            return questions;
        }

        public List<AuthenticationQuestion> getDummyQuestions() {
            return dummyQuestions;
        }
    }
}
