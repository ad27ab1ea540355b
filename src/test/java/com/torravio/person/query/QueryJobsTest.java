/*
 * Runs the person query and list-of-values jobs against persons 2001 to 2008 and the catalog,
 * address, phone and officer rows that rows inserts once for the class. Each test builds a Detail
 * holding one query Table through lov, whose criteria are name/value pairs and whose page asks for
 * ten records. It runs one job with run and reads the returned table through column, cell or
 * intColumn. Failures are checked with error, which hands the run to code and returns the error
 * code the test compares. Tests needing more catalog rows insert them with sql before the request.
 */
package com.torravio.person.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/query LOV and list jobs, run through CommandRunner (persons 2001-2099). */
public class QueryJobsTest extends JobTestSupport {

    /**
     * Runs once for the class, so every test reads the same persons, catalogs and officers.
     */
    @BeforeAll
    static void rows() {
        // The shared prefix ends at "VALUES (", so each statement below appends its own values and
        // closing parenthesis.
        String p = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION, NUMEROSOCIO, CESTATUSPERSONA, FINGRESO, CSUCURSAL_INGRESO, CUSUARIO_INGRESO) VALUES (";
        // 2001 is the richest person: entry date, branch 1 and entry user QRYU1; basic and
        // additional data; a comment; two addresses and two phones. 2002 and 2003 share the QRYLOV
        // name prefix, 2004 is a group linked to 2001 and 2002 with type 090, 2005 is the person
        // behind user QRYU1, and 2006 to 2008 are the officers' persons.
        sql(p + "2001, " + EXPIRY + ", '0200000016', 'QRYLOVA PEREZ ANA', 'NAT', 'CED', 'S2001', 'ACT', TIMESTAMP '2026-11-05 10:00:00', 1, 'QRYU1')",
            p + "2002, " + EXPIRY + ", '0200000024', 'QRYLOVB TORRES LUIS', 'NAT', 'CED', 'S2002', 'ACT', NULL, NULL, NULL)",
            p + "2003, " + EXPIRY + ", '0290000009001', 'QRYLOVC EMPRESA SA', 'JUR', 'RUC', NULL, 'ACT', NULL, NULL, NULL)",
            p + "2004, " + EXPIRY + ", '0200000032', 'QRYGRUPO FAMILIA', 'GEC', 'GEC', NULL, 'ACT', NULL, NULL, NULL)",
            p + "2005, " + EXPIRY + ", '0200000040', 'QRYUSUARIO UNO', 'NAT', 'CED', NULL, 'ACT', NULL, NULL, NULL)",
            p + "2006, " + EXPIRY + ", '0200000057', 'QRYOFICIAL UNO', 'NAT', 'CED', NULL, 'ACT', NULL, NULL, NULL)",
            p + "2007, " + EXPIRY + ", '0200000065', 'QRYOFICIAL DOS', 'NAT', 'CED', NULL, 'ACT', NULL, NULL, NULL)",
            p + "2008, " + EXPIRY + ", '0200000073', 'QRYOFICIAL TRES', 'NAT', 'CED', NULL, 'ACT', NULL, NULL, NULL)",
            "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, APELLIDOPATERNO, APELLIDOMATERNO, PRIMERNOMBRE, SEGUNDONOMBRE, FNACIMIENTO, GENERO) VALUES (2001, " + EXPIRY + ", 'PEREZ', 'GOMEZ', 'ANA', 'LUCIA', DATE '1990-03-04', 'F')",
            "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, CIMAGEN_FOTO, SEGUROSOCIAL) VALUES (2001, " + EXPIRY + ", 777, 'SS2001')",
            "INSERT INTO TPERSONACOMENTARIOS (CPERSONA, SCOMENTARIO, FHASTA) VALUES (2001, 1, " + EXPIRY + ")",
            "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2004, 2001, '090', " + EXPIRY + ")",
            "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (2004, 2002, '090', " + EXPIRY + ")",
            "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION, DIRECCIONPRINCIPAL, CALLE, CTIPOVIA, NUMERO, URBANIZACION, CPAIS, CPROVINCIA, CCIUDAD, CODIGOZIP5) VALUES (2001, 1, " + EXPIRY + ", 'DO', 'REF A', '1', 'AMAZONAS', 'QAV', '12', 'LA FLORIDA', 'QX', '01', '0101', '170150')",
            "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION, DIRECCIONPRINCIPAL) VALUES (2001, 2, " + EXPIRY + ", 'MA', 'ana@qry.ec', '0')",
            "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION, DIRECCIONPRINCIPAL) VALUES (2003, 1, " + EXPIRY + ", 'OF', 'AV JUR', '1')",
            "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMERODIRECCION, CTIPOTELEFONO, NUMEROTELEFONO, CTIPOUBICACION) VALUES (2001, 1, " + EXPIRY + ", 1, 'TEL', '022222222', NULL)",
            "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMERODIRECCION, CTIPOTELEFONO, NUMEROTELEFONO, CTIPOUBICACION) VALUES (2001, 2, " + EXPIRY + ", 1, 'QTL', '023333333', 'QUB')",
            "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMERODIRECCION, CTIPOTELEFONO, NUMEROTELEFONO) VALUES (2003, 1, " + EXPIRY + ", 1, 'TEL', '042000000')",
            "INSERT INTO TTIPOSVIA (CTIPOVIA, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('QAV', 'ES', " + EXPIRY + ", 'AVENIDA')",
            "INSERT INTO TTIPOSTELEFONO (CTIPOTELEFONO, DESCRIPCION) VALUES ('QTL', 'FIJO QRY')",
            "INSERT INTO TTIPOSUBICACION (CTIPOUBICACION, DESCRIPCION) VALUES ('QUB', 'CASA QRY')",
            "INSERT INTO TPAISES (CPAIS, CIDIOMA, FHASTA, DESCRIPCION, CODIGOAREA) VALUES ('QX', 'ES', " + EXPIRY + ", 'QPAIS', 'Q59')",
            "INSERT INTO TPROVINCIAS (CPAIS, CPROVINCIA, FHASTA, NOMBRE) VALUES ('QX', '01', " + EXPIRY + ", 'PICHINCHA Q')",
            "INSERT INTO TCIUDADES (CPAIS, CPROVINCIA, CCIUDAD, FHASTA, NOMBRE) VALUES ('QX', '01', '0101', " + EXPIRY + ", 'QUITO Q')",
            "INSERT INTO TPAISCODIGOSTELEFONO (CPAIS, CPROVINCIA, CCIUDAD, FHASTA, CODIGOTELEFONO) VALUES ('QX', '01', '0101', " + EXPIRY + ", '02')",
            "INSERT INTO TSUCURSALOFICINA (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CPAIS, CPROVINCIA, CCIUDAD) VALUES (1, 901, 901, 'QX', '01', '0101')",
            "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('QRYU1', " + EXPIRY + ", 2005)",
            "INSERT INTO TSUCURSALES (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, NOMBRE) VALUES (1, 901, " + EXPIRY + ", 'SUCURSAL QRY')");
        // account officers: QRYOF1 and QRYOF2 hold products 001 and 002, QRYOF3 only 001
        List<String> of = new ArrayList<String>();
        // Each pair is an officer user and a product code. All are in subsystem 04, group 01, bank
        // type QBK and company 1.
        String[][] held = { { "QRYOF1", "001" }, { "QRYOF1", "002" }, { "QRYOF2", "001" }, { "QRYOF2", "002" }, { "QRYOF3", "001" } };
        for (String[] h : held) {
            of.add("INSERT INTO TOFICIALESCUENTA (CPERSONA_COMPANIA, CUSUARIO, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, FHASTA) VALUES (1, '" + h[0] + "', '04', '01', '" + h[1] + "', 'QBK', " + EXPIRY + ")");
        }
        // For i = 1 to 3, officer QRYOFi gets branch and office 901 with security level 5, and is
        // mapped to person 2005 + i. QRYOF2, for example, maps to 2007, QRYOFICIAL DOS.
        for (int i = 1; i <= 3; i++) {
            of.add("INSERT INTO TCOMPANIAUSUARIOS (CPERSONA_COMPANIA, CUSUARIO, FHASTA, CSUCURSAL, COFICINA, NIVELSEGURIDAD) VALUES (1, 'QRYOF" + i + "', " + EXPIRY + ", 901, 901, 5)");
            of.add("INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('QRYOF" + i + "', " + EXPIRY + ", " + (2005 + i) + ")");
        }
        // All officer rows go in one sql call, in list order.
        sql(of.toArray(new String[0]));
    }

    /** a query table with the given criteria (name, value pairs), 10 records a page */
    static Table lov(Detail d, String name, String alias, Object... criteria) {
        // Reads criteria as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // and a non-String name fails the cast. A null value still adds a criterion.
        Table t = new Table(name, alias);
        t.setRequestedRecords(10);
        for (int i = 0; i < criteria.length; i += 2) {
            t.addCriterion(new Criterion((String) criteria[i], criteria[i + 1]));
        }
        d.addTable(t);
        return t;
    }

    /**
     * Collects one field's value from every record, in the order the job returned them.
     */
    static List<Object> column(Table t, String field) {
        List<Object> l = new ArrayList<Object>();
        for (Record r : t.getRecords()) {
            l.add(r.findFieldByName(field).getValue());
        }
        return l;
    }

    /**
     * Reads one field of the record at index i. An index outside the returned records throws
     * IndexOutOfBoundsException.
     */
    static Object cell(Table t, int i, String field) {
        return t.getRecords().get(i).findFieldByName(field).getValue();
    }

    /**
     * Runs the job with the given parameter and returns what code reports for the failure. Tests
     * compare that with an expected error code.
     */
    static String error(Class<?> c, String parameter, Detail d) {
        return code(() -> run(c, parameter, false, d));
    }

    /**
     * Null-safe string form, used where a column may come back as a number rather than text.
     */
    static String text(Object o) {
        return o == null ? null : o.toString();
    }

    @Test
    public void authTransactionsListsTheFlowsPendingForTheApprover() throws Exception {
        // Two flows for approver QRYAPR: 9201 with no status and 9202 already marked APR. Only
        // 9201 has a description row.
        sql("INSERT INTO TAUTORIZACIONFLUJO (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_AUTORIZA, ESTATUS) VALUES ('04', '9201', '01', 'QRYAPR', NULL)",
            "INSERT INTO TAUTORIZACIONFLUJO (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_AUTORIZA, ESTATUS) VALUES ('04', '9202', '01', 'QRYAPR', 'APR')",
            "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('04', '9201', '01', 'ES', " + EXPIRY + ", 'CONSULTA QRY')");
        Detail d = detail();
        lov(d, "TAUTORIZACIONFLUJO", "tautorizacionflujo1", "CUSUARIO_AUTORIZA", "QRYAPR");
        Table t = run(AuthTransactionsQuery.class, d).findTableByAlias("tautorizacionflujo1");
        // Only the flow without a status is listed, with its description joined from the
        // transaction catalog.
        assertEquals(1, t.getRecordCount());
        assertEquals("9201", cell(t, 0, "CTRANSACCION"));
        assertEquals("CONSULTA QRY", cell(t, 0, "DESCRIPCION"));
        assertEquals("01", cell(t, 0, "VERSIONTRASACCION"));
    }

    @Test
    public void groupMembersAndPersonLovsFindTheCurrentPersons() throws Exception {
        Detail d = detail();
        // CPERSONA 2004 is the group, whose links of type 090 point to 2001 and 2002.
        lov(d, "TPERSONA", "tpersona1", "CPERSONA", 2004, "IDENTIFICACION", "0200", "NOMBRELEGAL", "QRY");
        List<Object> members = column(run(GroupMembersGet.class, d).findTableByName("TPERSONA"), "CPERSONA");
        assertEquals(2, members.size());
        assertEquals(true, members.toString().contains("2001") && members.toString().contains("2002"));

        d = detail();
        // A name pattern with null NUMEROSOCIO and IDENTIFICACION criteria.
        lov(d, "TEMP", "TEMP", "NOMBRELEGAL", "QRYLOV%", "NUMEROSOCIO", null, "IDENTIFICACION", null);
        Table t = run(LOVDataImagenPerson.class, d).findTableByAlias("TEMP");
        // 2003 also matches QRYLOV% but is not returned. Codes come back as strings, and the image
        // is 777 from 2001's CIMAGEN_FOTO.
        assertEquals(List.of("2001", "2002"), column(t, "CPERSONA"));
        assertEquals("777", cell(t, 0, "CIMAGEN"));

        // the RUC is left out of the person LOV; no identification and no name asks nothing
        d = detail();
        lov(d, "TPERSONA", "tpersona1", "NOMBRELEGAL", "QRYLOV");
        assertEquals(2, run(LOVDataPerson.class, d).findTableByName("TPERSONA").getRecordCount());
        d = detail();
        lov(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "");
        // The empty request reports page number -1 on the returned table instead of records.
        assertEquals(-1, run(LOVDataPerson.class, d).findTableByName("TPERSONA").getPageNumber());

        d = detail();
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0290000009001");
        // Type RUC with 2003's full identification gives just 2003, read back as a number.
        assertEquals(List.of(2003), intColumn(run(LovPersonCode.class, d).findTableByName("TPERSONA"), "CPERSONA"));
    }

    static List<Integer> intColumn(Table t, String field) {
        List<Integer> l = new ArrayList<Integer>();
        for (Object o : column(t, field)) {
            // Keeps nulls and turns every Number into an int. Any other type fails the cast.
            l.add(o == null ? null : ((Number) o).intValue());
        }
        return l;
    }

    @Test
    public void historyRiskListsEveryVersionOfTheProspect() throws Exception {
        // Two versions of one prospect: an earlier one already expired, rated BAJO, and the
        // current one, valid until EXPIRY, rated ALTO.
        sql("INSERT INTO TPROSPECTONATURALES (IDENTIFICACION, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO, RESULTADOCALIFICACION) VALUES ('0200000081', TIMESTAMP '2025-01-01 00:00:00', 'JOSE', 'RUIZ', 'BAJO')",
            "INSERT INTO TPROSPECTONATURALES (IDENTIFICACION, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO, RESULTADOCALIFICACION) VALUES ('0200000081', " + EXPIRY + ", 'JOSE', 'RUIZ', 'ALTO')");
        Detail d = detail();
        lov(d, "TPROSPECTONATURALES", "tprospectonaturales1", "IDENTIFICACION", "0200000081");
        Table t = run(HistoryRiskPerson.class, d).findTableByName("TPROSPECTONATURALES");
        // Both versions are listed, the expired one first.
        assertEquals(List.of("BAJO", "ALTO"), column(t, "RESULTADOCALIFICACION"));
    }

    @Test
    public void addressLovsJoinTheirCatalogs() throws Exception {
        Detail d = detail();
        lov(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", "2001");
        Table t = run(LOVDataPhoneAddress.class, d).findTableByName("TPERSONADIRECCIONES");
        // 2001 has two addresses, but one record comes back, the one joined to its phone.
        assertEquals(1, t.getRecordCount());
        // Built as via description AVENIDA, street, number and urbanization, then "REF: " and the
        // stored DIRECCION. Two spaces separate street from number and number from urbanization.
        assertEquals("AVENIDA AMAZONAS  12  LA FLORIDA REF: REF A", cell(t, 0, "DIRECCION"));
        // CODIGOBARRAS holds the first phone of address 1, 022222222.
        assertEquals("022222222", cell(t, 0, "CODIGOBARRAS"));

        d = detail();
        lov(d, "TPERSONADIRECCIONES", "tperdir1", "NUMERODIRECCION", null, "CTIPODIRECCION", null, "DIRECCION", null, "CPERSONA", 2001);
        t = run(LOVTelephonesCodes.class, d).findTableByName("TPERSONADIRECCIONES");
        assertEquals(1, t.getRecordCount());
        // The area code Q59 comes from country QX, and the phone code 02 from the QX/01/0101 city
        // row.
        assertEquals("Q59", cell(t, 0, "CODIGOAREA"));
        assertEquals("02", cell(t, 0, "CODIGOTELEFONO"));

        d = detail();
        lov(d, "TPERSONATELEFONOS", "tpertel1", "CPERSONA", 2001);
        t = run(QueryPhoneAddress.class, d).findTableByName("TPERSONATELEFONOS");
        // 2001 has two phones, but one record comes back, carrying the descriptions FIJO QRY and
        // CASA QRY of type QTL and location QUB.
        assertEquals(1, t.getRecordCount());
        assertEquals("FIJO QRY", cell(t, 0, "TTIPOSTELEFONO+DESCRIPCION"));
        assertEquals("CASA QRY", cell(t, 0, "TTIPOSUBICACION+DESCRIPCION"));

        d = detail();
        // A report-parameter table aliased DIRECCION, with no criteria. The person and an empty
        // NUMDIR field travel as top-level fields.
        lov(d, "TCONSULTAREPORTEPARAMETROS", "DIRECCION");
        d.findFieldByNameCreate("CPERSONA").setValue(2001);
        d.findFieldByNameCreate("NUMDIR");
        Detail r = run(QueryUserCompleteAddress.class, d);
        t = r.findTableByAlias("DIRECCION");
        assertEquals(1, t.getRecordCount());
        // PARAMETRO13, 17 and 20 carry country name, city name and ZIP of 2001's address.
        assertEquals("QPAIS", cell(t, 0, "PARAMETRO13"));
        assertEquals("QUITO Q", cell(t, 0, "PARAMETRO17"));
        assertEquals("170150", cell(t, 0, "PARAMETRO20"));
        // hasMorePages is the string "0", since one address fits the page of ten.
        assertEquals("0", t.getHasMorePages());
        // The job writes back into NUMDIR the number of the address it returned, 1.
        assertEquals(1, ((Number) r.findFieldByName("NUMDIR").getValue()).intValue());
    }

    @Test
    public void catalogLovsFilterTheirCodes() throws Exception {
        Detail d = detail();
        // Only code 2 has a description matching %admin%.
        lov(d, "FACTORINTEGRACION", "fi", "CODIGO", null, "DESCRIPCION", "%admin%");
        Table t = run(LOVIntegrationFactor.class, d).findTableByName("FACTORINTEGRACION");
        assertEquals(List.of("2"), column(t, "CODIGO"));

        d = detail();
        lov(d, "TPERSONAOPERACIONESPERADA", "tpoe");
        t = run(LOVPlazaPresenceBank.class, d).findTableByName("TPERSONAOPERACIONESPERADA");
        // The record is found by its COMENTARIOS, the city name QUITO Q. If no record has it,
        // indexOf gives -1 and cell throws.
        int i = column(t, "COMENTARIOS").indexOf("QUITO Q");
        // The CMONEDA column reads QUI, the first three letters of the city name, and the city and
        // province columns hold the catalog codes.
        assertEquals("QUI", cell(t, i, "CMONEDA"));
        assertEquals("0101", cell(t, i, "CCIUDAD_OPERACION"));
        assertEquals("01", cell(t, i, "CPROVINCIA_OPERACION"));

        sql("INSERT INTO TTIPOSIDENTIFICACION (CTIPOIDENTIFICACION, FHASTA, DESCRIPCION) VALUES ('Q1', " + EXPIRY + ", 'CEDULA QRY')",
            "INSERT INTO TTIPOSIDENTIFICACION (CTIPOIDENTIFICACION, FHASTA, DESCRIPCION) VALUES ('Q2', " + EXPIRY + ", 'PASAPORTE QRY')");
        d = detail();
        // Both Q1 and Q2 match Q%, but CAMPOS lists Q1 and Q3. Only Q1 exists among those, so only
        // Q1 comes back.
        lov(d, "TTIPOSIDENTIFICACION", "tti", "CTIPOIDENTIFICACION", "Q%", "DESCRIPCION", "%", "CAMPOS", "Q1,Q3");
        assertEquals(List.of("Q1"), column(run(LOVSecondaryIdentification.class, d).findTableByName("TTIPOSIDENTIFICACION"), "CTIPOIDENTIFICACION"));

        sql("INSERT INTO TCODIGOSACTIVIDAD (CODIGOACTIVIDAD, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q0101', 'ES', " + EXPIRY + ", 'CULTIVO QRY')",
            "INSERT INTO TCODIGOSACTIVIDAD (CODIGOACTIVIDAD, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q0102', 'ES', " + EXPIRY + ", 'CRIANZA QRY')",
            "INSERT INTO TACTIVIDADESID (CACTIVIDAD, CTIPOPERSONA, NOECONOMICA) VALUES ('Q01', 'NAT', '0')",
            "INSERT INTO TACTIVIDADES (CACTIVIDAD, CTIPOPERSONA, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q01', 'NAT', 'ES', " + EXPIRY + ", 'AGRO QRY')");
        d = detail();
        // Two codes fall under activity Q01. The CULTIVO% description picks Q0101 out of the Q01%
        // codes.
        lov(d, "TEMP", "TEMP", "CACTIVIDAD", "S01", "CTIPOPERSONA", null, "CODIGOACTIVIDAD", "Q01%", "DESCRIPCION", "CULTIVO%");
        assertEquals(List.of("Q0101"), column(run(LOVSpecificActivity.class, d).findTableByAlias("TEMP"), "CODIGOACTIVIDAD"));

        // the main activity is left out; with no parameter only the economic ones (NOECONOMICA = '0') come
        d = detail();
        lov(d, "TCODIGOSACTIVIDAD", "tca", "CODIGO", "Q01%", "DESCRIPCION", null, "NOECONOMICA", "0", "TIPOPERSONA", "NAT", "ACTIVIDADPRINCIPAL", "Q0101");
        assertEquals(List.of("Q0102"), column(run(LovActivities.class, d).findTableByName("TCODIGOSACTIVIDAD"), "CODIGO"));
        d = detail();
        // Q01 is marked NOECONOMICA '0', so asking for "1" returns no code.
        lov(d, "TCODIGOSACTIVIDAD", "tca", "CODIGO", "Q01%", "DESCRIPCION", null, "NOECONOMICA", "1", "TIPOPERSONA", "NAT", "ACTIVIDADPRINCIPAL", null);
        assertEquals(0, run(LovActivities.class, d).findTableByName("TCODIGOSACTIVIDAD").getRecordCount());
    }

    @Test
    public void formLovsFindTheDefinitionsOfTheForm() throws Exception {
        // Form Q102 has two definitions for natural persons. Only the first stores '1' for both
        // zero declaration and own business.
        sql("INSERT INTO TCODIGOSFORMULARIOS (CCODIGOFORMULARIO, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q102', 'ES', " + EXPIRY + ", 'RENTA QRY')",
            "INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, ANIOFISCAL, FVIGENCIADESDE, FVIGENCIAHASTA, PERMITEDECLARACIONCERO, NEGOCIOPROPIO) VALUES ('Q102', 1, " + EXPIRY + ", 'NAT', '2025', DATE '2025-01-01', DATE '2025-12-31', '1', '1')",
            "INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, ANIOFISCAL, FVIGENCIADESDE, FVIGENCIAHASTA, PERMITEDECLARACIONCERO, NEGOCIOPROPIO) VALUES ('Q102', 2, " + EXPIRY + ", 'NAT', '2026', DATE '2026-01-01', DATE '2026-12-31', '0', '0')");
        Detail d = detail();
        lov(d, "TCODIGOSFORMULARIOSDEFINICION", "tcfd", "CCODIGOFORMULARIO", "Q1%", "DESCRIPCION", null, "CTIPOPERSONA", "NAT",
                "NEGOCIOPROPIO", "1", "CODIGOTRIBUTACION", null, "ACTIVIDADSECUNDARIA", null);
        Table t = run(LovForms.class, d).findTableByName("TCODIGOSFORMULARIOSDEFINICION");
        // The code appears once, with its description joined from the form catalog.
        assertEquals(List.of("Q102"), column(t, "CCODIGOFORMULARIO"));
        assertEquals("RENTA QRY", cell(t, 0, "DESCRIPCION"));

        // "S%" (allows a zero declaration) is asked as the stored 1
        d = detail();
        lov(d, "TCODIGOSFORMULARIODEFINICION", "tcfd", "CCODIGOFORMULARIO", "Q102", "SCODIGOFORMULARIO", null, "ANIOFISCAL", null,
                "CTIPOPERSONA", null, "FVIGENCIADESDE", null, "FVIGENCIAHASTA", null, "PERMITEDECLARACIONCERO", "S%", "NEGOCIOPROPIO", null);
        t = run(LovFormsCharacteristics.class, d).findTableByName("TCODIGOSFORMULARIODEFINICION");
        // One record: the definition whose zero-declaration flag is stored as '1'.
        assertEquals(1, t.getRecordCount());
        // The validity start is returned as day-month-year text.
        assertEquals("01-01-2025", cell(t, 0, "FVIGENCIADESDE"));
        // The stored '1' flags are shown as letters: S for the zero declaration and D for own
        // business.
        assertEquals("S", cell(t, 0, "PERMITEDECLARACIONCERO"));
        assertEquals("D", cell(t, 0, "NEGOCIOPROPIO"));
    }

    @Test
    public void yearsLovOffersTheLastYearsOfTheParameter() throws Exception {
        // The current year as the database sees it, so the expected list follows the test's run
        // date.
        int year = ((Number) first("SELECT EXTRACT(YEAR FROM CURRENT_DATE) FROM DUAL")).intValue();
        Detail d = detail();
        lov(d, "NUMEROANIOS", "na", "ANIOS", null);
        List<Object> years = column(run(LovNumberOfYears.class, d).findTableByName("NUMEROANIOS"), "ANIOS");
        // For current year Y the list is Y-9 to Y in ascending order, ten entries.
        assertEquals(10, years.size());
        assertEquals(year - 9, years.get(0));
        assertEquals(year, years.get(9));
        d = detail();
        lov(d, "NUMEROANIOS", "na", "ANIOS", String.valueOf(year - 1));
        // A year given as text returns only that year, compared as an Integer.
        assertEquals(List.of(year - 1), column(run(LovNumberOfYears.class, d).findTableByName("NUMEROANIOS"), "ANIOS"));
    }

    @Test
    public void yearsLovWithOnlyTheWildcardOffersEveryYear() throws Exception {
        Detail d = detail();
        lov(d, "NUMEROANIOS", "na", "ANIOS", "%");
        // The bare wildcard returns all ten years, the same as a null criterion.
        assertEquals(10, run(LovNumberOfYears.class, d).findTableByName("NUMEROANIOS").getRecordCount());
    }

    @Test
    public void personFindersListOtherPersonsWithAddressAndPhone() throws Exception {
        Detail d = detail();
        // CPERSONACRI 2002 leaves that person out. The lower-case name pattern still matches, and
        // the parameter CIUDADES brings the city name.
        lov(d, "TPERSONA", "tpersona1", "CPERSONACRI", "2002", "CTIPOPERSONA", "NAT", "NOMBRELEGAL", "qrylov%", "CPAIS", "QX");
        Table t = run(ObtainPersonAddressTelephone.class, "CIUDADES", false, d).findTableByName("TPERSONA");
        assertEquals(1, t.getRecordCount());
        // The single match is 2001, with its city QUITO Q and its first phone.
        assertEquals("QUITO Q", cell(t, 0, "DESCCIUDAD"));
        assertEquals("022222222", cell(t, 0, "NUMEROTELEFONO"));

        d = detail();
        lov(d, "TPERSONA", "tpersona1", "CPERSONACRI", "0", "CTIPOPERSONA", "NAT", "NOMBRELEGAL", "QRYLOV%");
        t = run(ObtainPersonAddressTelephone.class, d).findTableByName("TPERSONA");
        // With CPERSONACRI "0" both natural QRYLOV persons come back, ordered by legal name. The
        // juridical 2003 does not.
        assertEquals(List.of("QRYLOVA PEREZ ANA", "QRYLOVB TORRES LUIS"), column(t, "NOMBRELEGAL"));

        d = detail();
        lov(d, "TPERSONA", "tpersona1", "CPERSONACRI", "0", "CTIPOPERSONA", "JUR", "NOMBRELEGAL", "QRYLOV%");
        // The juridical variant returns 2003 with its office address and phone.
        t = run(ObtainPersonAddressTelephoneJur.class, d).findTableByName("TPERSONA");
        assertEquals(1, t.getRecordCount());
        assertEquals("AV JUR", cell(t, 0, "DIRECCION"));
        assertEquals("042000000", cell(t, 0, "NUMEROTELEFONO"));

        d = detail();
        lov(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0200000016");
        t = run(PersonQueryMultiTeller.class, d).findTableByName("TPERSONA");
        assertEquals(1, t.getRecordCount());
        // Fields of joined tables come back prefixed with the table name and "+".
        assertEquals("REF A", cell(t, 0, "TPERSONADIRECCIONES+DIRECCION"));
        assertEquals("022222222", cell(t, 0, "TPERSONATELEFONOS+NUMEROTELEFONO"));
        assertEquals("SS2001", cell(t, 0, "TNATURALINFORMACIONADICIONAL+SEGUROSOCIAL"));
        // "1" because 2001 has a row in TPERSONACOMENTARIOS.
        assertEquals("1", cell(t, 0, "VPERSONASTIENENCOMENTARIO+TIENECOMENTARIO"));
    }

    @Test
    public void personFinderFiltersByAddressAndPhone() throws Exception {
        Detail d = detail();
        // 2002 has neither address nor phone, so only 2001 passes the REF% and 0222% filters.
        lov(d, "TPERSONA", "tpersona1", "CPERSONACRI", "0", "CTIPOPERSONA", "NAT", "NOMBRELEGAL", "QRYLOV%", "DIRECCION", "REF%", "NUMEROTELEFONO", "0222%");
        Table t = run(ObtainPersonAddressTelephone.class, d).findTableByName("TPERSONA");
        assertEquals(List.of("QRYLOVA PEREZ ANA"), column(t, "NOMBRELEGAL"));
    }

    @Test
    public void personInformationChecksTheCedulaAndFormatsTheBirthDate() throws Exception {
        Detail d = detail();
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0200000016", "CPERSONACRI", null, "CTIPOPERSONA", "NAT");
        Table t = run(PersonInformation.class, d).findTableByAlias("tpersona1");
        // The birth date is returned as day-month-year text.
        assertEquals("04-03-1990", cell(t, 0, "FNACIMIENTO"));
        assertEquals("ANA", cell(t, 0, "PRIMERNOMBRE"));
        d = detail();
        // This identification differs from 2001's only in the last digit and belongs to no
        // inserted person. The job answers with PER0099.
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0200000017", "CPERSONACRI", null, "CTIPOPERSONA", "NAT");
        assertEquals("PER0099", error(PersonInformation.class, null, d));
    }

    @Test
    public void personInformationFindsAJuridicalPersonWithoutBirthDate() throws Exception {
        Detail d = detail();
        lov(d, "TPERSONA", "tpersona1", "CTIPOIDENTIFICACION", "RUC", "IDENTIFICACION", "0290000009001", "CPERSONACRI", null, "CTIPOPERSONA", "JUR");
        // 2003 has no birth-date row, yet it is found.
        Table t = run(PersonInformation.class, d).findTableByAlias("tpersona1");
        assertEquals("QRYLOVC EMPRESA SA", cell(t, 0, "NOMBRELEGAL"));
    }

    @Test
    public void registeredPersonsReportListsTheEntriesOfTheUser() throws Exception {
        Detail d = detail();
        lov(d, "TCONSULTAREPORTEPARAMETROS", "tcrp");
        // Only persons entered by user QRYU1 whose FINGRESO falls between FECHAINICIO and FECHAFIN
        // are listed. Here that is just 2001.
        d.findFieldByNameCreate("CUSUARIO").setValue("QRYU1");
        d.findFieldByNameCreate("FECHAINICIO").setValue(java.sql.Timestamp.valueOf("2026-11-01 00:00:00"));
        d.findFieldByNameCreate("FECHAFIN").setValue(java.sql.Timestamp.valueOf("2026-11-30 00:00:00"));
        Table t = run(ObtainRegisteredPersons.class, d).findTableByName("TCONSULTAREPORTEPARAMETROS");
        assertEquals(1, t.getRecordCount());
        // PARAMETRO4 holds the legal name of the person mapped to QRYU1 (2005). PARAMETRO5 holds
        // the entered person's code, read through text.
        assertEquals("QRYUSUARIO UNO", cell(t, 0, "PARAMETRO4"));
        assertEquals("2001", text(cell(t, 0, "PARAMETRO5")));
    }

    @Test
    public void documentsExpiringBetweenTwoDates() throws Exception {
        // DOC-1 expires within the requested range and DOC-2 after it. Both use document type QDC.
        sql("INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA, CTIPODOCUMENTOPERSONA, NUMERODOCUMENTO, FEMISION, FCADUCIDAD) VALUES (2001, 1, " + EXPIRY + ", 'QDC', 'DOC-1', DATE '2020-01-01', DATE '2026-12-20')",
            "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, SDOCUMENTOPERSONA, FHASTA, CTIPODOCUMENTOPERSONA, NUMERODOCUMENTO, FEMISION, FCADUCIDAD) VALUES (2002, 1, " + EXPIRY + ", 'QDC', 'DOC-2', DATE '2020-01-01', DATE '2027-06-01')");
        Detail d = detail();
        lov(d, "TPERSONADOCUMENTOS", "tpersonadocumentos1", "CTIPODOCUMENTOPERSONA", "QDC");
        d.findFieldByNameCreate("FDESDE").setValue(Date.valueOf("2026-12-01"));
        d.findFieldByNameCreate("FHASTA").setValue(Date.valueOf("2026-12-31"));
        Table t = run(PersonDocumentExpire.class, d).findTableByName("TPERSONADOCUMENTOS");
        // Only DOC-1 comes back, with the owner's legal name joined from TPERSONA.
        assertEquals(List.of("DOC-1"), column(t, "NUMERODOCUMENTO"));
        assertEquals("QRYLOVA PEREZ ANA", cell(t, 0, "TPERSONA+NOMBRELEGAL"));
        d = detail();
        lov(d, "TPERSONADOCUMENTOS", "tpd", "CTIPODOCUMENTOPERSONA", "QDC");
        d.findFieldByNameCreate("FDESDE").setValue(Date.valueOf("2026-12-01"));
        // FHASTA exists but has no value, which makes the job fail with PER090.
        d.findFieldByNameCreate("FHASTA");
        assertEquals("PER090", error(PersonDocumentExpire.class, null, d));
    }

    @Test
    public void officerQueriesFindOfficersAndTheirReplacements() throws Exception {
        Detail d = detail();
        // The lower-case user pattern matches all three officers. CUSUARIOCRI leaves QRYOF2 out.
        lov(d, "TOFICIALESCUENTA", "toc", "CUSUARIO", "qryof%", "NOMBRELEGAL", null, "NOMBRE", null, "CSUCURSALCRI", null, "CTBANCACRI", "QBK", "CUSUARIOCRI", "QRYOF2");
        Table t = run(OfficialQuery.class, d).findTableByName("TOFICIALESCUENTA");
        assertEquals(List.of("QRYOF1", "QRYOF3"), column(t, "CUSUARIO"));
        // The branch name comes from branch 901 of company 1.
        assertEquals("SUCURSAL QRY", cell(t, 0, "NOMBRE"));

        // QRYOF2 holds every product of QRYOF1 with the same security level; QRYOF3 lacks one
        d = detail();
        lov(d, "TOFICIALESCUENTA", "toc", "CTIPOBANCA", "QBK", "COFICIALORIGEN", "QRYOF1", "CUSUARIO", null, "NOMBRELEGAL", null, "NOMBRE", null);
        t = run(QueryProductOfficers.class, d).findTableByName("TOFICIALESCUENTA");
        assertEquals(List.of("QRYOF2"), column(t, "CUSUARIO"));
        assertEquals("QRYOFICIAL DOS", cell(t, 0, "NOMBRELEGAL"));
        d = detail();
        lov(d, "TOFICIALESCUENTA", "toc", "CTIPOBANCA", "QBK", "COFICIALORIGEN", "QRYOF3", "CUSUARIO", "QRYOF9", "NOMBRELEGAL", null, "NOMBRE", null);
        // QRYOF3 as origin with user filter QRYOF9 matches no officer, and the job fails with
        // PER098.
        assertEquals("PER098", error(QueryProductOfficers.class, null, d));
    }

    @Test
    public void dynamicBindingsLeaveOutTheListedLinkTypes() throws Exception {
        // Two link types for natural persons, Q01 with ESCARGO null and Q02 with '0'.
        sql("INSERT INTO TTIPOSVINCULACION (CTIPOVINCULACION, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q01', 'ES', " + EXPIRY + ", 'SOCIO QRY')",
            "INSERT INTO TTIPOSVINCULACION (CTIPOVINCULACION, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('Q02', 'ES', " + EXPIRY + ", 'CONYUGE QRY')",
            "INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA, CTIPOPERSONA, ESCARGO) VALUES ('Q01', 'Q01', 'NAT', NULL)",
            "INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA, CTIPOPERSONA, ESCARGO) VALUES ('Q02', 'Q02', 'NAT', '0')");
        Detail d = detail();
        lov(d, "TTIPOSVINCULACION", "ttv", "CTIPOVINCULACION", "Q%", "DESCRIPCION", null, "VINCULADA", "NAT", "AVINCULAR", "NAT", "CAMPOS", "Q02");
        // CAMPOS lists Q02, which is left out, so only Q01 remains.
        assertEquals(List.of("Q01"), column(run(QueryDynamicBindings.class, d).findTableByName("TTIPOSVINCULACION"), "CTIPOVINCULACION"));
        d = detail();
        lov(d, "TTIPOSVINCULACION", "ttv", "CTIPOVINCULACION", "Q%", "DESCRIPCION", "CONYUGE%", "VINCULADA", "NAT", "AVINCULAR", "NAT", "CAMPOS", "X'Y");
        // With parameter "1" and the CONYUGE% description, Q02 is returned. The CAMPOS entry
        // containing a quote matches no code and removes nothing.
        assertEquals(List.of("Q02"), column(run(QueryDynamicBindings.class, "1", false, d).findTableByName("TTIPOSVINCULACION"), "CTIPOVINCULACION"));
    }
}
