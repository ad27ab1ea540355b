/*
 * Stores each record of the TPERSONASBOLETINADAS table in the incoming detail as a Tbulletinperson
 * entity. saveBulletinPerson reads the fields of each record, converts numbers and dates with
 * BeanManager, builds a key from identification, control list, default expiry timestamp and
 * process date, fills the entity and saves it with Helper.saveOrUpdate, one record at a time. The
 * source passed to the constructor is always the literal "SBS". executeReverse does nothing.
 */
package com.torravio.person.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Iterator;

/**
 * Carga la informacion de personas boletinadas de la SBS
 * 
 */
public class LoadBulletinPerson extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // Without this table nothing is saved and the detail is returned as received.
        Table table = pDetail.findTableByName("TPERSONASBOLETINADAS");
        if (table != null) {
            /*
             * Carga la informacion a la tabla de personas boletinadas del sistema.
             */
            saveBulletinPerson(table);
        }
        return pDetail;
    }

    protected void saveBulletinPerson(Table table) throws Exception {
        TbulletinpersonKey tbulletinpersonKey;
        Tbulletinperson tbulletinperson;
        Record rec;
        String tipoCuenta;
        Integer secuencia;
        Date processDate;
        String instPerson;
        String typePerson;
        String codInstitu;
        String identified;
        String typeIdentif;
        
        // Every field read with findFieldByName must exist in each record, because getValue is
        // called directly on the lookup result. FVENCE and CLISTACONTROL use
        // findFieldByNameCreate, so those two may be absent without the lookup failing.
        for (Iterator<Record> iterator = table.getRecords().iterator(); iterator.hasNext();) {
            rec = iterator.next();
            tipoCuenta = (String) rec.findFieldByName("CTIPOCUENTAREFERENCIA").getValue();
            // BeanManager.convertObject turns the raw field values into Integer or java.sql.Date
            // before they reach the entity.
            secuencia = (Integer) BeanManager.convertObject(rec.findFieldByName("SECUENCIA").getValue(), Integer.class);
            processDate = (Date) BeanManager.convertObject(rec.findFieldByName("FPROCESO").getValue(), Date.class);

            instPerson = (String) rec.findFieldByName("CODIGOINSTITUCION_PERSONA").getValue();
            typePerson = (String) rec.findFieldByName("CTIPOPERSONA").getValue();

            codInstitu = (String) rec.findFieldByName("CODIGOINSTITUCION").getValue();

            identified = (String) rec.findFieldByName("IDENTIFICACION").getValue();
            typeIdentif = (String) rec.findFieldByName("TIPOIDENTIFICACION").getValue();

            String nombres = (String) rec.findFieldByName("NOMBRE").getValue();

            String direccion = (String) rec.findFieldByName("DIRECCION").getValue();
            String codUbigeo = (String) rec.findFieldByName("CODIGOUBICACION").getValue();

            String typeMoneda = (String) rec.findFieldByName("MONEDACUENTA").getValue();

            // The record's FACTUALIZACION value is used as both publication and registration date,
            // not as the entity's update date.
            Date publicRegDate = (Date) BeanManager.convertObject(rec.findFieldByName("FACTUALIZACION").getValue(), Date.class);
            Date expirationDate = (Date) BeanManager.convertObject(rec.findFieldByNameCreate("FVENCE").getValue(), Date.class);

            Integer codmotivo = (Integer) BeanManager.convertObject(rec.findFieldByName("CMOTIVOBOLETINADO").getValue(), Integer.class);

            String cListaControl = (String) rec.findFieldByNameCreate("CLISTACONTROL").getValue();
            // The entity's factualizacion is the database date at load time, so
            // CaducateBulletinPerson, which skips rows with FACTUALIZACION equal to today, leaves
            // rows loaded today alone.
            Date updateDate = ApplicationDates.getInstance().getDataBaseDate();

            // The key holds identification, control list, the default expiry timestamp marking the
            // row as current, and the process date. Loading the same identification, list and
            // process date again produces the same key.
            tbulletinpersonKey = new TbulletinpersonKey(identified, cListaControl, ApplicationDates.getDefaultExpiryTimestamp(),
                    processDate);
            // The constructor receives the database timestamp, the literal "SBS" and the names
            // from the record.
            tbulletinperson = new Tbulletinperson(tbulletinpersonKey,
                    ApplicationDates.getInstance().getDataBaseTimestamp(), "SBS", nombres);
            tbulletinperson.setFpublicacion(publicRegDate);
            tbulletinperson.setFregistro(publicRegDate);
            tbulletinperson.setTipoidentificacion(typeIdentif);
            tbulletinperson.setCtipopersona(typePerson);
            tbulletinperson.setCtipocuentareferencia(tipoCuenta);
            tbulletinperson.setSecuencia(secuencia);
            tbulletinperson.setCodigoinstitucion_persona(instPerson);
            tbulletinperson.setCodigoinstitucion(codInstitu);
            tbulletinperson.setDireccion(direccion);
            tbulletinperson.setCodigoubicacion(codUbigeo);
            tbulletinperson.setMonedacuenta(typeMoneda);
            tbulletinperson.setFactualizacion(updateDate);
            tbulletinperson.setCmotivoboletinado(codmotivo);
            tbulletinperson.setFvence(expirationDate);
             // Each record is saved on its own inside the loop, so a failure part way through ends
             // the loop before the remaining records are saved.
             Helper.saveOrUpdate(tbulletinperson);
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
