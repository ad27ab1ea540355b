/*
 * Rejects balance-statement declarations that are already stored, before maintenance proceeds.
 * executeNormal reads a flag from the incoming detail and, only when that flag is "0", passes the
 * TPERSONADECLARACIONBALANCES table to getStructureField. That method queries the stored
 * statements once per record using the record's key values. Reverse execution is not supported.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

public class VerifyForms extends MaintenanceCommand {
	
	/**
	 * Selects the person of a stored statement whose person, form code, declaration-from date,
	 * declaration-to date and key end date all equal the bound parameters.
	 */
	private static final String HQL_FORMULARIOS = "select p.pk.cpersona from com.torravio.hb.persistence.person.Tpersonbalancesstatement p where p.pk.cpersona = :cpersona and p.pk.ccodigoformulario = :formulario and p.fdeclaraciondesde = :fddesde and p.fdeclaracionhasta = :fdhasta and p.pk.fhasta= :fhasta";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        Table structurefield;
        String bandera = detail.findFieldByNameCreate("BANDERAELIMINAR").getStringValue();
        // Only the exact string "0" runs the check; any other value, null included, returns the
        // detail untouched.
        if("0".equals(bandera)){
        	structurefield = detail.findTableByName("TPERSONADECLARACIONBALANCES");
            if(structurefield != null){
            	structurefield = getStructureField(structurefield);  
            }
        }
        return detail;
    }

    /**
     * Records are checked in order, and the first match throws, so later records of that table are
     * left unchecked.
     */
    private Table getStructureField(Table structurefield) throws Exception {
    	Integer cpersona = null;
    	String formulario = null;
    	Date fddesde = null;
    	Date fdhasta = null;
    	for (Record rec : structurefield.getRecords()) {
    	try{
        		cpersona = (Integer)BeanManager.convertObject(rec.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);
                formulario = rec.findFieldByNameCreate("CCODIGOFORMULARIO").getStringValue();
                fddesde = (Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACIONDESDE").getValue(),Date.class);
                fdhasta = (Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACIONHASTA").getValue(),Date.class);
    	}catch(Exception e){
    		TorravioLogger.getLogger().error(e);
    	}

    	// A fresh query is built for every record, binding the four values read above.
    	UtilHB formularios = new UtilHB();
    	formularios.setSentence(HQL_FORMULARIOS);
    	formularios.setInteger("cpersona", cpersona);
    	formularios.setString("formulario", formulario);
    	formularios.setDate("fddesde", fddesde);
    	formularios.setDate("fdhasta", fdhasta);
    	// Key end date is bound to the application's default expiry timestamp, so only rows
    	// carrying that value can match.
    	formularios.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	
    	Object res = formularios.getObject();
    	// Any row found means this form was already entered for the same person and period.
    	if (res!=null) {
    		throw new TorravioException( "PER119","EL FORMULARIO YA SE ENCUENTRA INGRESADO", new Object[0] );
    	}
    	}
    	
    	return structurefield;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // Calling reverse always fails with this exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
