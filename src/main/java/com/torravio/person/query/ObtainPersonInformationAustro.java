/*
 * Looks up a person's names, sex and code by identification number for the rows of the
 * TPERSONASPADRONELECTORAL table in a Detail, trying three sources in turn: the person tables, the
 * electoral roll and the civil registry. execute drives the chain and stops at the first source
 * that fills the rows, marking each row's _PERSONA_NO_VALIDA as "false" and recording the source
 * in _SOURCE_ as FIT, PADRON or RC. The birth date typed in cLov_FNACIMIENTO is parsed into the
 * shared fnacimiento field by consultaTpersona and again by validaPadron. obtenerDatosPadron reads
 * that field, so it relies on one of them running first. Civil registry failures, deceased persons
 * and bad dates end the chain by throwing TorravioException.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.timeout.TimeoutManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ObtainPersonInformationAustro extends QueryCommand {

    /**
     * Field and table names used to read and write the Detail; the values must match the names the
     * screen sends.
     */
    private static final long   serialVersionUID       = 1L;
    private static String       cpersona               = "CPERSONA";
    private static String       nombres                = "NOMBRES";
    private static String       ced                    = "CED";
    private static String       fnac                   = "FNACIMIENTO";
    private static String       tpersonaspe            = "TPERSONASPADRONELECTORAL";
    private static String       identificacion         = "identificacion";
    /**
     * Parsed birth date shared between the lookup steps; it stays null when no date was entered,
     * and null means the date check is skipped.
     */
    public java.sql.Date        fnacimiento            = null;
    /**
     * Electoral roll query; the result columns come back in this order: names, surnames, sex,
     * birth date, and the code reads them by that position.
     */
    private String              hqlPadron              = "select tt.nombres, tt.apellidos, tt.sexo, tt.fnacimiento from com.torravio.hb.persistence.person.Telectoralregisterperson tt WHERE tt.pk = :identificacion";

    /**
     * Reads only the current rows of both tables, because fhasta and fhasta2 are bound to the
     * default expiry timestamp. Missing second surname and second name come back as a single
     * space, which obtenerDatosTpersona tests for.
     */
    private String              hqlTpersona            = "select  b.apellidopaterno, coalesce(b.apellidomaterno,' '), b.primernombre, coalesce(b.segundonombre,' '), b.genero, a.pk.cpersona, b.fnacimiento from com.torravio.hb.persistence.person.Tperson a, "
            + "com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where "
            + "a.identificacion = :identificacion and a.pk.cpersona = b.pk.cpersona and a.pk.fhasta = :fhasta and a.ctipoidentificacion=:tipoidentificacion and b.pk.fhasta=:fhasta2";

    private String              lovIdentificacion      = "cLov_IDENTIFICACION";
    private static final String TIPDOC                 = "cLov_TIPOCEDULA";
    private static final String FECNAC                 = "cLov_FNACIMIENTO";
    private static final String PERAPELLIDOS           = "APELLIDOS";                                                                                                                                                                                                             //Tpadron TPERSONASPADRONELECTORAL
    private static final String PERAPELLIDOSCOMPARA    = "APELLIDOSCOMPARA";                                                                                                                                                                                                      //Tpadron TPERSONASPADRONELECTORAL
    private static final String PERNOMBRESCOMPARA      = "NOMBRESCOMPARA";                                                                                                                                                                                                        //Tpadron TPERSONASPADRONELECTORAL

    private static String       rcapellido             = "RC_APELLIDO";
    private static String       rcnombre               = "RC_NOMBRE";

    /**
     * Returns the filled Detail when a source matches. When none matches and the document type is
     * CED, it throws PER046; for any other type it returns with CPERSONA blank.
     */
    public Detail execute(Detail pDetail) throws Exception {
        // Ensures every row has a CPERSONA field before any source writes to it.
        creaCpersona(pDetail);
   
        // Rows start as not valid and are switched to "false" only when a source has filled them.
        setearValorValidaPersona(pDetail,"true");
   
        boolean personaencontrada = false;

        // * consultar en Tpersonas
        if (consultaTpersona(pDetail)) { // encuentra persona en tpersonas
            personaencontrada = true;
            setearValorValidaPersona(pDetail,"false");
            return pDetail;
        }

        // * consultar en padron electoral
        if (validaPadron(pDetail)) { // * si encuentra datos en el padron
            personaencontrada = true;
            setearValorValidaPersona(pDetail,"false");
            return pDetail;
        }
        // * consultar en registro civil
        if (validaRegistro(pDetail)) { // * si encuentra datos en el registro civil
            personaencontrada = true;
            setearValorValidaPersona(pDetail,"false");
            return pDetail;
        }
		// no se encontro informacion
        pDetail.findFieldByNameCreate(cpersona).setValue("");
        // The comparison is case-sensitive, so only the exact value "CED" reaches the PER046
        // error; any other type returns quietly.
        if(!ced.equals(pDetail.findFieldByNameCreate(TIPDOC).getStringValue()))
        	return pDetail;
        if(!personaencontrada) {
        	String cedula  = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
            throw new TorravioException("PER046", "NO SE HA ENCONTRADO INFORMACION PARA LA IDENTIFICACION: {0}",cedula );
        }
        return pDetail;
    }

    /**
     * Returns true only for document type CED when the electoral roll has a match. For every other
     * type it returns false, after still parsing the birth date.
     */
    public boolean validaPadron(Detail pDetail) throws Exception {
        String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
        cedula = (cedula != null) ? cedula.toUpperCase() : cedula;
        String tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
        tipoCedula = (tipoCedula != null) ? tipoCedula.toUpperCase() : "";
        Boolean band = false;
        try {
            // An unparseable birth date throws PER060 here, before any lookup is done.
            this.fnacimiento = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate(FECNAC).getStringValue(), Date.class);
        } catch (Exception e) {
            throw new TorravioException("PER060", "FECHA DE NACIMIENTO MAL INGRESADA",e, new Object[0]);
        }
        if (tipoCedula.compareTo(ced) == 0) {
            // * si es cedula
            return obtenerDatosPadron(pDetail, cedula);
        }
        return band;
    }

    /**
     * Fills every row from the electoral roll when the identification is found and either no birth
     * date was entered or the dates are equal. For example, an entered 1985-03-07 against a roll
     * date of 1985-03-08 returns false and leaves the rows untouched.
     */
    public boolean obtenerDatosPadron(Detail pDetail, String cedula) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlPadron);
        utilHB.setString(identificacion, cedula);

        Table tbl = pDetail.findTableByName(tpersonaspe);

        utilHB.setReadonly(true);
        Object[] result = (Object[]) utilHB.getObject();
        if (result != null) {
            // * Encuentra
            java.sql.Date fvuelta = (java.sql.Date) result[3];
            // fvuelta is cast straight from the query result; the check accepts a match when
            // fnacimiento is null.
            if (fnacimiento == null || fnacimiento.compareTo(fvuelta) == 0) {
                for (Record reg : tbl.getRecords()) {
                    reg.findFieldByName(nombres).setValue(result[0].toString().trim());
                    reg.findFieldByName(PERAPELLIDOS).setValue(result[1].toString().trim());
                    reg.findFieldByName(PERNOMBRESCOMPARA).setValue(result[0].toString().trim());
                    reg.findFieldByName(PERAPELLIDOSCOMPARA).setValue(result[1].toString().trim());
                    // The returned date is written to the Detail-level FNACIMIENTO field in
                    // dd-MM-yyyy form. It is set again on each pass of the loop, with the same
                    // value each time.
                    pDetail.findFieldByNameCreate(fnac).setValue(fechaTransform(result[3]));
                    reg.findFieldByName("SEXO").setValue(result[2]);
                    // Roll data carries no person code, so CPERSONA is left blank.
                    reg.findFieldByNameCreate(cpersona).setValue("");
                }
                pDetail.findFieldByNameCreate("_SOURCE_").setValue("PADRON");
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the civil registry only when no query parameter is set and the type is not PAS. Once
     * queried, it returns true or throws, because validaFallecido and validarRespuestaRC throw in
     * every other case.
     */
    public boolean validaRegistro(Detail pDetail) throws Exception {
        String tipoCedula = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate(TIPDOC).getValue(), String.class);
        tipoCedula = (tipoCedula != null) ? tipoCedula.toUpperCase() : "";

        if (getParameter() == null && tipoCedula.compareTo("PAS") != 0) {
            // * Consulta en el registro civil
            String cedula = (pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue() != null) ? pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue()
                    .toUpperCase() : "";
            // The raw, non-uppercased identification is what the registry access receives in
            // RC_CED.
            pDetail.findFieldByNameCreate("RC_CED").setValue(pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue());
            // * Pregunta el timeout para registro civil
            TimeoutManager tm = new TimeoutManager(ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTREGISTROCIVIL", pDetail.getCompany()).intValue(), "PER095",
                    "EL REGISTRO CIVIL NO RESPONDE");
            CivilRegistrationDBAccess registro = new CivilRegistrationDBAccess();
            List<Object> l = new ArrayList<Object>();
            l.add(pDetail);
            // Calls CivilRegistrationDBAccess.execute(Detail) through reflection so that
            // TimeoutManager can bound its duration; the results come back as RC_ fields on the
            // same Detail.
            tm.invoke(registro, registro.getClass().getMethod("execute", new Class<?>[] { Detail.class }), l.toArray());
            // Verificar si se ha fallecido
            validaFallecido(pDetail, cedula);

            // * Valida respuesta del registro civil
            return validarRespuestaRC(pDetail, cedula);
        } else {
            return false;
        }
    }

    /**
     * A condition containing "FALLECID" clears the inputs, flags every row ESTAFALLECIDA = "SI"
     * and throws. The flag is set after the clearing, so the clearing does not erase it.
     */
    public void validaFallecido(Detail pDetail, String cedula) {
        if (pDetail.findFieldByNameCreate("RC_CONDICION").getStringValue().indexOf("FALLECID") > -1) {
            // Se ha fallecido esa persona
            limpiarValores(pDetail);
            Table tpers = pDetail.findTableByName(tpersonaspe);
            for (Record reco : tpers.getRecords()) {
                reco.findFieldByNameCreate("ESTAFALLECIDA").setValue("SI");
            }
            throw new TorravioException("0", "LA PERSONA {0} CON LA CEDULA {1} ESTA FALLECIDA", pDetail.findFieldByNameCreate("RC_NOMBRE").getStringValue(), cedula);
        }
    }

    /**
     * Accepts the registry answer when it has a name or a surname and either no birth date was
     * entered or RC_FECHA equals the entered text exactly. This is a string comparison, so both
     * values must use the same format.
     */
    public boolean validarRespuestaRC(Detail pDetail, String cedula) {
        String fechanacimiento = pDetail.findFieldByNameCreate(FECNAC).getStringValue();
        if ((pDetail.findFieldByNameCreate("RC_NOMBRE").getStringValue() != null || pDetail.findFieldByNameCreate(rcapellido).getStringValue() != null)
                && (fechanacimiento == null || pDetail.findFieldByNameCreate("RC_FECHA").getStringValue().compareTo(fechanacimiento) == 0)) {
            setDatosRC(pDetail);
            pDetail.findFieldByNameCreate("_SOURCE_").setValue("RC");
            return true;
        } else {
            // When there is no match, the inputs are cleared before PER062 is thrown.
            limpiarValores(pDetail);
            Table tpers = pDetail.findTableByName(tpersonaspe);
            throw new TorravioException("PER062", "NO SE ENCUENTRAN REGISTROS CON LA CEDULA {0} Y FECHA DE NACIMIENTO {1}", cedula, fechanacimiento);
        }
    }

    /**
     * Setea los datos del registro civil en TPERSONASPADRONELECTORAL
     * 
     * @param pDetail
     */
    public void setDatosRC(Detail pDetail) {
        Table tbl = pDetail.findTableByName(tpersonaspe);
        for (Record reg : tbl.getRecords()) {
            setDatosDetail(reg, nombres, rcnombre, pDetail);
            setDatosDetail(reg, PERAPELLIDOS, rcapellido, pDetail);
            setDatosDetail(reg, PERNOMBRESCOMPARA, rcnombre, pDetail);
            setDatosDetail(reg, PERAPELLIDOSCOMPARA, rcapellido, pDetail);

        }
    }

    /**
     * Copies the Detail field named campod into the row field named camporc, trimmed; a null
     * source is written as "".
     */
    public void setDatosDetail(Record reg, String camporc, String campod, Detail pDetail) {
        reg.findFieldByNameCreate(camporc).setValue((pDetail.findFieldByNameCreate(campod).getStringValue() != null) ? pDetail.findFieldByNameCreate(campod).getStringValue().trim() : "");
    }

    /**
     * Validates the identification according to its type and then searches the person tables. RUC
     * numbers are validated but never searched here, so they go on to the later sources. Any other
     * type, including CED, is searched.
     */
    public boolean consultaTpersona(Detail pDetail) throws Exception {
        String tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
        tipoCedula = (tipoCedula != null) ? tipoCedula.toUpperCase() : "";
        String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
        cedula = (cedula != null) ? cedula.toUpperCase() : "";
        try {
            this.fnacimiento = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate(FECNAC).getStringValue(), Date.class);
        } catch (Exception e) {
            // Same PER060 code and message as validaPadron, but here the cause is passed as a
            // message argument.
            throw new TorravioException("PER060", "FECHA DE NACIMIENTO MAL INGRESADA", new Object[] { e });
        }
        // * validaciones
        if (tipoCedula.compareTo(ced) == 0) {
            // * es cedula
            DocumentValidation dv = new DocumentValidation();
            dv.validaCedula(cedula);
        } else
            if (tipoCedula.compareTo("RUC") == 0) {
                // * es ruc
                DocumentValidation dv = new DocumentValidation();
                dv.validaRuc(cedula);
                return false;
            }
        return obtenerDatosTpersona(tipoCedula, cedula, pDetail);
    }

    /**
     * Fills every row and sets CPERSONA to the person code when the query returns a row; otherwise
     * it returns false and leaves the rows unchanged.
     */
    public boolean obtenerDatosTpersona(String tipoCedula, String cedula, Detail pDetail) {
        Table tbl = pDetail.findTableByName(tpersonaspe);
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlTpersona);
        utilHB.setString("tipoidentificacion", tipoCedula);
        utilHB.setString(identificacion, cedula);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setTimestamp("fhasta2", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object[] result = (Object[]) utilHB.getObject();
        if (result != null) {
            // * Encuentra
            for (Record reg : tbl.getRecords()) {
                // Second name is appended only when it is not the coalesce placeholder. For
                // example, "ANA" with " " gives "ANA", and "ANA" with "MARIA" gives "ANA MARIA".
                String nombresc = (result[3].toString().compareTo(" ") != 0) ? result[2] + " " + result[3] : result[2].toString().trim();
                String apellidos = (result[1].toString().compareTo(" ") != 0) ? result[0] + " " + result[1] : result[0].toString().trim();
                reg.findFieldByName(nombres).setValue(nombresc);
                reg.findFieldByName(PERAPELLIDOS).setValue(apellidos);
                reg.findFieldByName(PERNOMBRESCOMPARA).setValue(nombresc);
                reg.findFieldByName(PERAPELLIDOSCOMPARA).setValue(apellidos);
                reg.findFieldByName("SEXO").setValue(result[4]);
                reg.findFieldByNameCreate(cpersona).setValue(result[5]);
            }
            pDetail.findFieldByNameCreate("_SOURCE_").setValue("FIT");
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the table is missing. Otherwise it blanks the table criteria, the Detail
     * input fields and each row's surnames, names, sex and code.
     */
    public void limpiarValores(Detail detail) {
        Table tbl = (Table) detail.findTableByName(tpersonaspe);
        if (tbl != null) {
            tbl.findCriterionByName("IDENTIFICACION").setValue("");
            tbl.findCriterionByName("TIPOCEDULA").setValue("");
            tbl.findCriterionByName(fnac).setValue("");

            detail.findFieldByNameCreate(TIPDOC).setValue("");
            detail.findFieldByNameCreate(FECNAC).setValue("");
            detail.findFieldByNameCreate(lovIdentificacion).setValue("");

            for (Record rec : (tbl.getRecords())) {
                rec.findFieldByNameCreate(PERAPELLIDOS).setValue("");
                rec.findFieldByNameCreate("NOMBRES").setValue("");
                rec.findFieldByNameCreate("SEXO").setValue("");
                rec.findFieldByNameCreate("CPERSONA").setValue("");
            }

        }
    }

    /**
     * Writes the same flag value to every row of the table.
     */
    public void setearValorValidaPersona(Detail pDetail, String valor) {
        Table table = pDetail.findTableByName(tpersonaspe);
        for (Record rec : (table.getRecords())) {
            rec.findFieldByNameCreate("_PERSONA_NO_VALIDA").setValue(valor);
        }

    }
    
    public void creaCpersona(Detail pDetail) {
        Table table = pDetail.findTableByName(tpersonaspe);
        for (Record rec : (table.getRecords())) {
            rec.findFieldByNameCreate("CPERSONA");
        }

    }

    /**
     * Reformats a yyyy-MM-dd date text to dd-MM-yyyy, for example 1985-03-07 becomes 07-03-1985;
     * null gives "". Text in another format makes parse throw ParseException.
     */
    public String fechaTransform(Object objFecha) throws Exception {
        String data = "";
        if (objFecha == null)
            return data;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        Date fname;
        fname = new Date(sdf.parse(objFecha.toString()).getTime());
        data = sdf2.format(fname);
        return data;

    }

}
