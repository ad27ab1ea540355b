/*
 * Checks person jobs, reports, PersonHelper look-ups and two maintenance commands. Each test seeds
 * rows with sql, builds a Detail with detail and table, runs a command class through run, and then
 * checks the request's fields or table records, or rows read back with first and rows. The person
 * and verification builders produce the INSERT text that the tests pass to sql.
 * DisqualifiedPersonsRead and PersonHelperUse are command subclasses, run the same way, that copy
 * query or helper results into header fields the test reads after the run.
 */
package com.torravio.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.maintenance.ConvertPDF;
import com.torravio.maintenance.SequenceAccountPignoration;
import com.torravio.person.helper.PersonHelper;
import com.torravio.person.reports.AddParametersHeader;
import com.torravio.person.reports.DisqualifiedPersons;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** The person root jobs, reports, PersonHelper and com.torravio.maintenance, run through CommandRunner. */
public class RestJobsTest extends JobTestSupport {

    /**
     * Builds an INSERT for a current TPERSONA row, with FHASTA set to EXPIRY and identification
     * type fixed to CED. The number goes in unquoted and the strings go in single-quoted, so no
     * argument may contain a quote. For example, person(8001, "0800000001", "NAT", "ANA OCHO")
     * gives one natural person row.
     */
    static String person(int cpersona, String id, String tipo, String name) {
        return "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES ("
                + cpersona + ", " + EXPIRY + ", '" + id + "', '" + name + "', '" + tipo + "', 'CED')";
    }

    /**
     * Builds an INSERT for a NAT verification at information level 801 with sequence 1. The when
     * argument must read "yyyy-MM-dd HH:mm:ss" because it is placed inside a TIMESTAMP literal.
     */
    static String verification(int cpersona, String when) {
        return "INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CTIPOPERSONA, CNIVELINFORMACION, SPERSONAVERIFICADATOS, FVERIFICACION) VALUES ("
                + cpersona + ", 'NAT', 801, 1, TIMESTAMP '" + when + "')";
    }

    @Test
    public void lastVerificationDateListsPersonsWhoseLatestVerificationIsOnTheDate() throws Exception {
        // Both persons were verified on 2026-01-05. The latest verification for 8001 is 2026-03-02
        // 00:00, which is the requested date, while the latest for 8002 is 2026-04-01. So only
        // 8001 should be listed.
        sql(person(8001, "0800000001", "NAT", "ANA OCHO"), person(8002, "0800000002", "NAT", "LUIS OCHO"),
                "INSERT INTO TNIVELESINFORMACION VALUES (801, 'NAT', " + EXPIRY + ", 'DATOS OCHO')",
                verification(8001, "2026-01-05 09:00:00"), verification(8001, "2026-03-02 00:00:00"),
                verification(8002, "2026-01-05 09:00:00"), verification(8002, "2026-04-01 10:00:00"));
        Detail d = detail();
        // The date carries no time, and the expected PARAMETRO5 is midnight of that day, which
        // matches the timestamp stored for 8001.
        d.findFieldByNameCreate("FVERIFICACION").setValue(java.sql.Date.valueOf("2026-03-02"));
        // The trailing % makes this a LIKE pattern that covers both seeded identifications, so the
        // date filter alone decides who is listed. NOMBREL and DESCRINIV are created empty.
        d.findFieldByNameCreate("IDENTIFICACION").setValue("080000000%");
        d.findFieldByNameCreate("NOMBREL");
        d.findFieldByNameCreate("CNIVELINFORMACION").setValue(801);
        d.findFieldByNameCreate("DESCRINIV");
        // The result table must be in the request before the run, with a requested record count.
        Table t = new Table("TCONSULTAREPORTEPARAMETROS", "tcrp1");
        t.setRequestedRecords(10);
        d.addTable(t);
        // The assertions read from d rather than from the returned Detail, so the job is expected
        // to fill the request's table in place.
        Table r = run(LastVerificationDate.class, d).findTableByName("TCONSULTAREPORTEPARAMETROS");
        assertEquals(1, r.getRecordCount());
        assertEquals("0800000001", value(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        assertEquals("DATOS OCHO", value(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO4"));
        assertEquals(java.sql.Timestamp.valueOf("2026-03-02 00:00:00"), value(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO5"));
    }

    @Test
    public void linkagesPersonSecuenceCopiesTheHeaderPersonIntoEveryLink() throws Exception {
        // The header person 8003 is the value every link record must end with.
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(8003);
        // Each table call with the same alias adds one more record. Record 0 holds only
        // CTIPOVINCULACION, and record 1 holds CPERSONA_VINCULADA 1, which must be overwritten.
        table(d, "TPERSONAVINCULACIONES", "tpv1", "CTIPOVINCULACION", "CON");
        table(d, "TPERSONAVINCULACIONES", "tpv1", "CPERSONA_VINCULADA", 1);
        run(LinkagesPersonSecuence.class, d);
        assertEquals(8003, value(d, "TPERSONAVINCULACIONES", 0, "CPERSONA_VINCULADA"));
        assertEquals(8003, value(d, "TPERSONAVINCULACIONES", 1, "CPERSONA_VINCULADA"));
    }

    @Test
    public void personImageManagementGivesNewImageIdsOnlyToDocumentsWithoutOne() throws Exception {
        Detail d = detail();
        // Record 0 has no image id, and record 1 already has 77, which must stay. So exactly one
        // TIMAGENES record should be created.
        table(d, "TPERSONADOCUMENTOS", "tpd1", "CIMAGEN", null);
        table(d, "TPERSONADOCUMENTOS", "tpd1", "CIMAGEN", 77);
        run(PersonImageManagement.class, d);
        // Reading the first table from getTables relies on the new TIMAGENES table coming first in
        // iteration, under alias timagenes1.
        Table img = d.getTables().iterator().next();
        assertEquals("timagenes1", img.getAlias());
        assertEquals(1, img.getRecordCount());
        // The new id is a numeric string. The file name is FIT plus that id (id 12 would give
        // FIT12), and the same string is written back into the document's CIMAGEN.
        String id = (String) value(d, "TIMAGENES", 0, "CIMAGEN");
        assertTrue(Long.parseLong(id) > 0);
        assertEquals("FIT" + id, value(d, "TIMAGENES", 0, "NOMBREARCHIVO"));
        assertEquals(id, value(d, "TPERSONADOCUMENTOS", 0, "CIMAGEN"));
        assertEquals(77, value(d, "TPERSONADOCUMENTOS", 1, "CIMAGEN"));
    }

    @Test
    public void personXmlDataGeneratorQueuesOneSnapshotPerPersonWithAnAcceptedIdType() throws Exception {
        // 8005 is switched to identification type OTR, so it must be skipped. Only 8004 gets the
        // basic natural, phone and income/expense rows the snapshot draws on.
        sql(person(8004, "0800000004", "NAT", "EVA OCHO"), person(8005, "0800000005", "NAT", "OTRO TIPO"),
                "UPDATE TPERSONA SET CTIPOIDENTIFICACION = 'OTR' WHERE CPERSONA = 8005",
                "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, APELLIDOPATERNO, PRIMERNOMBRE) VALUES (8004, " + EXPIRY + ", 'OCHO', 'EVA')",
                "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, CTIPOTELEFONO, NUMEROTELEFONO) VALUES (8004, 1, " + EXPIRY + ", 'CEL', '0998000004')",
                "INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, SINGRESOEGRESO, FHASTA, INGRESOEGRESO, CTIPOINGRESOEGRESO, MONTOMENSUAL) VALUES (8004, 1, " + EXPIRY + ", 'E', 3, 250)");
        Detail d = detail();
        table(d, "TPERSONA", "tp1", "cpersona", 8004);
        table(d, "TPERSONA", "tp1", "cpersona", 8005);
        run(PersonXMLDataGenerator.class, d);
        assertEquals(0, ((Number) first("SELECT COUNT(*) FROM TPERSONAINTERFASE WHERE CPERSONA = 8005")).intValue());
        // ORIGEN is expected to be F for the queued row.
        Object[] row = (Object[]) first("SELECT ORIGEN, DATOS FROM TPERSONAINTERFASE WHERE CPERSONA = 8004");
        assertEquals("F", row[0]);
        // DATOS goes through BeanManager.convertObject, so the text checks do not depend on the
        // Java type the column comes back as.
        String xml = com.torravio.common.BeanManager.convertObject(row[1], String.class);
        assertTrue(xml.startsWith("<PERSONA_NATURAL>"), xml);
        assertTrue(xml.contains("<IDENTIFICACION>0800000004</IDENTIFICACION>"), xml);
        assertTrue(xml.contains("<NUMEROTELEFONO>0998000004</NUMEROTELEFONO>"), xml);
        assertTrue(xml.contains("<PRIMERNOMBRE>EVA</PRIMERNOMBRE>"), xml);
        // The seeded INGRESOEGRESO is E, yet the snapshot must carry R, so the generator is
        // expected to map the stored code. The amount 250 passes through unchanged.
        assertTrue(xml.contains("<INGRESOEGRESO>R</INGRESOEGRESO><MONTOMENSUAL>250</MONTOMENSUAL>"), xml);
    }

    @Test
    public void pictureNaturalPersonPutsTheUploadedImageIdIntoAnEmptyPhotoField() throws Exception {
        Detail d = detail();
        // Uploaded image 55 should fill the empty photo in record 0. The 9 in record 1 must be
        // kept.
        table(d, "TIMAGENES", "ti1", "CIMAGEN", 55, "IMAGEN", "/9j/");
        table(d, "TNATURALINFORMACIONADICIONAL", "tnia1", "CIMAGEN_FOTO", null);
        table(d, "TNATURALINFORMACIONADICIONAL", "tnia1", "CIMAGEN_FOTO", 9);
        run(PictureNaturalPerson.class, d);
        assertEquals(55, value(d, "TNATURALINFORMACIONADICIONAL", 0, "CIMAGEN_FOTO"));
        assertEquals(9, value(d, "TNATURALINFORMACIONADICIONAL", 1, "CIMAGEN_FOTO"));
    }

    @Test
    public void verifyDocumentsPersonRejectsAPersonWithNoVerificationInTheLast361Days() throws Exception {
        // From accounting date 2026-12-10, 8006's verification on 2025-12-15 is 360 days back and
        // passes. 8007's on 2025-12-13 is 362 days back and fails with VER001.
        sql(verification(8006, "2025-12-15 08:00:00"), verification(8007, "2025-12-13 08:00:00"));
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(8006);
        d.findFieldByNameCreate("FCONTABLE").setValue("2026-12-10");
        run(VerifyDocumentsPerson.class, d);
        // The same Detail is reused, with only the person changed, so the second run differs from
        // the first only in the verification date.
        d.findFieldByNameCreate("CPERSONA").setValue(8007);
        assertEquals("VER001", assertThrows(TorravioException.class, () -> run(VerifyDocumentsPerson.class, d)).getCode());
    }

    @Test
    public void verifyRiskRatingLetsOnlyRatedNaturalPersonsPass() throws Exception {
        sql("INSERT INTO TPROSPECTONATURALES (IDENTIFICACION, FHASTA, VINCULACION) VALUES ('0800000007', " + EXPIRY + ", '1')",
                "INSERT INTO TPROSPECTONATURALES (IDENTIFICACION, FHASTA, VINCULACION) VALUES ('0800000008', " + EXPIRY + ", '0')");
        // Each case lists person type, identification and the expected error code, with null
        // meaning success. Prospect VINCULACION 1 passes and 0 gives RISK002. A NAT identification
        // with no prospect row gives RISK003, an empty type or identification gives RISK001, and
        // JUR passes without a prospect row.
        String[][] cases = { { "NAT", "0800000007", null }, { "NAT", "0800000008", "RISK002" },
            { "NAT", "0800000009", "RISK003" }, { "NAT", "", "RISK001" }, { "", "0800000007", "RISK001" },
            { "JUR", "0800000009", null } };
        for (String[] c : cases) {
            Detail built = detail();
            built.findFieldByNameCreate("TIPOPERSONA").setValue(c[0]);
            built.findFieldByNameCreate("IDENTIFICACION").setValue(c[1]);
            // Going through toXml and fromXml makes the job read the values after an XML round
            // trip, including the empty strings in the RISK001 cases, rather than the objects set
            // above.
            Detail d = Detail.fromXml(built.toXml());
            if (c[2] == null) {
                run(VerifyRiskRating.class, d);
            } else {
                assertEquals(c[2], assertThrows(TorravioException.class, () -> run(VerifyRiskRating.class, d)).getCode());
            }
        }
    }

    @Test
    public void sequenceAccountPignorationNumbersNewPledgesAfterTheAccountsLast() throws Exception {
        // Account 0800000009 has current pledges 1 and 2 and an expired pledge 7. The expected
        // numbering starts after 2, so the expired row does not count.
        sql("INSERT INTO TCUENTASPIGNORADAS (CCUENTA, CPERSONA_COMPANIA, SPIGNORACION, FHASTA) VALUES ('0800000009', 1, 1, " + EXPIRY + ")",
                "INSERT INTO TCUENTASPIGNORADAS (CCUENTA, CPERSONA_COMPANIA, SPIGNORACION, FHASTA) VALUES ('0800000009', 1, 2, " + EXPIRY + ")",
                "INSERT INTO TCUENTASPIGNORADAS (CCUENTA, CPERSONA_COMPANIA, SPIGNORACION, FHASTA) VALUES ('0800000009', 1, 7, TIMESTAMP '2020-01-01 00:00:00')");
        Detail d = detail();
        // Record 0 (null) is expected to get 3, record 1 keeps its 5, and record 2 (empty string)
        // gets 4. So an empty string counts as missing, numbering follows record order within the
        // run, and the 5 already present does not move the counter.
        table(d, "TCUENTASPIGNORADAS", "tcp1", "CCUENTA", "0800000009", "SPIGNORACION", null);
        table(d, "TCUENTASPIGNORADAS", "tcp1", "CCUENTA", "0800000009", "SPIGNORACION", 5);
        table(d, "TCUENTASPIGNORADAS", "tcp1", "CCUENTA", "0800000009", "SPIGNORACION", "");
        run(SequenceAccountPignoration.class, d);
        assertEquals(3, value(d, "TCUENTASPIGNORADAS", 0, "SPIGNORACION"));
        assertEquals(5, value(d, "TCUENTASPIGNORADAS", 1, "SPIGNORACION"));
        assertEquals(4, value(d, "TCUENTASPIGNORADAS", 2, "SPIGNORACION"));
    }

    @Test
    public void sequenceAccountPignorationNumbersEachAccountAfterItsOwnLast() throws Exception {
        // 0800000192 already has pledge 4, so its new record gets 5. 0800000193 has none and
        // starts at 1, which shows the counter is kept per account.
        sql("INSERT INTO TCUENTASPIGNORADAS (CCUENTA, CPERSONA_COMPANIA, SPIGNORACION, FHASTA) VALUES ('0800000192', 1, 4, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TCUENTASPIGNORADAS", "tcp1", "CCUENTA", "0800000192", "SPIGNORACION", null);
        table(d, "TCUENTASPIGNORADAS", "tcp1", "CCUENTA", "0800000193", "SPIGNORACION", null);
        run(SequenceAccountPignoration.class, d);
        assertEquals(5, value(d, "TCUENTASPIGNORADAS", 0, "SPIGNORACION"));
        assertEquals(1, value(d, "TCUENTASPIGNORADAS", 1, "SPIGNORACION"));
    }

    @Test
    public void convertPdfStoresEveryPageAsAJpgLinkedToTheUploadedImage() throws Exception {
        // Builds a blank two-page PDF in memory with PDFBox. The try block closes the document
        // after it is saved into the byte stream.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Detail d = detail();
        // Record 0 holds the PDF bytes under id 80010. Record 1 holds text that is not a PDF,
        // under id 80011.
        table(d, "TIMAGENES", "ti1", "CIMAGEN", 80010L, "IMAGEN", pdf.toByteArray());
        table(d, "TIMAGENES", "ti1", "CIMAGEN", 80011L, "IMAGEN", "/9j/4AAQ");
        run(ConvertPDF.class, d);
        // The ORDER BY puts the page stored under the uploaded id first, so pages.get(0) is that
        // page and pages.get(1) is the page with a newly assigned id.
        List<Object> pages = rows("SELECT CIMAGEN, TIPOARCHIVO, NOMBREARCHIVO FROM TIMAGENES_S WHERE CIMAGEN_RAIZ = 80010 ORDER BY CASE WHEN CIMAGEN = 80010 THEN 0 ELSE 1 END");
        assertEquals(2, pages.size());
        assertEquals("80010", String.valueOf(((Object[]) pages.get(0))[0]));
        assertEquals("JPG", ((Object[]) pages.get(0))[1]);
        // The extra page's file name is FIT followed by its own id.
        assertEquals("FIT" + ((Object[]) pages.get(1))[0], ((Object[]) pages.get(1))[2]);
        // The non-PDF upload yields no page rows, and its IMAGEN field is expected to be emptied
        // in the request.
        assertEquals(0, ((Number) first("SELECT COUNT(*) FROM TIMAGENES_S WHERE CIMAGEN_RAIZ = 80011")).intValue());
        assertEquals("", value(d, "TIMAGENES", 1, "IMAGEN"));

        // A PDF record without CIMAGEN must fail with PDF001.
        Detail bad = detail();
        table(bad, "TIMAGENES", "ti1", "IMAGEN", pdf.toByteArray());
        assertEquals("PDF001", assertThrows(TorravioException.class, () -> run(ConvertPDF.class, bad)).getCode());
    }

    @Test
    public void addParametersHeaderPutsTheTitleAndHeaderIntoReportFields() throws Exception {
        // This run overload passes a title and a flag. The expected user, transaction and
        // subsystem values are the ones detail() puts in the request.
        Detail d = run(AddParametersHeader.class, "PERSONAS INHABILITADAS", false, detail());
        assertEquals("PERSONAS INHABILITADAS", d.findFieldByName("R_TITLE").getValue());
        assertEquals("USR", d.findFieldByName("R_CUSUARIO").getValue());
        assertEquals("3200", d.findFieldByName("R_CTRANSACCION").getValue());
        assertEquals("04", d.findFieldByName("R_CSUBSISTEMA").getValue());
    }

    /** reads the report's temporary table back in the same transaction, where the report engine reads it */
    public static class DisqualifiedPersonsRead extends DisqualifiedPersons {
        @Override
        public Detail postReport(Detail pDetail) throws Exception {
            // uniqueResult needs exactly one row for the seeded name. The row's two columns are
            // copied into header fields because the table is read back in the same transaction,
            // after the report has filled it.
            Object row = Helper.createSQLQuery("SELECT CUENTAS, OFICIAL FROM GTCLIENTESINHABILITADOS WHERE NOMBRELEGAL = 'INHABIL OCHO'").uniqueResult();
            pDetail.findFieldByNameCreate("CUENTAS").setValue(((Object[]) row)[0]);
            pDetail.findFieldByNameCreate("OFICIAL").setValue(((Object[]) row)[1]);
            return pDetail;
        }
    }

    @Test
    public void disqualifiedPersonsListsTheAccountsAndOfficerOfEachDisqualifiedPerson() throws Exception {
        // 8010 gets status 11 and officer OF08, the user tied to 8011, whose legal name becomes
        // the expected OFICIAL. 8010 has two accounts in status 002 and one in 004.
        sql(person(8010, "0800000010", "NAT", "INHABIL OCHO"), person(8011, "0800000011", "NAT", "OFICIAL OCHO"),
                "UPDATE TPERSONA SET CESTATUSPERSONA = '11', CUSUARIO_OFICIALPERSONA = 'OF08' WHERE CPERSONA = 8010",
                "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OF08', " + EXPIRY + ", 8011)",
                "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, CESTATUSCUENTA) VALUES ('0800000101', 1, " + EXPIRY + ", 8010, '002')",
                "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, CESTATUSCUENTA) VALUES ('0800000102', 1, " + EXPIRY + ", 8010, '002')",
                "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, CESTATUSCUENTA) VALUES ('0800000103', 1, " + EXPIRY + ", 8010, '004')");
        Detail d = detail();
        // Filtering on status 002 leaves accounts 0800000101 and 0800000102, while 0800000103 in
        // status 004 is left out.
        d.findFieldByNameCreate("ESTATUSCUENTA").setValue("002");
        run(DisqualifiedPersonsRead.class, d);
        String cuentas = (String) d.findFieldByName("CUENTAS").getValue();
        // The two accounts are joined by a comma, a space and a newline, and either order is
        // accepted.
        assertTrue(cuentas.equals("0800000102, \n0800000101") || cuentas.equals("0800000101, \n0800000102"), cuentas);
        assertEquals("OFICIAL OCHO", d.findFieldByName("OFICIAL").getValue());
    }

    /** runs PersonHelper's look-ups inside a command, as its callers do */
    public static class PersonHelperUse extends MaintenanceCommand {
        @Override
        public Detail executeNormal(Detail d) throws Exception {
            // getPersonById is static and takes the identification type CED. The bulletin and
            // blocked look-ups return rows whose pk carries FPROCESO. consultaExpPublica is given
            // an identification that has no seeded rows.
            PersonHelper h = new PersonHelper();
            String id = d.findFieldByName("IDENTIFICACION").getStringValue();
            d.findFieldByNameCreate("CPERSONA").setValue(PersonHelper.getPersonById(id, "CED").getPk().getCpersona());
            d.findFieldByNameCreate("FPROCESO").setValue(h.consultaPerBoletinadas(id).getPk().getFproceso());
            d.findFieldByNameCreate("BLOQUEADA").setValue(h.consultaIdBloqueado(id).getPk().getFproceso());
            d.findFieldByNameCreate("PEP").setValue(h.consultaExpPublica("0800000099"));
            return d;
        }

        @Override
        public Detail executeReverse(Detail d) throws Exception {
            return d;
        }
    }

    @Test
    public void personHelperFindsTheCurrentPersonAndTheLatestBulletinAndBlockedRows() throws Exception {
        // Bulletin rows dated Jan 1 and Feb 1 are current, while Mar 1 is expired, so Feb 1 is
        // expected. Blocked rows have no FHASTA, and the latest, Apr 1, is expected.
        sql(person(8012, "0800000012", "NAT", "HELPER OCHO"),
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO) VALUES ('0800000012', 'SBS', " + EXPIRY + ", DATE '2026-01-01')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO) VALUES ('0800000012', 'SBS', " + EXPIRY + ", DATE '2026-02-01')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO) VALUES ('0800000012', 'SBS', TIMESTAMP '2026-03-05 00:00:00', DATE '2026-03-01')",
                "INSERT INTO TCEDULASBLOQUEADAS (CEDULA, FPROCESO) VALUES ('0800000012', DATE '2026-01-01')",
                "INSERT INTO TCEDULASBLOQUEADAS (CEDULA, FPROCESO) VALUES ('0800000012', DATE '2026-04-01')");
        Detail d = detail();
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0800000012");
        run(PersonHelperUse.class, d);
        assertEquals(8012, d.findFieldByName("CPERSONA").getValue());
        assertEquals(java.sql.Date.valueOf("2026-02-01"), d.findFieldByName("FPROCESO").getValue());
        assertEquals(java.sql.Date.valueOf("2026-04-01"), d.findFieldByName("BLOQUEADA").getValue());
        // The public-exposure look-up for an unseeded identification leaves PEP null.
        assertNull(d.findFieldByName("PEP").getValue());
    }
}
