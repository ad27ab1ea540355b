package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.person.validate.ProcessOfacPepConsep;
import com.torravio.person.validate.VerifyPersonOfacLote;
import com.torravio.processor.CommandRunner;

/**
 * The black-list loads (OFAC SDN, CONSEP, PEP) and the batch OFAC check: the commands start runner threads, which the
 * test waits for. The list files are written to a temporary folder that the path parameters point at. Codes 5100-5299.
 */
public class BlackListLoadJobsTest extends JobTestSupport {

    static final String PATHS = " WHERE CPERSONA_COMPANIA = 1 AND CPARAMETROSISTEMA IN ('SDN_PATH', 'CONSEP_PATH', 'CONSEP_SEC_PATH', 'PEP_PATH')";
    static Path dir;

    @BeforeAll
    static void listFiles() throws Exception {
        dir = Files.createTempDirectory("blk-listas");
        writeSdn();
        write("alt.csv", "5101,51011,\"aka\",\"TORRES, Lucho\",-0- ");
        write("add.csv", "5101,51021,\"Av. 10 de Agosto\",\"Quito\",\"Ecuador\",-0- ");
        write("consep_sindicados.txt", "0500000101;CEDENO PAZ;MARIO JOSE", "", ";LOOR;ANA");
        write("consep_homonimos.txt", "0500000102;CEDENO PAZ;MARIO");
        write("pep.txt", "0500000111;LUIS TORRES;ALCALDE");
        sql("UPDATE TCOMPANIAPARAMETROSSISTEMA SET VALORTEXTO = '" + dir + "'" + PATHS);
    }

    @AfterAll
    static void shippedPaths() throws Exception {
        sql("UPDATE TCOMPANIAPARAMETROSSISTEMA SET VALORTEXTO = 'listas'" + PATHS);
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.delete(f);
            }
        }
        Files.delete(dir);
    }

    /** the SDN file, with a byte-order mark (ProcessOfacPepConsep's encoding step takes it away) */
    static void writeSdn() throws Exception {
        write("sdn.csv", "\uFEFF5101,\"TORRES VEGA, Luis Alberto\",\"individual\",\"SDNTK\",-0- ,-0- ,-0- ,-0- ,-0- ,-0- ,-0- ,"
                + "\"DOB 1960; a.k.a. 'EL FLACO TORRES'; a.k.a. 'TORRES, LUCHO'.\"",
                "5102,\"NAVIERA DEL SUR S.A.\",-0- ,\"SDGT\",-0- ,-0- ,-0- ,-0- ,-0- ,-0- ,-0- ,-0- ", "\u001a");
    }

    static void write(String name, String... lines) throws Exception {
        Files.write(dir.resolve(name), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** waits (60 s at most) for the runner threads of these classes */
    static void await(Class<?>... runners) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (Class<?> c : runners) {
                if (c.isInstance(t)) {
                    t.join(60000);
                    assertTrue(!t.isAlive(), c.getSimpleName() + " did not end");
                }
            }
        }
    }

    static String rowsOf(String query) {
        StringBuilder b = new StringBuilder();
        for (Object r : rows(query)) {
            b.append(b.length() == 0 ? "" : " | ").append(r);
        }
        return b.toString();
    }

    /** The full OFAC load: the three files, the a.k.a. names of the notes, the word index and the word counts */
    @Test
    public void blackListDataLoaderLoadsTheSdnFilesAndIndexesTheNames() throws Exception {
        writeSdn();
        Detail r = run(BlackListDataLoaderCmd.class, detail());
        assertEquals("BAT001", r.getResponse().getCode());
        await(BlackListUploadRunner.class);
        assertEquals("5101 TORRES VEGA, LUIS ALBERTO individual SDNTK | 5102 NAVIERA DEL SUR S.A. null SDGT",
                rowsOf("SELECT CINDIVIDUO || ' ' || NOMBREINDIVIDUO || ' ' || NVL(TIPOINDIVIDUO, 'null') || ' ' || PROGRAMASANCION FROM TOFACSDN ORDER BY 1"));
        // the second a.k.a. of the notes is already in the file of alternate names
        assertEquals("51011 aka TORRES, LUCHO | 51012 aka EL FLACO TORRES",
                rowsOf("SELECT CIDENTIDADALTERNA || ' ' || TIPOIDENTIDAD || ' ' || NOMBREIDENTIDAD FROM TOFACIDENTIDADALTERNA WHERE CINDIVIDUO = 5101 ORDER BY 1"));
        assertEquals("Av. 10 de Agosto Quito Ecuador", first("SELECT DIRECCION || ' ' || CIUDAD || ' ' || PAIS FROM TOFACDIRECCIONES WHERE CINDIVIDUO = 5101 AND CDIRECCION = 51021"));
        // words of more than 2 letters, without signs
        assertEquals("0 ALBERTO LUIS TORRES VEGA | 51011 LUCHO TORRES | 51012 FLACO TORRES",
                rowsOf("SELECT CIDENTIDADALTERNA || ' ' || LISTAGG(PALABRA, ' ') WITHIN GROUP (ORDER BY PALABRA) FROM TOFACPALABRAS WHERE CINDIVIDUO = 5101 GROUP BY CIDENTIDADALTERNA ORDER BY 1"));
        assertEquals("DEL NAVIERA SUR", first("SELECT LISTAGG(PALABRA, ' ') WITHIN GROUP (ORDER BY PALABRA) FROM TOFACPALABRAS WHERE CINDIVIDUO = 5102"));
        assertEquals("0 4 | 51011 2 | 51012 2",
                rowsOf("SELECT CIDENTIDADALTERNA || ' ' || NUMERONOMBRES FROM TOFACNUMERONOMBRES WHERE CINDIVIDUO = 5101 ORDER BY 1"));
    }

    /** The batch load command starts the OFAC, CONSEP and PEP loads; the lists are emptied first (no ELIMINAR_LN) */
    @Test
    public void processOfacPepConsepReloadsTheThreeLists() throws Exception {
        sql("INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0500000199', 'VIEJO', 'REGISTRO', 'S-1', DATE '2020-01-01')",
                "INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, NOMBRE) VALUES ('0500000199', DATE '2020-01-01', 'NAT', 1, " + EXPIRY + ", 'VIEJO')");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TorravioException e = assertThrows(TorravioException.class, () -> run(ProcessOfacPepConsep.class, detail()));
        assertEquals("LOT-0", e.getCode());
        // the start waits for the three loads: the files are re-encoded in place, as the next run needs them
        CommandRunner.awaitBackground(before);
        try (Stream<Path> files = Files.list(dir)) {
            assertEquals("[add.csv, alt.csv, consep_homonimos.txt, consep_sindicados.txt, pep.txt, sdn.csv]",
                    files.map(f -> f.getFileName().toString()).filter(n -> !n.endsWith(".sh")).sorted().collect(Collectors.toList()).toString());
        }
        assertEquals("5101 5102", rowsOf("SELECT LISTAGG(CINDIVIDUO, ' ') WITHIN GROUP (ORDER BY CINDIVIDUO) FROM TOFACSDN"));
        assertEquals("TORRES, LUCHO", first("SELECT NOMBREIDENTIDAD FROM TOFACIDENTIDADALTERNA WHERE CINDIVIDUO = 5101"));
        assertEquals("Quito", first("SELECT CIUDAD FROM TOFACDIRECCIONES WHERE CINDIVIDUO = 5101"));
        // indicted (SINDIC<line>) and homonyms (HOMON<line>); a line with no id is kept as NE
        List<Object> consep = rows("SELECT IDENTIFICACION || ' ' || APELLIDOS || ' ' || NOMBRES || ' ' || REGEXP_REPLACE(CIRCULAR, '[0-9]', '') || ' ' || (FCORTE = CURRENT_DATE) FROM TPERSONACONSEP ORDER BY 1");
        assertEquals("[0500000101 CEDENO PAZ MARIO JOSE SINDIC TRUE, 0500000102 CEDENO PAZ MARIO HOMON TRUE, NE LOOR ANA SINDIC TRUE]", consep.toString());
        assertEquals("NAT 1 PEPS LUIS TORRES ALCALDE TRUE", rowsOf("SELECT CTIPOPERSONA || ' ' || CTIPODOCUMENTOPERSONA || ' ' || CIRCULAR || ' ' || NOMBRE || ' ' || CARGO || ' ' || (FINGRESO = CURRENT_DATE)"
                + " FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0500000111' AND FHASTA = " + EXPIRY));
        assertEquals(0, ((Number) first("SELECT COUNT(*) FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0500000199'")).intValue());
        // with ELIMINAR_LN the lists are kept and the file's rows added; CONSEP fields are cut to TCAMPOSCONSULTABLESID
        sql("INSERT INTO TPERSONACONSEP (IDENTIFICACION, NOMBRES, APELLIDOS, CIRCULAR, FCORTE) VALUES ('0500000199', 'VIEJO', 'REGISTRO', 'S-1', DATE '2020-01-01')",
                "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'ELIMINAR_LN', " + EXPIRY + ", 'NO')",
                "UPDATE TCAMPOSCONSULTABLESID SET LONGITUD = 5 WHERE TABLABASE = 'TPERSONACONSEP' AND CAMPOBASE = 'NOMBRES'");
        try {
            assertThrows(TorravioException.class, () -> run(ProcessOfacPepConsep.class, detail()));
            await(OfacLoadBatchRunner.class, ConsepUploadRunner.class, PepUploadRunner.class);
        } finally {
            sql("DELETE FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'ELIMINAR_LN'",
                    "UPDATE TCAMPOSCONSULTABLESID SET LONGITUD = 100 WHERE TABLABASE = 'TPERSONACONSEP' AND CAMPOBASE = 'NOMBRES'");
        }
        assertEquals("0500000101 MARIO | 0500000102 MARIO | 0500000199 VIEJO", rowsOf("SELECT DISTINCT IDENTIFICACION || ' ' || NOMBRES"
                + " FROM TPERSONACONSEP WHERE NOMBRES <> 'MARIO JOSE' AND IDENTIFICACION <> 'NE' ORDER BY 1"));
    }

    /**
     * The batch check screens every current person against the OFAC list, one thread per person over all the
     * orders of the name's words, and logs the hits (process B) after emptying the log.
     */
    @Test
    public void ofacBatchScreensEveryPersonAndLogsTheHits() throws Exception {
        sql("INSERT INTO TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO) VALUES (5201, 'BURBANO ORTIZ HERMEL VICENTE')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES (5201, " + EXPIRY + ", '0500000201', 'HERMEL BURBANO ORTIZ', 'NAT', 'CED')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES (5202, " + EXPIRY + ", '0500000202', 'ORTIZ CHAVEZ NELLY', 'NAT', 'CED')",
                "INSERT INTO TOFACLOGACIERTOS (CUSUARIO, FINGRESO, SOCURRENCIA, CPERSONA, PROCESO) VALUES ('BLK', TIMESTAMP '2020-01-01 00:00:00', 1, 5299, 'B')");
        Detail d = detail();
        d.setUser("BLK");
        assertEquals("OFAC002", run(VerifyPersonOfacLote.class, d).getResponse().getCode());
        await(OfacBatchRunner.class);
        // BURBANO ORTIZ HERMEL: 20 of the 28 letters of the listed name, the whole of the person's
        assertEquals("5201 0500000201 71.43 B", rowsOf("SELECT CINDIVIDUO || ' ' || IDENTIFICACION || ' ' || PORCENTAJE || ' ' || PROCESO FROM TOFACLOGACIERTOS WHERE CPERSONA IN (5201, 5202, 5299)"));
    }
}
