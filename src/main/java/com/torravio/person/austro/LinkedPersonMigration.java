/*
 * Records links between a mapped client and its related people in MAPEOIDSISTEMAS. executeNormal
 * reads the mapped client and instance ids plus the legal representative's and up to two spouses'
 * ids, turning each missing value into "". If the first non-null REPRESENTANTELEGAL in
 * TPERSONAVINCULACIONES, once trimmed, equals "1", one row links the legal representative.
 * Otherwise one row links the first spouse, and a second row is added only when both the second
 * spouse's client and entity ids are present. Each row is a separate native insert with system id
 * "6".
 */
package com.torravio.person.austro;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class LinkedPersonMigration extends MaintenanceCommand {
	
	/**
	 * The mapped-client parameter is spelled ideclientemap, and insertRecord binds that exact
	 * name.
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
		Object ObjIdTipoMapeoCON=pDetail.findFieldByNameCreate("TIPODEMAPEO_CONYUGE").getValue();
		Object ObjIdEntidadBUCCON1 = pDetail.findFieldByNameCreate("IDENTIDADBUC1_CONYUGE").getValue();
		Object ObjIdEntidadBUCON2 = pDetail.findFieldByNameCreate("IDENTIDADBUC2_CONYUGE").getValue();
		Object ObjIdClienteBUCON1 = pDetail.findFieldByNameCreate("IDCLIENTEBUC1_CONYUGE").getValue();
		Object ObjIdClienteBUCON2 = pDetail.findFieldByNameCreate("IDCLIENTEBUC2_CONYUGE").getValue();
		// Missing entity ids become "" here, whereas the duplicate-record command uses "-1" for
		// them.
		String IdClienteMap = (objIdClienteMap!=null?objIdClienteMap.toString():"");
		String IdInstanciaMap = (objIdInstanciaMap!=null?objIdInstanciaMap.toString():"");
		String IdClienteBUCRL = (ObjIdClienteBUCRL!=null?ObjIdClienteBUCRL.toString():"");
		String IdTipoMapeoR = (ObjIdTipoMapeoRL!=null?ObjIdTipoMapeoRL.toString():"");
		String IdEntidadBUCRL = (ObjIdEntidadBUCRL!=null?ObjIdEntidadBUCRL.toString():"");
		String IdTipoMapeoCON = (ObjIdTipoMapeoCON!=null?ObjIdTipoMapeoCON.toString():"");
		String IdEntidadBUCCON1 = (ObjIdEntidadBUCCON1!=null?ObjIdEntidadBUCCON1.toString():"");
		String IdEntidadBUCCON2 = (ObjIdEntidadBUCON2!=null?ObjIdEntidadBUCON2.toString():"");
		String IdClienteBUCON1 = (ObjIdClienteBUCON1!=null?ObjIdClienteBUCON1.toString():"");
		String IdClienteBUCON2 = (ObjIdClienteBUCON2!=null?ObjIdClienteBUCON2.toString():"");
		// A missing table, or no record with a non-null value, yields "", which falls into the
		// spouse branch.
		if("1".equals(findRepresentanteL(pDetail))) {
			insertRecord(IdClienteBUCRL, IdEntidadBUCRL, IdClienteMap, IdInstanciaMap, IdTipoMapeoR);
		} else {
		    // The first spouse row is inserted without checking its ids, so empty strings are
		    // written when those fields are absent.
		    insertRecord(IdClienteBUCON1, IdEntidadBUCCON1, IdClienteMap, IdInstanciaMap, IdTipoMapeoCON);
		    // Both second-spouse ids must be non-empty. With only one of them present, just the
		    // first spouse row exists.
		    if(!"".equals(IdClienteBUCON2) && !"".equals(IdEntidadBUCCON2)) {
		        insertRecord(IdClienteBUCON2, IdEntidadBUCCON2, IdClienteMap, IdInstanciaMap, IdTipoMapeoCON);
		    }
		}
		return pDetail;
	}
	
	/**
	 * Returns the trimmed REPRESENTANTELEGAL of the first record where it is non-null, for example
	 * " 1 " becomes "1". It returns "" when the table is absent or empty.
	 */
	public String findRepresentanteL(Detail pDetail) throws Exception {
		String representanteL = "";
		Table tperson = pDetail.findTableByName("TPERSONAVINCULACIONES");
		if (tperson!=null) {
			for(Record r:tperson.getRecords()) {
				representanteL = r.findFieldByName("REPRESENTANTELEGAL").getStringValue();
				if(representanteL!=null) {
					representanteL=representanteL.trim();
					break;
				}
			}
		}
		return representanteL;
	}
	
	/**
	 * "007" and "013" both give "10", "1" gives "13" and "006" gives "11". Any other value,
	 * including null, is returned unchanged.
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
	
	/**
	 * Each call runs one insert at once through the current session, binding the six parameters by
	 * name with the system column fixed at "6".
	 */
	public void insertRecord(String IdClienteBUC, String IdEntidadBUC, String IdClienteMap, 
            String IdEntidadMap, String IdTipoMapeo) throws Exception {
		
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
