/*
 * Gives each person document without an image id a fresh SIMAGEN sequence value and builds
 * matching placeholder rows in a new TIMAGENES table, which is placed first among the detail's
 * tables. Documents that already carry a non-empty CIMAGEN are left alone, and when no document
 * needs an id no table is added.
 */
package com.torravio.person;

import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Asigna un cimagen a los documentos de la persona que no lo tienen y crea los
 * registros correspondientes en TIMAGENES.
 */
public class PersonImageManagement extends MaintenanceCommand {
    private static final String CONTENT_TYPE = "JPG";

    private static final String CONTENT_DOCUMENT = "T";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tdocument = pDetail.findTableByName("TPERSONADOCUMENTOS");

        if (tdocument != null) {
            Table timagen = new Table("TIMAGENES", "timagenes1");

            for (Record rec : tdocument.getRecords()) {
                // Each document record must contain a CIMAGEN field; a null value and an empty
                // string both count as missing.
                if (rec.findFieldByName("CIMAGEN").getValue() == null
                        || rec.findFieldByName("CIMAGEN").getStringValue().compareTo("") == 0) {
                    // The id is kept as a string and used as CIMAGEN, as CIMAGEN_RAIZ and in the
                    // FIT-prefixed file name.
                    String cimagen = (new StringBuilder()).append("").append(Helper.nextValue("SIMAGEN")).toString();
                    Record rimagen = new Record();

                    rimagen.findFieldByNameCreate("CIMAGEN").setValue(cimagen);
                    rimagen.findFieldByNameCreate("CIMAGEN_RAIZ").setValue(cimagen);
                    rimagen.findFieldByNameCreate("CTIPOIMAGEN").setValue(CONTENT_DOCUMENT);
                    // Size and page number come from Constant values, not from any actual content.
                    rimagen.findFieldByNameCreate("TAMANIO").setValue(Constant.BD_ONE);
                    rimagen.findFieldByNameCreate("TIPOARCHIVO").setValue(CONTENT_TYPE);
                    rimagen.findFieldByNameCreate("CSUCURSAL").setValue(pDetail.getOriginbranch());
                    rimagen.findFieldByNameCreate("COFICINA").setValue(pDetail.getOriginoffice());
                    rimagen.findFieldByNameCreate("NOMBREARCHIVO").setValue((new StringBuilder()).append("FIT").append(cimagen).toString());
                    rimagen.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
                    rimagen.findFieldByNameCreate("NUMEROPAGINA").setValue(Constant.BD_SUBACCOUNT);
                    timagen.addRecord(rimagen);
                    // Writes the same id back so the document and its image row share it.
                    rec.findFieldByName("CIMAGEN").setValue(cimagen);
                }
            }

            if (timagen.getRecordCount() > 0) {
                // Inserted at index 0, ahead of the existing tables.
                pDetail.addTable(timagen, 0);
            }
        }

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
