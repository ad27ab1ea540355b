/*
 * For each THUELLA record, it reads the identification type, identification, RESULTELEMENTNAME,
 * finger position, quality, account and exception flag. It trims and pads these values. It then
 * calls verify on a new WSBiometrica with the place, user and subsystem. Each record makes one
 * call. An exception from a call propagates and halts the loop. The reverse path does nothing.
 */
package com.torravio.person.austro;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyFingerprint extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        Table table = pDetail.findTableByName("THUELLA");
        if (table != null) {
            for (Record r : table.getRecords()) {
                String cType = r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
                String identification = r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
                String finger = r.findFieldByNameCreate("RESULTELEMENTNAME").getStringValue(); //HUELLA
                Integer position = r.findFieldByNameCreate("CTIPOHUELLADIGITAL").getIntegerValue();
                Integer quality = r.findFieldByNameCreate("QUALITYELEMENTNAME").getIntegerValue();
                String ccuenta = r.findFieldByNameCreate("CCUENTA").getStringValue();
                String esexcepcion = r.findFieldByNameCreate("ESEXCEPCION").getStringValue();

                // The empty string makes branch and office join as text; for example, branch 1 and
                // office 3 give "13".
                String place = pDetail.getOriginBranch() + "" + pDetail.getOriginOffice();
                cType = cType.trim();
                finger = finger.trim();
                // When CCUENTA is null, the detail's transaction code is sent in its place as the
                // account.
                ccuenta = (ccuenta != null) ? ccuenta.trim() : pDetail.getTransaction();
                esexcepcion = (esexcepcion != null) ? esexcepcion.trim() : null;
                identification = getIndentification(identification);
                WSBiometrica wsBiometria = new WSBiometrica();
                // position and quality are passed as the Integer objects read from the record,
                // with no conversion.
                wsBiometria.verify(cType, identification, finger, position, quality, place, pDetail.getUser(), ccuenta,
                        pDetail.getSubsystem());

            }
        }
        return pDetail;

    }

    // Completa con ceros a la izquierda hasta 14 caracteres
    public String getIndentification(String id) {
        // For example, "987" becomes "00000000000987". Values already 14 characters or longer pass
        // through unchanged.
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
