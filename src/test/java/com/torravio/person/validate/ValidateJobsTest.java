/*
 * Tests the validation jobs that check one person: negative base, bulletins, blocked IDs, PEP
 * status, addresses, commercial references, documents and changes to identity data. Each test
 * seeds rows with sql() or person() and builds a Detail. It then either expects a response code
 * through code() or reads the fields and rows the job leaves. old() builds a field that carries
 * both a new and an old value, which is how the tests tell a job that a value changed or a record
 * already existed. Two nested commands let helpers run through run().
 */
package com.torravio.person.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** The person/validate checks on one person: base negativa, bulletins, addresses, documents, changes. Codes 6000-6099. */
public class ValidateJobsTest extends JobTestSupport {

    /** ValidatePersonLast24 is a helper with no command of its own: the host calls it inside a step like this */
    public static class Last24 extends MaintenanceCommand {
        /**
         * Builds a new ValidatePersonLast24 on each call and returns its result as the command's
         * answer.
         */
        public Detail executeNormal(Detail d) throws Exception {
            return new ValidatePersonLast24().executeNormal(d);
        }

        /**
         * No reverse behaviour; the message comes back unchanged.
         */
        public Detail executeReverse(Detail d) {
            return d;
        }
    }

    /** the cashier reads the temporary table's row in the session of the command */
    public static class InitialValidationRead extends VerifyInitialPersonValidation {
        /**
         * The parent's return value is not used; the message is read afterwards. uniqueResult
         * needs the temporary table to hold at most one row.
         */
        public Detail execute(Detail d) throws Exception {
            super.execute(d);
            d.findFieldByNameCreate("MENSAJEDOCUMENTO").setValue(Helper.createSQLQuery("SELECT MENSAJEDOCUMENTO FROM GTDATOSPERSONACAJA").uniqueResult());
            return d;
        }
    }

    /**
     * A field holding the new value with oldValue set beside it. A null old value stands for a
     * field that had nothing before.
     */
    static Field old(String name, Object value, Object oldValue) {
        Field f = new Field(name, value);
        f.setOldValue(oldValue);
        return f;
    }

    /**
     * fingreso is spliced in unquoted as raw SQL, so callers pass expressions such as
     * LOCALTIMESTAMP. The other values are quoted, and CTIPOIDENTIFICACION is always 'CED'.
     */
    static void person(int cpersona, String id, String tipo, String nombre, String fingreso) {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION, FINGRESO) VALUES ("
                + cpersona + ", " + EXPIRY + ", '" + id + "', '" + nombre + "', '" + tipo + "', 'CED', " + fingreso + ")");
    }

    @Test
    public void sarlaftCommentsRequireTheTableAndObservationsWhenTheRatingChanges() throws Exception {
        // With no TPROSPECTONATURALES table the job refuses with PER090.
        assertEquals("PER090", code(() -> run(ValidateSarlaftComments.class, detail())));
        Detail d = detail();
        Table t = table(d, "TPROSPECTONATURALES", "tprospecto1", "OBSERVACIONES", null);
        // The rating goes from BAJO to ALTO. With OBSERVACIONES empty the job raises PER100, and
        // once it holds text the same record passes.
        t.findRecordByNumber(0).addField(old("RESULTADOCALIFICACION", "ALTO", "BAJO"));
        assertEquals("PER100", code(() -> run(ValidateSarlaftComments.class, d)));
        t.findRecordByNumber(0).findFieldByName("OBSERVACIONES").setValue("REVISADO");
        run(ValidateSarlaftComments.class, d);
        // an unchanged rating (its own String, as a Detail read from XML holds) needs no observations
        t.findRecordByNumber(0).findFieldByName("OBSERVACIONES").setValue(null);
        // new String gives a separate object equal in content to the old value "BAJO", so this run
        // passes only if the job compares by content.
        t.findRecordByNumber(0).findFieldByName("RESULTADOCALIFICACION").setValue(new String("BAJO"));
        run(ValidateSarlaftComments.class, d);
    }

    @Test
    public void last24SaysWhetherThePersonEnteredWithinADay() throws Exception {
        // 6001 entered now and 6002 three days ago.
        person(6001, "0600000001", "NAT", "NUEVA PERSONA", "LOCALTIMESTAMP");
        person(6002, "0600000002", "NAT", "VIEJA PERSONA", "LOCALTIMESTAMP - INTERVAL '3' DAY");
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA_ACTUAL").setValue(6001);
        // Entry within the last 24 hours gives "SI" in _BPM24HORAS and an older one gives "NO". A
        // person with no TPERSONA row, 6099, makes the job raise GEN053.
        assertEquals("SI", run(Last24.class, d).findFieldByName("_BPM24HORAS").getValue());
        d.findFieldByName("CPERSONA_ACTUAL").setValue(6002);
        assertEquals("NO", run(Last24.class, d).findFieldByName("_BPM24HORAS").getValue());
        d.findFieldByName("CPERSONA_ACTUAL").setValue(6099);
        assertEquals("GEN053", code(() -> run(Last24.class, d)));
    }

    @Test
    public void baseNegativaRefusesListedClientsAndRequiresThemForTheReverseCheck() throws Exception {
        // Only 0600000003 is in the negative base.
        sql("INSERT INTO TPERSONASENBASENEGATIVA (IDENTIFICACION, FHASTA, FINGRESO, NOMBRE) VALUES ('0600000003', " + EXPIRY
                + ", LOCALTIMESTAMP, 'PERSONA NEGATIVA')");
        Detail d = detail();
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0600000003");
        d.findFieldByNameCreate("IDENTIFICACIONC").setValue("0600000004");
        // The outcomes follow IDENTIFICACION for the first job and IDENTIFICACIONC for the second.
        // A listed IDENTIFICACION is refused with PER004, and an unlisted IDENTIFICACIONC with
        // PER007.
        assertEquals("PER004", code(() -> run(VerifyClientInBaseNegative.class, d)));
        assertEquals("PER007", code(() -> run(VerifyExistClientBaseNegative.class, d)));
        // Swapping the two identifications makes both jobs pass.
        d.findFieldByName("IDENTIFICACION").setValue("0600000004");
        d.findFieldByName("IDENTIFICACIONC").setValue("0600000003");
        run(VerifyClientInBaseNegative.class, d);
        run(VerifyExistClientBaseNegative.class, d);
    }

    @Test
    public void bulletinChecksUseTheLatestListOfTheIdentification() throws Exception {
        // an old disqualification, replaced by a later implication
        sql("INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA) VALUES ('0600000005', 'INHBLT', DATE '2020-01-01', " + EXPIRY + ")",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA) VALUES ('0600000005', 'IMPLCD', DATE '2021-01-01', " + EXPIRY + ")",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA) VALUES ('0600000006', 'INHBLT', DATE '2021-01-01', " + EXPIRY + ")",
                "INSERT INTO TCEDULASBLOQUEADAS (CEDULA, FPROCESO) VALUES ('0600000007', DATE '2021-01-01')");
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0600000005");
        // The latest bulletin row of 0600000005 is IMPLCD, so the involvement check raises PER020.
        // The disqualification check passes, because the older INHBLT row no longer counts.
        assertEquals("PER020", code(() -> run(VerifyInvolvedPerson.class, "TPERSONA", false, d)));
        run(VerifyDisqualifiedPerson.class, "TPERSONA", false, d);
        run(VerifyLockedID.class, "TPERSONA", false, d);
        // Each later table() call on tpersona1 adds a record, as the officer test shows. Each
        // check therefore sees every identification added so far, and only the newest one can
        // raise the code: INHBLT gives PER021.
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0600000006");
        assertEquals("PER021", code(() -> run(VerifyDisqualifiedPerson.class, "TPERSONA", false, d)));
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0600000007");
        // 0600000007 is in TCEDULASBLOQUEADAS, so the check raises PER022; the two earlier
        // identifications pass it.
        assertEquals("PER022", code(() -> run(VerifyLockedID.class, "TPERSONA", false, d)));
        // a table that is not in the message is not checked
        run(VerifyLockedID.class, "TPERSONADIRECCIONES", false, d);
    }

    @Test
    public void expositionAndBulletinWarnOnlyWhileInForce() throws Exception {
        // The PEP entry of 0600000008 and the bulletin of 0600000009 expire far ahead. The
        // bulletin of 0600000010 has already expired.
        sql("INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, CARGO, FCADUCIDAD) VALUES ('0600000008', DATE '2020-01-01', 'NAT', 1, "
                + EXPIRY + ", 'MINISTRO', DATE '2999-01-01')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA, FVENCE) VALUES ('0600000009', 'IMPLCD', DATE '2021-01-01', " + EXPIRY + ", DATE '2999-01-01')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FPROCESO, FHASTA, FVENCE) VALUES ('0600000010', 'IMPLCD', DATE '2021-01-01', " + EXPIRY + ", DATE '2001-01-01')");
        Detail d = detail();
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0600000008");
        // Entries still in force warn: PER005 for the PEP entry and PER006 for the bulletin. The
        // expired bulletin raises nothing.
        assertEquals("PER005", code(() -> run(VerifyExpositionOrBulletinPerson.class, d)));
        d.findFieldByName("IDENTIFICACION").setValue("0600000009");
        assertEquals("PER006", code(() -> run(VerifyExpositionOrBulletinPerson.class, d)));
        d.findFieldByName("IDENTIFICACION").setValue("0600000010");
        run(VerifyExpositionOrBulletinPerson.class, d);
    }

    @Test
    public void principalAddressMustComeFirstAndStayUnique() throws Exception {
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(6011);
        Table t = table(d, "TPERSONADIRECCIONES", "DIRECCION");
        // One address record for person 6011. PARAMETRO1 carries the address type with no old
        // value, so the record counts as new.
        t.findRecordByNumber(0).addField(old("PARAMETRO1", "DM", null));
        // With no stored address, a first address of type DM is refused by VerifyEntryAddress with
        // PER008, while VerifyPrincipalAddress accepts it. Changing the type to DO satisfies the
        // entry check.
        assertEquals("PER008", code(() -> run(VerifyEntryAddress.class, d)));
        run(VerifyPrincipalAddress.class, d);
        t.findRecordByNumber(0).findFieldByName("PARAMETRO1").setValue("DO");
        run(VerifyEntryAddress.class, d);

        // Once a live DO address is stored for 6011, another DO fails the principal check with
        // PER003.
        sql("INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION) VALUES (6011, 1, " + EXPIRY + ", 'DO')");
        assertEquals("PER003", code(() -> run(VerifyPrincipalAddress.class, d)));
        // A further PARAMETRO1 field changing DO to DM makes the principal check raise PER012,
        // while the entry check passes.
        t.findRecordByNumber(0).addField(old("PARAMETRO1", "DM", "DO"));
        assertEquals("PER012", code(() -> run(VerifyPrincipalAddress.class, d)));
        run(VerifyEntryAddress.class, d);
    }

    @Test
    public void commercialReferenceIsUniquePerCompanyForNewRows() throws Exception {
        sql("INSERT INTO TNATURALREFERENCIASCOMERCIALES (CPERSONA, SREFERENCIACOMERCIAL, FHASTA, NOMBREEMPRESA) VALUES (6012, 1, " + EXPIRY + ", 'ALMACENES ORO')");
        Detail d = detail();
        // VERSIONCONTROL null marks a new row. The company name matches the stored reference of
        // 6012, so the job raises PER010.
        table(d, "TNATURALREFERENCIASCOMERCIALES", "tnatrefcom1", "CPERSONA", 6012, "NOMBREEMPRESA", "ALMACENES ORO", "VERSIONCONTROL", null);
        assertEquals("PER010", code(() -> run(VerifyExistSameComercialReference.class, d)));
        // an existing row being updated is not checked
        d.findTableByName("TNATURALREFERENCIASCOMERCIALES").findRecordByNumber(0).addField(old("VERSIONCONTROL", 2, 1));
        run(VerifyExistSameComercialReference.class, d);
    }

    @Test
    public void expiredDocumentsAreCountedIntoTheCashierTable() throws Exception {
        // Three live documents of type 61 belong to 6013: one has expired and two have not.
        // TPERSONADOCUMENTOS stores the type as text.
        sql("INSERT INTO TTIPOSDOCUMENTOPERSONA (CIDIOMA, CTIPODOCUMENTOPERSONA, CTIPOPERSONA, FHASTA, DESCRIPCION) VALUES ('ES', 61, 'NAT', " + EXPIRY + ", 'CEDULA')",
                "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA, CTIPODOCUMENTOPERSONA, CTIPOPERSONA, NUMERODOCUMENTO, FCADUCIDAD) VALUES (6013, 1, " + EXPIRY + ", '61', 'NAT', 'A1', DATE '2001-01-01')",
                "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA, CTIPODOCUMENTOPERSONA, CTIPOPERSONA, NUMERODOCUMENTO, FCADUCIDAD) VALUES (6013, 2, " + EXPIRY + ", '61', 'NAT', 'A2', DATE '2998-01-01')",
                "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA, CTIPODOCUMENTOPERSONA, CTIPOPERSONA, NUMERODOCUMENTO, FCADUCIDAD) VALUES (6013, 3, " + EXPIRY + ", '61', 'NAT', 'A3', DATE '2998-01-01')");
        Detail d = detail();
        d.findFieldByNameCreate("CCPERS").setValue(6013);
        table(d, "GTDATOSPERSONACAJA", "E-DATOSPERSONACAJA", "CPERSONA", 6013);
        // CCPERS names the person. The count lands in the cashier-table record as CADUCADOS: one
        // expired document gives 1.
        assertEquals(1, value(run(VerifyExpiredDocuments.class, d), "GTDATOSPERSONACAJA", 0, "CADUCADOS"));
    }

    @Test
    public void initialValidationListsMissingDocumentsUntilTheAlertLimit() throws Exception {
        // Seeds one missing document of type 62 with comment PENDIENTE, and an alert comment with
        // CONTADORALERTA 1.
        sql("INSERT INTO TTIPOSDOCUMENTOPERSONA (CIDIOMA, CTIPODOCUMENTOPERSONA, CTIPOPERSONA, FHASTA, DESCRIPCION) VALUES ('ES', 62, 'NAT', " + EXPIRY + ", 'PLANILLA DE SERVICIOS')",
                "INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA, SDOCUMENTOFALTANTE, FHASTA, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, COMENTARIOS) VALUES (6014, 1, " + EXPIRY + ", 'NAT', 62, 'PENDIENTE')",
                "INSERT INTO TPERSONACOMENTARIOS (CPERSONA, SCOMENTARIO, FHASTA, CTIPOCOMENTARIO, CCODIGOCOMENTARIO, FCADUCIDAD, CONTADORALERTA) VALUES (6014, 1, " + EXPIRY + ", 'I', '9997', DATE '2999-01-01', 1)");
        Detail d = detail();
        d.findFieldByNameCreate("CCPERS").setValue(6014);
        d.findFieldByNameCreate("CCTPERS").setValue("NAT");
        // With the counter at 1, the message shows the counter against 3 and lists the missing
        // document by description and comment.
        assertEquals("Faltan los siguientes documentos: ( 1 de 3 Alertas ) ^ 1.- PLANILLA DE SERVICIOS,PENDIENTE",
                run(InitialValidationRead.class, d).findFieldByName("MENSAJEDOCUMENTO").getValue());
        // Raising the counter to 3 turns the message into "Bloquear" instead of the list.
        sql("UPDATE TPERSONACOMENTARIOS SET CONTADORALERTA = 3 WHERE CPERSONA = 6014");
        assertEquals("Bloquear", run(InitialValidationRead.class, d).findFieldByName("MENSAJEDOCUMENTO").getValue());
    }

    @Test
    public void publicExposureFlagFollowsThePepList() throws Exception {
        // 0600000015 is on the PEP list, yet its flag is '0'. 6016 is not on the list, yet its
        // flag is '1'.
        sql("INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, CARGO) VALUES ('0600000015', DATE '2020-01-01', 'NAT', 1, " + EXPIRY + ", 'ALCALDE')",
                "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, OCUPACARGOPUBLICO) VALUES (6015, " + EXPIRY + ", '0')",
                "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, OCUPACARGOPUBLICO) VALUES (6016, " + EXPIRY + ", '1')");
        person(6015, "0600000015", "NAT", "PEDRO ALCALDE", "LOCALTIMESTAMP");
        person(6016, "0600000016", "NAT", "JUAN COMUN", "LOCALTIMESTAMP");
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CPERSONA", 6015, "IDENTIFICACION", "0600000015");
        // The job sets the flag of the listed person to '1'.
        run(VerifyPubliclyExposedPerson.class, "TPERSONA", false, d);
        assertEquals("1", first("SELECT OCUPACARGOPUBLICO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 6015"));
        // Resets the flag so the Austro variant has something to change.
        sql("UPDATE TNATURALINFORMACIONADICIONAL SET OCUPACARGOPUBLICO = '0' WHERE CPERSONA = 6015");
        Detail a = detail();
        table(a, "TPERSONA", "tpersona1", "CPERSONA", 6015);
        table(a, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", "6016");
        // The Austro variant takes one person from TPERSONA and another from
        // TNATURALINFORMACIONBASICA, whose code is given here as a string. Each flag follows the
        // list: 6015 goes back to '1' and 6016 down to '0'.
        run(VerifyPubliclyExposedPersonAustro.class, a);
        assertEquals("1", first("SELECT OCUPACARGOPUBLICO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 6015"));
        assertEquals("0", first("SELECT OCUPACARGOPUBLICO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 6016"));
    }

    @Test
    public void changeInformationFlagsTheIdentityDataThatChanged() throws Exception {
        person(6017, "0600000017", "NAT", "ANA LUCIA TORO", "LOCALTIMESTAMP");
        Detail d = detail();
        Table p = table(d, "TPERSONA", "tpersona1", "CPERSONA", 6017);
        // The identification changed and the legal name did not. Both first names have no old
        // value, and the paternal surname changed from TOROS to TORO. No maternal surname or birth
        // date is sent.
        p.findRecordByNumber(0).addField(old("IDENTIFICACION", "0600000017", "0600000018"));
        p.findRecordByNumber(0).addField(old("NOMBRELEGAL", "ANA LUCIA TORO", "ANA LUCIA TORO"));
        Table n = table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", 6017);
        n.findRecordByNumber(0).addField(old("PRIMERNOMBRE", "ANA", null));
        n.findRecordByNumber(0).addField(old("SEGUNDONOMBRE", "LUCIA", null));
        n.findRecordByNumber(0).addField(old("APELLIDOPATERNO", "TORO", "TOROS"));
        Detail r = run(VerifyChangeInformationPerson.class, d);
        // Expected flags in order: identification SI, legal name NO, first name NO, second name
        // SI, paternal surname SI, maternal surname NO, date NO.
        assertEquals("SI NO NO SI SI NO NO", String.join(" ", text(r, "_IDENTIFICACION"), text(r, "_NOMBRELEGAL"), text(r, "_PNOMBRE"),
                text(r, "_SNOMBRE"), text(r, "_APELLIDOP"), text(r, "_APELLIDOM"), text(r, "_FECHA")));
        // _ID, _PERSONA, _NOMBRES and TIPO_IDENTIFICACION echo the identification, type, legal
        // name and identification type of the person.
        assertEquals("0600000017 NAT ANA LUCIA TORO CED", String.join(" ", text(r, "_ID"), text(r, "_PERSONA"), text(r, "_NOMBRES"), text(r, "TIPO_IDENTIFICACION")));
        // _DETALLE holds an HTML table, in which the paternal-surname row must end in a bold SI
        // cell.
        assertTrue(text(r, "_DETALLE").contains("PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">SI"));
    }

    /**
     * Reads the string value of a field by name, as flags() does in the list tests.
     */
    static String text(Detail d, String field) {
        return d.findFieldByName(field).getStringValue();
    }
}
