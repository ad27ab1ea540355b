package com.torravio.dto;

import java.io.Serializable;

/** Response code and message returned to the client with the Detail. */
public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;

    public GeneralResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
