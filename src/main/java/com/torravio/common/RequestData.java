package com.torravio.common;

import com.torravio.dto.management.Detail;

/** The Detail of the request the current thread works on. */
public class RequestData {

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    /** outside a request (a try-out main) a Detail of the bank, company 1 */
    public static Detail getDetail() throws Exception {
        Detail d = DETAIL.get();
        if (d == null) {
            d = new Detail();
            d.setCompany(1);
        }
        return d;
    }

    public static void setSession(Detail detail) throws Exception {
        DETAIL.set(detail);
    }
}
