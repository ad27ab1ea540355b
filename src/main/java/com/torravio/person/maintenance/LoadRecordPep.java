/*
 * Turns one delimited PEP text line into a Tpublicexpositionperson row and saves it through
 * Helper. parserPep splits the record with the "pep" delimiter and takes the first three pieces as
 * identification, name and position. It builds the key from the cut-off date given to the
 * constructor, the "NAT" type, 1 and the default expiry timestamp. run makes the same call but
 * only logs any failure.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.TpublicexpositionpersonKey;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class LoadRecordPep{
	private String record="";
	private java.sql.Date fIngresoDesde;
	/**
	 * Stored as the identification when the record's first field is blank after trimming, so the
	 * key never carries an empty identification.
	 */
	private static final String NE = "NE";
	private static final String PEPS = "PEPS";
	private static final String NAT ="NAT";
    private static final Logger LOG=TorravioLogger.getLogger();
	
	public LoadRecordPep(String record, java.sql.Date fIngresoDesde){
		this.record = record;
		this.fIngresoDesde=fIngresoDesde;
	}

	
	/**
	 * metodo que inserta registro de PEPs
	 * */
	public void parserPep(){
		LinkedList<String> registro= new LinkedList<String>();
		registro.addAll(Arrays.asList(record.split(ProcessOfacPepConsep.getStringDelimiter("pep"))));
		String identificacion="";
		String nombres = "";
		String cargo = "";
		int pos=1;
		// Reads at most three pieces: a record with fewer leaves the rest as empty strings, and
		// anything after the third is ignored. For example, pieces [" 0102 ", "Ana ", "Juez", "x"]
		// give identification "0102", name "Ana" and position "Juez"; only identification and name
		// are trimmed.
		for (Iterator<String> it=registro.iterator();it.hasNext();) {
			if(pos==1){
				identificacion= (String)BeanManager.convertObject(it.next(),String.class);
			}else if(pos==2){
				nombres= (String)BeanManager.convertObject(it.next(),String.class);
			}else if(pos==3){
				cargo= (String)BeanManager.convertObject(it.next(),String.class);
			}else{
				break;
			}
			pos++;
		}
		identificacion=identificacion.trim();
		nombres=nombres.trim();	
		if(identificacion.compareTo("")==0){identificacion=LoadRecordPep.NE;}
		// Errors while building or saving the row are logged and swallowed, so parserPep returns
		// normally even when the save fails.
		try {
			TpublicexpositionpersonKey tpepKey= new TpublicexpositionpersonKey(fIngresoDesde,identificacion,LoadRecordPep.NAT, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tpublicexpositionperson tpersonpep = new Tpublicexpositionperson();
			tpersonpep.setPk(tpepKey);
			tpersonpep.setCircular(LoadRecordPep.PEPS);
			tpersonpep.setNombre(nombres);
			tpersonpep.setCargo(cargo);
			tpersonpep.setFdesde(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);		
			Helper.saveOrUpdate(tpersonpep);
		} catch (Exception e) {
			LoadRecordPep.LOG.error(e);
        }
		
	}
	
	
	public void run() {
		try {
			parserPep();
		} catch (Exception e) {
			LoadRecordPep.LOG.error(e);	
		}
	}


	

}
