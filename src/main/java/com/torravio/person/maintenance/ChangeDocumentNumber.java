/*
 * Numbers the documents in TPERSONADOCUMENTOS that have no NUMERODOCUMENTO yet, continuing from
 * the highest sequence already stored for the person. Records that already carry a number are
 * skipped.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

public class ChangeDocumentNumber extends MaintenanceCommand 
{
    /**
     * Returns the highest document sequence already stored for one person.
     */
    public static String hqlSDOCUMENTOPERSONA="SELECT max(t.pk.sdocumentopersona) FROM com.torravio.hb.persistence.person.Tdocumentperson t " +
                                                                                      "WHERE t.pk.cpersona = :cpersona";
    
    public Detail executeNormal(Detail pdetail)throws Exception
    {
        Table tabla = pdetail.findTableByName("TPERSONADOCUMENTOS");
        if(tabla != null)
        {
            Integer numero=0;
            for(Record rec:tabla.getRecords())
            {   
                Object objnumdoc= rec.findFieldByName("NUMERODOCUMENTO").getValue();
                if(objnumdoc==null)
                {
                    Integer ctipodocumento = rec.findFieldByNameCreate("CTIPODOCUMENTOPERSONA").getIntegerValue();
                    Boolean tipo = verificatipo(ctipodocumento);
                    Field cpersona = rec.findFieldByName("CPERSONA");
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("cpersona", (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));
                    // The query runs only for the first unnumbered record; later records continue
                    // the counter in memory, based on the person of that first record.
                    if(numero==0)
                    {
                        UtilHB utilHB = new UtilHB();
                        utilHB.setSentence(hqlSDOCUMENTOPERSONA);
                        utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);
                        Object secuencia = utilHB.getObject();
                        // The stored maximum is used as the starting point only for a document
                        // type other than 1. For type 1, or when the person has no documents,
                        // numbering starts at 1. For example a maximum of 4 with type 2 gives 5,
                        // then 6 for the next unnumbered record.
                        if(secuencia!=null && tipo == true)
                          numero=(Integer) secuencia;
                    }
                    numero++;    
                    rec.findFieldByName("NUMERODOCUMENTO").setValue(numero);   
                }else{
                    continue;
                }
            }
        }else{
            return pdetail;
        }
        return pdetail;
    }
    
    /**
     * Returns false only for type 1 and true for every other type.
     */
    public Boolean verificatipo(Integer ctipodocumento)throws Exception
    {
        Boolean find=false;
        if (ctipodocumento == 1 ){
            find = false;
        }else{
            find =true;
        }
        return find;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
