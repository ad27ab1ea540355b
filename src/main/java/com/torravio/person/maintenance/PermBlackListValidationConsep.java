/*
 * Checks a name or an identification against the Tpersonconsep list. validateId runs a direct
 * lookup by identification and treats any lookup failure as no match. validateName cleans the
 * name, drops words shorter than three characters and those stored in TOFACPALABRASEXCLUIR. For
 * fewer than seven remaining words it builds one LIKE criterion per ordering, joins them with or,
 * and reports whether any row matches.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

public class PermBlackListValidationConsep {

    private String namePerson = "";

    private String identificacion = "";
 
    private static final String EXCLUDE_WORDS = "select  PALABRAEXCLUIR from  TOFACPALABRASEXCLUIR ";

    private static final String PERSON_CONSEP = "from com.torravio.hb.persistence.person.Tpersonconsep tpc WHERE tpc.pk.identificacion = :identificacion";

    private static final String HEAD_CONSEP = "from com.torravio.hb.persistence.person.Tpersonconsep tpc WHERE ";

    /**
     * Each criterion is this prefix plus the words joined by %, so the full name must contain the
     * words in that order with anything between them.
     */
    private static final String CRITERIA_CONSEP = " concat(concat(tpc.nombres, ' '), tpc.apellidos) like '";

    public PermBlackListValidationConsep(String identificacion, String nombreIndividuo) {

        this.namePerson = nombreIndividuo;
        this.identificacion = identificacion;
    }

    /*
     * Builds one LIKE criterion for every ordering of the given words
     */
    private List<String> genPermutation(String combNombreLegal) {

        List<String> permutacionNombres = new LinkedList<String>();

        // Commas become spaces and the text is split on single spaces; each ordering is rejoined
        // with commas so getPermutation can turn those commas into % wildcards.
        String nombreAux = combNombreLegal.trim();

        nombreAux = nombreAux.replaceAll(",", " ");

        String[] validWordsList;
        validWordsList = nombreAux.split(" ");

        LinkedList<String> conjunto = new LinkedList<String>();
        for (String nombre : validWordsList) {

            conjunto.add(nombre);
        }

        IteratorPermutationsList it = new IteratorPermutationsList(conjunto);
        Iterator<LinkedList<String>> iterable = it.iterator();

        while (iterable.hasNext()) {
            LinkedList<String> listares = iterable.next();
            // For the words PEREZ and JUAN the two orderings give like 'PEREZ%JUAN' and like
            // 'JUAN%PEREZ'.
            String nombComb = StringUtils.join(listares, ",");

            String cadenaSql = getPermutation(nombComb);
            if (cadenaSql != null) {
                permutacionNombres.add(cadenaSql);
            }
        }
        return permutacionNombres;
    }

    /*
     * Adds every combination of the words, of the given depth, joined by spaces
     */
    public static void comb(List<String> b, List<String> solutions, final int depth) {

        IteradorCombinationsList it = new IteradorCombinationsList(b, depth);
        Iterator<LinkedList<String>> iterable = it.iterator();
        while (iterable.hasNext()) {
            LinkedList<String> listares = iterable.next();

            String nombCom = StringUtils.join(listares, " ");

            solutions.add(nombCom);

        }
    }

    public String getPermutation(String perNombre) {
        // For example, ANA,MARIA becomes the criterion ending in like 'ANA%MARIA'.
        String respuesta = CRITERIA_CONSEP + perNombre.replaceAll(",", "%") + "'";
        return respuesta;
    }

    /*
     * remove invalid words "DE" "EL" "LOS" "LA LAS"
     */
    public void removeInvalidWords(List<String> nombreLegalList) {

        // removeAll drops every occurrence and compares with equals, so only exact upper-case
        // matches are removed.
        List<String> invalidWords = new LinkedList<String>();
        invalidWords.add("DE");
        invalidWords.add("EL");
        invalidWords.add("LA");
        invalidWords.add("LOS");
        invalidWords.add("LAS");
        nombreLegalList.removeAll(invalidWords);
    }

    /**
     * Keeps words of three or more characters in their original order; empty strings left by
     * splitting on repeated spaces also fall out here.
     */
    private List<String> removeShortWorld(List<String> nombreLegalList) {

        List<String> validWords = new LinkedList<String>();

        for (String nombre : nombreLegalList) {
            if (nombre.length() > 2) {
                validWords.add(nombre);
            }
        }
        return validWords;
    }

    /*
     * remove the words listed in TOFACPALABRASEXCLUIR
     */
    private List<String> removeNoValidWorld(List<String> nombreLegalList) {

        List<String> validWords = new LinkedList<String>();

        validWords.addAll(nombreLegalList);

        // The exclusion list is read from the database on every call, and matching is exact and
        // case-sensitive through removeAll.
        SQLQuery queryWords = Helper.createSQLQuery(EXCLUDE_WORDS);
        queryWords.addScalar("PALABRAEXCLUIR", StandardBasicTypes.STRING);
        @SuppressWarnings("unchecked")
        List<String> noValidWords = queryWords.list();
        if (noValidWords != null) {
            validWords.removeAll(noValidWords);
        }

        return validWords;
    }

    /*
     * Builds the LIKE criteria for all combinations and their orderings
     */
    private List<String> genAllCombination(List<String> nombreLegalList) {

        List<String> genAllComList = new LinkedList<String>();

        List<String> genAllPermuta = new LinkedList<String>();

        comb(nombreLegalList, genAllComList, nombreLegalList.size());

        for (String names : genAllComList) {
            List<String> genPermutation = new LinkedList<String>();
            genPermutation = genPermutation(names);
            genAllPermuta.addAll(genPermutation);
        }

        return genAllPermuta;

    }

    /**
     * Deletes commas, ampersands, periods, apostrophes, slashes and colons and collapses
     * whitespace runs into one space, so O'NEIL, J.R. becomes ONEIL JR; leading or trailing spaces
     * remain.
     */
    private String removeNoValidSymbols(String nombreIndividuo) {

        String removeNoValidSymbols = nombreIndividuo;
        removeNoValidSymbols = removeNoValidSymbols.replaceAll(",", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll("&", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll("\\.", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll("'", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll("/", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll(":", "");
        removeNoValidSymbols = removeNoValidSymbols.replaceAll("\\s\\s+", " ");
        return removeNoValidSymbols;
    }

    public boolean proccessName() {

        boolean existConsep = false;
        LinkedList<String> perm = null;

        List<String> nombreLegalList = new LinkedList<String>();

        String nombreIndividuo = this.namePerson;

        nombreIndividuo = removeNoValidSymbols(nombreIndividuo);

        nombreLegalList.addAll(Arrays.asList(nombreIndividuo.split(" ")));

        /*
         * remove short palabras (less than 3 letters)
         */
        nombreLegalList = removeShortWorld(nombreLegalList);

        /*
         * remove invalid words TOFACPALABRASEXCLUIR
         */
        nombreLegalList = removeNoValidWorld(nombreLegalList);

        // With seven or more words no criteria are built and the query string stays null; six
        // words alone already have 720 orderings.
        if (nombreLegalList.size() < 7) {

            perm = (LinkedList) genAllCombination(nombreLegalList);

        }

        String sqlOfac = null;

        if (perm != null) {
            // Criteria are joined with or, so a match on any single ordering counts as found.
            sqlOfac = HEAD_CONSEP + StringUtils.join(perm, " or ");
        }

        UtilHB utilhb = new UtilHB(sqlOfac);

        try {
            List<?> lista = (List<?>) utilhb.getList();
            existConsep = (lista != null && !lista.isEmpty());
        } catch (Exception e) {
            if (sqlOfac != null) {
                throw new IllegalStateException("Name screening query could not be executed", e);
            }
        }
        return existConsep;
    }

    private boolean processId(String id) {
        boolean existConsep = false;

        UtilHB utilHb = new UtilHB();

        utilHb.setSentence(PERSON_CONSEP);
        utilHb.setString("identificacion", id);

        List<?> lista = null;

        try {
            lista = (List<?>) utilHb.getList();
        } catch (Exception e) {

            // Any failure of the lookup is treated the same as finding no row.
            lista = null;
        }

        // True when at least one row has exactly this identification.
        existConsep = lista != null && !lista.isEmpty();
        return existConsep;
    }

    public boolean validateName() {
        return this.proccessName();
    }

    public boolean validateId() {
        return this.processId(this.identificacion);

    }
}
