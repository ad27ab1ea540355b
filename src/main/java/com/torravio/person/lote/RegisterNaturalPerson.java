/*
 * Registers one natural person, or a person and a linked one. It reserves codes from the
 * SPERSONAID sequence and hands them, with the TPERSONA table and the detail's language, to
 * LoadNaturalPerson.savePerson.
 */
package com.torravio.person.lote;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Proceso base para registrar personas naturales. 
 */
public class RegisterNaturalPerson extends MaintenanceCommand
{

    
    public Detail executeNormal(Detail detail) throws Exception
    {
        // Cargar estructuras
       
        Integer cpersona= Helper.nextValue("SPERSONAID");
        Integer cpersonaVinculada= null;      
        String language = detail.getLanguage();
        
        
        LoadNaturalPerson loadnaturalperson= new LoadNaturalPerson();
        
        Table table = detail.findTableByName("TPERSONA");
        if (table!=null){
            Integer size= detail.findTableByName("TPERSONA").getRecordCount();
            // Exactly two TPERSONA records reserve a second code for the linked person; any other
            // count passes one code.
            if (size==2){
                cpersonaVinculada= Helper.nextValue("SPERSONAID");
                Integer[] cpersonas = { cpersona, cpersonaVinculada };
                loadnaturalperson.savePerson(cpersonas, table,language);
            } else {
                Integer[] cpersonas = { cpersona};
                loadnaturalperson.savePerson(cpersonas, table, language);
            }
        
        }
        
        
        return detail;
    }

    
    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        // Reversal does nothing and returns the detail.
        return detail;
    }

}
