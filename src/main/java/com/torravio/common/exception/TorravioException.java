package com.torravio.common.exception;

import java.text.MessageFormat;

/** Business error with a code; the message may hold {0}.. placeholders filled from the params. */
public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public TorravioException(String code, String message, Object... params) {
        super(format(message, params));
        this.code = code;
    }

    public TorravioException(String code, String message, Throwable cause, Object... params) {
        super(format(message, params), cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static String format(String message, Object... params) {
        if (message == null || params == null || params.length == 0) {
            return message;
        }
        Object[] texts = params.clone();
        for (int i = 0; i < texts.length; i++) {
            // numbers as plain text, without MessageFormat's digit grouping (a cpersona 12345 stays 12345)
            if (texts[i] instanceof Number) {
                texts[i] = texts[i].toString();
            }
        }
        return new MessageFormat(message).format(texts);
    }
}
