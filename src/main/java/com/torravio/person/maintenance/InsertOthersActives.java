/*
 * Keeps a TNATURALINGRESOSEGRESOS entry of a person equal to the total avaluo of the person's
 * Tactiveotherrenatural rows at the default expiry timestamp. executeNormal takes the person from
 * the TNATURALOTROSACTIVOS table, and the currency, flag, type and FIJO values from the detail. It
 * stores the next sequence number and the validity timestamps in instance fields, then calls
 * insertTnaturalie. That method sums the appraisals and either updates the matching entries or
 * inserts a new one. Nothing is done when TNATURALOTROSACTIVOS is missing, and executeReverse is a
 * no-op.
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

public class InsertOthersActives extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * coalesce returns 0 rather than null when the person has no asset rows at that fhasta.
     */
    private static final String HQLACTIVES = "select coalesce(sum(a.avaluo),0) from "
            + "com.torravio.hb.persistence.person.natural.Tactiveotherrenatural a where "
            + "a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta ";
    public static final String HQLINGRESOEGRESO = "SELECT coalesce(max(t.pk.singresoegreso),0) FROM "
                                                + "com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE "
                                                + "t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
    private static final String HQLNATURALIE = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE "
            + "t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso and "
            + "t.ctipoingresoegreso=:tipo and fhasta=:fhasta";
    /**
     * Filled by executeNormal and read by insertTnaturalie, so insertTnaturalie relies on
     * executeNormal having run first on the same instance.
     */
    private int cpersona;
    private int nuevoCodigo;
    private Timestamp fechaDesde;
    private Timestamp fechaHasta;
    private String usuario;

    @SuppressWarnings("unchecked")
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Table tbl = pDetail.findTableByName("TNATURALOTROSACTIVOS");
        if (tbl == null) {
            return pDetail;
        }
        Iterable<Record> tnatingegr = tbl.getRecords();
        
        String moneda = pDetail.findFieldByName("CMONEDA").getStringValue();
        String ingresoegreso = pDetail.findFieldByName("INGRESOEGRESO").getStringValue();
        int ctipoingreso = pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();
        String fijo = pDetail.findFieldByName("FIJO").getStringValue();
        usuario = pDetail.getUser();
                
        // The last record's CPERSONA wins. With no records, cpersona keeps its earlier value,
        // starting at 0.
        for (Record r : tnatingegr) {
            cpersona = r.findFieldByName("CPERSONA").getIntegerValue();
        }

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("cpersona", BeanManager.convertObject(cpersona, Integer.class));
        parameters.put("ingresoegreso", BeanManager.convertObject(ingresoegreso, String.class));
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLINGRESOEGRESO);
        utilHB.setParametersValue(parameters);
        utilHB.setReadonly(true);

        Object secuencia = utilHB.getObject();

        // Example: a highest singresoegreso of 7 for this person and flag makes a new entry use 8.
        // The number is only used if no matching entry exists.
        nuevoCodigo = ((Integer) secuencia).intValue() + 1;
        fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();
        fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
        
        insertTnaturalie(cpersona, moneda, ctipoingreso, fijo, ingresoegreso);
        
        return pDetail;
    }

    @SuppressWarnings("unchecked")
    private void insertTnaturalie(int cpersona,String pCmoneda, int ctipoingreso, String fijo, String ingresoegreso) throws Exception{
       
        BigDecimal pMontomensual;
        UtilHB utilHBAct = new UtilHB();
        utilHBAct.setSentence(HQLACTIVES);
        // The sum is filtered by person and by fechaHasta, which executeNormal has set to the
        // default expiry timestamp.
        utilHBAct.setInteger("cpersona", this.cpersona);
        utilHBAct.setTimestamp("fhasta", fechaHasta);
        utilHBAct.setReadonly(true);
        pMontomensual = (BigDecimal) BeanManager.convertObject(utilHBAct.getObject(), BigDecimal.class);

        UtilHB utilHB =  new UtilHB();
        utilHB.setSentence(HQLNATURALIE);
        utilHB.setInteger("cpersona", this.cpersona);
        utilHB.setInteger("tipo", ctipoingreso);
        utilHB.setString("fijo", fijo);
        utilHB.setString("ingresoegreso", ingresoegreso);
        utilHB.setTimestamp("fhasta", fechaHasta);
        utilHB.setReadonly(true);
        // Matches are entries with the same person, flag and type at the default expiry timestamp.
        List<Texpendituresrevenuesnatural> rs = (List<Texpendituresrevenuesnatural>) utilHB.getList(false);
        if (!rs.isEmpty()) {
            for (Texpendituresrevenuesnatural texpendituresrevenuesnatural : rs) {
                // Existing matches get the new total and the modifying user, while their creating
                // user is left as stored.
                texpendituresrevenuesnatural.setMontomensual(pMontomensual);
                texpendituresrevenuesnatural.setCusuario_modificacion(usuario);
                Helper.saveOrUpdate(texpendituresrevenuesnatural);
            }            
        }else{
            // A new entry is keyed with the precomputed sequence number and default expiry
            // timestamp. It starts at fechaDesde, carries the FIJO value from the detail, and
            // records the user in both user fields.
            TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(cpersona, ingresoegreso, nuevoCodigo, fechaHasta);
            Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk,fechaDesde,Integer.valueOf(ctipoingreso),pCmoneda,pMontomensual,fijo);
            k.setCusuario_ingreso(usuario);
            k.setCusuario_modificacion(usuario);
            Helper.saveOrUpdate(k);
        }
        
    }
    
    /**
     * Reversal is a no-op, so entries written by executeNormal remain.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
