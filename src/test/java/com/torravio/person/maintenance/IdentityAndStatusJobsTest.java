/*
 * Exercises the person-maintenance jobs one by one: identification-number checks, jobs that drop,
 * lock, reorder or fill tables of a Detail, person-status changes and comments for missing
 * documents. Each test builds a Detail with the JobTestSupport helpers, seeds database rows
 * through sql where the job reads them, and runs the job class. It then checks the Detail, rows
 * queried back, or the code that error returns for a failing run. One HTTP server registered as
 * CivilRegistryService runs for the whole class, started before the first test and stopped after
 * the last. Each test works with its own CPERSONA numbers.
 */
package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;

/** The identity document, Detail shaping, person status and missing document jobs of person/maintenance. */
public class IdentityAndStatusJobsTest extends JobTestSupport {

    /**
     * Civil-registry HTTP server shared by every test in the class; it lives from startRegistry
     * until stopRegistry.
     */
    private static HttpServer registry;

    @BeforeAll
    public static void startRegistry() throws Exception {
        // Started once before any test. The second case of the birth-date test relies on it,
        // because the identification used there is absent from the electoral roll seeded in the
        // database.
        registry = standIn("CivilRegistryService", "start", 18085);
    }

    @AfterAll
    public static void stopRegistry() {
        // JUnit runs AfterAll methods even when a BeforeAll method threw, so the field may still
        // be null here; calling stop on null would throw a NullPointerException on top of the
        // startup error.
        if (registry != null) {
            // A delay of 0 tells HttpServer.stop not to wait for exchanges still in progress
            // before closing.
            registry.stop(0);
        }
    }

    /**
     * Runs the job with the given parameter, the flag false and the Detail, and hands that call to
     * code. Tests compare the result with codes such as PER0099 or DVI999, so this is how a test
     * states that a run must fail and with which code.
     */
    static String error(Class<?> job, String parameter, Detail d) {
        return code(() -> run(job, parameter, false, d));
    }

    /**
     * Inserts a TPERSONA row for the given number, valid from SYSDATE until EXPIRY, with the legal
     * name PERSONA followed by the number; person(3112, ...) stores PERSONA 3112, which the BPM
     * test reads back. Every argument but cpersona is wrapped in single quotes, so types and
     * status are stored as text.
     */
    static void person(int cpersona, String tipo, String tipoId, String id, String estatus) {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, FDESDE, CTIPOPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION, NOMBRELEGAL,"
                + " CESTATUSPERSONA) VALUES (" + cpersona + ", " + EXPIRY + ", SYSDATE, '" + tipo + "', '" + tipoId + "', '" + id
                + "', 'PERSONA " + cpersona + "', '" + estatus + "')");
    }

    // ---- identity documents

    @Test
    public void blockedCedulasMustHaveValidCheckDigits() throws Exception {
        Detail d = detail();
        table(d, "TCEDULASBLOQUEADAS", null, "CEDULA", "0300000015");
        run(DocumentValidationCED.class, d);
        // Adding a second record to the same table keeps the valid 0300000015 first; 0300000016
        // differs from it only in the last digit, so the failure comes from the check digit alone.
        table(d, "TCEDULASBLOQUEADAS", null, "CEDULA", "0300000016");
        assertEquals("PER0099", error(DocumentValidationCED.class, null, d));
    }

    /**
     * One Detail carries four TPERSONA records of three identification types, all accepted, among
     * them a passport with a hyphen, a dot and a space. Each failing case gets its own Detail, so
     * no earlier record can cause its error.
     */
    @Test
    public void documentValidationGenChecksEachIdByItsType() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0300000023");
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0390000014001");
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0360000150001");
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "AB-12.3 X");
        run(DocumentValidationGen.class, d);
        Detail bad = detail();
        // Run with the parameter TCLIENTES, the job checks this table; 0390000015001 differs from
        // the accepted 0390000014001 only in its tenth character.
        table(bad, "TCLIENTES", null, "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0390000015001");
        assertEquals("PER0099", error(DocumentValidationGen.class, "TCLIENTES", bad));
        Detail pas = detail();
        // A passport may hold letters, digits, hyphens, dots and spaces, as accepted above, but
        // the # here makes the run fail.
        table(pas, "TPERSONA", null, "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "AB#12");
        assertEquals("PER0099", error(DocumentValidationGen.class, null, pas));
        Detail noType = detail();
        // The record lacks CTIPOIDENTIFICACION; the run fails with BIO002 rather than the PER0099
        // given for an invalid number.
        table(noType, "TPERSONA", null, "IDENTIFICACION", "0300000023");
        assertEquals("BIO002", error(DocumentValidationGen.class, null, noType));
    }

    @Test
    public void cedulaRulesRejectBadProvinceThirdDigitAndLength() throws Exception {
        // Each id breaks a single rule: first two digits 25, third digit 7, nine characters
        // instead of ten, and a letter among the digits. The id is also the assertion message, so
        // a failure names its case.
        for (String id : new String[] {"2500000017", "0370000014", "030000001", "03000000a5"}) {
            Detail d = detail();
            table(d, "TCEDULASBLOQUEADAS", null, "CEDULA", id);
            assertEquals("PER0099", error(DocumentValidationCED.class, null, d), id);
        }
        Detail rucNat = detail();
        // A RUC built on the valid cedula 0300000015 but ending in 002 is rejected; the juridical
        // test below uses the 001 ending of the same cedula as a natural person's RUC.
        table(rucNat, "TPERSONA", null, "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0300000015002");
        assertEquals("PER0099", error(DocumentValidationGen.class, null, rucNat));
    }

    /**
     * These cases fail with PER099, with two zeros, not the PER0099 of the other document jobs.
     */
    @Test
    public void juridicalRucMustNotBeANaturalPersonsUnlessControlList() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", null, "TIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0390000022001");
        // Run with the parameter TNOEXISTE, a table this Detail does not contain, the juridical
        // RUC 0390000022001 passes.
        run(DocumentValidationJUR.class, "TNOEXISTE", false, d);
        Detail nat = detail();
        table(nat, "TPERSONA", null, "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0300000015001");
        // 0300000015001 is the valid cedula 0300000015 with the suffix 001; the job takes it as a
        // natural person's RUC and rejects it.
        assertEquals("PER099", error(DocumentValidationJUR.class, null, nat));
        // With the header field LISTACONTROL set to LC the same natural person's RUC is accepted.
        nat.findFieldByNameCreate("LISTACONTROL").setValue("LC");
        run(DocumentValidationJUR.class, nat);
        // Now run without a parameter and with LC set, the Detail holding the juridical RUC
        // 0390000022001 is rejected with the same code.
        d.findFieldByNameCreate("LISTACONTROL").setValue("LC");
        assertEquals("PER099", error(DocumentValidationJUR.class, null, d));
    }

    @Test
    public void naturalPersonValidatesMainAndAdditionalIds() throws Exception {
        Detail d = detail();
        // A CED main id and a RUC additional id made of the same cedula plus 001 pass together.
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0300000031");
        table(d, "TNATURALINFORMACIONADICIONAL", null, "CTIPOIDENTIFICACION_ADICIONAL", "RUC",
                "IDENTIFICACIONADICIONAL", "0300000031001");
        run(DocumentValidationNAT.class, d);
        // Changing only the suffix of the additional RUC to 002 makes the run fail.
        d.findTableByName("TNATURALINFORMACIONADICIONAL").getRecords().get(0)
                .findFieldByName("IDENTIFICACIONADICIONAL").setValue("0300000031002");
        assertEquals("PER0099", error(DocumentValidationNAT.class, null, d));
        Detail cheques = detail();
        // With the parameter TCUENTACHEQUERAS the job checks this table; 0300000032 differs from
        // the accepted 0300000031 only in its last digit.
        table(cheques, "TCUENTACHEQUERAS", null, "IDENTIFICACION", "0300000032");
        assertEquals("PER0099", error(DocumentValidationNAT.class, "TCUENTACHEQUERAS", cheques));
    }

    @Test
    public void passportValidationManChecksEveryTable() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "P-0300.1");
        // The CED record holding $$ does not make this job fail; the TPERSONA passport shows
        // hyphens, digits and dots are accepted.
        table(d, "TCONYUGE", null, "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "$$");
        run(PassportValidationMan.class, d);
        // The added TCONYUGE passport P/03 contains a slash and the run fails, so tables other
        // than TPERSONA are checked as well.
        table(d, "TCONYUGE", null, "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "P/03");
        assertEquals("PER0099", error(PassportValidationMan.class, null, d));
    }

    @Test
    public void validateRepeatCedRejectsAStoredCedula() throws Exception {
        // 0300000049 is stored in TCEDULASBLOQUEADAS and 0300000056 is not, so the first run
        // passes.
        sql("INSERT INTO TCEDULASBLOQUEADAS (CEDULA, FPROCESO) VALUES ('0300000049', SYSDATE)");
        Detail d = detail();
        table(d, "TCEDULASBLOQUEADAS", null, "CEDULA", "0300000056");
        run(ValidateRepeatCED.class, d);
        // Adding the stored number as a second record makes the run fail with DVI999.
        table(d, "TCEDULASBLOQUEADAS", null, "CEDULA", "0300000049");
        assertEquals("DVI999", error(ValidateRepeatCED.class, null, d));
    }

    @Test
    public void changeDocumentNumberNumbersTheFirstEmptyDocument() throws Exception {
        // Person 3001 has two stored documents: sequence 4 with an FHASTA already past and
        // sequence 2 valid until EXPIRY.
        sql("INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA) VALUES (3001, 4, TIMESTAMP '2020-01-01 00:00:00')",
                "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA) VALUES (3001, 2, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 3001, "CTIPODOCUMENTOPERSONA", "3", "NUMERODOCUMENTO", null);
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 3001, "CTIPODOCUMENTOPERSONA", "3", "NUMERODOCUMENTO", null);
        Detail r = run(ChangeDocumentNumber.class, d);
        // Both empty numbers are filled, the first with 5 and the second with 6; they follow the
        // expired row's sequence 4, not the current row's 2, and each record in the Detail takes
        // the next number in turn.
        assertEquals(5, value(r, "TPERSONADOCUMENTOS", 0, "NUMERODOCUMENTO"));
        assertEquals(6, value(r, "TPERSONADOCUMENTOS", 1, "NUMERODOCUMENTO"));
        Detail cedula = detail();
        table(cedula, "TPERSONADOCUMENTOS", null, "CPERSONA", 3001, "CTIPODOCUMENTOPERSONA", "1", "NUMERODOCUMENTO", null);
        // For document type 1 the number is 1, even though person 3001 already has stored
        // documents.
        assertEquals(1, value(run(ChangeDocumentNumber.class, cedula), "TPERSONADOCUMENTOS", 0, "NUMERODOCUMENTO"));
    }

    @Test
    public void quickAddCopiesCpersonaAndDocumentType() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", null, "CPERSONA", "3002");
        table(d, "TNATURALINFORMACIONADICIONAL", null, "CPAIS_NACIMIENTO", "EC");
        table(d, "TPERSONADOCUMENTOS", null, "NUMERODOCUMENTO", "0300000064");
        // The parameter 3 becomes CTIPODOCUMENTOPERSONA, and the text CPERSONA 3002 from TPERSONA
        // is copied into both other tables, where it comes back as the number 3002.
        Detail r = run(QuickAddNaturalPersonAdditionalData.class, "3", false, d);
        assertEquals(3002, value(r, "TNATURALINFORMACIONADICIONAL", 0, "CPERSONA"));
        assertEquals(3002, value(r, "TPERSONADOCUMENTOS", 0, "CPERSONA"));
        assertEquals(3, value(r, "TPERSONADOCUMENTOS", 0, "CTIPODOCUMENTOPERSONA"));
        // An empty TPERSONADOCUMENTOS table gives PER125, while removing the table altogether
        // below gives PER124, so the two cases stay apart.
        d.findTableByName("TPERSONADOCUMENTOS").clearRecords();
        assertEquals("PER125", error(QuickAddNaturalPersonAdditionalData.class, null, d));
        d.removeTable("TPERSONADOCUMENTOS");
        assertEquals("PER124", error(QuickAddNaturalPersonAdditionalData.class, null, d));
    }

    // ---- shaping the Detail and basic data

    @Test
    public void tableShapersDropAndLockTables() throws Exception {
        // The four jobs run in turn on the same Detail and the assertions read d itself, so each
        // job changes the Detail it is given.
        Detail d = detail();
        // TVACIA is added with no records, and DeleteUnusedTables removes it; the other tables
        // carry a record and stay for the later jobs.
        d.addTable(new Table("TVACIA", "tvacia1"));
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", null);
        table(d, "TCONSULTAREPORTEPARAMETROS", "tconsultareporteparametros1", "PARAMETRO1", "X");
        table(d, "TDETALLE", "DETALLEDIR", "PARAMETRO1", "1");
        table(d, "TDIRECCION", "DIRECCION", "PARAMETRO1", "DO");
        run(DeleteUnusedTables.class, d);
        assertNull(d.findTableByAlias("tvacia1"));
        run(DeleteParameterTable.class, d);
        assertNull(d.findTableByAlias("tconsultareporteparametros1"));
        // tpersona1 is made read-only because its IDENTIFICACION is null; withId below shows that
        // a filled id leaves it editable.
        run(SetReadOnlyTable.class, d);
        assertTrue(d.findTableByAlias("tpersona1").isReadonly());
        // The tables under the aliases DETALLEDIR and DIRECCION are both set read-only by this
        // job.
        run(SetAddressTelephoneRaedOnly.class, d);
        assertTrue(d.findTableByAlias("DETALLEDIR").isReadonly() && d.findTableByAlias("DIRECCION").isReadonly());
        Detail withId = detail();
        table(withId, "TPERSONA", "tpersona1", "IDENTIFICACION", "0300000072");
        assertEquals(false, run(SetReadOnlyTable.class, withId).findTableByAlias("tpersona1").isReadonly());
    }

    @Test
    public void changeOrderKeepsOnlyTheFastCreationTablesInOrder() throws Exception {
        Detail d = detail();
        table(d, "TDIRECCION", "DIRECCION", "PARAMETRO1", "DO");
        table(d, "TOTRA", "totra1", "X", "1");
        table(d, "TPERSONATELEFONOS", "tpersonatelefonos1", "CPERSONA", 3100);
        table(d, "TPERSONA", "tpersona1", "CPERSONA", 3100);
        Detail r = run(ChangeOrderTableFastCreationPerson.class, d);
        List<String> aliases = new ArrayList<String>();
        for (Table t : r.getTables()) {
            aliases.add(t.getAlias());
        }
        // The tables come back as tpersona1, tpersonatelefonos1, DIRECCION although they went in
        // reversed, and TOTRA is dropped.
        assertEquals(List.of("tpersona1", "tpersonatelefonos1", "DIRECCION"), aliases);
    }

    @Test
    public void profesionPersonPreparesAdditionalInfoAndFirstDocument() throws Exception {
        Detail d = detail();
        // CPERSONA and IDENTIFICACION are header fields of the Detail, not table fields; the job
        // copies them into the tables.
        d.addField(new Field("CPERSONA", 3101));
        d.addField(new Field("IDENTIFICACION", "0300000080"));
        table(d, "TNATURALINFORMACIONADICIONAL", null, "CPERSONA", null, "CPAIS_NACIMIENTO", null);
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", null, "SDOCUMENTOPERSONA", null, "NUMERODOCUMENTO", null);
        table(d, "TNATURALINFORMACIONBASICA", null, "CPAIS", "EC");
        table(d, "TCONSULTAREPORTEPARAMETROS", null, "PARAMETRO1", "X");
        Detail r = run(ProfesionPerson.class, d);
        // The header number 3101 arrives as the text 3101, and the birth country comes from
        // TNATURALINFORMACIONBASICA.CPAIS.
        assertEquals("3101", value(r, "TNATURALINFORMACIONADICIONAL", 0, "CPERSONA"));
        assertEquals("EC", value(r, "TNATURALINFORMACIONADICIONAL", 0, "CPAIS_NACIMIENTO"));
        // The first document gets sequence 1, with the header IDENTIFICACION as its number.
        assertEquals("1", value(r, "TPERSONADOCUMENTOS", 0, "SDOCUMENTOPERSONA"));
        assertEquals("0300000080", value(r, "TPERSONADOCUMENTOS", 0, "NUMERODOCUMENTO"));
        // Here the report-parameter table is kept but made read-only, while DeleteParameterTable
        // removes it.
        assertTrue(r.findTableByName("TCONSULTAREPORTEPARAMETROS").isReadonly());
    }

    @Test
    public void addNamesLastNamesSplitsNamesAndBuildsLegalName() throws Exception {
        Detail d = detail();
        d.addField(new Field("NOMBRESCONTROL", "JUAN CARLOS ANDRES"));
        d.addField(new Field("APELLIDOSCONTROL", "PEREZ"));
        table(d, "TNATURALINFORMACIONBASICA", null, "CPERSONA", 3102);
        table(d, "TPERSONA", null, "CPERSONA", 3102);
        Detail r = run(AddNamesLastNames.class, d);
        // The first word of NOMBRESCONTROL becomes the first name and the remaining words, CARLOS
        // ANDRES, the second name; a single surname leaves APELLIDOMATERNO as an empty string
        // rather than null.
        assertEquals("JUAN", value(r, "TNATURALINFORMACIONBASICA", 0, "PRIMERNOMBRE"));
        assertEquals("CARLOS ANDRES", value(r, "TNATURALINFORMACIONBASICA", 0, "SEGUNDONOMBRE"));
        assertEquals("", value(r, "TNATURALINFORMACIONBASICA", 0, "APELLIDOMATERNO"));
        // The legal name puts the surnames before the names: PEREZ, then JUAN CARLOS ANDRES.
        assertEquals("PEREZ JUAN CARLOS ANDRES", value(r, "TPERSONA", 0, "NOMBRELEGAL"));
        // A second surname of 26 letters makes the run fail with DVI999.
        d.findFieldByName("APELLIDOSCONTROL").setValue("PEREZ ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        assertEquals("DVI999", error(AddNamesLastNames.class, null, d));
    }

    @Test
    public void addNamesLastNamesKeepsTheSecondNamesWithoutTheBasicInformationTable() throws Exception {
        Detail d = detail();
        d.addField(new Field("NOMBRESCONTROL", "JUAN CARLOS"));
        d.addField(new Field("APELLIDOSCONTROL", "PEREZ GOMEZ"));
        table(d, "TPERSONA", null, "CPERSONA", 3131);
        // No TNATURALINFORMACIONBASICA table is present, yet the legal name still holds both
        // surnames and both names, PEREZ GOMEZ JUAN CARLOS.
        assertEquals("PEREZ GOMEZ JUAN CARLOS", value(run(AddNamesLastNames.class, d), "TPERSONA", 0, "NOMBRELEGAL"));
    }

    @Test
    public void insertIdentifyingFillsEmptyIdsWithTheFirstCpersona() throws Exception {
        Detail d = detail();
        table(d, "TGRUPO", null, "CPERSONA", 3103, "IDENTIFICACION", "0300000098");
        table(d, "TGRUPO", null, "CPERSONA", 3104, "IDENTIFICACION", null);
        table(d, "TMIEMBROS", null, "CPERSONA", 3105, "IDENTIFICACION", null);
        Detail r = run(InsertIdentifyingEconomicGroups.class, d);
        // 3103 already has an id and is left as is; the first record with an empty id is 3104, and
        // that number fills every empty id, including the TMIEMBROS record whose own CPERSONA is
        // 3105.
        assertEquals(3104, value(r, "TGRUPO", 1, "IDENTIFICACION"));
        assertEquals(3104, value(r, "TMIEMBROS", 0, "IDENTIFICACION"));
    }

    @Test
    public void nonprofitJuridicalClientIsIdentifiedByItsCpersona() throws Exception {
        Detail d = detail();
        table(d, "TJURIDICOINFORMACIONBASICA", null, "CTIPOEMPRESA", "S");
        table(d, "TPERSONA", null, "CTIPOIDENTIFICACION", "PER", "CPERSONA", "3106");
        table(d, "TPERSONACALIFICACION", null, "CPERSONA", "3106");
        Detail r = run(SetIdNonprofitJuridicalClient.class, d);
        // The text 3106 becomes the number 3106 in TPERSONA.IDENTIFICACION and stays text in the
        // header field IDENTIFICACION; TPERSONACALIFICACION is then made read-only.
        assertEquals(3106, value(r, "TPERSONA", 0, "IDENTIFICACION"));
        assertEquals("3106", r.findFieldByName("IDENTIFICACION").getValue());
        assertTrue(r.findTableByName("TPERSONACALIFICACION").isReadonly());
    }

    @Test
    public void activitySegmentationDerivesSectorActivityAndIndustry() throws Exception {
        // Industry codes are keyed by the full activity codes M3A0000001 and M3B, sectors by the
        // activities M3A and M3B together with the person type NAT.
        sql("INSERT INTO TCODIGOSACTIVIDADID (CODIGOACTIVIDAD, CODIGOINDUSTRIA) VALUES ('M3A0000001', 'IM3A')",
                "INSERT INTO TCODIGOSACTIVIDADID (CODIGOACTIVIDAD, CODIGOINDUSTRIA) VALUES ('M3B', 'IM3B')",
                "INSERT INTO TACTIVIDADESID (CACTIVIDAD, CTIPOPERSONA, CODIGOSECTOR) VALUES ('M3A', 'NAT', 'S3A')",
                "INSERT INTO TACTIVIDADESID (CACTIVIDAD, CTIPOPERSONA, CODIGOSECTOR) VALUES ('M3B', 'NAT', 'S3B')");
        Detail d = detail();
        table(d, "TPERSONA", null, "CTIPOPERSONA", "NAT", "CODIGOACTIVIDAD", "M3A0000001", "CODIGOACTIVIDAD_SECUNDARIA", "M3B");
        table(d, "TPERSONA", null, "CTIPOPERSONA", "NAT", "CODIGOACTIVIDAD", "M3B", "CODIGOSECTOR", "KEEP");
        Detail r = run(ActivitySegmentation.class, d);
        assertEquals("S3A", value(r, "TPERSONA", 0, "CODIGOSECTOR"));
        // Record 0 gets activity M3A, the start of M3A0000001, sector S3A from that activity and
        // industry IM3A from the full code; its secondary code M3B fills the secondary sector and
        // activity the same way.
        assertEquals("M3A", value(r, "TPERSONA", 0, "CACTIVIDAD"));
        assertEquals("IM3A", value(r, "TPERSONA", 0, "CODIGOINDUSTRIA"));
        assertEquals("S3B", value(r, "TPERSONA", 0, "CODIGOSECTOR_SECUNDARIO"));
        assertEquals("M3B", value(r, "TPERSONA", 0, "CACTIVIDAD_SECUNDARIA"));
        // Record 1 already holds CODIGOSECTOR KEEP, so the job leaves it untouched and adds no
        // CACTIVIDAD field.
        assertEquals("KEEP", value(r, "TPERSONA", 1, "CODIGOSECTOR"));
        assertNull(r.findTableByName("TPERSONA").findRecordByNumber(1).findFieldByName("CACTIVIDAD"));
        Detail unknown = detail();
        table(unknown, "TPERSONA", null, "CTIPOPERSONA", "JUR", "CODIGOACTIVIDAD", "M3B");
        // M3B is seeded only for NAT, so the JUR record finds no sector and the run fails with
        // DPL106.
        assertEquals("DPL106", error(ActivitySegmentation.class, null, unknown));
        table(unknown, "TPERSONA", null, "CTIPOPERSONA", "NAT", "CODIGOACTIVIDAD", "M3Z");
        // The JUR record is removed first, so the second DPL106 comes from the unknown code M3Z
        // alone.
        unknown.findTableByName("TPERSONA").getRecords().remove(0);
        assertEquals("DPL106", error(ActivitySegmentation.class, null, unknown));
    }

    @Test
    public void mercantileRegistryIsWrittenOnTheJuridicalBasicInfo() throws Exception {
        sql("INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, REGISTROMERCANTIL) VALUES (3107, " + EXPIRY + ", '1')");
        Detail d = detail();
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", "3107", "NUMEROREGISTRO", "4455");
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", "3108", "NUMEROREGISTRO", "77");
        run(MercantileBasicInformationJuridical.class, d);
        // 3107 had a stored row with registry 1 and 3108 none; afterwards both rows valid until
        // EXPIRY carry the Detail's numbers, so the existing row is overwritten and the missing
        // one is created.
        assertEquals(List.of("3107:4455", "3108:77"), rows("SELECT CPERSONA || ':' || REGISTROMERCANTIL FROM"
                + " TJURIDICOINFORMACIONBASICA WHERE CPERSONA IN (3107, 3108) AND FHASTA = " + EXPIRY + " ORDER BY 1"));
    }

    @Test
    public void setAppraiserPersonMarksNaturalAndJuridicalClients() throws Exception {
        sql("INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOCLIENTE) VALUES (3110, " + EXPIRY + ", 'NOR')");
        Detail d = detail();
        d.addField(new Field("_AVALUADOR", "1"));
        d.addField(new Field("_CPAISNACIMIENTO", "EC"));
        table(d, "TPERSONA", null, "CPERSONA", "3109", "CTIPOPERSONA", "NAT");
        // The flag is the header field _AVALUADOR; 3109 had no TNATURALINFORMACIONADICIONAL row,
        // and afterwards one exists with client type AVA and birth country EC from
        // _CPAISNACIMIENTO.
        run(SetAppraiserPerson.class, d);
        assertEquals("AVA EC", first("SELECT CTIPOCLIENTE || ' ' || CPAIS_NACIMIENTO FROM TNATURALINFORMACIONADICIONAL"
                + " WHERE CPERSONA = 3109 AND FHASTA = " + EXPIRY));
        Detail jur = detail();
        jur.addField(new Field("_AVALUADOR", "1"));
        table(jur, "TPERSONA", null, "CPERSONA", "3110", "CTIPOPERSONA", "JUR");
        run(SetAppraiserPerson.class, jur);
        // For the juridical 3110 the stored client type NOR is replaced with AVA.
        assertEquals("AVA", first("SELECT CTIPOCLIENTE FROM TJURIDICOINFORMACIONBASICA WHERE CPERSONA = 3110 AND FHASTA = " + EXPIRY));
    }

    @Test
    public void bpmSpecialPutsCurrentAndOldNamesInTheHeader() throws Exception {
        Detail d = detail();
        Table p = table(d, "TPERSONA", "tper0", "CPERSONA", "3111", "CTIPOIDENTIFICACION", "CED",
                "IDENTIFICACION", "0300000106", "CTIPOPERSONA", "NAT", "NOMBRELEGAL", "RUIZ ANA");
        // setOldValue keeps the value before the edit, so the record holds 0300000106 as current
        // and 0300000015 as old.
        p.getRecords().get(0).findFieldByName("IDENTIFICACION").setOldValue("0300000015");
        Table b = table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas0", "CPERSONA", "3111", "PRIMERNOMBRE", "ANA",
                "APELLIDOPATERNO", "RUIZ", "APELLIDOMATERNO", "VERA");
        b.getRecords().get(0).findFieldByName("PRIMERNOMBRE").setOldValue("ANNA");
        Detail r = run(PersonBasicInformationBPMSpecial.class, d);
        // The text 3111 comes back as the number 3111.
        assertEquals(3111, r.findFieldByName("CPERSONAVERIFICACION").getValue());
        assertEquals("0300000106", r.findFieldByName("IDENTIFICACION").getValue());
        // The fields ending in O carry old values: IDENTIFICACIONO 0300000015 and PRIMERNOMBREO
        // ANNA.
        assertEquals("0300000015", r.findFieldByName("IDENTIFICACIONO").getValue());
        assertEquals("ANNA", r.findFieldByName("PRIMERNOMBREO").getValue());
        // APELLIDOS joins APELLIDOPATERNO and APELLIDOMATERNO with a space, giving RUIZ VERA.
        assertEquals("RUIZ VERA", r.findFieldByName("APELLIDOS").getValue());
        // NUEVO is 1 here and 0 in the database case below.
        assertEquals("1", r.findFieldByName("NUEVO").getValue());

        person(3112, "JUR", "RUC", "0390000030001", "1");
        sql("INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO) VALUES (3112, " + EXPIRY
                + ", 'LUIS', 'MORA')");
        Detail fromDb = detail();
        Table t = new Table("TPERSONAVINCULACIONES", "tvin1");
        t.addCriterion(new Criterion("CPERSONA", "3112"));
        fromDb.addTable(t);
        // This Detail has no records, only a CPERSONA criterion on TPERSONAVINCULACIONES, so every
        // value below is read from the rows seeded for 3112.
        r = run(PersonBasicInformationBPMSpecial.class, fromDb);
        assertEquals("0390000030001", r.findFieldByName("IDENTIFICACION").getValue());
        // PERSONA 3112 is the legal name the person helper writes.
        assertEquals("PERSONA 3112", r.findFieldByName("NOMBRELEGAL").getValue());
        assertEquals("LUIS", r.findFieldByName("NOMBRES").getValue());
        assertEquals("0", r.findFieldByName("NUEVO").getValue());
    }

    @Test
    public void loadAdditionalInformationStoresTheRowsOfTheFoundPerson() throws Exception {
        person(3113, "NAT", "CED", "0300000114", "1");
        Detail d = detail();
        table(d, "TPERSONA", null, "IDENTIFICACION", "0300000114");
        table(d, "TPERSONATELEFONOS", null, "STELEFONO", "1", "CTIPOTELEFONO", "CEL", "NUMEROTELEFONO", "0993000113");
        // The person is looked up by IDENTIFICACION 0300000114, which belongs to the seeded 3113,
        // and the phone record is stored under that number.
        Detail r = run(LoadAdditionalPersonInformation.class, d);
        // The result is redirected to subsystem 02 and transaction 3202 and no longer carries
        // TPERSONA.
        assertEquals("02/3202", r.getSubsystem() + "/" + r.getTransaction());
        assertNull(r.findTableByName("TPERSONA"));
        assertEquals("0993000113", first("SELECT NUMEROTELEFONO FROM TPERSONATELEFONOS WHERE CPERSONA = 3113 AND FHASTA = " + EXPIRY));
        Detail missing = detail();
        table(missing, "TPERSONA", null, "IDENTIFICACION", "0300000122");
        table(missing, "TNATURALVEHICULOS", null, "MARCA", "X");
        // No person has 0300000122, giving LOAD001; below, two persons share 0300000130, giving
        // LOAD002, so the lookup must find exactly one person.
        assertEquals("LOAD001", error(LoadAdditionalPersonInformation.class, null, missing));
        person(3114, "NAT", "CED", "0300000130", "1");
        person(3115, "NAT", "CED", "0300000130", "1");
        missing.findTableByName("TPERSONA").getRecords().get(0).findFieldByName("IDENTIFICACION").setValue("0300000130");
        assertEquals("LOAD002", error(LoadAdditionalPersonInformation.class, null, missing));
    }

    @Test
    public void birthDateChangesAreCheckedAgainstRollAndCivilRegistry() throws Exception {
        sql("INSERT INTO TPERSONASPADRONELECTORAL (IDENTIFICACION, FNACIMIENTO) VALUES ('0300000148', DATE '1990-02-03')");
        Detail d = detail();
        d.addField(new Field("TIPOIDPERSONA", "CED"));
        d.addField(new Field("IDPERSONA", "0300000148"));
        Table t = table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas0", "FNACIMIENTO", java.sql.Date.valueOf("1990-02-03"));
        t.getRecords().get(0).findFieldByName("FNACIMIENTO").setOldValue(java.sql.Date.valueOf("1990-01-01"));
        // The record's old birth date differs from the new one, so the change is checked; the new
        // date equals the one the electoral roll holds for 0300000148, so the run passes and sets
        // RC_CED to that number.
        run(VerifyBirthDatePerson.class, d);
        assertEquals("0300000148", d.findFieldByName("RC_CED").getValue());
        // Moving the new date one day past the roll's value makes the run fail with PER089.
        t.getRecords().get(0).findFieldByName("FNACIMIENTO").setValue(java.sql.Date.valueOf("1990-02-04"));
        assertEquals("PER089", error(VerifyBirthDatePerson.class, null, d));
        // the civil registry (stubs/civil-registry.csv) knows 0312345671, born 1985-04-20; the roll does not
        d.findFieldByName("IDPERSONA").setValue("0312345671");
        t.getRecords().get(0).findFieldByName("FNACIMIENTO").setValue(java.sql.Date.valueOf("1985-04-20"));
        // With the date the registry holds, the run passes and fills RC_APELLIDO from the
        // registry's answer.
        run(VerifyBirthDatePerson.class, d);
        assertEquals("PEREZ CAMPOS", d.findFieldByName("RC_APELLIDO").getValue());
        d.addField(new Field("TIPOIDPERSONAC", "CED"));
        d.addField(new Field("IDPERSONAC", "0300000156"));
        table(d, "TNATURALINFORMACIONBASICA", "tnatInfBasica1", "FNACIMIENTO", java.sql.Date.valueOf("1970-01-01"));
        // A second identification pair, TIPOIDPERSONAC and IDPERSONAC, and a second
        // basic-information table under the alias tnatInfBasica1 make the run fail with PER096.
        assertEquals("PER096", error(VerifyBirthDatePerson.class, null, d));
    }

    // ---- person status

    @Test
    public void personStatusToNormalSetsStatusOne() throws Exception {
        person(3201, "NAT", "CED", "0300000164", "2");
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3201"));
        run(PersonStatusToNormal.class, d);
        // 3201 starts with status 2 and ends with 1; the job takes the person from the header
        // field CPERSONA.
        assertEquals("1", first("SELECT CESTATUSPERSONA FROM TPERSONA WHERE CPERSONA = 3201"));
    }

    @Test
    public void obtainPersonEstatusBlocksPersonsInANotModifiableStatus() throws Exception {
        person(3202, "NAT", "CED", "0300000172", "1");
        person(3203, "NAT", "CED", "0300000180", "3");
        person(3204, "NAT", "CED", "0300000198", "4");
        Detail d = detail();
        table(d, "TPERSONA", null, "CPERSONA", "3202");
        table(d, "TPERSONADIRECCIONES", null, "CPERSONA", "x");
        // 3202 has status 1 and passes; the TPERSONADIRECCIONES record with the non-numeric
        // CPERSONA x does not stop the run.
        run(ObtainPersonEstatus.class, d);
        table(d, "TPERSONATELEFONOS", null, "CPERSONA", 3203);
        // Adding a TPERSONATELEFONOS record for 3203, in status 3, makes the whole Detail fail
        // with PER082, and the message names that person's identification.
        TorravioException e = assertThrows(TorravioException.class, () -> run(ObtainPersonEstatus.class, d));
        assertEquals("PER082", e.getCode());
        assertTrue(e.getMessage().contains("0300000180"), e.getMessage());
        Detail noDescription = detail();
        noDescription.setLanguage("XX");
        table(noDescription, "TPERSONA", null, "CPERSONA", "3204");
        // With language XX and person 3204 in status 4 the run fails with PER094 instead.
        assertEquals("PER094", error(ObtainPersonEstatus.class, null, noDescription));
    }

    @Test
    public void changeEstatusClientStoresStatus2ForAPubliclyExposedPerson() throws Exception {
        person(3205, "NAT", "CED", "0300000206", "1");
        sql("INSERT INTO TPERSONASEXPOSICIONPUBLICA (FINGRESO, IDENTIFICACION, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA,"
                + " NOMBRE) VALUES (DATE '2026-01-01', '0300000206', 'NAT', 1, " + EXPIRY + ", 'PERSONA 3205')");
        Detail d = detail();
        d.addField(new Field("IDENTIFICACION", "0300000206"));
        d.addField(new Field("CTIPOIDENTIFICACION", "CED"));
        // The public-exposure list has an entry for 0300000206 as NAT, so the job, given
        // identification and type in the header, stores status 2 on the matching person 3205.
        run(ChangeEstatusClient.class, d);
        assertEquals("2", first("SELECT CESTATUSPERSONA FROM TPERSONA WHERE CPERSONA = 3205"));
    }

    @Test
    public void deadClientsAccountsAreBlockedAndCommented() throws Exception {
        // The dead status value is read from the company parameters, so the test follows whatever
        // value the database holds.
        Object dead = first("SELECT VALORTEXTO FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'ESTATUS_FALLECIDO'");
        // Person 3206 has two accounts: subsystem 04 with no comments and subsystem 05 with a
        // comment at sequence 4.
        sql("INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CPERSONA_CLIENTE) VALUES ('0403206', " + EXPIRY
                + ", 1, '04', 3206)", "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CPERSONA_CLIENTE)"
                + " VALUES ('0503206', " + EXPIRY + ", 1, '05', 3206)",
                "INSERT INTO TCUENTACOMENTARIOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCOMENTARIO) VALUES ('0503206', " + EXPIRY + ", 1, 4)");
        Detail d = detail();
        Table t = table(d, "TPERSONA", null, "CESTATUSPERSONA", "1");
        t.addCriterion(new Criterion("CPERSONA", 3206));
        run(UpdateDeadClientsAccounts.class, d);
        // Status 1 leaves the accounts alone: no comment appears on 0403206.
        assertEquals(0, rows("SELECT 1 FROM TCUENTACOMENTARIOS WHERE CCUENTA = '0403206'").size());
        t.getRecords().get(0).findFieldByName("CESTATUSPERSONA").setValue(dead);
        run(UpdateDeadClientsAccounts.class, d);
        // With the dead status the 04 account gets condition BLT and the 05 account BLO.
        assertEquals(List.of("0403206:BLT", "0503206:BLO"), rows("SELECT CCUENTA || ':' || CCONDICIONOPERATIVA FROM TCUENTA"
                + " WHERE CPERSONA_CLIENTE = 3206 ORDER BY 1"));
        // Each account gets the comment POR MUERTE DEL TITULAR at its next sequence: 1 on 0403206,
        // which had none, and 5 on 0503206, after the stored 4. The IS NOT NULL filter leaves out
        // the seeded row, which has no text.
        assertEquals(List.of("0403206:1:POR MUERTE DEL TITULAR", "0503206:5:POR MUERTE DEL TITULAR"),
                rows("SELECT CCUENTA || ':' || SCOMENTARIO || ':' || COMENTARIO FROM TCUENTACOMENTARIOS"
                + " WHERE CCUENTA IN ('0403206', '0503206') AND COMENTARIO IS NOT NULL ORDER BY 1"));
    }

    @Test
    public void expiringAPersonInactivatesItsSignatures() throws Exception {
        sql("INSERT INTO TCUENTAFIRMANTES (CCUENTA, CPERSONA, FHASTA, ESTATUSFIRMA) VALUES ('0403207', 3207, " + EXPIRY + ", 'A')");
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3207"));
        d.addField(new Field("CADUCAR", "0"));
        // CADUCAR 0 leaves the signature status A; setting it to 1 on the same Detail changes it
        // to I.
        run(ChangeStatusSignaturePerson.class, d);
        assertEquals("A", first("SELECT ESTATUSFIRMA FROM TCUENTAFIRMANTES WHERE CPERSONA = 3207"));
        d.findFieldByName("CADUCAR").setValue("1");
        run(ChangeStatusSignaturePerson.class, d);
        assertEquals("I", first("SELECT ESTATUSFIRMA FROM TCUENTAFIRMANTES WHERE CPERSONA = 3207"));
    }

    @Test
    public void negativeDatabaseRecordsGetTheSessionUser() throws Exception {
        Detail d = detail();
        table(d, "TPERSONASENBASENEGATIVA", "tpersonasenbasenegativa1", "IDENTIFICACION", "0300000214", "CUSUARIO", null);
        // The null CUSUARIO is filled with the session user, USR in these tests.
        assertEquals("USR", value(run(ChangeUserBaseNegativa.class, d), "TPERSONASENBASENEGATIVA", 0, "CUSUARIO"));
    }

    // ---- missing documents

    @Test
    public void missingDocumentsAreListedInOnePersonComment() throws Exception {
        sql("INSERT INTO TTIPOSDOCUMENTOPERSONA (CIDIOMA, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, DESCRIPCION) VALUES"
                + " ('ES', 'NAT', 93, " + EXPIRY + ", 'PLANILLA DE LUZ 3')", "INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA,"
                + " SDOCUMENTOFALTANTE, FHASTA, CTIPOPERSONA, CTIPODOCUMENTOPERSONA) VALUES (3301, 1, " + EXPIRY + ", 'NAT', 93)",
                "INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA, SDOCUMENTOFALTANTE, FHASTA, CTIPOPERSONA,"
                + " CTIPODOCUMENTOPERSONA) VALUES (3302, 1, " + EXPIRY + ", 'NAT', 93)",
                "INSERT INTO TPERSONACOMENTARIOS (CPERSONA, SCOMENTARIO, FHASTA, CTIPOCOMENTARIO, CCODIGOCOMENTARIO,"
                + " CONTADORALERTA, FCADUCIDAD) VALUES (3302, 2, " + EXPIRY + ", 'I', '9997', 1, DATE '2999-01-01')",
                "INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA, SDOCUMENTOFALTANTE, FHASTA, CTIPOPERSONA,"
                + " CTIPODOCUMENTOPERSONA) VALUES (3303, 1, " + EXPIRY + ", 'NAT', 93)",
                "INSERT INTO TPERSONACOMENTARIOS (CPERSONA, SCOMENTARIO, FHASTA, CTIPOCOMENTARIO, CCODIGOCOMENTARIO,"
                + " CONTADORALERTA, FCADUCIDAD) VALUES (3303, 1, " + EXPIRY + ", 'I', '9997', 3, DATE '2999-01-01')");
        Detail d = detail();
        table(d, "TPERSONADOCUMENTOSFALTANTES", null, "CPERSONA", "3301", "CTIPOPERSONA", "NAT");
        run(PersonManageDocument.class, d);
        // 3301 had no comment, so a new one at sequence 1 is created with type I, code 9997, state
        // ING and the numbered list 1.- PLANILLA DE LUZ 3 followed by a trailing space.
        assertEquals("1:I:9997:ING:1.- PLANILLA DE LUZ 3 ", first("SELECT SCOMENTARIO || ':' || CTIPOCOMENTARIO || ':' ||"
                + " CCODIGOCOMENTARIO || ':' || ESTADOCOMENTARIO || ':' || COMENTARIO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 3301"));
        Detail member = detail();
        table(member, "TPERSONA", null, "CPERSONA", "3302", "CTIPOPERSONA", "NAT");
        // MemberManageDocument takes the person from a TPERSONA record rather than from the
        // missing-documents table; for 3302 the row at sequence 2 now carries the list.
        run(MemberManageDocument.class, member);
        assertEquals("2:1.- PLANILLA DE LUZ 3 ", first("SELECT SCOMENTARIO || ':' || COMENTARIO FROM TPERSONACOMENTARIOS"
                + " WHERE CPERSONA = 3302"));
        // the alert limit (MAXNUMALEDOCFAL 3) is reached: the comment is left alone
        member.findTableByName("TPERSONA").getRecords().get(0).findFieldByName("CPERSONA").setValue("3303");
        run(MemberManageDocument.class, member);
        // The seeded row for 3303 had no text, so a null COMENTARIO shows nothing was written.
        assertNull(first("SELECT COMENTARIO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 3303"));
    }
}
