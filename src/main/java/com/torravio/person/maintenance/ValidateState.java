/*
 * Takes a data-verification entry from "TPERSONAVERIFICACIONDATOS" and runs a native update that
 * sets ultimaverificacion to 0 for the matching person, information level and record sequence. The
 * loop overwrites its variables on every pass, so only the last record's values are used.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

/**
 * Al ingresar estados se actualiza en tpersonaverificaciondatos ultimaverificacion = 0 para el registro recibido
 */
public class ValidateState extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer cpersona = null;
        Integer cnivelinformacion = null;
        Integer secuenciaregistro = null;
        Table tbl = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
        Object secTbl = getParameter();
        if (tbl != null) {
            for (Record rec : tbl.getRecords()) {
                cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                cnivelinformacion = rec.findFieldByNameCreate("CNIVELINFORMACION").getIntegerValue();
                secuenciaregistro = rec.findFieldByNameCreate("SECUENCIAREGISTRO").getIntegerValue();
            }
        }
        // The update runs only when both the person and the record sequence were found.
        if (cpersona != null && secuenciaregistro != null) {
            actualizarultimaverificacion(cpersona, cnivelinformacion, secuenciaregistro);
        }

        // When no sequence came in, the parameter is read as comma-separated text of table then
        // field; a value without a comma makes array[1] throw ArrayIndexOutOfBoundsException.
        if (secuenciaregistro == null && secTbl != null) {
            String parametro = BeanManager.convertObject(secTbl, String.class);
            String[] array = parametro.split(",");
            String tabla = array[0];
            String campo = array[1];
        }

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Native SQL update with the three values bound by name. Every row matching all three is
     * changed.
     */
    public void actualizarultimaverificacion(Integer cper, Integer cnivelinfo, Integer secregistro) throws Exception {
        String sql = "update TPERSONAVERIFICACIONDATOS set ultimaverificacion=0 where cpersona=:cper and cnivelinformacion=:cnivelinfo and secuenciaregistro=:secregistro";
        SQLQuery qry = Helper.createSQLQuery(sql);
        qry.setInteger("cper", cper);
        qry.setInteger("cnivelinfo", cnivelinfo);
        qry.setInteger("secregistro", secregistro);
        qry.executeUpdate();
    }

}
