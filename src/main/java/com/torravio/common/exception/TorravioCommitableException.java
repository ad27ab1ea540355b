package com.torravio.common.exception;

/** An error after which the transaction must still be committed. */
public class TorravioCommitableException extends TorravioException {

    private static final long serialVersionUID = 1L;

    public TorravioCommitableException(String code, String message, Object... params) {
        super(code, message, params);
    }
}
