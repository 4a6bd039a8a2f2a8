/*
 * Defers a message-changed callback: the constructor captures a message id, a membership string
 * and a listener, and run passes membership as the listener's itemCID argument.
 */
package com.brivitra.inbasket;

public final class MessageDoneRunnable implements Runnable {

    private final String messageID;
    private final String membership;
    private final BaseMessageFragment.MessageChangeListener messageDoneListener;

    public MessageDoneRunnable(String _messageID, String _membership, BaseMessageFragment.MessageChangeListener _messageDoneListener) {
        messageID = _messageID;
        membership = _membership;
        messageDoneListener = _messageDoneListener;
    }

    @Override
    public void run() { messageDoneListener.onMessageChanged(messageID, membership); }
}
