/*
 * Runs the person maintenance jobs against a database seeded with persons 4201 to 4215, then
 * checks the rows, fields, mails and error codes each job leaves behind. One GreenMail server
 * collects outgoing mail and one local HTTP server answers the remote-session calls. Both are
 * started in rows and stopped in stop. Each test builds a Detail with small static helpers (set,
 * table, risk, level, scored, hba), runs one job class through run, and reads the outcome back
 * with first, rows or received. Tests needing more data insert their own rows with sql before
 * building the request.
 */
package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/** Data verification, risk rating, account officers, approvers, home banking and remote sessions (person codes 4201-4299). */
public class RiskAndOfficersJobsTest extends JobTestSupport {

    /**
     * Shared by every test and never purged here, so received also sees mail sent by earlier
     * tests.
     */
    static GreenMail mail;
    /**
     * HTTP server that answers the session-expiry calls. The expiry test also queries it directly.
     * It is assigned in rows and stopped in stop.
     */
    static HttpServer sessions;

    /**
     * Runs once for the class, so the seeded persons and both servers are shared by every test.
     */
    @BeforeAll
    static void rows() throws Exception {
        mail = greenMail();
        // Listens on port 18086, the same port the expiry test later reads from to see the session
        // state.
        sessions = standIn("RegistryPages", "startSessions", 18086);
        // Inserts fifteen persons, 4201 to 4215, each with a TPERSONA row and a natural
        // basic-information row valid until EXPIRY. For 4201 the identification is id(4201) =
        // 0400004201, the legal name PERSONA 4201 and the first name NOMBRE4201.
        for (int c = 4201; c <= 4215; c++) {
            sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION)"
                    + " VALUES (" + c + ", " + EXPIRY + ", '" + id(c) + "', 'PERSONA " + c + "', 'NAT', 'CED')",
                "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO, GENERO)"
                    + " VALUES (" + c + ", " + EXPIRY + ", 'NOMBRE" + c + "', 'APELLIDO" + c + "', 'F')");
        }
    }

    @AfterAll
    static void stop() {
        mail.stop();
        // If rows stops before the server is assigned, sessions is still null. The check keeps
        // stop from adding a NullPointerException on top of that failure.
        if (sessions != null) {
            sessions.stop(0);
        }
    }

    /**
     * Prefixes 04 to the code zero-padded to eight digits. For example, 4201 gives 0400004201 and
     * 99999999 gives 0499999999, the unknown identification used in the risk-level test.
     */
    static String id(int c) {
        return String.format("04%08d", c);
    }

    /** sets the Detail's top-level fields: name, value, ... */
    static void set(Detail d, Object... nameValues) {
        // Reads the arguments as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a name that isn't a String fails
        // the cast.
        for (int i = 0; i < nameValues.length; i += 2) {
            d.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
        }
    }

    /**
     * Every inserted record is marked ULTIMAVERIFICACION '1', so tests start from current records.
     * A null calificacion is written as SQL NULL, which the request and status tests use for a
     * verification still pending.
     */
    static void verification(int cpersona, int nivel, int s, String fverificacion, int secuenciaRegistro, String calificacion) {
        sql("INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CTIPOPERSONA, CNIVELINFORMACION, SPERSONAVERIFICADATOS, FVERIFICACION,"
                + " SECUENCIAREGISTRO, ULTIMAVERIFICACION, CALIFICACIONVERIFICACION) VALUES (" + cpersona + ", 'NAT', " + nivel + ", " + s
                + ", TIMESTAMP '" + fverificacion + "', " + secuenciaRegistro + ", '1', " + (calificacion == null ? "NULL" : "'" + calificacion + "'") + ")");
    }

    /**
     * Reads the flag of one record, identified by person and record sequence. Tests compare the
     * result with the strings "0" and "1".
     */
    static Object last(int cpersona, int secuenciaRegistro) {
        return first("SELECT ULTIMAVERIFICACION FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = " + cpersona
                + " AND SECUENCIAREGISTRO = " + secuenciaRegistro);
    }

    @Test
    public void validateStateClearsTheLastVerificationFlagOfTheRecord() throws Exception {
        // Two current records of the same person and level, with sequences 3 and 4. The request
        // below names sequence 3 alone.
        verification(4201, 1, 1, "2026-01-01 00:00:00", 3, "A");
        verification(4201, 1, 2, "2026-01-02 00:00:00", 4, "A");
        Detail d = detail();
        table(d, "TPERSONAVERIFICACIONDATOS", "tpvd", "CPERSONA", 4201, "CNIVELINFORMACION", 1, "SECUENCIAREGISTRO", 3);
        run(ValidateState.class, d);
        // Only the named record loses its flag. The other record of the same person and level
        // keeps "1".
        assertEquals("0", last(4201, 3));
        assertEquals("1", last(4201, 4));
    }

    @Test
    public void validateStateWithoutARecordSequenceChangesNothing() throws Exception {
        verification(4294, 1, 1, "2026-01-01 00:00:00", 3, "A");
        Detail d = detail();
        // With SECUENCIAREGISTRO null in the request, the stored record keeps its flag "1".
        table(d, "TPERSONAVERIFICACIONDATOS", "tpvd", "CPERSONA", 4294, "CNIVELINFORMACION", 1, "SECUENCIAREGISTRO", null);
        run(ValidateState.class, d);
        assertEquals("1", last(4294, 3));
    }

    @Test
    public void updateDataVerificationMarksTheChangedRecordsAndTheLinkedPersons() throws Exception {
        verification(4202, 1, 1, "2026-01-01 00:00:00", 2, "A");
        verification(4202, 1, 2, "2026-01-02 00:00:00", 7, "A");
        verification(4203, 1, 1, "2026-01-03 00:00:00", 5, "A");
        // 4203 is linked to 4202 with type 007 and link sequence 5, the same number as 4203's own
        // verification record.
        sql("INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, SPERSONAVINCULACION)"
                + " VALUES (4203, 4202, '007', " + EXPIRY + ", 5)");
        Detail d = detail();
        set(d, "CPERSONAVERIFICACION", 4202, "NIVELINFORMACION", 1);
        // With parameter NUMERODIRECCION, address number 2 selects 4202's record of sequence 2,
        // and sequence 7 keeps its flag.
        table(d, "TPERSONADIRECCIONES", "tpd", "NUMERODIRECCION", 2);
        run(UpdateDataVerification.class, "NUMERODIRECCION", false, d);
        assertEquals("0", last(4202, 2));
        assertEquals("1", last(4202, 7));

        Detail links = detail();
        set(links, "CPERSONAVERIFICACION", 4202, "NIVELINFORMACION", 1);
        // With parameter SPERSONAVINCULACION, link sequence 7 clears 4202's record 7. 4203's
        // record 5 is cleared as well, the sequence stored on its link to 4202.
        table(links, "TPERSONAVINCULACIONES", "tpv", "CPERSONA_VINCULADA", 4203, "CTIPOVINCULACION", "007", "SPERSONAVINCULACION", 7);
        run(UpdateDataVerification.class, "SPERSONAVINCULACION", false, links);
        assertEquals("0", last(4202, 7));
        assertEquals("0", last(4203, 5));
    }

    /**
     * Builds a completed verification for the given person: rating B, verifier 4215, user VERIF,
     * record sequence 2 and ULTIMAVERIFICACION "1". The four criteria (person, level 1, NAT,
     * sequence 2) identify the record the job should update.
     */
    static Detail requested(int cpersona) {
        Detail d = detail();
        Table t = table(d, "TPERSONAVERIFICACIONDATOS", "tpvd", "CPERSONA", cpersona, "CTIPOPERSONA", "NAT", "CNIVELINFORMACION", 1,
                "SPERSONAVERIFICADATOS", 1, "FVERIFICACION", Timestamp.valueOf("2026-12-10 08:00:00"), "SECUENCIAREGISTRO", 2,
                "CPERSONA_VERIFICADORA", 4215, "CALIFICACIONVERIFICACION", "B", "CONFORME", "S", "OBSERVACIONES", "CONFIRMADO",
                "CUSUARIO", "VERIF", "ULTIMAVERIFICACION", "1");
        t.addCriterion(new Criterion("CPERSONA", cpersona));
        t.addCriterion(new Criterion("CNIVELINFORMACION", 1));
        t.addCriterion(new Criterion("CTIPOPERSONA", "NAT"));
        t.addCriterion(new Criterion("SECUENCIAREGISTRO", 2));
        return d;
    }

    @Test
    public void aPendingRequestedVerificationGetsItsResultOtherwiseItIsInserted() throws Exception {
        // A pending record for 4204 at sequence 2 with no rating matches the four criteria of
        // requested(4204).
        verification(4204, 1, 1, "2026-11-01 00:00:00", 2, null);
        run(VerificationsRequestedUpdate.class, requested(4204));
        // Reads back the first row for 4204, which holds the rating, user and verifier taken from
        // the request. SECUENCIA reads 2.
        Object[] row = (Object[]) first("SELECT CALIFICACIONVERIFICACION, CUSUARIO, SECUENCIA, CPERSONA_VERIFICADORA FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 4204");
        assertEquals("B", row[0]);
        assertEquals("VERIF", row[1]);
        assertEquals(2, ((Number) row[2]).intValue());
        assertEquals(4215, ((Number) row[3]).intValue());

        // 4205 has no record, so the same request produces a new row. That row is found by the
        // verification timestamp the request carried.
        run(VerificationsRequestedUpdate.class, requested(4205));
        assertEquals("B", first("SELECT CALIFICACIONVERIFICACION FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 4205"
                + " AND FVERIFICACION = TIMESTAMP '2026-12-10 08:00:00'"));
    }

    @Test
    public void changeVerificationStatusSendsPendingOnesAndClosesAllWithAMailToTheOfficer() throws Exception {
        // One pending record (s 1, no rating) and one rated record (s 2) for the same person and
        // level.
        verification(4206, 1, 1, "2026-01-01 00:00:00", 1, null);
        verification(4206, 1, 2, "2026-01-02 00:00:00", 2, "A");
        Detail d = detail();
        set(d, "CPERSONA", 4206, "NIVEL", 1, "BANDERA_MANTENIMIENTO", "1");
        // With BANDERA_MANTENIMIENTO "1", only the record without a rating gets SECUENCIA 1. The
        // rated one keeps SECUENCIA null.
        run(ChangeVerificationStatus.class, d);
        String seq = "SELECT SECUENCIA FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 4206 AND SPERSONAVERIFICADATOS = ";
        assertEquals(1, ((Number) first(seq + 1)).intValue());
        assertNull(first(seq + 2));

        // Flag "3" with a table naming the person, level and requesting user OFI4206.
        Detail close = detail();
        set(close, "BANDERA_MANTENIMIENTO", "3");
        table(close, "TPERSONAVERIFICACIONDATOS", "tpvd", "IDENTIFICACION", id(4206), "NOMBRELEGAL", "PERSONA 4206", "CPERSONA", 4206,
                "CNIVELINFORMACION", 1, "CUSUARIO_SOLICITA", "OFI4206");
        // Without a job parameter the closing run fails with DVI345. The same Detail is then run
        // with a parameter, whose text is also the subject checked in the mailbox.
        assertEquals("DVI345", assertThrows(TorravioException.class, () -> run(ChangeVerificationStatus.class, close)).getCode());
        run(ChangeVerificationStatus.class, "VERIFICACION CALL CENTER", false, close);
        // After closing, both records, pending and rated, read SECUENCIA 3.
        assertEquals(3, ((Number) first(seq + 1)).intValue());
        assertEquals(3, ((Number) first(seq + 2)).intValue());
        assertTrue(received("VERIFICACION CALL CENTER", id(4206)));
    }

    static boolean received(String subject, String text) {
        for (MimeMessage m : mail.getReceivedMessages()) {
            // A message whose subject or body can't be read is skipped and the search goes on. A
            // null subject never equals the wanted one.
            try {
                if (subject.equals(m.getSubject()) && GreenMailUtil.getBody(m).contains(text)) {
                    return true;
                }
            } catch (Exception e) {
                // not this one
            }
        }
        return false;
    }

    /**
     * Request naming the person whose risk inputs are read or saved.
     */
    static Detail risk(int cpersona) {
        Detail d = detail();
        set(d, "CPERSONA_RIESGO", cpersona);
        return d;
    }

    @Test
    public void setFieldsRiskGathersTheRiskInputsOrNamesTheMissingOne() throws Exception {
        // Both persons get activity, country and account purpose. The second statement then clears
        // CPAIS for 4208 alone, so the two differ only in nationality, and only 4207 gets a birth
        // province.
        sql("UPDATE TPERSONA SET CACTIVIDAD = 'A01', CPAIS = 'EC', CRAZONAPERTURA_FINALIDAD = 'AHO' WHERE CPERSONA IN (4207, 4208)",
            "UPDATE TPERSONA SET CPAIS = NULL WHERE CPERSONA = 4208",
            "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, CPROVINCIA_NACIMIENTO) VALUES (4207, " + EXPIRY + ", '17')");
        // The returned Detail carries each input under its own field name, with the person type
        // NAT taken from the seeded TPERSONA row.
        Detail r = run(SetFieldsRisk.class, risk(4207));
        assertEquals("A01", r.findFieldByName("_ECONOMIC_ACTIVITY").getValue());
        assertEquals("EC", r.findFieldByName("_NATIONALITY").getValue());
        assertEquals("AHO", r.findFieldByName("_COMERCIAL_RELATION").getValue());
        assertEquals("NAT", r.findFieldByName("_TYPE_PERSON").getValue());
        assertEquals("17", r.findFieldByName("_PROVINCE_BORN").getValue());
        // NO for 4207, a person for whom no further rows are added in this class.
        assertEquals("NO", r.findFieldByName("_PEP_IDENTIFICACION").getValue());
        // The missing nationality stops the job with PER123, and the message names NACIONALIDAD.
        TorravioException e = assertThrows(TorravioException.class, () -> run(SetFieldsRisk.class, risk(4208)));
        assertEquals("PER123", e.getCode());
        assertTrue(e.getMessage().contains("NACIONALIDAD"));
    }

    @Test
    public void assessRiskWeighsTheSevenFactors() throws Exception {
        Detail d = detail();
        String[] factors = {"_VALUE_OFAC", "_VALUE_CONSEP", "_VALUE_PEP", "_VALUE_ECONOMIC", "_VALUE_RELATION", "_VALUE_PROVINCE", "_VALUE_NATIONALITY"};
        // These seven values sum to 8, and 8 / 7 rounded to two places is the 1.14 expected below.
        int[] values = {1, 0, 0, 3, 2, 1, 1};
        for (int i = 0; i < factors.length; i++) {
            d.findFieldByNameCreate(factors[i]).setValue(values[i]);
        }
        assertEquals(new BigDecimal("1.14"), run(AssessRisk.class, d).findFieldByName("_VALUE_RISK").getValue());
    }

    @Test
    public void savePersonRiskCreatesTheProspectFromBasicDataThenUpdatesIt() throws Exception {
        // 4209 has only its seeded basic data: first name NOMBRE4209 and no prospect row yet.
        Detail d = risk(4209);
        set(d, "_VALUE_PEP", "1", "_VALUE_CONSEP", "0", "_VALUE_OFAC", "0", "_RISK", "MEDIO",
                "_VALUE_RISK", new BigDecimal("1.14"), "_NATIONALITY", "EC");
        run(SavePersonRisk.class, d);
        String q = "SELECT PRIMERNOMBRE, EXPOSICIONPUBLICA, BOLETINADA, VINCULACION, RESULTADOCALIFICACION, PERFIL, CMONEDA, CPAIS FROM TPROSPECTONATURALES"
                + " WHERE IDENTIFICACION = '" + id(4209) + "' AND FHASTA = " + EXPIRY;
        Object[] row = (Object[]) first(q);
        // PEP "1" reads S under EXPOSICIONPUBLICA, and OFAC "0" reads N under VINCULACION. PERFIL
        // holds the 1.14 risk value. CMONEDA reads USD even though no currency is set in the
        // request.
        assertEquals("NOMBRE4209|S|N|N|MEDIO|1.14|USD|EC", join(row));
        set(d, "_RISK", "ALTO", "_VALUE_OFAC", "2");
        // The same Detail is reused, so only _RISK and _VALUE_OFAC differ. The current row now
        // shows ALTO, and VINCULACION changes to S with OFAC "2".
        run(SavePersonRisk.class, d);
        assertEquals("NOMBRE4209|S|N|S|ALTO|1.14|USD|EC", join((Object[]) first(q)));
    }

    @Test
    public void savePersonRiskSavesTheProspectOfAJuridicalPerson() throws Exception {
        // Juridical person 4216, outside the seeded range, with no natural basic-information row.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION)"
                + " VALUES (4216, " + EXPIRY + ", '" + id(4216) + "', 'EMPRESA 4216', 'JUR', 'RUC')");
        Detail d = risk(4216);
        set(d, "_VALUE_PEP", "0", "_VALUE_CONSEP", "0", "_VALUE_OFAC", "0", "_RISK", "BAJO", "_TYPE_PERSON", "JUR");
        run(SavePersonRisk.class, d);
        assertEquals("BAJO|JUR", join((Object[]) first("SELECT RESULTADOCALIFICACION, CTIPOPERSONA FROM TPROSPECTONATURALES"
                + " WHERE IDENTIFICACION = '" + id(4216) + "' AND FHASTA = " + EXPIRY)));
    }

    /**
     * Joins the values with "|" in column order. A null value appears as "null", as
     * StringBuilder.append writes it.
     */
    static String join(Object[] row) {
        StringBuilder s = new StringBuilder();
        for (Object o : row) {
            s.append(s.length() == 0 ? "" : "|").append(o);
        }
        return s.toString();
    }

    /**
     * Request with an identification and a risk-level name. Both are passed as given, so case
     * differences reach the job.
     */
    static Detail level(String id, String nivel) {
        Detail d = detail();
        set(d, "IDENTIFICACION", id, "NIVELRIESGO", nivel);
        return d;
    }

    @Test
    public void riskLevelIsInsertedThenReplacedWhenItChanges() throws Exception {
        // MEDIO is stored as rating "2" on the current row of 4210.
        run(AddTriskqualifierperson.class, level(id(4210), "MEDIO"));
        String current = "SELECT CALIFICACIONRIESGO FROM TPERSONACALIFICACIONRIESGO WHERE CPERSONA = 4210 AND FHASTA = " + EXPIRY;
        assertEquals("2", first(current));
        // The lower-case "alto" is still understood and stored as "3".
        run(AddTriskqualifierperson.class, level(id(4210), "alto"));
        assertEquals("3", first(current));
        // The change keeps two rows for 4210: the replaced one plus the current one valid until
        // EXPIRY.
        assertEquals(2, rows("SELECT CPERSONA FROM TPERSONACALIFICACIONRIESGO WHERE CPERSONA = 4210").size());
        // 0499999999 is id(99999999), a person never inserted, so the job fails with PER001.
        assertEquals("PER001", assertThrows(TorravioException.class, () -> run(AddTriskqualifierperson.class, level("0499999999", "BAJO"))).getCode());
    }

    @Test
    public void personRatingGivesADefaultRatingOnlyWhenThereIsNone() throws Exception {
        // 4212 already has rating B, while 4211 has none.
        sql("INSERT INTO TPERSONACALIFICACION (CPERSONA, FHASTA, CALIFICACION) VALUES (4212, " + EXPIRY + ", 'B')");
        for (int c : new int[] {4211, 4212}) {
            Detail d = detail();
            table(d, "TPERSONA", "tpersona1", "CPERSONA", c);
            run(PersonRating.class, d);
        }
        // 4211 receives the default A, saved under user USR. 4212 keeps its B and gets no second
        // current row.
        assertEquals("A", first("SELECT CALIFICACION FROM TPERSONACALIFICACION WHERE CPERSONA = 4211 AND CUSUARIO = 'USR' AND FHASTA = " + EXPIRY));
        assertEquals("B", first("SELECT CALIFICACION FROM TPERSONACALIFICACION WHERE CPERSONA = 4212 AND FHASTA = " + EXPIRY));
        // A Detail without the TPERSONA table fails with DVI171.
        assertEquals("DVI171", assertThrows(TorravioException.class, () -> run(PersonRating.class, detail())).getCode());
    }

    /**
     * Person 4213 with a given match score. The surname carries the score, for example MORA80, so
     * each mail can be told apart.
     */
    static Detail scored(int score) {
        Detail d = detail();
        set(d, "NOMBRES", "ANA", "APELLIDOS", "MORA" + score, "IDENTIFICACION", id(4213), "TIPO_IDENTIFICACION", "CED",
                "PERSON_SCORE", score);
        return d;
    }

    @Test
    public void mailPersonMailsComplianceOnAHighScoreAndBlocksAFullMatch() throws Exception {
        run(MailPerson.class, scored(80));
        run(MailPerson.class, scored(50));
        // Score 80 sends a mail whose body names the person, identification type, identification
        // and score. Score 50 sends none.
        assertTrue(received("COINCIDENCIA EN LISTAS OFAC", "ANA MORA80 con identificacion CED " + id(4213) + " tiene una coincidencia de 80"));
        assertTrue(!received("COINCIDENCIA EN LISTAS OFAC", "MORA50"));
        // Score 100 does not just mail: the job fails with PER008.
        assertEquals("PER008", assertThrows(TorravioException.class, () -> run(MailPerson.class, scored(100))).getCode());
    }

    /**
     * Registers the user as officer for one product and bank type, and places the user in the
     * given branch and office of company 1.
     */
    static void officer(String user, String bankType, int branch, int office) {
        sql("INSERT INTO TOFICIALESCUENTAID (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CUSUARIO) VALUES ('04', '01', '001', '" + bankType + "', '" + user + "')",
            "INSERT INTO TCOMPANIAUSUARIOS (CPERSONA_COMPANIA, CUSUARIO, FHASTA, CSUCURSAL, COFICINA) VALUES (1, '" + user + "', " + EXPIRY + ", " + branch + ", " + office + ")");
    }

    /**
     * Runs the job with parameter TPERSONA and returns CUSUARIO_OFICIALPERSONA from the first
     * record of the returned TPERSONA table.
     */
    static String officerFor(String bankType) throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CTIPOBANCA", bankType);
        return (String) value(run(ObtainCustomerAccountOfficer.class, "TPERSONA", false, d), "TPERSONA", 0, "CUSUARIO_OFICIALPERSONA");
    }

    @Test
    public void accountOfficerComesFromTheOfficeThenTheBranch() throws Exception {
        // Two 4BK officers share branch 1, one in office 1 and one in office 9. The only 4BR
        // officer sits in office 9.
        officer("OFI4A", "4BK", 1, 1);
        officer("OFI4B", "4BK", 1, 9);
        officer("OFI4C", "4BR", 1, 9);
        // OFI4A in office 1 is chosen over OFI4B in office 9.
        assertEquals("OFI4A", officerFor("4BK"));
        // OFI4C is still found for 4BR although its office is 9.
        assertEquals("OFI4C", officerFor("4BR"));
        // No officer serves 4XX, which gives PER023.
        assertEquals("PER023", assertThrows(TorravioException.class, () -> officerFor("4XX")).getCode());
    }

    @Test
    public void temporaryAssignmentMovesTheAccountsAndTheAnnulmentBringsThemBack() throws Exception {
        // OFI4D is officer for product 04/01/001 with bank type 4BK and holds two accounts of that
        // product.
        sql("INSERT INTO TOFICIALESCUENTA (CPERSONA_COMPANIA, CUSUARIO, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, FHASTA) VALUES (1, 'OFI4D', '04', '01', '001', '4BK', " + EXPIRY + ")",
            "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CUSUARIO_OFICIALCUENTA) VALUES ('4000000001', 1, " + EXPIRY + ", '04', '01', '001', '4BK', 'OFI4D')",
            "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CUSUARIO_OFICIALCUENTA) VALUES ('4000000002', 1, " + EXPIRY + ", '04', '01', '001', '4BK', 'OFI4D')");
        Detail d = detail();
        set(d, "BANDERA", "0");
        table(d, "TCUENTA", "tcuenta", "OFICIALORIGEN", "OFI4D", "OFICIALDESTINO", "OFI4E", "CTIPOBANCA", "4BK");
        // With BANDERA "0", every 4BK account of OFI4D moves to OFI4E, and OFI4D is kept as the
        // previous officer.
        run(TemporaryAssignmentOfficers.class, d);
        String q = "SELECT CUSUARIO_OFICIALCUENTA || '/' || CUSUARIO_OFICIALANTERIOR FROM TCUENTA WHERE CCUENTA = '4000000001'";
        assertEquals("OFI4E/OFI4D", first(q));
        // Both accounts moved, not only the one read above.
        assertEquals(2, rows("SELECT CCUENTA FROM TCUENTA WHERE CUSUARIO_OFICIALCUENTA = 'OFI4E'").size());

        Detail back = detail();
        set(back, "OFICIALANTERIOR", "OFI4D");
        // The annulment returns the accounts to OFI4D and clears the previous officer.
        run(AssigmentOfficersAnnulment.class, back);
        assertEquals("OFI4D", first("SELECT CUSUARIO_OFICIALCUENTA FROM TCUENTA WHERE CCUENTA = '4000000001' AND CUSUARIO_OFICIALANTERIOR IS NULL"));
        // A second annulment finds nothing left to restore and fails with PER097.
        assertEquals("PER097", assertThrows(TorravioException.class, () -> run(AssigmentOfficersAnnulment.class, back)).getCode());
    }

    @Test
    public void approversAreTheAuthorizerAndSubstituteOfTheOriginOffice() throws Exception {
        // Authorizer AUT4 with substitute SUB4 for branch 44, office 45 of company 1.
        sql("INSERT INTO TCOMPANIAUSUARIOSSUBROGADOS (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CUSUARIO, CUSUARIO_SUBROGADO, TIPOCUPO, FHASTA) VALUES (1, 44, 45, 'AUT4', 'SUB4', 'B', " + EXPIRY + ")");
        Detail d = detail();
        // The approvers are looked up by the Detail's origin branch and office, not by fields.
        d.setOriginBranch(44);
        d.setOriginOffice(45);
        Detail r = run(QueryApproversUsers.class, d);
        assertEquals("AUT4", r.findFieldByName("CUSUARIOAUTORIZADOR").getValue());
        assertEquals("SUB4", r.findFieldByName("CUSUARIOSUBROGADO").getValue());
    }

    /**
     * Request naming the home-banking user.
     */
    static Detail hba(String user) {
        Detail d = detail();
        set(d, "CUSUARIOHBA", user);
        return d;
    }

    @Test
    public void homeBankingUserIsActivatedAndItsRegistrationApproved() throws Exception {
        // HB4214 has both a pending user and a pending registration. HB4215 has a pending user but
        // no registration row.
        sql("INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA, CTIPOUSUARIO, CESTATUSUSUARIO) VALUES ('HB4214', " + EXPIRY + ", 4214, 'HBA', 'PEN')",
            "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA, CTIPOUSUARIO, CESTATUSUSUARIO) VALUES ('HB4215', " + EXPIRY + ", 4215, 'HBA', 'PEN')",
            "INSERT INTO TREGISTROUSUARIOSHOMEBANKING (CPERSONA, FHASTA, CUSUARIO_IBANKING, CESTATUSREGISTROHOMEBANK) VALUES (4214, " + EXPIRY + ", 'HB4214', 'PEN')");
        // The user status changes from PEN to ACT.
        run(ChangeEstatusClientHomebanking.class, hba("HB4214"));
        assertEquals("ACT", first("SELECT CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO = 'HB4214'"));
        // The registration status changes from PEN to APR.
        run(ChangeEstatusRegisterClientHba.class, hba("HB4214"));
        assertEquals("APR", first("SELECT CESTATUSREGISTROHOMEBANK FROM TREGISTROUSUARIOSHOMEBANKING WHERE CPERSONA = 4214"));
        // The same code, PER015, comes for a user without registration (HB4215) and for a user
        // that doesn't exist at all (HB4299).
        assertEquals("PER015", assertThrows(TorravioException.class, () -> run(ChangeEstatusRegisterClientHba.class, hba("HB4215"))).getCode());
        assertEquals("PER015", assertThrows(TorravioException.class, () -> run(ChangeEstatusRegisterClientHba.class, hba("HB4299"))).getCode());
    }

    @Test
    public void expireRemoteSessionsEndsTheSessionAtTheRemoteApplication() throws Exception {
        Detail d = detail();
        d.setSessionid("F6G7H8I9J0");
        // The job expires the Detail's session on the remote server.
        run(ExpireRemoteSessions.class, d);
        // Asking the server directly afterwards shows the session already expired, which proves
        // the job's call reached it.
        String again = new String(new URL("http://127.0.0.1:18086/expire?sesion=F6G7H8I9J0").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("SESION F6G7H8I9J0 YA ESTABA CADUCADA", again.trim());
        Detail unknown = detail();
        unknown.setSessionid("NOEXISTE4");
        // For an unknown session the server answers with an error status. java.net URL streams
        // report such a status as FileNotFoundException, and the job lets it through.
        assertThrows(FileNotFoundException.class, () -> run(ExpireRemoteSessions.class, unknown));
    }
}
