package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.person.Tpersonconsep;
import com.torravio.hb.persistence.person.TpersonconsepKey;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class LoadRecordConsep{
	private String record="";
	private Long counter=0l;
	private java.sql.Date fcorte;
	private String tipo="";
	private int lengthId;
	private int lengthFirtName;
	private int lengthLastName;
	
	public LoadRecordConsep(String record,Long counter,java.sql.Date fcorte,String tipo,int lengthFirtName,int lengthLastName,int lengthId){
		this.record = record;
		this.counter=counter;
		this.fcorte=fcorte;	
		this.tipo=tipo;
		this.lengthFirtName=lengthFirtName;
		this.lengthLastName=lengthLastName;
		this.lengthId=lengthId;
	}

	/**
	 * metodo que recorta el campo a la longitud especificada si la excede,
	 * reemplazando los caracteres nulos por blancos
	 * @param pCampo valor del campo
	 * @param pLargo longitud maxima
	 */
	private String completeLength(String pCampo,Integer pLargo){
		if(pCampo.length()>pLargo){
			StringBuffer cadena = new StringBuffer (pCampo);
			cadena.setLength(pLargo);
			String cadenaReplace = cadena.toString().replace('\u0000',' ');
			return cadenaReplace;
		}else{
			return pCampo;
		}
	}	
	
	/**
	 * Metodo que inserta registros de sindicados y homonimos CONSEP
	 * */
	public void parserConsepSindicadosHomonimos(){
		LinkedList<String> registro= new LinkedList<String>();
		registro.addAll(Arrays.asList(record.split(ProcessOfacPepConsep.getStringDelimiter("consep"))));
		String identificacion="";
		String nombres = "";
		String apellidos = "";
		String circular = "";
		int pos=1;
		for (Iterator<String> it=registro.iterator();it.hasNext();) {
			if(pos==1){
				identificacion= (String)BeanManager.convertObject(it.next(),String.class);
			}else if(pos==2){
				apellidos= (String)BeanManager.convertObject(it.next(),String.class);
			}else if(pos==3){
				nombres= (String)BeanManager.convertObject(it.next(),String.class);
			}else{
				break;
			}
			pos++;
		}
		nombres=nombres.trim();
		apellidos=apellidos.trim();	
		identificacion=identificacion.trim();
		if(identificacion.compareTo("")==0){
			identificacion="NE";
		}
		if(tipo.compareTo("SINDICADOS")==0){circular="SINDIC"+counter;}else{circular="HOMON"+counter;}
		identificacion=this.completeLength(identificacion, lengthId);
		nombres=this.completeLength(nombres, lengthFirtName);
		apellidos=this.completeLength(apellidos, lengthLastName);
		try {
			TpersonconsepKey tconsepKey= new TpersonconsepKey(fcorte,identificacion,circular);
			Tpersonconsep tpersonconsep = new Tpersonconsep();
			tpersonconsep.setPk(tconsepKey);
			tpersonconsep.setApellidos(apellidos);
			tpersonconsep.setNombres(nombres);
			Helper.saveOrUpdate(tpersonconsep);
			if(counter%100==0){
				Helper.flushTransaction();	
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	public void run() {
		try {
			parserConsepSindicadosHomonimos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
