/*
 * Screens a natural person against several control lists and writes the verdicts back into the
 * request detail. executeNormal reads the names and identification, then runs the OFAC
 * name-pattern search, the PEP identification lookup, the CONSEP name and identification search,
 * and the bulletin-list queries, in that order. Each check records SI or NO flags in the detail
 * and in instance fields. Those fields later feed the HTML summary tables, and the person is
 * written to the negative base when OFAC, PEP or CONSEP reported a hit. The instance fields carry
 * the state between these steps, so the methods are meant to run in the order executeNormal calls
 * them.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tbasenegativeperson;
import com.torravio.hb.persistence.person.TbasenegativepersonKey;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.Tcontrollists;
import com.torravio.hb.persistence.person.TcontrollistsKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintenance command whose results live partly in instance fields, which persist between calls on
 * the same instance. Only fuenteNegativa is reset at the start of executeNormal; the other fields
 * are overwritten by the check that owns them.
 */
public class VerifyPersonBlacklistsMazuay extends MaintenanceCommand {

    /**
     * Version stamp used by Java serialization for this class's serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Single-parameter OFAC query: the stored name is upper-cased and compared with LIKE against
     * one wildcard pattern built by setArrayOfac, so the pattern parts need to be upper case to
     * match letters.
     */
    private static String hqlofac = " from com.torravio.hb.persistence.ofac.Tofacsdn t where upper(t.nombreindividuo) like :nombre";

    /**
     * CONSEP query used for the first four name combinations (indexes 0 to 3): surnames and given
     * names are matched by pattern and the identification must be equal.
     */
    private static String hqlconsepid = " from com.torravio.hb.persistence.person.Tpersonconsep t where upper(t.apellidos) like :apellidos "
            + "and upper(t.nombres) like :nombres " + "and t.pk.identificacion=:identificacion";

    /**
     * CONSEP query for combinations from index 4 on, which match by surname and given-name
     * patterns only, without identification.
     */
    private static String hqlconsep = " from com.torravio.hb.persistence.person.Tpersonconsep t where upper(t.apellidos) like :apellidos "
            + "and upper(t.nombres) like :nombres";

    /**
     * PEP lookup by exact identification; no name matching is involved.
     */
    private static String hqlpep = " from com.torravio.hb.persistence.person.Tpublicexpositionperson t where  t.pk.identificacion=:identificacion";

    /**
     * Finds the current negative-base row for an identification, meaning the one whose fhasta
     * equals the default expiry timestamp passed in by getObjectTbasenegativeperson.
     */
    private static final String hqlpersona = "from com.torravio.hb.persistence.person.Tbasenegativeperson t "
            + "where t.pk.identificacion = :identificacion " + "and t.pk.fhasta = :fhasta ";

    /**
     * Flag value written to the detail when a list or field matched.
     */
    private static final String SI = "SI";

    /**
     * Flag value for no match; fuenteNegativa also uses it to mean that no list has matched yet.
     */
    private static final String NO = "NO";

    /**
     * SQL LIKE wildcard placed around and between name parts, so "%JUAN%PEREZ%" matches any text
     * holding JUAN followed later by PEREZ.
     */
    private static final String P = "%";

    /**
     * Closes a value cell and its row in the HTML summary tables; FINTABLA does the same and also
     * closes the table.
     */
    private static final String etiqueta = "</TD></TR>";

    private static final String FINTABLA = "</TD></TR></TABLE>";

    /**
     * The surname fragments begin with "and", so each must follow a clause that opens with
     * "where", such as PRIMERNOMBRE or one written inline.
     */
    private static final String APELIDOPATERNO = "and bol.apellidopaterno=:apellidopaterno ";

    private static final String APELLIDOMATERNO = "and bol.apellidomaterno=:apellidomaterno";

    /**
     * Opens a WHERE clause on the first name, so it must come directly after the base "from ...
     * bol " text.
     */
    private static final String PRIMERNOMBRE = "where bol.primernombre=:primernombre ";

    /**
     * Detail field names for the per-field bulletin verdicts, written by bulletinResult and read
     * back by setMailBulletin.
     */
    private static final String DETAILIDENTIFICACION = "_BOLETINADAINDENTIFICACION";

    private static final String DETAILPRIMERNOMBRE = "_BOLETINADAPRIMERNOMBRE";

    private static final String DETAILSEGUNDONOMBRE = "_BOLETINADASEGUNDONOMBRE";

    private static final String DETAILAPELLIDOPATERNO = "_BOLETINADAAPELLIDOPATERNO";

    private static final String DETAILAPELLIDOMATERNO = "_BOLETINADAAPELLIDOMATERNO";

    /**
     * OFAC verdict per name part (SI or NO), set by setFieldsOfac or reset in validateOfac and
     * later shown in the OFAC HTML table.
     */
    private String ofacpnombre;

    private String ofacsnombre;

    private String ofacapellidop;

    private String ofacapellidom;

    private static String BASENEGATIVA = "NO";

    /**
     * Source of the most recent list hit in this run. Checks run as OFAC, then PEP, then CONSEP,
     * so a later hit overwrites an earlier one; NO means none hit.
     */
    private String fuenteNegativa = NO;

    /**
     * PEP verdict (SI or NO) used in the PEP HTML table; it is only assigned when validatePep
     * runs.
     */
    private String pepidentificacion;

    /**
     * CONSEP verdicts per identification and name part, set by setFieldsConsep or
     * setFieldsConsepExtra, or reset to NO in validateConsep.
     */
    private String consepidentificacion;

    private String conseppnombre;

    private String consepsnombre;

    private String consepapellidop;

    private String consepapellidom;

    /**
     * Query helper shared by validateConsep and validateBulletinPerson, each of which replaces it
     * with a new instance before use.
     */
    private UtilHB utilhb;

    /**
     * Reads the person from TNATURALINFORMACIONBASICA, runs every list check, and fills the detail
     * with verdict flags, display names and HTML tables. The identification comes from TPERSONA
     * when present; otherwise it is loaded from the stored person. Without the basic-information
     * table, every verdict is set to NO and no list is queried. Returns the same detail it was
     * given.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table t;
        Record r;
        Integer cpersona = null;
        String identificacion = null;
        /* NOMBRES PARA OFAC Y CONSEP */
        String pnombre = null;
        String snombre = null;
        String apellidop = null;
        String apellidom = null;

        // Reset per call, so a hit from an earlier request on this instance does not reach the
        // negative-base step.
        fuenteNegativa = NO;
        // Only record 0 of this table is read, so a single person per request is assumed.
        t = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
        if (t != null) {
            r = t.findRecordByNumber(0);
            cpersona = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
            pnombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue(); // Nombres ofac, consep
            // Exposes the person code at the top level of the detail as well as in the table
            // record.
            pDetail.findFieldByNameCreate("CPERSONA_ACTUAL").setValue(cpersona);
            snombre = r.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue(); // Nombres ofac, consep
            apellidop = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue(); // apellidos ofac consep
            apellidom = r.findFieldByNameCreate("APELLIDOMATERNO").getStringValue(); // apellidos ofac consep
            // The TPERSONA record, when present, is the source of the identification and types;
            // the stored person is read only when that table is absent.
            Table tper = pDetail.findTableByName("TPERSONA");

            if (tper != null) {
                Record rper = tper.findRecordByNumber(0);
                identificacion = rper.findFieldByNameCreate("IDENTIFICACION").getStringValue(); // para pep
                pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION")
                        .setValue(rper.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue());
                pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
                pDetail.findFieldByNameCreate("TIPO_PERSONA")
                        .setValue(rper.findFieldByNameCreate("CTIPOPERSONA").getStringValue());

            } else {
                if (cpersona != null) {
                    // Loads the current version of the person, keyed by the code and the default
                    // expiry timestamp; this branch runs only when a person code is available.
                    TpersonKey tpk = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                    Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpk);
                    identificacion = tp.getIdentificacion();
                    pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tp.getCtipoidentificacion());
                    pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
                    pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(tp.getCtipopersona());

                }
            }
            /******************************************* OFAC ***********************************************************/
            validateOfac(pDetail, pnombre, snombre, apellidop, apellidom, identificacion);
            /******************************************* PEP *********************************************************/
            if (identificacion != null) {
                // PEP matches by identification alone, so it is skipped when no identification was
                // found.
                validatePep(pDetail, identificacion);
            } else {
                // Without an identification the PEP verdict is NO, and _PEP_CARGO is not written.
                pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(NO);
            }
            /******************************************* CONSEP ******************************************************/
            validateConsep(pDetail, pnombre, snombre, apellidop, apellidom, identificacion);
            /******************************************* BOLETINADOS ****************************************************/
            this.validateBulletinPerson(pDetail, identificacion, pnombre, snombre, apellidop, apellidom);
            /****************************************** MAIL BOLETINADOS ***********************************************/
            setMailBulletin(pDetail);
            // Joins the name parts with single spaces, skipping a null second part: JUAN and
            // CARLOS give "JUAN CARLOS", while JUAN with no second name gives "JUAN".
            String nombres = pnombre + (snombre != null ? " " + snombre : "");
            String apellidos = apellidop + (apellidom != null ? " " + apellidom : "");

            pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
            pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);

            // Registra la persona en la base negativa si alguna lista la marco
            if (fuenteNegativa.compareTo(NO) != 0) {
                // Full name saved in a new negative-base row, e.g. "JUAN CARLOS PEREZ LOPEZ".
                String nombrecompleto = nombres + " " + apellidos;
                // The first three letters of the source become the source code: OFAC gives OFA,
                // PEP gives PEP, CONSEP gives CON.
                savePersonInBaseNegative(nombrecompleto, identificacion, fuenteNegativa.substring(0, 3));
            }

            // HTML summary of the OFAC verdicts, built from the instance fields that validateOfac
            // has just set.
            String ofac = "<TABLE><TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + ofacpnombre + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + ofacsnombre + etiqueta
                    + "<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + ofacapellidop + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + ofacapellidom + FINTABLA;

            // HTML summary of the CONSEP verdicts, including the identification row that OFAC
            // lacks.
            String consep = "<TABLE><TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepidentificacion + etiqueta
                    + "<TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + conseppnombre + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepsnombre + etiqueta
                    + "<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepapellidop + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepapellidom + FINTABLA;

            // HTML summary of the PEP verdict, a single identification row.
            String pep = "<TABLE><TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + pepidentificacion + FINTABLA;

            // The three HTML summaries are written only in this branch; the else branch leaves
            // them unset.
            pDetail.findFieldByNameCreate("_OFAC_COINCIDENCIAS").setValue(ofac);
            pDetail.findFieldByNameCreate("_CONSEP_COINCIDENCIAS").setValue(consep);
            pDetail.findFieldByNameCreate("_PEP_COINCIDENCIAS").setValue(pep);
        } else {
            // No basic-information table: every list is reported as NO without any query.
            pDetail.findFieldByNameCreate("_OFAC_PNOMBRE").setValue(NO);
            pDetail.findFieldByNameCreate("_OFAC_SNOMBRE").setValue(NO);
            pDetail.findFieldByNameCreate("_OFAC_APELLIDOP").setValue(NO);
            pDetail.findFieldByNameCreate("_OFAC_APELLIDOM").setValue(NO);
            pDetail.findFieldByNameCreate("_CONSEP_IDENTIFICACION").setValue(NO);
            pDetail.findFieldByNameCreate("_CONSEP_PNOMBRE").setValue(NO);
            pDetail.findFieldByNameCreate("_CONSEP_SNOMBRE").setValue(NO);
            pDetail.findFieldByNameCreate("_CONSEP_APELLIDOP").setValue(NO);
            pDetail.findFieldByNameCreate("_CONSEP_APELLIDOM").setValue(NO);
            pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(NO);
            // Bulletin flags are set to NO here too, so callers see the same field set in both
            // branches.
            setBulletNo(pDetail);
        }

        return pDetail;
    }

    /**
     * Tries wildcard name orderings against OFAC, starting at the first pattern that fits the name
     * parts present and stopping at the first pattern that returns rows. The matching index
     * decides which parts are flagged SI. The verdicts go to the detail and to the ofac fields.
     * The identificacion argument is not used by the search.
     */
    private void validateOfac(Detail pDetail, String pnombre, String snombre, String apellidop, String apellidom, String identificacion) throws Exception {
        boolean exit = false;
        // The query text is fixed, so one helper is reused and only its nombre parameter changes
        // on each pass.
        UtilHB utilhb = new UtilHB(hqlofac);
        // Builds all 18 patterns at once, whatever parts are missing, and indexes them by i below.
        String[] var = setArrayOfac(pnombre, snombre, apellidop, apellidom);
        int i;
        int j = 0;
        int combinacion = 0;// Primera validacion no secuencial
        // 1 means all four parts are present, 2 no second name, 3 no second surname, 4 neither;
        // any other mix gives 0.
        combinacion = verifyFirstCombinationOfac(pnombre, snombre, apellidop, apellidom);

        // Chooses the first pattern index to try. Combination 0 matches no case, so j stays 0 and
        // all 18 patterns are tried. Example: combination 3 (no second surname) starts at 12,
        // whose patterns use only pnombre, snombre and apellidop.
        switch (combinacion) {
        case 1:
            j = 0;
            break;
        case 2:
            j = 8;
            break; // Falta segundo nombre
        case 3:
            j = 12;// Falta segundo apellido
            break;
        case 4:
            j = 16;
            break; // Faltan segundo nombre y segundo apellido

        }

        // Runs from the start index up to the last pattern, 17. Combination 1 therefore also falls
        // back to the shorter patterns when no full pattern matches.
        for (i = j; i < 18; i++) {
            utilhb.setString("nombre", var[i]);
            utilhb.setReadonly(true);
            // Read-only query; any row counts as a match, and only emptiness is checked.
            List<?> tofacsdn1 = utilhb.getResults();

            if (!tofacsdn1.isEmpty()) {
                // setFieldsOfac returns true for every index, so the first non-empty result ends
                // the search.
                exit = setFieldsOfac(i);
                if (exit) {
                    fuenteNegativa = "OFAC";
                    break;
                }
            }
        }

        // No pattern matched, so all four OFAC verdicts are NO.
        if (exit == false) {
            ofacpnombre = NO;
            ofacsnombre = NO;
            ofacapellidop = NO;
            ofacapellidom = NO;
        }

        // Publishes the verdicts; after a hit they hold what setFieldsOfac set for the matching
        // index.
        pDetail.findFieldByNameCreate("_OFAC_PNOMBRE").setValue(ofacpnombre);
        pDetail.findFieldByNameCreate("_OFAC_SNOMBRE").setValue(ofacsnombre);
        pDetail.findFieldByNameCreate("_OFAC_APELLIDOP").setValue(ofacapellidop);
        pDetail.findFieldByNameCreate("_OFAC_APELLIDOM").setValue(ofacapellidom);
    }

    /**
     * Looks up the identification in the PEP table. When a row exists, the first row's position
     * (cargo) goes to _PEP_CARGO and the verdict is SI. The source becomes PEP only when that
     * row's key identification compares equal to the one searched.
     */
    private void validatePep(Detail pDetail, String identificacion) throws Exception {
        Tpublicexpositionperson tpep = new Tpublicexpositionperson();
        UtilHB utilhb = new UtilHB(hqlpep);
        utilhb.setString("identificacion", identificacion);
        // The list is fetched once for this size test and fetched again on the next line to read
        // its first row.
        if (utilhb.getList(false).size() > 0) {
            tpep = (Tpublicexpositionperson) (utilhb.getList(false)).get(0);
            
            String cargo = tpep.getCargo();
            pepidentificacion = SI;
            pDetail.findFieldByNameCreate("_PEP_CARGO").setValue(cargo);
            // compareTo is 0 only for identical strings, so this marks the PEP source only on an
            // exact identification match.
            if (tpep.getPk().getIdentificacion().compareTo(identificacion) == 0) {
                fuenteNegativa = "PEP";
            }
        } else {
            // No PEP row means NO; _PEP_CARGO is left as it was.
            pepidentificacion = NO;
        }
        // Written in both branches, so the detail always gets a PEP verdict after this call.
        pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(pepidentificacion);
    }

    /**
     * Runs up to 15 CONSEP queries, each pairing a surname pattern with a given-name pattern at
     * the same index. Indexes 0 to 3 also require the identification. The starting index comes
     * from which name parts and identification are present. The first index that returns rows
     * fixes the verdicts and sets the source to CONSEP.
     */
    private void validateConsep(Detail pDetail, String pnombre, String snombre, String apellidop, String apellidom, String identificacion) throws Exception {
        boolean exit = false;
        // Given-name and surname patterns come from two parallel 15-entry arrays, so index i in
        // one must belong with index i in the other.
        String[] varnames = setArrayConsepNames(pnombre, snombre);
        String[] varsnames = setArrayConsepSecondnames(apellidop, apellidom);
        int i = 0;
        int k = 0;
        int combinacion = 0;// Primera validacion no secuencial
        Boolean flagid = true;
        Boolean flag = true;

        // 1 means all parts and the identification, 2 all name parts but no identification, 3 no
        // second name, 4 no first name, 5 no second surname, 6 neither second part; any other mix
        // gives 0.
        combinacion = verifyFirstCombinationConsep(pnombre, snombre, apellidop, apellidom, identificacion);
        // Example: JUAN, no second name, PEREZ, LOPEZ gives combination 3 and starts at index 8,
        // with given names "%JUAN%" and surnames "%PEREZ%LOPEZ%".
        k = obtainCombination(combinacion);

        // 15 is the length of both pattern arrays, so i stays a valid index.
        for (i = k; i < 15; i++) {

            // The first four combinations need the identification query. Its helper is built once,
            // on the first such index, and reused with new parameters after that.
            if (i >= 0 && i <= 3) {
                if (flagid) {
                    utilhb = new UtilHB(hqlconsepid);
                    flagid = false;
                }
                utilhb.setString("identificacion", identificacion);
            } else {
                // From index 4 on, the name-only query is built once and reused. Starting at index
                // 4 or later skips the identification query entirely.
                if (flag) {
                    utilhb = new UtilHB(hqlconsep);
                    flag = false;
                }
            }

            // Parameter names must match those in hqlconsepid and hqlconsep; the identification
            // parameter is set only on the query that declares it.
            utilhb.setString("apellidos", varsnames[i]);
            utilhb.setString("nombres", varnames[i]);
            utilhb.setReadonly(true);
            List<?> tconsep1 = utilhb.getResults();

            if (!tconsep1.isEmpty()) {
                // setFieldsConsep returns true for indexes 0 to 14, so the first non-empty result
                // ends the loop.
                exit = setFieldsConsep(i);
                if (exit) {
                    fuenteNegativa = "CONSEP";
                    break;
                }
            }
        }

        // No CONSEP hit: every verdict is NO.
        if (exit == false) {
            consepidentificacion = NO;
            conseppnombre = NO;
            consepsnombre = NO;
            consepapellidop = NO;
            consepapellidom = NO;
        }

        // Publishes the verdicts, either those chosen by the matching index or the NO values set
        // above.
        pDetail.findFieldByNameCreate("_CONSEP_IDENTIFICACION").setValue(consepidentificacion);
        pDetail.findFieldByNameCreate("_CONSEP_PNOMBRE").setValue(conseppnombre);
        pDetail.findFieldByNameCreate("_CONSEP_SNOMBRE").setValue(consepsnombre);
        pDetail.findFieldByNameCreate("_CONSEP_APELLIDOP").setValue(consepapellidop);
        pDetail.findFieldByNameCreate("_CONSEP_APELLIDOM").setValue(consepapellidom);
    }
    
    /**
     * Maps a CONSEP combination to the first index of its pattern block: 1 to 0, 2 to 4, 3 to 8, 4
     * to 10, 5 to 12, 6 to 14. Any other value, including 0, gives 0, so every pattern is tried.
     */
    private int obtainCombination(int combinacion){
    int j = 0;
    	switch (combinacion){
		case 1: j = 0; break;
		case 2: j = 4; break;//Falta identificacion
		case 3: j = 8; break;//Falta segundo nombre
		case 4:	j = 10; break;//Falta primer nombre
		case 5: j = 12; break;
		case 6: j = 14; break;
    	
		}
    	return j;
    }

    /**
     * Classifies which OFAC name parts are non-null. Each later check in the chain runs only while
     * the result is still 0, so the first rule that fits wins.
     */
    private int verifyFirstCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom) throws Exception {
        int combinacion = 0;// Primera validacion no secuencial
        if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
            combinacion = 1;
        }

        if (combinacion == 0) {
            combinacion = verifySecondCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;
    }

    /**
     * Combination 2: second name missing, the other three present.
     */
    private int verifySecondCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom != null)) {
            combinacion = 2;
        }

        if (combinacion == 0) {
            combinacion = verifyExtraCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;
    }

    /**
     * Combination 3: only the second surname missing. Combination 4: second name and second
     * surname both missing. Any other mix returns the incoming 0.
     */
    private int verifyExtraCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom == null)) {
            combinacion = 3;
        } // Falta segundo apellido
        else {
            if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom == null)) {
                combinacion = 4;
            } // Falta segundo nombre y segundo apellido
        }
        return combinacion;

    }

    /**
     * Combination 1 requires all four name parts and the identification. Otherwise the chain goes
     * on without the identification, so later combinations never use it.
     */
    private int verifyFirstCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, String identificacion) throws Exception {
        int combinacion = 0;// Primera validacion no secuencial
        if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null) && (identificacion != null)) {
            combinacion = 1;
        }

        if (combinacion == 0) {
            combinacion = verifySecondCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;
    }

    /**
     * Combination 2: all four name parts present. It can only be reached when the identification
     * is null, because otherwise combination 1 would already have applied.
     */
    private int verifySecondCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {

        if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
            combinacion = 2;
        }

        if (combinacion == 0) {
            combinacion = verifyThirthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;

    }

    /**
     * Combination 3: second name missing, the other three present.
     */
    private int verifyThirthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom != null)) {
            combinacion = 3;
        }

        if (combinacion == 0) {
            combinacion = verifyFourthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;

    }

    /**
     * Combination 4: first name missing, the other three present.
     */
    private int verifyFourthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        if ((pnombre == null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
            combinacion = 4;
        }

        if (combinacion == 0) {
            combinacion = verifyFifthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;

    }

    /**
     * Combination 5: second surname missing, the other three present.
     */
    private int verifyFifthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom == null)) {
            combinacion = 5;
        }

        if (combinacion == 0) {
            combinacion = verifyExtraCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;

    }

    // Faltan segundo nombre y segundo apellido
    private int verifyExtraCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
        // Combination 6: first name and first surname present, both second parts null; anything
        // else stays 0.
        if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom == null)) {
            combinacion = 6;
        }

        return combinacion;

    }

    /**
     * Maps an OFAC pattern index to per-part verdicts: 0 to 7 are all SI, 8 to 11 have no second
     * name, 12 to 15 no second surname, and anything higher has neither second part. Every branch
     * sets the flag, so it always returns true.
     */
    public boolean setFieldsOfac(int i) {
        boolean flag = false;
        if (i >= 0 && i <= 7) {
            ofacpnombre = SI;
            ofacsnombre = SI;
            ofacapellidop = SI;
            ofacapellidom = SI;
            flag = true;
        } else {
            if (i >= 8 && i <= 11) {
                ofacpnombre = SI;
                ofacsnombre = NO;
                ofacapellidop = SI;
                ofacapellidom = SI;
                flag = true;
            } else {
                if (i >= 12 && i <= 15) {
                    ofacpnombre = SI;
                    ofacsnombre = SI;
                    ofacapellidop = SI;
                    ofacapellidom = NO;
                    flag = true;
                } else {
                    ofacpnombre = SI;
                    ofacsnombre = NO;
                    ofacapellidop = SI;
                    ofacapellidom = NO;
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Maps a CONSEP index to verdicts: 0 to 3 are all SI including the identification, 4 to 7 are
     * names only, and 8 to 9 lack the second name. Other indexes are passed to
     * setFieldsConsepExtra. Returns false only for an index outside 0 to 14.
     */
    public boolean setFieldsConsep(int i) {
        boolean flag = false;

        if (i >= 0 && i <= 3) {
            consepidentificacion = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            consepapellidop = SI;
            consepapellidom = SI;
            flag = true;
        }

        else {
            if (i >= 4 && i <= 7) {
                consepidentificacion = NO;
                conseppnombre = SI;
                consepsnombre = SI;
                consepapellidop = SI;
                consepapellidom = SI;
                flag = true;
            } else {
                if (i >= 8 && i <= 9) {
                    consepidentificacion = NO;
                    conseppnombre = SI;
                    consepsnombre = NO;
                    consepapellidop = SI;
                    consepapellidom = SI;
                    flag = true;
                }
            }

        }
        
        // Only indexes 10 and above reach this call, because the earlier ranges already set the
        // flag.
        if (!flag){
        	flag = setFieldsConsepExtra(i, flag);
        }
        
        return flag;
    }
    
    /**
     * Handles indexes 10 to 14: 10 to 11 lack the first name, 12 to 13 the second surname, and 14
     * both second parts. Any other index returns the incoming flag unchanged and leaves the fields
     * as they were.
     */
    public boolean setFieldsConsepExtra(int i, Boolean flag) {
        
		if (i >= 10 && i <= 11) {
		    consepidentificacion = NO;
		    conseppnombre = NO;
		    consepsnombre = SI;
		    consepapellidop = SI;
		    consepapellidom = SI;
		    flag = true;
		}
		else{
			if (i >= 12 && i <= 13) {
			    consepidentificacion = NO;
			    conseppnombre = SI;
		        consepsnombre = SI;
		        consepapellidop = SI;
		        consepapellidom = NO;
		    	flag = true;
			}
			else{
				if (i == 14){
				    consepidentificacion = NO;
				   	conseppnombre = SI;
				    consepsnombre = NO;
				    consepapellidop = SI;
				    consepapellidom = NO;
				    flag = true;					
				}
			}
		}

    return  flag;
    }

    /**
     * Builds the 18 OFAC LIKE patterns, grouped by the name parts present. Indexes 0 to 7 permute
     * all four parts, 8 to 11 drop the second name, 12 to 15 drop the second surname, and 16 to 17
     * use first name and first surname only. These groups match the ranges in setFieldsOfac.
     */
    public String[] setArrayOfac(String pnombre, String snombre, String apellidop, String apellidom) {
        // Example for JUAN CARLOS PEREZ LOPEZ: index 0 is "%JUAN%CARLOS%PEREZ%LOPEZ%" and index 4
        // is "%PEREZ%LOPEZ%JUAN%CARLOS%".
        String[] var = { P + pnombre + P + snombre + P + apellidop + P + apellidom + P, // 0
                P + pnombre + P + snombre + P + apellidom + P + apellidop + P, // 1
                P + snombre + P + pnombre + P + apellidop + P + apellidom + P, // 2
                P + snombre + P + pnombre + P + apellidom + P + apellidop + P, // 3
                P + apellidop + P + apellidom + P + pnombre + P + snombre + P, // 4
                P + apellidop + P + apellidom + P + snombre + P + pnombre + P, // 5
                P + apellidom + P + apellidop + P + pnombre + P + snombre + P, // 6
                P + apellidom + P + apellidop + P + snombre + P + pnombre + P, // 7
                /* Combinacion falta segundo nombre */
                P + pnombre + P + apellidop + P + apellidom + P, // 8
                P + pnombre + P + apellidom + P + apellidop + P, // 9
                P + apellidop + P + apellidom + P + pnombre + P, // 10
                P + apellidom + P + apellidop + P + pnombre + P, // 11
                /* Combinacion falta segundo apellido */
                P + pnombre + P + snombre + P + apellidop + P, // 12
                P + snombre + P + pnombre + P + apellidop + P, // 13
                P + apellidop + P + pnombre + P + snombre + P, // 14
                P + apellidop + P + snombre + P + pnombre + P, // 15
                /* Faltan segundo nombre y segundo apellido */
                P + pnombre + P + apellidop + P, // 16
                P + apellidop + P + pnombre + P, // 17
        };
        return var;
    }

    /**
     * Given-name patterns for CONSEP, one per index. Entries repeat so that, together with the
     * surname array, each index forms a distinct pairing. Example: index 1 is "%JUAN%CARLOS%",
     * paired with surname index 1, which is "%PEREZ%LOPEZ%".
     */
    public String[] setArrayConsepNames(String pnombre, String snombre) {

        String[] var = { P + pnombre + P + snombre + P, // 0
                P + pnombre + P + snombre + P, // 1
                P + snombre + P + pnombre + P, // 2
                P + snombre + P + pnombre + P, // 3
                /* Combinacion sin identificacion */
                P + pnombre + P + snombre + P, // 4
                P + pnombre + P + snombre + P, // 5
                P + snombre + P + pnombre + P, // 6
                P + snombre + P + pnombre + P, // 7
                /* Combinacion falta segundo nombre */
                P + pnombre + P, // 8
                P + pnombre + P, // 9
                /* Combinacion falta primer nombre */
                P + snombre + P, // 10
                P + snombre + P, // 11
                /* Combinacion falta segundo apellido */
                P + pnombre + P + snombre + P, // 12
                P + snombre + P + pnombre + P, // 13
                /* Faltan segundo nombre y segundo apellido */
                P + pnombre + P // 14
        };
        return var;
    }

    /**
     * Surname patterns parallel to setArrayConsepNames. Within each block the order of the two
     * surnames alternates against the order of the given names, so both orderings are tried.
     */
    public String[] setArrayConsepSecondnames(String apellidop, String apellidom) {

        String[] var = { P + apellidop + P + apellidom + P, // 0
                P + apellidop + P + apellidom + P, // 1
                P + apellidom + P + apellidop + P, // 2
                P + apellidom + P + apellidop + P, // 3
                /* Combinacion sin identificacion */
                P + apellidop + P + apellidom + P, // 4
                P + apellidop + P + apellidom + P, // 5
                P + apellidom + P + apellidop + P, // 6
                P + apellidom + P + apellidop + P, // 7
                /* Combinacion falta segundo nombre */
                P + apellidop + P + apellidom + P, // 8
                P + apellidom + P + apellidop + P, // 9
                /* Combinacion falta primer nombre */
                P + apellidop + P + apellidom + P, // 10
                P + apellidom + P + apellidop + P, // 11
                /* Combinacion falta segundo apellido */
                P + apellidop + P + apellidom + P, // 12
                P + apellidop + P + apellidom + P, // 13
                /* Faltan segundo nombre y segundo apellido */
                P + apellidop + P // 14
        };
        return var;
    }

    /**
     * Checks the bulletin list with 16 queries, from identification plus all names down to single
     * fields. The first query that returns a row stores that row's control-list code and
     * description, and its combination number decides the per-field verdicts. Returns at the first
     * hit; with no hit, every verdict ends as NO. Does not change fuenteNegativa.
     */
    public void validateBulletinPerson(Detail detail, String identificacion, String primerNombre, String segundoNombre, String apellidoPaterno, String apellidoMaterno) {
        String query = "from com.torravio.hb.persistence.person.Tbulletinperson bol ";
        // Keys 1 to 16 are the combination numbers that bulletinResult decodes, so each query here
        // must stay in step with its case there.
        HashMap hm = new HashMap();
        hm.put(1, query + "where bol.pk.identificacion=:identificacion " + "and bol.primernombre=:primernombre and bol.segundonombre=:segundonombre "
                + APELIDOPATERNO + APELLIDOMATERNO);
        hm.put(2, query + PRIMERNOMBRE + "and bol.segundonombre=:segundonombre " + APELIDOPATERNO + APELLIDOMATERNO);
        hm.put(3, query + PRIMERNOMBRE + " and bol.segundonombre=:segundonombre " + " and bol.apellidopaterno=:apellidopaterno");
        hm.put(4, query + PRIMERNOMBRE + APELIDOPATERNO + APELLIDOMATERNO);
        hm.put(5, query + "where bol.segundonombre=:segundonombre " + APELIDOPATERNO + APELLIDOMATERNO);
        hm.put(6, query + PRIMERNOMBRE + "and bol.apellidopaterno=:apellidopaterno");
        hm.put(7, query + PRIMERNOMBRE + APELLIDOMATERNO);
        hm.put(8, query + "where bol.segundonombre=:segundonombre " + "and bol.apellidopaterno=:apellidopaterno");
        hm.put(9, query + "where bol.segundonombre=:segundonombre " + APELLIDOMATERNO);
        hm.put(10, query + "where bol.apellidopaterno=:apellidopaterno " + APELLIDOMATERNO);
        hm.put(11, query + PRIMERNOMBRE + "and bol.segundonombre=:segundonombre");
        hm.put(12, query + "where bol.primernombre=:primernombre");
        hm.put(13, query + "where bol.segundonombre=:segundonombre");
        hm.put(14, query + "where bol.apellidopaterno=:apellidopaterno");
        hm.put(15, query + "where bol.apellidomaterno=:apellidomaterno");
        hm.put(16, query + "where bol.pk.identificacion=:identificacion");
        // Queries are tried in the map's iteration order, and the first one with rows wins, so
        // that order decides which combination is reported.
        Iterator iter = hm.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iter.next();
            // Each query gets a new helper, and all five parameters are then set whether or not
            // the query text uses them.
            utilhb = new UtilHB((String) mEntry.getValue());
            utilhb.setString("identificacion", identificacion);
            utilhb.setString("primernombre", primerNombre);
            // A null second name or maternal surname is bound as an empty string, so only rows
            // with an empty stored value can match it.
            utilhb.setString("segundonombre", segundoNombre == null ? "" : segundoNombre);
            utilhb.setString("apellidopaterno", apellidoPaterno);
            utilhb.setString("apellidomaterno", apellidoMaterno == null ? "" : apellidoMaterno);
            List list = utilhb.getList(false);

            // Only the first row is read; any further rows are ignored.
            if (list.size() > 0) {
                Tbulletinperson tbulletinperson = (Tbulletinperson) list.get(0);
                // The list code comes from the row's key and is also used to look up the list's
                // description.
                String clistacontrol = tbulletinperson.getPk().getClistacontrol();

                detail.findFieldByNameCreate("CLISTACONTROL").setValue(clistacontrol);

                // Reads the list description in the detail's language, keyed with the default
                // expiry timestamp.
                TcontrollistsKey tcontrollistsKey = new TcontrollistsKey(clistacontrol, detail.getLanguage(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                Tcontrollists tcontrollists = (Tcontrollists) Helper.getBean(Tcontrollists.class, tcontrollistsKey);

                detail.findFieldByNameCreate("_DESCRIPCIONLISTACONTROL").setValue(tcontrollists.getDescripcion());
                // A hit ends the search at once, so the verdicts written by bulletinResult are not
                // overwritten by setBulletNo.
                bulletinResult(detail, (Integer) mEntry.getKey());
                return;
            }
            // Runs after each miss; repeated calls write the same values, and the final state
            // without any hit is all NO.
            setBulletNo(detail);
        }
    }

    /**
     * Writes NO to all five bulletin verdict fields, creating them if needed; the literal names
     * match the DETAIL constants.
     */
    public void setBulletNo(Detail detail) {
        detail.findFieldByNameCreate("_BOLETINADAINDENTIFICACION").setValue(NO);
        detail.findFieldByNameCreate("_BOLETINADAPRIMERNOMBRE").setValue(NO);
        detail.findFieldByNameCreate("_BOLETINADASEGUNDONOMBRE").setValue(NO);
        detail.findFieldByNameCreate("_BOLETINADAAPELLIDOPATERNO").setValue(NO);
        detail.findFieldByNameCreate("_BOLETINADAAPELLIDOMATERNO").setValue(NO);
    }

    /**
     * Decodes the combination number of the matching bulletin query into per-field verdicts: SI
     * for each field that the query compared. Case 16 searched by identification only, yet it sets
     * all five to SI. Every case from 1 to 16 writes all five fields; any other number writes
     * none.
     */
    public void bulletinResult(Detail detail, int combinacion) {
        switch (combinacion) {
        case 1:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(SI);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 2:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 3:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 4:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 5:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 6:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 7:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 8:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 9:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 10:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 11:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 12:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 13:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 14:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(NO);
            break;
        case 15:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(NO);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(NO);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        case 16:
            detail.findFieldByNameCreate(DETAILIDENTIFICACION).setValue(SI);
            detail.findFieldByNameCreate(DETAILPRIMERNOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILSEGUNDONOMBRE).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOPATERNO).setValue(SI);
            detail.findFieldByNameCreate(DETAILAPELLIDOMATERNO).setValue(SI);
            break;
        }
    }

    /**
     * Builds the bulletin HTML summary from the verdict fields. It uses findFieldByName rather
     * than the creating variant, so it must run after validateBulletinPerson, which always writes
     * those fields. The identification verdict is not shown in this table.
     */
    public void setMailBulletin(Detail detail) {
        detail.findFieldByNameCreate("_BOLETINADAS_CONCIDENCIAS").setValue("<TABLE><TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                + detail.findFieldByName(DETAILPRIMERNOMBRE).getStringValue() + etiqueta
                + "<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                + detail.findFieldByName(DETAILSEGUNDONOMBRE).getStringValue() + etiqueta
                + "<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                + detail.findFieldByName(DETAILAPELLIDOPATERNO).getStringValue() + etiqueta
                + "<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                + detail.findFieldByName(DETAILAPELLIDOMATERNO).getStringValue() + FINTABLA);
    }

    /**
     * Adds or updates the person's current negative-base row. A new row is keyed by today's
     * database date, the identification and the default expiry, and it stores the full name. An
     * existing row keeps its name, and only its circular and source code are rewritten.
     */
    public void savePersonInBaseNegative(String nombreCompleto, String identificacion, String fuenteLista) throws Exception {
        TbasenegativepersonKey basenegativepersonKey;
        // Only the row whose end date is the default expiry counts as existing, so rows with any
        // other end date lead to a new row.
        Tbasenegativeperson basenegativeperson = getObjectTbasenegativeperson(identificacion);
        if (basenegativeperson == null) {
            basenegativepersonKey = null;
            basenegativepersonKey = new TbasenegativepersonKey(ApplicationDates.getDBDate(), identificacion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            basenegativeperson = new Tbasenegativeperson(basenegativepersonKey, ApplicationDates.getDBTimestamp(), "", nombreCompleto);
        }
        // A fixed circular value is set on both new and existing rows.
        basenegativeperson.setCircular("SBS");
        basenegativeperson.setCfuenteinformacion(fuenteLista);
        // Inserts or updates in one call, depending on whether the row was created here or loaded.
        Helper.saveOrUpdate(basenegativeperson);
    }

    /**
     * Fetches the current negative-base row for an identification; the caller treats a null result
     * as no such row.
     */
    private Tbasenegativeperson getObjectTbasenegativeperson(String identificacion) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlpersona);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tbasenegativeperson) utilHB.getObject();
    }

    /**
     * Nothing is undone on reversal: the detail is returned as received, and any negative-base
     * write stays in place.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
