package app.lab.response;

/**
 * Defines an interface for handling events from response controls, such as if the user cleared
 * the current response or entered responses.
 */
public interface ResponseHandler {

    /**
     * Called when the current response has been cleared.
     */
    void onAnswerCleared();

    /**
     * Called when an answer has been entered.
     */
    void onAnswerEntered();


    /**
     * Called when the done button has been clicked.
     */
    void onDoneClicked();
}
