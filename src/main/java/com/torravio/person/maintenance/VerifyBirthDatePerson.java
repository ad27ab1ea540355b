/*
 * Validates a changed birth date for the person and, separately, for the spouse against two
 * sources: the electoral roll table and the civil registry lookup. Each validator walks its
 * table's records and sets a flag that a record was seen. When the date differs from the stored
 * one and the document type is CED, it asks both sources; an unchanged date or another document
 * type counts as valid. executeNormal resets the six flags on every call because they live on the
 * command instance. It throws PER089 or PER096 only when records were seen and neither source
 * confirmed the date.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.query.CivilRegistrationDBAccess;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;

public class VerifyBirthDatePerson extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Native SQL on the roll table; uniqueResult expects at most one row for each identification.
	 */
	private String sqlPadron = "select tt.fnacimiento from TPERSONASPADRONELECTORAL tt WHERE tt.IDENTIFICACION = :identificacion";
	private static String fnacimiento = "FNACIMIENTO";
	/**
	 * padronP and registroP hold the results for the person's records, padronC and registroC those
	 * for the spouse's; con and per record whether any spouse or person record was present.
	 */
	private Boolean padronP;
	private Boolean registroP;
	private Boolean padronC;
	private Boolean registroC;
	private Boolean con;
	private Boolean per;
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
		Table tPersona = pDetail.findTableByAlias("tnatinfbas0");
		Table tConyugue = pDetail.findTableByAlias("tnatInfBasica1");
		padronP = false;
		registroP=false;
		padronC=false;
		registroC=false;
		con=false;
		per=false;
		validaFechaPersona(tPersona, pDetail);
		validaFechaConyuge(tConyugue, pDetail);
		// One confirming source is enough; the error needs both sources to fail and at least one
		// person record to have been processed.
		if(!padronP && !registroP && per){
			throw new TorravioException("PER089", "LA FECHA DE NACIMIENTO NO PUDO SER VALIDADA", new Object[0]);
		}

		if(!padronC && !registroC && con){
			throw new TorravioException("PER096", "LA FECHA DE NACIMIENTO DEL CÓNYUGUE NO PUDO SER VALIDADA", new Object[0]);
			
		}
	
        return pDetail;
    }
    
    public void validaFechaConyuge(Table tConyugue, Detail pDetail)throws Exception{
    	// A missing old spouse date is replaced by this fixed early date, so a newly entered date
    	// counts as changed and is validated.
    	String f = "1800-01-01";
    	Date fechaDefecto = (Date) BeanManager.convertObject(f, Date.class);
		if (tConyugue != null) {

			// Each pass overwrites the flags, so with several records only the last one decides.
			for(Record reg: tConyugue.getRecords()){
				con = true;
				Date fNacimientoNewC = (Date) BeanManager.convertObject(reg.findFieldByNameCreate(fnacimiento).getValue(), Date.class);
				Date fNacOldCon;
				Object fNacimientoOldC =  BeanManager.convertObject(reg.findFieldByNameCreate(fnacimiento).getOldValue(), Date.class);
				if(fNacimientoOldC == null){
				    fNacOldCon = fechaDefecto;
				}else{
				    fNacOldCon = (Date) BeanManager.convertObject(fNacimientoOldC, Date.class);
				}
				// Document type and number are read from the detail, not from the record; a null
				// type becomes empty and skips validation.
				Object tipoDocumentoC = pDetail.findFieldByName("TIPOIDPERSONAC").getValue();
			    String tipoDoc = (String) (tipoDocumentoC == null? "": tipoDocumentoC);
				// Example: old 1990-05-01, new 1990-05-10 and type CED query both sources; an
				// equal date or any other type sets both flags to true.
				if(fNacimientoNewC.compareTo(fNacOldCon) != 0  && tipoDoc.compareTo("CED") == 0){
					padronC = validaPadron((String)pDetail.findFieldByName("IDPERSONAC").getValue(), fNacimientoNewC);
					registroC = validaRegistro(pDetail, fNacimientoNewC, (String)pDetail.findFieldByName("IDPERSONAC").getValue());
				}else{
					padronC = true;
					registroC = true;
				}
			}
    }
		
    }
    
    public void validaFechaPersona(Table tPersona, Detail pDetail)throws Exception{
		if (tPersona != null) {

			for(Record reg: tPersona.getRecords()){
				per = true;
				Date fNacimientoNewP = (Date) BeanManager.convertObject(reg.findFieldByNameCreate(fnacimiento).getValue(), Date.class);
				Date fNacimientoOldP = (Date) BeanManager.convertObject(reg.findFieldByNameCreate(fnacimiento).getOldValue(), Date.class);
				// A missing old date falls back to the new one, so the comparison below sees no
				// change; the spouse check instead treats a missing date as changed.
				Date fNacOldPer = (fNacimientoOldP == null? fNacimientoNewP:(Date) BeanManager.convertObject(fNacimientoOldP, Date.class));
			    Object tipoDocumento = pDetail.findFieldByName("TIPOIDPERSONA").getValue();
			    String tipoDoc = (String) (tipoDocumento == null? "": tipoDocumento);
				if(fNacimientoNewP.compareTo(fNacOldPer) != 0 && tipoDoc.compareTo("CED") == 0){
					padronP = validaPadron((String)pDetail.findFieldByName("IDPERSONA").getValue(), fNacimientoNewP);
					registroP = validaRegistro(pDetail, fNacimientoNewP, (String)pDetail.findFieldByName("IDPERSONA").getValue());
				}else{
					padronP = true;
					registroP = true;
					
				}

			}
		}
    }
    
    



    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    public boolean validaPadron(String id, Date pfnacimiento)throws Exception{
    	 SQLQuery sqlPadronE = Helper.getSession().createSQLQuery(sqlPadron);
    	 sqlPadronE.setString("identificacion",  id);
         // A missing roll row, or a date that differs, returns false.
         Object fNac = sqlPadronE.uniqueResult();
         if(fNac != null){
        	 Date fvuelta = (Date) BeanManager.convertObject(fNac, Date.class);
        	 if(pfnacimiento.compareTo(fvuelta) == 0){
        		 return true;
        	 }
         }
        return false;
    }
    
    public boolean validaRegistro(Detail pDetail, Date pfnacimiento, String ci)throws Exception{  	
    	// The identification is passed through the RC_CED field, and the lookup's result is then
    	// read back from RC_NOMBRE, RC_APELLIDO and RC_FECHA in the same detail.
    	pDetail.findFieldByNameCreate("RC_CED").setValue(ci);
    	try{
            CivilRegistrationDBAccess  registro = new CivilRegistrationDBAccess();
    	    registro.execute(pDetail);
    	}catch(Exception e){}
    	Object nombres = pDetail.findFieldByNameCreate("RC_NOMBRE").getValue();
    	Object apellidos = pDetail.findFieldByNameCreate("RC_APELLIDO").getValue();

    	// With neither a name nor a surname, the person is taken as not found in the registry.
    	if(nombres == null && apellidos == null){
        	return false;
        }
        Object fecha = pDetail.findFieldByNameCreate("RC_FECHA").getValue();
        // Compared with equals on the stored object, so a value held as text never matches the
        // date.
        if(fecha.equals(pfnacimiento)){
        	return true;
        }else{
        	return false;
        }

    	
    }
}
