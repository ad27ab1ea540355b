/*
 * Checks a person against control lists and returns an HTML report of any matches. executeNormal
 * reads the identification and name fields from the Detail, then calls
 * procesarValidacionListasControl. That method builds two pieces of shared state from either a
 * legal name or up to four personal-name words: a plain upper-case full name, and a text-search
 * expression of brace-wrapped words. It then runs the list searches in a fixed order. Each search
 * appends one HTML table to resultadoHTML, either its match rows or a single "no matches" line.
 * The boolean result is true when any search found at least one row.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ValidarListasControl extends MaintenanceCommand {

    protected static final Logger LOGGER = TorravioLogger.getLogger();

    private static final long serialVersionUID = 1L;

    /**
     * Collects the section tables of one run. It is reset only in executeNormal, so
     * procesarValidacionListasControl needs executeNormal (or an equivalent initialisation) to
     * have run first, or the search methods have no builder to append to.
     */
    private StringBuilder resultadoHTML;

    /**
     * Tail of the outer filter: appended verbatim after "where porcentaje " in the list queries.
     * It must therefore be text that completes a comparison, and it is read from the "basesneg"
     * properties on every validation.
     */
    private String porcentajeCoincidencias = "";

    /**
     * Appended verbatim right after the CONTAINS call in the name branch of
     * generarCadenaCondicion. When it is empty, that branch becomes "1 = 0" and name searches
     * return nothing.
     */
    private String porcentajeCoincidenciasBase = "";

    /**
     * Text-search expression shaped like "({PEREZ},{GOMEZ})". It is grown word by word by
     * generarCadenaParametro, so one instance should not run two validations at once.
     */
    private String strCondicionEspecial;

    /**
     * Plain full name with single spaces, upper-cased before the searches. It is embedded as a
     * quoted literal in the similarity call, with quotes doubled.
     */
    private String nombreCompleto = "";

    /**
     * Count of non-blank name words accepted by generarCadenaParametro in the current run.
     */
    private int numPalabras;

    private static final String CAMPO_NOMBRE = "nombre";

    private static final String MARCAINITABLA = "<table border=1>";

    private static final String MARCAFINTABLA = "</table>";

    private static final String MARCAINIFILA = "<tr>";

    private static final String MARCAINICOLUM = "<td>";

    private static final String MARCAFINFILA = "</tr>";

    private static final String MARCAFINCOLUM = "</td>";

    private static final String TOTALREGISTROS = "TOTAL REGISTROS: ";

    private static final String COLSPAN04 = "<td colspan=\"4\">";

    private static final String MARCASALTOLINEA = "<br>";

    private static final String NOCOINCIDENCIAS = "--> NO SE ENCONTRARON COINCIDENCIAS";

    private static final String COLIDENTIFICACION = "IDENTIFICACION";

    private static final String HQL_SERIE_BLOQUEADA = "select o.fproceso, o.cedula from tcedulasbloqueadas o "
            + "where cedula = :identificacion";

    /**
     * Despite the HQL prefix, these strings are run as native SQL through createSQLQuery. This
     * select yields four columns (identification, name, cause, source). Callers append a fifth
     * column named porcentaje before the FROM clause.
     */
    private static final String HQL_PERSONA_LISTA_CONTROL1 = "select /*+ INDEX(o IDX01TPERBOL)*/ o.identificacion, o.nombre, o.causal, o.fuente ";

    private static final String HQL_PERSONA_LISTA_CONTROL2 = "from TPERSONASBOLETINADAS o ";

    private static final String HQL_PERSONA_PUBLICA_EXPUESTA = "select o.identificacion, o.nombre, o.cargo from TPERSONASEXPOSICIONPUBLICA o "
            + "where identificacion = :identificacion";

    /**
     * Metodo que hace la búsqueda por identificación ó nombre
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        try {
            // Starts a fresh report so that tables from an earlier call on this instance are not
            // carried over.
            this.resultadoHTML = new StringBuilder("");
            String identificacion = pDetail.findFieldByNameCreate(COLIDENTIFICACION).getStringValue();
            String nombreLegal = pDetail.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
            String apellidoPaterno = pDetail.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
            String apellidoMaterno = pDetail.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
            String primerNombre = pDetail.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
            String segundoNombre = pDetail.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
            // A true result stores the accumulated builder itself in _LC_COINCIDENCIAS. A false
            // result stores an empty string, even though "no matches" tables may have been written
            // to resultadoHTML.
            if (procesarValidacionListasControl(identificacion, apellidoPaterno, apellidoMaterno, primerNombre,
                    segundoNombre, nombreLegal)) {
                pDetail.findFieldByNameCreate("_LISTAS_CONTROL").setValue(true);
                pDetail.findFieldByNameCreate("_LC_COINCIDENCIAS").setValue(this.resultadoHTML);
            } else {
                pDetail.findFieldByNameCreate("_LISTAS_CONTROL").setValue(false);
                pDetail.findFieldByNameCreate("_LC_COINCIDENCIAS").setValue("");
            }
        } catch (Exception e) {
            // Logs and rethrows the exception, so the caller still sees the failure.
            LOGGER.warn("barrerBloques: " + e.getMessage(), e);
            throw e;
        }
        return pDetail;
    }

    /**
     * Builds the single-cell table used when a section has no rows: the section label followed by
     * NOCOINCIDENCIAS, then a <br>. Each tag is followed by a carriage return (char 13), as in
     * every table here.
     */
    private String tablaNoCoincidencias(String Tabla) throws Exception {
        StringBuilder strHTML = new StringBuilder("");
        strHTML.append(MARCAINITABLA).append((char) 13);
        strHTML.append(MARCAINIFILA).append((char) 13);
        strHTML.append(MARCAINICOLUM).append(Tabla.concat(NOCOINCIDENCIAS)).append(MARCAFINCOLUM).append((char) 13);
        strHTML.append(MARCAFINFILA).append((char) 13);
        strHTML.append(MARCAFINTABLA).append((char) 13);
        strHTML.append(MARCASALTOLINEA).append((char) 13);
        return strHTML.toString();
    }

    /**
     * Busca la identificación en las cédulas bloqueadas y agrega el resultado en HTML.
     */
    private int buscarSeriesBloqueadas(final String identificacion) throws Exception {
        // Binds the identification as a named parameter. Every row found counts, so this section
        // can report several rows, unlike the two list searches below.
        ScrollableResults rsdatos = null;
        int intNumeroCoincidencias = 0;
        final SQLQuery sql = Helper.getSession().createSQLQuery(HQL_SERIE_BLOQUEADA);
        sql.setString("identificacion", identificacion);
        sql.setReadOnly(true);
        try {
            rsdatos = sql.scroll();
            String fproceso = "";
            String cidentificacion = "";
            final StringBuilder cadenaHTML = new StringBuilder("");
            cadenaHTML.append(MARCAINITABLA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append("<td colspan=\"2\">").append("SERIES BLOQUEADAS").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("FPROCESO").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("CEDULA").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            // Column 0 is the process date and column 1 is the identification. Both are trimmed
            // text.
            while (rsdatos.next()) {
                fproceso = rsdatos.get(0).toString().trim();
                cidentificacion = rsdatos.get(1).toString().trim();
                cadenaHTML.append(MARCAINIFILA).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(fproceso).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(cidentificacion).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAFINFILA).append((char) 13);
                intNumeroCoincidencias++;
            }
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append("<td colspan=\"2\">").append(TOTALREGISTROS.concat(Integer.toString(intNumeroCoincidencias)))
                    .append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAFINTABLA).append((char) 13);
            cadenaHTML.append(MARCASALTOLINEA).append((char) 13);
            // The header and total rows are built even when nothing matched. Only on zero matches
            // is the builder thrown away in favour of the "no matches" table.
            if (intNumeroCoincidencias > 0) {
                this.resultadoHTML.append(cadenaHTML.toString());
            }
            else {
                this.resultadoHTML.append(tablaNoCoincidencias("[SERIES BLOQUEADAS] "));
            }
        }
        finally {
            // Closes the cursor whether or not the loop or the HTML building throws.
            if (rsdatos != null)
                rsdatos.close();
        }
        return intNumeroCoincidencias;
    }

    /**
     * Busca coincidencias por identificación o nombre en la lista de cuentas inhabilitadas.
     */
    private int buscarPersonaInhabilitada(final String identificacion) throws Exception {
        ScrollableResults rsdatos = null;
        int intNumeroCoincidencias = 0;
        // Two conditions feed one UNION ALL. The first passes an empty identification, which
        // forces the name branch gated by the base threshold. The second passes the identification
        // with no threshold, so it matches by identification, or becomes "1 = 0" when the
        // identification is empty.
        final String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "INHBLT", "SI", CAMPO_NOMBRE,
                this.porcentajeCoincidenciasBase);
        final String strConsulta2 = generarCadenaCondicion(strCondicionEspecial, identificacion, "INHBLT", "SI",
                CAMPO_NOMBRE, "");
        // The query scores name rows with fPorcentajeCoincidencia against nombreCompleto, and
        // gives identification rows a fixed score of 100. It keeps rows whose porcentaje passes
        // the configured filter, orders them descending, and keeps rownum = 1. So at most one row
        // comes back, and this method returns 0 or 1. An identification hit that passes the filter
        // outranks every name hit scored below 100.
        String AuxConsulta = "select * from (select *  from  (select * from ( ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL1;
        AuxConsulta += ", " + "pckstringfunctions.fPorcentajeCoincidencia(" + CAMPO_NOMBRE + " ,'"
                + StringUtils.replace(this.nombreCompleto, "'", "''") + "',  1) porcentaje ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL2;
        AuxConsulta += strConsulta1;
        AuxConsulta += " union all ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL1 + ",100 " + HQL_PERSONA_LISTA_CONTROL2;
        AuxConsulta += strConsulta2;
        AuxConsulta += " ) a where porcentaje " + porcentajeCoincidencias + ") ";
        AuxConsulta += " order by porcentaje desc )";
        AuxConsulta += " where   rownum = 1 ";
        final SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
        sql.setReadOnly(true);
        try {
            rsdatos = sql.scroll();
            String indentif;
            String nombres = "";
            String causal = "";
            String fuente = "";
            final StringBuilder cadenaHTML = new StringBuilder("");
            cadenaHTML.append(MARCAINITABLA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(COLSPAN04).append("CUENTAS INHABILITADAS").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append(COLIDENTIFICACION).append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("NOMBRE").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("CAUSAL").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("FUENTE").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            // Each column may be null. A null becomes an empty cell rather than the text "null".
            while (rsdatos.next()) {
                if (rsdatos.get(0) != null)
                    indentif = rsdatos.get(0).toString().trim();
                else
                    indentif = "";
                if (rsdatos.get(1) != null)
                    nombres = rsdatos.get(1).toString().trim();
                else
                    nombres = "";
                if (rsdatos.get(2) != null)
                    causal = rsdatos.get(2).toString().trim();
                else
                    causal = "";
                if (rsdatos.get(3) != null)
                    fuente = rsdatos.get(3).toString().trim();
                else
                    fuente = "";
                cadenaHTML.append(MARCAINIFILA).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(indentif).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(nombres).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(causal).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(fuente).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAFINFILA).append((char) 13);
                intNumeroCoincidencias++;
            }
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(COLSPAN04).append(TOTALREGISTROS.concat(Integer.toString(intNumeroCoincidencias)))
                    .append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAFINTABLA).append((char) 13);
            cadenaHTML.append(MARCASALTOLINEA).append((char) 13);
            // A match adds the full four-column table; no match adds the labelled "no matches"
            // table. Either way, resultadoHTML gains exactly one table from this call.
            if (intNumeroCoincidencias > 0) {
                this.resultadoHTML.append(cadenaHTML.toString());
            }
            else {
                this.resultadoHTML.append(tablaNoCoincidencias("[CUENTAS INHABILITADAS] "));
            }
        }
        finally {
            if (rsdatos != null)
                rsdatos.close();
        }
        return intNumeroCoincidencias;
    }

    /**
     * Busca coincidencias por identificación o nombre en la lista de personas insolventes.
     */
    private int buscarPersonaInsolvente(final String identificacion) throws Exception {
        ScrollableResults rsdatos = null;
        int intNumeroCoincidencias = 0;
        // Same query shape as buscarPersonaInhabilitada, but filtered to list code INSLVT. It also
        // returns at most one row, because of rownum = 1.
        final String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "INSLVT", "SI", CAMPO_NOMBRE,
                this.porcentajeCoincidenciasBase);
        final String strConsulta2 = generarCadenaCondicion(strCondicionEspecial, identificacion, "INSLVT", "SI",
                CAMPO_NOMBRE, "");
        
        // The UNION ALL pairs a name-similarity branch with an identification branch scored 100.
        // The outer filter, descending order and rownum = 1 keep only the best row.
        String AuxConsulta = "select * from (select *  from  (select * from ( ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL1;
        AuxConsulta += ", " + "pckstringfunctions.fPorcentajeCoincidencia(" + CAMPO_NOMBRE + " ,'"
                + StringUtils.replace(this.nombreCompleto, "'", "''") + "',  1) porcentaje ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL2;
        AuxConsulta += strConsulta1;
        AuxConsulta += " union all ";
        AuxConsulta += HQL_PERSONA_LISTA_CONTROL1 + ",100 " + HQL_PERSONA_LISTA_CONTROL2;
        AuxConsulta += strConsulta2;
        AuxConsulta += " ) a where porcentaje " + porcentajeCoincidencias + ") ";
        AuxConsulta += " order by porcentaje desc )";
        AuxConsulta += " where   rownum = 1 ";
        final SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
        sql.setReadOnly(true);
        try {
            rsdatos = sql.scroll();
            String indentif;
            String nombres = "";
            String causal = "";
            String fuente = "";
            final StringBuilder cadenaHTML = new StringBuilder("");
            cadenaHTML.append(MARCAINITABLA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(COLSPAN04).append("PERSONAS INSOLVENTES").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append(COLIDENTIFICACION).append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("NOMBRE").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("CAUSAL").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("FUENTE").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            while (rsdatos.next()) {
                if (rsdatos.get(0) != null)
                    indentif = rsdatos.get(0).toString().trim();
                else
                    indentif = "";
                if (rsdatos.get(1) != null)
                    nombres = rsdatos.get(1).toString().trim();
                else
                    nombres = "";
                if (rsdatos.get(2) != null)
                    causal = rsdatos.get(2).toString().trim();
                else
                    causal = "";
                if (rsdatos.get(3) != null)
                    fuente = rsdatos.get(3).toString().trim();
                else
                    fuente = "";
                cadenaHTML.append(MARCAINIFILA).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(indentif).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(nombres).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(causal).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(fuente).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAFINFILA).append((char) 13);
                intNumeroCoincidencias++;
            }
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(COLSPAN04).append(TOTALREGISTROS.concat(Integer.toString(intNumeroCoincidencias)))
                    .append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAFINTABLA).append((char) 13);
            cadenaHTML.append(MARCASALTOLINEA).append((char) 13);
            // Appends either the match table or the "[PERSONAS INSOLVENTES]" no-match table,
            // keeping one table per section.
            if (intNumeroCoincidencias > 0) {
                this.resultadoHTML.append(cadenaHTML.toString());
            }
            else {
                this.resultadoHTML.append(tablaNoCoincidencias("[PERSONAS INSOLVENTES] "));
            }
        }
        finally {
            if (rsdatos != null)
                rsdatos.close();
        }
        return intNumeroCoincidencias;
    }

    /**
     * Looks up only by exact identification, with no name matching. Every matching row is listed
     * and counted.
     */
    private int buscarPersonaPublicaExpuesta(final String identificacion) throws Exception {
        ScrollableResults rsdatos = null;
        int intNumeroCoincidencias = 0;
        final SQLQuery sql = Helper.getSession().createSQLQuery(HQL_PERSONA_PUBLICA_EXPUESTA);
        sql.setString("identificacion", identificacion);
        sql.setReadOnly(true);
        try {
            rsdatos = sql.scroll();
            String cidentificacion = "";
            String nombre = "";
            String cargo = "";
            final StringBuilder cadenaHTML = new StringBuilder("");
            cadenaHTML.append(MARCAINITABLA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append("<td colspan=\"3\">").append("PERSONA PUBLICAMENTE EXPUESTA").append(MARCAFINCOLUM)
                    .append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append(COLIDENTIFICACION).append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("NOMBRE").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAINICOLUM).append("CARGO").append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            // Columns are identification, name and position. Nulls become empty cells.
            while (rsdatos.next()) {
                if (rsdatos.get(0) != null)
                    cidentificacion = rsdatos.get(0).toString().trim();
                else
                    cidentificacion = "";
                if (rsdatos.get(1) != null)
                    nombre = rsdatos.get(1).toString().trim();
                else
                    nombre = "";
                if (rsdatos.get(2) != null)
                    cargo = rsdatos.get(2).toString().trim();
                else
                    cargo = "";
                cadenaHTML.append(MARCAINIFILA).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(cidentificacion).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(nombre).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAINICOLUM).append(cargo).append(MARCAFINCOLUM).append((char) 13);
                cadenaHTML.append(MARCAFINFILA).append((char) 13);
                intNumeroCoincidencias++;
            }
            cadenaHTML.append(MARCAINIFILA).append((char) 13);
            cadenaHTML.append("<td colspan=\"3\">").append(TOTALREGISTROS.concat(Integer.toString(intNumeroCoincidencias)))
                    .append(MARCAFINCOLUM).append((char) 13);
            cadenaHTML.append(MARCAFINFILA).append((char) 13);
            cadenaHTML.append(MARCAFINTABLA).append((char) 13);
            cadenaHTML.append(MARCASALTOLINEA).append((char) 13);
            // Like the other sections, this appends exactly one table per call: the match table or
            // the no-match line.
            if (intNumeroCoincidencias > 0) {
                this.resultadoHTML.append(cadenaHTML.toString());
            }
            else {
                this.resultadoHTML.append(tablaNoCoincidencias("[PERSONAS PUBLICAMENTE EXPUESTAS] "));
            }
        }
        finally {
            if (rsdatos != null)
                rsdatos.close();
        }
        return intNumeroCoincidencias;
    }

    /**
     * Resets the shared name state, then fills it from either the legal name or the four
     * personal-name words. It runs the searches only when the resulting full name is non-blank.
     * With all names blank it returns false without querying and leaves resultadoHTML unchanged.
     */
    public boolean procesarValidacionListasControl(final String identificacion, final String apellidoPaterno,
            final String apellidoMaterno, final String primerNombre, final String segundoNombre, String nombrelegal)
            throws Exception {
        int encontrados = 0;
        int total = 0;
        try {
            this.porcentajeCoincidencias = "";
            final PropertiesHandler ph1 = new PropertiesHandler("basesneg");
            boolean bolListasControl = false;
            this.nombreCompleto = "";
            this.strCondicionEspecial = "";
            // A non-null legal name takes priority, even if personal names are also supplied. It
            // uses the "_jur" thresholds and converts spaces into block separators. For example,
            // "ACME SA" becomes the expression "({ACME},{SA})".
            if (nombrelegal != null) {
                this.nombreCompleto = nombrelegal;
                this.porcentajeCoincidencias = ph1.getStringValue("lc_porcentaje_coincidencia_jur");
                this.strCondicionEspecial = "({" + normalizarNombreLegal(nombrelegal.trim()) + "})";
                this.porcentajeCoincidenciasBase = ph1.getStringValue("lc_porcentaje_coincidencia_base_jur");
            }
            else {
                // Personal names are processed in a fixed order: paternal surname, maternal
                // surname, first name, second name. A word found in the configured short-word list
                // is blanked before it is added, so it joins neither the full name nor the search
                // expression.
                final String[] arrPalabras = new String[4];
                arrPalabras[0] = apellidoPaterno;
                arrPalabras[1] = apellidoMaterno;
                arrPalabras[2] = primerNombre;
                arrPalabras[3] = segundoNombre;
                this.numPalabras = 0;
                // The opening parenthesis must be in place before the loop. generarCadenaParametro
                // reads the last character of strCondicionEspecial to decide whether to add a
                // comma.
                strCondicionEspecial = "(";
                for (int i = 0; i < 4; i++) {
                    if (verificarPalabrasEspeciales(arrPalabras[i])) {
                        arrPalabras[i] = "";
                    }
                    // Worked example: PEREZ, GOMEZ, ANA, LUISA (none blanked) give nombreCompleto
                    // "PEREZ GOMEZ ANA LUISA" and expression "({PEREZ},{GOMEZ},{ANA},{LUISA})",
                    // with numPalabras 4.
                    this.nombreCompleto += generarCadenaParametro(arrPalabras[i], i);
                }
                strCondicionEspecial += ")";
                if (this.numPalabras == 2) {
                    this.porcentajeCoincidencias = ph1.getStringValue("lc_porcentaje_coincidencia_nat");
                }
                else {
                    this.porcentajeCoincidencias = ph1.getStringValue("lc_porcentaje_coincidencia_nat");
                }
                // Natural persons read the "_nat" base threshold for the name branch of each list
                // query.
                this.porcentajeCoincidenciasBase = ph1.getStringValue("lc_porcentaje_coincidencia_base_nat");
            }

            // Upper-casing and trimming happen after concatenation. This removes the trailing
            // space left when the last non-blank word was not the second name.
            this.nombreCompleto = this.nombreCompleto.toUpperCase().trim();
            if (this.nombreCompleto.length() > 0) {
                // Searches run in report order: disabled accounts, blocked series, insolvent
                // persons. They use the same identification, and their counts are summed.
                encontrados = buscarPersonaInhabilitada(identificacion);
                total += encontrados;
                encontrados = buscarSeriesBloqueadas(identificacion);
                total += encontrados;
                encontrados = buscarPersonaInsolvente(identificacion);
                total += encontrados;
                // The publicly-exposed check runs only for natural persons, so a legal-name report
                // has three sections.
                if(nombrelegal == null)
                {
                    encontrados = buscarPersonaPublicaExpuesta(identificacion);
                    total += encontrados;
                }
                if (total > 0) {
                    bolListasControl = true;
                }
            }
            return bolListasControl;
        }
        catch (Exception er) {
            LOGGER.warn("validarListasControl: " + er.getMessage(), er);
            throw er;
        }
    }

    /**
     * Returns the word plus a trailing space (none at position 3), or an empty string for a null
     * or blank word. As a side effect it counts the word and appends "{WORD}" to
     * strCondicionEspecial. strCondicionEspecial must already be non-empty, because its last
     * character is read.
     */
    public String generarCadenaParametro(final String palabra, final int posicion) {
        String strRetorna = "";
        String strEspacio = " ";
        String strSeparador = ",";
        final String strSeparadorBloqueComienzo = "{";
        final String strSeparadorBloqueFinal = "}";
        final int strCondicionEspecialLen = strCondicionEspecial.length();
        if (posicion == 0)
            strSeparador = "";

        // No comma is added right after "(" or ",". This keeps the list well formed when leading
        // words are blank. For example, with a blank paternal surname, GOMEZ is appended as
        // "({GOMEZ}" rather than "(,{GOMEZ}".
        if (strCondicionEspecial.substring(strCondicionEspecialLen - 1, strCondicionEspecialLen).compareTo("(") == 0
                || strCondicionEspecial.substring(strCondicionEspecialLen - 1, strCondicionEspecialLen).compareTo(",") == 0)
            strSeparador = "";

        if (posicion == 3)
            strEspacio = "";
        // Only non-blank words count and enter the expression. Each enters trimmed and
        // upper-cased, while the returned text keeps the caller's case.
        if (palabra != null && palabra.trim().compareToIgnoreCase("") != 0) {
            strRetorna = palabra.trim() + strEspacio;
            this.numPalabras++;
            strCondicionEspecial += strSeparador + strSeparadorBloqueComienzo + palabra.trim().toUpperCase()
                    + strSeparadorBloqueFinal;
        }
        return strRetorna;
    }

    /**
     * The parameter strCondicionEspecial shadows the field of the same name; callers pass the
     * field's value. Trace for INHBLT, "SI", an empty identification and threshold tail T: "where
     * CLISTACONTROL = 'INHBLT' and fhasta = fncfhasta and (contains(nombre, '(...)', 1)T)".
     */
    public String generarCadenaCondicion(final String strCondicionEspecial, final String identificacion,
            final String listacontrol, final String fecha, final String strNombreCampo, final String coincidencias) {
        String strCondicion = "where ";
        if ((listacontrol != null) && !listacontrol.equals("")) {
            strCondicion += "CLISTACONTROL = '" + listacontrol + "' and ";
        }
        // fecha must be non-null, because compareToIgnoreCase is called on it directly. Only "SI"
        // (in any case) adds the fhasta condition.
        if (fecha.compareToIgnoreCase("SI") == 0) {
            strCondicion += "fhasta = fncfhasta and ";
        }
        strCondicion += "(";
        // A non-empty identification always wins over name matching. Its quotes are doubled before
        // it is embedded as a literal.
        if (identificacion != null && !identificacion.equals("")) {
            strCondicion += "identificacion = '" + StringUtils.replace(identificacion, "'", "''") + "' ";
        }
        else if (StringUtils.isEmpty(coincidencias)) {
            strCondicion += "1 = 0";
        }
        else {
            strCondicion += "contains(" + strNombreCampo + ", '" + StringUtils.replace(strCondicionEspecial, "'", "''")
                    + "', 1)" + coincidencias;
        }
        strCondicion += ")";
        return strCondicion;

    }

    /**
     * Returns true only for a non-null word under four characters (after trimming) that equals,
     * ignoring case, one entry of the comma-separated "listado_palabras" property. Entries are
     * compared as they stand, without trimming. Longer words and null return false without reading
     * the properties.
     */
    public boolean verificarPalabrasEspeciales(String palabra) throws Exception {
        try {
            if (palabra == null) {
                return false;
            }
            palabra = palabra.trim();
            if (palabra.length() >= 4) {
                return false;
            }
            palabra = palabra.trim();
            final PropertiesHandler ph1 = new PropertiesHandler("basesneg");
            final String strPalabras = ph1.getStringValue("listado_palabras");
            final String[] lstPalabras = strPalabras.split(",");
            int i = 0;
            boolean bolIgual = false;
            // Stops at the first equal entry. An empty list value yields one empty entry, which
            // matches only a blank word.
            while ((i < lstPalabras.length) && !bolIgual) {
                if (palabra.compareToIgnoreCase(lstPalabras[i]) == 0) {
                    bolIgual = true;
                }
                else {
                    i++;
                }
            }
            return bolIgual;
        }
        catch (Exception er) {
            LOGGER.warn("validarListasNegras: " + er.getMessage(), er);
            throw er;
        }
    }

    /**
     * Turns each single space into "},{", so that the caller's surrounding "({" and "})" yield one
     * block per word. A blank legal name gives an empty result, which produces the expression
     * "({})".
     */
    public String normalizarNombreLegal(final String _nombreLegal) {
        String resultado = "";
        if (StringUtils.isNotBlank(_nombreLegal)) {
            resultado = _nombreLegal.replaceAll(" ", "},{");
        }
        return resultado;
    }

    /**
     * Metodo para regresar valores despues de la transaccion
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Stand-alone runner: it opens a session through HbSession, validates one sample person and
     * prints the resulting Detail. The session is closed in the finally block even when the run
     * fails.
     */
    public static void main(String[] args) {
        try {
            Helper.setSession(HbSession.getInstance().getSession());
            Detail pDetail = new Detail();
            pDetail.findFieldByNameCreate("IDENTIFICACION").setValue("0100000001");
            pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue("PEREZ");
            pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue("GOMEZ");
            pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue("ANA");
            pDetail.findFieldByNameCreate("SEGUNDONOMBRE").setValue("LUISA");
            ValidarListasControl vl = new ValidarListasControl();
            System.out.println(vl.executeNormal(pDetail).toErrorXml());
        }
        catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            Helper.closeSession();
        }
    }
}
