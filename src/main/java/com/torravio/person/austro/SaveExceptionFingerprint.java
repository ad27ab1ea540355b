/*
 * For each THUELLA record, it trims the identification type and pads the identification to 14
 * characters. It builds a place code from the origin branch and office. It then passes these
 * values, with MOTIVO and the user, to insertException on a new WSBiometrica. Each record makes
 * one call. An exception from a call propagates and stops the remaining records. Reverse does
 * nothing.
 */
package com.torravio.person.austro;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SaveExceptionFingerprint extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        Table table = pDetail.findTableByName("THUELLA");
        if (table != null) {
            for (Record r : table.getRecords()) {
                String cType = r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
                String identification = r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
                String motivo = r.findFieldByNameCreate("MOTIVO").getStringValue();
                // The empty string makes both values join as text even if they are numeric; for
                // example, branch 1 and office 3 give "13", not 4.
                String place = pDetail.getOriginBranch() + "" + pDetail.getOriginOffice();
                cType = cType.trim();
                place = place.trim();
                identification = getIndentification(identification);
                WSBiometrica wsBiometria = new WSBiometrica();
                wsBiometria.insertException(cType, identification, motivo, place, pDetail.getUser());
            }
        }
        return pDetail;
    }

    // Completa con ceros a la izquierda hasta 14 caracteres
    public String getIndentification(String id) throws Exception {
        // For example, "12345" gains nine zeros and becomes "00000000012345". Ids of 14 or more
        // characters are returned as they are and never shortened.
        String newId = id;
        while (newId.length() < 14) {
            newId = "0" + newId;
        }
        return newId;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
