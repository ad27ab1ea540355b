/*
 * Copies the request-level NUMDIR value, converted to Integer, into SPERSONAVERIFICADATOS of the
 * first TPERSONAVERIFICACIONDATOS record. Nothing is written when NUMDIR converts to null or when
 * that record already holds a sequence. executeReverse returns the detail as received.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * ACTUALIZA SPERSONAVERIFICADATOS EN TPERSONAVERIFICACIONDATOS
 */
public class VerificationAddressSecuence extends MaintenanceCommand {

    /**
     * {@inheritDoc}
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer spersonaverificadatos = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMDIR").getValue(),
                Integer.class);
        if (spersonaverificadatos != null) {
            Table tperverdatos = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
            // Only the first record from the iterator is considered; any other records keep their
            // values.
            Iterator <Record> iterator = tperverdatos.getRecords().iterator();
            Record rec = null;
            if (iterator.hasNext()) {
                rec = iterator.next();
            }
            String secuencia = (String) rec.findFieldByName("SPERSONAVERIFICADATOS").getValue();
            // A sequence that is already set is left as it is.
            if (secuencia == null) {
                rec.findFieldByName("SPERSONAVERIFICADATOS").setValue(spersonaverificadatos);
            }
        }
        return pDetail;
    }

    /**
     * {@inheritDoc}
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
