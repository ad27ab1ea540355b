/*
 * Replaces a juridical person's identification with its person number when the company type in
 * TJURIDICOINFORMACIONBASICA is "S" and the first TPERSONA record's identification type is "PER".
 * Whenever TJURIDICOINFORMACIONBASICA is present, TPERSONACALIFICACION is made read-only, whatever
 * the company type.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/* 
 * 
 * Objetivo: Modifica la identificacion de la persona juridica en caso de ser una ONG.
 * Requiere: identificacion, tipo de documento. Tipo de empresa: si es 'S' , tipodocumento es PER.
 * Modifica: Identificacion.
 * Devuelve: detalle procesado.
 */
public class SetIdNonprofitJuridicalClient extends MaintenanceCommand
{

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Integer cpersona = null;
        String ctipoempresa = null;
        Table tpersona = pDetail.findTableByName("TPERSONA");
        Table tjurinfbasica = pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
        Table tpersonacalificacion = pDetail.findTableByName("TPERSONACALIFICACION");
        if (tjurinfbasica != null)
        {
            if (tpersonacalificacion != null)
            {
                tpersonacalificacion.setReadonly(true);
            }

            // The loop stops after its first record, so only the first CTIPOEMPRESA is read; with
            // no records ctipoempresa stays null and no identification is replaced.
            for (Iterator<Record> iterator1 = tjurinfbasica.getRecords().iterator(), it1 = iterator1; it1.hasNext();)
            {
                Record rec1 = it1.next();
                ctipoempresa = (String) rec1.findFieldByName("CTIPOEMPRESA").getValue();
                break;

            }
            // Comparing from the literal side keeps a null company type from throwing.
            if ("S".equals(ctipoempresa) && tpersona != null)
            {
                Iterator<Record> iterator = tpersona.getRecords().iterator();
                Record rec = null;
                if (iterator.hasNext())
                {
                    rec = iterator.next();
                }
                String ctipoiden = rec == null ? null : (String) rec.findFieldByName("CTIPOIDENTIFICACION").getValue();
                if ("PER".equals(ctipoiden))
                {
                    cpersona = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(),
                            Integer.class);
                    // The number is written twice: as an Integer into the TPERSONA record, and as
                    // its String form in a new detail-level IDENTIFICACION field typed
                    // java.lang.String. For example, person 1234 yields record value 1234 and
                    // field text "1234".
                    rec.findFieldByNameCreate("IDENTIFICACION").setValue(cpersona);
                    Field f1 = new Field("IDENTIFICACION", cpersona.toString());
                    f1.setDatatype("java.lang.String");
                    pDetail.addField(f1);

                }

            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
