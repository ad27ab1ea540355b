/*
 * Validates a maintenance request before it is applied. For each TPERSONA record with a
 * NOMBRELEGAL field, it rejects the request if a person with that exact legal name already exists.
 * For each TJURIDICOCANALESTRANSFERENCIA record with a CODIGOBANCO value, it rejects the request
 * if that bank code is already registered for the record's transfer channel. Both checks run HQL
 * through UtilHB, filtered on fhasta equal to the default expiry timestamp. The first match aborts
 * the request with a TorravioException; otherwise the Detail is returned unchanged.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.service.Tjuridicalchanneltransfer;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ExistBankTransference extends MaintenanceCommand {
	
	/**
	 * HQL lookup of a person by exact legal name, bound to :vnombre.
	 */
	public static String hQLPERSON= "FROM com.torravio.hb.persistence.person.Tperson t "
		+"WHERE t.pk.fhasta = :v_timestamp AND t.nombrelegal = :vnombre "; 
	
	/**
	 * HQL lookup on the transfer key made of bank code and transfer channel.
	 */
	public static String hQLCODE= "FROM com.torravio.hb.persistence.service.Tjuridicalchanneltransfer t "
		+"WHERE t.pk.fhasta = :v_timestamp AND t.pk.codigobanco = :vcodigo AND t.pk.ccanaltransferencia = :vcanal "; 
	
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Table table = pDetail.findTableByName("TPERSONA");
		// Records are checked in order, and the first existing name throws, so any records after
		// it are never checked.
		for (Record r : table.getRecords()) {
			Field field = r.findFieldByName("NOMBRELEGAL");
			if (field != null){
				String vNombre = field.getValue().toString();
				if (existBank(vNombre))
					throw new TorravioException("PER066", "EL BANCO INGRESADO PARA LAS TRANSFERENCIAS YA EXISTE", new Object[]{});
			}
		}
		
		Table tableJuridico = pDetail.findTableByName("TJURIDICOCANALESTRANSFERENCIA"); 
		for (Record r : tableJuridico.getRecords()){
			Field field = r.findFieldByName("CODIGOBANCO");
			Field fieldCanal = r.findFieldByName("CCANALTRANSFERENCIA");
			// A record whose bank code is absent or null is skipped, and its channel is read only
			// when a code is present.
			if (field != null && field.getValue() != null){
				String vCodigobanco = field.getValue().toString();
				String vCanal = fieldCanal.getValue().toString();
				if (existCodeInternational(vCodigobanco, vCanal))
					throw new TorravioException("PER017", "EL CODIGO INTERNACIONAL INGRESADO YA EXISTE PARA EL CANAL SELECCIONADO", new Object[]{});
				}
		}
		return pDetail;
	}

	/**
	 * Returns true when getObject yields an entity and false when it yields null.
	 */
	private Boolean existBank(String vName) throws Exception {
		
		boolean vExist = false;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLPERSON);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("vnombre",vName);
		Tperson tperson = (Tperson) utilHB.getObject();
		
		if (tperson!=null){
			vExist = true;
		}
		
		return vExist;	
	}

	/**
	 * Works like existBank, with both the bank code and the channel bound before the lookup.
	 */
	private Boolean existCodeInternational(String vCodigo, String vCanal) throws Exception {
		
		boolean vExist = false;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLCODE);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("vcodigo",vCodigo);
		utilHB.setString("vcanal",vCanal);
		Tjuridicalchanneltransfer tjuridicalchanneltransfer = (Tjuridicalchanneltransfer) utilHB.getObject();
		
		if (tjuridicalchanneltransfer!=null){
			vExist = true;
		}
		
		return vExist;	
	}

	/**
	 * Nothing is undone on reversal because executeNormal only reads and either throws or returns
	 * the request unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
