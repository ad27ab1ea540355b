/*
 * Rejects a change to a company's shareholders when their contributions add up to more than its
 * paid-in capital. executeNormal loads the stored current contributions for the person and link
 * type. It then lays every record of TPERSONAVINCULACIONES over that list, replacing the stored
 * amount for the same linked person or adding a new row. verifyMontos sums the merged amounts and
 * compares the total with the paid-in capital. The capital comes from TJURIDICOINFORMACIONBASICA
 * in the detail when that table is present, otherwise from the database.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VerifyAmountsShareholders extends MaintenanceCommand {

    /**
     * Each row is {linked person, contribution}; getNuevosMontos and verifyMontos rely on this
     * column order.
     */
    private static String hqlMONTOS =
    		  	"select tlp.pk.cpersona_vinculada, tlp.montoaportaciones "
    			+ " FROM com.torravio.hb.persistence.person.Tlinkingperson tlp "
    			+ "  WHERE tlp.pk.cpersona= :cpersona "
                + " and  tlp.pk.fhasta = :fhasta "
    			+ " and tlp.pk.ctipovinculacion = :ctipovinculacion";
    
    /**
     * Paid-in capital from the person's current basic legal information row.
     */
    private static String hqlCAPITAL =
    		"select tjbi.capitalpagado from  com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical tjbi  where tjbi.pk.cpersona = :cpersona and tjbi.pk.fhasta= :fhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

    	Table tbl = pDetail.findTableByName("TPERSONAVINCULACIONES");
    	List<Object[]> list;
    	
    	if(tbl != null){
    		Integer cpersona = (Integer) BeanManager.convertObject(tbl.findCriterionByName("CPERSONA").getValue(),Integer.class);
    		String ctipovinculacion = (String) BeanManager.convertObject(tbl.findCriterionByName("CTIPOVINCULACION").getValue(),String.class);
    		list = consultAmounts(cpersona, ctipovinculacion);
    		
    		for(Record r : tbl.getRecords()) {
    			// Read as text so it can be compared with the text of the stored key in
    			// getNuevosMontos.
    			String cpersonVin = (String) BeanManager.convertObject(r.findFieldByNameCreate("CPERSONA_VINCULADA").getValue(),String.class);
    			BigDecimal montoAportaciones = (BigDecimal) BeanManager.convertObject(r.findFieldByNameCreate("MONTOAPORTACIONES").getValue(),BigDecimal.class);
    			// Example: stored A=100 and B=50, with records B=80 and C=20, gives A=100, B=80,
    			// C=20.
    			list = getNuevosMontos(list, cpersonVin, montoAportaciones);
        	}
    		verifyMontos(pDetail, list, cpersona);
    	}
        return pDetail;
    }
    
    public void verifyMontos(Detail pDetail, List<Object[]> list, Integer cperson) throws Exception{
    	

    	BigDecimal subcapital = BigDecimal.ZERO;
    	BigDecimal capital = BigDecimal.ZERO;
    	for(Object[] obj : list){
    		// Rows whose amount is null add nothing to the sum.
    		BigDecimal cap = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
    		if(cap != null)
    		subcapital = subcapital.add(cap);
    	}
    	capital = getCapital(pDetail,  cperson);
    	// A sum equal to the capital passes; continuing the example, a total of 200 throws against
    	// a capital of 150 and passes against 200.
    	if(subcapital.compareTo(capital) > 0){
    		throw new TorravioException("PER106", "EL MONTO APORTADO POR LOS ACCIONISTAS ES MAYOR AL CAPITAL", new Object[0]);
    	}
    	
    }
    
    public BigDecimal getCapital(Detail pDetail, Integer cperson ) throws Exception{
    	BigDecimal capital = BigDecimal.ZERO;
    	
    	Table tjruinfobasic = pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
    	if(tjruinfobasic != null){
    		// Only the first record is used because the loop returns on its first pass; a table
    		// with no records falls through to zero.
    		for(Record r : tjruinfobasic.getRecords()){
    			capital = (BigDecimal) BeanManager.convertObject(r.findFieldByName("CAPITALPAGADO").getValue(),BigDecimal.class);
    			return capital;
    		}
    	}else{
    		UtilHB utilHB = new UtilHB();
    		utilHB.setSentence(hqlCAPITAL); 
    		utilHB.setInteger("cpersona",cperson);
    		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
    		utilHB.setReadonly(true);
    		// With no stored row the capital is zero, so any positive total of contributions then
    		// fails.
    		if(utilHB.getObject() != null){
    			capital = (BigDecimal) BeanManager.convertObject(utilHB.getObject(), BigDecimal.class);
    			return capital;
    		}	
    	}
    	return BigDecimal.ZERO;
    }
    
    public List<Object[]> consultAmounts(Integer cperson, String ctype) throws Exception{
    	List<Object[]> list = new ArrayList<>();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlMONTOS);  
        utilHB.setInteger("cpersona",cperson);
        utilHB.setString("ctipovinculacion",ctype);
        utilHB.setTimestamp( "fhasta", ApplicationDates.getDefaultExpiryTimestamp() );
        utilHB.setReadonly(true);
        list = utilHB.getList(false);
        if (!list.isEmpty()) {
        	return list;
    	}else{
    		return list;
    	}
    }
    
    /**
     * Changes and returns the same list: matching rows get the new amount in place, with keys
     * compared as text, and a row is appended only when no key matched. A null list gives an empty
     * list, and this record's amount is not added.
     */
    public List<Object[]> getNuevosMontos(List<Object[]> list, String cpersonVin, BigDecimal monto) throws Exception{
    	if(list == null){
    		return new ArrayList<>();
    	}else{

    		boolean nuevo = false;
    		for(Object[] obj : list){
    			// Rows with no linked person are never matched.
    			if(obj[0] == null){
    				continue;
    			}
    			String cprvin = obj[0].toString();

    			if(cprvin.equals(cpersonVin)){
    				obj[1] = monto;
    				nuevo = true;
    			}
    		}
    		if(nuevo == false){
    			Object[] nuevoMonto = new Object[2];
    			nuevoMonto[0] = cpersonVin;
    			nuevoMonto[1] = monto;
    			
    			list.add(nuevoMonto);
    		}
    	}
    	
    	return list;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
