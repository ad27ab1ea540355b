package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.person.validate.VerifyPercentPersonBlackList;

/** On-line screening against the black and control lists (person/maintenance), run through CommandRunner. Codes 5000-5499. */
public class BlackListScreeningJobsTest extends JobTestSupport {

    /**
     * Name parts may be null. A legal person passes all four as null and sets NOMBRELEGAL.
     */
    static Detail names(String id, String apellidoP, String apellidoM, String nombre1, String nombre2) {
        Detail d = detail();
        d.findFieldByNameCreate("IDENTIFICACION").setValue(id);
        d.findFieldByNameCreate("APELLIDOPATERNO").setValue(apellidoP);
        d.findFieldByNameCreate("APELLIDOMATERNO").setValue(apellidoM);
        d.findFieldByNameCreate("PRIMERNOMBRE").setValue(nombre1);
        d.findFieldByNameCreate("SEGUNDONOMBRE").setValue(nombre2);
        return d;
    }

    /**
     * The field must be in the answer with a value, or this throws.
     */
    static String html(Detail r, String field) {
        return r.findFieldByName(field).getValue().toString();
    }

    static int count(String query) {
        return ((Number) first(query)).intValue();
    }

    /** Marta Lucia Salazar Vera (0500000001) is indicted by CONSEP, a homonym, on the OFAC list and implicated */
    @Test
    public void blackListsFindThePersonInEveryList() throws Exception {
        // One person in four lists: CONSEP and the bulletin carry the id, while the homonym and
        // OFAC rows carry only the name.
        sql("INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0500000001', 'MARTA LUCIA', 'SALAZAR VERA', 'S-50', DATE '2026-01-05')",
                "INSERT INTO TPERSONAHOMONIMOS (FPROCESO, NOMBRE, OBSERVACIONES) VALUES (DATE '2026-01-05', 'SALAZAR VERA MARTA LUCIA', 'HOMONIMO 5001')",
                "INSERT INTO TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO, TIPOINDIVIDUO, PROGRAMASANCION) VALUES (5001, 'MARTA LUCIA SALAZAR VERA', 'individual', 'SDNTK')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, NOMBRE, CAUSAL, FUENTE) VALUES ('0500000001', 'IMPLCD', " + EXPIRY + ", 'SALAZAR VERA MARTA', 'LAVADO', 'FISCALIA')");
        Detail r = run(ValidarListasNegras.class, names("0500000001", "SALAZAR", "VERA", "MARTA", "LUCIA"));
        assertEquals(true, r.findFieldByName("_LISTAS_NEGRAS").getValue());
        String h = html(r, "_LN_COINCIDENCIAS");
        // Report cells are separated by a bare carriage return, and the CONSEP row shows APELLIDOS
        // before NOMBRES.
        assertTrue(h.contains("<td>0500000001</td>\r<td>SALAZAR VERA MARTA LUCIA</td>"), h);
        assertTrue(h.contains("<td>HOMONIMO 5001</td>"), h);
        assertTrue(h.contains("<td>5001</td>\r<td>MARTA LUCIA SALAZAR VERA</td>\r<td>individual</td>\r<td>SDNTK</td>"), h);
        assertTrue(h.contains("<td>LAVADO</td>\r<td>FISCALIA</td>"), h);
        // words under 4 letters of listado_palabras are left out of the name: with nothing left, nothing is searched
        r = run(ValidarListasNegras.class, names("0500000001", "DE", "LA", "Y", null));
        assertEquals(false, r.findFieldByName("_LISTAS_NEGRAS").getValue());
        // a legal person is searched by its legal name; one in no list gives false and no report
        Detail d = names("0500000003", null, null, null, null);
        d.findFieldByNameCreate("NOMBRELEGAL").setValue("COMERCIAL ANDINA 5003");
        r = run(ValidarListasNegras.class, d);
        assertEquals(false, r.findFieldByName("_LISTAS_NEGRAS").getValue());
        // With no match the report field is the empty string, not null.
        assertEquals("", r.findFieldByName("_LN_COINCIDENCIAS").getValue());
    }

    /** Jorge Ivan Paredes Lima (0500000011): disabled accounts by id, insolvent by name, a blocked id series and a PEP */
    @Test
    public void controlListsFindDisabledInsolventBlockedAndPep() throws Exception {
        // INHBLT shares only the id, under another name. INSLVT has another id and can be found
        // only by name.
        sql("INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, NOMBRE, CAUSAL, FUENTE) VALUES ('0500000011', 'INHBLT', " + EXPIRY + ", 'OTRO NOMBRE', 'CHEQUES', 'SB')",
                "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, NOMBRE, CAUSAL, FUENTE) VALUES ('0599999911', 'INSLVT', " + EXPIRY + ", 'PAREDES LIMA JORGE IVAN', 'QUIEBRA', 'JUZGADO')",
                "INSERT INTO TCEDULASBLOQUEADAS (CEDULA, FPROCESO) VALUES ('0500000011', DATE '2026-02-01')",
                "INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, NOMBRE, CARGO) VALUES ('0500000011', DATE '2026-02-01', 'NAT', 1, " + EXPIRY + ", 'JORGE PAREDES', 'ASAMBLEISTA')");
        Detail r = run(ValidarListasControl.class, names("0500000011", "PAREDES", "LIMA", "JORGE", "IVAN"));
        assertEquals(true, r.findFieldByName("_LISTAS_CONTROL").getValue());
        String h = html(r, "_LC_COINCIDENCIAS");
        // The blocked-id date shows in Timestamp string form, followed by the id.
        assertTrue(h.contains("<td>CHEQUES</td>") && h.contains("<td>QUIEBRA</td>") && h.contains("<td>2026-02-01 00:00:00.0</td>\r<td>0500000011</td>")
                && h.contains("<td>ASAMBLEISTA</td>"), h);
        // a legal person is not searched among the PEPs
        Detail d = names("0500000011", null, null, null, null);
        // The legal name is the full natural name, so the insolvency row is still found by name.
        d.findFieldByNameCreate("NOMBRELEGAL").setValue("PAREDES LIMA JORGE IVAN");
        h = html(run(ValidarListasControl.class, d), "_LC_COINCIDENCIAS");
        assertFalse(h.contains("PUBLICAMENTE EXPUESTA"), h);
        assertTrue(h.contains("<td>QUIEBRA</td>"), h);
    }

    /** The homonym filter logs the OFAC names that share more than half of the words (process I) */
    @Test
    public void blackListOccurrenceLogsTheNamesThatShareMostWords() throws Exception {
        // The listed name is alternate 0 with 3 words, and QUISPE TUPAC is alternate 7 with 2.
        // NUMERONOMBRES is set to match these word rows.
        sql("INSERT INTO TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO) VALUES (5021, 'QUISPE MAMANI EULOGIO')",
                "INSERT INTO TOFACPALABRAS (CINDIVIDUO, CIDENTIDADALTERNA, PALABRA) VALUES (5021, 0, 'QUISPE'), (5021, 0, 'MAMANI'), (5021, 0, 'EULOGIO'), (5021, 7, 'QUISPE'), (5021, 7, 'TUPAC')",
                "INSERT INTO TOFACNUMERONOMBRES (CINDIVIDUO, CIDENTIDADALTERNA, NUMERONOMBRES) VALUES (5021, 0, 3), (5021, 7, 2)");
        Detail d = detail();
        d.setUser("BLK5021");
        // DE is in no listed name, yet the score still reaches 100.00, as it is taken over the
        // listed name's 3 words.
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", 5021, "PRIMERNOMBRE", "EULOGIO", "SEGUNDONOMBRE", "DE",
                "APELLIDOPATERNO", "QUISPE", "APELLIDOMATERNO", "MAMANI");
        run(VerifyBlackListOccurrence.class, d);
        // 3 of 3 words of the main name; only 1 of 2 of the alternate one (not more than half)
        assertEquals("5021 0 100.00 I", first("SELECT CINDIVIDUO || ' ' || CIDENTIDADALTERNA || ' ' || PORCENTAJE || ' ' || PROCESO FROM TOFACLOGACIERTOS WHERE CPERSONA = 5021"));
        // A single row, so the alternate name must not be logged as a second hit.
        assertEquals(1, count("SELECT COUNT(*) FROM TOFACLOGACIERTOS WHERE CPERSONA = 5021"));
    }

    /** The percent check scores partial OFAC matches (Oracle's decimal division) and finds CONSEP by id and by name */
    @Test
    public void percentCheckHelpersScoreOfacAndSearchConsep() throws Exception {
        // 0500000032 is in CONSEP only, and ANDRADE MOLINA JACINTO RAUL is on OFAC only.
        sql("INSERT INTO TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO) VALUES (5031, 'ANDRADE MOLINA JACINTO RAUL')",
                "INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0500000032', 'TEODORO', 'BANCHON RUALES', 'S-50', DATE '2026-01-05')");
        Detail r = run(VerifyPercentPersonBlackList.class, natural(5031, "0500000031", "JACINTO", "", "ANDRADE", "MOLINA"));
        // ANDRADE MOLINA JACINTO: 22 of the 27 letters of the listed name
        assertEquals(new BigDecimal("81.48"), r.findFieldByName("_OFAC").getValue());
        // Neither the id 0500000031 nor JACINTO ANDRADE MOLINA is in CONSEP.
        assertEquals("NO", r.findFieldByName("_CONSEP").getValue());
        // by identification, and by name (any order of the words)
        assertEquals("SI", run(VerifyPercentPersonBlackList.class, natural(5032, "0500000032", "OTRO", "", "NOMBRE", "CUALQUIERA")).findFieldByName("_CONSEP").getValue());
        // A different id, so the stored APELLIDOS and NOMBRES match only by name.
        assertEquals("SI", run(VerifyPercentPersonBlackList.class, natural(5033, "0500000033", "TEODORO", "", "BANCHON", "RUALES")).findFieldByName("_CONSEP").getValue());
        // a name word in TOFACPALABRASEXCLUIR is dropped before the search
        sql("INSERT INTO TOFACPALABRASEXCLUIR (PALABRAEXCLUIR) VALUES ('RAUL')");
        try {
            r = run(VerifyPercentPersonBlackList.class, natural(5034, "0500000034", "JACINTO", "RAUL", "ANDRADE", "MOLINA"));
            // RAUL leaves the person's name only. The listed name keeps it, so the score stays 22
            // / 27 = 81.48.
            assertEquals(new BigDecimal("81.48"), r.findFieldByName("_OFAC").getValue());
        } finally {
            sql("DELETE FROM TOFACPALABRASEXCLUIR WHERE PALABRAEXCLUIR = 'RAUL'");
        }
    }

    /**
     * The basic data carries the names; TPERSONA carries the id, id type CED and person type NAT.
     * An empty second name is passed as "".
     */
    static Detail natural(int cpersona, String id, String p, String s, String ap, String am) {
        Detail d = detail();
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", cpersona, "PRIMERNOMBRE", p, "SEGUNDONOMBRE", s,
                "APELLIDOPATERNO", ap, "APELLIDOMATERNO", am);
        table(d, "TPERSONA", "tpersona1", "CPERSONA", cpersona, "IDENTIFICACION", id, "CTIPOIDENTIFICACION", "CED", "CTIPOPERSONA", "NAT");
        return d;
    }

    /**
     * ocupa goes to OCUPACARGOPUBLICO: 1 puts the person in the PEP bulletin, and 0 takes it out.
     */
    static Detail pep(String id, int cpersona, Object ocupa) {
        Detail d = detail();
        d.findFieldByNameCreate("ID").setValue(id);
        d.findFieldByNameCreate("LISTACONTROL").setValue("PEP");
        d.findFieldByNameCreate("CPERSONA").setValue(cpersona);
        d.findFieldByNameCreate("CIRCULAR").setValue("C-5041");
        table(d, "TNATURALINFORMACIONADICIONAL", "tnatinfadi1", "OCUPACARGOPUBLICO", ocupa);
        return d;
    }

    /** The public-office flag puts the person in the PEP bulletin with name, extra id and main address, and takes it out */
    @Test
    public void insertPepNatKeepsTheBulletinInStepWithThePublicOffice() throws Exception {
        // The bulletin row takes the legal name, the extra id and only the address flagged '1' as
        // main.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES (5041, " + EXPIRY + ", '0500000041', 'ROCIO ALVARADO', 'NAT', 'CED')",
                "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, IDENTIFICACIONADICIONAL) VALUES (5041, " + EXPIRY + ", 'P-5041')",
                "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, DIRECCION, DIRECCIONPRINCIPAL) VALUES (5041, 1, " + EXPIRY + ", 'AV. AMAZONAS 5041', '1')");
        // Only current rows, those with FHASTA equal to EXPIRY.
        String bulletin = "SELECT CIRCULAR || ' ' || NOMBRE || ' ' || IDENTIFICACION_ADICIONAL || ' ' || DIRECCION || ' ' || CPERSONA FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION = '0500000041' AND CLISTACONTROL = 'PEP' AND FHASTA = " + EXPIRY;
        run(InsertPepNat.class, pep("0500000041", 5041, 1));
        assertEquals("C-5041 ROCIO ALVARADO P-5041 AV. AMAZONAS 5041 5041", first(bulletin));
        // Taking out closes the row: the current one is gone and one row with an earlier FHASTA
        // remains.
        run(InsertPepNat.class, pep("0500000041", 5041, 0));
        assertEquals(null, first(bulletin));
        assertEquals(1, count("SELECT COUNT(*) FROM TPERSONASBOLETINADAS WHERE IDENTIFICACION = '0500000041' AND FHASTA < " + EXPIRY));
        // a blank id, and a person that is not there
        assertEquals("PER078", assertThrows(TorravioException.class, () -> run(InsertPepNat.class, pep("", 5041, 1))).getCode());
        assertEquals("PER001", assertThrows(TorravioException.class, () -> run(InsertPepNat.class, pep("0500000042", 5042, 1))).getCode());
    }
}
