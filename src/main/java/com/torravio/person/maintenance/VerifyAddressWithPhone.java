/*
 * Checks, before a person's addresses are expired, that any address with telephones linked to it
 * can pass them to another main address. For each record of the tpersonadirecciones1 table it
 * reads the SISTEMASASOCIADOS record with the same record number. It skips addresses marked
 * SECADUCA "0", records whose VERSIONCONTROL is not "-1", and addresses with no current
 * telephones. For the rest it looks for another main address, first in the database and then in
 * the detail, and writes the replacement into the SISTEMASASOCIADOS record. If neither search
 * finds one, PER102 stops the whole maintenance.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Clase que verifica si la dirección puede ser anulada
 */
public class VerifyAddressWithPhone extends MaintenanceCommand {
    private static final long serialVersionUID = 1L; 
    /**
     * Counts the person's current telephones that point at the given address number, where current
     * means valid at the default expiry timestamp bound by cuentaTelefonosAsociados.
     */
    private static final String HQL_TELEFONOS = "SELECT count(t.pk.stelefono) FROM com.torravio.hb.persistence.person.Ttelephoneperson t " +
    												"WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta and t.numerodireccion=:numerodireccion";
    /**
     * Picks the highest-numbered current address flagged as main, excluding the one being expired;
     * with no such row the max is null, which obtieneDireccionPrincipal returns as 0.
     */
    private static final String HQL_DIRECCION_PRINCIPAL = "SELECT max(t.pk.numerodireccion) FROM com.torravio.hb.persistence.person.Taddressperson t " +
    														"WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta and t.direccionprincipal = 1 " +
    														"and  t.pk.numerodireccion!=:numerodireccion";
    private static final String NUMERODIRECCION = "numerodireccion";
    /**
     * When this field of the SISTEMASASOCIADOS record holds "0", the address is not being expired
     * and needs no check.
     */
    private static final String SECADUCA = "SECADUCA";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	Integer cpersona;
    	Integer numeroregistro;
    	Integer numerodireccion;
    	Integer nuevadirecciondetail;
    	Table tabla = pDetail.findTableByAlias("tpersonadirecciones1");
    	Table tsistemasasociados = pDetail.findTableByAlias("SISTEMASASOCIADOS");
    	if (tabla!= null) {
    		// The person comes from the table's criterion, not from each record, so every record
    		// is checked against the same person.
    		cpersona = (Integer) BeanManager.convertObject(tabla.findCriterionByName("CPERSONA").getValue(), Integer.class);
    		//Si existe por lo menos un teléfono con la direccion que desea inactivar valido
    		for(Record rec:tabla.getRecords()){
    			numeroregistro =rec.getNumber();
    			numerodireccion = rec.findFieldByName("NUMERODIRECCION").getIntegerValue();
    			//La dirección no se caduca
    			Object caduca = tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate(SECADUCA).getValue();
    			if (caduca!=null && "0".equals(caduca.toString()))
    				continue;
    			//Es un update de una dirección que ya existe?
    			if (!"-1".equals(rec.findFieldByNameCreate("VERSIONCONTROL").getValue()))
    				continue;
    			//Tiene teléfonos asociados la dirección?
    			if(cuentaTelefonosAsociados(cpersona, numerodireccion)<=0)
    				continue;
    			//Busca otra dirección principal en la base
    			Integer nuevadireccionbd = obtieneDireccionPrincipal(cpersona, numerodireccion); 
    			// Example: expiring address 2 while current main address 3 exists gives 3, so the
    			// record is flagged to move its telephones from 2 to 3 and the loop goes on to the
    			// next record.
    			if (nuevadireccionbd>0) {
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("ACTUALIZATELEFONODIRECCIONNUEVA").setValue(1);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("NUEVADIRECCION").setValue(nuevadireccionbd);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("NUMERODIRECCION").setValue(numerodireccion);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("CPERSONA").setValue(cpersona);
    				continue;
    			}
    			// With no main address in the database, the detail's own records are searched for
    			// one being saved as main.
    			nuevadirecciondetail = VerifyNewAdressInDetail.getInstance().verificaNuevaDireccionPrincipal(tabla, nuevadireccionbd);
    			if (nuevadirecciondetail>0) {
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("ACTUALIZATELEFONODIRECCIONNUEVA").setValue(1);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("NUEVADIRECCION").setValue(nuevadirecciondetail);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("NUMERODIRECCION").setValue(numerodireccion);
    				tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate("CPERSONA").setValue(cpersona);
    				continue;
    			}
    			// Reached only when the address has telephones and no other main address is found
    			// in either place; the exception also ends the loop for any remaining records.
    			throw new TorravioException("PER102", "NO SE PUEDE CADUCAR LA DIRECCIÓN, ES NECESARIO INGRESAR POR LO MENOS UNA DIRECCIÓN PRINCIPAL", new Object[0]);
    		}
    	}
		return pDetail;
    }

    public Integer obtieneDireccionPrincipal(Integer cpersona, Integer numerodireccion) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DIRECCION_PRINCIPAL);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setInteger("numerodireccion", numerodireccion);
        utilHB.setReadonly(true);
        // Reads the single aggregate row; 0 stands for "not found", which the caller tests with >
        // 0.
        return utilHB.getList().get(0)==null?0:(Integer)BeanManager.convertObject(utilHB.getList().get(0),Integer.class);
    }
    
    public Integer cuentaTelefonosAsociados(Integer cpersona, Integer numeroDireccion) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TELEFONOS);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setInteger("numerodireccion", numeroDireccion);
        utilHB.setReadonly(true);
        // SQL count yields 0 rather than null when nothing matches, so this returns the number of
        // telephones.
        return utilHB.getList().get(0)==null?0:(Integer)BeanManager.convertObject(utilHB.getList().get(0),Integer.class);
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // The normal step only reads data and marks fields in the detail, so reversing returns the
        // detail as it is.
        return pDetail;
    }
}
