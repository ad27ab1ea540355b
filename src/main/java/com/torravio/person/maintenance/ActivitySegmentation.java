/*
 * Fills in the sector, activity key and industry code for the primary and secondary activity of
 * each record in the TPERSONA table. executeNormal finds that table, managePersonTable walks its
 * records, and managePersonRecord calls findCodes once for each activity whose sector field is
 * still empty. findCodes reads the activity code catalogue to get the industry code, shortens the
 * code to an activity key, and reads the activity catalogue by person type and key to get the
 * sector code. A missing catalogue row raises DPL106, and that exception stops the command.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tactivitycodeid;
import com.torravio.hb.persistence.person.Tactivityid;
import com.torravio.hb.persistence.person.TactivityidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Asigna los códigos de las actividades primaria y secundaria
 */
public class ActivitySegmentation extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        /* Recorremos todas las tabla buscando la tabla de persona */
        for (Table t : pDetail.getTables())
        {
            // Only a table named exactly TPERSONA is processed; every other table in the detail is
            // left untouched.
            if (t.getName().compareTo("TPERSONA") == 0)
            {
                managePersonTable(t);
            }
        }

        return pDetail;
    }

    private void managePersonTable(Table pPerson) throws Exception
    {
        /* Recorriendo los registros */
        for (Record r : pPerson.getRecords())
        {
            managePersonRecord(r);
        }

    }

    /**
     * Returns a map with CODIGOINDUSTRIA, CACTIVIDAD and CODIGOSECTOR. For a null code the map is
     * empty, so the caller's get calls return null and the target fields are set to null.
     */
    private Map<String, Object> findCodes(String pCode, String pPersonType) throws Exception
    {
        Map<String, Object> m = new HashMap<String, Object>();

        if (pCode == null)
        {
            return m;
        }

        /* Buscando la información de la actividad dada */
        Tactivitycodeid acode = (Tactivitycodeid) Helper.getBean(Tactivitycodeid.class, pCode);

        if (acode == null)
        {
            throw new TorravioException("DPL106", "EL REGISTRO {0} NO SE PUDO ENCONTRAR EN LA TABLA {1}", new Object[]
                    {
                        pCode, "TCODIGOSACTIVIDADID"
                    });
        }
        m.put("CODIGOINDUSTRIA", acode.getCodigoindustria());

        /**
         * *
         * Recuperando la clave de las actividades
         */
        String activity = pCode;

        // Codes of nine or more characters are cut to their first three characters to form the
        // activity key; shorter codes are used whole. For example 123456789 becomes 123, while
        // 12345678 stays 12345678.
        if (pCode.length() >= 9)
        {
            activity = pCode.substring(0, 3);
        }

        /* Buscando la correspondencia */
        TactivityidKey k = new TactivityidKey(pPersonType, activity);
        Tactivityid aId = (Tactivityid) Helper.getBean(Tactivityid.class, k);

        // The error names the composite key as the person type, a dash, then the activity key.
        if (aId == null)
        {
            throw new TorravioException("DPL106", "EL REGISTRO {0} NO SE PUDO ENCONTRAR EN LA TABLA {1}", new Object[]
                    {
                        pPersonType + "-" + activity, "TACTIVIDADESID"
                    });
        }

        /**
         * *
         * Seteando la clave de la actividad para la recuperacion
         * de la actividad primaria
         */
        m.put("CACTIVIDAD", activity);

        m.put("CODIGOSECTOR", aId.getCodigosector());

        return m;
    }

    private void managePersonRecord(Record pRecord) throws Exception
    {
        /* Analizando la actividad primaria */
        Field activityCode = pRecord.findFieldByName("CODIGOACTIVIDAD");
        String personType = pRecord.findFieldByNameCreate("CTIPOPERSONA").getStringValue();

        // The sector field acts as the marker: when it already has a value, the three derived
        // fields are kept as they are and no lookup runs.
        if (activityCode != null)
        {
            if (pRecord.findFieldByNameCreate("CODIGOSECTOR").getValue() == null)
            {
                Map<String, Object> m = findCodes(activityCode.getStringValue(), personType);
                pRecord.findFieldByNameCreate("CODIGOSECTOR").setValue(m.get("CODIGOSECTOR"));
                pRecord.findFieldByNameCreate("CACTIVIDAD").setValue(m.get("CACTIVIDAD"));
                pRecord.findFieldByNameCreate("CODIGOINDUSTRIA").setValue(m.get("CODIGOINDUSTRIA"));
            }
        }

        /* Analizando la actividad secundaria */
        activityCode = pRecord.findFieldByName("CODIGOACTIVIDAD_SECUNDARIA");

        // Handled the same way as the primary activity, but the results go to the _SECUNDARIO and
        // _SECUNDARIA fields, and the lookup uses the same person type.
        if (activityCode != null)
        {
            if (pRecord.findFieldByNameCreate("CODIGOSECTOR_SECUNDARIO").getValue()
                    == null)
            {
                Map<String, Object> m = findCodes(activityCode.getStringValue(), personType);
                pRecord.findFieldByNameCreate("CODIGOSECTOR_SECUNDARIO").setValue(m.get("CODIGOSECTOR"));
                pRecord.findFieldByNameCreate("CACTIVIDAD_SECUNDARIA").setValue(m.get("CACTIVIDAD"));
                pRecord.findFieldByNameCreate("CODIGOINDUSTRIA_SECUNDARIA").setValue(m.get("CODIGOINDUSTRIA"));
            }
        }

    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
