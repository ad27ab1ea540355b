/*
 * Fills in missing pledge sequence numbers (SPIGNORACION) for TCUENTASPIGNORADAS records,
 * numbering them per account. executeNormal clears the per-account counter map and hands each
 * matching table to recorrido. For each empty record, recorrido takes the last number from the map
 * or, the first time an account appears, from the database maximum returned by obtainSecuencia,
 * then increments it.
 */
package com.torravio.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SequenceAccountPignoration extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Highest sequence among the account's current rows for one company, where current means
     * fhasta equals the default expiry timestamp.
     */
    private static final String HQL_SEQUENCEPIGNORATION = " select max(accountpledge.pk.spignoracion) from com.torravio.hb.persistence.acco.Taccountpledge accountpledge " +
            " WHERE accountpledge.pk.fhasta = :vFhasta " +
            " AND accountpledge.pk.ccuenta = :vCuenta " +
            " AND accountpledge.pk.cpersona_compania = :vCompany ";

    /**
     * Last number handed out per account in this call, so several new records of one account get
     * consecutive values. Example: a database maximum of 3 and two new records for that account
     * give 4 and 5.
     */
    private Map<String, Integer> secuencias = new HashMap<String, Integer>();

    /*
     * (non-Javadoc)
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com
     * .torravio.dto.management.Detail)
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla;
        // Cleared on each call so numbers from a previous detail are not carried over.
        secuencias.clear();
        for (Iterator ait = pDetail.getTables().iterator(); ait.hasNext();) {
            tabla = (Table) ait.next();
            if (tabla.getName().compareTo("TCUENTASPIGNORADAS") == 0) {
                recorrido(tabla, pDetail.getCompany());
            }
        }
        return pDetail;
    }

    public void recorrido(Table tabla, Integer vCompany) throws Exception {
        Integer numero = 0;
        String spignoracion = "SPIGNORACION";

        for (Iterator it = tabla.getRecords().iterator(); it.hasNext();) {
            Record rec = (Record) it.next();
            // Records that already have a non-empty SPIGNORACION keep it; every record must
            // contain that field and, when it is empty, a CCUENTA field with a value.
            if ((rec.findFieldByName(spignoracion).getValue() != null && rec.findFieldByName(spignoracion).getStringValue().compareTo("") != 0)
                    || (rec.findFieldByName(spignoracion).getValue() != null && !rec.findFieldByName(spignoracion).getValue().toString().equals(""))) {
                continue;
            } else {
                Field ccuenta = rec.findFieldByName("CCUENTA");
                String cuenta = ccuenta.getValue().toString();
                if (!secuencias.containsKey(cuenta)) {
                    // First record of this account: starts from the database maximum, which is 0
                    // when the account has no current rows, so the first number given is 1.
                    numero = obtainSecuencia(cuenta, vCompany);
                } else {
                    numero = secuencias.get(cuenta);
                }
                numero++;
                secuencias.put(cuenta, numero);
                rec.findFieldByName(spignoracion).setValue(numero);
            }
        }
    }

    private Integer obtainSecuencia(String vCuenta, Integer vCompany) throws Exception {
        Integer numero = 0;

        if (numero == 0) {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_SEQUENCEPIGNORATION);
            utilHB.setTimestamp("vFhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setString("vCuenta", vCuenta);
            utilHB.setInteger("vCompany", vCompany);
            utilHB.setReadonly(true);
            // The result is cast to Integer, so the mapped sequence column must come back as that
            // type.
            Object secuencia = utilHB.getObject();
            if (secuencia != null) {
                numero = (Integer) secuencia;
            }
        }
        return numero;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com
     * .torravio.dto.management.Detail)
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Nothing to undo; the detail is returned unchanged.
        return pDetail;
    }
}
