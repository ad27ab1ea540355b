package com.torravio.common.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import com.torravio.common.ApplicationDates;

/** Date formats of the messages. */
public class FormatDates {

    private static final FormatDates INSTANCE = new FormatDates();

    private FormatDates() {
    }

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    /** The yyyy-MM-dd form dates travel in; a new instance each call, since DateFormat is not thread-safe. */
    public DateFormat getTransportDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /** Same as ApplicationDates.getDefaultExpiryDate(). */
    public static java.sql.Date getDefaultExpiryDate() {
        return ApplicationDates.getDefaultExpiryDate();
    }
}
