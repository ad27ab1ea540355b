/*
 * Sets the photo image id CIMAGEN_FOTO on TNATURALINFORMACIONADICIONAL records when some TIMAGENES
 * record carries image content. executeNormal scans the image records and picks an id, and
 * setCimagen writes it only into fields that exist and are still null.
 */
package com.torravio.person;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class PictureNaturalPerson extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;
    private static final String CAMPO = "CIMAGEN_FOTO";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer numero = 0;
        Boolean setearValor = false;
        Record r;
        Field f;
        Table timage = pDetail.findTableByName("TIMAGENES");
        if (timage != null) {
            // Keeps the CIMAGEN of the last record that has both an IMAGEN and a CIMAGEN value;
            // example: ids 10 and 12, both with images, give 12. If images exist but none has a
            // CIMAGEN, 0 is written.
            for (Iterator it = timage.getRecords().iterator(); it.hasNext();) {
                r = (Record) it.next();
                f = r.findFieldByName("IMAGEN");
                if (f != null && f.getValue() != null) {
                    setearValor = true;
                }

                Field f2 = r.findFieldByName("CIMAGEN");
                if (f2 != null && f2.getValue() != null) {
                    if (f != null && f.getValue() != null) {
                        numero = f2.getIntegerValue();
                    }
                }
            }
        }
        if (setearValor) {
            setCimagen(pDetail, CAMPO, numero);
        }

        return pDetail;
    }

    public void setCimagen(Detail pDetail, String nombre, Integer numero) throws Exception {
        Record r;
        Field f;
        Table tLinkedPerson = pDetail.findTableByName("TNATURALINFORMACIONADICIONAL");
        if (tLinkedPerson != null) {
            for (Iterator it = tLinkedPerson.getRecords().iterator(); it.hasNext();) {
                r = (Record) it.next();
                f = r.findFieldByName(nombre);
                // Non-null values are never overwritten, and records lacking the field are
                // skipped.
                if (f != null && f.getValue() == null) {
                    f.setValue(numero);
                }
            }
        }
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
