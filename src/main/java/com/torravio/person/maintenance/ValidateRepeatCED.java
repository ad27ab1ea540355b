/*
 * Rejects the request with DVI999 when any CEDULA value in the detail table "TCEDULASBLOQUEADAS"
 * equals an identity number already stored in the database table of the same name. Every stored
 * number is compared with every record, and the first match throws.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ValidateRepeatCED extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	private static String SQLCEDULA = "select tcb.CEDULA from TCEDULASBLOQUEADAS tcb";

    
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByName("TCEDULASBLOQUEADAS");
       
        String ci = null;
        
        // The full list of stored numbers is loaded with native SQL before checking whether the
        // request carries the table at all.
        SQLQuery sqlCedulas = Helper.getSession().createSQLQuery(SQLCEDULA);
        List<Object[]> cedulasBloqueadas = sqlCedulas.list();
        
        if(tbl!=null && !cedulasBloqueadas.isEmpty()){
			for(int i =0 ; i<cedulasBloqueadas.size(); i++){
				Object obj = cedulasBloqueadas.get(i);
				String cedulaBase = (String)obj;

				for (Record r: tbl.getRecords()){
					ci = r.findFieldByNameCreate("CEDULA").getStringValue();
					// Exact string comparison, so a number with extra spaces or different
					// formatting does not match.
					if(cedulaBase.compareTo(ci) == 0){
						throw new TorravioException("DVI999","LA CÉDULA {0} YA SE ENCUENTRA INGRESADA", new Object[] {ci});
					}
				}
			}
		}
        
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }    

}
