/*
 * Stand-in for the message framework's com.valmeto.messages.InfaMessage: a message id with its
 * parameters; its text is the id's lookup in the default locale.
 */
package com.valmeto.messages;

import java.util.Locale;

public class InfaMessage {

    private final InfaMessageEnum msgId;
    private final Object[] params;

    public InfaMessage(InfaMessageEnum msgId, Object[] params) {
        this.msgId = msgId;
        this.params = params;
    }

    @Override
    public String toString() {
        return msgId.getText(Locale.getDefault(), params);
    }
}
