/*
 * Tests the person numbering jobs by storing a prior row in the test database, building a Detail
 * whose tables hold empty, blank or set numbering fields, running a job and comparing the numbered
 * field with an expected list. The fields are read record by record, so list order is record
 * order. Most cases go through numbers, which stores a maximum of 4, so the expected values follow
 * from that maximum plus one. The other tests build their own Detail for jobs that number by kind
 * or by position, copy the number to a second field, or draw from a database sequence. Each test
 * uses its own person code, so rows one test stores are not counted in another test's maximum.
 */
package com.torravio.person.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/sequence jobs that number records (max + 1) or draw a database sequence, run through CommandRunner. */
public class SequenceJobsTest extends JobTestSupport {

    /**
     * Stores the person's row numbered 4, runs the job on records [empty, numbered 9, ""] and expects them
     * numbered 5, 9, 6; with a second alias, a second table in the Detail, of person + 100 (stored 1), gets 2.
     */
    private static Detail numbers(Class<?> job, String name, String alias, String field, int person,
            boolean history, String... second) throws Exception {
        // Only when history is true does the stored row also get FHASTA set to EXPIRY; tables
        // passed with false are stored without that column and must still yield a maximum of 4.
        sql("INSERT INTO " + name + " (CPERSONA, " + field + (history ? ", FHASTA" : "") + ") VALUES ("
                + person + ", 4" + (history ? ", " + EXPIRY : "") + ")");
        // Record order is null, 9, blank. Null and blank are both treated as missing. The explicit
        // 9 is kept and does not raise the counter, so the blank after it gets 6, not 10.
        Detail d = detail();
        table(d, name, alias, "CPERSONA", person, field, null);
        table(d, name, alias, "CPERSONA", person, field, 9);
        table(d, name, alias, "CPERSONA", person, field, "");
        // Each extra alias adds a table for person + 100 with a stored 1, so its expected 2 shows
        // that the job numbers that alias too and takes that person's maximum on its own.
        for (String a : second) {
            sql("INSERT INTO " + name + " (CPERSONA, " + field + ", FHASTA) VALUES (" + (person + 100) + ", 1, " + EXPIRY + ")");
            table(d, name, a, "CPERSONA", person + 100, field, null);
        }
        Detail r = run(job, d);
        // A null alias means the table was added without one, so the result is looked up by name.
        assertEquals(Arrays.asList(5, 9, 6), values(alias == null ? r.findTableByName(name) : r.findTableByAlias(alias), field));
        for (String a : second) {
            assertEquals(Arrays.asList(2), values(r.findTableByAlias(a), field));
        }
        // The result is returned so callers can check fields the job adds besides the numbering.
        return r;
    }

    /** the value the database sequence gives next (CURRVAL is per connection, so not read after the job) */
    static int next(String sequence) {
        // Callers read this before the job runs, since the job advances the sequence. The name is
        // put into the SQL text as given, so only fixed sequence names are passed.
        return ((Number) first("SELECT BASE_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = '" + sequence + "'")).intValue();
    }

    /**
     * Returns the field's value from each record in record order, so expected lists compare
     * position by position.
     */
    static List<Object> values(Table t, String field) {
        List<Object> l = new ArrayList<Object>();
        for (Record r : t.getRecords()) {
            l.add(r.findFieldByName(field).getValue());
        }
        return l;
    }

    @Test
    public void activeOtherreNatural() throws Exception {
        numbers(ActiveOtherreNatural.class, "TNATURALOTROSACTIVOS", null, "SACTIVO", 1001, true);
    }

    @Test
    public void addressPersonSecuence() throws Exception {
        // The second alias tperdir2 is on the same table name, so both tables are checked with
        // separate maxima: 4 gives 5, 6 and 1 gives 2.
        numbers(AddressPersonSecuence.class, "TPERSONADIRECCIONES", "tperdir1", "NUMERODIRECCION", 1002, true, "tperdir2");
    }

    @Test
    public void addressPersonSequenceNumbersTheAliasedTables() throws Exception {
        // Same table and field as the previous test but a different job class, with the aliases
        // tpersonadirecciones1 and TPERDIR.
        numbers(AddressPersonSequence.class, "TPERSONADIRECCIONES", "tpersonadirecciones1", "NUMERODIRECCION", 1003, true, "TPERDIR");
    }

    @Test
    public void assignRentNatural() throws Exception {
        numbers(AssignRentNatural.class, "TNATURALRENTAFIJA", null, "SRENTAFIJA", 1004, true);
    }

    @Test
    public void bankingReferencePerson() throws Exception {
        numbers(BankingReferencePerson.class, "TPERSONAREFERENCIASBANCARIAS", null, "SREFERENCIABANCARIA", 1005, true);
    }

    @Test
    public void branchJuridical() throws Exception {
        // History is false, so the stored row has no FHASTA, yet the job must still find 4 as the
        // maximum.
        numbers(BranchJuridical.class, "TJURIDICOSUCURSALES", null, "SJURIDICOSUCURSAL", 1006, false);
    }

    @Test
    public void comercialReferenceNatural() throws Exception {
        numbers(ComercialReferenceNatural.class, "TNATURALREFERENCIASCOMERCIALES", null, "SREFERENCIACOMERCIAL", 1007, true);
    }

    @Test
    public void contingentPerson() throws Exception {
        numbers(ContingentPerson.class, "TPERSONACONTINGENTES", null, "SCONTINGENTEPERSONA", 1008, false);
    }

    @Test
    public void creditCardNatural() throws Exception {
        numbers(CreditCardNatural.class, "TNATURALTARJETASCREDITO", null, "SNATURALTARJETA", 1010, true);
    }

    @Test
    public void estateNatural() throws Exception {
        numbers(EstateNatural.class, "TNATURALINMUEBLES", null, "SINMUEBLE", 1011, true);
    }

    @Test
    public void financialStateJuridical() throws Exception {
        numbers(FinancialStateJuridical.class, "TJURIDICOESTADOSFINANCIEROS", null, "SESTADOFINANCIERO", 1012, false);
    }

    @Test
    public void installationJuridical() throws Exception {
        numbers(InstallationJuridical.class, "TJURIDICOINSTALACIONES", null, "SJURIDICOINSTALACION", 1013, false);
    }

    @Test
    public void loanNatural() throws Exception {
        numbers(LoanNatural.class, "TNATURALPRESTAMOS", null, "SPRESTAMO", 1014, true);
    }

    @Test
    public void personMissingDocuments() throws Exception {
        numbers(PersonMissingDocuments.class, "TPERSONADOCUMENTOSFALTANTES", null, "SDOCUMENTOFALTANTE", 1016, true);
    }

    @Test
    public void personalReferenceNatural() throws Exception {
        numbers(PersonalReferenceNatural.class, "TPERSONAREFERENCIASPERSONALES", null, "SREFERENCIAPERSONAL", 1018, true);
    }

    @Test
    public void productJuridical() throws Exception {
        numbers(ProductJuridical.class, "TJURIDICOPRODUCTOS", null, "SJURIDICOPRODUCTO", 1019, false);
    }

    @Test
    public void providerClientJuridicalSecuenceNumbersByPerson() throws Exception {
        // The stored maximum 7 belongs to kind 'P' while both records are 'C'. The expected 8, 9
        // show this job numbers by person alone. ProviderClientJuridical below instead gives 3, 4
        // from the 'C' maximum of 2.
        sql("INSERT INTO TJURIDICOCLIENTESPROVEEDORES (CPERSONA, CLIENTEPROVEEDOR, SCLIENTEPROVEEDOR) VALUES (1020, 'P', 7)");
        Detail d = detail();
        table(d, "TJURIDICOCLIENTESPROVEEDORES", null, "CPERSONA", 1020, "CLIENTEPROVEEDOR", "C", "SCLIENTEPROVEEDOR", null);
        table(d, "TJURIDICOCLIENTESPROVEEDORES", null, "CPERSONA", 1020, "CLIENTEPROVEEDOR", "C", "SCLIENTEPROVEEDOR", "");
        Detail r = run(ProviderClientJuridicalSecuence.class, d);
        assertEquals(Arrays.asList(8, 9), values(r.findTableByName("TJURIDICOCLIENTESPROVEEDORES"), "SCLIENTEPROVEEDOR"));
    }

    @Test
    public void safeReferencePerson() throws Exception {
        numbers(SafeReferencePerson.class, "TPERSONAREFERENCIASSEGUROS", null, "SREFERENCIASEGURO", 1021, false);
    }

    @Test
    public void signPersonSequenceAndReadOnlySigners() throws Exception {
        // The explicit 9 comes first. The blank then gets 5 and the null 6, so numbering follows
        // record order from the stored 4 and ignores the set value.
        sql("INSERT INTO TPERSONAFIRMAS (CPERSONA, SPERSONAFIRMA) VALUES (1022, 4)");
        Detail d = detail();
        table(d, "TPERSONAFIRMAS", "tpersonafirmas1", "CPERSONA", 1022, "SPERSONAFIRMA", 9);
        table(d, "TPERSONAFIRMAS", "tpersonafirmas1", "CPERSONA", 1022, "SPERSONAFIRMA", "");
        table(d, "TPERSONAFIRMAS", "tpersonafirmas1", "CPERSONA", 1022, "SPERSONAFIRMA", null);
        // This table under alias TPERSONAFIRMANTESP holds only CPERSONA and is not numbered. It is
        // kept to check the read-only flag.
        Table signers = table(d, "TPERSONAFIRMAS", "TPERSONAFIRMANTESP", "CPERSONA", 1022);
        Detail r = run(SignPersonSequence.class, d);
        assertEquals(Arrays.asList(9, 5, 6), values(r.findTableByAlias("tpersonafirmas1"), "SPERSONAFIRMA"));
        // signers is the Table object built before the run, so this passes only if the job marks
        // that same object read-only.
        assertEquals(true, signers.isReadonly());
    }

    @Test
    public void telephonePerson() throws Exception {
        numbers(TelephonePerson.class, "TPERSONATELEFONOS", "tpertel1", "STELEFONO", 1023, true, "tpertel2");
    }

    @Test
    public void variableRentNatural() throws Exception {
        numbers(VariableRentNatural.class, "TNATURALRENTAVARIABLE", null, "SRENTAVARIABLE", 1024, true);
    }

    @Test
    public void vehicleNatural() throws Exception {
        numbers(VehicleNatural.class, "TNATURALVEHICULOS", null, "SVEHICULO", 1025, true);
    }

    @Test
    public void personCommentAddsItsMarker() throws Exception {
        Detail r = numbers(PersonComment.class, "TPERSONACOMENTARIOS", null, "SCOMENTARIO", 1026, true);
        // Besides the usual 5, 9, 6, the job must set the Detail field named 493009 to 1.
        assertEquals(1, r.findFieldByName("493009").getValue());
    }

    @Test
    public void verificationDataAddsItsMarker() throws Exception {
        Detail r = numbers(VerificationData.class, "TPERSONAVERIFICACIONDATOS", null, "SPERSONAVERIFICADATOS", 1027, false);
        // Same marker check as for PersonComment, on a table stored without FHASTA.
        assertEquals(1, r.findFieldByName("493009").getValue());
    }

    @Test
    public void mercantileDocumentPersonNumbersTheDocumentToo() throws Exception {
        sql("INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA) VALUES (1028, 4, " + EXPIRY + ")");
        Detail d = detail();
        // Both SDOCUMENTOPERSONA and NUMERODOCUMENTO start empty.
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1028, "SDOCUMENTOPERSONA", null, "NUMERODOCUMENTO", null);
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1028, "SDOCUMENTOPERSONA", "", "NUMERODOCUMENTO", null);
        Detail r = run(MercantileDocumentPerson.class, d);
        Table t = r.findTableByName("TPERSONADOCUMENTOS");
        assertEquals(Arrays.asList(5, 6), values(t, "SDOCUMENTOPERSONA"));
        // NUMERODOCUMENTO ends equal to the sequence number, so the job writes each new number
        // into both fields.
        assertEquals(Arrays.asList(5, 6), values(t, "NUMERODOCUMENTO"));
    }

    @Test
    public void documentPersonNumbersEachPersonFromItsOwnMaximum() throws Exception {
        sql("INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA) VALUES (1029, 4, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1029, "SDOCUMENTOPERSONA", null);
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1029, "SDOCUMENTOPERSONA", "");
        // Person 1030 has no stored row, so its record gets 1 while person 1029 continues from 4
        // with 5 and 6. The counter runs per person.
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1030, "SDOCUMENTOPERSONA", null);
        Detail r = run(DocumentPerson.class, d);
        assertEquals(Arrays.asList(5, 6, 1), values(r.findTableByName("TPERSONADOCUMENTOS"), "SDOCUMENTOPERSONA"));
    }

    @Test
    public void expendituresRevenuesNaturalNumbersEachKindFromItsMaximum() throws Exception {
        // Two stored rows for one person, one per kind: 'I' with maximum 3 and 'E' with maximum 7.
        sql("INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA) VALUES (1031, 'I', 3, " + EXPIRY + ")",
            "INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA) VALUES (1031, 'E', 7, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TNATURALINGRESOSEGRESOS", "tingresos1", "CPERSONA", 1031, "INGRESOEGRESO", "I", "SINGRESOEGRESO", null);
        table(d, "TNATURALINGRESOSEGRESOS", "tingresos1", "CPERSONA", 1031, "INGRESOEGRESO", "I", "SINGRESOEGRESO", "");
        table(d, "TNATURALINGRESOSEGRESOS", "tegresos1", "CPERSONA", 1031, "INGRESOEGRESO", "E", "SINGRESOEGRESO", null);
        Detail r = run(ExpendituresRevenuesNatural.class, d);
        // The 'I' table continues 3 to 4, 5 and the separately aliased 'E' table continues 7 to 8,
        // so each kind counts from its own maximum.
        assertEquals(Arrays.asList(4, 5), values(r.findTableByAlias("tingresos1"), "SINGRESOEGRESO"));
        assertEquals(Arrays.asList(8), values(r.findTableByAlias("tegresos1"), "SINGRESOEGRESO"));
    }

    @Test
    public void expendituresRevenuesNaturalNumbersBothKindsInOneTable() throws Exception {
        sql("INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA) VALUES (1931, 'I', 3, " + EXPIRY + ")",
            "INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA) VALUES (1931, 'E', 7, " + EXPIRY + ")");
        Detail d = detail();
        // Both kinds sit in one table, so the kind must be read per record. 'I' gets 4 and 'E'
        // gets 8, not 4 and 5.
        table(d, "TNATURALINGRESOSEGRESOS", null, "CPERSONA", 1931, "INGRESOEGRESO", "I", "SINGRESOEGRESO", null);
        table(d, "TNATURALINGRESOSEGRESOS", null, "CPERSONA", 1931, "INGRESOEGRESO", "E", "SINGRESOEGRESO", null);
        Detail r = run(ExpendituresRevenuesNatural.class, d);
        assertEquals(Arrays.asList(4, 8), values(r.findTableByName("TNATURALINGRESOSEGRESOS"), "SINGRESOEGRESO"));
    }

    @Test
    public void providerClientJuridicalNumbersByPersonAndKind() throws Exception {
        // 'C' has maximum 2 and 'P' has maximum 6. Only the 'C' maximum applies to the 'C'
        // records, giving 3 and 4.
        sql("INSERT INTO TJURIDICOCLIENTESPROVEEDORES (CPERSONA, CLIENTEPROVEEDOR, SCLIENTEPROVEEDOR) VALUES (1032, 'C', 2)",
            "INSERT INTO TJURIDICOCLIENTESPROVEEDORES (CPERSONA, CLIENTEPROVEEDOR, SCLIENTEPROVEEDOR) VALUES (1032, 'P', 6)");
        Detail d = detail();
        table(d, "TJURIDICOCLIENTESPROVEEDORES", null, "CPERSONA", 1032, "CLIENTEPROVEEDOR", "C", "SCLIENTEPROVEEDOR", null);
        table(d, "TJURIDICOCLIENTESPROVEEDORES", null, "CPERSONA", 1032, "CLIENTEPROVEEDOR", "C", "SCLIENTEPROVEEDOR", "");
        Detail r = run(ProviderClientJuridical.class, d);
        assertEquals(Arrays.asList(3, 4), values(r.findTableByName("TJURIDICOCLIENTESPROVEEDORES"), "SCLIENTEPROVEEDOR"));
    }

    @Test
    public void workNaturalAddsThePositionToTheMaximum() throws Exception {
        // Stores maximum 4 for person 1033. Person 1034 gets no stored row.
        sql("INSERT INTO TNATURALTRABAJO (CPERSONA, STRABAJO, FHASTA) VALUES (1033, 4, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TNATURALTRABAJO", null, "CPERSONA", 1033, "STRABAJO", null);
        table(d, "TNATURALTRABAJO", null, "CPERSONA", 1033, "STRABAJO", 9);
        // Person 1034 has no maximum yet gets 2, not 1. Each empty record gets its person's
        // maximum plus the count of empty records numbered so far in the table. The first is 4 + 1
        // = 5, the 9 is kept and not counted, and the third is 0 + 2 = 2.
        table(d, "TNATURALTRABAJO", null, "CPERSONA", 1034, "STRABAJO", null);
        Detail r = run(WorkNatural.class, d);
        assertEquals(Arrays.asList(5, 9, 2), values(r.findTableByName("TNATURALTRABAJO"), "STRABAJO"));
    }

    @Test
    public void foreingOperationsSequenceAddsThePositionToTheMaximum() throws Exception {
        sql("INSERT INTO TPERSONAOPERACIONESEXTERIOR (CPERSONA, SOPERACIONEXTERIOR, FHASTA) VALUES (1035, 4, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TPERSONAOPERACIONESEXTERIOR", null, "CPERSONA", 1035, "SOPERACIONEXTERIOR", null);
        // Two empty records for the same person give 4 + 1 and 4 + 2.
        table(d, "TPERSONAOPERACIONESEXTERIOR", null, "CPERSONA", 1035, "SOPERACIONEXTERIOR", null);
        Detail r = run(ForeingOperationsSequence.class, d);
        assertEquals(Arrays.asList(5, 6), values(r.findTableByName("TPERSONAOPERACIONESEXTERIOR"), "SOPERACIONEXTERIOR"));
    }

    @Test
    public void personSequenceGivesEveryEmptyCpersonaOneNewCode() throws Exception {
        Detail d = detail();
        // TPERSONA and TNATURALINFORMACIONBASICA have empty CPERSONA, while TPERSONADIRECCIONES
        // already holds 1036.
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "NOMBRELEGAL", "JUAN PEREZ");
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", null);
        table(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", 1036);
        // Read before the run, because the job draws this value from the sequence.
        int next = next("SPERSONAID");
        Detail r = run(PersonSequence.class, d);
        Object code = value(r, "TPERSONA", 0, "CPERSONA");
        assertEquals(next, code);
        // The second table gets the same code as the first, so one drawn value fills every empty
        // CPERSONA rather than one draw per table.
        assertEquals(code, value(r, "TNATURALINFORMACIONBASICA", 0, "CPERSONA"));
        // A CPERSONA that is already set is left as it was.
        assertEquals(1036, value(r, "TPERSONADIRECCIONES", 0, "CPERSONA"));
    }

    @Test
    public void personSequenceSifcoTakesTheCodeOfTheIdentification() throws Exception {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (1037, " + EXPIRY + ", '0100001037')");
        Detail d = detail();
        // The Detail-level IDENTIFICACION matches the stored row for 1037. The expected results
        // show the job takes that row's CPERSONA instead of drawing a new one.
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0100001037");
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null);
        table(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", null);
        Detail r = run(PersonSequenceSifco.class, d);
        assertEquals(1037, value(r, "TPERSONA", 0, "CPERSONA"));
        // The address table's empty CPERSONA gets the same 1037.
        assertEquals(1037, value(r, "TPERSONADIRECCIONES", 0, "CPERSONA"));
    }

    @Test
    public void identificationSecuenceFillsEmptyIdentificationsAndCannotBeReversed() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", null);
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0100001038");
        // Read before the run. The empty identification should receive this value, while the set
        // one stays as it is.
        Object next = next("SPERSONA");
        Detail r = run(IdentificationSecuence.class, d);
        assertEquals(Arrays.asList(next, "0100001038"), values(r.findTableByName("TPERSONA"), "IDENTIFICACION"));
        // The same drawn value is also written to the Detail-level IDENTIFICACION field.
        assertEquals(next, r.findFieldByName("IDENTIFICACION").getValue());
        // A second run, with the extra arguments null, true and a fresh Detail, must throw
        // UnsupportedOperationException. The test name reads this as the job having no reverse.
        assertThrows(UnsupportedOperationException.class, () -> run(IdentificationSecuence.class, null, true, detail()));
    }

    @Test
    public void documentSecuenceFillsEmptyDocumentSequences() throws Exception {
        Detail d = detail();
        // Two tables, TPERSONADOCUMENTOS and TPERSONAIMAGENES, both carry SECUENCIADOCUMENTO.
        // Their records are empty except for the 3.
        table(d, "TPERSONADOCUMENTOS", null, "SECUENCIADOCUMENTO", null);
        table(d, "TPERSONADOCUMENTOS", null, "SECUENCIADOCUMENTO", 3);
        table(d, "TPERSONAIMAGENES", null, "SECUENCIADOCUMENTO", null);
        Object next = next("SECUENCIADOCUMENTOS");
        Detail r = run(DocumentSecuence.class, d);
        // The null becomes the drawn value and the set 3 stays.
        assertEquals(Arrays.asList(next, 3), values(r.findTableByName("TPERSONADOCUMENTOS"), "SECUENCIADOCUMENTO"));
        // The empty field in the second table gets the same value, so one draw per run is shared
        // across tables.
        assertEquals(next, value(r, "TPERSONAIMAGENES", 0, "SECUENCIADOCUMENTO"));
    }
}
