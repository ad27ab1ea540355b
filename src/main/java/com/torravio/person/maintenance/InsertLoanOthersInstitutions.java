/*
 * Refreshes two TNATURALINGRESOSEGRESOS entries of a person from their Tloannatural rows: one
 * flagged 'P' with the total saldoprestamo, and one flagged 'E' with the total pagomensual.
 * executeNormal takes the person from the TNATURALPRESTAMOS table, and the user, currency, type
 * codes and flags from the detail. It then calls insertTnaturalie once per flag. insertTnaturalie
 * sums the loans at the default expiry timestamp, then updates the matching entries or creates one
 * with the next sequence number. Without a TNATURALPRESTAMOS table nothing happens.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural;
import com.torravio.hb.persistence.person.natural.TexpendituresrevenuesnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertLoanOthersInstitutions extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * coalesce makes both sums return 0 instead of null when the person has no loan rows at that
     * fhasta.
     */
    private static final String hqlloansP = "select coalesce(sum(l.saldoprestamo),0) from com.torravio.hb.persistence.person.natural.Tloannatural l where "
            + "l.pk.cpersona=:cpersona and l.pk.fhasta=:fhasta ";
    private static final String hqlloansE = "select coalesce(sum(l.pagomensual),0) from com.torravio.hb.persistence.person.natural.Tloannatural l where "
            + "l.pk.cpersona=:cpersona and l.pk.fhasta=:fhasta ";
    /**
     * Returns the highest singresoegreso for one person and flag, or 0 when there is none, so the
     * first entry for a flag gets number 1.
     */
    public static final String hqlingresoegreso = "SELECT coalesce(max(t.pk.singresoegreso),0) FROM "
            + "com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE "
            + "t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
    private static final String hqlnaturalie = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE "
            + "t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso and "
            + "t.ctipoingresoegreso=:tipo and fhasta=:fhasta";
    /**
     * These fields are set during executeNormal and insertTnaturalie and read by insertTnaturalie,
     * so the instance carries state between the two calls.
     */
    private String usuario;
    private String moneda;
    private String fijo;

    public Detail executeNormal(Detail pDetail) throws Exception {
        int cpersona = 0, tipoe = 0, tipop = 0;
        String ingresop = null, ingresoe = null;

        Table tblP = pDetail.findTableByName("TNATURALPRESTAMOS");
        if (tblP == null) {
            return pDetail;
        }
        @SuppressWarnings("unchecked")
        Iterable<Record> tnatpre = tblP.getRecords();

        usuario = pDetail.getUser();
        moneda = pDetail.findFieldByName("CMONEDA").getStringValue();
        // Each record overwrites cpersona, so the CPERSONA of the last record is used. With no
        // records it stays 0.
        for (Record r : tnatpre) {
            cpersona = r.findFieldByName("CPERSONA").getIntegerValue();
        }

        tipop = pDetail.findFieldByName("CTIPOINGRESOEGRESOP").getIntegerValue();
        ingresop = pDetail.findFieldByName("INGRESOEGRESOP").getStringValue();

        tipoe = pDetail.findFieldByName("CTIPOINGRESOEGRESOE").getIntegerValue();
        ingresoe = pDetail.findFieldByName("INGRESOEGRESOE").getStringValue();

        // The two calls run independently. Each reads its own sequence maximum, because the max
        // query filters on the flag.
        insertTnaturalie(cpersona, tipop, ingresop);
        insertTnaturalie(cpersona, tipoe, ingresoe);
        return pDetail;
    }

    @SuppressWarnings("unchecked")
    private void insertTnaturalie(int pCpersona, int pCtipo, String pingresoEgreso) throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("cpersona", BeanManager.convertObject(pCpersona, Integer.class));
        parameters.put("ingresoegreso", BeanManager.convertObject(pingresoEgreso, String.class));
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlingresoegreso);
        utilHB.setParametersValue(parameters);
        utilHB.setReadonly(true);

        Object secuencia = utilHB.getObject();

        // Example: if the highest existing singresoegreso is 4, a new entry gets 5. The number is
        // computed even when existing entries end up being updated instead.
        int nuevoCodigo = ((Integer) secuencia).intValue() + 1;
        Timestamp fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();
        Timestamp fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();

        BigDecimal montomensual;
        UtilHB utilHBP = new UtilHB();
        // 'P' selects the balance sum and sets fijo to "0". 'E' selects the monthly-payment sum
        // and sets fijo to "1".
        if ("P".equals(pingresoEgreso)) {
            utilHBP.setSentence(hqlloansP);
            fijo = "0";
        } else if ("E".equals(pingresoEgreso)) {
            utilHBP.setSentence(hqlloansE);
            fijo = "1";
        }
        utilHBP.setInteger("cpersona", pCpersona);
        utilHBP.setTimestamp("fhasta", fechaHasta);
        utilHBP.setReadonly(true);
        montomensual = (BigDecimal) BeanManager.convertObject(utilHBP.getObject(), BigDecimal.class);

        UtilHB utilHBI = new UtilHB();
        utilHBI.setSentence(hqlnaturalie);
        utilHBI.setInteger("cpersona", pCpersona);
        utilHBI.setString("ingresoegreso", pingresoEgreso);
        utilHBI.setInteger("tipo", pCtipo);
        utilHBI.setTimestamp("fhasta", fechaHasta);
        utilHBI.setReadonly(true);
        // Finds entries with the same person, flag and type at the default expiry timestamp. These
        // are the rows the new amount overwrites.
        List<Texpendituresrevenuesnatural> rs = (List<Texpendituresrevenuesnatural>) utilHBI.getList(false);
        if (!rs.isEmpty()) {
            // Every match gets the new amount, and both its creating and modifying user fields are
            // set to the current user.
            for (Texpendituresrevenuesnatural tern : rs) {
                tern.setMontomensual(montomensual);
                tern.setCusuario_ingreso(usuario);
                tern.setCusuario_modificacion(usuario);
                Helper.saveOrUpdate(tern);
            }
        }

        else {
            // No match was found, so a new entry is keyed by person, flag, next sequence number
            // and default expiry timestamp. It starts at the database timestamp.
            TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(pCpersona, pingresoEgreso,
                    nuevoCodigo, fechaHasta);
            Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk, fechaDesde, Integer.valueOf(pCtipo),
                    moneda, montomensual, fijo);
            k.setCusuario_modificacion(usuario);
            k.setCusuario_ingreso(usuario);
            Helper.saveOrUpdate(k);
        }
    }

    /**
     * Reversal does nothing and leaves the written entries in place.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
