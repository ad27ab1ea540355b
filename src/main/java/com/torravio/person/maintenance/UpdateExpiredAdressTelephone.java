/*
 * Moves phone numbers off an expired address. For each record of the SISTEMASASOCIADOS table whose
 * ACTUALIZATELEFONODIRECCIONNUEVA flag is "1", a native UPDATE re-points that person's current
 * phones from the expired address number to the new one. Reverse changes nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class UpdateExpiredAdressTelephone extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Only phones carrying the default expiry date are moved; expired phone rows keep their old
     * address number.
     */
    private static final String SQL_UPDATE_TELEFONOS = "Update tpersonatelefonos set numerodireccion=:nuevonumerodireccion where cpersona=:cpersona and numerodireccion=:numerodireccion and fhasta=:fhasta";
    
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // The flush runs first so that the native UPDATE, which acts on the database rather than
        // on session objects, works against this transaction's earlier writes.
        Helper.flushTransaction();
        Table tsistemasasociados = pDetail.findTableByAlias("SISTEMASASOCIADOS");
        if (tsistemasasociados != null) {
            for (Record rec : tsistemasasociados.getRecords()) {
                // A null flag becomes an empty string, so only an explicit "1" triggers the phone
                // update.
                String actualizartelefonodireccionnueva = (rec.findFieldByNameCreate("ACTUALIZATELEFONODIRECCIONNUEVA").getValue() != null ? rec.findFieldByNameCreate("ACTUALIZATELEFONODIRECCIONNUEVA").getStringValue() : "");
                if ("1".equals(actualizartelefonodireccionnueva)) {
                    Integer cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                    Integer direccionexpirada = rec.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue();
                    Integer direccionnueva = rec.findFieldByNameCreate("NUEVADIRECCION").getIntegerValue();
                    actualizaDireccionDeTelefonos(cpersona, direccionexpirada, direccionnueva);
                }
            }
        }
        return pDetail;
    }

    public void actualizaDireccionDeTelefonos(Integer cpersona, Integer numerodireccion, Integer nuevonumerodireccion) {
        // The update runs immediately on the current session; matching zero rows is not treated as
        // an error.
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_UPDATE_TELEFONOS);
        sql.setInteger("cpersona", cpersona);
        sql.setInteger("numerodireccion", numerodireccion);
        sql.setInteger("nuevonumerodireccion", nuevonumerodireccion);
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.executeUpdate();
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
