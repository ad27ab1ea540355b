/*
 * Runs the OFAC preparation jobs (person, company, BPM and solicitude) and passes the Detail they
 * return to the scoring clients and status jobs, checking the header fields NUEVO, NOMBRES,
 * APELLIDOS, TIPO_PERSONA and the score fields that carry data between them. A compliance
 * department, persons 6202 and 6207 and the parties of solicitude 6205 are inserted once before
 * all tests, so the steps that read the database find them. The OFAC service and a GreenMail
 * server are started in the same step and stopped after the last test. A failing run is checked
 * through the code that code(...) gives back.
 */
package com.torravio.person.validate.ofac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;

/** The OFAC preparation, service and status jobs, against stubs/OfacService. Codes 6200-6299. */
public class OfacJobsTest extends JobTestSupport {

    /**
     * Static so that stop() can shut it down after all tests.
     */
    static HttpServer server;
    static GreenMail mail;

    @BeforeAll
    public static void start() throws Exception {
        server = standIn("OfacService", "start", 18083);
        mail = greenMail();
        // Compliance department CUMPL62 with a local e-mail contact; the JEP test expects a mail
        // with the OFAC error subject among the messages GreenMail receives.
        sql("INSERT INTO TDEPARTAMENTOS (CDEPARTAMENTO, FHASTA, NOMBRE) VALUES ('CUMPL62', " + EXPIRY + ", 'CUMPLIMIENTO')",
                "INSERT INTO TDEPARTAMENTOSCONTACTOS (CDEPARTAMENTO, FHASTA, EMAIL) VALUES ('CUMPL62', " + EXPIRY + ", 'cumplimiento62@localhost')");
        // Person 6202 supplies the ids and names that the BPM and solicitude tests assert, and
        // company 6207 is stored as DEU party of solicitude 6205, which the Loan preparation
        // returns; no TPERSONA row is inserted here for the TIT party 6208.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA, NOMBRELEGAL) VALUES (6202, " + EXPIRY + ", '0600000202', 'CED', 'NAT', 'MONTALVO ARIAS LUIS FERNANDO')",
                "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, SEGUNDONOMBRE, APELLIDOPATERNO, APELLIDOMATERNO) VALUES (6202, " + EXPIRY + ", 'LUIS', 'FERNANDO', 'MONTALVO', 'ARIAS')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA, NOMBRELEGAL) VALUES (6207, " + EXPIRY + ", '0600000207', 'RUC', 'JUR', 'IMPORTADORA DEL PACIFICO SUR S.A.')",
                "INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES (6205, 6207, " + EXPIRY + ", 'DEU')",
                "INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES (6205, 6208, " + EXPIRY + ", 'TIT')");
    }

    @AfterAll
    public static void stop() throws Exception {
        mail.stop();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * A field absent from the Detail gives null instead of failing, which the assertNull checks on
     * PERSON_SCORE rely on.
     */
    static Object value(Detail d, String name) {
        Field f = d.findFieldByName(name);
        return f == null ? null : f.getValue();
    }

    /**
     * Builds the header fields that the preparation jobs produce, so that scoring and status jobs
     * can be run on chosen values; TIPO_IDENTIFICACION is always CED, and a null nuevo or score
     * still creates the field, with a null value.
     */
    static Detail header(Object nuevo, String tipoPersona, String nombres, String apellidos, String id, Object score) {
        Detail d = detail();
        d.findFieldByNameCreate("NUEVO").setValue(nuevo);
        d.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue("CED");
        d.findFieldByNameCreate("TIPO_PERSONA").setValue(tipoPersona);
        d.findFieldByNameCreate("NOMBRES").setValue(nombres);
        d.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
        d.findFieldByNameCreate("IDENTIFICACION").setValue(id);
        d.findFieldByNameCreate("PERSON_SCORE").setValue(score);
        return d;
    }

    @Test
    public void newNaturalPersonIsPreparedScoredAndPutUnderReview() throws Exception {
        Detail d = detail();
        // No FHASTA in the TPERSONA record, so the preparation treats the person as new and sets
        // NUEVO to 1.
        table(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0600000201", "CTIPOPERSONA", "NAT", "CESTATUSPERSONA", "1");
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "PRIMERNOMBRE", "CARLOS", "SEGUNDONOMBRE", "ALBERTO", "APELLIDOPATERNO", "RAMIREZ",
                "APELLIDOMATERNO", "VEGA");
        // NOMBRES joins first and second name and APELLIDOS the two surnames: CARLOS ALBERTO and
        // RAMIREZ VEGA.
        Detail r = run(PersonBasicInformation.class, d);
        assertEquals("1 CARLOS ALBERTO RAMIREZ VEGA NAT", value(r, "NUEVO") + " " + value(r, "NOMBRES") + " " + value(r, "APELLIDOS") + " " + value(r, "TIPO_PERSONA"));
        r = run(OFACClient.class, r);
        assertEquals(100L, value(r, "PERSON_SCORE"));
        r = run(PersonStatus.class, r);
        // With NUEVO 1 and score 100, the status 1 sent in the message is replaced by 12.
        assertEquals("12", value(r, "TPERSONA", 0, "CESTATUSPERSONA"));
        // an existing person (FHASTA sent) of a message without names is neither new nor scored
        Detail e = detail();
        table(e, "TPERSONA", "tpersona1", "FHASTA", "2999-12-31", "CTIPOPERSONA", "NAT");
        r = run(OFACClient.class, run(PersonBasicInformation.class, e));
        assertEquals("0", value(r, "NUEVO"));
        assertNull(value(r, "PERSON_SCORE"));
    }

    @Test
    public void personStatusMarksReviewByScoreOnlyForNewPersons() throws Exception {
        Detail d = header("1", "NAT", "A", "B", "0600000203", 74L);
        table(d, "TPERSONA", "tpersona1", "CESTATUSPERSONA", "1");
        // NUEVO 1 with score 74 keeps status 1.
        assertEquals("1", value(run(PersonStatus.class, d), "TPERSONA", 0, "CESTATUSPERSONA"));
        d.findFieldByName("NUEVO").setValue("2");
        // NUEVO 2 with the same score 74 gives 12, so the rule for 2 differs from the one for 1.
        assertEquals("12", value(run(PersonStatus.class, d), "TPERSONA", 0, "CESTATUSPERSONA"));
        d.findFieldByName("NUEVO").setValue("0");
        d.findFieldByName("PERSON_SCORE").setValue(100L);
        // A fresh record with status 1 is added and read at index 1, since record 0 already holds
        // the 12 set above; a person that is not new keeps status 1 even at score 100.
        table(d, "TPERSONA", "tpersona1", "CESTATUSPERSONA", "1");
        assertEquals("1", value(run(PersonStatus.class, d), "TPERSONA", 1, "CESTATUSPERSONA"));
    }

    @Test
    public void personStatusJepRefusesAScoreAtTheCompanyLimit() throws Exception {
        Detail d = header("1", "NAT", "A", "B", "0600000204", 74L);
        table(d, "TPERSONA", "tpersona1", "CESTATUSPERSONA", "1");
        // A score of 74 is accepted: this run must not throw.
        run(PersonStatusJEP.class, d);
        d.findFieldByName("PERSON_SCORE").setValue(75L);
        // One point more, 75, is refused with the error text "ERROR OFAC: " and nothing after the
        // colon.
        assertEquals("ERROR OFAC: ", code(() -> run(PersonStatusJEP.class, d)));
    }

    @Test
    public void companyIsPreparedFromTheLegalName() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0600000209001", "CTIPOPERSONA", "JUR", "NOMBRELEGAL", "IMPORTADORA DEL PACIFICO SUR S.A.");
        Detail r = run(CompanyBasicInformation.class, d);
        // NOMBRES takes the whole legal name, while type and identification are copied from the
        // TPERSONA record.
        assertEquals("1 RUC 0600000209001 IMPORTADORA DEL PACIFICO SUR S.A. JUR", value(r, "NUEVO") + " " + value(r, "TIPO_IDENTIFICACION") + " "
                + value(r, "IDENTIFICACION") + " " + value(r, "NOMBRES") + " " + value(r, "TIPO_PERSONA"));
        // organisations are screened as type O: the listed company matches on every word
        assertEquals(100L, value(run(OFACClientFITINT.class, r), "PERSON_SCORE"));
        // Adding FHASTA to the same record makes the company an existing one, so a second run
        // gives NUEVO 0.
        d.findTableByName("TPERSONA").findRecordByNumber(0).addField(new Field("FHASTA", "2999-12-31"));
        assertEquals("0", value(run(CompanyBasicInformation.class, d), "NUEVO"));
    }

    @Test
    public void companyStepWithoutPersonTableScreensNobody() throws Exception {
        Detail r = run(CompanyBasicInformation.class, detail());
        // Even with no TPERSONA table the preparation sets NUEVO to 0, and FITINT then writes no
        // PERSON_SCORE at all.
        assertEquals("0", value(r, "NUEVO"));
        assertNull(value(run(OFACClientFITINT.class, r), "PERSON_SCORE"));
    }

    @Test
    public void fitintScoresPartialNamesAndReportsServiceErrors() throws Exception {
        // NUEVO is null here and a score is still written, unlike NUEVO 0 in the test above; of
        // the name that scored 100 in the first test, only CARLOS RAMIREZ gives 50.
        assertEquals(50L, value(run(OFACClientFITINT.class, header(null, "NAT", "CARLOS", "RAMIREZ", "0600000210", null)), "PERSON_SCORE"));
        assertEquals(0L, value(run(OFACClientFITINT.class, header("1", "NAT", "ROSA", "MORA", "0600000211", null)), "PERSON_SCORE"));
        // Empty names and identification make the service answer with an error, reported as
        // OFAC-2.
        assertEquals("OFAC-2", code(() -> run(OFACClientFITINT.class, header("1", "NAT", "", "", "", null))));
    }

    @Test
    public void jepScoresTheNewPersonOrTheDriverAndPartner() throws Exception {
        // For a new person JEP writes both PERSON_SCORE and PUBLIC_SCORE.
        Detail r = run(OFACClientJEP.class, header("1", "NAT", "CARLOS ALBERTO", "RAMIREZ VEGA", "0600000212", null));
        assertEquals("100 100", value(r, "PERSON_SCORE") + " " + value(r, "PUBLIC_SCORE"));
        Detail d = detail();
        // No NUEVO field: JEP scores the two parties given by the fields ending in C and S
        // instead, writing PERSON_SCORE_CONDUCTOR and PERSON_SCORE_SOCIO and leaving PERSON_SCORE
        // unset.
        for (Object[] f : new Object[][] {{"CPERSONAC", 6202}, {"CTIPOIDENTIFICACIONC", "CED"}, {"IDENTIFICACIONC", "0600000202"}, {"CTIPOPERSONAC", "NAT"},
            {"CPERSONAS", 6213}, {"CTIPOIDENTIFICACIONS", "RUC"}, {"IDENTIFICACIONS", "0600000213001"}, {"CTIPOPERSONAS", "JUR"},
            {"NOMBRES", "IMPORTADORA DEL PACIFICO SUR S.A."}}) {
            d.findFieldByNameCreate((String) f[0]).setValue(f[1]);
        }
        r = run(OFACClientJEP.class, d);
        assertEquals("100 100", value(r, "PERSON_SCORE_CONDUCTOR") + " " + value(r, "PERSON_SCORE_SOCIO"));
        assertNull(value(r, "PERSON_SCORE"));
        // a service error is also mailed to compliance
        assertEquals("OFAC-2", code(() -> run(OFACClientJEP.class, header("1", "NAT", "", "", "", null))));
        boolean mailed = false;
        // GreenMail keeps the messages of every test in the class, so the loop only asks whether
        // one with the error subject arrived, not how many.
        for (javax.mail.internet.MimeMessage m : mail.getReceivedMessages()) {
            mailed |= "Error en el Servidor de Validacion OFAC".equals(m.getSubject());
        }
        assertTrue(mailed);
    }

    @Test
    public void jepSkipsAPersonThatIsNotNew() throws Exception {
        Detail e = detail();
        table(e, "TPERSONA", "tpersona1", "FHASTA", "2999-12-31", "CTIPOPERSONA", "NAT");
        // JEP, like OFACClient in the first test, writes no score when the preparation set NUEVO
        // to 0.
        Detail r = run(OFACClientJEP.class, run(PersonBasicInformation.class, e));
        assertEquals("0", value(r, "NUEVO"));
        assertNull(value(r, "PERSON_SCORE"));
    }

    @Test
    public void bpmPreparationTakesTheMessageNamesAndTheirOldValues() throws Exception {
        Detail d = detail();
        // SEGUNDONOMBRE is sent as null, so NOMBRES holds only LUIS with no trailing space.
        Table n = table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", 6202, "SEGUNDONOMBRE", null, "APELLIDOMATERNO", "ARIAS");
        Field f = new Field("PRIMERNOMBRE", "LUIS");
        // The old value LUIZ must come back in PRIMERNOMBREO.
        f.setOldValue("LUIZ");
        n.findRecordByNumber(0).addField(f);
        n.findRecordByNumber(0).addField(new Field("APELLIDOPATERNO", "MONTALVO"));
        Detail r = run(PersonBasicInformationBPM.class, d);
        // TPERSONA is not in the message: the ids come from the database, and the person counts as not new
        assertEquals("6202 0 CED 0600000202 LUIS MONTALVO ARIAS LUIZ", value(r, "CPERSONAVERIFICACION") + " " + value(r, "NUEVO") + " " + value(r, "TIPO_IDENTIFICACION")
                + " " + value(r, "IDENTIFICACION") + " " + value(r, "NOMBRES") + " " + value(r, "APELLIDOS") + " " + value(r, "PRIMERNOMBREO"));
    }

    @Test
    public void solicitudePreparationFindsThePartyOfItsRelation() throws Exception {
        Detail d = detail();
        Table s = table(d, "TSOLICITUD", "tsolicitud1");
        // 6205 is the solicitude whose stored parties were inserted in start().
        s.addCriterion(new Criterion("CSOLICITUD", 6205));
        table(d, "TSOLICITUDPERSONAS", "tsolper1", "CRELACIONPRODUCTO", "PRI", "CPERSONA", 6202, "CTIPOPERSONA", "NAT");
        // The PRI party of the message is person 6202; its ids and names match the rows inserted
        // in start(), and it counts as new (NUEVO 1).
        Detail r = run(SolicitudeBasicInformation.class, d);
        assertEquals("1 CED 0600000202 LUIS FERNANDO MONTALVO ARIAS NAT", value(r, "NUEVO") + " " + value(r, "TIPO_IDENTIFICACION") + " " + value(r, "IDENTIFICACION")
                + " " + value(r, "NOMBRES") + " " + value(r, "APELLIDOS") + " " + value(r, "TIPO_PERSONA"));
        // the debtor is not in the message: it is read from the stored parties of the solicitude
        r = run(SolicitudeBasicInformationLoan.class, d);
        assertEquals("0600000207 IMPORTADORA DEL PACIFICO SUR S.A. JUR", value(r, "IDENTIFICACION") + " " + value(r, "NOMBRES") + " " + value(r, "TIPO_PERSONA"));
        // The Term preparation fails with PER020 on the same message.
        assertEquals("PER020", code(() -> run(SolicitudeBasicInformationTerm.class, d)));
    }
}
