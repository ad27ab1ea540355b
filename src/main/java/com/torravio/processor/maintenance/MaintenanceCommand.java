package com.torravio.processor.maintenance;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

/** Base of a maintenance command: the normal path and its reversal, with the parameter the host configures. */
public abstract class MaintenanceCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    public abstract Detail executeNormal(Detail pDetail) throws Exception;

    public abstract Detail executeReverse(Detail pDetail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
