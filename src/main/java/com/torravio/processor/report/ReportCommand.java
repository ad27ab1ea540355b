package com.torravio.processor.report;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

/** Base of a report command: before and after the report is built, with the parameter the host configures. */
public abstract class ReportCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    public abstract Detail preReport(Detail pDetail) throws Exception;

    public abstract Detail postReport(Detail pDetail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
