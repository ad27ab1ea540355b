/*
 * Marks stored person data-verification entries as confirmed. For each row of
 * TPERSONAVERIFICACIONDATOS it builds the five-part composite key and loads the matching
 * Tdateverificationperson from the session returned by Helper. When an entry is found, it updates
 * its user, latest-verification flag, remarks, conformity and verifying person, then saves it
 * through that same session. Rows with no stored match are skipped without error, and
 * executeReverse does nothing.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tdateverificationperson;
import com.torravio.hb.persistence.person.TdateverificationpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

public class ConfirmVerificationData extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail detail) throws Exception {

        // getRecords is called without a null check, so the detail must contain this table.
        Table tabla = detail.findTableByName("TPERSONAVERIFICACIONDATOS");
        Tdateverificationperson dateverificationperson;
        Integer cpersona;
        String  ctipopersona;
        Integer cnivelinformacion;
        Integer spersonaverificaciondatos;
        Timestamp fverificacion;
        String conforme;
        String observaciones;
        Integer cpersonaVerificadora;
        TdateverificationpersonKey dateverificationpersonKey;

        for (Record rec : tabla.getRecords()) {
            cpersona                =rec.findFieldByName("CPERSONA").getIntegerValue();
            ctipopersona            =rec.findFieldByName("CTIPOPERSONA").getStringValue();
            cnivelinformacion       =rec.findFieldByName("CNIVELINFORMACION").getIntegerValue();
            // The sequence is read from the SPERSONAVERIFICADATOS column, whose name differs from
            // the local variable.
            spersonaverificaciondatos=rec.findFieldByName("SPERSONAVERIFICADATOS").getIntegerValue();
            // The date arrives as text and is converted to a Timestamp so it can take part in the
            // key; it has to equal the stored value for the lookup to find the entry.
            fverificacion           =(Timestamp)BeanManager.convertObject(rec.findFieldByName("FVERIFICACION").getStringValue(), Timestamp.class);
            conforme                =rec.findFieldByName("CONFORME").getStringValue();
            observaciones           =rec.findFieldByName("OBSERVACIONES").getStringValue();
            cpersonaVerificadora    =rec.findFieldByName("CPERSONA_VERIFICADORA").getIntegerValue();

            dateverificationpersonKey=new TdateverificationpersonKey(cpersona,
                                                                     ctipopersona,
                                                                     cnivelinformacion,
                                                                     spersonaverificaciondatos,
                                                                     fverificacion);
            // Hibernate's Session.get returns null when no row has this key, which the check below
            // relies on.
            dateverificationperson=(Tdateverificationperson) Helper.getSession().get(Tdateverificationperson.class,
                                                                                     dateverificationpersonKey);
            if (dateverificationperson!=null){
                dateverificationperson.setCusuario(detail.getUser());
                // Every confirmed entry gets its latest-verification flag set to "1".
                dateverificationperson.setUltimaverificacion("1");
                dateverificationperson.setObservaciones(observaciones);
                dateverificationperson.setConforme(conforme);
                // The key fields stay as loaded; only these descriptive columns and the user from
                // the detail change.
                dateverificationperson.setCpersona_verificadora(cpersonaVerificadora);
                // The change is saved through the same session used for the lookup.
                Helper.getSession().saveOrUpdate(dateverificationperson);
            }
        }
        return detail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
