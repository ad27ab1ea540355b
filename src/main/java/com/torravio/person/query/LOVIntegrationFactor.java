/*
 * Serves code/description pairs read from the factorIntegracion properties instead of the
 * database. execute empties the FACTORINTEGRACION table and then chooses one of three paths. A
 * CODIGO criterion wins and selects at most one exact key. Otherwise a DESCRIPCION criterion
 * selects every entry whose text contains it. With neither criterion set, every entry is listed.
 * Each match becomes a record with CODIGO and DESCRIPCION fields.
 */
package com.torravio.person.query;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

public class LOVIntegrationFactor extends QueryCommand{

	private static final String COD="CODIGO";
	private static final String DES="DESCRIPCION";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		 PropertiesHandler factor=new PropertiesHandler("factorIntegracion");
		 Table tbl=pDetail.findTableByName("FACTORINTEGRACION");
		 // Clearing first means the table holds only this call's matches.
		 tbl.clearRecords();
		 String descripcion=null;
		 Object codigoB=null;
		 Object descripcionB=null;
		 String codB=null;
		 String desB=null;
		 
		 codigoB=tbl.findCriterionByName(COD).getValue();
		 descripcionB=tbl.findCriterionByName(DES).getValue();
	
	
		 if(codigoB!=null){
			 // The criterion is uppercased and stripped of every "%", so "%ab%" becomes "AB". Keys
			 // are compared as stored, so a key holding lowercase letters never matches.
			 codB=codigoB.toString().toUpperCase();
			 codB=codB.replaceAll("%", "");
			 this.buscarCodigo( codB, factor, tbl);
		 }else if(descripcionB!=null){
			 desB=descripcionB.toString().toUpperCase();
			 desB=desB.replaceAll("%", "");
			 this.buscarDescripcion(desB,factor,tbl);
		 }else{
		
			 for(Object fac:factor.getKeyList()){
				 descripcion=factor.getStringValue((String) fac);
					Record r=new Record();
					r.findFieldByNameCreate(COD).setValue(fac);
					r.findFieldByNameCreate(DES).setValue(descripcion);
					tbl.addRecord(r);
			 }
		 }
		
		return pDetail;
	}

	private void buscarCodigo(String parametro,PropertiesHandler factor , Table tbl) throws Exception{
		String valor=null;
		String descripcion=null;
		for(Object fac:factor.getKeyList()){
			
			valor=(String) fac;
			
			// compareTo returning 0 means the strings are equal. The break keeps at most one
			// record.
			if(valor.compareTo(parametro)==0){
				descripcion=factor.getStringValue((String) fac);					
				Record r=new Record();
				r.findFieldByNameCreate(COD).setValue(fac);
				r.findFieldByNameCreate(DES).setValue(descripcion);
				tbl.addRecord(r);
				break;
			}
				
			
		}
		
	}
	private void buscarDescripcion(String parametro,PropertiesHandler factor , Table tbl) throws Exception{
		
		String valor=null;
		
		for(Object fac:factor.getKeyList()){
			valor=factor.getStringValue((String) fac);
			// Only the copy used for comparison is uppercased, so the record keeps the description
			// in its stored case.
			valor=valor.toUpperCase();
			
			 if(valor.indexOf(parametro)!=-1){
				Record r=new Record();
				r.findFieldByNameCreate(COD).setValue(fac);
				r.findFieldByNameCreate(DES).setValue(factor.getStringValue((String) fac));
				tbl.addRecord(r);
			}
		}
		
	}
}
