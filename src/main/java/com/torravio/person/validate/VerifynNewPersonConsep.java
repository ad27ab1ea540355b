/*
 * Rebuilds the negative-base table from the two latest CONSEP cut-off dates. It empties
 * TPERSONASENBASENEGATIVA, then finds list entries that left ("SALE") and then those that entered
 * ("ENTRA") between the previous and latest cut-off. Each entry is matched to current persons, and
 * one negative-base row is saved per match. Dates are queried again for each pass, and matching
 * depends on the circular code.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tbasenegativeperson;
import com.torravio.hb.persistence.person.TbasenegativepersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class VerifynNewPersonConsep extends MaintenanceCommand {

	/**
	 * Removes every row, with no filter, before the table is rebuilt.
	 */
	private static String deleteData = "delete from TPERSONASENBASENEGATIVA";
	
	/**
	 * Descending order puts the latest cut-off at index 0 and the previous one at index 1.
	 */
	private static String fechasConsep = "select distinct(fcorte) from TPERSONACONSEP order by fcorte desc";
	
	/**
	 * Rows at the latest date whose identification is absent at the previous date, that is, new
	 * entries.
	 */
	private static String consepEntraron = "select c1.APELLIDOS, c1.NOMBRES, c1.IDENTIFICACION, c1.CIRCULAR from TPERSONACONSEP c1 where c1.FCORTE = :ultimaFecha and not exists(select c2.* from TPERSONACONSEP c2 where c1.IDENTIFICACION = c2.IDENTIFICACION and c2.FCORTE = :pUltimaFecha)";
	
	/**
	 * Rows at the previous date whose identification is absent at the latest date, that is,
	 * removals.
	 */
	private static String consepSalieron = "select c1.APELLIDOS, c1.NOMBRES, c1.IDENTIFICACION, c1.CIRCULAR from TPERSONACONSEP c1 where c1.FCORTE = :pUltimaFecha and not exists(select c2.* from TPERSONACONSEP c2 where c1.IDENTIFICACION = c2.IDENTIFICACION and c2.FCORTE = :ultimaFecha)";

	/**
	 * Requires the identification and the exact legal name to match.
	 */
	private static String obtainClientSindicado = "select p.pk.cpersona, p.identificacion, p.nombrelegal, p.csucursal_ingreso, p.coficina_ingreso from com.torravio.hb.persistence.person.Tperson p where p.identificacion = :identificacion and p.nombrelegal = :nombres and p.pk.fhasta = :fhasta";
	
	/**
	 * Matches on legal name alone, so every current person with that name is returned.
	 */
	private static String obtainClientHomonimo = "select p.pk.cpersona, p.identificacion, p.nombrelegal, p.csucursal_ingreso, p.coficina_ingreso from com.torravio.hb.persistence.person.Tperson p where p.nombrelegal = :nombres and p.pk.fhasta = :fhasta" ;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Deleting first means each run leaves only this run's results in the table.
		deleteRecords();
		obtainOutgoing("USD","S");
		obtainOutgoing("USD","E");
		return pDetail;
	}
	
	/**
	 * Returns the index-th newest cut-off date, or null when fewer than index+1 dates exist; with
	 * a single cut-off, index 1 gives null.
	 */
	public Date obtainLastDates(Integer index){
		Date dates = null;
		SQLQuery fechas = Helper.createSQLQuery(fechasConsep);
		
		List<Object> twoDates = fechas.list();
		
		if (!twoDates.isEmpty()) {
			if (index < twoDates.size()) {
				Object obj = twoDates.get(index);
				dates = (Date) BeanManager.convertObject(obj, Date.class);
			}
		}
		
		return dates;
	}
	
	public void obtainOutgoing(String mon, String inOut) throws Exception{
		Date fL = obtainLastDates(0);
		Date fP = obtainLastDates(1);
		String cir = null;
		String c = null;
		String tipo = null;
		
		SQLQuery sqlOutIn = null;
		if (inOut.compareTo("S") == 0) {
			sqlOutIn = Helper.createSQLQuery(consepSalieron);
			tipo = "SALE";
		}else if(inOut.compareTo("E") == 0){
			sqlOutIn = Helper.createSQLQuery(consepEntraron);
			tipo = "ENTRA";
		}
		// Both queries reference both parameters, so both dates are bound whichever query was
		// chosen.
		sqlOutIn.setDate("ultimaFecha", fL);
		sqlOutIn.setDate("pUltimaFecha", fP);
		
		List<Object> outInPerson = sqlOutIn.list();

		if (!outInPerson.isEmpty()) {
			for (int i = 0; i < outInPerson.size(); i++) {
				Object obj[] = (Object[]) outInPerson.get(i);
				/*
				 * obj==============================================
				 * 0 - APELLIDOS
				 * 1 - NOMBRES
				 * 2 - IDENTIFICACION
				 * 3 - NUMERO CIRCULAR
				*/
				String Apellidos = (String) obj[0];
				String Nombres = (String) obj[1];
				String Id = (String) obj[2];
				String Circular = (String) obj[3];
				
				// Circular "H12" maps to "H" and source "INT" (name-only match); any other value
				// maps to "S" and "SBS".
				if (Circular.startsWith("H")){
					cir = "H";
					c = "INT";
				}else{
					cir = "S";
					c = "SBS";
				}
				existPersonBD(Apellidos, Nombres, Id, cir, c, tipo);
			}
		}
	}
	
	public void existPersonBD(String Apellidos, String Nombres, String Id, String circular, String c, String tipo) throws Exception{
		Boolean changeClient = false;
		UtilHB existPerson = new UtilHB();
		
		if (circular.compareTo("S") == 0){
			existPerson.setSentence(obtainClientSindicado);
			existPerson.setString("identificacion", Id);
		}else if(circular.compareTo("H") == 0){
			existPerson.setSentence(obtainClientHomonimo);
		}
			
		// The searched name is "APELLIDOS NOMBRES", e.g. "PEREZ" and "JUAN" give "PEREZ JUAN",
		// compared for exact equality with nombrelegal.
		existPerson.setString("nombres",Apellidos+" "+Nombres);
		existPerson.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Object> persons = existPerson.getList(false);
		if(!persons.isEmpty()){
			for(int i = 0 ; i < persons.size(); i++){
				Object obj[] = (Object[]) persons.get(i); // columnas de la consulta; la primera es cpersona
				Integer cpersona = (Integer) obj[0];
				savePerson(tipo, Nombres, Apellidos, c, Id, cpersona);
			}
		}
	}
	
	public void savePerson(String tipo,String Nombres, String Apellidos, String c, String Id, Integer cpersona) throws Exception{
		// The key is DB date, identification and default expiry, so a later save with the same
		// identification on the same day replaces the earlier row.
		TbasenegativepersonKey personKey = new TbasenegativepersonKey(ApplicationDates.getDBDate(), Id, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The stored name is in the reverse order of the matched one: "NOMBRES APELLIDOS".
		Tbasenegativeperson personBean = new Tbasenegativeperson(personKey, ApplicationDates.getDBTimestamp(), c, Nombres+" "+Apellidos);
		personBean.setComentarios(tipo);
		personBean.setCpersona(cpersona);
		Helper.saveOrUpdate(personBean);
	}

	public void deleteRecords() {

		SQLQuery deleteRec = Helper.createSQLQuery(deleteData);
		deleteRec.executeUpdate();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
