/*
 * Looks up a zip-code name for the first row of the table aliased DIRECCION and writes it into
 * that row's PARAMETRO20. Country, province, city and neighbourhood codes come from PARAMETRO12,
 * 14, 16 and 18. They feed a read-only HQL query restricted to a fixed fhasta value. Later rows of
 * the table are not read, and executeReverse leaves the detail unchanged.
 */
package com.torravio.person.sequence;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CodigoPostal extends MaintenanceCommand {

    /**
     * Selects the name of the zip-code entry that matches all four location codes at the fixed
     * fhasta boundary.
     */
    public static String HQL_NOMBRE = "SELECT t.nombre "
            + "FROM com.torravio.hb.persistence.loc.Tzipcodecountry t "
            + "WHERE t.pk.cpais = :cpais "
            + "AND t.cprovincia = :cprovincia "
            + "AND t.cciudad = :cciudad "
            + "AND t.cbarrio = :cbarrio "
            + "AND t.pk.fhasta = '2999-12-31 00:00:00.0'";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByAlias("DIRECCION");

        if (tabla != null) {
            // Only the first record is used; an empty table leaves the detail as it came.
            Iterator<Record> iterator = tabla.getRecords().iterator();			
            Record rec = null;
            String cpais = "";
            String cprovincia = "";
            String cciudad = "";
            String cbarrio = "";
            String codigoZip5 = "";
            
            if (iterator.hasNext()) {
            	rec = iterator.next();	
	            // Values are cast straight to String, so these parameters must hold strings or
	            // null.
	            cpais = (String) rec.findFieldByName("PARAMETRO12").getValue();
	            cprovincia = (String) rec.findFieldByName("PARAMETRO14").getValue();
	            cciudad = (String) rec.findFieldByName("PARAMETRO16").getValue();
	            cbarrio = (String) rec.findFieldByName("PARAMETRO18").getValue();	            

	            // cpais is not part of this guard; when province, city or neighbourhood is null,
	            // both the lookup and the write of PARAMETRO20 are skipped.
	            if ((cprovincia != null) && (cciudad != null) && (cbarrio != null)) {
	                Map<String, Object> parameters = new HashMap<String, Object>();
	                parameters.put("cpais",cpais);
	                parameters.put("cprovincia",cprovincia);
	                parameters.put("cciudad",cciudad);
	                parameters.put("cbarrio",cbarrio);

	                UtilHB utilHB = new UtilHB();
	                utilHB.setSentence(HQL_NOMBRE);
	                utilHB.setParametersValue(parameters);
	                utilHB.setReadonly(true);

	                Object nombre = utilHB.getObject();

	                if (nombre != null) {
	                	codigoZip5 = (String) nombre;
	                }

	                // When no entry matches, PARAMETRO20 is set to an empty string rather than
	                // left as it was.
	                rec.findFieldByName("PARAMETRO20").setValue(codigoZip5);
	            }
            }
        }

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }
}
