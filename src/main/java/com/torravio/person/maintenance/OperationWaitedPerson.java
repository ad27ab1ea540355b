/*
 * Saves a person's expected-operation profile rows from a request Detail. obtainInfDetail walks
 * the records of a primary table (or its fallback name) and then a second table, copying each
 * record's fields into instance fields, and reads the international flag and state from a
 * companion table. It then calls saveOperationWaitedPerson, which builds an entity keyed by
 * person, currency, operation type and the default expiry timestamp from those fields. The fields
 * are state shared between the readers and the saver, so each record's values must be loaded
 * before the save. Reversal returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Toperationwaitedperson;
import com.torravio.hb.persistence.person.ToperationwaitedpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Iterator;

public class OperationWaitedPerson extends MaintenanceCommand {

	/**
	 * These fields hold the values of the record being processed; they are overwritten record by
	 * record and read by saveOperationWaitedPerson.
	 */
	private Integer cpersona;
	
	private Integer tipooper;
	
	private Integer numtrans;
	
	private BigDecimal montototal;
	
	private String moneda;
	
	private Integer numtransaccion;
	
	private BigDecimal montototalma;

	private Integer mesma;

	/**
	 * Filled from the companion table; when that table is absent they keep whatever an earlier
	 * record or call left, starting as null.
	 */
	private String operaciones;
	
	private String operacionestado;
	
	private Integer versioncontrol;
	
	/**
	 * Set once per obtainInfDetail call to the default expiry timestamp and used as the validity
	 * part of the entity key.
	 */
	private Timestamp fhasta;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {		
		
		this.obtainInfDetail(pDetail);
		
		return pDetail;
	}
	
	
	/**
	 * Walks every record of the companion table and keeps only the last one's OPERACIONES and
	 * OPERACIONESTADO, so with three records only the third one's values reach the save; a null
	 * table leaves the fields untouched.
	 */
	public void obtainInfDetail2(Table tabla2) throws Exception{
		
		if(tabla2 != null){
			
			Iterator<Record> iterator2 = tabla2.getRecords().iterator();
			Record r2 = null;	
			
			while(iterator2.hasNext()){
				
				r2 = iterator2.next();
				operaciones = r2.findFieldByName("OPERACIONES").getStringValue();
				operacionestado = r2.findFieldByName("OPERACIONESTADO").getStringValue();
				
			}				

		}
		
	}
	
	
	/**
	 * Same last-record-wins read as obtainInfDetail2, used by the second pass.
	 */
	public void obtainInfDetail3(Table tabla2) throws Exception{
		
		if(tabla2 != null){
			
			Iterator<Record> iterator2 = tabla2.getRecords().iterator();
			Record r2 = null;	
			
			while(iterator2.hasNext()){
				
				r2 = iterator2.next();
				operaciones = r2.findFieldByName("OPERACIONES").getStringValue();
				operacionestado = r2.findFieldByName("OPERACIONESTADO").getStringValue();
				
			}				

		}
		
	}
	
	
	public void obtainInfDetail(Detail pDetail) throws Exception {
		
		this.fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		
		Table tabla1 = null;	
		tabla1 = pDetail.findTableByAlias("E-TPERSONAOPERACESPERADA");
		
		Table tabla2 = null;
		// The companion table is looked up once and reused for every record of the first pass.
		tabla2 = pDetail.findTableByAlias("E-TPERSONAOPERESPERADA1");
		
		
		// When the primary alias is missing, the same data is looked up under its plain alias.
		if (tabla1 == null){
			tabla1 = pDetail.findTableByAlias("TPERSONAOPERACIONESPERADA");
		}
		
		
		if (tabla1 != null) {

			Iterator<Record> iterator = tabla1.getRecords().iterator();
			Record r = null;
			
			while (iterator.hasNext()) {
					
				r = iterator.next();				

				this.tipooper = r.findFieldByName("TIPOOPER").getIntegerValue();
				
				// Records with no TIPOOPER are skipped and never saved, since the operation type
				// is part of the key.
				if(this.tipooper != null){
					
					this.cpersona = r.findFieldByName("CPERSONA").getIntegerValue();
					this.numtrans = r.findFieldByName("NUMTRANS").getIntegerValue();
					this.montototal = r.findFieldByName("MONTOTOTAL").getBigDecimalValue();
					this.moneda = r.findFieldByName("MONEDA").getStringValue();
					this.numtransaccion = r.findFieldByName("NUMTRANSACCION").getIntegerValue();
					this.montototalma = r.findFieldByName("MONTOTOTALMA").getBigDecimalValue();
					this.mesma = r.findFieldByName("MESMA").getIntegerValue();
					
					// Any NullPointerException raised while reading VERSIONCONTROL sets the
					// version to 0 here; the second pass has no such guard, so the same condition
					// propagates there.
					try {
						this.versioncontrol = r.findFieldByName("VERSIONCONTROL").getIntegerValue();
					} catch (NullPointerException e) {
						this.versioncontrol = 0;
					}

					// Companion values must be read before saving, because
					// saveOperationWaitedPerson takes them from the fields.
					this.obtainInfDetail2(tabla2);
					this.saveOperationWaitedPerson();

				}
				
			}

		}
		
		Table tabla = null;	
		// Second pass over another alias, repeating the copy-and-save steps for each record that
		// has a TIPOOPER.
		tabla = pDetail.findTableByAlias("E-TPERSONAOPERESPERADA");
		
		tabla2 = pDetail.findTableByAlias("E-TPERSONAOPERESPERADA1");
		
		if (tabla != null) {
			
			Iterator<Record> iterator = tabla.getRecords().iterator();
			Record r = null;
			
			while (iterator.hasNext()) {
					
				r = iterator.next();				
				
				this.tipooper = r.findFieldByName("TIPOOPER").getIntegerValue();
				
				if(this.tipooper != null){
					
					this.cpersona = r.findFieldByName("CPERSONA").getIntegerValue();
					this.numtrans = r.findFieldByName("NUMTRANS").getIntegerValue();
					this.montototal = r.findFieldByName("MONTOTOTAL").getBigDecimalValue();
					this.moneda = r.findFieldByName("MONEDA").getStringValue();
					this.numtransaccion = r.findFieldByName("NUMTRANSACCION").getIntegerValue();
					this.montototalma = r.findFieldByName("MONTOTOTALMA").getBigDecimalValue();
					this.mesma = r.findFieldByName("MESMA").getIntegerValue();
					this.versioncontrol = r.findFieldByName("VERSIONCONTROL").getIntegerValue();

					
					this.obtainInfDetail3(tabla2);
					this.saveOperationWaitedPerson();

				}
				
			}

		}
		
	}

	
	/**
	 * Builds a new entity from the current field values and the database timestamp, then looks up
	 * a row with the same key: when one exists it calls update, otherwise saveOrUpdate.
	 */
	public void saveOperationWaitedPerson() throws Exception {
		
		ToperationwaitedpersonKey toperationwaitedpersonKey = new ToperationwaitedpersonKey(this.cpersona, this.moneda, this.tipooper, this.fhasta);
		// Loaded only to choose between update and saveOrUpdate; none of its contents are copied
		// into the new entity.
		Toperationwaitedperson t = (Toperationwaitedperson) Helper.getBean(Toperationwaitedperson.class, toperationwaitedpersonKey);
		
		Toperationwaitedperson toperationwaitedperson = new Toperationwaitedperson(toperationwaitedpersonKey, ApplicationDates.getInstance().getDataBaseTimestamp());
		
		toperationwaitedperson.setMesmayoractividad(this.mesma);
		toperationwaitedperson.setMontoesperado(this.montototal);
		toperationwaitedperson.setMontototalesperado(this.montototalma);
		toperationwaitedperson.setInternacional(this.operaciones);
		toperationwaitedperson.setEstado(this.operacionestado);
		toperationwaitedperson.setNumerooperaciones(this.numtrans);
		toperationwaitedperson.setNumerooperacionesmes(this.numtransaccion);
		toperationwaitedperson.setVersioncontrol(this.versioncontrol);
		
		if (toperationwaitedperson != null){
			
			if (t != null){
				Helper.update(toperationwaitedperson);				
			}
			else {
				Helper.saveOrUpdate(toperationwaitedperson);			
			}		
		
		}
		
	}
	
	/**
	 * Nothing is undone on reversal; the detail is returned as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
