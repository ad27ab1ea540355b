/*
 * Decides whether the person in CPERSONA_ACTUAL entered within the last day and writes SI or NO
 * into _BPM24HORAS. It loads the Tperson row keyed by the default expiry timestamp and compares
 * its entry timestamp against the database date minus one day.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;

import java.io.Serializable;
import java.util.Calendar;

public class ValidatePersonLast24 implements Serializable {

    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Integer cpersona=null;
        
        try {
            cpersona = pDetail.findFieldByNameCreate("CPERSONA_ACTUAL").getIntegerValue();
            TpersonKey personaKey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson persona = (Tperson) Helper.getBean(Tperson.class, personaKey);
            
            Calendar fechaIngreso = Calendar.getInstance();
            fechaIngreso.setTime(persona.getFingreso());
            Calendar fechaActual = Calendar.getInstance();
            fechaActual.setTime(ApplicationDates.getDBDate());
            // The cut-off is the exact time one day before the database date. With the database at
            // 10:00 on day N, an entry at 12:00 on day N-1 gives SI and one at 09:00 on day N-1
            // gives NO.
            fechaActual.add(Calendar.DATE, -1);            
            
            if(fechaIngreso.compareTo(fechaActual) >= 0){
                pDetail.findFieldByNameCreate("_BPM24HORAS").setValue("SI");
            }else{
                pDetail.findFieldByNameCreate("_BPM24HORAS").setValue("NO");
            }            
            return pDetail;
        } catch (Exception e) {
            throw new TorravioException("GEN053", "CAMPO {0} DE LA TABLA {1} NO EXISTE EN EL MENSAJE.", e,new Object[] { "CPERSONA_ACTUAL" });
        }                      
    }

    
}
