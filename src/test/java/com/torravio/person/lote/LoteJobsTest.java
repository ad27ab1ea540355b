/*
 * Runs the bulletin, bank transfer, natural person and name migration jobs on a Detail. Each test
 * then checks the detail or the database with SQL. bulletin writes an INSERT for a
 * TPERSONASBOLETINADAS row with fixed list SBS, process date 2026-01-02 and account type AHO. The
 * due date and update date are taken as SQL expressions, so tests can pass NULL or CURRENT_DATE.
 * bankTransfer and migrate build the inputs for their jobs, and migrate also reads back the five
 * name parts. Rows use identifications starting 08000000 and EXPIRY as FHASTA, and the queries
 * filter on both.
 */
package com.torravio.person.lote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

/** The person/lote jobs, run through CommandRunner. */
public class LoteJobsTest extends JobTestSupport {

    /**
     * fvence and factualizacion are concatenated unquoted, so they must be SQL expressions such as
     * "DATE '2026-01-10'", "CURRENT_DATE" or "NULL", not plain date strings.
     */
    static String bulletin(String id, String fvence, String factualizacion) {
        return "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO, FACTUALIZACION, FVENCE, FREGISTRO, CMOTIVOBOLETINADO, CTIPOCUENTAREFERENCIA)"
                + " VALUES ('" + id + "', 'SBS', " + EXPIRY + ", DATE '2026-01-02', " + factualizacion + ", " + fvence + ", DATE '2026-01-01', 1, 'AHO')";
    }

    @Test
    public void bulletinPersonExtraFieldsTakesTheProcessDateAsRegistrationDateWhenBlank() throws Exception {
        Detail d = detail();
        // Three records of one table cover three cases: a blank FREGISTRO, a filled FREGISTRO, and
        // a blank FPROCESO with no FREGISTRO field at all.
        table(d, "TPERSONASBOLETINADAS", "tpb1", "FPROCESO", "2026-02-01", "FREGISTRO", "");
        table(d, "TPERSONASBOLETINADAS", "tpb1", "FPROCESO", "2026-02-01", "FREGISTRO", "2026-01-15");
        table(d, "TPERSONASBOLETINADAS", "tpb1", "FPROCESO", " ");
        run(BulletinPersonExtraFields.class, d);
        assertEquals("2026-02-01", value(d, "TPERSONASBOLETINADAS", 0, "FREGISTRO"));
        assertEquals("2026-01-15", value(d, "TPERSONASBOLETINADAS", 1, "FREGISTRO"));
        // The record with a blank process date gets no FREGISTRO field, so the lookup returns null
        // rather than an empty value.
        assertNull(d.findTableByName("TPERSONASBOLETINADAS").findRecordByNumber(2).findFieldByName("FREGISTRO"));
    }

    @Test
    public void caducateBulletinPersonExpiresOverdueRowsNotUpdatedTodayAndSaysSo() throws Exception {
        // Row 20 is overdue and was updated earlier, so it should expire; row 21 is due far in the
        // future; row 22 is overdue but was updated today, so it should stay.
        sql(bulletin("0800000020", "DATE '2026-01-10'", "DATE '2026-01-01'"),
                bulletin("0800000021", "DATE '2999-01-10'", "DATE '2026-01-01'"),
                bulletin("0800000022", "DATE '2026-01-10'", "CURRENT_DATE"));
        // PER017 is raised even though the job did expire a row, so the result is reported through
        // the exception.
        assertEquals("PER017", assertThrows(TorravioException.class, () -> run(CaducateBulletinPerson.class, detail())).getCode());
        // Rows still current keep EXPIRY as FHASTA, so this lists the ones the job left alone.
        List<Object> current = rows("SELECT IDENTIFICACION FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION LIKE '08000000%' AND FHASTA = " + EXPIRY
                + " AND IDENTIFICACION IN ('0800000020', '0800000021', '0800000022') ORDER BY 1");
        assertEquals(List.of("0800000021", "0800000022"), current);
        // The expired row is kept with FHASTA moved into the past rather than deleted.
        assertEquals(1, ((Number) first("SELECT COUNT(*) FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION = '0800000020' AND FHASTA < CURRENT_TIMESTAMP")).intValue());
    }

    @Test
    public void loadBulletinPersonStoresTheSbsRowWithTheUpdateDateAsRegistration() throws Exception {
        Detail d = detail();
        // FACTUALIZACION (2026-05-01) differs from FPROCESO (2026-05-02), so the checks below can
        // tell which date went to which column.
        table(d, "TPERSONASBOLETINADAS", "tpb1", "CTIPOCUENTAREFERENCIA", "CTE", "SECUENCIA", "4", "FPROCESO", "2026-05-02",
                "CODIGOINSTITUCION_PERSONA", "P1", "CTIPOPERSONA", "NAT", "CODIGOINSTITUCION", "I9", "IDENTIFICACION", "0800000023",
                "TIPOIDENTIFICACION", "C", "NOMBRE", "ROSA OCHO", "DIRECCION", "CALLE 8", "CODIGOUBICACION", "0101", "MONEDACUENTA", "USD",
                "FACTUALIZACION", "2026-05-01", "FVENCE", "2027-05-01", "CMOTIVOBOLETINADO", "2", "CLISTACONTROL", "SBS");
        run(LoadBulletinPerson.class, d);
        // Filtering on identification, current FHASTA and the given FPROCESO matches only the row
        // just loaded.
        Object[] row = (Object[]) first("SELECT CIRCULAR, NOMBRE, FREGISTRO, FPUBLICACION, FACTUALIZACION, FVENCE, SECUENCIA, CMOTIVOBOLETINADO"
                + " FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION = '0800000023' AND FHASTA = " + EXPIRY + " AND FPROCESO = DATE '2026-05-02'");
        assertEquals("SBS", row[0]);
        assertEquals("ROSA OCHO", row[1]);
        // substring(0, 10) drops the time part a timestamp prints with; the given update date
        // 2026-05-01 becomes both FREGISTRO and FPUBLICACION.
        assertEquals("2026-05-01", String.valueOf(row[2]).substring(0, 10));
        assertEquals("2026-05-01", String.valueOf(row[3]).substring(0, 10));
        // The stored FACTUALIZACION is today's date, not the 2026-05-01 given in the input.
        assertEquals(String.valueOf(first("SELECT CURRENT_DATE FROM DUAL")), String.valueOf(row[4]).substring(0, 10));
        assertEquals("2027-05-01", String.valueOf(row[5]).substring(0, 10));
        assertEquals("4", String.valueOf(row[6]));
    }

    static Detail bankTransfer(String name) {
        Detail d = detail();
        // Alternating name and value pairs, read two at a time below; the array must keep an even
        // length or f[i + 1] runs past its end.
        Object[] f = { "NUMERO_RUTA", "0800000024", "NOMBRE_CLIENTE", name, "CODIGO_PROVINCIA", "EC", "DIRECCION", "AV OCHO",
            "CODIGO_ZIP", "0101", "CODIGO_AREA_TELEFONO", "2", "PREFIJO_TELEFONO", "222", "SUFIJO_TELEFONO", "0808" };
        for (int i = 0; i < f.length; i += 2) {
            d.findFieldByNameCreate((String) f[i]).setValue(f[i + 1]);
        }
        return d;
    }

    @Test
    public void loadPersonBankTransferCreatesTheBankThenUpdatesItByRoutingNumber() throws Exception {
        // Both runs use routing number 0800000024; the second, with a new name, must change that
        // same person and not add another.
        run(LoadPersonBankTransfer.class, bankTransfer("BANCO OCHO"));
        Object[] p = (Object[]) first("SELECT CPERSONA, CTIPOPERSONA, CTIPOIDENTIFICACION FROM TPERSONA WHERE IDENTIFICACION = '0800000024' AND FHASTA = " + EXPIRY);
        int cp = ((Number) p[0]).intValue();
        // The bank is stored as a JUR person.
        assertEquals("JUR", p[1]);
        run(LoadPersonBankTransfer.class, bankTransfer("BANCO OCHO SA"));
        assertEquals("BANCO OCHO SA", first("SELECT NOMBRELEGAL FROM TPERSONA WHERE CPERSONA = " + cp));
        assertEquals("BAN", first("SELECT CTIPOINSTITUCION FROM TJURIDICOINFORMACIONBASICA WHERE CPERSONA = " + cp));
        // After both runs the person has addresses 1 and 2, both of type OF in EC, and a single
        // phone.
        assertEquals(List.of("1 OF EC", "2 OF EC"), rows("SELECT NUMERODIRECCION || ' ' || CTIPODIRECCION || ' ' || CPAIS FROM TPERSONADIRECCIONES WHERE CPERSONA = " + cp + " ORDER BY 1"));
        assertEquals(List.of("0 TEL 2 2220808"), rows("SELECT STELEFONO || ' ' || CTIPOTELEFONO || ' ' || CODIGOAREA || ' ' || NUMEROTELEFONO FROM TPERSONATELEFONOS WHERE CPERSONA = " + cp));
        // Exactly one transfer channel exists for the routing number after two runs.
        assertEquals(1, ((Number) first("SELECT COUNT(*) FROM TJURIDICOCANALESTRANSFERENCIA WHERE CPERSONA = " + cp + " AND CODIGOBANCO = '0800000024'")).intValue());
    }

    /**
     * Returns APELLIDOPATERNO, APELLIDOMATERNO, APELLIDOCASADA, PRIMERNOMBRE and SEGUNDONOMBRE as
     * the job wrote them into the first record, in that order.
     */
    static String[] migrate(String name, String sexo, String estadoCivil) throws Exception {
        Detail d = detail();
        d.findFieldByNameCreate("NOMBRE_COMPLETO").setValue(name);
        d.findFieldByNameCreate("SEXO").setValue(sexo);
        d.findFieldByNameCreate("ESTADO_CIVIL").setValue(estadoCivil);
        table(d, "TNATURALINFORMACIONBASICA", "tnib1", "CPERSONA", 8020);
        run(MigracionPersonaNatural.class, d);
        String[] out = new String[5];
        String[] names = { "APELLIDOPATERNO", "APELLIDOMATERNO", "APELLIDOCASADA", "PRIMERNOMBRE", "SEGUNDONOMBRE" };
        for (int i = 0; i < 5; i++) {
            out[i] = (String) value(d, "TNATURALINFORMACIONBASICA", 0, names[i]);
        }
        return out;
    }

    @Test
    public void migracionPersonaNaturalSplitsTheFullNameAndTheWidowsMarriedSurname() throws Exception {
        assertEquals(List.of("PEREZ", "LOPEZ", "", "JUAN", "CARLOS"), List.of(migrate("PEREZ LOPEZ JUAN CARLOS", "M", "S")));
        // Worked case: with the marker VDA DE, the words before it give the two surnames, the word
        // after it the married surname, and the rest the two given names.
        assertEquals(List.of("PEREZ", "LOPEZ", "GOMEZ", "MARIA", "ELENA"), List.of(migrate("PEREZ LOPEZ VDA DE GOMEZ MARIA ELENA", "F", "V")));
        // The married surname is taken after VDA even when ESTADO_CIVIL is C, leaving the maternal
        // surname and second name empty.
        assertEquals(List.of("PEREZ", "", "LOPEZ", "MARIA", ""), List.of(migrate("PEREZ VDA LOPEZ MARIA", "F", "C")));
        // The marker written VDA.DE, with no space, is split the same way as VDA DE.
        assertEquals(List.of("PEREZ", "", "LOPEZ", "MARIA", ""), List.of(migrate("PEREZ VDA.DE LOPEZ MARIA", "F", "V")));
    }

    @Test
    public void migracionPersonaNaturalSplitsTwoWordNamesAndMarriedNamesWithoutTheWidowMarker() throws Exception {
        // Two words give only a paternal surname and a first name.
        assertEquals(List.of("PEREZ", "", "", "JUAN", ""), List.of(migrate("PEREZ JUAN", "M", "S")));
        // With no marker, four words split as two surnames and two names, and no married surname
        // is set, even for a woman with ESTADO_CIVIL C.
        assertEquals(List.of("PEREZ", "LOPEZ", "", "MARIA", "MARIANA"), List.of(migrate("PEREZ LOPEZ MARIA MARIANA", "F", "C")));
    }

    @Test
    public void registerNaturalPersonSavesAPersonAndItsSpouseUnderNewCodes() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tp1", "IDENTIFICACION", "0800000030", "CTIPOIDENTIFICACION", "CED", "APELLIDOPATERNO", "SOSA",
                "PRIMERNOMBRE", "ANA", "GENERO", "F", "FNACIMIENTO", "1990-02-03");
        // The second record, the spouse, has no FNACIMIENTO.
        table(d, "TPERSONA", "tp1", "IDENTIFICACION", "0800000031", "CTIPOIDENTIFICACION", "CED", "APELLIDOPATERNO", "RUIZ",
                "PRIMERNOMBRE", "LEO", "GENERO", "M");
        run(RegisterNaturalPerson.class, d);
        // The new codes are written back into the detail; the spouse's is the higher, and the
        // person's is exactly one less.
        int last = (Integer) value(d, "TPERSONA", 1, "CPERSONA");
        assertEquals(last - 1, value(d, "TPERSONA", 0, "CPERSONA"));
        assertEquals(List.of("0800000030 SOSA ANA NAT ES", "0800000031 RUIZ LEO NAT ES"),
                rows("SELECT IDENTIFICACION || ' ' || NOMBRELEGAL || ' ' || CTIPOPERSONA || ' ' || CIDIOMA FROM TPERSONA WHERE CPERSONA IN ("
                        + (last - 1) + ", " + last + ") ORDER BY 1"));
        // The date given as text comes back from the database as a java.sql.Date.
        assertEquals(Date.valueOf("1990-02-03"), first("SELECT FNACIMIENTO FROM TNATURALINFORMACIONBASICA WHERE CPERSONA = " + (last - 1)));
    }

    @Test
    public void validateBulletinPersonRejectsARowAlreadyLoadedWithTheSameData() throws Exception {
        // Stored row: NULL due date, update date 2026-01-01, process date 2026-01-02.
        sql(bulletin("0800000025", "NULL", "DATE '2026-01-01'"));
        Detail d = detail();
        table(d, "TPERSONASBOLETINADAS", "tpb1", "IDENTIFICACION", "0800000025", "CMOTIVOBOLETINADO", "1", "CTIPOCUENTAREFERENCIA", "AHO",
                "FACTUALIZACION", "2026-01-01", "FPROCESO", "2026-01-03");
        // With FPROCESO 2026-01-03, unlike the stored 2026-01-02, the input passes without error.
        run(ValidateBulletinPerson.class, d);
        // Setting FPROCESO to the stored 2026-01-02 makes the input match the existing row, which
        // raises PER016.
        d.findTableByName("TPERSONASBOLETINADAS").findRecordByNumber(0).findFieldByName("FPROCESO").setValue("2026-01-02");
        assertEquals("PER016", assertThrows(TorravioException.class, () -> run(ValidateBulletinPerson.class, d)).getCode());
    }
}
