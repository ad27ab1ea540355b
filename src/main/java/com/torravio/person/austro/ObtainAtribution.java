/*
 * Writes MONTOAPORTACIONES on each TPERSONAVINCULACIONES record that has a
 * PARTICIPACIONCAPITALSOCIAL value. The amount is that participation applied to the capital that
 * getMonto reads from TJURIDICOINFORMACIONBASICA. Records without a participation are skipped, and
 * their MONTOAPORTACIONES is left as it was. Reverse returns the detail unchanged.
 */
package com.torravio.person.austro;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class ObtainAtribution extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Table table = pDetail.findTableByName("TPERSONAVINCULACIONES");
        if(table != null){
            for(Record r: table.getRecords()){
                Object  objParticipacion = r.findFieldByName("PARTICIPACIONCAPITALSOCIAL").getValue();
                BigDecimal participacion =  (BigDecimal) BeanManager.convertObject(objParticipacion,BigDecimal.class);
                if(participacion == null)
                    continue;
                // getMonto rescans the capital table for every record that gets this far, so every
                // record uses the same capital.
                BigDecimal capital = getMonto(pDetail);
                // If Constant.BD_ONE_HUNDRED holds 100, a participation of 25 becomes 0.25. With a
                // capital of 40000 the contribution written is 10000.00.
                participacion =participacion.divide(Constant.BD_ONE_HUNDRED);
                BigDecimal aportado = capital.multiply(participacion);
               r.findFieldByNameCreate("MONTOAPORTACIONES").setValue(aportado);
            }
        }
        return pDetail;
    }
    
    /**
     * Returns the CAPITALSUSCRITO of the last record whose value is non-null. It returns zero when
     * the table is missing or no record holds a value.
     */
    public BigDecimal getMonto(Detail pDetail) throws Exception{
        Table table = pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
        BigDecimal ca = BigDecimal.ZERO;
        if(table != null){
            for(Record r: table.getRecords()){
               Object c = r.findFieldByNameCreate("CAPITALSUSCRITO").getValue();
               if(c != null)
                 ca = (BigDecimal) BeanManager.convertObject(c,BigDecimal.class);
            } 
        }
      return ca;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
