/*
 * Writes a single MAPEOIDSISTEMAS row linking a mapped client and instance to its legal
 * representative. executeNormal reads five Detail fields, turns each missing value into "", and
 * passes them straight to insertRecord. insertRecord binds them by name and runs the native insert
 * with system id "6". No table in the Detail is consulted and nothing is checked before inserting,
 * so a request without these fields still writes a row of empty strings.
 */
package com.torravio.person.austro;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class LinkedPersonMigrationJUR extends MaintenanceCommand {
	
	/**
	 * The mapped-client parameter is spelled ideclientemap, matching the name bound in
	 * insertRecord.
	 */
	private static String sqlMAPEOIDSISTEMA="insert into MAPEOIDSISTEMAS "+
			                                    "(IDCLIENTEBUC, IDENTIDADBUC, IDCLIENTEMAP, "+
			                                    "IDENTIDADMAP, IDTIPOMAPEO, IDSISTEMAMAP) "+
			                                    "values (:idclientebuc, :identidadbuc, :ideclientemap, "+
			                                    ":identidadmap, :idtipomapeo, :idsistemamap)";

	public Detail executeNormal(Detail pDetail) throws Exception {
		Object objIdClienteMap=pDetail.findFieldByNameCreate("IDCLIENTEMAP").getValue();
		Object objIdInstanciaMap=pDetail.findFieldByNameCreate("IDINSTANCIAMAP").getValue();
		Object ObjIdClienteBUCRL=pDetail.findFieldByNameCreate("IDCLIENTEBUC_REPRESENTANTELEGAL").getValue();
		Object ObjIdTipoMapeoRL=pDetail.findFieldByNameCreate("TIPODEMAPEO_REPRESENTANTELEGAL").getValue();
		Object ObjIdEntidadBUCRL=pDetail.findFieldByNameCreate("IDENTIDADBUC_REPRESENTANTELEGAL").getValue();
		String IdClienteMap = (objIdClienteMap!=null?objIdClienteMap.toString():"");
		String IdInstanciaMap = (objIdInstanciaMap!=null?objIdInstanciaMap.toString():"");
		String IdClienteBUCRL = (ObjIdClienteBUCRL!=null?ObjIdClienteBUCRL.toString():"");
		String IdTipoMapeoR = (ObjIdTipoMapeoRL!=null?ObjIdTipoMapeoRL.toString():"");
		String IdEntidadBUCRL = (ObjIdEntidadBUCRL!=null?ObjIdEntidadBUCRL.toString():"");
		// Arguments go in insertRecord's order: representative client, representative entity,
		// mapped client, mapped instance, mapping type. The instance id fills the IDENTIDADMAP
		// column.
		insertRecord(IdClienteBUCRL, IdEntidadBUCRL, IdClienteMap, IdInstanciaMap, IdTipoMapeoR);
		return pDetail;
	}
	
	/**
	 * "007" and "013" both give "10", "1" gives "13" and "006" gives "11". Anything else,
	 * including null, comes back unchanged.
	 */
	public String getTipoMapeo(String tipo) throws Exception {
		if("007".equals(tipo)) {
			return "10";
		}else
		if("1".equals(tipo)) {
			return "13";
		}else
		if("006".equals(tipo)) {
			return "11";
        }else
        if("013".equals(tipo)) {
			return "10";
        }
		return tipo;
	}
	
	public void insertRecord(String IdClienteBUC, String IdEntidadBUC, String IdClienteMap, 
            String IdEntidadMap, String IdTipoMapeo) throws Exception {
		
		// Binding is by name, so the order of the setString calls does not matter, and
		// executeUpdate writes the row immediately through the current session.
		SQLQuery qry = Helper.createSQLQuery(sqlMAPEOIDSISTEMA);
		qry.setString("idclientebuc", IdClienteBUC);
		qry.setString("identidadbuc", IdEntidadBUC);
		qry.setString("ideclientemap", IdClienteMap);
		qry.setString("idtipomapeo", IdTipoMapeo);
		qry.setString("identidadmap", IdEntidadMap);
		qry.setString("idsistemamap", "6");
		qry.executeUpdate();
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
