/*
 * Rejects the operation with PER004 when the IDENTIFICACION field matches a negative-base row
 * whose fhasta equals the default expiry timestamp. The lookup is a single read-only query, and a
 * null result means the client is not listed.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tbasenegativeperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyClientInBaseNegative extends MaintenanceCommand {
    
    /**
     * Both conditions use the key columns. Binding fhasta to the default expiry timestamp limits
     * the match to rows carrying that expiry value.
     */
    private String HQL_BASENEGATIVA = "from com.torravio.hb.persistence.person.Tbasenegativeperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
    
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        
        String identificacion=(String)detail.findFieldByName("IDENTIFICACION").getValue();
        
        Tbasenegativeperson tbasenegativa=consultaBaseNeg(identificacion);
        
        if(tbasenegativa!=null)
            throw new TorravioException("PER004","CLIENTE EN BASE NEGATIVA");
        
        return detail;
    }

    /**
     * Returns the single matching row. executeNormal treats a null result as not listed.
     */
    private Tbasenegativeperson consultaBaseNeg(String identificacion) throws Exception
    {
        UtilHB utilHB=new UtilHB();
        
        utilHB.setSentence(HQL_BASENEGATIVA);
        
        utilHB.setString("identificacion",identificacion);
        
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        utilHB.setReadonly(true);
        
        Tbasenegativeperson tbasenegativa=(Tbasenegativeperson)utilHB.getObject();
        
        return tbasenegativa;
    }
    
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
