/*
 * Runs the position, fingerprint and affiliation queries as jobs on a Detail built in the test.
 * Each test then checks either the named fields of the single record returned or the code of the
 * TorravioException raised. Two local HTTP servers start once before all tests, on ports 18081 and
 * 18082, so every test shares them; both are stopped at the end. position builds the request for
 * the four position queries, only insists a table holds exactly one record, and fields reads
 * values in a given order so a whole record compares against one list.
 */
package com.torravio.person.austro.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/austro queries, run through CommandRunner against the core bank and biometric stand-ins. */
public class AustroQueryJobsTest extends JobTestSupport {

    private static HttpServer core;
    private static HttpServer bio;

    @BeforeAll
    static void start() throws Exception {
        core = standIn("CoreBankService", "start", 18081);
        bio = standIn("BiometricService", "start", 18082);
    }

    @AfterAll
    static void stop() {
        // Both servers are checked for null, so if starting the first one throws, the second,
        // still null, is skipped instead of failing with a NullPointerException.
        for (HttpServer s : new HttpServer[] {core, bio}) {
            if (s != null) {
                // A delay of 0 makes stop return without waiting for exchanges still in progress.
                s.stop(0);
            }
        }
    }

    /** a position query for the id: table of that alias with one template record, the page asked */
    private static Detail position(String alias, String idType, String id, int size, int page) {
        Detail d = detail();
        d.addField(new Field("CIDENTIFICACION", id));
        d.addField(new Field("CTIPOIDENTIFICACION", idType));
        // The 7001 given here for CPERSONA comes back in the view record, as
        // viewFillsThePageAskedFromTheTemplate checks.
        Table t = table(d, "TPOSICIONCONSOLIDADA", alias, "CPERSONA", 7001);
        // Size and page together pick the slice returned: with size 1 and page 2 the view gives
        // the second record for the id, and with size 10 and page 1 it gives both.
        t.setRequestedRecords(size);
        t.setPageNumber(page);
        return d;
    }

    /**
     * Arrays.asList keeps the order of the names, so the result compares element by element with
     * an expected list of values.
     */
    private static List<Object> fields(Record r, String... names) {
        Object[] v = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            v[i] = r.findFieldByName(names[i]).getValue();
        }
        return Arrays.asList(v);
    }

    /**
     * Failing here on a missing or extra row gives a clearer error than a later field lookup
     * would.
     */
    private static Record only(Detail d, String alias) {
        List<Record> l = d.findTableByAlias(alias).getRecords();
        assertEquals(1, l.size());
        return l.get(0);
    }

    private static TorravioException error(Executable e) {
        return assertThrows(TorravioException.class, e);
    }

    @Test
    public void viewFillsThePageAskedFromTheTemplate() throws Exception {
        // One record per page and page 2 selects this id's second view record.
        Detail r = run(ConsolidateView.class, position("E-VISTA", "CED", "0700000001", 1, 2));
        assertEquals(Arrays.asList(7001, "VERA TAPIA ROSA ELENA", "2070000012", "CUENTA CORRIENTE", "USD", "75.00", "70.00"),
                fields(only(r, "E-VISTA"), "CPERSONA", "CNOMBRELEGAL", "CCUENTA", "CPRODUCTO", "MONEDA", "CSALDOCONTABLE", "CSALDODISPONIBLE"));
        // With ten per page the first page holds every record, so this id has exactly two view
        // records.
        assertEquals(2, run(ConsolidateView.class, position("E-VISTA", "CED", "0700000001", 10, 1)).findTableByAlias("E-VISTA").getRecords().size());
    }

    @Test
    public void termConvertsItsDates() throws Exception {
        Detail r = run(ConsolidateTerm.class, position("E-PLAZO", "CED", "0700000001", 10, 1));
        // A filled date comes back as yyyy-MM-dd and an empty one as an empty string.
        assertEquals(Arrays.asList("2025-03-01", "", "VIGENTE", "DPF-070001", "2000.00", "5.50", "90"),
                fields(only(r, "E-PLAZO"), "FECHAPERTURAP", "FECHAP", "ESTATUSP", "CERTIFICADOP", "CAPITALP", "TASAP", "PLAZOP"));
    }

    @Test
    public void loanFillsTheCreditFields() throws Exception {
        Detail r = run(ConsolidateLoan.class, position("E-PRESTAMO", "CED", "0700000001", 10, 1));
        assertEquals(Arrays.asList("PR-0700001", "USD", "2025-01-10", "2027-01-10", "900.00", "1500.00", "TITULAR", "2025-06-10", "EDUCACION"),
                fields(only(r, "E-PRESTAMO"), "CREDITOPREST", "MONEDAPREST", "FECHAPERTURAPREST", "FECHAPREST", "SALDOPREST", "CAPITALPREST",
                        "RELACIONPREST", "ULTIMOPAGOPREST", "DESTINOPREST"));
    }

    @Test
    public void cardComputesTheUsedBalance() throws Exception {
        Record c = only(run(ConsolidateCard.class, position("E-TARJETA", "CED", "0700000001", 10, 1)), "E-TARJETA");
        assertEquals(Arrays.asList("4111XXXXXXXX0701", "VISA CLASICA", "1500.00", "1250.25", "30.00", "ACTIVA"),
                fields(c, "PRODUCTOTARJE", "CREDITOTARJE", "CUPOTARJE", "SALDODISTARJE", "PAGOMINIMO", "ESTADOTARJETA"));
        // compareTo is used because BigDecimal.equals also compares scale; 1500.00 of limit minus
        // 1250.25 available gives the 249.75 used.
        assertEquals(0, new BigDecimal("249.75").compareTo((BigDecimal) c.findFieldByName("SALDOUTITARJE").getValue()));
    }

    @Test
    public void positionQueriesRaiseTheServiceAndTypeErrors() throws Exception {
        // An identification type the service does not accept yields WS-0001.
        assertEquals("WS-0001", error(() -> run(ConsolidateView.class, position("E-VISTA", "XYZ", "0700000001", 10, 1))).getCode());
        // the stand-in answers a SOAP fault when the id is empty
        assertEquals("WS-soap:Client", error(() -> run(ConsolidateLoan.class, position("E-PRESTAMO", "CED", "", 10, 1))).getCode());
    }

    @Test
    public void aServiceThatDoesNotAnswerInTimeRaisesTheCallersCode() throws Exception {
        // company 7000 waits 1 second for cards; the service's address is a socket that never answers
        sql("INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (7000, 'TIMEOUTCARD', " + EXPIRY + ", 1)");
        // This Configuration is shared by every job, so the changed URL stays in force until the
        // finally block puts the old one back.
        Configuration ws = PropertiesHandler.getConfig("wsperson");
        Object url = ws.getProperty("ws.url");
        // Port 0 takes any free port; connections wait in the backlog but nothing ever replies, so
        // the call can only end by its timeout, and try-with-resources closes the socket
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            ws.setProperty("ws.url", "http://127.0.0.1:" + silent.getLocalPort() + "/ws/person");
            Detail d = position("E-TARJETA", "CED", "0700000001", 10, 1);
            // This is the company the inserted TIMEOUTCARD row belongs to.
            d.setCompany(7000);
            long t0 = System.currentTimeMillis();
            assertEquals("FIT058", error(() -> run(ConsolidateCard.class, d)).getCode());
            // An elapsed time under 5000 ms shows that the one-second parameter ended the call
            // rather than a longer wait.
            assertEquals(true, System.currentTimeMillis() - t0 < 5000);
        } finally {
            ws.setProperty("ws.url", url);
        }
    }

    @Test
    public void exceptionConsultShowsTheRegisteredException() throws Exception {
        Detail d = detail();
        Table t = table(d, "THUELLA", "thuella1", "LUGAR", null);
        // Both criteria are needed to select the person whose registered exception is read.
        t.addCriterion(new Criterion("IDENTIFICACION", "0700000003"));
        t.addCriterion(new Criterion("CTIPOIDENTIFICACION", "CED"));
        Record r = only(run(ConsultExceptionFingerprint.class, d), "thuella1");
        assertEquals(Arrays.asList("0102", "OPERADOR7", "15/01/2025", "AMPUTACION DE AMBAS MANOS"), fields(r, "LUGAR", "OPERADOR", "FECHA", "OBSERVACIONES"));
        // Changing the criterion on the same table reruns the query for an id with no registered
        // exception, which raises BIO0001.
        t.findCriterionByName("IDENTIFICACION").setValue("0700000009");
        assertEquals("BIO0001", error(() -> run(ConsultExceptionFingerprint.class, d)).getCode());
    }

    @Test
    public void priorityOrderGivesTheFingerOrTheDefaultOne() throws Exception {
        Detail d = detail();
        Table t = table(d, "TTIPOSHUELLADIGITAL", "ttiphue1", "CTIPOHUELLADIGITAL", null);
        // Priority 2 maps to finger 7; priority 99 has no finger, so the result falls back to
        // finger 1.
        t.addCriterion(new Criterion("ORDENPRIORIDAD", 2));
        assertEquals(Arrays.asList("7", "INDICE IZQUIERDO"), fields(only(run(OrderPriorityFingers.class, d), "ttiphue1"), "CTIPOHUELLADIGITAL", "DESCRIPCION"));
        t.findCriterionByName("ORDENPRIORIDAD").setValue(99);
        assertEquals(Arrays.asList("1", "PULGAR DERECHO"), fields(only(run(OrderPriorityFingers.class, d), "ttiphue1"), "CTIPOHUELLADIGITAL", "DESCRIPCION"));
    }

    @Test
    public void affiliationIsReportedThroughTheServiceCode() throws Exception {
        Detail d = detail();
        d.addField(new Field("ID", "0700000002"));
        d.addField(new Field("TYPEID", "CED"));
        table(d, "THUELLA", "thuella1", "RESULT", null);
        // Even an affiliated client is reported as an exception: the code BIO-0, with the number
        // of positions in the message.
        TorravioException e = error(() -> run(VerifyAffiliation.class, d));
        assertEquals("BIO-0", e.getCode());
        assertEquals(":CLIENTE AFILIADO CON POSICIONES [2]", e.getMessage());
        // The job still wrote RESULT into the first THUELLA record before throwing, so it can be
        // read from d.
        assertEquals("1", value(d, "THUELLA", 0, "RESULT"));
        d.findFieldByName("ID").setValue("0700000009");
        // An id with no affiliation gives BIO-1.
        assertEquals("BIO-1", error(() -> run(VerifyAffiliation.class, d)).getCode());
    }
}
