/*
 * Checks the framework behaviour the jobs depend on: how a Detail survives XML, how values convert
 * on read, how query results split into pages, how history rows expire, and how CommandRunner
 * commits or rolls back. Rows are loaded with plain SQL through JobTestSupport before the code
 * under test runs and are read back the same way, so the assertions look at what reached the
 * database.
 */
package com.torravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.TtelephonepersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** The framework rules the jobs rest on: the Detail's XML, Field conversions, paging, history expiry, commit/rollback. */
public class FrameworkRulesTest extends JobTestSupport {

    /** Writes a phone row of person 1992 numbered by the parameter's length, then fails (committably with "commit"). */
    public static class WriteAndFail extends MaintenanceCommand {
        private static final long serialVersionUID = 1L;

        /**
         * The inserted STELEFONO is the parameter's length, so "x" writes 1 and "commit" writes 6;
         * the later row check shows which run's insert survived.
         */
        public Detail executeNormal(Detail pDetail) throws Exception {
            Helper.createSQLQuery("INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA) VALUES (1992, "
                    + getParameter().length() + ", " + EXPIRY + ")").executeUpdate();
            if ("commit".equals(getParameter())) {
                throw new TorravioCommitableException("TST001", "FALLA CONFIRMABLE");
            }
            throw new TorravioException("TST002", "FALLA");
        }

        public Detail executeReverse(Detail pDetail) throws Exception {
            return pDetail;
        }
    }

    @Test
    public void detailSurvivesXmlWithItsValueTypes() {
        Detail d = detail();
        d.setRole("ADM");
        d.setMessageId("M1");
        d.addField(new Field("MONTO", new BigDecimal("12.50")));
        d.addField(new Field("FECHA", Timestamp.valueOf("2026-01-05 10:30:00")));
        // A null value with a declared datatype checks that the type survives when there is no
        // value to infer it from.
        Field empty = new Field("CPERSONA", null);
        empty.setDatatype("java.lang.Integer");
        d.addField(empty);
        // NOMBRELEGAL holds XML special characters, which must be escaped on write and restored on
        // read.
        Table t = table(d, "TPERSONA", "tpersona1", "CPERSONA", 1990, "NOMBRELEGAL", "JOSE <&> PEREZ",
                "FNACIMIENTO", Date.valueOf("1980-05-01"), "VIP", Boolean.TRUE, "VACIO", null);
        t.setPageNumber(2);
        t.setRequestedRecords(10);
        t.setHasMorePages("1");
        t.setSpecial(true);
        // The empty string here and the null in VACIO must come back distinct: TEXTO stays "" and
        // VACIO stays null.
        t.getRecords().get(0).addField(new Field("TEXTO", ""));
        t.addCriterion(new Criterion("IDENTIFICACION", "01%"));
        t.getRecords().get(0).findFieldByName("NOMBRELEGAL").setOldValue("JOSE PEREZ");

        // Writing the parsed copy must give the same text, so no header value, field, table
        // attribute, criterion or old value may be lost or changed.
        Detail r = Detail.fromXml(d.toXml());
        assertEquals(d.toXml(), r.toXml());
        assertEquals(Arrays.asList(1, "USR", "ADM", Date.valueOf("2026-12-10"), 1),
                Arrays.asList(r.getCompany(), r.getUser(), r.getRole(), r.getAccountingDate(), r.getOriginOffice()));
        assertEquals(new BigDecimal("12.50"), r.findFieldByName("MONTO").getValue());
        assertEquals(Timestamp.valueOf("2026-01-05 10:30:00"), r.findFieldByName("FECHA").getValue());
        assertEquals("java.lang.Integer", r.findFieldByName("CPERSONA").getDatatype());
        Table rt = r.findTableByAlias("tpersona1");
        assertEquals(Arrays.asList(2, 10, "1", "01%", true, ""),
                Arrays.asList(rt.getPageNumber(), rt.getRequestedRecords(), rt.getHasMorePages(),
                        rt.findCriterionByName("IDENTIFICACION").getValue(), rt.isSpecial(), value(r, "TPERSONA", 0, "TEXTO")));
        assertEquals(Arrays.asList(1990, "JOSE <&> PEREZ", "JOSE PEREZ", Date.valueOf("1980-05-01"), true, null),
                Arrays.asList(value(r, "TPERSONA", 0, "CPERSONA"), value(r, "TPERSONA", 0, "NOMBRELEGAL"),
                        rt.getRecords().get(0).findFieldByName("NOMBRELEGAL").getOldValue(),
                        value(r, "TPERSONA", 0, "FNACIMIENTO"), value(r, "TPERSONA", 0, "VIP"), value(r, "TPERSONA", 0, "VACIO")));
    }

    @Test
    public void fieldsConvertTheirValuesOnRead() {
        // Integer reads trim text and drop a zero fraction, so " 12 " and 12.00 both give 12, and
        // an int reads as the long 7.
        assertEquals(Arrays.asList(12, 12, 7L), Arrays.asList(new Field("A", " 12 ").getIntegerValue(),
                new Field("A", new BigDecimal("12.00")).getIntegerValue(), new Field("A", 7).getLongValue()));
        assertNull(new Field("A", "").getIntegerValue());
        // String reads write a BigDecimal in plain notation, so 1E+3 gives "1000"; an int gives
        // "5" and empty text stays "".
        assertEquals(Arrays.asList("1000", "5", ""), Arrays.asList(new Field("A", new BigDecimal("1E+3")).getStringValue(),
                new Field("A", 5).getStringValue(), new Field("A", "").getStringValue()));
        Date day = Date.valueOf("2026-01-05");
        // Day-month-year with dashes or slashes, ISO dates and values with a time part all reduce
        // to the same day, 5 January 2026.
        for (Object v : new Object[] {"05-01-2026", "2026-01-05", "05/01/2026", "2026-01-05 23:10:00",
            Timestamp.valueOf("2026-01-05 23:10:00")}) {
            assertEquals(day, new Field("F", v).getRealDateValue(), String.valueOf(v));
        }
        assertEquals("05-01-2026", new Field("F", "2026-01-05").getDateValue());
        assertEquals(Timestamp.valueOf("2026-01-05 10:00:00.5"), BeanManager.convertObject("2026-01-05 10:00:00.5", Timestamp.class));
        // Boolean conversion takes "1" as true, "N" as false and the number 2 as true.
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(BeanManager.convertObject("1", Boolean.class),
                BeanManager.convertObject("N", Boolean.class), BeanManager.convertObject(new BigDecimal("2"), Boolean.class)));
        // Text that is not a number and an impossible date such as 31 February both raise code
        // CNV001 instead of being coerced.
        assertEquals("CNV001", assertThrows(TorravioException.class, () -> new Field("A", "12A").getIntegerValue()).getCode());
        assertEquals("CNV001", assertThrows(TorravioException.class, () -> new Field("F", "31-02-2026").getRealDateValue()).getCode());
    }

    @Test
    public void queriesPageAndScrollToPageFlagsMorePages() throws Exception {
        // Five current phone rows of person 1990, numbered 1 to 5, split into pages of 2 as {1,2},
        // {3,4} and {5}.
        for (int i = 1; i <= 5; i++) {
            sql("INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA) VALUES (1990, " + i + ", " + EXPIRY + ")");
        }
        String hql = "SELECT t.pk.stelefono, t.pk.cpersona FROM Ttelephoneperson t WHERE t.pk.cpersona = :cpersona ORDER BY t.pk.stelefono";
        try {
            UtilHB q = new UtilHB(hql);
            q.setInteger("cpersona", 1990);
            // Binding a parameter the query does not use must not make the query fail.
            q.setInteger("unused", 1);
            q.setRecordperpage(2);
            q.setPage(2);
            assertEquals(Arrays.asList(3, 4), Arrays.asList(((Object[]) q.getList().get(0))[0], ((Object[]) q.getList().get(1))[0]));
            q.setPage(3);
            assertEquals(1, q.getList().size());

            Table t = new Table("TPERSONATELEFONOS", "tpertel1");
            t.setRequestedRecords(2);
            q.setRecordperpage(3);
            q.setPage(1);
            // With 3 rows per page and 2 requested, page 1 covers rows 1 to 3. The table keeps 2
            // records, record 1 being STELEFONO 2, and the row left over sets hasMorePages to "1".
            new ScrollToPage(q.getScroll(), t, new String[] {"STELEFONO", "CPERSONA"});
            assertEquals(Arrays.asList(2, "1", 2, 1990), Arrays.asList(t.getRecords().size(), t.getHasMorePages(),
                    t.findRecordByNumber(1).findFieldByName("STELEFONO").getValue(),
                    t.findRecordByNumber(1).findFieldByName("CPERSONA").getValue()));
            q.setPage(2);
            // Page 2 starts after row 3, so only 4 and 5 remain: 2 records, hasMorePages "0", and
            // STELEFONO 4 first.
            new ScrollToPage(q.getScroll(), t, new String[] {"STELEFONO", "CPERSONA"});
            assertEquals(Arrays.asList(2, "0", 4), Arrays.asList(t.getRecords().size(), t.getHasMorePages(),
                    t.findRecordByNumber(0).findFieldByName("STELEFONO").getValue()));
        } finally {
            // Closing the Helper session in finally releases it even when an assertion fails, so
            // later tests don't inherit it.
            Helper.closeSession();
        }
    }

    @Test
    public void expireKeepsTheOldRowAndFreesTheCurrentKey() throws Exception {
        sql("INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (1991, 1, " + EXPIRY + ", '022000001')");
        try {
            Helper.beginTransaction();
            TtelephonepersonKey key = new TtelephonepersonKey(1991, 1, ApplicationDates.getDefaultExpiryTimestamp());
            // Expiring the current row frees its key, which carries the default expiry, so the new
            // row can be saved under the same key in the same transaction.
            Helper.expire(Helper.getBean(Ttelephoneperson.class, key));
            Helper.save(new Ttelephoneperson(key, ApplicationDates.getDBTimestamp(), "CEL", 2, "022000002"));
            Helper.commitTransaction();
        } finally {
            Helper.closeSession();
        }
        // Ordered by FHASTA descending, the new current row comes first and the old number
        // survives with an earlier FHASTA.
        assertEquals(Arrays.asList("022000002", "022000001"), rows("SELECT NUMEROTELEFONO FROM TPERSONATELEFONOS "
                + "WHERE CPERSONA = 1991 ORDER BY FHASTA DESC"));
        // Exactly one row of the person has an FHASTA before CURRENT_TIMESTAMP + 1 instead of the
        // far-off expiry: the expired one.
        assertEquals(1L, ((Number) first("SELECT COUNT(*) FROM TPERSONATELEFONOS WHERE CPERSONA = 1991 AND FHASTA < CURRENT_TIMESTAMP + 1")).longValue());
    }

    @Test
    public void commandRunnerRollsBackOnAnErrorAndCommitsOnACommitableOne() {
        // The plain failure rolls back its insert of STELEFONO 1; the committable failure is
        // rethrown after the commit, so its STELEFONO 6 stays.
        assertEquals("TST002", assertThrows(TorravioException.class, () -> run(WriteAndFail.class, "x", false, detail())).getCode());
        assertEquals("TST001", assertThrows(TorravioCommitableException.class,
                () -> run(WriteAndFail.class, "commit", false, detail())).getCode());
        assertEquals(Arrays.asList(6), rows("SELECT STELEFONO FROM TPERSONATELEFONOS WHERE CPERSONA = 1992").stream()
                .map(v -> ((Number) v).intValue()).toList());
        // Whatever the outcome, CommandRunner closes the session, so none is left on the thread.
        assertNull(Helper.currentSession());
    }
}
