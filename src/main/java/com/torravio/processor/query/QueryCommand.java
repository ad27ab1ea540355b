package com.torravio.processor.query;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

/** Base of a query command, with the parameter the host configures. */
public abstract class QueryCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    public abstract Detail execute(Detail pDetail) throws Exception;

    /** A query has nothing to undo by default. */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
