/*
 * Copies three comma-separated values from the command parameter into header fields of the detail,
 * and the first value chooses which set of fields receives them.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AddFieldsEconomicSituation extends MaintenanceCommand
{

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        String parametros = getParameter();
        // The parameter needs at least three comma-separated parts, otherwise indexing campos
        // throws; any extra parts are ignored.
        String[] campos = parametros.split(",");
        String ingresoEgreso = campos[0];
        String ctipoIngreso = campos[1];
        String fijo = campos[2];

        // A writes the unsuffixed fields, P the fields ending in P and E the fields ending in E;
        // any other first value writes nothing. For example A,7,S sets CTIPOINGRESOEGRESO to 7,
        // INGRESOEGRESO to A and FIJO to S.
        if (ingresoEgreso.compareTo("A") == 0)
        {
            pDetail.findFieldByNameCreate("CTIPOINGRESOEGRESO").setValue(ctipoIngreso);
            pDetail.findFieldByNameCreate("INGRESOEGRESO").setValue(ingresoEgreso);
            pDetail.findFieldByNameCreate("FIJO").setValue(fijo);
        }
        else
        {
            if (ingresoEgreso.compareTo("P") == 0)
            {
                pDetail.findFieldByNameCreate("CTIPOINGRESOEGRESOP").setValue(ctipoIngreso);
                pDetail.findFieldByNameCreate("INGRESOEGRESOP").setValue(ingresoEgreso);
                pDetail.findFieldByNameCreate("FIJOP").setValue(fijo);
            }
            else
            {
                if (ingresoEgreso.compareTo("E") == 0)
                {
                    pDetail.findFieldByNameCreate("CTIPOINGRESOEGRESOE").setValue(ctipoIngreso);
                    pDetail.findFieldByNameCreate("INGRESOEGRESOE").setValue(ingresoEgreso);
                    pDetail.findFieldByNameCreate("FIJOE").setValue(fijo);
                }
            }
        }

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
