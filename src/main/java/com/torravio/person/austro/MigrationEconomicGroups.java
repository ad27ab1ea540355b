/*
 * Finds the first TPERSONA record with a non-null CPERSONA. It converts that value to Integer and
 * its CTIPOIDENTIFICACION to String. When the code is positive, it marks the TPERSONAPATRIMONIO
 * table as special unless the type is exactly "GEC". The reverse path returns the detail
 * unchanged.
 */
package com.torravio.person.austro;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Clase para marcar como especial la tabla TPERSONAPATRIMONIO cuando la persona no es de tipo grupo economico
 * 
 */
public class MigrationEconomicGroups extends MaintenanceCommand {
    
    public Detail executeNormal(Detail pDetail) throws Exception {

        // Starting at 0 means a missing TPERSONA table, or records that all lack CPERSONA, fail
        // the later positive check, so nothing is marked.
        Integer cpersona =0;
        String ctipoid="";
        Table tperson = pDetail.findTableByName("TPERSONA");
        if (tperson != null) {
            for (Record r :  tperson.getRecords() ){
                 Object Cpersona = r.findFieldByName("CPERSONA").getValue();
                 if(Cpersona != null)
                 {  
                   Object ctipoId = r.findFieldByName("CTIPOIDENTIFICACION").getValue();
                   cpersona = (Integer) BeanManager.convertObject(Cpersona, Integer.class);
                   ctipoid = (String) BeanManager.convertObject(ctipoId, String.class);
                   // Only the first record with a CPERSONA value is used, and later records are
                   // ignored.
                   break;
                 }
            }
        }        
        if(cpersona > 0)
        setDetail(pDetail, ctipoid);
        return pDetail;
    }
    
    public Detail executeReverse(Detail detail) throws Exception { 
        return detail; 
    }
    
    private void setDetail(Detail pDetail, String ctipo){
        
        Table table = pDetail.findTableByName("TPERSONAPATRIMONIO");
        if(table != null){
           // The literal comes first, so equals is never called on ctipo itself. Any other text,
           // such as "gec" or "GEC " with a trailing space, sets the flag.
           if(!"GEC".equals(ctipo))
                table.setSpecial(true);
        }
    }
}
