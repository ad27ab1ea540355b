/*
 * Keeps a person's natural-person revenue/expense entry for assets in step with the value of their
 * real estate, vehicles and other assets, separately for the negocio values "0" and "1".
 * executeNormal copies the currency, flag, type, fijo, user and person from the request into
 * instance fields and fixes the validity window. insertEstateNatural and the query helpers read
 * those fields, so the fields must be set first. For each negocio the three asset sums are added
 * and compared with the current entry, which is then left as is, expired, updated or created.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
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

/**
 * Inserta el valor monto de los sitios, vehiculos y otros activos en los ingresos y egresos
 * de un perfil de persona natural
 */
public class InsertEstateNatural extends MaintenanceCommand{


	private static final long serialVersionUID = 1L;
	private static final String HQLESTATENATURAL = "select coalesce(sum(v.valorsitio),0) from com.torravio.hb.persistence.person.natural.Testatenatural v where v.pk.cpersona=:cpersona and v.pk.fhasta=:fhasta and negocio = :negocio";
	public static final String HQLSINGRESOEGRESO  = "SELECT coalesce(max(t.pk.singresoegreso),0) FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
	private static final String HQLTNATURALIE ="FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso and t.ctipoingresoegreso=:tipo and fhasta=:fhasta and negocio = :negocio";
	private static final String HQLVEHICLES  = "select coalesce(sum(v.avaluo),0) from com.torravio.hb.persistence.person.natural.Tvehiclenatural v where v.pk.cpersona=:cpersona and v.pk.fhasta=:fhasta and v.cpersona_poseedorprenda is null and v.negocio = :negocio";
    private static final String HQLACTIVES   = "select coalesce(sum(a.avaluo),0)   from com.torravio.hb.persistence.person.natural.Tactiveotherrenatural a"
                                                  + " ,  com.torravio.hb.persistence.gene.Tbenefittypefinancialsituation b "
    		                                  + "where a.pk.cpersona=:cpersona " + "and a.pk.fhasta=:fhasta "
    		                                  + " and a.ctipobien= b.pk.ctipobien " + " and a.negocio =:negocio "
    		                                  + " and b.pk.ctipoingresoegreso=:ctipoingresoegreso";
    		

	/**
	 * These fields are filled by executeNormal and shared by all helper queries during one run.
	 */
	private int cpersona;
	private Timestamp fechaDesde;
	private Timestamp fechaHasta;
	private String ingresoegreso;
	private int ctipoingresoegreso;
	private String fijo;
	private String usuario;
	private String moneda;
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
			
		Table tbl=pDetail.findTableByName("TNATURALINMUEBLES");
		// The table is used without a null check, so the request must include TNATURALINMUEBLES.
		Iterable<Record> tnatingegr=tbl.getRecords();		
		moneda=pDetail.findFieldByName("CMONEDA").getStringValue();
		ingresoegreso=pDetail.findFieldByName("INGRESOEGRESO").getStringValue();
		ctipoingresoegreso=pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();
		fijo=pDetail.findFieldByName("FIJO").getStringValue();
		usuario=pDetail.getUser();
				
		// The loop keeps the person of the last record, and all later queries use that single
		// person.
		for (Record r : tnatingegr) {
			cpersona=r.findFieldByName("CPERSONA").getIntegerValue();				
		}
		
		
		fechaDesde=ApplicationDates.getInstance().getDataBaseTimestamp();
		// Current rows are those whose fhasta is the default expiry timestamp; new entries begin
		// at the database timestamp.
		fechaHasta=ApplicationDates.getDefaultExpiryTimestamp();
		
		insertEstateNatural();
		return pDetail;		
	}
	


	private void insertEstateNatural() throws Exception {
		
		Texpendituresrevenuesnatural texpendituresrevenuesnatural;
		TexpendituresrevenuesnaturalKey pk;
		
		// i runs 0 and then 1 and is passed as the negocio string, so each value gets its own
		// entry.
		for (int i=0;i<2;i++){
			BigDecimal montoMensualInmubles=getMontoMensual(String.valueOf(i));
			BigDecimal montoMensualVehiculos=getMontoMensualVehiculos(String.valueOf(i));
			BigDecimal montoMensualActivos=getMontoMensualActivos(String.valueOf(i));
			// Example: real estate 1000, vehicles 500 and other assets 0 give a total of 1500 for
			// that negocio.
			BigDecimal montoMensual=montoMensualInmubles.add(montoMensualVehiculos).add(montoMensualActivos);

			texpendituresrevenuesnatural=getTexpendituresrevenuesnatural(String.valueOf(i));
			if(texpendituresrevenuesnatural!=null){
				// compareTo ignores scale, so a stored 1500.00 equals a computed 1500 and nothing
				// is written. A zero total expires the existing entry instead of storing 0.
				if (montoMensual.compareTo(texpendituresrevenuesnatural.getMontomensual())==0){
					continue;
				}else if(montoMensual.compareTo(BigDecimal.ZERO)==0){
					Helper.expire(texpendituresrevenuesnatural);
					continue;
				}
			}else{
				// With no current entry and a zero total, nothing is created. Otherwise the new
				// key takes the highest sequence for the person and flag plus one, read again for
				// each entry created.
				if(montoMensual.compareTo(BigDecimal.ZERO)==0){
					continue;
				}
				pk=new TexpendituresrevenuesnaturalKey(this.cpersona, this.ingresoegreso,getSecuencia()+1, this.fechaHasta);
				texpendituresrevenuesnatural= new Texpendituresrevenuesnatural();
				texpendituresrevenuesnatural.setPk(pk);
				texpendituresrevenuesnatural.setFdesde(this.fechaDesde);
				texpendituresrevenuesnatural.setCtipoingresoegreso(this.ctipoingresoegreso);
				texpendituresrevenuesnatural.setCmoneda(this.moneda);
				texpendituresrevenuesnatural.setFijo(this.fijo);				
				texpendituresrevenuesnatural.setCusuario_ingreso(usuario);
							
			}
			// This is reached for an existing entry whose total changed to a nonzero value, or for
			// a new entry; both get the total, modifying user and negocio before saving.
			texpendituresrevenuesnatural.setMontomensual(montoMensual);
			texpendituresrevenuesnatural.setCusuario_modificacion(usuario);
			texpendituresrevenuesnatural.setNegocio(String.valueOf(i));
			Helper.saveOrUpdate(texpendituresrevenuesnatural);
		}
		
	}

	/**
	 * Sums valorsitio over the person's current real estate for one negocio; coalesce returns 0
	 * when there are no rows.
	 */
	public BigDecimal  getMontoMensual(String negocio) throws Exception{
		
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQLESTATENATURAL);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setTimestamp("fhasta",this.fechaHasta);
		utilHB.setString("negocio", negocio);
		utilHB.setReadonly(true);
		return(BigDecimal)utilHB.getObject();
	}
	
	/**
	 * Looks up the current entry with the same person, flag, type and negocio; insertEstateNatural
	 * treats null as no entry.
	 */
	public Texpendituresrevenuesnatural getTexpendituresrevenuesnatural(String negocio) throws Exception{
		
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQLTNATURALIE);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setString("ingresoegreso", this.ingresoegreso);
		utilHB.setInteger("tipo",this.ctipoingresoegreso);
		utilHB.setString("negocio", negocio);
		utilHB.setTimestamp("fhasta", this.fechaHasta);
		utilHB.setReadonly(true);
		return (Texpendituresrevenuesnatural)utilHB.getObject();
	}

	/**
	 * Returns the highest singresoegreso for the person and flag across all rows regardless of
	 * fhasta, or 0 when there are none.
	 */
	public Integer getSecuencia() throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQLSINGRESOEGRESO);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setString("ingresoegreso", this.ingresoegreso);
		utilHB.setReadonly(true);
		return(Integer)utilHB.getObject();
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * Only vehicles with no pledge holder person set are summed.
	 */
	public BigDecimal getMontoMensualVehiculos(String negocio) throws Exception{
		
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQLVEHICLES);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setTimestamp("fhasta",this.fechaHasta);
		utilHB.setString("negocio", negocio);
		utilHB.setReadonly(true);
		return(BigDecimal)utilHB.getObject();
	}
	
	/**
	 * Joins each other asset to its asset type, so only assets whose type is linked to this
	 * entry's ctipoingresoegreso are summed.
	 */
	public BigDecimal getMontoMensualActivos(String negocio) throws Exception{
		
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQLACTIVES);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setTimestamp("fhasta",this.fechaHasta);
		utilHB.setString("negocio", negocio);
		utilHB.setInteger("ctipoingresoegreso",this.ctipoingresoegreso);
		utilHB.setReadonly(true);
		return(BigDecimal)utilHB.getObject();
	}

}
