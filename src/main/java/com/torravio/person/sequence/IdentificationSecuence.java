package com.torravio.person.sequence;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Setea la secuencia de persona en el campo <code>IDENTIFICACION</code>.
 */
public class IdentificationSecuence extends MaintenanceCommand {

    private static final String NOMBRE="IDENTIFICACION";

    /**
     * Se obtiene el próximo número de persona y se asigna al campo <code>IDENTIFICACION</code>.
     *
     * @param pDetail posee la transacción de mantenimiento de persona
     * @return detalle con la transacción de mantenimiento, incluida la secuencia de la persona
     * @throws Exception lanza una excepción al existir errores
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {


        // Takes the next SPERSONA value; a null result falls back to 1.
        Integer secuencia = Helper.nextValue("SPERSONA");
        Integer numero=1;
        if (secuencia != null)
            numero=secuencia;
        // Records are filled before the header field, so they all share the same number.
        setCpersonInTable(pDetail,numero);
        // The header IDENTIFICACION is written only when missing or null; an existing value is
        // kept even if it differs from numero.
        if(pDetail.findFieldByName(NOMBRE)==null || pDetail.findFieldByName(NOMBRE).getValue()==null)
        	  pDetail.findFieldByNameCreate(NOMBRE).setValue(numero);
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Setea el número en los campos IDENTIFICACION vacíos de todas las tablas
     */
    public void setCpersonInTable(Detail pDetail, Integer numero) {
        // Only existing IDENTIFICACION fields holding null are filled; records without the field
        // are skipped.
        for (Table t : pDetail.getTables()) {
           for(Record r :t.getRecords()){
               Field f=r.findFieldByName(NOMBRE);
               if(f!=null && f.getValue()==null)
                  f.setValue(numero);
           }
        }
    }

}
