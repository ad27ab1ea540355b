/*
 * Copies the person id and related values into the first records of the Detail's tables before
 * they are processed. CPERSONA, as text, and the birth country from CPAIS go into
 * TNATURALINFORMACIONADICIONAL. The person's document record gets sequence "1" and number
 * IDENTIFICACION. All four tables, each with a first record, must be present.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ProfesionPerson extends MaintenanceCommand{
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        String cpersona = detail.findFieldByName("CPERSONA").getValue().toString();
        Table table = detail.findTableByName("TNATURALINFORMACIONADICIONAL");
        Table table1 = detail.findTableByName("TPERSONADOCUMENTOS");
        Table table2 = detail.findTableByName("TNATURALINFORMACIONBASICA");
        Table table3 = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        table.findRecordByNumber(0).findFieldByName("CPERSONA").setValue(cpersona);
        table.findRecordByNumber(0).findFieldByName("CPAIS_NACIMIENTO").setValue(table2.findRecordByNumber(0).findFieldByName("CPAIS").getValue());
        table1.findRecordByNumber(0).findFieldByName("CPERSONA").setValue(cpersona);
        table1.findRecordByNumber(0).findFieldByName("SDOCUMENTOPERSONA").setValue("1");
        table1.findRecordByNumber(0).findFieldByName("NUMERODOCUMENTO").setValue(detail.findFieldByName("IDENTIFICACION").getValue()); 
        table3.setReadonly(true);        
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // No reverse action; returns null rather than the Detail.
        return null;
    }

}
