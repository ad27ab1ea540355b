/*
 * Screens a natural person held in a Detail against three lists and sets SI/NO match flags on the
 * Detail, then renders those flags as small HTML tables. executeNormal reads the name parts and
 * identification from the first record of two tables. It then runs validateOfac, validatePep and
 * validateConsep in that order. Each validation stores its flags in instance fields and writes
 * them to the Detail, and executeNormal later concatenates the same fields into the _COINCIDENCIAS
 * markup, so the validations must finish before the markup is built. Name matching tries a fixed
 * list of name-order texts, stops at the first one the query returns rows for, and uses that
 * text's index to decide which name parts are flagged.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Keeps the last computed flags for each list in instance fields, so state from one executeNormal
 * call stays on the instance until a later validation overwrites it; pepidentificacion is only
 * reassigned when validatePep runs.
 */
public class VerifyPersonBlacklistsMatches extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * The % separators from setArrayOfac let the name parts appear with any text between and
     * around them in the single name column.
     */
    private static String hqlofac = " from com.torravio.hb.persistence.ofac.Tofacsdn t"
            + " where  t.nombreindividuo like :nombre";

    /**
     * The texts from setArrayConsepNames and setArrayConsepLastNames carry no wildcards, so LIKE
     * behaves as an exact comparison unless the values hold % or _; the subquery limits the search
     * to rows of the newest fcorte across the whole table.
     */
    private static String hqlconsep = " from com.torravio.hb.persistence.person.Tpersonconsep t"
            + " where  t.apellidos like :apellidos and t.nombres like :nombres" 
        	+ " and t.pk.fcorte = (select max(a.pk.fcorte) from com.torravio.hb.persistence.person.Tpersonconsep a)";
    
    /**
     * Same newest-fcorte restriction, keyed on identification only; validateConsep appends the
     * surname and given-name conditions to it when a name pair matched.
     */
    private static String hqlconsepID = " from com.torravio.hb.persistence.person.Tpersonconsep t"
        + " where t.pk.identificacion=:identificacion"
        + " and t.pk.fcorte = (select max(a.pk.fcorte) from com.torravio.hb.persistence.person.Tpersonconsep a)";

    /**
     * fhasta must equal the default expiry timestamp, and fingreso must equal the newest fingreso
     * of the whole table rather than of this person, so a person's row matches only if it was
     * loaded on that newest date.
     */
    private static String hqlpep = " from com.torravio.hb.persistence.person.Tpublicexpositionperson t"
            + " where  t.pk.identificacion=:identificacion and t.pk.fhasta = :fhasta"
            + " and t.pk.fingreso = (select max(a.pk.fingreso) from com.torravio.hb.persistence.person.Tpublicexpositionperson a)";

    /**
     * Flag values written to the Detail and shown in the HTML tables.
     */
    private static final String SI = "SI";
    private static final String NO = "NO";

    /**
     * Wildcard placed between and around the name parts in the OFAC patterns.
     */
    private static final String P = "%";

    /**
     * Closing cell and row tags shared by every row but the last in each HTML table.
     */
    private static final String etiqueta = "</TD></TR>";

    @SuppressWarnings("unused")
    private static final String espacio = " ";

    /**
     * Compared by isMissing, so an empty name part counts as absent.
     */
    private static final String blanco = "";

    /**
     * Result flags, SI or NO, carried from the validation methods to the markup built at the end
     * of executeNormal.
     */
    private String ofacpnombre;
    private String ofacsnombre;
    private String ofacapellidop;
    private String ofacapellidom;
    private String pepidentificacion;
    private String consepidentificacion;
    private String conseppnombre;
    private String consepsnombre;
    private String consepapellidop;
    private String consepapellidom;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
        if (t != null) {
            // Only the first record of each table is examined.
            Record r = t.findRecordByNumber(0);
            Object pN = r.findFieldByNameCreate("PRIMERNOMBRE").getValue();
            Object sN = r.findFieldByNameCreate("SEGUNDONOMBRE")
                    .getValue();
            Object aP = r.findFieldByNameCreate("APELLIDOPATERNO")
                    .getValue();
            Object aM = r.findFieldByNameCreate("APELLIDOMATERNO")
                    .getValue();
            String pnombre = (pN == null ? "" : (String) BeanManager.convertObject(pN, String.class));
            String snombre = (sN == null ? "" : (String) BeanManager.convertObject(sN, String.class));
            String apellidop = (aP == null ? "" : (String) BeanManager.convertObject(aP, String.class));
            String apellidom = (aM == null ? "" : (String) BeanManager.convertObject(aM, String.class));
            // Stays null when TPERSONA is absent, which skips the PEP query and passes a null
            // identification to validateConsep.
            String identificacion = null; 
           
            
            Table tper = pDetail.findTableByName("TPERSONA");
            if (tper != null) {
            	Record rper = tper.findRecordByNumber(0);
            	identificacion = rper.findFieldByNameCreate("IDENTIFICACION").getStringValue();
            	// Copies the identification type, the identification and the person type onto the
            	// Detail's top-level fields.
            	pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(rper.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue());    
            	pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(rper.findFieldByNameCreate("IDENTIFICACION").getStringValue());    
            	pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(rper.findFieldByNameCreate("CTIPOPERSONA").getStringValue());
             } 

            // The three validations must run before the markup below, which reads the fields they
            // set.
            validateOfac(pDetail, pnombre, snombre, apellidop, apellidom);

            if (identificacion != null) {
                validatePep(pDetail, identificacion);
            } else {
                pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(NO);
            }

            validateConsep(pDetail, pnombre, snombre, apellidop, apellidom, identificacion);
            
            // An empty part leaves an edge space, for example "ANA " when the second name is
            // missing.
            String nombres = pnombre + " " + snombre;
            String apellidos = apellidop + " " + apellidom;
            
            pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
            pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
            VerifyPersonBlacklistsMazuay vpbm = new VerifyPersonBlacklistsMazuay();
            vpbm.validateBulletinPerson(pDetail, identificacion, pnombre, snombre, apellidop, apellidom);
            vpbm.setMailBulletin(pDetail);
            
            // Each value cell holds the flag validateOfac set for that name part.
            String ofac = "<TABLE><TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                        + ofacpnombre
                        + etiqueta
                        + "<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                        + ofacsnombre
                        + etiqueta
                        + "<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                        + ofacapellidop
                        + etiqueta
                        + "<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                        + ofacapellidom + "</TD></TR></TABLE>";
            
            String consep = "<TABLE><TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepidentificacion
                    + etiqueta
                    + "<TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + conseppnombre
                    + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepsnombre
                    + etiqueta
                    + "<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepapellidop
                    + etiqueta
                    + "<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + consepapellidom + "</TD></TR></TABLE>";
            
            String pep = "<TABLE><TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"
                    + pepidentificacion + "</TD></TR></TABLE>";
            
            pDetail.findFieldByNameCreate("_OFAC_COINCIDENCIAS").setValue(ofac);
            pDetail.findFieldByNameCreate("_CONSEP_COINCIDENCIAS").setValue(consep);
            pDetail.findFieldByNameCreate("_PEP_COINCIDENCIAS").setValue(pep);
            
        } else {
            // Without the basic-information table no list is queried and every flag, PEP included,
            // is reported as NO; the _COINCIDENCIAS fields are not set on this path.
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
        }
        return pDetail;
    }

    /**
     * Tries the patterns from setArrayOfac in order, starting at an index chosen by which name
     * parts are present, and stops at the first pattern the query returns rows for.
     */
    public void validateOfac(final Detail pDetail, final String pnombre, final String snombre, final String apellidop,
            final String apellidom) throws Exception {
        boolean exit = false;

        List<Object> tofacsdn = null;
        UtilHB utilhb = new UtilHB(hqlofac);
        String var[] = setArrayOfac(pnombre, snombre, apellidop, apellidom);

        int j = 0;
        // Yields 0 when the first name or first surname is missing; 0 has no case below, so j
        // stays 0 and all 18 patterns are tried.
        int combinacion = verifyFirstCombinationOfac(pnombre, snombre, apellidop, apellidom);

        // Start indexes 0, 8, 12 and 16 are where setArrayOfac's groups begin: all four parts, no
        // second name, no second surname, and neither; e.g. ANA, "", RUIZ, LOPEZ starts at index 8
        // with %ANA%RUIZ%LOPEZ%.
        switch (combinacion) {
        case 1:
            j = 0;
            break;
        case 2:
            j = 8;
            break;
        case 3:
            j = 12;
            break;
        case 4:
            j = 16;
            break;
        }

        // Once started, the loop continues into later groups, so a person with all four parts can
        // still end on a looser pattern such as %ANA%RUIZ%, and setFieldsOfac then flags the parts
        // that pattern omits as NO.
        for (int i = j; i < var.length; i++) {
            utilhb.setString("nombre", var[i]);
            utilhb.setReadonly(true);
            tofacsdn = utilhb.getList(false);

            if (!tofacsdn.isEmpty()) {
                // setFieldsOfac always returns true, so the first non-empty result ends the
                // search.
                exit = setFieldsOfac(i);
                if (exit) {
                    break;
                }
            }
        }

        // No pattern matched, so all four flags become NO, replacing any values from an earlier
        // call.
        if (!exit) {
            ofacpnombre = NO;
            ofacsnombre = NO;
            ofacapellidop = NO;
            ofacapellidom = NO;
        }
        pDetail.findFieldByNameCreate("_OFAC_PNOMBRE").setValue(ofacpnombre);
        pDetail.findFieldByNameCreate("_OFAC_SNOMBRE").setValue(ofacsnombre);
        pDetail.findFieldByNameCreate("_OFAC_APELLIDOP").setValue(ofacapellidop);
        pDetail.findFieldByNameCreate("_OFAC_APELLIDOM").setValue(ofacapellidom);
    }

    /**
     * Sets SI and copies the cargo of the first row when the identification has a PEP row that
     * matches the fhasta and newest-fingreso conditions; _PEP_CARGO is left untouched when nothing
     * matches.
     */
    public void validatePep(Detail pDetail, String identificacion) throws Exception {

        Tpublicexpositionperson tpep = new Tpublicexpositionperson();
        UtilHB utilhb = new UtilHB(hqlpep);
        utilhb.setString("identificacion", identificacion);
        utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        // The list is fetched again to read its first row; both fetches use the same parameters.
        if (utilhb.getList(false).size() > 0) {
            tpep = (Tpublicexpositionperson) utilhb.getList(false).get(0);
            String cargo = tpep.getCargo();
            pepidentificacion = SI;
            pDetail.findFieldByNameCreate("_PEP_CARGO").setValue(cargo);
        } else {
            pepidentificacion = NO;
        }
        pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(pepidentificacion);
    }

    /**
     * Tries 16 pairs of surname and given-name texts, stops at the first pair found in the newest
     * cut, then checks the identification alone or together with that matched pair.
     */
    public void validateConsep(Detail pDetail, final String pnombre, final String snombre, final String apellidop,
            final String apellidom, final String identificacion) throws Exception {
        // Obtener combinacion de nombres y apellidos
        String combinacionNombres = "";
        String combinacionApellidos = "";
        boolean exit = false;

        List<Object> tconsep = null;
        UtilHB utilhb = new UtilHB(hqlconsep);
        String varnames[] = setArrayConsepNames(pnombre, snombre);
        String varsnames[] = setArrayConsepLastNames(apellidop, apellidom);

        // Must equal the length of both arrays built above, 16, or the loop reads past their end.
        Integer countI = 16;
        for (int i = 0; i < countI; i++) {
            // trim drops the edge space left by an empty part, so ANA with an empty second name is
            // searched as ANA rather than "ANA ".
            utilhb.setString("apellidos", varsnames[i].trim());
            utilhb.setString("nombres", varnames[i].trim());
            utilhb.setReadonly(true);
            tconsep = utilhb.getList(false);

            if (!tconsep.isEmpty()) {
                // Obtener combinacion de nombres y apellidos
                combinacionNombres = varnames[i].trim();
                combinacionApellidos = varsnames[i].trim();
                // conditionsConsep takes the 1-based pattern number, and every case from 1 to 16
                // returns true, so the first match ends the loop.
                exit = conditionsConsep(i + 1);
                if (exit) {
                    break;
                }
            }
        }

        // No name pair matched: the name flags are NO, and the identification flag is SI only if
        // the identification alone appears in the newest cut.
        if (!exit) {
            consepidentificacion = NO;
            conseppnombre = NO;
            consepsnombre = NO;
            consepapellidop = NO;
            consepapellidom = NO;
            UtilHB utilhbID = new UtilHB(hqlconsepID);
            utilhbID.setString("identificacion", identificacion);
            List<Object> tconsepID = null;
            tconsepID = utilhbID.getList(false);
            consepidentificacion = tconsepID.isEmpty() ? consepidentificacion : SI;
            
        }
        else {
        	// With a name match, the identification flag is SI only when a row of the newest cut
        	// has that identification together with the matched surname and given-name texts.
        	String hql = hqlconsepID + " and t.apellidos like :apellidos and t.nombres like :nombres";
            UtilHB utilhbID = new UtilHB(hql);
            utilhbID.setString("nombres", combinacionNombres);
            utilhbID.setString("apellidos", combinacionApellidos);
            utilhbID.setString("identificacion", identificacion);
            List<Object> tconsepID = null;
            tconsepID = utilhbID.getList(false);
            consepidentificacion = tconsepID.isEmpty() ? NO : SI; 
        }

        pDetail.findFieldByNameCreate("_CONSEP_IDENTIFICACION").setValue(consepidentificacion);
        pDetail.findFieldByNameCreate("_CONSEP_PNOMBRE").setValue(conseppnombre);
        pDetail.findFieldByNameCreate("_CONSEP_SNOMBRE").setValue(consepsnombre);
        pDetail.findFieldByNameCreate("_CONSEP_APELLIDOP").setValue(consepapellidop);
        pDetail.findFieldByNameCreate("_CONSEP_APELLIDOM").setValue(consepapellidom);
    }

    /**
     * Returns 1 when all four parts are present and otherwise defers to the later checks.
     */
    private int verifyFirstCombinationOfac(final String pnombre, final String snombre, final String apellidop,
            final String apellidom) throws Exception {
        int combinacion = 0;
        if (!isMissing(pnombre) && !isMissing(snombre) && !isMissing(apellidop) && !isMissing(apellidom)) {
            combinacion = 1;
        }
        if (combinacion == 0) {
            combinacion = verifySecondCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;
    }

    /**
     * Only consulted when the first check failed; 2 means the second name alone is missing.
     */
    private int verifySecondCombinationOfac(final String pnombre, final String snombre, final String apellidop,
            final String apellidom, int combinacion) throws Exception {
        if (!isMissing(pnombre) && isMissing(snombre) && !isMissing(apellidop) && !isMissing(apellidom)) {
            combinacion = 2;
        }
        if (combinacion == 0) {
            combinacion = verifyExtraCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
        }
        return combinacion;
    }

    /**
     * 3 means only the second surname is missing, and 4 means both the second name and the second
     * surname are missing; otherwise the incoming 0 is returned.
     */
    private int verifyExtraCombinationOfac(final String pnombre, final String snombre, final String apellidop,
            final String apellidom, int combinacion) throws Exception {
        if (!isMissing(pnombre) && !isMissing(snombre) && !isMissing(apellidop) && isMissing(apellidom)) {
            combinacion = 3;
        } else if (!isMissing(pnombre) && isMissing(snombre) && !isMissing(apellidop) && isMissing(apellidom)) {
            combinacion = 4;
        }
        return combinacion;
    }

    /**
     * Null or empty text counts as missing; whitespace-only text does not.
     */
    private static boolean isMissing(final String value) {
        return value == null || blanco.equals(value);
    }

    /**
     * Maps a pattern index to flags by group: 0 to 7 all SI, 8 to 11 second name NO, 12 to 15
     * second surname NO, 16 and above both NO; it always returns true.
     */
    public boolean setFieldsOfac(final int i) {
        boolean flag = false;

        if (i >= 0 && i <= 7) {
            ofacpnombre = SI;
            ofacsnombre = SI;
            ofacapellidop = SI;
            ofacapellidom = SI;
        } else if (i >= 8 && i <= 11) {
            ofacpnombre = SI;
            ofacsnombre = NO;
            ofacapellidop = SI;
            ofacapellidom = SI;
        } else if (i >= 12 && i <= 15) {
            ofacpnombre = SI;
            ofacsnombre = SI;
            ofacapellidop = SI;
            ofacapellidom = NO;
        } else {
            ofacpnombre = SI;
            ofacsnombre = NO;
            ofacapellidop = SI;
            ofacapellidom = NO;
        }
        flag = true;
        return flag;
    }

    /**
     * Returns the given flag unchanged unless i is 10 to 14, in which case it sets all five CONSEP
     * fields with identification NO and returns true; reassigning the parameter does not change
     * the caller's variable.
     */
    public boolean setFieldsConsepExtra(final int i, Boolean flag) {
        if (i >= 10 && i <= 11) {
            consepidentificacion = NO;
            conseppnombre = NO;
            consepsnombre = SI;
            consepapellidop = SI;
            consepapellidom = SI;
            flag = true;
        } else if (i >= 12 && i <= 13) {
            consepidentificacion = NO;
            conseppnombre = SI;
            consepsnombre = SI;
            consepapellidop = SI;
            consepapellidom = NO;
            flag = true;
        } else if (i == 14) {
            consepidentificacion = NO;
            conseppnombre = SI;
            consepsnombre = NO;
            consepapellidop = SI;
            consepapellidom = NO;
            flag = true;
        }

        return flag;
    }

    /**
     * Builds 18 patterns: 0 to 7 permute all four parts, 8 to 11 drop the second name, 12 to 15
     * drop the second surname, and 16 to 17 drop both; the order within each group is the search
     * order.
     */
    public String[] setArrayOfac(final String pnombre, final String snombre, final String apellidop,
            final String apellidom) {
        // Condicion primera
        String var[] = { P + pnombre + P + snombre + P + apellidop + P + apellidom + P,
                P + pnombre + P + snombre + P + apellidom + P + apellidop + P,
                P + snombre + P + pnombre + P + apellidop + P + apellidom + P,
                P + snombre + P + pnombre + P + apellidom + P + apellidop + P,
                P + apellidop + P + apellidom + P + pnombre + P + snombre + P,
                P + apellidop + P + apellidom + P + snombre + P + pnombre + P,
                P + apellidom + P + apellidop + P + pnombre + P + snombre + P,
                P + apellidom + P + apellidop + P + snombre + P + pnombre + P
                // Condicion segunda
                , P + pnombre + P + apellidop + P + apellidom + P, P + pnombre + P + apellidom + P + apellidop + P,
                P + apellidop + P + apellidom + P + pnombre + P, P + apellidom + P + apellidop + P + pnombre + P
                // Condicion extra
                , P + pnombre + P + snombre + P + apellidop + P, P + snombre + P + pnombre + P + apellidop + P,
                P + apellidop + P + pnombre + P + snombre + P, P + apellidop + P + snombre + P + pnombre + P,
                P + pnombre + P + apellidop + P, P + apellidop + P + pnombre + P

        };
        return var;
    }

    /**
     * Repeats the four given-name forms "p s", "p", "s" and "s p" four times, so index i uses form
     * i mod 4 while setArrayConsepLastNames supplies surname block i / 4.
     */
    public String[] setArrayConsepNames(final String pnombre, final String snombre) {
        String var[] = { pnombre + " " + snombre, pnombre, snombre, snombre + " " + pnombre
                // Condicion segunda
                , pnombre + " " + snombre, pnombre, snombre, snombre + " " + pnombre
                // Condicion extra
                , pnombre + " " + snombre, pnombre, snombre, snombre + " " + pnombre

                // Condicion extra revers
                , pnombre + " " + snombre, pnombre, snombre, snombre + " " + pnombre };

        return var;
    }

    /**
     * Four blocks of four: "ap am", then ap alone, then am alone, then "am ap"; e.g. index 5 pairs
     * surname RUIZ with given name ANA, and conditionsConsep(6) flags the second name and the
     * second surname NO.
     */
    public String[] setArrayConsepLastNames(final String apellidop, final String apellidom) {
        String var[] = { apellidop + " " + apellidom, apellidop + " " + apellidom, apellidop + " " + apellidom,
                apellidop + " " + apellidom, apellidop, apellidop, apellidop, apellidop, apellidom, apellidom,
                apellidom, apellidom, apellidom + " " + apellidop, apellidom + " " + apellidop,
                apellidom + " " + apellidop, apellidom + " " + apellidop };
        return var;
    }

    /**
     * Sets the four name flags for a 1-based pattern number from validateConsep; it never touches
     * the identification flag, which validateConsep sets afterwards, and returns false only for
     * numbers outside 1 to 16.
     */
    public Boolean conditionsConsep(Integer value) {
        Boolean flag = false;

        switch (value) {
        case 1:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 2:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = NO;
            flag = true;
            break;
        case 3:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = NO;
            consepsnombre = SI;
            flag = true;
            break;
        case 4:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 5:
            consepapellidop = SI;
            consepapellidom = NO;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 6:
            consepapellidop = SI;
            consepapellidom = NO;
            conseppnombre = SI;
            consepsnombre = NO;
            flag = true;
            break;
        case 7:
            consepapellidop = SI;
            consepapellidom = NO;
            conseppnombre = SI;
            consepsnombre = NO;
            flag = true;
            break;
        case 8:
            consepapellidop = SI;
            consepapellidom = NO;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 9:
            consepapellidop = NO;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 10:
            consepapellidop = NO;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = NO;
            flag = true;
            break;
        case 11:
            consepapellidop = NO;
            consepapellidom = SI;
            conseppnombre = NO;
            consepsnombre = SI;
            flag = true;
            break;
        case 12:
            consepapellidop = NO;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 13:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        case 14:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = NO;
            flag = true;
            break;
        case 15:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = NO;
            consepsnombre = SI;
            flag = true;
            break;
        case 16:
            consepapellidop = SI;
            consepapellidom = SI;
            conseppnombre = SI;
            consepsnombre = SI;
            flag = true;
            break;
        }
        return flag;
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }
}
