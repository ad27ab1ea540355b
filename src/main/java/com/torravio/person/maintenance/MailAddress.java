/*
 * Maintains a person's e-mail addresses (type "MA") from the rows of the
 * tconsultareporteparametros1 table in a maintenance request. For a row with a number in
 * PARAMETRO2, executeNormal loads the current address and either expires it (PARAMETRO27 equal to
 * 1) or rewrites it through UpdateInformation. A row without a number becomes a new address, built
 * by SaveInformation with the next number from getSecuencia. Both builders ask getUsuario for the
 * recorded entry user, so the original creator is kept and the current user is stored as modifier.
 * When _INGRESO_ is "1", an existing address may only be changed on the calendar day it became
 * valid.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * MANTENIMIENTO DE DIRECCIONES ELECTRONICAS
 * 
 */
public class MailAddress extends MaintenanceCommand {

	/**
	 * Highest address number of the person across all rows, with no filter on fhasta, so expired
	 * versions also count toward the next number.
	 */
	public static String HQL_DIRECCIONES = "SELECT max(t.pk.numerodireccion) FROM com.torravio.hb.persistence.person.Taddressperson t "
			+ "WHERE t.pk.cpersona = :cpersona"; 

	/**
	 * Entry user of the person's "MA" address with the given number, restricted to the version
	 * whose fhasta matches the bound date.
	 */
	public static String HQL_USUARIO_INGRESO = "select tpd.cusuario_ingreso " +
											  "from com.torravio.hb.persistence.person.Taddressperson tpd "+
											  "where tpd.ctipodireccion = 'MA' and " +
											  "tpd.pk.cpersona= :cpersona and " +
											  "tpd.pk.fhasta = :fhasta and " +
											  "tpd.pk.numerodireccion = :numerodir";	
	
	public Detail executeNormal(Detail detail) throws Exception {
		String tipoing= (String)BeanManager.convertObject(detail.findFieldByNameCreate("_INGRESO_").getValue(),String.class);
		Table table = detail.findTableByAlias("tconsultareporteparametros1");
		Integer cpersona = (Integer)BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class); 
		// Current versions carry the default expiry timestamp as fhasta, so keys built with it
		// find the live row.
		Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		if(table!= null) {
			for (Record rec: table.getRecords()) {
				// Computed for every row, but used only when the row has no PARAMETRO2 and a new
				// address is inserted.
				Integer secuencia=getSecuencia(cpersona);
				Integer seq = (Integer)BeanManager.convertObject(rec.findFieldByName("PARAMETRO2").getValue(), Integer.class);
				Integer caducar = (Integer)BeanManager.convertObject(rec.findFieldByName("PARAMETRO27").getValue(), Integer.class);
				if (seq != null) {
					TaddresspersonKey tpersonadireccionkey=new TaddresspersonKey(cpersona, seq, fhasta);
					Taddressperson tpersonasdirecciones=(Taddressperson) Helper.getSession().get(Taddressperson.class, tpersonadireccionkey);
					// With _INGRESO_ "1", the change is refused with GEN056 unless the address's
					// fdesde falls on the database's current day, as checked by sameDay.
					if(tipoing!=null&&tipoing.compareTo("1")==0){
						 Timestamp fechadesde=tpersonasdirecciones.getFdesde();
						 if(!sameDay(fechadesde, ApplicationDates.getInstance().getDataBaseTimestamp())){
							throw new TorravioException("GEN056","MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.");
						 }	
					}	
					// A value of 1 in PARAMETRO27 expires the current version instead of editing
					// it; any other value edits the loaded entity in place.
					if (caducar.intValue() == 1) {
						Helper.expire(tpersonasdirecciones);
						continue;	
					} else {
						tpersonasdirecciones = UpdateInformation(tpersonasdirecciones, detail, rec);
						continue;
					}	
				} else {	
					Helper.saveOrUpdate(SaveInformation(detail,secuencia,rec)); 
				}
			}
		}
		return detail;
	}
//OBTIENE LA SIGUIENTE SECUENCIA DE DIRECCION DE LA PERSONA
	public Integer getSecuencia(Integer cpersona)throws Exception{  
		// Example: if the person's highest number is 3, the result is 4; with no address rows, max
		// yields null and the result is 1.
		Integer numero=0;		
		Integer secuencia=0;
		UtilHB utilHB = new UtilHB();				
		utilHB.setSentence(HQL_DIRECCIONES);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setReadonly(true);
		secuencia = (Integer)utilHB.getObject();			
		if (secuencia!=null){
			numero=secuencia;
			numero++;
		}else{
			numero=1;
		}
		return numero;
	}

	public String getUsuario(Detail detail, Record rec)throws Exception{  
		Integer cpersona=(Integer)BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(),Integer.class);
		Integer numerodir = (Integer)BeanManager.convertObject(rec.findFieldByName("PARAMETRO2").getValue(), Integer.class);
				
			UtilHB utilHB = new UtilHB();				
			utilHB.setSentence(HQL_USUARIO_INGRESO);
			// Binds the default expiry date, so only the current version of the address is
			// matched. A null result means no entry user is recorded for it.
			utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
			utilHB.setInteger("cpersona", cpersona);
			utilHB.setInteger("numerodir", numerodir);		
	 		
			String usuario = (String)utilHB.getObject();
			 return usuario;
	}
	
	/**
	 * Builds a current-version address of type "MA" with fdesde set to the database timestamp,
	 * country from CPAIS and the mail from PARAMETRO1. It returns null when PARAMETRO1 is null,
	 * and executeNormal passes the result straight to saveOrUpdate.
	 */
	public Taddressperson SaveInformation(Detail detail,Integer secuencia, Record rec)throws Exception{  

		String tipoing= (String)BeanManager.convertObject(detail.findFieldByNameCreate("_INGRESO_").getValue(),String.class);
		Timestamp fdesde=ApplicationDates.getInstance().getDataBaseTimestamp();
		String usuario=detail.getUser();
		String user=getUsuario(detail, rec);
		String pais=(String)detail.findFieldByName("CPAIS").getValue();
		Integer cpersona=(Integer)BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(),Integer.class);
		Timestamp fhasta=ApplicationDates.getDefaultExpiryTimestamp();
		Taddressperson tpersonasdirecciones=null;
		// With no recorded entry user, the current user becomes the entry user; otherwise the
		// earlier entry user is kept and the current user is stored as modifier.
		if (user==null){			
			String correo=(String)rec.findFieldByName("PARAMETRO1").getValue();		
			if (correo!=null){			
				TaddresspersonKey tpersonadireccionkey=new TaddresspersonKey(cpersona, secuencia, fhasta);
				tpersonasdirecciones=new Taddressperson(tpersonadireccionkey, "MA", fdesde, pais, "0");
				tpersonasdirecciones.setDireccion(correo);
				tpersonasdirecciones.setCusuario_ingreso(usuario);
				tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
				return tpersonasdirecciones; 
			}			
		}else{
			if(tipoing!=null&&tipoing.compareTo("1")==0){
				 Timestamp fechadesde=tpersonasdirecciones.getFdesde();
				 if(!sameDay(fechadesde, ApplicationDates.getInstance().getDataBaseTimestamp())){
					throw new TorravioException("GEN056","MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.");
				 }	
			}
			String correo=(String)rec.findFieldByName("PARAMETRO1").getValue();	
			if (correo!=null){			 
				TaddresspersonKey tpersonadireccionkey=new TaddresspersonKey(cpersona, secuencia, fhasta);
				tpersonasdirecciones=new Taddressperson(tpersonadireccionkey, "MA", fdesde, pais, "0");	
				tpersonasdirecciones.setDireccion(correo);
				tpersonasdirecciones.setCusuario_modificacion(usuario);
				tpersonasdirecciones.setCusuario_ingreso(user);
				tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
				return tpersonasdirecciones; 
			}
		}
		return tpersonasdirecciones;
	}	

	/**
	 * Edits the loaded entity in place with the same user rules as SaveInformation, also setting
	 * the type to "MA". When PARAMETRO1 is null, the entity comes back unchanged.
	 */
	public Taddressperson UpdateInformation(Taddressperson tpersonasdirecciones,Detail detail, Record rec)throws Exception{ 
		String tipoing= (String)BeanManager.convertObject(detail.findFieldByNameCreate("_INGRESO_").getValue(),String.class);
		String usuario=detail.getUser();
		String user=getUsuario(detail, rec);		
		if (user==null){			
			String correo=(String)rec.findFieldByName("PARAMETRO1").getValue();		
			if (correo!=null){				
				tpersonasdirecciones.setDireccion(correo);
				tpersonasdirecciones.setCtipodireccion("MA");
				tpersonasdirecciones.setCusuario_ingreso(usuario);
				tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
				return tpersonasdirecciones; 
			}		
		}else{
			if(tipoing!=null&&tipoing.compareTo("1")==0){
				 Timestamp fechadesde=tpersonasdirecciones.getFdesde();
				 if(!sameDay(fechadesde, ApplicationDates.getInstance().getDataBaseTimestamp())){
					throw new TorravioException("GEN056","MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.");
				 }	
			}
			String correo=(String)rec.findFieldByName("PARAMETRO1").getValue();	
			if (correo!=null){				
				tpersonasdirecciones.setDireccion(correo);
				tpersonasdirecciones.setCtipodireccion("MA");
				tpersonasdirecciones.setCusuario_modificacion(usuario);
				tpersonasdirecciones.setCusuario_ingreso(user);
				tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
				return tpersonasdirecciones; 
			}
		}
	 	return tpersonasdirecciones;
	}	
		
	/**
	 * Compares only year and day of year in the default calendar, ignoring the time, so 23:59 on
	 * one day and 00:01 on the next give false.
	 */
	private boolean sameDay(final Timestamp pFrom, final Timestamp pTo)throws Exception{
		Calendar from=Calendar.getInstance();
		from.setTime(pFrom);
		Calendar to=Calendar.getInstance();
		to.setTime(pTo);
		return from.get(Calendar.YEAR) == to.get(Calendar.YEAR) && from.get(Calendar.DAY_OF_YEAR) == to.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns null instead of the request, so this command performs no reversal.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return null;
	}

}
