/*
 * Writes a person's credit card totals into the natural-person revenue and expense entries.
 * executeNormal reads the card table from the request and takes the person from its records, along
 * with the user and currency. It then calls insertTnaturalie twice, once with the type and flag
 * given for the P entry and once with those for the E entry. Each call sums the person's current
 * card rows. It then either updates every current entry of that flag and type with the total or,
 * when none exists, creates one with the next sequence number. Nothing happens when the request
 * carries no card table.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural;
import com.torravio.hb.persistence.person.natural.TexpendituresrevenuesnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserta los monto de las tarjetas de credito en los ingresos y egresos de natural
 */
public class InsertCreditCardsNatural extends MaintenanceCommand{



	private static final long serialVersionUID = 1L;
	private static final String HQLCREDITCARDSNATURALP = "select coalesce(sum(saldodiferido),0) from com.torravio.hb.persistence.person.natural.Tcreditcardnatural t where t.pk.cpersona=:cpersona and t.pk.fhasta=:fhasta";
	private static final String HQLCREDITCARDSNATURALE = "select coalesce(sum(promediopagomensual),0) from com.torravio.hb.persistence.person.natural.Tcreditcardnatural t where t.pk.cpersona=:cpersona and t.pk.fhasta=:fhasta";
	public static final String HQLSINGRESOEGRESO = "select coalesce(max(t.pk.singresoegreso),0) from com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t where t.pk.cpersona = :cpersona and t.pk.ingresoegreso = :ingresoegreso";
	private static final String HQLTNATURALIE = "from com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t where t.pk.cpersona = :cpersona and t.pk.ingresoegreso = :ingresoegreso and t.ctipoingresoegreso=:tipo and fhasta=:fhasta";
	/**
	 * Currency, user and fijo are instance state: executeNormal and insertTnaturalie set them, and
	 * they are read when entries are saved.
	 */
	private String moneda;
	private String user;
	private String fijo;
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
			int cpersona=0,tipoe=0,tipop=0;
			Table tbl=null;
			String ingresop=null, ingresoe=null;
			tbl=pDetail.findTableByName("TNATURALTARJETASCREDITO");
			
			if(tbl!=null){
				Iterable<Record> tnatarcred=tbl.getRecords();
				user=pDetail.getUser();
				moneda=pDetail.findFieldByName("CMONEDA").getStringValue();
				
				// Each pass overwrites cpersona, so the person of the last record is used; an
				// empty table leaves it at 0.
				for (Record r : tnatarcred) {
					cpersona=r.findFieldByName("CPERSONA").getIntegerValue();
				}
				
				tipop=pDetail.findFieldByName("CTIPOINGRESOEGRESOP").getIntegerValue();
				ingresop=pDetail.findFieldByName("INGRESOEGRESOP").getStringValue();
				tipoe=pDetail.findFieldByName("CTIPOINGRESOEGRESOE").getIntegerValue();
				ingresoe=pDetail.findFieldByName("INGRESOEGRESOE").getStringValue();
				
				
				insertTnaturalie(cpersona,tipop, ingresop);
				insertTnaturalie(cpersona,tipoe, ingresoe);
				
								
			}
		return pDetail;
	}
	
	private void insertTnaturalie( int pCpersona, int pCtipo, String pingresoEgreso) throws Exception {
		
		
 		Map<String, Object> parameters = new HashMap<String, Object>();
 		parameters.put("cpersona",BeanManager.convertObject(pCpersona, Integer.class));
 		parameters.put("ingresoegreso",BeanManager.convertObject(pingresoEgreso, String.class));
 		
 		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(InsertCreditCardsNatural.HQLSINGRESOEGRESO);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);
		// The max query coalesces to 0, so the first entry for a person and flag gets code 1; with
		// an existing maximum of 4 the new code is 5. The code is used only when no matching entry
		// exists.
		Object secuencia = utilHB.getObject();
		int nuevoCodigo=(Integer)secuencia+1;
		
		Timestamp fechaDesde=ApplicationDates.getInstance().getDataBaseTimestamp();
		Timestamp fechaHasta=ApplicationDates.getDefaultExpiryTimestamp();
		
		//SACO LOS TOTALES DE LAS TARJETAS
		UtilHB utilHBP=new UtilHB();
		// "P" sums deferred balances and marks the entry fijo "0"; "E" sums average monthly
		// payments and marks it "1".
		if("P".equals(pingresoEgreso)){
			utilHBP.setSentence(InsertCreditCardsNatural.HQLCREDITCARDSNATURALP);
			fijo="0";
			
		}else if("E".equals(pingresoEgreso)){
			utilHBP.setSentence(InsertCreditCardsNatural.HQLCREDITCARDSNATURALE);
			fijo="1";
		}
		utilHBP.setInteger("cpersona", pCpersona);
		// Only current card rows, those whose fhasta is the default expiry timestamp, count toward
		// the total; a person with no cards gets 0.
		utilHBP.setTimestamp("fhasta", fechaHasta);
		utilHBP.setReadonly(true);
		BigDecimal montomensual=(BigDecimal)BeanManager.convertObject(utilHBP.getObject(), BigDecimal.class);
		
		
		UtilHB utilHBI=new UtilHB();
		utilHBI.setSentence(InsertCreditCardsNatural.HQLTNATURALIE);
		utilHBI.setInteger("cpersona", pCpersona);
		utilHBI.setString("ingresoegreso", pingresoEgreso);
		utilHBI.setInteger("tipo",pCtipo);
		utilHBI.setTimestamp("fhasta", fechaHasta);
		utilHBI.setReadonly(true);
		@SuppressWarnings("unchecked")
		List<Texpendituresrevenuesnatural> rs =(List<Texpendituresrevenuesnatural>) utilHBI.getList(false);
		
		// Existing current entries of this person, flag and type are updated in place with the new
		// total, fijo and modifying user, so repeated runs add no duplicates. Otherwise a new
		// entry starts at the database timestamp and ends at the default expiry.
		if(!rs.isEmpty()){
			for(Texpendituresrevenuesnatural tern:rs){
								
				tern.setMontomensual(montomensual);
				tern.setFijo(fijo);
				tern.setCusuario_modificacion(this.user);
				Helper.saveOrUpdate(tern);
			}
		}else{
			TexpendituresrevenuesnaturalKey pk=new TexpendituresrevenuesnaturalKey(pCpersona,pingresoEgreso,nuevoCodigo,fechaHasta);
			Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk, fechaDesde, pCtipo, moneda,montomensual,fijo);
			k.setCusuario_ingreso(this.user);
			k.setCusuario_modificacion(this.user);
			Helper.saveOrUpdate(k);			
		}
		
		
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	

}
