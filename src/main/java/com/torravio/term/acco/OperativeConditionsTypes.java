package com.torravio.term.acco;

/** Operative condition of a term account; the status is the code stored in TCUENTA.CCONDICIONOPERATIVA. */
public enum OperativeConditionsTypes {
    BLOCKED("BLO");

    private final String status;

    OperativeConditionsTypes(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
