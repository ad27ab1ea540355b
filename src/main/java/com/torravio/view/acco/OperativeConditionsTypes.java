package com.torravio.view.acco;

/** Operative condition of a demand (view) account; the status is the code stored in TCUENTA.CCONDICIONOPERATIVA. */
public enum OperativeConditionsTypes {
    TOTALBLOCKED("BLT");

    private final String status;

    OperativeConditionsTypes(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
