/*
 * Requires a person to keep at least one current home address (type "HA"). executeNormal loads the
 * numbers of the person's current HA addresses and uses their count as a starting point.
 * findRecordsNew then adjusts that count from the detail records: existing HA addresses that are
 * expired or given another type subtract one, and new HA records not marked "-1" add one. A final
 * count of zero or less raises PER040.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class ValidationAtLeastOneHomeAddress extends MaintenanceCommand
{
    /**
     * Selects the numbers of the person's current addresses of the given type.
     */
    private static String hqlPERSONADDRES = "SELECT t.pk.numerodireccion FROM com.torravio.hb.persistence.person.Taddressperson t WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta and t.ctipodireccion = :ctipodireccion";

    private static final String HOMEADDRESSTYPE = "HA";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Table tbl = pDetail.findTableByAlias("tpersonadirecciones1");
        Integer cpersona = Integer
                .parseInt(tbl.findCriterionByName("CPERSONA").getValue().toString());

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlPERSONADDRES);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setString("ctipodireccion", HOMEADDRESSTYPE);

        utilHB.setReadonly(true);

        List<Integer> l = new ArrayList<Integer>();
        l = utilHB.getList(false);
        // Starting count is the number of current home addresses in the database.
        Integer contador = l.size();
        Integer contNuevos = 0;
        contNuevos = this.findRecordsNew(tbl, contNuevos, l, contador);

        // Zero or fewer remaining home addresses is rejected with the "DE DOMICILIO" parameter.
        if (contNuevos <= 0)
            throw new TorravioException("PER040", "ES NECESARIO INGRESAR POR LO MENOS UNA DIRECCION {0}", new Object[] { " DE DOMICILIO" });
        return pDetail;
    }

    public Integer findRecordsNew(Table tbl, Integer contNuevos, List<Integer> l, Integer contador)
    {
        Integer count = contador;
        for (Record r : tbl.getRecords())
        {
            Integer numDireccion = r.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue();
            String ctipodireccion = r.findFieldByNameCreate("CTIPODIRECCION").getStringValue();
            // A missing VERSIONCONTROL becomes an empty string, so the comparisons below never
            // work on null.
            String versionControl = r.findFieldByNameCreate("VERSIONCONTROL").getValue() == null ? ""
                    :(String) BeanManager.convertObject(r.findFieldByNameCreate("VERSIONCONTROL").getValue(),String.class);

            // Example: the database holds HA address 3 (count 1). Record 3 with "-1", or record 3
            // retyped to OF, brings count to 0 and triggers the error. A new record 8 of type HA
            // not marked "-1" raises count to 2.
            if (l.contains(numDireccion))
            {
                if (versionControl.compareToIgnoreCase("-1") == 0)
                    count--;
                else
                    if (!HOMEADDRESSTYPE.equals(ctipodireccion))
                        count--;
            }
            else
                if (HOMEADDRESSTYPE.equals(ctipodireccion)
                        && versionControl.compareToIgnoreCase("-1") != 0)
                    count++;
        }
        // The adjusted count is returned to executeNormal, which checks it against zero.
        return count;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        // Nothing is undone on reverse.
        return pDetail;
    }

}
