/*
 * In its normal run, this maintenance command reads a client's identification and identification
 * type from the request detail. It then looks up that client's public-exposure record, bulletin
 * record and person record. When both the person and a public-exposure record exist, it sets the
 * person's status to "2". Each lookup builds its own UtilHB query with fhasta bound to the default
 * expiry timestamp, so only rows whose fhasta equals that value match. The reverse run returns the
 * detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeEstatusClient extends MaintenanceCommand {

    private String HQL_CLIENTES_SENSIBLES =
            "from com.torravio.hb.persistence.person.Tpublicexpositionperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
    /**
     * Among the bulletin rows for this identification and expiry, keeps only those whose fproceso
     * equals the latest fproceso found by the subquery for the same identification and expiry.
     */
    private String HQL_CLIENTES_BOLETINADOS =
            "from com.torravio.hb.persistence.person.Tbulletinperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta and o.pk.fproceso= (select max(b.pk.fproceso) from com.torravio.hb.persistence.person.Tbulletinperson b  WHERE b.pk.identificacion=:identificacion and b.pk.fhasta =:fhasta) ";
    private String HQL_PERSONA =
            "from com.torravio.hb.persistence.person.Tperson o where o.identificacion=:identificacion and ctipoidentificacion=:ctipoidentificacion and o.pk.fhasta=:fhasta ";

    public ChangeEstatusClient() {
    }

    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {
        String           identificacion       = (String) pDetail.findFieldByName("IDENTIFICACION").getValue();
        String           tipoidentificacion   = (String) pDetail.findFieldByName("CTIPOIDENTIFICACION").getValue();
        Tpublicexpositionperson tperexppublica            = consultaExpPublica(identificacion);
        Tbulletinperson  tperboletinados      = consultaPerBoletinadas(identificacion);
        Tperson          tpersona             = consultaPersona(identificacion,tipoidentificacion);
       
        // The status changes only when both lookups returned a row; a client with no
        // public-exposure record, or no matching person, leaves the person's status as it was.
        if ((tpersona != null && tperexppublica!=null) )            
                tpersona.setCestatuspersona("2");
        return pDetail;
    }

    private Tperson consultaPersona(String identificacion,
            String ctipoidentificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSONA);
        utilHB.setString("identificacion", identificacion);
        utilHB.setString("ctipoidentificacion", ctipoidentificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // This is the only lookup not marked read-only; its result is the person whose status
        // executeNormal sets.
        utilHB.setReadonly(false);
        Tperson texppublica = (Tperson) utilHB.getObject();
        return texppublica;

    }

    private Tpublicexpositionperson consultaExpPublica(String identificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CLIENTES_SENSIBLES);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tpublicexpositionperson texppublica = (Tpublicexpositionperson) utilHB.getObject();
        return texppublica;
    }

    private Tbulletinperson consultaPerBoletinadas(String identificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CLIENTES_BOLETINADOS);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tbulletinperson tperboletinados = (Tbulletinperson) utilHB.getObject();
        return tperboletinados;
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }

}
