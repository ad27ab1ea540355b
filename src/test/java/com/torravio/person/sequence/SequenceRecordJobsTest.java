/*
 * Runs the person/sequence jobs against the test database and checks what they fill in, store or
 * refuse. Each test seeds its own rows with sql(), builds a Detail through detail() and table(),
 * and runs one job class. It then reads either the returned Detail through value() or the stored
 * rows through first() and rows(). Refusals are checked by the response code the job raises, which
 * code() returns. Each test uses its own person and form numbers, and its read-back queries filter
 * on those numbers.
 */
package com.torravio.person.sequence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;

/** The person/sequence jobs that look rows up, write records or raise codes, run through CommandRunner. */
public class SequenceRecordJobsTest extends JobTestSupport {

    /**
     * Wraps the run in a lambda so the inherited code(...) can catch the job's failure and return
     * its response code as a string, which tests compare directly, for example with "FIT069" or
     * "PER016".
     */
    private static String code(Class<?> job, Detail d) {
        return code(() -> run(job, d));
    }

    /**
     * Numeric columns and record values may come back as Integer, Long or BigDecimal. Casting to
     * Number and taking intValue lets assertions use plain int literals. A null value makes the
     * cast-and-call throw.
     */
    private static int number(Object v) {
        return ((Number) v).intValue();
    }

    @Test
    public void codigoPostalFillsTheZipOfTheNeighbourhood() throws Exception {
        // One live postal-code row whose country, province, city and neighbourhood keys are the
        // same values that the address record below puts in PARAMETRO12, 14, 16 and 18.
        sql("INSERT INTO TPAISCODIGOSPOSTALES (CPAIS, CODIGOPOSTAL, FHASTA, CPROVINCIA, CCIUDAD, CBARRIO, NOMBRE) "
                + "VALUES ('E01', '1040', " + EXPIRY + ", 'P01', 'C01', 'B01', '170150')");
        Detail d = detail();
        table(d, "TPERSONADIRECCIONES", "DIRECCION", "PARAMETRO12", "E01", "PARAMETRO14", "P01", "PARAMETRO16", "C01",
                "PARAMETRO18", "B01", "PARAMETRO20", null);
        // PARAMETRO20 starts null. The job must find the row keyed by those four parameters and
        // copy its NOMBRE, so the expected value is the "170150" seeded above.
        assertEquals("170150", value(run(CodigoPostal.class, d), "TPERSONADIRECCIONES", 0, "PARAMETRO20"));
    }

    @Test
    public void confirmVerificationDataMarksTheStoredVerification() throws Exception {
        // The stored verification starts with ULTIMAVERIFICACION '0' and no CONFORME or
        // OBSERVACIONES. The input record repeats its full key (person, type, level, sequence and
        // timestamp) so the job can reach this same row.
        sql("INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CTIPOPERSONA, CNIVELINFORMACION, SPERSONAVERIFICADATOS, "
                + "FVERIFICACION, ULTIMAVERIFICACION) VALUES (1041, 'NAT', 1, 2, TIMESTAMP '2026-01-05 10:00:00', '0')");
        Detail d = detail();
        table(d, "TPERSONAVERIFICACIONDATOS", null, "CPERSONA", 1041, "CTIPOPERSONA", "NAT", "CNIVELINFORMACION", 1,
                "SPERSONAVERIFICADATOS", 2, "FVERIFICACION", "2026-01-05 10:00:00", "CONFORME", "S",
                "OBSERVACIONES", "DATOS CORRECTOS", "CPERSONA_VERIFICADORA", 1042);
        run(ConfirmVerificationData.class, d);
        Object[] row = (Object[]) first("SELECT CUSUARIO, ULTIMAVERIFICACION, CONFORME, OBSERVACIONES, CPERSONA_VERIFICADORA "
                + "FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 1041");
        // Expects the running user "USR" and ULTIMAVERIFICACION turned to "1". The three values
        // from the input record must be written onto the row. number() evens out the column type
        // of the verifier code.
        assertEquals(Arrays.asList("USR", "1", "S", "DATOS CORRECTOS", 1042),
                Arrays.asList(row[0], row[1], row[2], row[3], number(row[4])));
    }

    @Test
    public void definitionCodesFormsNumbersNewDefinitionsAndGuardsDuplicatesAndUsedOnes() throws Exception {
        // Shared INSERT prefix. Each statement below supplies the sequence, FHASTA and the
        // fiscal-year columns.
        String columns = "INSERT INTO TCODIGOSFORMULARIODEFINICION (CCODIGOFORMULARIO, SCODIGOFORMULARIO, FHASTA, CTIPOPERSONA, "
                + "ANIOFISCAL, FVIGENCIADESDE, FVIGENCIAHASTA, PERMITEDECLARACIONCERO, ACTIVIDADSECUNDARIA) VALUES ('F1043', ";
        // Form F1043 has a live definition with sequence 3 and a closed one with sequence 5, and a
        // balance declaration points at sequence 3. The new definition is expected to get 6, so
        // closed rows count when numbering: max(3, 5) + 1 = 6.
        sql(columns + "3, " + EXPIRY + ", 'NAT', '2025', DATE '2025-01-01', DATE '2025-12-31', 'S', 'N')",
            columns + "5, TIMESTAMP '2020-01-01 00:00:00', 'NAT', '2019', DATE '2019-01-01', DATE '2019-12-31', 'S', 'N')",
            "INSERT INTO TPERSONADECLARACIONBALANCES (CPERSONA, CCODIGOFORMULARIO, SCODIGOFORMULARIO, FDECLARACION, FHASTA) "
                + "VALUES (1043, 'F1043', 3, DATE '2025-06-30', " + EXPIRY + ")");
        Detail d = detail();
        // First record: a new definition (SCODIGOFORMULARIO null) for a fiscal year no stored row
        // has.
        table(d, "TCODIGOSFORMULARIODEFINICION", null, "CCODIGOFORMULARIO", "F1043", "SCODIGOFORMULARIO", null,
                "CTIPOPERSONA", "NAT", "ANIOFISCAL", "2026", "FVIGENCIADESDE", "2026-01-01", "FVIGENCIAHASTA", "2026-12-31",
                "PERMITEDECLARACIONCERO", "S", "ACTIVIDADSECUNDARIA", "N");
        // Second record: the existing sequence 3 with VERSIONCONTROL "0". The job accepts it in
        // this run even though a declaration uses it.
        table(d, "TCODIGOSFORMULARIODEFINICION", null, "CCODIGOFORMULARIO", "F1043", "SCODIGOFORMULARIO", 3,
                "VERSIONCONTROL", "0");
        assertEquals(6, value(run(DefinitionCodesFormsSequence.class, d), "TCODIGOSFORMULARIODEFINICION", 0, "SCODIGOFORMULARIO"));

        // Same fiscal year and validity dates as the live sequence 3, so the job refuses the new
        // definition as a duplicate with FIT069.
        Detail same = detail();
        table(same, "TCODIGOSFORMULARIODEFINICION", null, "CCODIGOFORMULARIO", "F1043", "SCODIGOFORMULARIO", null,
                "CTIPOPERSONA", "NAT", "ANIOFISCAL", "2025", "FVIGENCIADESDE", "2025-01-01", "FVIGENCIAHASTA", "2025-12-31",
                "PERMITEDECLARACIONCERO", "S", "ACTIVIDADSECUNDARIA", "N");
        assertEquals("FIT069", code(DefinitionCodesFormsSequence.class, same));
        // Sequence 3 is sent with VERSIONCONTROL "-1". A declaration still references it, so the
        // job answers FIT073.
        Detail used = detail();
        table(used, "TCODIGOSFORMULARIODEFINICION", null, "CCODIGOFORMULARIO", "F1043", "SCODIGOFORMULARIO", 3,
                "VERSIONCONTROL", "-1");
        assertEquals("FIT073", code(DefinitionCodesFormsSequence.class, used));
    }

    @Test
    public void economicGroupSequenceGivesTheNextGroupNumber() throws Exception {
        // Adds economic group 1044 with identification '01', so at least one candidate exists for
        // the maximum.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION) VALUES (1044, " + EXPIRY + ", '01', 'PER')",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION) VALUES (1044, " + EXPIRY + ", 'GEC')");
        // The expected value covers every live group of this kind, not only 1044, because rows
        // left by other tests count too. parseInt requires each such IDENTIFICACION to be all
        // digits.
        int max = 0;
        for (Object id : rows("SELECT IDENTIFICACION FROM TPERSONA WHERE FHASTA = " + EXPIRY + " AND CTIPOIDENTIFICACION = 'PER' "
                + "AND CPERSONA IN (SELECT CPERSONA FROM TJURIDICOINFORMACIONBASICA WHERE CTIPOINSTITUCION = 'GEC')")) {
            max = Math.max(max, Integer.parseInt((String) id));
        }
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "NOMBRELEGAL", "GRUPO 1044");
        // The input carries only the legal name, so the job has to supply IDENTIFICACION itself.
        Detail r = run(EconomicGroupSequence.class, d);
        // The record gets the number as an int (max + 1), while the top-level IDENTIFICACION field
        // holds its string form.
        assertEquals(max + 1, value(r, "TPERSONA", 0, "IDENTIFICACION"));
        assertEquals(String.valueOf(max + 1), r.findFieldByName("IDENTIFICACION").getValue());
    }

    @Test
    public void solidaryGroupSequenceGivesTheNextGroupNumber() throws Exception {
        // Seeds solidary group 1045 with identification '0150'. The leading zero does not matter
        // because the maximum below is numeric.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION) VALUES (1045, " + EXPIRY + ", '0150', 'GRP')",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION) VALUES (1045, " + EXPIRY + ", 'GSO')");
        // The CAST makes the maximum numeric, not textual, so '0150' counts as 150.
        int next = number(first("SELECT MAX(CAST(IDENTIFICACION AS INTEGER)) FROM TPERSONA WHERE FHASTA = " + EXPIRY
                + " AND CTIPOIDENTIFICACION = 'GRP' AND CPERSONA IN "
                + "(SELECT CPERSONA FROM TJURIDICOINFORMACIONBASICA WHERE CTIPOINSTITUCION = 'GSO')")) + 1;
        Detail d = detail();
        table(d, "TPERSONA", "TPERSONA", "NOMBRELEGAL", "GRUPO 1045");
        Detail r = run(SolidaryGroupSequence.class, d);
        assertEquals(next, value(r, "TPERSONA", 0, "IDENTIFICACION"));
        assertEquals(String.valueOf(next), r.findFieldByName("IDENTIFICACION").getValue());
    }

    @Test
    public void solidaryGroupSequenceCountsPastNineHundredNinetyNine() throws Exception {
        // Seeds two groups, '999' and '1000'. As text, '999' sorts above '1000', so a textual
        // maximum would hand out 1000 again. The job must compare numerically: 1000 + 1 = 1001.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION) VALUES (1091, " + EXPIRY + ", '999', 'GRP')",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION) VALUES (1091, " + EXPIRY + ", 'GSO')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION) VALUES (1092, " + EXPIRY + ", '1000', 'GRP')",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION) VALUES (1092, " + EXPIRY + ", 'GSO')");
        Detail d = detail();
        table(d, "TPERSONA", "TPERSONA", "NOMBRELEGAL", "GRUPO 1092");
        assertEquals(1001, value(run(SolidaryGroupSequence.class, d), "TPERSONA", 0, "IDENTIFICACION"));
    }

    @Test
    public void missingDocumentsIncomeRegistersALateDocument() throws Exception {
        // Person 1046 has a live missing-document row with sequence 2 and a closed one with
        // sequence 8. The new row is looked up with sequence 3, so here only live rows set the
        // next number: 2 + 1 = 3, not 9.
        sql("INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA, SDOCUMENTOFALTANTE, FHASTA) VALUES (1046, 2, " + EXPIRY + ")",
            "INSERT INTO TPERSONADOCUMENTOSFALTANTES (CPERSONA, SDOCUMENTOFALTANTE, FHASTA) VALUES (1046, 8, TIMESTAMP '2020-01-01 00:00:00')");
        Detail d = detail();
        table(d, "TPERSONADOCUMENTOS", null, "CPERSONA", 1046, "CTIPOPERSONA", "NAT", "CTIPODOCUMENTOPERSONA", 4,
                "FENTREGA", "01-01-2999");
        run(MissingDocumentsIncome.class, d);
        Object[] row = (Object[]) first("SELECT CTIPOPERSONA, CTIPODOCUMENTOPERSONA, CUSUARIO FROM TPERSONADOCUMENTOSFALTANTES "
                + "WHERE CPERSONA = 1046 AND SDOCUMENTOFALTANTE = 3 AND FHASTA = " + EXPIRY);
        // Person type and document type come from the input record, and the user is "USR".
        assertEquals(Arrays.asList("NAT", 4, "USR"), Arrays.asList(row[0], number(row[1]), row[2]));
    }

    @Test
    public void oficialCuentaAssignsTheOfficeOfficerOrFailsWithoutOne() throws Exception {
        // Officer OFI1047 works for company 1 at branch 1047 and office 1047. It is tied to
        // banking type B47 in both the officer table and the user-mapping table.
        sql("INSERT INTO TOFICIALESCUENTA (CPERSONA_COMPANIA, CUSUARIO, CTIPOBANCA, FHASTA) VALUES (1, 'OFI1047', 'B47', " + EXPIRY + ")",
            "INSERT INTO TCOMPANIAUSUARIOS (CPERSONA_COMPANIA, CUSUARIO, FHASTA, CSUCURSAL, COFICINA) VALUES (1, 'OFI1047', " + EXPIRY + ", 1047, 1047)",
            "INSERT INTO TMAPEOUSUARIOS (CUSUARIO, FHASTA, CTIPOBANCA) VALUES ('OFI1047', " + EXPIRY + ", 'B47')");
        Detail d = detail();
        // The origin branch, origin office and CTIPOBANCA of the message match the seeded officer,
        // which is what lets the job find it.
        d.setOriginBranch(1047);
        d.setOriginOffice(1047);
        d.findFieldByNameCreate("CTIPOBANCA").setValue("B47");
        // Two records share one alias: the first has no officer, and the second already names
        // "OTRO".
        table(d, "TPERSONA", "tpersona1", "CUSUARIO_OFICIALPERSONA", null);
        table(d, "TPERSONA", "tpersona1", "CUSUARIO_OFICIALPERSONA", "OTRO");
        Detail r = run(OficialCuenta.class, d);
        // Only the empty record is filled with OFI1047, and the record that already had an officer
        // keeps it. The comparison takes the field from each record of the alias in order.
        assertEquals(Arrays.asList("OFI1047", "OTRO"), SequenceJobsTest.values(r.findTableByAlias("tpersona1"), "CUSUARIO_OFICIALPERSONA"));
        // Office 1048 has no officer row. The first record is emptied again so the job has
        // something to fill, and with no officer to find it raises PER016.
        d.setOriginOffice(1048);
        d.findTableByAlias("tpersona1").getRecords().get(0).findFieldByName("CUSUARIO_OFICIALPERSONA").setValue(null);
        assertEquals("PER016", code(OficialCuenta.class, d));
    }

    @Test
    public void saveCollegeRegistersThePupilAndTheDeposit() throws Exception {
        // College 1049 belongs to person 1049 and has deposit account '0100001049' and NUMERODIAS
        // 5. The pupil row is expected to take that 5 as DIASGRACIA.
        sql("INSERT INTO TJURIDICOCOLEGIOS (CODIGOCOLEGIO, CPERSONA, CCUENTA_DEPOSITO, NUMERODIAS) VALUES (1049, 1049, '0100001049', 5)");
        Detail d = detail();
        // Flat name/value pairs. The items are 10.50, 0 and 4, with types 1, 2 and 3.
        String[] fields = {"ALUMNO", "7", "NOMBRE", "ANA TORRES", "CURSO", "3", "PARALELO", "A", "COLEGIO", "1049",
            "AÑO", "2026", "MES", "3", "TIPO1", "1", "RUBRO1", "10.50", "TIPO2", "2", "RUBRO2", "0", "TIPO3", "3", "RUBRO3", "4"};
        // i always lands on a name and i + 1 on its value, so the array must have an even length.
        for (int i = 0; i < fields.length; i += 2) {
            d.findFieldByNameCreate(fields[i]).setValue(fields[i + 1]);
        }
        run(SaveCollege.class, d);
        Object[] pupil = (Object[]) first("SELECT NOMBRE, DIAPAGO, CFORMAPAGO, DIASGRACIA FROM TJURIDICOALUMNOS "
                + "WHERE CPERSONA = 1049 AND CODIGOALUMNO = 7 AND FHASTA = " + EXPIRY);
        // DIAPAGO 15 and CFORMAPAGO "EFE" are not in the input, so the job supplies them.
        // DIASGRACIA 5 comes from the college's NUMERODIAS.
        assertEquals(Arrays.asList("ANA TORRES", 15, "EFE", 5), Arrays.asList(pupil[0], number(pupil[1]), pupil[2], number(pupil[3])));
        Object[] deposit = (Object[]) first("SELECT CCUENTA_DEPOSITO, TOTAL, CURSO, FPROCESO FROM TJURIDICOCONTROLDEPOSITOS "
                + "WHERE CPERSONA = 1049 AND CODIGOALUMNO = 7");
        // TOTAL is 10.50 + 0 + 4 = 14.50. compareTo is used because BigDecimal.equals also
        // compares scale, so 14.5 would not equal 14.50.
        assertEquals(0, new BigDecimal("14.50").compareTo((BigDecimal) deposit[1]));
        // FPROCESO is compared by its first ten characters with the database's CURRENT_DATE, which
        // checks the day and ignores any time part.
        assertEquals(Arrays.asList("0100001049", "3", first("SELECT CURRENT_DATE FROM DUAL").toString()),
                Arrays.asList(deposit[0], deposit[2], deposit[3].toString().substring(0, 10)));
        // Only types 1 and 3 get an item row; the type-2 item with amount 0 is left out.
        assertEquals(Arrays.asList(1, 3), rows("SELECT CTIPORUBRO FROM TJURIDICOCONTROLDEPOSITOSRUBROS WHERE CPERSONA = 1049 "
                + "AND CODIGOALUMNO = 7 ORDER BY CTIPORUBRO").stream().map(SequenceRecordJobsTest::number).toList());
    }

    @Test
    public void sequenceLikendPersonCreatesTheLinkedPersonAndNumbersTheLink() throws Exception {
        // Person 1050 already has one live link, with sequence 2.
        sql("INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, SPERSONAVINCULACION) "
                + "VALUES (1050, 1051, 'HIJ', " + EXPIRY + ", 2)");
        Detail d = detail();
        // The person and its basic information come without CPERSONA, so the job has to create the
        // person and fill in the code.
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "NOMBRELEGAL", "LUIS PAZ", "CIDIOMA", "ES",
                "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0100001050", "CTIPOPERSONA", "NAT");
        table(d, "TNATURALINFORMACIONBASICA", "tnatInfBasica1", "CPERSONA", null, "APELLIDOPATERNO", "PAZ",
                "PRIMERNOMBRE", "LUIS", "GENERO", "M", "CESTADOCIVIL", 1, "FNACIMIENTO", "1980-05-01");
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 1050, "CPERSONA_VINCULADA", null,
                "CTIPOVINCULACION", "CON", "SPERSONAVINCULACION", null);
        // The code the new person is expected to receive.
        int code = SequenceJobsTest.next("SPERSONAID");
        Detail r = run(SequenceLikendPerson.class, d);
        assertEquals(code, value(r, "TPERSONA", 0, "CPERSONA"));
        // The link gets the new person's code and sequence 3, one more than the existing sequence
        // 2 of person 1050.
        assertEquals(Arrays.asList(code, 3), Arrays.asList(value(r, "TPERSONAVINCULACIONES", 0, "CPERSONA_VINCULADA"),
                value(r, "TPERSONAVINCULACIONES", 0, "SPERSONAVINCULACION")));
        // The join on CPERSONA and FHASTA checks that the person and its basic information were
        // both stored live under the new code.
        assertArrayEquals(new Object[] {"LUIS PAZ", "0100001050", "PAZ", java.sql.Date.valueOf("1980-05-01")},
                (Object[]) first("SELECT P.NOMBRELEGAL, P.IDENTIFICACION, N.APELLIDOPATERNO, N.FNACIMIENTO FROM TPERSONA P "
                        + "JOIN TNATURALINFORMACIONBASICA N ON N.CPERSONA = P.CPERSONA AND N.FHASTA = P.FHASTA "
                        + "WHERE P.CPERSONA = " + code + " AND P.FHASTA = " + EXPIRY));
        // The job marks both the person table and the basic-information table as special in the
        // returned Detail.
        assertTrue(r.findTableByAlias("tpersona1").isSpecial() && r.findTableByAlias("tnatInfBasica1").isSpecial());
    }

    @Test
    public void sequenceLikendPersonNumbersEachLinkOfOnePerson() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "NOMBRELEGAL", "RAUL PAZ", "CIDIOMA", "ES",
                "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0100001950", "CTIPOPERSONA", "NAT");
        table(d, "TNATURALINFORMACIONBASICA", "tnatInfBasica1", "CPERSONA", null, "APELLIDOPATERNO", "PAZ",
                "PRIMERNOMBRE", "RAUL", "GENERO", "M", "CESTADOCIVIL", 1, "FNACIMIENTO", "1981-05-01");
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 1950, "CPERSONA_VINCULADA", null,
                "CTIPOVINCULACION", "CON", "SPERSONAVINCULACION", null);
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 1950, "CPERSONA_VINCULADA", null,
                "CTIPOVINCULACION", "HIJ", "SPERSONAVINCULACION", null);
        Detail r = run(SequenceLikendPerson.class, d);
        // No links are seeded for person 1950, so its two link records are numbered 1 and 2 in
        // record order.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(value(r, "TPERSONAVINCULACIONES", 0, "SPERSONAVINCULACION"),
                value(r, "TPERSONAVINCULACIONES", 1, "SPERSONAVINCULACION")));
    }

    @Test
    public void sequenceLikendPersonSpouseAlsoStoresTheBirthCountry() throws Exception {
        // The spouse variant also carries TNATURALINFORMACIONADICIONAL with a birth country for
        // the new person.
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "NOMBRELEGAL", "EVA RUIZ", "CIDIOMA", "ES",
                "CTIPOIDENTIFICACION", "CED", "IDENTIFICACION", "0100001052", "CTIPOPERSONA", "NAT");
        table(d, "TNATURALINFORMACIONBASICA", "tnatInfBasica1", "CPERSONA", null, "APELLIDOPATERNO", "RUIZ",
                "PRIMERNOMBRE", "EVA", "GENERO", "F", "CESTADOCIVIL", 2, "FNACIMIENTO", "1982-02-03");
        table(d, "TNATURALINFORMACIONADICIONAL", "tnatinfadi1", "CPERSONA", null, "CPAIS_NACIMIENTO", "E52");
        table(d, "TPERSONAVINCULACIONES", "tpervinculacines1", "CPERSONA", 1053, "CPERSONA_VINCULADA", null,
                "CTIPOVINCULACION", "CON", "SPERSONAVINCULACION", null);
        // This second link record is entirely empty. After the run only one record is left under
        // the alias, so the job drops it.
        table(d, "TPERSONAVINCULACIONES", "tpervinculacines1", "CPERSONA", null, "CPERSONA_VINCULADA", null,
                "CTIPOVINCULACION", null, "SPERSONAVINCULACION", null);
        int code = SequenceJobsTest.next("SPERSONAID");
        Detail r = run(SequenceLikendPersonSpouse.class, d);
        assertEquals(1, r.findTableByAlias("tpervinculacines1").getRecords().size());
        // Person 1053 has no seeded links, so the spouse link takes sequence 1 and points at the
        // new person.
        assertEquals(Arrays.asList(code, 1), Arrays.asList(value(r, "TPERSONAVINCULACIONES", 0, "CPERSONA_VINCULADA"),
                value(r, "TPERSONAVINCULACIONES", 0, "SPERSONAVINCULACION")));
        assertEquals("E52", first("SELECT CPAIS_NACIMIENTO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = " + code));
        assertEquals("EVA RUIZ", first("SELECT NOMBRELEGAL FROM TPERSONA WHERE CPERSONA = " + code));
    }

    @Test
    public void verificationAddressSecuenceCopiesTheAddressNumber() throws Exception {
        Detail d = detail();
        // NUMDIR is sent as the string "3". The job copies it into the verification sequence,
        // which comes back as the number 3.
        d.findFieldByNameCreate("NUMDIR").setValue("3");
        table(d, "TPERSONAVERIFICACIONDATOS", null, "CPERSONA", 1054, "SPERSONAVERIFICADATOS", null);
        assertEquals(3, value(run(VerificationAddressSecuence.class, d), "TPERSONAVERIFICACIONDATOS", 0, "SPERSONAVERIFICADATOS"));
        Detail none = detail();
        table(none, "TPERSONAVERIFICACIONDATOS", null, "CPERSONA", 1054, "SPERSONAVERIFICADATOS", null);
        // NUMDIR exists but holds no value. The sequence then stays null and the run does not
        // fail.
        none.findFieldByNameCreate("NUMDIR");
        assertNull(value(run(VerificationAddressSecuence.class, none), "TPERSONAVERIFICACIONDATOS", 0, "SPERSONAVERIFICADATOS"));
    }
}
