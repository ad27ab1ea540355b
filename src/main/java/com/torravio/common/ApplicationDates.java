/*
 * Reads the database's own date and timestamp with a one-row SQL query on the current thread's
 * Hibernate session, and holds the fixed far-future expiry values that mark a history row as
 * current.
 */
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/** The database's date and timestamp, and the default expiry (FHASTA) that marks the current row of a history table. */
public class ApplicationDates {

    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");
    public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public static Date getDefaultExpiryDate() {
        return DEFAULT_EXPIRY_DATE;
    }

    /** the database's current date (no time) */
    public static Date getDBDate() throws Exception {
        // trunc drops the time part on the database side, and the JDBC value is read as a
        // java.util.Date and rebuilt from its millis.
        Object v = Helper.createSQLQuery("select trunc(sysdate) from dual").uniqueResult();
        return new Date(((java.util.Date) v).getTime());
    }

    public static Timestamp getDBTimestamp() throws Exception {
        Object v = Helper.createSQLQuery("select localtimestamp from dual").uniqueResult();
        // The driver may hand back a Timestamp or another java.util.Date subtype; only the second
        // is rebuilt, keeping its millis.
        return v instanceof Timestamp ? (Timestamp) v : new Timestamp(((java.util.Date) v).getTime());
    }

    /**
     * The instance methods delegate to the static ones, so INSTANCE holds no state of its own.
     */
    public Date getDataBaseDate() throws Exception {
        return getDBDate();
    }

    public Timestamp getDataBaseTimestamp() throws Exception {
        return getDBTimestamp();
    }
}
