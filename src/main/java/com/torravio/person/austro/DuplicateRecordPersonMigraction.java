/*
 * Writes one MAPEOIDSISTEMAS row linking an additional client id to a mapped client. executeNormal
 * reads the ids from the Detail, using "" for missing client ids and mapping type and "-1" for
 * missing entity ids. Without IDCLIENTEBUC_ADICIONAL it returns without writing. A missing
 * IDCLIENTEMAP is filled from CPERSONA in the TPERSONA table before insertRecord runs the native
 * insert.
 */
package com.torravio.person.austro;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class DuplicateRecordPersonMigraction extends MaintenanceCommand {
	
	/**
	 * The mapped-client parameter is spelled ideclientemap, and the binding in insertRecord must
	 * use exactly that name.
	 */
	private static String sqlMAPEOIDSISTEMA="insert into MAPEOIDSISTEMAS "+
			                                    "(IDCLIENTEBUC, IDENTIDADBUC, IDCLIENTEMAP, "+
			                                    "IDENTIDADMAP, IDTIPOMAPEO, IDSISTEMAMAP) "+
			                                    "values (:idclientebuc, :identidadbuc, :ideclientemap, "+
			                                    ":identidadmap, :idtipomapeo, :idsistemamap)";

	public Detail executeNormal(Detail pDetail) throws Exception {
		Object ObjIdClienteBUCAdiconal=pDetail.findFieldByNameCreate("IDCLIENTEBUC_ADICIONAL").getValue();
		Object ObjIdEntidadBUC=pDetail.findFieldByNameCreate("IDENTIDADBUC").getValue();
		Object ObjIdClienteMap=pDetail.findFieldByNameCreate("IDCLIENTEMAP").getValue();
		Object ObjIdEntidadMap=pDetail.findFieldByNameCreate("IDINSTANCIAMAP").getValue();
		Object ObjIdTipoMapeo=pDetail.findFieldByNameCreate("TIPODEMAPEO").getValue();
		String IdClienteBUCAdicional = (ObjIdClienteBUCAdiconal!=null?ObjIdClienteBUCAdiconal.toString():"");
		String IdEntidadBUC = (ObjIdEntidadBUC!=null?ObjIdEntidadBUC.toString():"-1");
		String IdClienteMap = (ObjIdClienteMap!=null?ObjIdClienteMap.toString():"");
		String IdEntidadMap = (ObjIdEntidadMap!=null?ObjIdEntidadMap.toString():"-1");
		String IdTipoMapeo = (ObjIdTipoMapeo!=null?ObjIdTipoMapeo.toString():"");
		if("".equals(IdClienteBUCAdicional)){
			return pDetail;
		}
		if("".equals(IdClienteMap)) {
			// If findCperson finds nothing it returns "", and the row is still inserted with an
			// empty mapped client id.
			IdClienteMap = findCperson(pDetail);
		}
		insertRecord(IdClienteBUCAdicional, IdEntidadBUC, IdClienteMap, IdEntidadMap, IdTipoMapeo);
		return pDetail;
	}
	
	/**
	 * Walks the TPERSONA records and stops at the first whose CPERSONA string is non-null. It
	 * returns "" when the table is absent or has no records.
	 */
	public String findCperson(Detail pDetail) throws Exception {
		String cperson = "";
		Table tperson = pDetail.findTableByName("TPERSONA");
		if (tperson!=null) {
			for(Record r:tperson.getRecords()) {
				cperson = r.findFieldByName("CPERSONA").getStringValue();
				if(cperson!=null) {
					break;
				}
			}
		}
		
		return cperson;
	}
	
	public void insertRecord(String IdClienteBUC, String IdEntidadBUC, String IdClienteMap, 
            String IdEntidadMap, String IdTipoMapeo) throws Exception {
		
		SQLQuery qry = Helper.createSQLQuery(sqlMAPEOIDSISTEMA);
		qry.setString("idclientebuc", IdClienteBUC);
		qry.setString("identidadbuc", IdEntidadBUC);
		qry.setString("ideclientemap", IdClienteMap);
		// Parameters are bound by name, so the order of these calls does not affect the insert.
		qry.setString("idtipomapeo", IdTipoMapeo);
		qry.setString("identidadmap", IdEntidadMap);
		// The system id is the same fixed value for every row this class writes, and callers
		// cannot change it.
		qry.setString("idsistemamap", "6");
		qry.executeUpdate();
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
