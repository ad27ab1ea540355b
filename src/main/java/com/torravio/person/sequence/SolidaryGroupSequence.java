/*
 * Fills IDENTIFICACION of the first record in the TPERSONA table with the next number after the
 * highest identification among current person rows of identification type 'GRP' whose basic
 * juridical information has institution type 'GSO'. When no such row exists, it starts at 100. An
 * identification the record already holds is left alone. A newly set number is also added to the
 * detail as a String-typed field.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

import org.hibernate.SQLQuery;

public class SolidaryGroupSequence extends MaintenanceCommand {
    /**
     * This is native SQL. COALESCE turns a null identification into '0' before the INTEGER cast,
     * so each matching identification must be numeric text. Only rows valid until the default
     * expiry timestamp are counted.
     */
    public static final String SQL_SOLIDARY_GROUP = " SELECT MAX(CAST(COALESCE(TP.IDENTIFICACION, '0') AS INTEGER))  FROM TPERSONA " +
            " TP  WHERE TP.FHASTA = :fhasta  AND TP.CTIPOIDENTIFICACION='GRP'  AND TP.CPERSONA IN " +
            "(SELECT TBIJ.CPERSONA FROM TJURIDICOINFORMACIONBASICA TBIJ  WHERE TBIJ.CTIPOINSTITUCION='GSO') ";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByAlias("TPERSONA");
        if (tabla != null) {
            SQLQuery qry =
                HbSession.getInstance().getSession().createSQLQuery(SQL_SOLIDARY_GROUP);

            qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
            Object maximo = qry.uniqueResult();
            // The maximum may come back as any Number type and is normalised through longValue
            // into a string, which is parsed back below. Example: a maximum of 245 becomes "245"
            // and then 246.
            String identificacion = maximo == null ? null : String.valueOf(((Number) maximo).longValue());

            Integer secuencia = 0;
            Iterator<Record> iterator = tabla.getRecords().iterator();
            Record rec = null;
            if (iterator.hasNext()) {
                rec = iterator.next();
            }
            if (identificacion != null) {
                secuencia = Integer.parseInt(identificacion);
                secuencia++;
            } else {
                // When no group identification exists yet, numbering starts at 100.
                secuencia = 100;
            }
            // An existing identification is never overwritten, although the query has already run
            // by this point.
            if ((rec.findFieldByNameCreate("IDENTIFICACION").getValue()) != null)
                return pDetail;
            rec.findFieldByNameCreate("IDENTIFICACION").setValue(secuencia);
            // The number is exposed on the detail as text, separately from the Integer value
            // stored in the record.
            Field f1 = new Field("IDENTIFICACION", secuencia.toString());
            f1.setDatatype(String.class.getCanonicalName());
            pDetail.addField(f1);
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
