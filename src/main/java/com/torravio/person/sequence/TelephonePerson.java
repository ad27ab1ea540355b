/*
 * Fills in missing STELEFONO sequence numbers on the TPERSONATELEFONOS table of a maintenance
 * request. executeNormal scans the detail's tables by name and hands each match to recorrido,
 * which skips records whose STELEFONO already holds a non-empty value. For the first record that
 * needs a number, obtainSecuencia reads the highest stored STELEFONO for that record's CPERSONA
 * through a read-only HQL query. Later records keep counting up from that value. The indi and flag
 * fields are instance state shared by recorrido and obtainSecuencia, and recorrido resets both at
 * its start. executeReverse leaves the detail unchanged.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * ASIGNA SECUENCIAS A UNA TABLE TELEFONOS -TPERSONATELEFONOS-
 */
public class TelephonePerson extends MaintenanceCommand {
    /**
     * Takes the max over the stored sequence for one person; the query yields null when the person
     * has no rows yet, which leaves the counter at zero.
     */
    public static String hQLSTELEFONO = ""
            + "SELECT max(t.pk.stelefono) "
            + "FROM com.torravio.hb.persistence.person.Ttelephoneperson t WHERE t.pk.cpersona = :cpersona";

    private boolean indi = true;
    private boolean flag = false;

    public Detail executeNormal(Detail pDetail) throws Exception {
        for (Table tabla : pDetail.getTables()) {
            if (tabla.getName().compareTo("TPERSONATELEFONOS") == 0) {
                recorrido(tabla);
            }
        }
        return pDetail;
    }

    public void recorrido(Table tabla) throws Exception {
        Integer numero = 0;
        flag = false;
        indi = true;
        String stelefono = "STELEFONO";
        for (Record rec : tabla.getRecords()) {
            if ((rec.findFieldByName(stelefono).getValue() != null && rec.findFieldByName(stelefono).getStringValue().compareTo("") != 0)
                    || (rec.findFieldByName(stelefono).getValue() != null && !rec.findFieldByName(stelefono).getValue().toString().equals(""))) {
                // ya tiene secuencia asignada
            } else {
                Field cpersona = rec.findFieldByName("CPERSONA");
                // Only the first unnumbered record reaches the database, because obtainSecuencia
                // sets flag; later records reuse that counter whatever their own CPERSONA is. With
                // a stored max of 3, the records get 4, 5 and 6 in iteration order.
                if (!flag) {
                    numero = obtainSecuencia(cpersona);
                }
                // The pre-increment stores the next number, so a person with no stored rows starts
                // at 1.
                rec.findFieldByName(stelefono).setValue(++numero);
            }
        }
    }

    /**
     * CPERSONA is converted to Integer to bind the query parameter, and the query result is cast
     * to Integer.
     */
    private Integer obtainSecuencia(Field pCpersona) throws Exception {
        Integer numero = 0;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("cpersona", BeanManager.convertObject(pCpersona.getValue(), Integer.class));
        if (numero == 0) {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(hQLSTELEFONO);
            utilHB.setParametersValue(parameters);
            utilHB.setReadonly(true);
            Object secuencia = utilHB.getObject();
            if (secuencia != null && indi) {
                numero = (Integer) secuencia;
                indi = false;
            }
        }
        flag = true;
        return numero;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
