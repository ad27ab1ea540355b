/*
 * Guards that throw TorravioException with code PER090 and message PARAMETRO NO ENVIADO when a
 * required field value, a field value in a table's records, a table or a table alias is missing
 * from the Detail. They return normally otherwise. Each method checks one thing, so callers
 * combine them before reading the values.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class PersonVerifyControlField {

    /**
     * Every check uses this code and message, so the exception does not say which item was
     * missing.
     */
    private static final String C_RESULTADO = "PER090";
    private static final String C_MENSAJE = "PARAMETRO NO ENVIADO.";
    
    public void existField(Detail pDetail, String vNameControlFiel){
            Field vField = pDetail.findFieldByNameCreate(vNameControlFiel);            
        if (vField.getValue() == null){
            throw new TorravioException(C_RESULTADO, C_MENSAJE);
        }        
    }
    
    /**
     * Checks every record and throws at the first null value; a table with no records passes.
     */
    public void existFieldInTable(Detail pDetail, String vNameTable, String vNameControlFiel)
            throws Exception{
	Table table = pDetail.findTableByName(vNameTable);
        for (Record r : table.getRecords()) {
            Field vField = r.findFieldByNameCreate(vNameControlFiel);
            if (vField.getValue() == null) {
                throw new TorravioException(C_RESULTADO, C_MENSAJE);
            }
        }        
    }
    
    public void existTable(Detail pDetail, String vNameTable)
            throws Exception {
        Table table = pDetail.findTableByName(vNameTable);
        if (table == null) {
            throw new TorravioException(C_RESULTADO, C_MENSAJE);
        }
    }
    
    /**
     * Looks the table up by its alias instead of by its name.
     */
    public void existTableAlias(Detail pDetail, String vNameTableAlias)
            throws Exception {
        Table table = pDetail.findTableByAlias(vNameTableAlias);
        if (table == null) {
            throw new TorravioException(C_RESULTADO, C_MENSAJE);
        }
    }    
}
