/*
 * Resolves who an identification number belongs to by trying sources in a fixed order: local
 * natural-person records, local legal-entity records, the SRI service for RUC numbers, the
 * electoral register and the civil registry. Every lookup reads its inputs from, and writes its
 * results to, the same Detail, filling the records of the TPERSONASPADRONELECTORAL table and
 * stamping _SOURCE_ with the origin. The first lookup that returns true ends the chain and sets
 * _PERSONA_NO_VALIDA to "false". Several lookups can instead throw: on document checksum failure,
 * for a RUC of a natural person, for a deceased person, or when registry data does not match.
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
import java.util.Iterator;
import java.util.List;

/**
 * Consulta la información de la entida Tpersona pasando como criterio de búsqueda en número de cédula
 * 
 */
public class ObtainPersonInformation extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Field and table names shared through the Detail; the RC_ and SRI_ fields are read back after
	 * the civil registry and SRI commands run against the same Detail.
	 */
	private static String cpersona = "CPERSONA";
	private static String nombres = "NOMBRES";
	private static String ced = "CED";
	private static String fnac = "FNACIMIENTO";
	private static String tpersonaspe = "TPERSONASPADRONELECTORAL"; 
	private static String identificacion = "identificacion";
	private static String source = "_SOURCE_";
	private static String rcnombre = "RC_NOMBRE";
	private static String rcapellido = "RC_APELLIDO";
	private static String srinombre = "SRI_NOMBRE";
	
	/**
	 * Matches the electoral register by primary key; the column order (names, surnames, sex, birth
	 * date) is what validaPadron reads as result[0] to result[3].
	 */
	private String hqlPadron = "select tt.nombres, tt.apellidos, tt.sexo, tt.fnacimiento" +
								" from com.torravio.hb.persistence.person.Telectoralregisterperson tt" +
								" WHERE tt.pk = :identificacion"; 
	
	/**
	 * Each name part comes from the basic-information row with the same fhasta as the person and
	 * falls back to a single space through coalesce; index 5 is the person code, and only the
	 * current version of the matching identification type is returned.
	 */
	private String hqlTpersona = " select " +
			" coalesce((select b.apellidopaterno from com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),' '), " +
			" coalesce((select b.apellidomaterno from   com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),' '), " +
			" coalesce((select b.primernombre from   com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),' '), " +
			" coalesce((select b.segundonombre from   com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),' '), " +
			"  coalesce((select b.genero from   com.torravio.hb.persistence.person.natural.Tbasicinformationnatural b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),' ')," +
			" a.pk.cpersona " +
			" from com.torravio.hb.persistence.person.Tperson a "+
					" where a.identificacion = :identificacion "+
					" and a.pk.fhasta = :fhasta "+
					" and a.ctipoidentificacion=:tipoidentificacion";

	/**
	 * Returns legal name, constitution date (empty string when absent) and person code, for the
	 * current version of the given identification type.
	 */
	private String hqlTpersonaJuridica=" select  a.nombrelegal,  " +
			" coalesce((select b.fconstitucion from com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical b where a.pk.cpersona = b.pk.cpersona and b.pk.fhasta=a.pk.fhasta),'') , a.pk.cpersona from com.torravio.hb.persistence.person.Tperson a "+
		 " where a.identificacion = :identificacion "+
		 " and a.pk.fhasta = :fhasta "+
		 " and a.ctipoidentificacion=:tipoidentificacion " ;

	/**
	 * LOV field names: the identification number, and the person type (NAT or JUR) that narrows
	 * which local lookup runs.
	 */
	private String lovIdentificacion = "cLov_IDENTIFICACION";
	private String tipopersona = "cLov_TIPOPERSONA";
	
    /**
     * TIPDOC holds the document type, compared against CED, RUC and PAS.
     */
    private static final String TIPDOC = "cLov_TIPOCEDULA";
    private static final String FECNAC = "cLov_FNACIMIENTO";
    private static final String PERAPELLIDOS = "APELLIDOS";
    private static final String PERAPELLIDOSCOMPARA = "APELLIDOSCOMPARA";
    private static final String PERNOMBRESCOMPARA = "NOMBRESCOMPARA";
    private static final String NLEGALCOMPARA = "NOMBRELEGALCOMPARA";
    
    
    /**
     *  Obtiene la informacion de la entidad Tpersona
     */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
	    // Ensures every record carries a CPERSONA field before any lookup writes to it.
	    creaCpersona(pDetail);
		// Records start flagged as not valid; only a successful branch below flips the flag to
		// "false".
		setearValorValidaPersona(pDetail, "true");
		
		boolean validaPadron;
		boolean validaRegistro;
		boolean personaencontrada = false;

		// busca en torravio persona
		boolean personafitnat = consultaTpersona(pDetail);
		if (personafitnat) {
			personaencontrada = true;
			setearValorValidaPersona(pDetail, "false");
			return pDetail;
		}
		
		// busca en torravio RUC de empresas
		boolean personafitjur = consultaPersonaJuridica(pDetail);
		if (personafitjur) {
		    personaencontrada = true;
		    setearValorValidaPersona(pDetail, "false");
		    return pDetail;
		}

        // busca en servicio web de SRI
        boolean personasri = sriPersonaJuridica(pDetail);
        if (personasri) {
            personaencontrada = true;
            setearValorValidaPersona(pDetail, "false");
            return pDetail;
        }
        
		// busca en padron electoral
		validaPadron = validaPadron(pDetail);
		if (validaPadron) {
			personaencontrada = true;
			setearValorValidaPersona(pDetail, "false");
			return pDetail;
		}

		// busca en registro civil
		validaRegistro = validaRegistro(pDetail);
		if (validaRegistro) {
			personaencontrada = true;
			setearValorValidaPersona(pDetail, "false");
			return pDetail;
		}

		// Reached only when no source matched; this clears CPERSONA on the Detail itself, not in
		// the records.
		pDetail.findFieldByNameCreate(cpersona).setValue("");

		// Non-cédula types return with records still flagged as not valid; a cédula raises PER047
		// only when no command parameter is set.
		if (!ced.equals(pDetail.findFieldByNameCreate(TIPDOC).getStringValue())) {
			return pDetail;
		} else if (!personaencontrada && getParameter() == null) {
			String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
			throw new TorravioException("PER047","NO SE HA ENCONTRADO INFORMACIÓN PARA LA IDENTIFICACIÓN: {0}", new Object[]{cedula});
		}

		return pDetail;
	}
	
	/**
	 * Writes the electoral register's names and surnames, joined by a space, into NOMBRES of every
	 * person record, whatever the document type, leaving the other fields untouched.
	 */
	public Detail obtieneSinFecha(Detail pDetail) throws Exception{
		Table tbl = pDetail.findTableByName(tpersonaspe);
		Object[] result;
		String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
		Date fnacimiento = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate(FECNAC).getValue(), Date.class);
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.hqlPadron);
		utilHB.setString(identificacion, cedula);
		utilHB.setDate("fnacimiento", fnacimiento);
		utilHB.setReadonly(true);
		result = (Object[]) utilHB.getObject();
		
		if (result != null) {
			for (Record reg : tbl.getRecords()) {
				reg.findFieldByNameCreate(nombres).setValue(result[0]+" "+result[1]);
			}
		}
		return pDetail;
	}
	
	/**
	 * Passports return true with nothing written; only CED queries the register, and any other
	 * type returns false.
	 */
	public boolean validaPadron(Detail pDetail) throws Exception{
		String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
		cedula = cedula != null ? cedula.toUpperCase() : cedula;
		
		String tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
		tipoCedula = tipoCedula != null ? tipoCedula.toUpperCase() : "";
		
		if (tipoCedula.compareTo("PAS")==0) {
			return true;
		}
		
		if (tipoCedula.compareTo(ced) == 0) {			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(this.hqlPadron);
			utilHB.setString(identificacion, cedula);
			Table tbl = pDetail.findTableByName(tpersonaspe);
			
			utilHB.setReadonly(true);
			Object[] result = (Object[]) utilHB.getObject();
			if (result != null) {
				for (Record reg : tbl.getRecords()) {
					reg.findFieldByNameCreate(nombres).setValue(result[0]);
					reg.findFieldByNameCreate(PERAPELLIDOS).setValue(result[1]);
					// The birth date goes to the Detail-level FNACIMIENTO in dd-MM-yyyy, rewritten
					// once per record with the same value.
					pDetail.findFieldByNameCreate(fnac).setValue(fechaTransform(result[3]));
					reg.findFieldByNameCreate("SEXO").setValue(result[2]);
					// Empty CPERSONA marks a person found outside the local person base.
					reg.findFieldByNameCreate(cpersona).setValue("");
				}
				
				// Set once after the loop, so the source is recorded even when the table has no
				// records.
				pDetail.findFieldByNameCreate(source).setValue("PADRON");
				return true;
			}
		}

		return false;
	}
	
	public boolean validaRegistro(Detail pDetail) throws Exception {
		
		String cedula;
		String tipoCedula = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate(TIPDOC).getValue(), String.class);
		tipoCedula = tipoCedula != null ? tipoCedula.toUpperCase() : "";
		
		// Only runs without a command parameter and for non-passport types; otherwise returns
		// false.
		if (getParameter() == null && tipoCedula.compareTo("PAS") != 0) {
			cedula = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate(lovIdentificacion).getValue(), String.class);
			cedula = cedula != null ? cedula.toUpperCase() : "";

			// The raw identification is passed to the registry command through RC_CED.
			pDetail.findFieldByNameCreate("RC_CED").setValue(pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue());

			// Order matters: the registry must fill the RC_ fields before the deceased check,
			// which throws, and before the response check reads them.
			llamaRegistroCivil(pDetail);
			validaFallecido(pDetail, cedula);
			return validarRespuestaRC(pDetail, cedula);
		}

		return false;
	}
	
    /**
     * Valida si el registro civil proporciona datos a la persona, utilizando la cedula y fecha de nacimiento. 
     */
	public boolean validarRespuestaRC(Detail pDetail, String cedula){
		Table tbl = pDetail.findTableByName(tpersonaspe);
		String fechanacimiento = pDetail.findFieldByNameCreate(FECNAC).getStringValue();		
		
		// Accepts when the registry returned a name or surname and either no birth date was
		// supplied or RC_FECHA equals it as text; for example "01-02-1990" against "01-02-1990"
		// passes, while "1990-02-01" fails and raises PER046.
		if ((pDetail.findFieldByNameCreate(rcnombre).getStringValue() != null || 
				pDetail.findFieldByNameCreate(rcapellido).getStringValue() != null) &&
				((fechanacimiento == null) || 
						pDetail.findFieldByNameCreate("RC_FECHA").getStringValue().compareTo(fechanacimiento) == 0)) {
			
			for (Record reg : tbl.getRecords()) {
				setDatosDetail(reg, nombres, rcnombre, pDetail);
				setDatosDetail(reg, PERAPELLIDOS, rcapellido, pDetail);
				setDatosDetail(reg, PERNOMBRESCOMPARA, rcnombre, pDetail);
				setDatosDetail(reg, PERAPELLIDOSCOMPARA, rcapellido, pDetail);
			}
			pDetail.findFieldByNameCreate(source).setValue("RC");
			return true;
		} else {
			// This method never returns false; a missing or mismatched answer is reported only
			// through PER046.
			throw new TorravioException("PER046", "NO SE ENCUENTRAN REGISTROS CON LA CÉDULA {0} Y FECHA DE NACIMIENTO {1}", new Object[]{cedula, fechanacimiento});
		}		
	}
	
	public void setDatosDetail(Record reg, String camporc, String campod, Detail pDetail) {
		// Copies the trimmed text of the Detail field named by campod into the record field named
		// by camporc, writing an empty string when the source is null.
		reg.findFieldByNameCreate(camporc).setValue((pDetail.findFieldByNameCreate(campod).getStringValue() != null) ? pDetail.findFieldByNameCreate(campod).getStringValue().trim() : "");
	}
	
    /**
     * Si el registro civil devuelve un registro cuya condicion es FALLECIDO limpiamos todos los valores y avisa al usuario
     */
	
	public void validaFallecido(Detail pDetail, String cedula){
		// Substring match on FALLECID catches both FALLECIDO and FALLECIDA.
		if (pDetail.findFieldByNameCreate("RC_CONDICION").getStringValue().indexOf("FALLECID") > -1) {
			// Record values are cleared, but RC_NOMBRE on the Detail survives and supplies the
			// name for the message below.
			limpiarValores(pDetail);
			Table tpers = pDetail.findTableByName(tpersonaspe);
			for (Record reco : tpers.getRecords()) {
				reco.findFieldByNameCreate("ESTAFALLECIDA").setValue("SI");
			}
			throw new TorravioException("0","LA PERSONA {0} CON LA CEDULA {1} ESTA FALLECIDA", new Object[]{pDetail.findFieldByNameCreate(rcnombre).getStringValue(),cedula});
		}
	}
	
	/**
	 * Realiza la consulta al registro civil con un timeout, llamando a la clase
	 * CivilRegistrationDBAccess
	 *
	 */
	public void llamaRegistroCivil(Detail pDetail) throws Exception {
		// Timeout comes from the TIMEOUTREGISTROCIVIL parameter of the Detail's company.
		final int time = ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTREGISTROCIVIL", pDetail.getCompany()).intValue();
		TimeoutManager tm = new TimeoutManager(time, "PER095", "EL REGISTRO CIVIL NO RESPONDE");
		CivilRegistrationDBAccess registro = new CivilRegistrationDBAccess();
		/* Paso de parametros */
		List<Object> l = new ArrayList<Object>();
		l.add(pDetail);
		// The registry command's execute(Detail) is invoked reflectively through TimeoutManager,
		// with PER095 as the code given for an unresponsive registry; its results come back in the
		// same Detail.
		tm.invoke(registro, registro.getClass().getMethod("execute",Detail.class),l.toArray());
	}
	

	public boolean consultaTpersona(Detail pDetail) throws Exception{
		String tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
		tipoCedula = tipoCedula != null ? tipoCedula.toUpperCase() : "";
		
		String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
		cedula = cedula != null ? cedula.toUpperCase() : "";
		
		Object validador = pDetail.findFieldByNameCreate("VALIDADOR").getValue();
		// A non-null VALIDADOR field turns off checksum validation for both CED and RUC.
		String val = (validador == null) ? "0" : "1";
		
		if ((tipoCedula.compareTo(ced) == 0) && (val.compareTo("0") == 0)) {
			DocumentValidation dv=new DocumentValidation();
			dv.validaCedula(cedula);
		}

		if (tipoCedula.compareTo("RUC") == 0 && val.compareTo("0") == 0) {
			DocumentValidation dv=new DocumentValidation();
			dv.validaRuc(cedula);
		}

		// The query receives the upper-cased type and number produced above.
		return obtenerDatosTpersona(tipoCedula,cedula, pDetail);
		
	}
	
    
    /**
     *  Obtiene los datos de la persona natural de TORRAVIO por medio de la identificacion
     * @param tipoCedula
     * @param cedula
     * @param pDetail
     * @return
     */
	public boolean obtenerDatosTpersona(String tipoCedula,String cedula, Detail pDetail){
		// When a person type is given, anything other than NAT skips the natural-person lookup.
		if(pDetail.findFieldByNameCreate(tipopersona).getValue()!=null){
			if(!"NAT".equals(pDetail.findFieldByNameCreate(tipopersona).getStringValue()))
				return false;
		}
		{
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(hqlTpersona);

			utilHB.setString("tipoidentificacion", tipoCedula);

			utilHB.setString(identificacion, cedula);
			// The default expiry timestamp selects the current version of the person row.
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Object[] result;

			Table tbl = pDetail.findTableByName(tpersonaspe);
			
			utilHB.setReadonly(true);
			result = (Object[]) utilHB.getObject();

			if (result != null) {
				for (Record reg : tbl.getRecords()) {
					// Joins name parts with a space; coalesce fallbacks can leave extra spaces,
					// for example "JUAN" and " " give "JUAN  ".
					reg.findFieldByNameCreate(nombres).setValue(result[2] + " " + result[3]);
					reg.findFieldByNameCreate(PERAPELLIDOS).setValue(result[0] + " " + result[1]);
					reg.findFieldByNameCreate("SEXO").setValue(result[4]);
					reg.findFieldByNameCreate(cpersona).setValue(result[5]);
				}
				// FIT marks a hit in the local person base.
				pDetail.findFieldByNameCreate(source).setValue("FIT");
				return true;

			} 
		}
		return false;
	}
	
    public boolean consultaPersonaJuridica(Detail pDetail) throws Exception
    {
        // When a person type is given, anything other than JUR skips this lookup.
        if(pDetail.findFieldByNameCreate(tipopersona).getValue()!=null)
        {
            if(!"JUR".equals(pDetail.findFieldByNameCreate(tipopersona).getStringValue()))
                return false;
        }
        {
            Table tbl = pDetail.findTableByName(tpersonaspe);
            Object[] result;

            String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
            String tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
            // Exact, case-sensitive match on "RUC", unlike the upper-casing in consultaTpersona.
            if ("RUC".equals(tipoCedula)) {
                // A third digit below 6 marks a natural-person RUC: for "1712345678001" the digit
                // is 1, so values are cleared, RUCNATURAL is set and an error is thrown;
                // "1791234567001" has 9 and continues.
                if (Integer.parseInt("" + cedula.charAt(2)) < 6) {
                    limpiarValores(pDetail);
                    Table tpers = pDetail.findTableByName(tpersonaspe);
                    for (Record reco : tpers.getRecords()) {
                        reco.findFieldByNameCreate("RUCNATURAL").setValue("SI");
                    }
                    throw new TorravioException("0", "RUC ASOCIADO A PERSONAS NATURALES", new Object[0]);
                }
                Object validador = pDetail.findFieldByNameCreate("VALIDADOR").getValue();
                String val = (validador == null) ? "0" : "1";
                if (val.compareTo("0") == 0) {
                    DocumentValidation dv=new DocumentValidation();
                    dv.validaRuc(cedula);
                }
            }
    
            // The legal-entity query runs for any document type that reaches this point, not only
            // RUC.
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(hqlTpersonaJuridica);
    
            utilHB.setString("tipoidentificacion", tipoCedula);
    
            utilHB.setString(identificacion, cedula);
            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
    
            utilHB.setReadonly(true);
            result = (Object[]) utilHB.getObject();
    
            if (result != null) {
                for (Record reg : tbl.getRecords()) {
                    reg.findFieldByNameCreate(nombres).setValue(result[0]);
                    reg.findFieldByNameCreate(NLEGALCOMPARA).setValue(result[0]);
    
                    // The constitution date is stored in the record's FNACIMIENTO in dd-MM-yyyy.
                    reg.findFieldByNameCreate(fnac).setValue(fechaTransform(result[1]));

    
                    reg.findFieldByNameCreate(cpersona).setValue(result[2]);
    
                }
                pDetail.findFieldByNameCreate(source).setValue("FIT");
                return true;
            } else {
    
                // On a miss each record's CPERSONA is emptied so no earlier person code remains.
                for (Record reg : tbl.getRecords()) {
                    reg.findFieldByNameCreate(cpersona).setValue("");
                }
            }
        }
        return false;
    }
    
    /**
     * Transformacion de la Fecha, se obtiene desde torravio en formato "yyyy-MM-dd" y se transforma a "dd-MM-yyyy"
     * @param objFecha
     */
    public String fechaTransform(Object objFecha) throws Exception{
        String data = "";
        // A null date yields an empty string instead of failing the parse.
        if (objFecha == null) {
            return data;
        }
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2=new SimpleDateFormat("dd-MM-yyyy");
        // toString() feeds the parser, so a date or timestamp whose text begins yyyy-MM-dd works
        // because parse(String) ignores trailing text; "2010-05-07" becomes "07-05-2010".
        Date fname = new Date(sdf.parse(objFecha.toString()).getTime());
        data=sdf2.format(fname);
        return data;
    }

	/**
	 * limpiar todos los valores en el caso de que registro civil devuelva condicion: FALLECIDO, o de que
	 * 			el RUC consultado corresponda a una persona natural
	 */
	public void limpiarValores(Detail detail) {
		Table tbl = detail.findTableByName(tpersonaspe);
		// Does nothing when the Detail has no person table.
		if (tbl != null) {
			// Search criteria and LOV inputs are emptied too, so the caller must enter the
			// identification again.
			tbl.findCriterionByName("IDENTIFICACION").setValue("");
			tbl.findCriterionByName("TIPOCEDULA").setValue("");
			tbl.findCriterionByName(fnac).setValue("");
			detail.findFieldByNameCreate("cLov_TIPOCEDULA").setValue("");
			detail.findFieldByNameCreate("cLov_FNACIMIENTO").setValue("");
			detail.findFieldByNameCreate("cLov_IDENTIFICACION").setValue("");
			for (Record rec : tbl.getRecords()) {
				rec.findFieldByNameCreate(PERAPELLIDOS).setValue("");
				rec.findFieldByNameCreate("NOMBRES").setValue("");
				rec.findFieldByNameCreate("SEXO").setValue("");
				rec.findFieldByNameCreate("CPERSONA").setValue("");
			}
		}
	}
	
    public boolean sriPersonaJuridica(Detail pDetail) throws Exception {
        String tipoCedula;
        boolean resp = false;
        tipoCedula = pDetail.findFieldByNameCreate(TIPDOC).getStringValue();
        // Only exact "RUC" without a command parameter calls SRI; otherwise false is returned.
        if ("RUC".equals(tipoCedula) && getParameter() == null) {
            String ruc = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
            // The RUC is handed to the SRI command through SRI_RUC.
            pDetail.findFieldByNameCreate("SRI_RUC").setValue(ruc);
            // Timeout comes from the TIMEOUTSRI company parameter; FIT062 is the code given for an
            // unresponsive service.
            final int time = ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTSRI", pDetail.getCompany()).intValue();
            TimeoutManager tm = new TimeoutManager(time, "FIT062", "EL SRI NO RESPONDE");
            SriRegistrationDBAccess sri = new SriRegistrationDBAccess();
            /* Paso de parametros */
            List<Object> l = new ArrayList<Object>();
            l.add(pDetail);
            tm.invoke(sri, sri.getClass().getMethod("execute", Detail.class), l.toArray());

            // The outcome depends only on setDatosSRI, not on what the service returned.
            resp = setDatosSRI(pDetail);
        }
        return resp;
    }
	
    /**
     * Seteo de datos que recibe del servicio web sri
     * @param pDetail
     * @return
     */
    public boolean setDatosSRI(Detail pDetail) {
        Table tbl = pDetail.findTableByName(tpersonaspe);
        // Only the first record is filled, unlike the other lookups that fill every record; the
        // result is true whenever the table has at least one record, even with empty SRI fields.
        Iterator<Record> iterator = tbl.getRecords().iterator();
        if (iterator.hasNext()) {
            Record reg = iterator.next();
            reg.findFieldByNameCreate(nombres).setValue((pDetail.findFieldByNameCreate(srinombre).getStringValue() != null) ? pDetail.findFieldByNameCreate(srinombre).getStringValue().trim() : "");
            reg.findFieldByNameCreate(NLEGALCOMPARA).setValue((pDetail.findFieldByNameCreate(srinombre).getStringValue() != null) ? pDetail.findFieldByNameCreate(srinombre).getStringValue().trim() : "");            
            // The SRI start date is stored trimmed as received, without going through
            // fechaTransform.
            reg.findFieldByNameCreate(fnac).setValue((pDetail.findFieldByNameCreate("SRI_FECHAINICIO").getStringValue() != null) ? pDetail.findFieldByNameCreate("SRI_FECHAINICIO").getStringValue().trim() : "");

            pDetail.findFieldByNameCreate(source).setValue("SRI");
            return true;
        }
        return false;
    }
	
    /**
     * Setea el campo _PERSONA_NO_VALIDA en todos los registros
     * de la tabla de personas
     */
    public void setearValorValidaPersona(Detail pDetail, String valor) {
        Table table = pDetail.findTableByName(tpersonaspe);
        for (Record rec : table.getRecords()) {
            // The flag is stored as the strings "true" or "false", one value for every record.
            rec.findFieldByNameCreate("_PERSONA_NO_VALIDA").setValue(valor);
        }
    }
    
    /**
     * Crea el campo CPERSONA en cada registro
     * de la tabla de personas
     */
    public void creaCpersona(Detail pDetail) {
        Table table = pDetail.findTableByName(tpersonaspe);
        for (Record rec : table.getRecords()) {
            // Called for its side effect of creating the field; the returned field is not used.
            rec.findFieldByNameCreate(cpersona);
        }
    }

    public void setFechaNacimiento(Detail pDetail) {
		Table tbl = pDetail.findTableByName(tpersonaspe);
		String cedula = pDetail.findFieldByNameCreate(lovIdentificacion).getStringValue();
		for (Record reg : tbl.getRecords()) {
			// Only records with no FNACIMIENTO value are filled, and they receive the
			// identification number, not a date.
			if (reg.findFieldByNameCreate(fnac).getValue() == null) {
				reg.findFieldByNameCreate(fnac).setValue(cedula);
			}
		}
	}
}
