/*
 * Rejects a person's new commercial reference when the same company name already exists among that
 * person's stored references with fhasta equal to the default expiry timestamp. The first
 * offending record stops the check with PER010, and a message without
 * TNATURALREFERENCIASCOMERCIALES passes.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyExistSameComercialReference extends MaintenanceCommand {
    
    private String hqlrefcomercial =  "from com.torravio.hb.persistence.person.natural.Tcomercialreferencenatural tcr "
                                    + "where tcr.pk.cpersona=:cpersona and tcr.pk.fhasta=:fhasta and tcr.nombreempresa=:nombreemp ";
    
    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {
        Table trefcom=detail.findTableByName("TNATURALREFERENCIASCOMERCIALES");
        
        Integer cpersona=null;
        
        if(trefcom!=null)
        {
            for(Record record:trefcom.getRecords())
            {
                // Records whose VERSIONCONTROL has an old value are skipped, so only records
                // without one are compared against storage.
                Object versionControl1=record.findFieldByNameCreate("VERSIONCONTROL").getOldValue();
                
                if(versionControl1!=null)
                    continue;
                
                // CPERSONA is read once, from the first record checked, and reused for every later
                // record, so all records are assumed to belong to one person.
                if(cpersona==null)
                    cpersona=record.findFieldByName("CPERSONA").getIntegerValue();
                
                String nombreemp=(String)record.findFieldByName("NOMBREEMPRESA").getValue();
                
                // Only stored rows are compared. Two new records naming the same company in one
                // message both pass unless that name is already stored.
                boolean trefcomecial=consultaReferenciaComercial(nombreemp,cpersona);
                
                if(trefcomecial)
                    throw new TorravioException("PER010","LA REFERENCIA COMERCIAL DEBE SER UNICA POR EMPRESA");
            }
        }
        
        return detail;
    }

    /**
     * Returns true when at least one stored reference for the person has exactly this company
     * name.
     */
    private boolean consultaReferenciaComercial(String nombreemp,Integer cpersona) throws Exception
    {
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(this.hqlrefcomercial);
        utilHB.setString("nombreemp",nombreemp);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        
        utilHB.setReadonly(true);
        
        return !utilHB.getList(false).isEmpty();
    }
    
    
    
    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        return detail;
    }

}
