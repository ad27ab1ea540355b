/*
 * Tests the jobs that screen a person against the OFAC, CONSEP, PEP and bulletin tables and record
 * what they find. lists() seeds one identification in every list before each test. clean() removes
 * those rows after each test, along with the OFAC word index and the extra CONSEP rows some tests
 * add. natural() builds the person message, and flags() joins the answer fields into one
 * space-separated string, so a whole row of SI/NO results is checked in one assertion. The batch
 * test waits for the runner threads its jobs start before it ends.
 */
package com.torravio.person.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.person.maintenance.ConsepUploadRunner;
import com.torravio.person.maintenance.OfacBatchRunner;
import com.torravio.person.maintenance.OfacLoadBatchRunner;
import com.torravio.person.maintenance.PepUploadRunner;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** The person/validate black-list jobs (OFAC, CONSEP, PEP, bulletins). Codes 6100-6199. */
public class ValidateJobsListsTest extends JobTestSupport {

    // cut and load dates after any other rows, so that "the latest list" is this test's
    static final String CORTE = "DATE '2990-02-01'";

    /** the BPM helpers have no command of their own: the host calls them inside a step like this one */
    public static class Bpm extends MaintenanceCommand {
        /**
         * Picks the helper by the step parameter, which tests pass to run as a table name.
         * TNATURALINFORMACIONBASICA selects BasicInformationBpmMazuay, and any other value selects
         * BasicInformationBPM. A new helper is built on every call.
         */
        public Detail executeNormal(Detail d) throws Exception {
            return "TNATURALINFORMACIONBASICA".equals(getParameter()) ? new BasicInformationBpmMazuay().process(d, getParameter())
                    : new BasicInformationBPM().process(d, getParameter());
        }

        /**
         * No reverse behaviour: the message is returned unchanged.
         */
        public Detail executeReverse(Detail d) {
            return d;
        }
    }

    /** Carmelo Antonio Zuniga Prado (6101, 0600000101) is in every list; Rosa Elena Mora Vaca (6102) in none */
    @BeforeEach
    public void lists() {
        // The CONSEP row and the PEP entry date use CORTE, so they belong to the newest cut. The
        // bulletin row lists the same identification under IMPLCD, with the person's four name
        // parts.
        sql("INSERT INTO TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO) VALUES (6101, 'ZUNIGA PRADO CARMELO ANTONIO')",
                "INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0600000101', 'CARMELO ANTONIO', 'ZUNIGA PRADO', 'S-61', " + CORTE + ")",
                "INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, CARGO) VALUES ('0600000101', " + CORTE + ", 'NAT', 1, " + EXPIRY + ", 'CONCEJAL')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA, PRIMERNOMBRE, SEGUNDONOMBRE, APELLIDOPATERNO, APELLIDOMATERNO) VALUES ('0600000101', 'IMPLCD', DATE '2021-01-01', "
                        + EXPIRY + ", 'CARMELO', 'ANTONIO', 'ZUNIGA', 'PRADO')");
    }

    @AfterEach
    public void clean() {
        // The LIKE '06%' delete also removes CONSEP rows that tests add themselves, such as the
        // second identification of the latest-list test and both persons of the new-cut test.
        sql("DELETE FROM TOFACSDN WHERE CINDIVIDUO = 6101", "DELETE FROM TOFACPALABRAS WHERE CINDIVIDUO = 6101",
                "DELETE FROM TOFACNUMERONOMBRES WHERE CINDIVIDUO = 6101", "DELETE FROM TPERSONACONSEP WHERE IDENTIFICACION LIKE '06%'",
                "DELETE FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0600000101'",
                "DELETE FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION = '0600000101'");
    }

    /**
     * With id null no TPERSONA table is added, so the job sees only the four name parts.
     */
    static Detail natural(int cpersona, String id, String p, String s, String ap, String am) {
        Detail d = detail();
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", cpersona, "PRIMERNOMBRE", p, "SEGUNDONOMBRE", s,
                "APELLIDOPATERNO", ap, "APELLIDOMATERNO", am);
        if (id != null) {
            table(d, "TPERSONA", "tpersona1", "CPERSONA", cpersona, "IDENTIFICACION", id, "CTIPOIDENTIFICACION", "CED", "CTIPOPERSONA", "NAT");
        }
        return d;
    }

    /**
     * Joins the string values of the named fields with single spaces, in the order given.
     */
    static String flags(Detail r, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            b.append(b.length() == 0 ? "" : " ").append(r.findFieldByName(n).getStringValue());
        }
        return b.toString();
    }

    /**
     * Flag names in the order first name, second name, paternal surname, maternal surname. The
     * CONSEP and bulletin sets put the identification flag first.
     */
    static final String[] OFAC = {"_OFAC_PNOMBRE", "_OFAC_SNOMBRE", "_OFAC_APELLIDOP", "_OFAC_APELLIDOM"};
    static final String[] CONSEP = {"_CONSEP_IDENTIFICACION", "_CONSEP_PNOMBRE", "_CONSEP_SNOMBRE", "_CONSEP_APELLIDOP", "_CONSEP_APELLIDOM"};
    static final String[] BOLETIN = {"_BOLETINADAINDENTIFICACION", "_BOLETINADAPRIMERNOMBRE", "_BOLETINADASEGUNDONOMBRE",
        "_BOLETINADAAPELLIDOPATERNO", "_BOLETINADAAPELLIDOMATERNO"};

    @Test
    public void percentCheckScoresOfacAndFlagsConsepAndPep() throws Exception {
        // For the listed person, CONSEP and PEP both answer SI. The job echoes the identification
        // and person type, and builds the legal name from the four name parts in input order.
        Detail r = run(VerifyPercentPersonBlackList.class, natural(6101, "0600000101", "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        // _OFAC stays 0 here: PermBlackListValidationOfac's percentage SQL divides integers, which H2 truncates (Oracle does not)
        assertEquals("SI SI 0600000101 NAT CARMELO ANTONIO ZUNIGA PRADO", flags(r, "_CONSEP", "_PEP", "IDENTIFICACION", "TIPO_PERSONA", "NOMBRELEGAL"));
        // For a person on no list, the OFAC percentage is 0 and CONSEP and PEP answer NO.
        r = run(VerifyPercentPersonBlackList.class, natural(6102, "0600000102", "ROSA", "ELENA", "MORA", "VACA"));
        assertEquals("0 NO NO", flags(r, "_OFAC", "_CONSEP", "_PEP"));
    }

    @Test
    public void percentCheckTakesANameOfSevenWords() throws Exception {
        // The four name parts hold seven words in all. The check must still run through and find
        // nothing.
        Detail r = run(VerifyPercentPersonBlackList.class, natural(6107, "0600000107", "MARIA DEL CARMEN", "ANA LUCIA", "SANCHEZ DE LA TORRE", "VILLACIS"));
        assertEquals("0 NO NO", flags(r, "_OFAC", "_CONSEP", "_PEP"));
    }

    @Test
    public void blacklistsFindEveryNameOrderAndRepeatWithoutIdentification() throws Exception {
        // Each name part and the identification match in every list. The PEP answer also carries
        // the post, with the name split into NOMBRES and APELLIDOS.
        Detail r = run(VerifyPersonBlacklists.class, natural(6101, "0600000101", "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        assertEquals("SI SI SI SI", flags(r, OFAC));
        assertEquals("SI SI SI SI SI", flags(r, CONSEP));
        assertEquals("SI CONCEJAL CARMELO ANTONIO ZUNIGA PRADO", flags(r, "_PEP_IDENTIFICACION", "_PEP_CARGO", "NOMBRES", "APELLIDOS"));
        // a second run, without the identification: the names alone still match
        r = run(VerifyPersonBlacklists.class, natural(6101, null, "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        // Without the identification only the identification flags turn NO; each name part still
        // matches.
        assertEquals("NO SI SI SI SI NO", flags(r, "_CONSEP_IDENTIFICACION", "_CONSEP_PNOMBRE", "_CONSEP_SNOMBRE", "_CONSEP_APELLIDOP",
                "_CONSEP_APELLIDOM", "_PEP_IDENTIFICACION"));
        // An empty message matches nothing.
        r = run(VerifyPersonBlacklists.class, detail());
        assertEquals("NO NO NO NO", flags(r, OFAC));
    }

    @Test
    public void matchesUseTheLatestListsAndTheBulletin() throws Exception {
        Detail r = run(VerifyPersonBlacklistsMatches.class, natural(6101, "0600000101", "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        assertEquals("SI SI SI SI", flags(r, OFAC));
        assertEquals("SI SI SI SI SI", flags(r, CONSEP));
        // The bulletin flags are followed by the list code and its description, taken from the
        // latest bulletin row.
        assertEquals("SI SI SI SI SI IMPLCD IMPLICADO", flags(r, BOLETIN) + " " + flags(r, "CLISTACONTROL", "_DESCRIPCIONLISTACONTROL"));
        // a CONSEP row of an older cut does not count
        sql("UPDATE TPERSONACONSEP SET FCORTE = DATE '2990-01-01' WHERE IDENTIFICACION = '0600000101'",
                "INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0600000199', 'OTRO', 'NOMBRE', 'S-61', " + CORTE + ")");
        // Same identification and names, under person 6102. The only row of the newest cut now
        // belongs to another identification, so every CONSEP flag is NO.
        r = run(VerifyPersonBlacklistsMatches.class, natural(6102, "0600000101", "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        assertEquals("NO NO NO NO NO", flags(r, CONSEP));
    }

    @Test
    public void mazuayRecordsAListedPersonInTheNegativeBase() throws Exception {
        // The message carries no identification. The assertion shows the job getting 0600000101
        // from this TPERSONA row by person code.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA) VALUES (6101, " + EXPIRY + ", '0600000101', 'CED', 'NAT')");
        Detail r = run(VerifyPersonBlacklistsMazuay.class, natural(6101, null, "CARMELO", "ANTONIO", "ZUNIGA", "PRADO"));
        assertEquals("6101 0600000101 SI SI SI", flags(r, "CPERSONA_ACTUAL", "IDENTIFICACION", "_OFAC_PNOMBRE", "_PEP_IDENTIFICACION", "_CONSEP_PNOMBRE"));
        assertEquals("SI SI SI SI SI", flags(r, BOLETIN));
        // _BOLETINADAS_CONCIDENCIAS names the matched parts in words, and must include "PRIMER
        // NOMBRE".
        assertTrue(r.findFieldByName("_BOLETINADAS_CONCIDENCIAS").getStringValue().contains("PRIMER NOMBRE"));
        // the last list that matched is the source
        assertEquals("CON SBS", first("SELECT CFUENTEINFORMACION || ' ' || CIRCULAR FROM TPERSONASENBASENEGATIVA WHERE IDENTIFICACION = '0600000101'"));
        // An unlisted person gets NO for every bulletin flag, and no negative-base row is written.
        r = run(VerifyPersonBlacklistsMazuay.class, natural(6102, "0600000102", "ROSA", "ELENA", "MORA", "VACA"));
        assertEquals("NO NO NO NO NO", flags(r, BOLETIN));
        assertEquals(0, ((Number) first("SELECT COUNT(*) FROM TPERSONASENBASENEGATIVA WHERE IDENTIFICACION = '0600000102'")).intValue());
    }

    @Test
    public void mazuayStoresTheNameOfAPersonWithoutSecondName() throws Exception {
        // Person 6191 matches by name only, yet a negative-base row is written under its
        // identification. With the second name null, the joined names and the stored name leave
        // that part out, with single spaces between the rest.
        Detail r = run(VerifyPersonBlacklistsMazuay.class, natural(6191, "0600000191", "CARMELO", null, "ZUNIGA", "PRADO"));
        assertEquals("CARMELO ZUNIGA PRADO", flags(r, "NOMBRES", "APELLIDOS"));
        assertEquals("CARMELO ZUNIGA PRADO", first("SELECT NOMBRE FROM TPERSONASENBASENEGATIVA WHERE IDENTIFICACION = '0600000191'"));
    }

    @Test
    public void bpmHelpersWalkThePersonsOfTheMessageOneACall() throws Exception {
        // 6103 is a natural person with a basic-information row; 6104 is a juridical person with
        // only TPERSONA.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA, NOMBRELEGAL) VALUES (6103, " + EXPIRY + ", '0600000103', 'CED', 'NAT', 'MORA VACA ROSA ELENA')",
                "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, SEGUNDONOMBRE, APELLIDOPATERNO, APELLIDOMATERNO) VALUES (6103, " + EXPIRY + ", 'ROSA', 'ELENA', 'MORA', 'VACA')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA, NOMBRELEGAL) VALUES (6104, " + EXPIRY + ", '0600000104', 'RUC', 'JUR', 'COMERCIAL TORO SA')");
        Detail d = detail();
        table(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", 6103);
        table(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", 6104);
        // The first call handles 6103. _MORE is "OK", the names are split into NOMBRES and
        // APELLIDOS, and _LISTAS_NEGRAS is false.
        Detail r = run(Bpm.class, "TPERSONADIRECCIONES", false, d);
        assertEquals("OK 1 0600000103 ROSA ELENA MORA VACA NAT false", flags(r, "_MORE", "_REGISTRO", "IDENTIFICACION", "NOMBRES", "APELLIDOS",
                "TIPO_PERSONA", "_LISTAS_NEGRAS"));
        // The first answer is fed back in, so the helper moves on to 6104. _MORE becomes "NO", and
        // as a juridical person it gets its NOMBRELEGAL.
        r = run(Bpm.class, "TPERSONADIRECCIONES", false, r);
        assertEquals("NO 1 0600000104 JUR COMERCIAL TORO SA", flags(r, "_MORE", "_REGISTRO", "IDENTIFICACION", "TIPO_PERSONA", "NOMBRELEGAL"));

        Detail m = detail();
        table(m, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", 6103);
        // The Mazuay helper gets one basic-information record and answers _MORE "NO" and _REGISTRO
        // 0. The identification is found from 6103's TPERSONA row, and no list matches.
        r = run(Bpm.class, "TNATURALINFORMACIONBASICA", false, m);
        assertEquals("NO 0 6103 0600000103 NO NO", flags(r, "_MORE", "_REGISTRO", "CPERSONA_ACTUAL", "IDENTIFICACION", "_OFAC_PNOMBRE", "_PEP_IDENTIFICACION"));
    }

    @Test
    public void newConsepCutRecordsClientsWhoEnteredOrLeftTheList() throws Exception {
        // 6106 is only in an older cut and 6105 only in the newest one. Run with an empty message,
        // the job writes ENTRA for 6105 and SALE for 6106, both with circular SBS.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (6105, " + EXPIRY + ", '0600000105', 'ROCA PEREZ LUIS')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (6106, " + EXPIRY + ", '0600000106', 'LEON DIAZ MARIO')",
                "INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0600000106', 'MARIO', 'LEON DIAZ', 'S-1', DATE '2990-01-01')",
                "INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0600000105', 'LUIS', 'ROCA PEREZ', 'S-2', " + CORTE + ")");
        run(VerifynNewPersonConsep.class, detail());
        assertEquals("[0600000105 6105 ENTRA SBS, 0600000106 6106 SALE SBS]", rows("SELECT IDENTIFICACION || ' ' || CPERSONA || ' ' || COMENTARIOS || ' ' || CIRCULAR "
                + "FROM TPERSONASENBASENEGATIVA WHERE IDENTIFICACION LIKE '06%' ORDER BY 1").toString());
    }

    @Test
    public void ofacCheckOfOnePersonCommitsAndWarnsOnAHit() throws Exception {
        // the list's word index, as BlackListValidation builds it after a load
        sql("INSERT INTO TOFACPALABRAS VALUES (6101, 0, 'ZUNIGA')", "INSERT INTO TOFACPALABRAS VALUES (6101, 0, 'PRADO')",
                "INSERT INTO TOFACPALABRAS VALUES (6101, 0, 'CARMELO')", "INSERT INTO TOFACPALABRAS VALUES (6101, 0, 'ANTONIO')",
                "INSERT INTO TOFACNUMERONOMBRES VALUES (6101, 0, 4)");
        Detail d = natural(6101, "0600000101", "CARMELO", "ANTONIO", "ZUNIGA", "PRADO");
        // A hit raises OFAC001. The row in TOFACLOGACIERTOS shows the hit is still stored even
        // though the job ends with that code.
        assertEquals("OFAC001", ValidateJobsTest.code(() -> run(VerifyPersonOfac.class, d)));
        assertTrue(((Number) first("SELECT COUNT(*) FROM TOFACLOGACIERTOS WHERE CPERSONA = 6101 AND CINDIVIDUO = 6101")).intValue() > 0);
        // A person with no hit must pass without any code.
        run(VerifyPersonOfac.class, natural(6102, "0600000102", "ROSA", "ELENA", "MORA", "VACA"));
    }

    @Test
    public void batchJobsStartTheirRunnersAndAnswerAtOnce() throws Exception {
        Detail r = run(VerifyPersonOfacLote.class, detail());
        // The OFAC batch job puts OFAC002 on its response instead of raising it, while
        // ProcessOfacPepConsep raises LOT-0.
        assertEquals("OFAC002", r.getResponse().getCode());
        assertEquals("LOT-0", ValidateJobsTest.code(() -> run(ProcessOfacPepConsep.class, detail())));
        // let the runners end before other tests use the lists
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each matching thread is joined for at most 60 seconds. join returns without error on
            // timeout, and a runner that has already ended is no longer in the thread map.
            if (t instanceof OfacBatchRunner || t instanceof OfacLoadBatchRunner || t instanceof ConsepUploadRunner || t instanceof PepUploadRunner) {
                t.join(60000);
            }
        }
    }
}
