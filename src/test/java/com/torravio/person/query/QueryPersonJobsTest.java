/*
 * Runs the person query and validation jobs against seeded database rows. Each test builds a
 * Detail request with fields and named or aliased tables, runs one job, and asserts on the fields,
 * table cells or error codes that come back. rows() inserts the persons shared across tests once
 * before any test runs, and a single test adds the rows only it needs with sql() just before it
 * builds its request. Several tests run the same job twice: first to see a rejection, then, after
 * changing the input or inserting a row, to see it pass. The order of steps inside those tests
 * therefore matters.
 */
package com.torravio.person.query;

import static com.torravio.person.query.QueryJobsTest.cell;
import static com.torravio.person.query.QueryJobsTest.column;
import static com.torravio.person.query.QueryJobsTest.error;
import static com.torravio.person.query.QueryJobsTest.lov;
import static com.torravio.person.query.QueryJobsTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/query jobs on one person's data, run through CommandRunner (persons 2101-2199). */
public class QueryPersonJobsTest extends JobTestSupport {

    /**
     * Later tests rely on the links between these rows. Identification 0210000014 ties the
     * negative-base and bulletin rows to person 2103. Person 2105 has MASTERGRUPO '1' and links to
     * member 2106 through type Q05. The basic data of 2106 points at marital status QS. Person
     * 2102 carries the NOMBRESOLICITA that the legal binding test reads back as SUBCODIGO.
     */
    @BeforeAll
    static void rows() {
        // Shared column list; each statement below appends the eight values in the same column
        // order and closes the parenthesis itself.
        String p = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION, NOMBRESOLICITA, MASTERGRUPO) VALUES (";
        sql(p + "2101, " + EXPIRY + ", '0291000007001', 'QRYBANCO DEL PACIFICO', 'JUR', 'RUC', NULL, NULL)",
            p + "2102, " + EXPIRY + ", '0200000099', 'QRYPERSONA LEGAL', 'NAT', 'CED', 'QRYSOLICITA', NULL)",
            p + "2103, " + EXPIRY + ", '0210000014', 'QRYNEGATIVA UNO', 'NAT', 'CED', NULL, NULL)",
            p + "2104, " + EXPIRY + ", '0291000015001', 'QRYBANCO NACIONAL', 'JUR', 'RUC', NULL, NULL)",
            p + "2105, " + EXPIRY + ", '0291000023001', 'QRYGRUPO SOLIDARIO', 'GEC', 'GEC', NULL, '1')",
            p + "2106, " + EXPIRY + ", '0210000022', 'QRYMIEMBRO UNO', 'NAT', 'CED', NULL, NULL)",
            p + "2107, " + EXPIRY + ", '0210000030', 'QRYCORREO UNO', 'NAT', 'CED', NULL, NULL)",
            p + "2108, " + EXPIRY + ", '0210000048', 'QRYSOCIO VINCULADO', 'NAT', 'CED', NULL, NULL)",
            p + "2109, " + EXPIRY + ", '0210000055', 'QRYHIJO SOCIO', 'NAT', 'CED', NULL, NULL)",
            p + "2110, " + EXPIRY + ", '0210000063', 'QRYPADRE SOCIO', 'NAT', 'CED', NULL, NULL)",
            p + "2112, " + EXPIRY + ", '0210000071', 'QRYVERIFICADO UNO', 'NAT', 'CED', NULL, NULL)",
            "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, APELLIDOPATERNO, PRIMERNOMBRE, FNACIMIENTO, CESTADOCIVIL, GENERO) VALUES (2106, " + EXPIRY + ", 'MORA', 'ROSA', DATE '1988-08-08', 'QS', 'F')",
            "INSERT INTO TESTADOSCIVILES (CESTADOCIVIL, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('QS', 'ES', " + EXPIRY + ", 'SOLTERO QRY')",
            "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2105, 2106, 'Q05', " + EXPIRY + ")",
            "INSERT INTO TPERSONASENBASENEGATIVA (IDENTIFICACION, FHASTA, FINGRESO, CPERSONA, ESTADOBASENEGATIVA, CMOTIVIBASENEGATIVA, CGRAVEDADBASENEGATIVA, FPUBLICACION, COMENTARIOS) VALUES ('0210000014', " + EXPIRY + ", TIMESTAMP '2026-01-02 00:00:00', 2103, 'ACT', 'QM1', 'QG1', DATE '2026-01-02', 'CHEQUES PROTESTADOS')",
            "INSERT INTO TMOTIVOSBASENEGATIVA (CMOTIVIBASENEGATIVA, FHASTA, DESCRIPCION) VALUES ('QM1', " + EXPIRY + ", 'MOTIVO QRY')",
            "INSERT INTO TGRAVEDADBASENEGATIVA (CGRAVEDADBASENEGATIVA, FHASTA, DESCRIPCION) VALUES ('QG1', " + EXPIRY + ", 'GRAVE QRY')",
            "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, FHASTA, CPERSONA, NOMBRE) VALUES ('0210000014', " + EXPIRY + ", 2103, 'QRYNEGATIVA UNO')");
    }

    @Test
    public void addRecordBalancePadsOneBlankRecordAYearUpToToday() throws Exception {
        // The year comes from the database's CURRENT_DATE, so the seeded years are relative to the
        // database clock rather than the JVM's.
        int year = ((Number) first("SELECT EXTRACT(YEAR FROM CURRENT_DATE) FROM DUAL")).intValue();
        Detail d = detail();
        for (int i = 0; i < 3; i++) {
            // Seeds year-end balances for two, three and four years back: i = 0 gives two years
            // back with CAJABANCOS 100, and i = 2 gives four years back with 102. The last two
            // years get no record.
            table(d, "TJURIDICOBALANCEGENERAL", "tjurbalgen", "FBALANCEGENERAL", Date.valueOf((year - 2 - i) + "-12-31"), "CAJABANCOS", 100 + i);
        }
        Table t = run(AddRecordBalance.class, d).findTableByName("TJURIDICOBALANCEGENERAL");
        // The result still holds three records: two blank padding records first, then the balance
        // from two years back. The older 101 and 102 records no longer appear.
        assertEquals(3, t.getRecordCount());
        assertEquals("", cell(t, 0, "CAJABANCOS"));
        assertEquals("", cell(t, 1, "FBALANCEGENERAL"));
        assertEquals(100, cell(t, 2, "CAJABANCOS"));
    }

    @Test
    public void existBankTransferenceRejectsAKnownNameOrCode() throws Exception {
        // Registers code QRYSWIFT on channel SW for person 2101, whose legal name the first
        // request reuses.
        sql("INSERT INTO TJURIDICOCANALESTRANSFERENCIA (CPERSONA, CODIGOBANCO, CCANALTRANSFERENCIA, FHASTA) VALUES (2101, 'QRYSWIFT', 'SW', " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "NOMBRELEGAL", "QRYBANCO DEL PACIFICO");
        table(d, "TJURIDICOCANALESTRANSFERENCIA", "tjct", "CODIGOBANCO", "QRYNUEVO", "CCANALTRANSFERENCIA", "SW");
        // The bank code is new but the legal name belongs to person 2101, and that alone gives
        // PER066.
        assertEquals("PER066", error(ExistBankTransference.class, null, d));
        d = detail();
        table(d, "TPERSONA", "tpersona1", "NOMBRELEGAL", "QRYBANCO NUEVO");
        table(d, "TJURIDICOCANALESTRANSFERENCIA", "tjct", "CODIGOBANCO", "QRYSWIFT", "CCANALTRANSFERENCIA", "SW");
        // A new name with the already registered QRYSWIFT and SW pair gives PER017 instead.
        assertEquals("PER017", error(ExistBankTransference.class, null, d));
        d = detail();
        table(d, "TPERSONA", "tpersona1", "NOMBRELEGAL", "QRYBANCO NUEVO");
        table(d, "TJURIDICOCANALESTRANSFERENCIA", "tjct", "CODIGOBANCO", "QRYSWIFT", "CCANALTRANSFERENCIA", "ACH");
        // The same code on channel ACH is not registered, so the run completes without an error.
        run(ExistBankTransference.class, d);
    }

    /**
     * Every input field is first set to 50 on each record. Fields left at 50 are equal in both
     * periods, so only the four fields set below change between them.
     */
    static final String[] INPUTS = { "VENTAS", "UTILIDADNETA", "TOTALACTIVO", "ACTIVOFIJONETO", "INVENTARIOS", "TOTALACTIVOCORRIENTE",
        "TOTALPASIVOCORRIENTE", "TOTALPATRIMONIO", "GTOSADMINIST", "GTOSVENTAS", "UTILIDADBRUTA", "DCTOSCTASXCOBRAR", "FRECUENCIA",
        "PROVEEDORES", "COSTOVENTA", "UTILIDADOPERATIVA", "GASTOSFINANCIEROS", "OTROSINGRESOS", "OTROSEGRESOS", "DIFINTANGIBLE", "TOTALPASIVO" };
    /**
     * Output fields the job is expected to fill. The string is split on single spaces, and each
     * name is created empty on every record.
     */
    static final String OUTPUTS = "VARIACIONPRECIOS VARIACIONVENTAS VARIACIONREALVENTAS VARUTILIDADNETA VARIACIONINVERSION VARIACIONACTIVOFIJO "
        + "VARIACIONINVENTARIOS CAPITALTRABAJO VARIACIONCAPITALTRABAJO VARIACIONPATRIMONIO ROE ROA ACTIVOPROMEDIO VENTASINTOTAL "
        + "ACTIVOFIJOPROMEDIO VENTASACTIVOFIJO ACTIVOCIRCULANTE VENTASACTIVOCIRCULANTE INVENTARIOPROMEDIO GASTOSADM GASTOSVENTAS "
        + "MARGENBRUTO DIASDCUENTASXCOBRAR DIASCUENTASXPAGAR DIASINVENTARIOS DIFERENCIA EF1 EF2 EF3 EF4 EF5 EF6 EF7 EF8 EF9 EF10 "
        + "ACTIVOTANGIBLE PASIVOACTIVOTANGIBLE PATRIMONIOTANGIBLE PASIVOPATRTANGIBLE VARIACPATRTANGIBLE CIRCULANTE PRUEBAACIDA";

    @Test
    public void financialIndexesComputeTheRatiosOfEachPeriod() throws Exception {
        Detail d = detail();
        Table t = new Table("TCALCULOS", "tcalculos");
        // Record 0 is the earlier period and record 1 the later one; the variations asserted on
        // record 1 are measured against record 0.
        double[][] values = { { 1000, 100, 800 }, { 1200, 0, 600 } };  // VENTAS, INVENTARIOS, TOTALACTIVOCORRIENTE
        for (double[] v : values) {
            Record r = new Record();
            for (String in : INPUTS) {
                r.findFieldByNameCreate(in).setValue(new BigDecimal("50"));
            }
            r.findFieldByNameCreate("VENTAS").setValue(v[0]);
            r.findFieldByNameCreate("INVENTARIOS").setValue(v[1]);
            r.findFieldByNameCreate("TOTALACTIVOCORRIENTE").setValue(v[2]);
            // Current liabilities of 300 in both periods are the divisor of the acid test and the
            // amount taken from current assets for working capital.
            r.findFieldByNameCreate("TOTALPASIVOCORRIENTE").setValue(300);
            for (String out : OUTPUTS.split(" ")) {
                r.findFieldByNameCreate(out);
            }
            t.addRecord(r);
        }
        d.addTable(t);
        t = run(FinancialIndexes.class, d).findTableByName("TCALCULOS");
        // Record 0 gives (800 current assets - 100 inventories) / 300 = 2.333, returned as text
        // with two decimals, 2.33.
        assertEquals("2.33", cell(t, 0, "PRUEBAACIDA"));
        // Sales rose from 1000 to 1200, so (1200 - 1000) / 1000 * 100 = 20.00.
        assertEquals("20.00", cell(t, 1, "VARIACIONVENTAS"));
        // Working capital of record 1 is 600 current assets minus 300 current liabilities.
        assertEquals("300.00", cell(t, 1, "CAPITALTRABAJO"));
        // no inventory: the acid test is current assets over current liabilities
        assertEquals("2.00", cell(t, 1, "PRUEBAACIDA"));
    }

    @Test
    public void legalBindingsOfTheLinkedPersons() throws Exception {
        // Links person 2102 to company 1 with legal type QL1, whose description
        // DESCVINCULACIONLEGAL must show.
        sql("INSERT INTO TPERSONAVINCULACIONESLEGALES (CPERSONA, CPERSONA_COMPANIA, FHASTA, CTIPOVINCULACIONLEGAL) VALUES (2102, 1, " + EXPIRY + ", 'QL1')",
            "INSERT INTO TTIPOSVINCULACIONLEGAL (CTIPOVINCULACIONLEGAL, FHASTA, DESCRIPCION) VALUES ('QL1', " + EXPIRY + ", 'APODERADO QRY')");
        Detail d = detail();
        // An empty table under the alias the result is read back by. The person to look up, 2102,
        // comes from the TPERSONAVINCULACIONES input on the next line.
        d.addTable(new Table("TPERSONAVINCULACIONESLEGALES", "E-VINCULACIONESLEGALES"));
        table(d, "TPERSONAVINCULACIONES", "tpv", "CPERSONA_VINCULADA", 2102);
        Table t = run(GetPersonLegallyBinding.class, d).findTableByAlias("E-VINCULACIONESLEGALES");
        assertEquals("APODERADO QRY", cell(t, 0, "DESCVINCULACIONLEGAL"));
        // SUBCODIGO carries the NOMBRESOLICITA value seeded for person 2102 in rows().
        assertEquals("QRYSOLICITA", cell(t, 0, "SUBCODIGO"));
    }

    @Test
    public void heritageMustBeRegisteredBeforeAValueIsGiven() throws Exception {
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(2102);
        d.findFieldByNameCreate("PATRIMONIO").setValue(new BigDecimal("5000"));
        // Person 2102 has no TPERSONAPATRIMONIO row yet, so the job rejects the declared value
        // with PER020.
        assertEquals("PER020", error(ObtainHeritagePerson.class, null, d));
        sql("INSERT INTO TPERSONAPATRIMONIO (CPERSONA, FHASTA, PATRIMONIO) VALUES (2102, " + EXPIRY + ", 5000)");
        // The same request, unchanged, passes once a heritage row for 2102 exists.
        run(ObtainHeritagePerson.class, d);
    }

    @Test
    public void sriFormSequenceAndItsBoxesWithTheDeclaredValues() throws Exception {
        // Form Q104, sequence 1, is defined for NAT persons with NEGOCIOPROPIO '1' and has boxes
        // 301 and 302. Only box 301 has a declared value (1500) for month 202503, and the balances
        // row for that period carries status VAL.
        sql("INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, FVIGENCIADESDE, FVIGENCIAHASTA, NEGOCIOPROPIO) VALUES ('Q104', 1, " + EXPIRY + ", 'NAT', DATE '2025-01-01', DATE '2025-12-31', '1')",
            "INSERT INTO TCASILLEROSFORMULARIOS (CCASILLERO, CIDIOMA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, DESCRIPCION) VALUES ('301', 'ES', 'Q104', 1, " + EXPIRY + ", 'SUELDOS')",
            "INSERT INTO TCASILLEROSFORMULARIOS (CCASILLERO, CIDIOMA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, DESCRIPCION) VALUES ('302', 'ES', 'Q104', 1, " + EXPIRY + ", 'OTROS')",
            "INSERT INTO TPERSONADECLARACIONDETALLE (CPERSONA, FDECLARACION, CCODIGOFORMULARIO, SCODIGOFORMULARIO, ANIOMES, CCASILLERO, FHASTA, VALOR) VALUES (2102, DATE '2025-03-31', 'Q104', 1, '202503', '301', " + EXPIRY + ", 1500)",
            "INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA, FDECLARACIONDESDE, FDECLARACIONHASTA, ESTATUSVALIDACION) VALUES (2102, 'Q104', 1, DATE '2025-03-31', " + EXPIRY + ", DATE '2025-03-01', DATE '2025-03-31', 'VAL')");
        Detail d = sriForm("NAT");
        Detail r = run(ObtaintSequenceSRIForm.class, d);
        assertEquals(1, ((Number) r.findFieldByName("SECUENCIA").getValue()).intValue());
        assertEquals("VAL", r.findFieldByName("ESTATUS").getValue());
        Table t = r.findTableByAlias("tpddSL");
        // Both defined boxes are listed in box order, whether or not a value was declared for
        // them.
        assertEquals(List.of("301", "302"), column(t, "CCASILLERO"));
        assertEquals(1500, ((Number) cell(t, 0, "VALOR")).intValue());
        // Box 302 has no declaration row, so its VALOR stays null rather than zero.
        assertNull(cell(t, 1, "VALOR"));
        // The same request made for a JUR person fails with PER107, because Q104 is defined only
        // for NAT.
        assertEquals("PER107", error(ObtaintSequenceSRIForm.class, null, sriForm("JUR")));

        Detail v = detail();
        // ValidateForms reads person, form and declared period from the tpdb lov table. They match
        // the balances row seeded above, so EXISTE comes back SI.
        lov(v, "TPERSONADECLARACIONBALANCES", "tpdb", "CPERSONA", 2102, "FORMULARIO", "Q104", "FDDESDE", Date.valueOf("2025-03-01"), "FDHASTA", Date.valueOf("2025-03-31"));
        table(v, "TPERSONADECLARACIONBALANCES", "tpdb", "CPERSONA", 2102);
        assertEquals("SI", value(run(ValidateForms.class, v), "TPERSONADECLARACIONBALANCES", 0, "EXISTE"));
    }

    /**
     * Builds the SRI form request for person 2102, where only TIPOPERSONA varies. It also adds an
     * empty tpddSL table, under which the job returns the form's boxes.
     */
    static Detail sriForm(String type) {
        Detail d = detail();
        lov(d, "TCASILLEROSFORMULARIOS", "tpddSL");
        Object[] f = { "CPERSONA", 2102, "FDECLARACION", Date.valueOf("2025-03-31"), "CODFORMULARIO", "Q104", "CPERIODO", "M", "TIPOPERSONA", type,
            "NPROPIO", "1", "FDECLARACIONDESDE", Date.valueOf("2025-03-01"), "FDECLARACIONHASTA", Date.valueOf("2025-03-31"), "ANIOMES", "202503" };
        // The array holds name and value pairs, so the loop steps by two; an odd length would
        // throw ArrayIndexOutOfBoundsException at f[i + 1].
        for (int i = 0; i < f.length; i += 2) {
            d.findFieldByNameCreate((String) f[i]).setValue(f[i + 1]);
        }
        return d;
    }

    @Test
    public void passportsMayHoldOnlyLettersDigitsDashesAndDots() throws Exception {
        Detail d = detail();
        // An identification with letters, digits, a dash and a dot, which the job accepts.
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "AB-12.3 4");
        run(PassportValidationCon.class, d);
        d = detail();
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "PAS", "IDENTIFICACION", "AB#12");
        // A '#' makes the passport check fail with PER0099.
        assertEquals("PER0099", error(PassportValidationCon.class, null, d));
        // PersonLinked is checked only for handing back a field set before the run, here on the
        // same request that failed the passport check.
        d.findFieldByNameCreate("X").setValue("Y");
        assertEquals("Y", run(PersonLinked.class, d).findFieldByName("X").getValue());
    }

    @Test
    public void negativeBaseQueriesFlagAndListThePerson() throws Exception {
        Detail d = detail();
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0210000014");
        // Identification 0210000014 belongs to person 2103, which rows() placed in both the
        // negative base and the bulletin tables.
        lov(d, "TCONSULTAREPORTEPARAMETROS", "tcrp");
        Table t = run(QueryBaseNegativeClient.class, d).findTableByName("TCONSULTAREPORTEPARAMETROS");
        // PARAMETRO1 and PARAMETRO3 come back as '1', while PARAMETRO2 is never created, so
        // findFieldByName returns null for it.
        assertEquals("1", cell(t, 0, "PARAMETRO1"));
        assertNull(t.getRecords().get(0).findFieldByName("PARAMETRO2"));
        assertEquals("1", cell(t, 0, "PARAMETRO3"));

        d = detail();
        // The identification filter ends in %, which matches 0210000014. With motive QM1 set, the
        // blank filters, including the single space for GRAVEDAD, still leave that one row.
        lov(d, "TCONSULTAREPORTEPARAMETROS", "tcrp", "IDENTIFICACION", "021000001%", "NOMBRELEGAL", "", "ESTADO", "", "MOTIVO", "QM1", "GRAVEDAD", " ", "FECHA", "");
        t = run(BaseNegativeClient.class, d).findTableByName("TCONSULTAREPORTEPARAMETROS");
        // One row comes back, with the person's name and the descriptions of motive QM1 and
        // gravity QG1, and no further page.
        assertEquals(1, t.getRecordCount());
        assertEquals("QRYNEGATIVA UNO", cell(t, 0, "PARAMETRO2"));
        assertEquals("MOTIVO QRY", cell(t, 0, "PARAMETRO5"));
        assertEquals("GRAVE QRY", cell(t, 0, "PARAMETRO7"));
        assertEquals("0", t.getHasMorePages());
    }

    @Test
    public void institutionAndMasterOfTheGroup() throws Exception {
        // Gives person 2104 institution code QB01. The BAN institution type is inserted only when
        // no BAN row exists, so the statement never adds a second one.
        sql("INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION, CODIGOINSTITUCION) VALUES (2104, " + EXPIRY + ", 'BAN', 'QB01')",
            "INSERT INTO TTIPOSINSTITUCION (CTIPOINSTITUCION, FHASTA) SELECT 'BAN', " + EXPIRY + " FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TTIPOSINSTITUCION WHERE CTIPOINSTITUCION = 'BAN')");
        Detail d = detail();
        d.findFieldByNameCreate("COD_BANCO").setValue("QB01");
        // COD_BANCO QB01 resolves to the legal name of person 2104 in DES_BANCO.
        assertEquals("QRYBANCO NACIONAL", run(QueryEntityFinancial.class, d).findFieldByName("DES_BANCO").getValue());
        d = detail();
        d.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(2106);
        // Member 2106 leads back through the Q05 link seeded in rows() to master 2105 and its
        // legal name.
        Detail r = run(QueryMasterGroup.class, d);
        assertEquals("QRYGRUPO SOLIDARIO", r.findFieldByName("NOMBRELEGAL").getValue());
        assertEquals(2105, ((Number) r.findFieldByName("CPERSONA").getValue()).intValue());
        d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(2105);
        d.addTable(new Table("TPERSONAVINCULACIONES", "E-LINKINGPERSON"));
        // Listing the members of group 2105 returns 2106, with its identification and the
        // description of its marital status QS.
        Table t = run(QueryLinkingPersonOfSolidaryGroup.class, d).findTableByAlias("E-LINKINGPERSON");
        assertEquals("0210000022", cell(t, 0, "IDENTIFICACIONV"));
        assertEquals("SOLTERO QRY", cell(t, 0, "DESCESTADOCIVIL"));
    }

    @Test
    public void mailAddressesAndExpectedOperationsOfThePerson() throws Exception {
        // Person 2107 gets one MA address with number 2 and two expected operations in USD: type
        // 981 as debit for 1000, and type 982 as credit for 400.
        sql("INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (2107, 2, " + EXPIRY + ", 'MA', 'qry@banco.ec')",
            "INSERT INTO TTIPOSOPERACIONESPERADA (CTIPOOPERACIONESPERADA, DESCRIPCION) VALUES ('981', 'DEPOSITOS QRY')",
            "INSERT INTO TTIPOSOPERACIONESPERADA (CTIPOOPERACIONESPERADA, DESCRIPCION) VALUES ('982', 'RETIROS QRY')",
            "INSERT INTO TTIPOSOPERACIONESPERADAID (CTIPOOPERACIONESPERADA, DEBITOCREDITO) VALUES ('981', 'D')",
            "INSERT INTO TTIPOSOPERACIONESPERADAID (CTIPOOPERACIONESPERADA, DEBITOCREDITO) VALUES ('982', 'C')",
            "INSERT INTO TPERSONAOPERACIONESPERADA (CPERSONA, CTIPOOPERACIONESPERADA, CMONEDA, FHASTA, MONTOESPERADO, INTERNACIONAL, ESTADO) VALUES (2107, '981', 'USD', " + EXPIRY + ", 1000, '1', 'A')",
            "INSERT INTO TPERSONAOPERACIONESPERADA (CPERSONA, CTIPOOPERACIONESPERADA, CMONEDA, FHASTA, MONTOESPERADO, INTERNACIONAL, ESTADO) VALUES (2107, '982', 'USD', " + EXPIRY + ", 400, '1', 'A')");
        Detail d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(2107);
        d.addTable(new Table("TCONSULTAREPORTEPARAMETROS", "tconsultareporteparametros1"));
        // The address comes back in PARAMETRO1 and its number, as text, in PARAMETRO2.
        Table t = run(QueryMailAddress.class, d).findTableByAlias("tconsultareporteparametros1");
        assertEquals("qry@banco.ec", cell(t, 0, "PARAMETRO1"));
        assertEquals("2", cell(t, 0, "PARAMETRO2"));

        d = detail();
        d.findFieldByNameCreate("CPERSONA").setValue(2107);
        // Three empty tables of the same name, told apart only by alias, which is how the job's
        // outputs are read back below.
        for (String a : new String[] { "E-TPERSONAOPERACESPERADA", "E-TPERSONAOPERESPERADA", "E-TPERSONAOPERESPERADA1" }) {
            d.addTable(new Table("TPERSONAOPERACIONESPERADA", a));
        }
        Detail r = run(QueryOperationWaitedPerson.class, d);
        // The debit type fills the first alias and the credit type the second; the third alias
        // gets a single record whose OPERACIONES is '1'.
        assertEquals("DEPOSITOS QRY", cell(r.findTableByAlias("E-TPERSONAOPERACESPERADA"), 0, "TRANSACCION"));
        assertEquals("RETIROS QRY", cell(r.findTableByAlias("E-TPERSONAOPERESPERADA"), 0, "TRANSACCION"));
        assertEquals(1, r.findTableByAlias("E-TPERSONAOPERESPERADA1").getRecordCount());
        assertEquals("1", cell(r.findTableByAlias("E-TPERSONAOPERESPERADA1"), 0, "OPERACIONES"));
    }

    @Test
    public void personLinksClassifyTheMemberAndListItsLinks() throws Exception {
        // Person 2108 links to person 2 with type 029 and to 2109 with Q07, and person 2110 links
        // to 2108 with Q07. Type 029 is inserted only if it is missing.
        sql("INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, FVINCULACION, OBSERVACIONES) VALUES (2108, 2, '029', " + EXPIRY + ", DATE '2020-01-01', 'ADMIN')",
            "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2108, 2109, 'Q07', " + EXPIRY + ")",
            "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2110, 2108, 'Q07', " + EXPIRY + ")",
            "INSERT INTO TTIPOSVINCULACION (CTIPOVINCULACION, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q07', 'ES', " + EXPIRY + ", 'HIJO QRY')",
            "INSERT INTO TTIPOSVINCULACION (CTIPOVINCULACION, CIDIOMA, FHASTA, DESCRIPCION) SELECT '029', 'ES', " + EXPIRY + ", 'VINCULADO ADMINISTRACION' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TTIPOSVINCULACION WHERE CTIPOVINCULACION = '029')");
        Detail d = detail();
        d.findFieldByNameCreate("PERSONANATURAL").setValue(2108);
        // Header fields are created empty before the run; the job's answers are read back from
        // TIPOVINCULACION and CVINCULACION.
        for (String f : new String[] { "TIPOVINCULACION", "CVINCULACION", "DESCRIPCION", "FECHAVINCULACION", "OBSERVACIONES" }) {
            d.findFieldByNameCreate(f);
        }
        d.addTable(new Table("VINCULACIONESPROPIAS", "vp"));
        d.addTable(new Table("VINCULACIONESTERCEROS", "vt"));
        Detail r = run(QueryPersonLinks.class, d);
        assertEquals("VINCULADO POR ADMINISTRACION", r.findFieldByName("TIPOVINCULACION").getValue());
        assertEquals("029", r.findFieldByName("CVINCULACION").getValue());
        // The first own link shows the identification of 2109. The third-party table shows 2110,
        // the person linking to 2108, and reports no further page.
        assertEquals("0210000055", cell(r.findTableByName("VINCULACIONESPROPIAS"), 0, "CEDULA"));
        assertEquals("QRYPADRE SOCIO", cell(r.findTableByName("VINCULACIONESTERCEROS"), 0, "NOMBRE"));
        assertEquals("0", r.findTableByName("VINCULACIONESTERCEROS").getHasMorePages());
    }

    @Test
    public void personLinksGiveTheRequestedPage() throws Exception {
        // Twelve persons, 2121 to 2132, are each linked from 2120. Each identification is '02100'
        // followed by the person's number, for example 021002121.
        for (int i = 2121; i <= 2132; i++) {
            sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (" + i + ", " + EXPIRY + ", '02100" + i + "', 'VINCULADO " + i + "')",
                "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2120, " + i + ", 'Q07', " + EXPIRY + ")");
        }
        // Type Q07 is inserted only if missing, since another test in this class inserts it as
        // well.
        sql("INSERT INTO TTIPOSVINCULACION (CTIPOVINCULACION, CIDIOMA, FHASTA, DESCRIPCION) SELECT 'Q07', 'ES', " + EXPIRY + ", 'HIJO QRY' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TTIPOSVINCULACION WHERE CTIPOVINCULACION = 'Q07')");
        Detail d = detail();
        d.findFieldByNameCreate("PERSONANATURAL").setValue(2120);
        for (String f : new String[] { "TIPOVINCULACION", "CVINCULACION", "DESCRIPCION", "FECHAVINCULACION", "OBSERVACIONES" }) {
            d.findFieldByNameCreate(f);
        }
        Table propias = new Table("VINCULACIONESPROPIAS", "vp");
        // Asks for page 2 of the own links; of the twelve links, two land there and no page
        // follows.
        propias.setPageNumber(2);
        d.addTable(propias);
        d.addTable(new Table("VINCULACIONESTERCEROS", "vt"));
        Table r = run(QueryPersonLinks.class, d).findTableByName("VINCULACIONESPROPIAS");
        assertEquals(2, r.getRecordCount());
        assertEquals("0", r.getHasMorePages());
    }

    @Test
    public void secuenceImageGivesAPhotoCodeToAPersonWithout() throws Exception {
        // Person 2111 gets an additional-information row but no photo code yet.
        sql("INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA) VALUES (2111, " + EXPIRY + ")");
        Detail d = detail();
        table(d, "TNATURALINFORMACIONADICIONAL", "tnia", "CPERSONA", 2111, "CIMAGEN_FOTO", null);
        // The code the job returns, compared as text, must match the code stored on the row of
        // 2111. A TIMAGENES row with that code must also exist, named FIT followed by the code;
        // for example, code 7 gives FIT7.
        Object code = value(run(SecuenceImage.class, d), "TNATURALINFORMACIONADICIONAL", 0, "CIMAGEN_FOTO");
        assertEquals(code, text(first("SELECT CIMAGEN_FOTO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 2111")));
        assertEquals("FIT" + code, first("SELECT NOMBREARCHIVO FROM TIMAGENES WHERE CIMAGEN = " + code));
    }

    @Test
    public void segmentQueryDescribesEachSegment() throws Exception {
        sql("INSERT INTO TTIPOSBANCA (CIDIOMA, CTIPOBANCA, FHASTA, DESCRIPCION) VALUES ('ES', 'QSG', " + EXPIRY + ", 'SEGMENTO QRY')");
        Detail d = detail();
        table(d, "SEGMENTACION", "seg", "SEGMENTO", "QSG");
        assertEquals("SEGMENTO QRY", value(run(SegmentQuery.class, d), "SEGMENTACION", 0, "DESCRIPCION"));
        // A second SEGMENTACION input goes into the same request with segment QSX, which has no
        // TTIPOSBANCA row, and the job then fails with PER099.
        table(d, "SEGMENTACION", "seg", "SEGMENTO", "QSX");
        assertEquals("PER099", error(SegmentQuery.class, null, d));
        d = detail();
        table(d, "SEGMENTACION", "seg", "SEGMENTO", "");
        // An empty segment on a fresh request fails with PER910.
        assertEquals("PER910", error(SegmentQuery.class, null, d));
    }

    @Test
    public void validateIdentificationRejectsARegisteredOne() throws Exception {
        Detail d = detail();
        d.findFieldByNameCreate("CTIPOIDENTIFICACION").setValue("RUC");
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0291000007001");
        // The RUC of seeded person 2101 is already registered, which gives PER015.
        assertEquals("PER015", error(ValidateIdentification.class, null, d));
        // Overwrites the identification on the same request with one that no seeded row holds, and
        // the job then passes.
        d.findFieldByNameCreate("IDENTIFICACION").setValue("0291000031001");
        run(ValidateIdentification.class, d);
    }

    @Test
    public void verificationQueriesFollowTheRequestsOfAPerson() throws Exception {
        // Adds office 902 of company 1 and one verification request for person 2112 at information
        // level 11, record sequence 1, made from that office by user QRYSOL.
        sql("INSERT INTO TOFICINAS (CPERSONA_COMPANIA, COFICINA, FHASTA, NOMBRE) VALUES (1, 902, " + EXPIRY + ", 'OFICINA QRY')",
            "INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CTIPOPERSONA, CNIVELINFORMACION, SPERSONAVERIFICADATOS, SECUENCIAREGISTRO, SECUENCIA, COFICINA_SOLICITA, CUSUARIO_SOLICITA, FSOLICITUDVERIFICACION) VALUES (2112, 'NAT', 11, 1, 1, 0, 902, 'QRYSOL', TIMESTAMP '2026-12-01 09:00:00')");
        Detail d = detail();
        lov(d, "TPERSONAVERIFICACIONDATOS", "tpvd", "SECUENCIAREGISTRO", null, "FSOLICITUDVERIFICACION", "2026-12-01", "COFICINA_SOLICITA", null,
                "IDENTIFICACION", "0210000071", "NOMBRELEGAL", null, "CNIVELINFORMACION", null, "CUSUARIO_SOLICITA", null, "ESTADO_VERIFICACION", null);
        // The lov filters on the identification of 2112 and the request date, with the other
        // filters null. The one match comes back with the office name joined in.
        Table t = run(VerificationRequest.class, "11,20", false, d).findTableByName("TPERSONAVERIFICACIONDATOS");
        assertEquals(1, t.getRecordCount());
        assertEquals("OFICINA QRY", cell(t, 0, "NOMBRE"));
        assertEquals(1, ((Number) cell(t, 0, "SECUENCIAREGISTRO")).intValue());
        // The same request without a job parameter fails with CON010.
        assertEquals("CON010", error(VerificationRequest.class, null, d));

        d = detail();
        // lov returns a table, and a record with SECUENCIAREGISTRO 1 is appended to it for person
        // 2112.
        lov(d, "TPERSONAVERIFICACIONDATOS", "tpvd", "CPERSONA", 2112).addRecord(record("SECUENCIAREGISTRO", 1));
        d.addTable(new Table("TESTATUS", "te"));
        // With last parameter part I, TESTATUS gets ESTADO PENDIENTE and no AUTORIZADO field is
        // created.
        Detail r = run(VerificationsToVerify.class, "TPERSONAVERIFICACIONDATOS,11,SECUENCIAREGISTRO,I", false, d);
        assertEquals("PENDIENTE", value(r, "TESTATUS", 0, "ESTADO"));
        assertNull(r.findFieldByName("AUTORIZADO"));
        // With G instead, PENDIENTES holds 2112, the person whose request is pending.
        r = run(VerificationsToVerify.class, "TPERSONAVERIFICACIONDATOS,11,SECUENCIAREGISTRO,G", false, d);
        assertEquals(2112, ((Number) r.findFieldByName("PENDIENTES").getValue()).intValue());
        // A parameter with only two of the four parts fails with CON010.
        assertEquals("CON010", error(VerificationsToVerify.class, "TPERSONAVERIFICACIONDATOS,11", d));
    }

    @Test
    public void verifyRoleAnswersTheActiveRoleOfTheUser() throws Exception {
        // User USR of company 1 holds role QROL, which is activated with '1' and has an end of
        // validity date.
        sql("INSERT INTO TCOMPANIAUSUARIOSROLES (CPERSONA_COMPANIA, CUSUARIO, CROL, FHASTA) VALUES (1, 'USR', 'QROL', " + EXPIRY + ")",
            "INSERT INTO TROLESACTIVACION (CROL, FHASTA, ACTIVADO, FVIGENCIAHASTA) VALUES ('QROL', " + EXPIRY + ", '1', DATE '2027-12-31')",
            "INSERT INTO TROLES (CROL, FHASTA) VALUES ('QROL', " + EXPIRY + ")");
        // With QROL as the parameter, the job answers that role in ROL.
        assertEquals("QROL", run(VerifyRole.class, "QROL", false, detail()).findFieldByName("ROL").getValue());
        // Without a parameter the job fails with CON010.
        assertEquals("CON010", error(VerifyRole.class, null, detail()));
        Detail d = detail();
        // A blank user, a single space, fails with PER073 for the same role.
        d.setUser(" ");
        assertEquals("PER073", error(VerifyRole.class, "QROL", d));
    }
}
