/*
 * Stand-in for the message framework's com.valmeto.messages.InfaMessageEnum: a message id whose text
 * is looked up in a resource bundle (LoptMsg implements it).
 */
package com.valmeto.messages;

import java.util.Locale;

public interface InfaMessageEnum {

    String getMsgCode();

    String getMsgKey();

    String getText(Locale locale, Object... params);
}
