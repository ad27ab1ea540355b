/*
 * Loads the three delimited OFAC SDN files into TOFACSDN, TOFACIDENTIDADALTERNA and
 * TOFACDIRECCIONES, adds alternate names pulled from remarks, and rebuilds a word index
 * (TOFACPALABRAS) with per-name word counts (TOFACNUMERONOMBRES). findIndividual matches a
 * person's name words against that index and writes each hit to TOFACLOGACIERTOS. All state lives
 * in the database, so order matters. processDistinctWords indexes only names already loaded,
 * including those from getAkaFromNotes. refreshCountOfNamesById counts the words it wrote.
 * findIndividual joins both tables, so a name missing from TOFACNUMERONOMBRES never matches.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.ofac.Tofaclogsuccess;
import com.torravio.hb.persistence.ofac.TofaclogsuccessKey;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

/**
 * Carga la lista SDN de la OFAC (archivos principal, de nombres alternos y de direcciones) en TOFACSDN,
 * TOFACIDENTIDADALTERNA y TOFACDIRECCIONES, arma el indice de palabras de los nombres (TOFACPALABRAS,
 * TOFACNUMERONOMBRES) y busca personas en ella, registrando los aciertos en TOFACLOGACIERTOS.
 * Rutas: parametros SDN_PATH con SDN_MAIN, SDN_SEC y SDN_ADD; separador y comillas: lista "default" de blacklists.
 */
public class BlackListValidation {

    private static final Logger LOG = TorravioLogger.getLogger();

    /**
     * The parser receives these names in column order. readLineByName then keys each field by
     * them, and the loaders read values with these exact spellings.
     */
    private static final String[] CAMPOS_SDN = { "ent_num", "SDN_Name", "SDN_Type", "Program", "Title", "Call_Sign",
            "Vess_type", "Tonnage", "GRT", "Vess_flag", "Vess_owner", "Remarks" };
    private static final String[] CAMPOS_ALT = { "ent_num", "alt_num", "alt_type", "alt_name", "alt_remarks" };
    private static final String[] CAMPOS_ADD = { "ent_num", "Add_num", "Address", "City", "Country", "Add_remarks" };
    // valor nulo de los archivos de la OFAC
    private static final String NULO = "-0-";

    private static final String INSERT_SDN = "insert into TOFACSDN (CINDIVIDUO, NOMBREINDIVIDUO, TIPOINDIVIDUO, PROGRAMASANCION, OBSERVACIONES) "
            + "values (:cindividuo, :nombre, :tipo, :programa, :observaciones)";
    private static final String INSERT_ALT = "insert into TOFACIDENTIDADALTERNA (CINDIVIDUO, CIDENTIDADALTERNA, TIPOIDENTIDAD, NOMBREIDENTIDAD, OBSERVACIONES) "
            + "values (:cindividuo, :calterna, :tipo, :nombre, :observaciones)";
    private static final String INSERT_ADD = "insert into TOFACDIRECCIONES (CINDIVIDUO, CDIRECCION, DIRECCION, CIUDAD, PAIS, OBSERVACIONES) "
            + "values (:cindividuo, :cdireccion, :direccion, :ciudad, :pais, :observaciones)";
    private static final String INSERT_PALABRA = "insert into TOFACPALABRAS (CINDIVIDUO, CIDENTIDADALTERNA, PALABRA) values (:cindividuo, :calterna, :palabra)";
    /**
     * Main names are given alternate id 0 here. That lets main and alternate names share the
     * (CINDIVIDUO, CIDENTIDADALTERNA) key in the word and count tables.
     */
    private static final String NOMBRES = "select CINDIVIDUO, 0, NOMBREINDIVIDUO from TOFACSDN "
            + "union all select CINDIVIDUO, CIDENTIDADALTERNA, NOMBREIDENTIDAD from TOFACIDENTIDADALTERNA";
    /**
     * processDistinctWords stores each word once per name, so count(*) is the number of distinct
     * words in that name.
     */
    private static final String CONTEO = "insert into TOFACNUMERONOMBRES (CINDIVIDUO, CIDENTIDADALTERNA, NUMERONOMBRES) "
            + "select CINDIVIDUO, CIDENTIDADALTERNA, count(*) from TOFACPALABRAS group by CINDIVIDUO, CIDENTIDADALTERNA";
    private static final String EXCLUDE_WORDS = "select PALABRAEXCLUIR from TOFACPALABRASEXCLUIR";
    /**
     * For every indexed name that shares at least one word with the search, this returns how many
     * words are shared and how many words the name has. The exists clause ignores word rows whose
     * individual is no longer in TOFACSDN.
     */
    private static final String COINCIDENCIAS = "select p.CINDIVIDUO, p.CIDENTIDADALTERNA, count(*), n.NUMERONOMBRES "
            + "from TOFACPALABRAS p, TOFACNUMERONOMBRES n "
            + "where p.PALABRA in (:palabras) and n.CINDIVIDUO = p.CINDIVIDUO and n.CIDENTIDADALTERNA = p.CIDENTIDADALTERNA "
            + "and exists (select 1 from TOFACSDN s where s.CINDIVIDUO = p.CINDIVIDUO) "
            + "group by p.CINDIVIDUO, p.CIDENTIDADALTERNA, n.NUMERONOMBRES";
    /**
     * Returns the highest occurrence already logged for this user and timestamp, so new hits
     * continue the numbering without reusing a key.
     */
    private static final String HQL_OCURRENCIA = "select max(t.pk.socurrencia) from com.torravio.hb.persistence.ofac.Tofaclogsuccess t "
            + "where t.pk.cusuario = :cusuario and t.pk.fingreso = :fingreso";
    /**
     * This counts only process 'B' rows. findIndividual writes 'I', so its hits are not included
     * here.
     */
    private static final String ENCONTRADOS = "select count(distinct CPERSONA) from TOFACLOGACIERTOS "
            + "where CUSUARIO = :cusuario and FINGRESO = :fingreso and PROCESO = 'B'";

    /**
     * Matches a.k.a. with or without the final dot and with any spacing, in any letter case,
     * followed by a single-quoted name captured in group 1. For example, "a.k.a. 'X Y'; a.k.a 'Z'"
     * yields X Y and Z.
     */
    private static final Pattern AKA = Pattern.compile("a\\.k\\.a\\.?\\s*'([^']+)'", Pattern.CASE_INSENSITIVE);

    /**
     * This selects which company's SDN_PATH and file-name parameters abrir reads.
     */
    private final Integer company;

    public BlackListValidation(Integer company) {
        this.company = company;
    }

    /** Vacia las tablas que llenan los archivos de la lista. */
    public void clearTables() throws Exception {
        Helper.createSQLQuery("delete from TOFACDIRECCIONES").executeUpdate();
        Helper.createSQLQuery("delete from TOFACIDENTIDADALTERNA").executeUpdate();
        Helper.createSQLQuery("delete from TOFACSDN").executeUpdate();
    }

    /**
     * Names are upper-cased so they line up with the upper-case words built by palabras. Each
     * record is a separate insert, and lines that leer rejects are skipped without being counted.
     */
    public void loadMainFile() throws Exception {
        DelimitedFileParser parser = abrir("SDN_MAIN", CAMPOS_SDN);
        int n = 0;
        while (parser.next()) {
            Map<String, String> f = leer(parser);
            if (f == null) {
                continue;
            }
            SQLQuery q = Helper.createSQLQuery(INSERT_SDN);
            q.setLong("cindividuo", Long.valueOf(f.get("ent_num")));
            q.setString("nombre", mayusculas(f.get("SDN_Name")));
            q.setString("tipo", f.get("SDN_Type"));
            q.setString("programa", f.get("Program"));
            q.setString("observaciones", f.get("Remarks"));
            q.executeUpdate();
            n++;
        }
        LOG.info("OFAC SDN: " + n + " registros principales");
    }

    public void loadSecondaryFile() throws Exception {
        DelimitedFileParser parser = abrir("SDN_SEC", CAMPOS_ALT);
        int n = 0;
        while (parser.next()) {
            Map<String, String> f = leer(parser);
            if (f == null) {
                continue;
            }
            SQLQuery q = Helper.createSQLQuery(INSERT_ALT);
            q.setLong("cindividuo", Long.valueOf(f.get("ent_num")));
            // leer checks only ent_num. An alt_num that is missing or -0- reaches Long.valueOf as
            // null, which throws NumberFormatException and ends the load.
            q.setLong("calterna", Long.valueOf(f.get("alt_num")));
            q.setString("tipo", f.get("alt_type"));
            q.setString("nombre", mayusculas(f.get("alt_name")));
            q.setString("observaciones", f.get("alt_remarks"));
            q.executeUpdate();
            n++;
        }
        LOG.info("OFAC SDN: " + n + " nombres alternos");
    }

    public void loadAddressFile() throws Exception {
        DelimitedFileParser parser = abrir("SDN_ADD", CAMPOS_ADD);
        int n = 0;
        while (parser.next()) {
            Map<String, String> f = leer(parser);
            if (f == null) {
                continue;
            }
            SQLQuery q = Helper.createSQLQuery(INSERT_ADD);
            q.setLong("cindividuo", Long.valueOf(f.get("ent_num")));
            // Same as alt_num: a null Add_num throws NumberFormatException here.
            q.setLong("cdireccion", Long.valueOf(f.get("Add_num")));
            q.setString("direccion", f.get("Address"));
            q.setString("ciudad", f.get("City"));
            q.setString("pais", f.get("Country"));
            q.setString("observaciones", f.get("Add_remarks"));
            q.executeUpdate();
            n++;
        }
        LOG.info("OFAC SDN: " + n + " direcciones");
    }

    /** Agrega como nombres alternos (tipo aka) los a.k.a. 'NOMBRE' de las observaciones que no esten ya cargados. */
    public void getAkaFromNotes() throws Exception {
        // New ids continue from the global maximum alternate id, so they never collide with ids
        // loaded from the file for any individual. On an empty table numbering starts at 1.
        Object max = Helper.createSQLQuery("select max(CIDENTIDADALTERNA) from TOFACIDENTIDADALTERNA").uniqueResult();
        long calterna = max == null ? 0 : ((Number) max).longValue();
        List<?> filas = Helper.createSQLQuery("select CINDIVIDUO, OBSERVACIONES from TOFACSDN where OBSERVACIONES is not null").list();
        int n = 0;
        for (Object o : filas) {
            Object[] fila = (Object[]) o;
            Long cindividuo = BeanManager.convertObject(fila[0], Long.class);
            Matcher m = AKA.matcher(fila[1].toString());
            while (m.find()) {
                String nombre = mayusculas(m.group(1).trim());
                // The per-name existence check makes a rerun add nothing that is already present.
                // The same name repeated in one remark is inserted only once.
                SQLQuery existe = Helper.createSQLQuery("select count(*) from TOFACIDENTIDADALTERNA where CINDIVIDUO = :cindividuo and NOMBREIDENTIDAD = :nombre");
                existe.setLong("cindividuo", cindividuo);
                existe.setString("nombre", nombre);
                if (((Number) existe.uniqueResult()).intValue() > 0) {
                    continue;
                }
                SQLQuery q = Helper.createSQLQuery(INSERT_ALT);
                q.setLong("cindividuo", cindividuo);
                q.setLong("calterna", ++calterna);
                q.setString("tipo", "aka");
                q.setString("nombre", nombre);
                q.setString("observaciones", null);
                q.executeUpdate();
                n++;
            }
        }
        LOG.info("OFAC SDN: " + n + " nombres alternos tomados de las observaciones");
    }

    /** Rehace TOFACPALABRAS: las palabras distintas de cada nombre (principal con identidad 0, y alternos). */
    public void processDistinctWords() throws Exception {
        // Emptying the table first keeps reruns from duplicating words. The excluded-word set is
        // read once for the whole pass.
        Helper.createSQLQuery("delete from TOFACPALABRAS").executeUpdate();
        Set<String> excluidas = palabrasExcluidas();
        for (Object o : Helper.createSQLQuery(NOMBRES).list()) {
            Object[] fila = (Object[]) o;
            // Null names contribute no words, so they also get no row in TOFACNUMERONOMBRES.
            if (fila[2] == null) {
                continue;
            }
            Long cindividuo = BeanManager.convertObject(fila[0], Long.class);
            Long calterna = BeanManager.convertObject(fila[1], Long.class);
            // This uses the same palabras filter as findIndividual, so indexed words and searched
            // words are normalized the same way.
            for (String palabra : palabras(fila[2].toString(), excluidas)) {
                SQLQuery q = Helper.createSQLQuery(INSERT_PALABRA);
                q.setLong("cindividuo", cindividuo);
                q.setLong("calterna", calterna);
                q.setString("palabra", palabra);
                q.executeUpdate();
            }
        }
    }

    /** Rehace TOFACNUMERONOMBRES: cuantas palabras tiene cada nombre. */
    public void refreshCountOfNamesById() throws Exception {
        // Deleting before the insert-select makes the counts reflect only the current
        // TOFACPALABRAS.
        Helper.createSQLQuery("delete from TOFACNUMERONOMBRES").executeUpdate();
        Helper.createSQLQuery(CONTEO).executeUpdate();
    }

    /**
     * Busca a la persona en la lista: hay acierto cuando las palabras comunes son mas de la mitad de las del
     * nombre de la lista y de las de la persona. Cada acierto queda en TOFACLOGACIERTOS (proceso I).
     */
    public boolean findIndividual(String name, String lastName, String user, String id, Integer cpersona) throws Exception {
        // The last name comes before the first name, and null parts become empty. If nothing
        // survives the filter the method returns false, with no query and no log row.
        Set<String> palabras = palabras((lastName == null ? "" : lastName) + " " + (name == null ? "" : name), palabrasExcluidas());
        if (palabras.isEmpty()) {
            return false;
        }
        SQLQuery q = Helper.createSQLQuery(COINCIDENCIAS);
        q.setParameterList("palabras", palabras);
        // Every hit from one call shares this database timestamp, and socurrencia keeps their keys
        // distinct.
        Timestamp fingreso = ApplicationDates.getInstance().getDataBaseTimestamp();
        int ocurrencia = ultimaOcurrencia(user, fingreso);
        boolean encontrado = false;
        for (Object o : q.list()) {
            Object[] fila = (Object[]) o;
            int comunes = ((Number) fila[2]).intValue();
            // The larger of the two word counts is used, so both the list name and the person must
            // be more than half covered.
            int total = Math.max(((Number) fila[3]).intValue(), palabras.size());
            BigDecimal porcentaje = new BigDecimal(comunes * 100).divide(new BigDecimal(total), 2, RoundingMode.HALF_UP);
            // This requires strictly more than half. With 3 common words out of 4, 6 > 4 is a hit
            // at 75.00; with 2 out of 4 it is not. The percentage is rounded HALF_UP to two
            // places, so 2 out of 3 gives 66.67.
            if (comunes * 2 <= total) {
                continue;
            }
            TofaclogsuccessKey pk = new TofaclogsuccessKey();
            pk.setCusuario(user);
            pk.setFingreso(fingreso);
            pk.setSocurrencia(++ocurrencia);
            Tofaclogsuccess acierto = new Tofaclogsuccess();
            acierto.setPk(pk);
            acierto.setCindividuo(BeanManager.convertObject(fila[0], Long.class));
            acierto.setCidentidadalterna(BeanManager.convertObject(fila[1], Long.class));
            acierto.setCpersona(cpersona);
            acierto.setIdentificacion(id);
            acierto.setPorcentaje(porcentaje);
            acierto.setProceso("I");
            Helper.saveOrUpdate(acierto);
            encontrado = true;
        }
        return encontrado;
    }

    /**
     * Revisa a todas las personas vigentes contra la lista con LoadThreadBlackList (un hilo por persona),
     * espera a que terminen y devuelve cuantas personas tuvieron aciertos.
     */
    public int batchSearchProcess(String user, Timestamp systemDate) throws Exception {
        LoadThreadBlackList lote = new LoadThreadBlackList(user, systemDate);
        lote.start();
        lote.join();
        // Any PermutationBlackListValidation thread still alive and tied to this batch is joined,
        // so the count below runs after those threads finish.
        for (Thread hilo : Thread.getAllStackTraces().keySet()) {
            if (hilo instanceof PermutationBlackListValidation
                    && ((PermutationBlackListValidation) hilo).procesoThreadBLackList == lote) {
                hilo.join();
            }
        }
        SQLQuery q = Helper.createSQLQuery(ENCONTRADOS);
        q.setString("cusuario", user);
        // Only rows whose FINGRESO equals systemDate exactly are counted.
        q.setTimestamp("fingreso", systemDate);
        return ((Number) q.uniqueResult()).intValue();
    }

    private DelimitedFileParser abrir(String parametro, String[] campos) throws Exception {
        ParameterHelper ph = ParameterHelper.getInstance();
        // The path is the SDN_PATH value, the platform separator, then the file name stored under
        // the given parameter, both read for this company. The delimiter and quote character come
        // from ProcessOfacPepConsep.
        String archivo = ph.obtainParameterText("SDN_PATH", company) + File.separator + ph.obtainParameterText(parametro, company);
        DelimitedFileParser parser = new DelimitedFileParser(archivo, ProcessOfacPepConsep.getDelimiter(), campos.length,
                ProcessOfacPepConsep.getQuotation());
        parser.setFieldNames(campos);
        parser.initProcess();
        return parser;
    }

    // Campos de la linea sin espacios y con -0- como null; null si la linea no es un registro (vacia o final de archivo)
    private Map<String, String> leer(DelimitedFileParser parser) throws Exception {
        if (parser.getLine().trim().length() == 0) {
            return null;
        }
        Map<String, String> campos = parser.readLineByName();
        for (Map.Entry<String, String> e : campos.entrySet()) {
            String valor = e.getValue() == null ? null : e.getValue().trim();
            e.setValue(DelimitedFileParser.nullIfValue(valor, NULO));
        }
        // Requiring an all-digit ent_num skips header or trailer lines and keeps Long.valueOf on
        // this field from failing in the loaders.
        String codigo = campos.get("ent_num");
        return codigo != null && codigo.matches("\\d+") ? campos : null;
    }

    private Set<String> palabrasExcluidas() {
        Set<String> excluidas = new HashSet<String>();
        for (Object p : Helper.createSQLQuery(EXCLUDE_WORDS).list()) {
            if (p != null) {
                // Values are trimmed and upper-cased to compare with the upper-case words from
                // palabras. The table is reread on every call, so findIndividual queries it each
                // time.
                excluidas.add(p.toString().trim().toUpperCase());
            }
        }
        return excluidas;
    }

    // Palabras distintas del nombre, en mayusculas, sin signos, de mas de 2 letras y no excluidas
    private Set<String> palabras(String nombre, Set<String> excluidas) {
        Set<String> palabras = new LinkedHashSet<String>();
        // Punctuation becomes spaces, so "O'BRIEN" splits into O and BRIEN, and the 3-letter
        // minimum then drops O. A hyphen is not in the list, so hyphenated names stay whole. The
        // LinkedHashSet keeps the first occurrence of each word in its original order.
        for (String p : mayusculas(nombre).replaceAll("[,&.'/:;\"()]", " ").split("\\s+")) {
            if (p.length() > 2 && !excluidas.contains(p)) {
                palabras.add(p);
            }
        }
        return palabras;
    }

    private int ultimaOcurrencia(String user, Timestamp fingreso) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_OCURRENCIA);
        utilHB.setString("cusuario", user);
        utilHB.setTimestamp("fingreso", fingreso);
        Object max = utilHB.getObject();
        // With no earlier rows this returns 0, so the first hit gets occurrence 1.
        return max == null ? 0 : ((Number) max).intValue();
    }

    private String mayusculas(String texto) {
        // Null passes through unchanged, so loaders store a null name as null instead of failing.
        return texto == null ? null : texto.trim().toUpperCase();
    }
}
