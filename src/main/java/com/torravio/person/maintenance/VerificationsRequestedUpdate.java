/*
 * Handles maintenance of person data verifications. When the TPERSONAVERIFICACIONDATOS table is in
 * the detail, it reads the person, person type, information level and record sequence from the
 * table's criteria. It then uses native SQL to find a pending verification row, one whose
 * CALIFICACIONVERIFICACION is null. If such a row exists, actualizarVerificacion loads that entity
 * by its composite key, copies verifier, rating, conformity, observations, user and
 * last-verification values onto it and saves it. Otherwise, or when the table is absent, the
 * detail goes through a new MaintenanceProcessor. executeReverse throws
 * UnsupportedOperationException.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tdateverificationperson;
import com.torravio.hb.persistence.person.TdateverificationpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

public class VerificationsRequestedUpdate extends MaintenanceCommand {

    /**
     * Returns the verification sequence and date, which complete the entity key together with the
     * criteria values.
     */
    private static final String SQLVERIFICACIONES="select tpv.SPERSONAVERIFICADATOS,"
            + " tpv.FVERIFICACION from TPERSONAVERIFICACIONDATOS tpv"
            + " where tpv.cpersona= :cpersona and tpv.ctipopersona = :tipo"
            + " and tpv.CNIVELINFORMACION = :nivel"
            + " and tpv.SECUENCIAREGISTRO= :secuencia"
            + " and tpv.CALIFICACIONVERIFICACION is null";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
            Integer cpersona=null, nivel=null,secuencia=null;
            String tipoPersona=null;
            Table tbl=pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
            if (tbl !=null){
                // All four criteria must be present on the table, because they bind every
                // parameter of the query.
                cpersona = (Integer) BeanManager.convertObject(tbl.findCriterionByName("CPERSONA").getValue(), Integer.class);
                nivel =  (Integer) BeanManager.convertObject(tbl.findCriterionByName("CNIVELINFORMACION").getValue(), Integer.class);
                tipoPersona =  (String) BeanManager.convertObject(tbl.findCriterionByName("CTIPOPERSONA").getValue(), String.class);
                secuencia =  (Integer) BeanManager.convertObject(tbl.findCriterionByName("SECUENCIAREGISTRO").getValue(), Integer.class);
            } else {
                // Without the verification table the detail takes the standard maintenance path
                // and returns at once.
                MaintenanceProcessor mantenimiento=new MaintenanceProcessor();
                mantenimiento.executeNormal(pDetail);
                return pDetail;
            }
            SQLQuery sqlVerificacionesIngresadas = Helper.getSession().createSQLQuery(SQLVERIFICACIONES);
            sqlVerificacionesIngresadas.setInteger("cpersona", cpersona);
            sqlVerificacionesIngresadas.setInteger("nivel", nivel);
            sqlVerificacionesIngresadas.setInteger("secuencia", secuencia);
            sqlVerificacionesIngresadas.setString("tipo", tipoPersona);

            // Only the first pending row is used when several match.
            List<Object[]> lVerificaciones= sqlVerificacionesIngresadas.list();
            if(!lVerificaciones.isEmpty()){
                Object[] obj=lVerificaciones.get(0);
                // The row's sequence and date join person, type and level to form the composite
                // key.
                Integer sreg=(Integer) BeanManager.convertObject(obj[0],Integer.class);
                Timestamp fecha= (Timestamp) BeanManager.convertObject(obj[1],Timestamp.class);

                actualizarVerificacion(cpersona, nivel, sreg, tipoPersona, fecha,tbl);
            }else{

                // With no pending verification, the request is handled as ordinary maintenance.
                MaintenanceProcessor mantenimiento=new MaintenanceProcessor();
                mantenimiento.executeNormal(pDetail);
            }

            return pDetail;
    }

    private void actualizarVerificacion(Integer cpersona, Integer nivel, Integer spersona, String ctipopersona,
                                        Timestamp fecha, Table tbl) throws Exception
    {
            Integer cpersonaVerificadora;
            String calificacion,conforme,observaciones,cusuario,ultimaV;
            // The key order is person, person type, level, verification sequence, date.
            TdateverificationpersonKey pkVerificaciones=new TdateverificationpersonKey(cpersona, ctipopersona, nivel, spersona, fecha);
            Tdateverificationperson verificacionDatos = (Tdateverificationperson) Helper.getBean(Tdateverificationperson.class,pkVerificaciones);
            // Every record writes onto the same entity and saves it, so with several records the
            // last record's values are the ones that remain.
            for (Record rec : tbl.getRecords()) {
                cpersonaVerificadora=rec.findFieldByNameCreate("CPERSONA_VERIFICADORA").getIntegerValue();
                calificacion=rec.findFieldByNameCreate("CALIFICACIONVERIFICACION").getStringValue();
                conforme=rec.findFieldByNameCreate("CONFORME").getStringValue();
                observaciones=rec.findFieldByNameCreate("OBSERVACIONES").getStringValue();
                cusuario=rec.findFieldByNameCreate("CUSUARIO").getStringValue();
                ultimaV=rec.findFieldByNameCreate("ULTIMAVERIFICACION").getStringValue();
                verificacionDatos.setCpersona_verificadora(cpersonaVerificadora);
                verificacionDatos.setCalificacionverificacion(calificacion);
                verificacionDatos.setConforme(conforme);
                verificacionDatos.setObservaciones(observaciones);
                verificacionDatos.setCusuario(cusuario);
                verificacionDatos.setUltimaverificacion(ultimaV);
                // Secuencia is set to the fixed value 2 on each save.
                verificacionDatos.setSecuencia(2);
                Helper.saveOrUpdate(verificacionDatos);
            }

    }



    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversing this command always fails.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
