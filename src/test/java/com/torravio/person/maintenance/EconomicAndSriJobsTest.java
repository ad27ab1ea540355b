/*
 * Tests the economic-situation and SRI form commands against the database. A @BeforeAll seeds
 * persons 4101-4121 and form 4F1 with boxes 301, 302 and 399. Each test works on its own person
 * code: it inserts its rows, builds a Detail with the helpers, runs one command and checks stored
 * rows or returned fields. Amounts are compared with compareTo, so 300 and 300.00 match. A row is
 * current when FHASTA equals EXPIRY, and several tests count rows of any FHASTA to show that
 * replaced values are expired rather than deleted.
 */
package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/** Economic situation (income, expenses, assets, net worth) and SRI forms (person codes 4101-4199). */
public class EconomicAndSriJobsTest extends JobTestSupport {

    /**
     * Declaration date of the uploaded and manual forms; its month is why box() looks for ANIOMES
     * '202603'.
     */
    static final Date MARCH = Date.valueOf("2026-03-15");

    /**
     * Runs once for the class, so every test sees the same persons and form 4F1 and must not
     * change them for the others.
     */
    @BeforeAll
    static void rows() {
        // 21 persons, 4101 to 4121 inclusive, each with the identification id(c) so form uploads
        // can be matched to their person.
        for (int c = 4101; c <= 4121; c++) {
            sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION)"
                    + " VALUES (" + c + ", " + EXPIRY + ", '" + id(c) + "', 'PERSONA " + c + "', 'NAT', 'CED')");
        }
        // 4F1 and 4F2 both get a definition for NAT valid 2020-2030, but only 4F1 gets a
        // description and boxes. 301 is required, 302 may be zero, and 399 must equal the formula
        // 301+302 (condition '=').
        sql("INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, FVIGENCIADESDE, FVIGENCIAHASTA)"
                + " VALUES ('4F1', 1, " + EXPIRY + ", 'NAT', DATE '2020-01-01', DATE '2030-12-31')",
            "INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, FVIGENCIADESDE, FVIGENCIAHASTA)"
                + " VALUES ('4F2', 1, " + EXPIRY + ", 'NAT', DATE '2020-01-01', DATE '2030-12-31')",
            "INSERT INTO TCODIGOSFORMULARIOS (CCODIGOFORMULARIO, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('4F1', 'ES', " + EXPIRY + ", 'FORMULARIO 4F1')",
            "INSERT INTO TCASILLEROSFORMULARIOSDETALLE (CCODIGOFORMULARIO, SCODIGOFORMULARIO, CCASILLERO, FHASTA, REQUERIDO) VALUES ('4F1', 1, 301, " + EXPIRY + ", '1')",
            "INSERT INTO TCASILLEROSFORMULARIOSDETALLE (CCODIGOFORMULARIO, SCODIGOFORMULARIO, CCASILLERO, FHASTA, PERMITEVALORCERO) VALUES ('4F1', 1, 302, " + EXPIRY + ", '1')",
            "INSERT INTO TCASILLEROSFORMULARIOSDETALLE (CCODIGOFORMULARIO, SCODIGOFORMULARIO, CCASILLERO, FHASTA, FORMULA, CONDICION)"
                + " VALUES ('4F1', 1, 399, " + EXPIRY + ", '301+302', '=')");
        // Each box also needs a TCASILLEROSFORMULARIOS row in 'ES'; the upload test shows that
        // only boxes listed here are stored from a form.
        for (int box : new int[] {301, 302, 399}) {
            sql("INSERT INTO TCASILLEROSFORMULARIOS (CCASILLERO, CIDIOMA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA) VALUES (" + box
                    + ", 'ES', '4F1', 1, " + EXPIRY + ")");
        }
    }

    static String id(int c) {
        // '04' followed by the code padded to eight digits, e.g. 4101 gives "0400004101".
        return String.format("04%08d", c);
    }

    /** sets the Detail's top-level fields: name, value, ... */
    static void set(Detail d, Object... nameValues) {
        // Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name. Fields are created when missing.
        for (int i = 0; i < nameValues.length; i += 2) {
            d.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
        }
    }

    /**
     * MONTOMENSUAL of the current row for one person, kind (A, P or E) and type; the tests rely on
     * a single current row per combination.
     */
    static BigDecimal amount(int cpersona, String ie, int tipo) {
        return (BigDecimal) first("SELECT MONTOMENSUAL FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = " + cpersona
                + " AND INGRESOEGRESO = '" + ie + "' AND CTIPOINGRESOEGRESO = " + tipo + " AND FHASTA = " + EXPIRY);
    }

    static void assertAmount(String expected, int cpersona, String ie, int tipo) {
        BigDecimal a = amount(cpersona, ie, tipo);
        // The message shows the kind, type and actual amount, so a missing row reads as "P21 =
        // null".
        assertTrue(a != null && new BigDecimal(expected).compareTo(a) == 0, ie + tipo + " = " + a);
    }

    /** the header fields AddFieldsEconomicSituation sets, for each "kind,type,fixed" */
    static Detail economic(String... params) throws Exception {
        // Starts with currency USD and feeds each result Detail into the next run, so the fields
        // of every "kind,type,fixed" accumulate on one Detail.
        Detail d = detail();
        set(d, "CMONEDA", "USD");
        for (String p : params) {
            d = run(AddFieldsEconomicSituation.class, p, false, d);
        }
        return d;
    }

    /**
     * Inserts one current asset row; seq names the table's sequence column and n its value, while
     * columns and values are spliced in as SQL text, so strings must carry their own quotes.
     */
    static void asset(String table, String seq, int cpersona, int n, String columns, String values) {
        sql("INSERT INTO " + table + " (CPERSONA, " + seq + ", FHASTA, " + columns + ") VALUES (" + cpersona + ", " + n + ", " + EXPIRY + ", " + values + ")");
    }

    @Test
    public void addFieldsEconomicSituationNamesTheFieldsByKind() throws Exception {
        // A gets the plain field names, P and E get their letter as suffix, and the unknown kind X
        // adds no CTIPOINGRESOEGRESOX field.
        Detail d = economic("A,11,0", "P,12,1", "E,13,0", "X,14,0");
        assertEquals("11", d.findFieldByName("CTIPOINGRESOEGRESO").getValue());
        assertEquals("A", d.findFieldByName("INGRESOEGRESO").getValue());
        assertEquals("1", d.findFieldByName("FIJOP").getValue());
        assertEquals("P", d.findFieldByName("INGRESOEGRESOP").getValue());
        assertEquals("13", d.findFieldByName("CTIPOINGRESOEGRESOE").getValue());
        assertNull(d.findFieldByName("CTIPOINGRESOEGRESOX"));
    }

    @Test
    public void creditCardsGiveALiabilityAndAnExpenseRowUpdatedInPlace() throws Exception {
        // Two cards: balances 100 + 200 = 300 become the liability and payments 10 + 20 = 30
        // become the expense, which is marked fixed by the "E,22,1" parameter.
        asset("TNATURALTARJETASCREDITO", "SNATURALTARJETA", 4101, 1, "SALDODIFERIDO, PROMEDIOPAGOMENSUAL", "100, 10");
        asset("TNATURALTARJETASCREDITO", "SNATURALTARJETA", 4101, 2, "SALDODIFERIDO, PROMEDIOPAGOMENSUAL", "200, 20");
        Detail d = economic("P,21,0", "E,22,1");
        table(d, "TNATURALTARJETASCREDITO", "tntc", "CPERSONA", 4101);
        run(InsertCreditCardsNatural.class, d);
        assertAmount("300", 4101, "P", 21);
        assertAmount("30", 4101, "E", 22);
        assertEquals("1", first("SELECT FIJO FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4101 AND INGRESOEGRESO = 'E'"));
        sql("UPDATE TNATURALTARJETASCREDITO SET SALDODIFERIDO = 50 WHERE CPERSONA = 4101 AND SNATURALTARJETA = 2");
        // After the second card drops to 50 the liability is 100 + 50 = 150, and the person still
        // has only two rows, so the rows are updated in place without history.
        run(InsertCreditCardsNatural.class, d);
        assertAmount("150", 4101, "P", 21);
        assertEquals(2, rows("SELECT CPERSONA FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4101").size());
    }

    @Test
    public void loansAtOtherInstitutionsGiveBalanceAndMonthlyPayment() throws Exception {
        // One loan: its balance 5000 is the liability and its payment 250 the expense.
        asset("TNATURALPRESTAMOS", "SPRESTAMO", 4102, 1, "SALDOPRESTAMO, PAGOMENSUAL", "5000, 250");
        Detail d = economic("P,23,0", "E,24,1");
        table(d, "TNATURALPRESTAMOS", "tnp", "CPERSONA", 4102);
        run(InsertLoanOthersInstitutions.class, d);
        assertAmount("5000", 4102, "P", 23);
        assertAmount("250", 4102, "E", 24);
    }

    @Test
    public void otherAssetsAddUpTheirAppraisals() throws Exception {
        // Appraisals 700 + 300 give the asset of type 25.
        asset("TNATURALOTROSACTIVOS", "SACTIVO", 4103, 1, "AVALUO", "700");
        asset("TNATURALOTROSACTIVOS", "SACTIVO", 4103, 2, "AVALUO", "300");
        Detail d = economic("A,25,1");
        table(d, "TNATURALOTROSACTIVOS", "tnoa", "CPERSONA", 4103);
        run(InsertOthersActives.class, d);
        assertAmount("1000", 4103, "A", 25);
    }

    @Test
    public void propertiesLeaveOutMortgagedOnesUnlessAParameterIsGiven() throws Exception {
        // The second property names a mortgage holder, so the default run counts only 1000. With
        // parameter "1" both count: 1000 + 500 = 1500.
        asset("TNATURALINMUEBLES", "SINMUEBLE", 4104, 1, "AVALUO", "1000");
        asset("TNATURALINMUEBLES", "SINMUEBLE", 4104, 2, "AVALUO, HIPOTECADOA", "500, 'BANCO'");
        Detail d = economic("A,26,0");
        table(d, "TNATURALINMUEBLES", "tni", "CPERSONA", 4104);
        run(InsertProperty.class, d);
        assertAmount("1000", 4104, "A", 26);
        run(InsertProperty.class, "1", false, d);
        assertAmount("1500", 4104, "A", 26);
    }

    @Test
    public void vehiclesLeaveOutPledgedOnesUnlessAParameterIsGiven() throws Exception {
        // The second vehicle has a pledge holder (person 4199), so the default run counts 8000.
        // With parameter "1" both count: 8000 + 2000 = 10000.
        asset("TNATURALVEHICULOS", "SVEHICULO", 4105, 1, "AVALUO", "8000");
        asset("TNATURALVEHICULOS", "SVEHICULO", 4105, 2, "AVALUO, CPERSONA_POSEEDORPRENDA", "2000, 4199");
        Detail d = economic("A,27,0");
        table(d, "TNATURALVEHICULOS", "tnv", "CPERSONA", 4105);
        run(InsertVehicles.class, d);
        assertAmount("8000", 4105, "A", 27);
        run(InsertVehicles.class, "1", false, d);
        assertAmount("10000", 4105, "A", 27);
    }

    @Test
    public void estateAddsRealEstateFreeVehiclesAndOtherAssetsPerBusinessAndExpiresAtZero() throws Exception {
        // Asset type 4B maps to income/expense type 47, the type the estate row is written with.
        sql("INSERT INTO TTIPOSBIENSITUACIONFINANCIERA (CTIPOBIEN, CTIPOINGRESOEGRESO) VALUES ('4B', 47)");
        asset("TNATURALINMUEBLES", "SINMUEBLE", 4106, 1, "VALORSITIO, NEGOCIO", "1000, '0'");
        asset("TNATURALVEHICULOS", "SVEHICULO", 4106, 1, "AVALUO, NEGOCIO", "300, '0'");
        asset("TNATURALVEHICULOS", "SVEHICULO", 4106, 2, "AVALUO, NEGOCIO, CPERSONA_POSEEDORPRENDA", "50, '0', 4199");
        asset("TNATURALOTROSACTIVOS", "SACTIVO", 4106, 1, "AVALUO, CTIPOBIEN, NEGOCIO", "200, '4B', '0'");
        asset("TNATURALOTROSACTIVOS", "SACTIVO", 4106, 2, "AVALUO, CTIPOBIEN, NEGOCIO", "400, '4B', '1'");
        // Business '0' adds the property's VALORSITIO 1000, the unpledged vehicle 300 and the
        // other asset 200 for 1500; the pledged 50 is left out. Business '1' has only the 400
        // asset.
        Detail d = economic("A,47,0");
        table(d, "TNATURALINMUEBLES", "tni", "CPERSONA", 4106);
        run(InsertEstateNatural.class, d);
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) first("SELECT MONTOMENSUAL FROM TNATURALINGRESOSEGRESOS"
                + " WHERE CPERSONA = 4106 AND NEGOCIO = '0' AND FHASTA = " + EXPIRY)));
        assertEquals(0, new BigDecimal("400").compareTo((BigDecimal) first("SELECT MONTOMENSUAL FROM TNATURALINGRESOSEGRESOS"
                + " WHERE CPERSONA = 4106 AND NEGOCIO = '1' AND FHASTA = " + EXPIRY)));
        // Removing business '1''s only asset drops its total to zero, which should expire that
        // estate row.
        sql("DELETE FROM TNATURALOTROSACTIVOS WHERE CPERSONA = 4106 AND NEGOCIO = '1'");
        run(InsertEstateNatural.class, d);
        assertNull(first("SELECT MONTOMENSUAL FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4106 AND NEGOCIO = '1' AND FHASTA = " + EXPIRY));
        // Two rows in all, of any FHASTA: the current business '0' row and the expired business
        // '1' row.
        assertEquals(2, rows("SELECT CPERSONA FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4106").size());
    }

    @Test
    public void fixedIncomeInvestmentsAddUp() throws Exception {
        // Investments 1200 + 800 give 2000 of type 28.
        asset("TNATURALRENTAFIJA", "SRENTAFIJA", 4107, 1, "MONTOINVERSION", "1200");
        asset("TNATURALRENTAFIJA", "SRENTAFIJA", 4107, 2, "MONTOINVERSION", "800");
        Detail d = economic("A,28,0");
        table(d, "TNATURALRENTAFIJA", "tnrf", "CPERSONA", 4107);
        run(InsertTassignrentnatural.class, d);
        assertAmount("2000", 4107, "A", 28);
    }

    @Test
    public void fixedIncomePerBusinessRetypesTheOldTypeRow() throws Exception {
        // A current asset row of old type 44 and amount 10 for business '0'; CTIPOINGRESOEGRESO4
        // tells the command which old type to look for.
        sql("INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA, CTIPOINGRESOEGRESO, MONTOMENSUAL, NEGOCIO)"
                + " VALUES (4108, 'A', 1, " + EXPIRY + ", 44, 10, '0')");
        asset("TNATURALRENTAFIJA", "SRENTAFIJA", 4108, 1, "MONTOINVERSION, NEGOCIO", "800, '0'");
        Detail d = economic("A,43,0");
        set(d, "CTIPOINGRESOEGRESO4", 44);
        table(d, "TNATURALRENTAFIJA", "tnrf", "CPERSONA", 4108);
        run(InsertTassignrentnaturalJEP.class, d);
        // The old row becomes type 43 with the new total 800. It keeps SINGRESOEGRESO 1 and gets
        // the modification date the assertion pins, and no second row appears.
        assertAmount("800", 4108, "A", 43);
        assertEquals(Date.valueOf("2026-12-10"), first("SELECT FMODIFICACION FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4108 AND SINGRESOEGRESO = 1"));
        assertEquals(1, rows("SELECT CPERSONA FROM TNATURALINGRESOSEGRESOS WHERE CPERSONA = 4108").size());
    }

    @Test
    public void variableIncomeAddsMarketValues() throws Exception {
        asset("TNATURALRENTAVARIABLE", "SRENTAVARIABLE", 4109, 1, "VALORMERCADO", "650.25");
        Detail d = economic("A,29,0");
        table(d, "TNATURALRENTAVARIABLE", "tnrv", "CPERSONA", 4109);
        run(InsertTvariablerentnatural.class, d);
        assertAmount("650.25", 4109, "A", 29);
    }

    /**
     * Every row is type 1; rows for one person and kind need distinct sequences s.
     */
    static void incomeRow(int cpersona, String ie, int s, int amount) {
        sql("INSERT INTO TNATURALINGRESOSEGRESOS (CPERSONA, INGRESOEGRESO, SINGRESOEGRESO, FHASTA, CTIPOINGRESOEGRESO, MONTOMENSUAL)"
                + " VALUES (" + cpersona + ", '" + ie + "', " + s + ", " + EXPIRY + ", 1, " + amount + ")");
    }

    @Test
    public void naturalNetWorthIsAssetsLessLiabilitiesAndNeverNegative() throws Exception {
        // Assets 600 + 400 less liability 300 give net worth 700.
        incomeRow(4110, "A", 1, 600);
        incomeRow(4110, "A", 2, 400);
        incomeRow(4110, "P", 1, 300);
        Detail d = detail();
        set(d, "CPERSONA", 4110, "CPERSONA_CT", 4110);
        run(InsertHeritageNaturalPerson.class, d);
        assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) first("SELECT PATRIMONIO FROM TPERSONAPATRIMONIO WHERE CPERSONA = 4110 AND FHASTA = " + EXPIRY)));
        // Liabilities now 300 + 2000 = 2300 against assets 1000, a negative worth, which the
        // command refuses with PER028.
        incomeRow(4110, "P", 2, 2000);
        assertEquals("PER028", assertThrows(TorravioException.class, () -> run(InsertHeritageNaturalPerson.class, d)).getCode());
    }

    @Test
    public void legalNetWorthIsTheShareCapitalOfTheLatestBalanceSheet() throws Exception {
        // Two balance sheets and an old net worth of 10; the 2025-12-31 sheet is the latest, so
        // its 7000 share capital should win over 5000.
        sql("INSERT INTO TJURIDICOBALANCEGENERAL (CPERSONA, FHASTA, FBALANCEGENERAL, CAPITALSOCIAL) VALUES (4111, " + EXPIRY + ", DATE '2025-12-31', 7000)",
            "INSERT INTO TJURIDICOBALANCEGENERAL (CPERSONA, FHASTA, FBALANCEGENERAL, CAPITALSOCIAL) VALUES (4111, " + EXPIRY + ", DATE '2024-12-31', 5000)",
            "INSERT INTO TPERSONAPATRIMONIO (CPERSONA, FHASTA, PATRIMONIO) VALUES (4111, " + EXPIRY + ", 10)");
        Detail d = detail();
        set(d, "CPERSONA", 4111);
        run(InsertHeritageLegalPerson.class, d);
        Object[] row = (Object[]) first("SELECT PATRIMONIO, FACTUALIZACION FROM TPERSONAPATRIMONIO WHERE CPERSONA = 4111 AND FHASTA = " + EXPIRY);
        // The current row of 4111 is updated to 7000, with FACTUALIZACION set to the date the
        // assertion pins.
        assertEquals(0, new BigDecimal("7000").compareTo((BigDecimal) row[0]));
        assertEquals(Date.valueOf("2026-12-10"), row[1]);
    }

    @Test
    public void foreignOperationFlagsGoToEveryCurrentRow() throws Exception {
        // Two current rows for one person; the flags sent on the Detail must reach both.
        sql("INSERT INTO TPERSONAOPERACIONESEXTERIOR (CPERSONA, SOPERACIONEXTERIOR, FHASTA) VALUES (4112, 1, " + EXPIRY + ")",
            "INSERT INTO TPERSONAOPERACIONESEXTERIOR (CPERSONA, SOPERACIONEXTERIOR, FHASTA) VALUES (4112, 2, " + EXPIRY + ")");
        Detail d = detail();
        set(d, "CPERSONA", 4112, "IMPORTACION", "S", "DETALLE", "CAFE");
        run(ChangeParametersForeignOperations.class, d);
        assertEquals(2, rows("SELECT CPERSONA FROM TPERSONAOPERACIONESEXTERIOR WHERE CPERSONA = 4112 AND IMPORTACION = 'S' AND DETALLE = 'CAFE'").size());
    }

    /**
     * An expected-operations profile for person 4113 with the given transaction count. The second
     * table carries OPERACIONES 'S' and OPERACIONESTADO 'A', the values the check query looks for
     * as INTERNACIONAL and ESTADO.
     */
    static Detail waited(int numtrans) {
        Detail d = detail();
        table(d, "TPERSONAOPERACIONESPERADA", "E-TPERSONAOPERESPERADA", "TIPOOPER", 1, "CPERSONA", 4113, "NUMTRANS", numtrans,
                "MONTOTOTAL", new BigDecimal("1000"), "MONEDA", "USD", "NUMTRANSACCION", 2, "MONTOTOTALMA", new BigDecimal("3000"),
                "MESMA", 12, "VERSIONCONTROL", 0);
        table(d, "TPERSONAOPERACIONESPERADA1", "E-TPERSONAOPERESPERADA1", "OPERACIONES", "S", "OPERACIONESTADO", "A");
        return d;
    }

    @Test
    public void operationWaitedPersonSavesAndThenUpdatesTheExpectedProfile() throws Exception {
        // The first run creates the profile with 5 operations and the second updates the same
        // current row to 7.
        run(OperationWaitedPerson.class, waited(5));
        String row = "SELECT NUMEROOPERACIONES FROM TPERSONAOPERACIONESPERADA WHERE CPERSONA = 4113 AND INTERNACIONAL = 'S' AND ESTADO = 'A' AND FHASTA = " + EXPIRY;
        assertEquals(5, ((Number) first(row)).intValue());
        run(OperationWaitedPerson.class, waited(7));
        assertEquals(7, ((Number) first(row)).intValue());
    }

    static String form(int cpersona, String id) {
        // Box 201 carries the identification the upload is checked against. 301 and 302 hold
        // values, and 888 is a box form 4F1 does not define.
        String xml = "<formulario><detalle><campo numero=\"201\">" + id + "</campo><campo numero=\"301\">100.50</campo>"
                + "<campo numero=\"302\">0</campo><campo numero=\"888\">5</campo></detalle></formulario>";
        // The command receives the form XML Base64-encoded, as UTF-8 bytes.
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A non-deleting upload for period " 2025 " with spaces, declared on MARCH and covering 2025,
     * with the encoded form in FORMULARIO.
     */
    static Detail upload(int cpersona, String code, String xml) {
        Detail d = detail();
        set(d, "BANDERAELIMINAR", "0", "CTIPOPERSONA", "NAT");
        table(d, "TPERSONADECLARACIONBALANCES", "tpdbalance", "CPERSONA", cpersona, "CCODIGOFORMULARIO", code, "FDECLARACION", MARCH,
                "FDECLARACIONDESDE", Date.valueOf("2025-01-01"), "FDECLARACIONHASTA", Date.valueOf("2025-12-31"), "CPERIODO", " 2025 ",
                "NUMEROFORMULARIO", "N1", "FORMULARIO", xml);
        return d;
    }

    /**
     * VALOR of one current box of a person, stored under the month of MARCH; null when the box has
     * no current row.
     */
    static BigDecimal box(int cpersona, int box) {
        return (BigDecimal) first("SELECT VALOR FROM TPERSONADECLARACIONDETALLE WHERE CPERSONA = " + cpersona
                + " AND CCASILLERO = '" + box + "' AND ANIOMES = '202603' AND FHASTA = " + EXPIRY);
    }

    @Test
    public void insertSriFormsStoresTheUploadedFormsHeaderAndKnownBoxes() throws Exception {
        Detail r = run(InsertSRIForms.class, upload(4114, "4F1", form(4114, id(4114))));
        // Box 302 arrived as 0 and may be zero, which the command reports in this flag.
        assertEquals(true, r.findFieldByName("_SRI_RUBRO_VALOR_CERO").getValue());
        // The header is stored validated ('V'), with the period trimmed to "2025".
        assertEquals("2025", first("SELECT CPERIODO FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4114 AND ESTATUSVALIDACION = 'V'"
                + " AND SCODIGOFORMULARIO = 1 AND FHASTA = " + EXPIRY));
        assertEquals(0, new BigDecimal("100.50").compareTo(box(4114, 301)));
        assertEquals(0, BigDecimal.ZERO.compareTo(box(4114, 302)));
        // Only boxes 301 and 302 are kept: 201 and 888 have no box row for 4F1.
        assertEquals(2, rows("SELECT CCASILLERO FROM TPERSONADECLARACIONDETALLE WHERE CPERSONA = 4114").size());

        // A form whose box 201 holds another person's identification is refused with PER112.
        TorravioException other = assertThrows(TorravioException.class, () -> run(InsertSRIForms.class, upload(4114, "4F1", form(4114, id(4115)))));
        assertEquals("PER112", other.getCode());
        // Form 4F2 has a definition but no description or boxes, and is refused with PER107.
        assertEquals("PER107", assertThrows(TorravioException.class, () -> run(InsertSRIForms.class, upload(4114, "4F2", form(4114, id(4114))))).getCode());
    }

    /**
     * A manual entry of box 301 for form 4F1 in month 202603, with no XML; a null value sends the
     * box empty.
     */
    static Detail manual(int cpersona, Object v301) {
        Detail d = detail();
        set(d, "BANDERAELIMINAR", "0", "MANUAL", "1", "CODFORMULARIO", "4F1", "CPERSONA", cpersona,
                "FDECLARACIONDESDE", MARCH, "FDECLARACIONHASTA", Date.valueOf("2026-12-31"), "SECUENCIA", 1,
                "ANIOMES", "202603", "CPERIODO", "2026");
        table(d, "TPERSONADECLARACIONDETALLE", "tpdd", "CCASILLERO", 301, "VALOR", v301);
        return d;
    }

    @Test
    public void manualSriFormsUpsertAndExpireTheEnteredBoxes() throws Exception {
        run(InsertSRIForms.class, manual(4115, new BigDecimal("40")));
        // A manually entered form stays unvalidated ('I').
        assertEquals("I", first("SELECT ESTATUSVALIDACION FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4115 AND FHASTA = " + EXPIRY));
        assertEquals(0, new BigDecimal("40").compareTo(box(4115, 301)));
        run(InsertSRIForms.class, manual(4115, new BigDecimal("45")));
        assertEquals(0, new BigDecimal("45").compareTo(box(4115, 301)));
        // An empty value expires box 301, so no current row is left for it.
        run(InsertSRIForms.class, manual(4115, null));
        assertNull(box(4115, 301));
        // Three runs leave a single header row, so the manual header is upserted.
        assertEquals(1, rows("SELECT CPERSONA FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4115").size());
    }

    @Test
    public void verifyItemsSriBpmFlagsZeroBoxesThatMayBeZero() throws Exception {
        // Box 302 is zero and allowed to be, so it alone is listed. Identification and form
        // description come back on the Detail.
        Detail r = run(VerifyItemsSriBPM.class, upload(4116, "4F1", form(4116, id(4116))));
        assertEquals(true, r.findFieldByName("_SRI_RUBRO_VALOR_CERO").getValue());
        assertEquals("[302]", r.findFieldByName("RUBROS").getValue());
        assertEquals(id(4116), r.findFieldByName("IDENTIFICACION").getValue());
        assertEquals("FORMULARIO 4F1", r.findFieldByName("DESCRIPCIONFORMULARIO").getValue());

        // A validation request with all three boxes non-zero (5, 7 and 12) yields no zero-box
        // flag.
        Detail d = detail();
        set(d, "BANDERAELIMINAR", "0", "VALIDAR", "1", "CODFORMULARIO", "4F1", "CPERSONA", 4116, "SECUENCIA", 1,
                "FDECLARACION", MARCH, "ANIOMES", "202603");
        Table t = table(d, "TPERSONADECLARACIONDETALLE", "tpddSL", "CCASILLERO", 301, "VALOR", new BigDecimal("5"));
        t.addRecord(record("CCASILLERO", 302, "VALOR", new BigDecimal("7")));
        t.addRecord(record("CCASILLERO", 399, "VALOR", new BigDecimal("12")));
        assertEquals(false, run(VerifyItemsSriBPM.class, d).findFieldByName("_SRI_RUBRO_VALOR_CERO").getValue());
    }

    /**
     * A Detail with one TPERSONADECLARACIONDETALLE record per box, value pair for form 4F1 and
     * month 202603.
     */
    static Detail calculated(int cpersona, Object... boxValues) {
        Detail d = detail();
        set(d, "CODFORMULARIO", "4F1", "CPERSONA", cpersona, "FDECLARACION", MARCH, "SECUENCIA", 1, "ANIOMES", "202603");
        Table t = new Table("TPERSONADECLARACIONDETALLE", "tpddSL");
        d.addTable(t);
        for (int i = 0; i < boxValues.length; i += 2) {
            t.addRecord(record("CCASILLERO", boxValues[i], "VALOR", boxValues[i + 1]));
        }
        return d;
    }

    @Test
    public void saveCalculatedFieldsValidatesTheFormOnlyWhenRequiredBoxesAndFormulasHold() throws Exception {
        // The header starts unvalidated so the test can see when it turns 'V'.
        sql("INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA, ESTATUSVALIDACION)"
                + " VALUES (4117, '4F1', 1, DATE '2026-03-15', " + EXPIRY + ", 'I')");
        String status = "SELECT ESTATUSVALIDACION FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4117";
        // Required box 301 is missing, so it is listed and 399's formula 301+302 cannot be
        // checked.
        Detail bad = run(SaveCalculatedFields.class, calculated(4117, 302, new BigDecimal("50"), 399, new BigDecimal("140")));
        String error = (String) bad.findFieldByName("CAMPOERROR").getValue();
        assertTrue(error.contains("RUBROS REQUERIDOS [301]") && error.contains("EL RUBRO 399 NO PUEDE SER VALIDADO"), error);
        assertEquals("I", first(status));
        // All boxes present but 100 + 50 = 150 is not 140, so 399 fails and the header stays 'I'.
        Detail wrong = run(SaveCalculatedFields.class, calculated(4117, 301, new BigDecimal("100"), 302, new BigDecimal("50"), 399, new BigDecimal("140")));
        assertTrue(((String) wrong.findFieldByName("CAMPOERROR").getValue()).contains("EL RUBRO 399"));
        assertEquals("I", first(status));
        // With 399 = 150 the formula holds, the message reports the form saved and the header
        // becomes 'V'.
        Detail ok = run(SaveCalculatedFields.class, calculated(4117, 301, new BigDecimal("100"), 302, new BigDecimal("50"), 399, new BigDecimal("150")));
        assertEquals("FORMULARIO GUARDADO \n", ok.findFieldByName("CAMPOERROR").getValue());
        assertEquals("V", first(status));
    }

    @Test
    public void expireSriFormsExpiresTheHeaderAndTheMonthsBoxes() throws Exception {
        // One header and two boxes for month 202603, all current.
        sql("INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA) VALUES (4118, '4F1', 1, DATE '2026-03-15', " + EXPIRY + ")",
            "INSERT INTO TPERSONADECLARACIONDETALLE (CPERSONA, FDECLARACION, CCODIGOFORMULARIO, SCODIGOFORMULARIO, ANIOMES, CCASILLERO, FHASTA, VALOR) VALUES (4118, DATE '2026-03-15', '4F1', 1, '202603', '301', " + EXPIRY + ", 1)",
            "INSERT INTO TPERSONADECLARACIONDETALLE (CPERSONA, FDECLARACION, CCODIGOFORMULARIO, SCODIGOFORMULARIO, ANIOMES, CCASILLERO, FHASTA, VALOR) VALUES (4118, DATE '2026-03-15', '4F1', 1, '202603', '302', " + EXPIRY + ", 2)");
        // BANDERAELIMINAR "1" asks for the form to be expired.
        Detail d = detail();
        set(d, "BANDERAELIMINAR", "1", "CCODIGOFORMULARIO", "4F1", "CPERSONA", 4118, "FDECLARACION", MARCH,
                "SCODIGOFORMULARIO", 1);
        run(ExpireSriForms.class, d);
        assertTrue(rows("SELECT CPERSONA FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4118 AND FHASTA = " + EXPIRY).isEmpty());
        assertTrue(rows("SELECT CPERSONA FROM TPERSONADECLARACIONDETALLE WHERE CPERSONA = 4118 AND FHASTA = " + EXPIRY).isEmpty());
        // All three rows still exist in some version, so expiring keeps them with another FHASTA
        // instead of deleting them.
        assertEquals(3, rows("SELECT CPERSONA FROM TPERSONADECLARACIONDETALLE WHERE CPERSONA = 4118 UNION ALL"
                + " SELECT CPERSONA FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4118").size());
    }

    @Test
    public void expireSriFormsKeepsTheFormWhenNoDeleteFlagIsSent() throws Exception {
        // Person 4131 is not among the seeded persons; only the header row is needed here.
        sql("INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA) VALUES (4131, '4F1', 1, DATE '2026-03-15', " + EXPIRY + ")");
        // Without BANDERAELIMINAR the command leaves the current header alone.
        Detail d = detail();
        set(d, "CCODIGOFORMULARIO", "4F1", "CPERSONA", 4131, "FDECLARACION", MARCH, "SCODIGOFORMULARIO", 1);
        run(ExpireSriForms.class, d);
        assertEquals(1, rows("SELECT CPERSONA FROM TPERSONADECLARACIONBALANCES WHERE CPERSONA = 4131 AND FHASTA = " + EXPIRY).size());
    }

    @Test
    public void verifyFormsRejectsAFormAlreadyEnteredForThePeriod() throws Exception {
        // A form 4F1 already entered for 2025-01-01 to 2025-12-31.
        sql("INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA, FDECLARACIONDESDE, FDECLARACIONHASTA)"
                + " VALUES (4119, '4F1', 1, DATE '2026-03-15', " + EXPIRY + ", DATE '2025-01-01', DATE '2025-12-31')");
        Detail d = detail();
        set(d, "BANDERAELIMINAR", "0");
        Table t = table(d, "TPERSONADECLARACIONBALANCES", "tpdb", "CPERSONA", 4119, "CCODIGOFORMULARIO", "4F1",
                "FDECLARACIONDESDE", Date.valueOf("2025-01-01"), "FDECLARACIONHASTA", Date.valueOf("2025-12-31"));
        // Sending the same 2025 period again is refused with PER119.
        assertEquals("PER119", assertThrows(TorravioException.class, () -> run(VerifyForms.class, d)).getCode());
        // Moving the start to 2026-01-01 makes the record pass.
        t.getRecords().get(0).findFieldByName("FDECLARACIONDESDE").setValue(Date.valueOf("2026-01-01"));
        run(VerifyForms.class, d);
        // the form already entered, followed by a new one
        table(d, "TPERSONADECLARACIONBALANCES", "tpdb", "CPERSONA", 4119, "CCODIGOFORMULARIO", "4F1",
                "FDECLARACIONDESDE", Date.valueOf("2026-01-01"), "FDECLARACIONHASTA", Date.valueOf("2026-12-31"));
        // With a 2026 record added and the first record back at 2025, the batch is refused again,
        // so the check still reaches the first record when more follow.
        t.getRecords().get(0).findFieldByName("FDECLARACIONDESDE").setValue(Date.valueOf("2025-01-01"));
        assertEquals("PER119", assertThrows(TorravioException.class, () -> run(VerifyForms.class, d)).getCode());
    }

    @Test
    public void aCreditRequestNeedsTheParameterisedNumberOfValidatedForms() throws Exception {
        String header = "INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA, ESTATUSVALIDACION) VALUES (4120, '4F1', 1, ";
        // One validated and one unvalidated form are too few; the message names the client's
        // identification.
        sql(header + "DATE '2025-03-15', " + EXPIRY + ", 'V')", header + "DATE '2024-03-15', " + EXPIRY + ", 'I')");
        Detail d = detail();
        table(d, "TSOLICITUD", "tsol", "CPERSONA_CLIENTE", 4120);
        TorravioException e = assertThrows(TorravioException.class, () -> run(ValidateSriFormsNumber.class, d));
        assertEquals("PER108", e.getCode());
        assertTrue(e.getMessage().contains(id(4120)));
        // With a second validated form the request passes, so two 'V' forms meet the number set in
        // the test data while one does not.
        sql(header + "DATE '2023-03-15', " + EXPIRY + ", 'V')");
        run(ValidateSriFormsNumber.class, d);
    }

    @Test
    public void templateLinesAreNumberedTheTemplateCodesMadeAndUsedLinesKept() throws Exception {
        // Template 4121 already has a line of order 3, and person 4121 has a stored box 301 of
        // form 4F9.
        sql("INSERT INTO TPLANTILLAINDICES (CPLANTILLAREPORTE, ORDEN, FHASTA) VALUES (4121, 3, " + EXPIRY + ")",
            "INSERT INTO TPERSONADECLARACIONDETALLE (CPERSONA, FDECLARACION, CCODIGOFORMULARIO, SCODIGOFORMULARIO, ANIOMES, CCASILLERO, FHASTA, VALOR)"
                + " VALUES (4121, DATE '2026-01-31', '4F9', 1, '202601', '301', " + EXPIRY + ", 1)");
        Detail d = detail();
        // Two new lines with no order and VERSIONCONTROL 0, tied to template 4121 through the
        // criterion.
        Table t = table(d, "TPLANTILLAINDICES", "tpi", "ORDEN", null, "VERSIONCONTROL", 0);
        t.addRecord(record("ORDEN", null, "VERSIONCONTROL", 0));
        t.addCriterion(new Criterion("CPLANTILLAREPORTE", 4121));
        run(InsertTcodigosPlantillaReportes.class, d);
        // New lines are numbered after the highest stored order 3, giving 4 and 5.
        assertEquals(4, value(d, "TPLANTILLAINDICES", 0, "ORDEN"));
        assertEquals(5, value(d, "TPLANTILLAINDICES", 1, "ORDEN"));
        // The template code and its id row are created with the fixed description the assertion
        // shows.
        assertEquals("FORMULAS SRI ENTIDAD MODELO", first("SELECT DESCRIPCION FROM TCODIGOSPLANTILLAREPORTES WHERE CPLANTILLAREPORTE = 4121"));
        assertEquals(1, rows("SELECT CPLANTILLAREPORTE FROM TCODIGOSPLANTILLAREPORTESID WHERE CPLANTILLAREPORTE = 4121").size());

        Detail used = detail();
        // A line of order 3 with VERSIONCONTROL -1 that points at form 4F9 box 301, which the
        // stored declaration row uses; the command refuses it with FIT073.
        table(used, "TPLANTILLAINDICES", "tpi", "ORDEN", 3, "VERSIONCONTROL", -1, "CPLANTILLAREPORTE", "4F9", "PARTICIPACION", 1, "LINEA", 301)
                .addCriterion(new Criterion("CPLANTILLAREPORTE", 4121));
        assertEquals("FIT073", assertThrows(TorravioException.class, () -> run(InsertTcodigosPlantillaReportes.class, used)).getCode());
    }
}
