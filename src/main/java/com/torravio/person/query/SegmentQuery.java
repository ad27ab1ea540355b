/*
 * Sets DESCRIPCION on each record of the SEGMENTACION table to the description of its SEGMENTO
 * code. The code is looked up as a bank type in the detail's language at the default expiry
 * timestamp. A missing or empty segment, or a code with no bank type, throws and stops the loop,
 * so earlier records may already have their description. executeReverse returns the detail
 * unchanged.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tbanktype;
import com.torravio.hb.persistence.gene.TbanktypeKey;
import com.torravio.processor.query.QueryCommand;

/**
 * Clase que hace una consulta a la tabla de segmentos
 * para obtener los segmentos de una persona
 */



public class SegmentQuery extends QueryCommand
{

    @Override
    public Detail execute(Detail pDetail) throws Exception
    {
        String segmento = "";
        Table tabla = pDetail.findTableByName("SEGMENTACION");
        for (Record rec : tabla.getRecords())
        {
            // findFieldByNameCreate supplies the field even when absent, so the value is tested
            // instead. Both null and an empty string lead to PER910.
            if (rec.findFieldByNameCreate("SEGMENTO").getValue()!= null
                    && rec.findFieldByNameCreate("SEGMENTO").getStringValue().compareTo("")!= 0)
            {
                segmento = rec.findFieldByNameCreate("SEGMENTO").getStringValue();
                // The bank type key is the detail's language, the segment code and the default
                // expiry timestamp.
                TbanktypeKey k = new TbanktypeKey(pDetail.getLanguage(),segmento,ApplicationDates.getDefaultExpiryTimestamp()); 
                Tbanktype tabla_tb = (Tbanktype) Helper.getBean(Tbanktype.class, k);
                if (tabla_tb!=null)
                {
                    String descripcion = tabla_tb.getDescripcion();
                    rec.findFieldByNameCreate("DESCRIPCION").setValue(descripcion);
                }
                else
                    throw new TorravioException("PER099", "NO EXISTE DESCRIPCION PARA EL SEGMENTO {0}", new Object[] {segmento});
            }
            else
                throw new TorravioException("PER910", "NO SE A PODIDO ESPECIFICAR EL SEGMENTO PARA LA PERSONA", new Object[] {});
            
            
        }
        
        
        return pDetail;
    }
    
    
    

    /**
     * execute only writes into the detail and not to the database, so reversing has nothing to
     * undo.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }
}
