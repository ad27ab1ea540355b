package com.torravio.common;

import com.torravio.dto.management.Detail;

/** The Detail of the request the current thread works on. */
public class RequestData {

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    public static Detail getDetail() throws Exception {
        return DETAIL.get();
    }

    public static void setSession(Detail detail) throws Exception {
        DETAIL.set(detail);
    }
}
