package com.torravio.common.helper;

import java.math.BigDecimal;

/** Shared numeric constants. */
public class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;
    public static final BigDecimal BD_ONE = BigDecimal.ONE;
    public static final BigDecimal BD_ONE_HUNDRED = new BigDecimal(100);
    public static final Integer BD_ZERO_INTEGER = 0;
    /** Sub-account number of a main record; also the page number of a single-page image. */
    public static final Integer BD_SUBACCOUNT = 0;

    private Constant() {
    }
}
