/*
 * Reads one company system parameter by name with a native SQL query. The query is keyed by
 * parameter, company and ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as FHASTA, so only the row
 * whose FHASTA equals that timestamp is read. obtainParameterObjectWithOutError runs the query and
 * returns the numeric column as an Integer or BigDecimal, or the text column when the number is
 * null. obtainParameterText and obtainParameterNumber call it and throw GEN001 when it returns
 * null. The class keeps no state between calls.
 */
package com.torravio.general;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

/** Company system parameters: the current rows of TCOMPANIAPARAMETROSSISTEMA. */
public class ParameterHelper {

    /**
     * Created once when the class loads and returned by every getInstance call.
     */
    private static final ParameterHelper INSTANCE = new ParameterHelper();

    /**
     * uniqueResult is used on this query, so at most one row may match the three bound values.
     */
    private static final String SQL = "select VALORNUMERICO, VALORTEXTO from TCOMPANIAPARAMETROSSISTEMA"
            + " where CPARAMETROSISTEMA = :parametro and CPERSONA_COMPANIA = :compania and FHASTA = :fhasta";

    public static ParameterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Converts with toString, so numbers come back already normalised: 5.00 gives "5" and 2.50
     * gives "2.5".
     */
    public String obtainParameterText(String name, Integer company) throws Exception {
        Object v = obtainParameterObjectWithOutError(name, company);
        if (v == null) {
            throw missing(name, company);
        }
        return v.toString();
    }

    public Integer obtainParameterNumber(String name, Integer company) throws Exception {
        Object v = obtainParameterObjectWithOutError(name, company);
        if (v == null) {
            throw missing(name, company);
        }
        try {
            // A Number is truncated by intValue, so 2.5 gives 2. Text such as " 12 " is trimmed
            // and parsed. Text that is not numeric throws NumberFormatException, which becomes
            // GEN002.
            return v instanceof Number ? ((Number) v).intValue() : new BigDecimal(v.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            throw new TorravioException("GEN002", "EL PARAMETRO {0} NO ES NUMERICO", name);
        }
    }

    /** the numeric value (an Integer when whole and within int range), else the text; null when the parameter is missing */
    public Object obtainParameterObjectWithOutError(String name, Integer company) throws Exception {
        SQLQuery q = Helper.createSQLQuery(SQL);
        q.addScalar("VALORNUMERICO", StandardBasicTypes.BIG_DECIMAL);
        q.addScalar("VALORTEXTO", StandardBasicTypes.STRING);
        q.setString("parametro", name);
        q.setParameter("compania", company, StandardBasicTypes.INTEGER);
        q.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // null means no row matched, and the caller decides whether that is an error.
        Object[] row = (Object[]) q.uniqueResult();
        if (row == null) {
            return null;
        }
        // The numeric column takes priority and is used whenever it is non-null, even if the text
        // column is also filled.
        BigDecimal n = (BigDecimal) row[0];
        if (n != null) {
            n = n.stripTrailingZeros();
            // After trailing zeros are stripped, a positive scale means a fraction remains, so
            // 2.50 becomes 2.5 and is returned as a BigDecimal. Otherwise the value is whole.
            // 100.00 becomes 1E+2, its bitLength is 7, and it is returned as Integer 100.
            // 3000000000 has bitLength 32, so it stays a BigDecimal, and setScale(0) gives it
            // plain digits.
            return n.scale() > 0 ? n : n.toBigInteger().bitLength() < 32 ? Integer.valueOf(n.intValue()) : n.setScale(0);
        }
        return row[1];
    }

    /**
     * Only builds the GEN001 error without throwing it; callers throw it, and name and company
     * fill the message placeholders.
     */
    private static TorravioException missing(String name, Integer company) {
        return new TorravioException("GEN001", "PARAMETRO {0} NO DEFINIDO PARA LA COMPANIA {1}", name, company);
    }
}
