/*
 * Numbers the signature rows of the tpersonafirmas1 table that have no SPERSONAFIRMA yet. It first
 * marks the TPERSONAFIRMANTESP table read-only when that table is present. The first unnumbered
 * row takes the stored maximum for its CPERSONA plus one, or 1 when nothing is stored. Every later
 * unnumbered row continues from the previous number in memory.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SignPersonSequence extends MaintenanceCommand {

    public static String hQLSFIRMAPERSONA = "SELECT max(tsp.pk.spersonafirma) " +
            "from com.torravio.hb.persistence.person.Tsignatureperson tsp " +
            "where tsp.pk.cpersona=:cpersona ";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByAlias("tpersonafirmas1");
        Table tablaconsulta = pDetail.findTableByAlias("TPERSONAFIRMANTESP");
        if (tablaconsulta != null) {
            tablaconsulta.setReadonly(true);
        }
        Integer secuencia = 0;
        String SPERSONAFIRMA = "SPERSONAFIRMA";
        for (Record rec : tabla.getRecords()) {
            // Only records without a signature sequence yet get a new one
            if (((rec.findFieldByName(SPERSONAFIRMA).getStringValue() == null
                    || rec.findFieldByName(SPERSONAFIRMA).getStringValue().compareTo("") == 0)
                    && (rec.findFieldByName(SPERSONAFIRMA).getValue() == null
                    || ((String) rec.findFieldByName(SPERSONAFIRMA).getValue()).compareTo("") == 0))) {
                // CPERSONA may come as any type and is converted to Integer before it is bound as
                // the query parameter.
                Integer cpersona = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA")
                        .getValue(), Integer.class);
                UtilHB utilHB = new UtilHB();
                utilHB.setSentence(SignPersonSequence.hQLSFIRMAPERSONA);
                utilHB.setInteger("cpersona", cpersona);
                utilHB.setReadonly(true);
                // Once secuencia is above 0, the query is no longer used, and the counter is
                // shared by all rows in the table whatever their CPERSONA. Example: with a stored
                // maximum of 3, two new rows get 4 and 5.
                Integer obj = secuencia > 0 ? secuencia : (Integer) utilHB.getObject();
                if (obj != null) {
                    secuencia = obj;
                    secuencia++;
                } else {
                    secuencia = 1;
                }
                rec.findFieldByName(SPERSONAFIRMA).setValue(secuencia);
            }
        }
        return pDetail;
    }

    /**
     * There is no reverse step, and the detail is returned unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
