/*
 * Links persons to the person given by the detail's CPERSONA using link type "090", first creating
 * a natural person for any linked record that lacks a person number. obtainInfDetail reads context
 * values from the detail and walks the E-LINKINGPERSON records. For a record without CPERSONAV it
 * fills the instance fields and calls savePerson and saveBasicInformationPerson. saveLinkingPerson
 * then writes the link unless verifyLinkingPerson finds one already. The methods share data only
 * through instance fields, so each record's values overwrite the previous ones and the calls must
 * keep this order.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

public class SolidaryGroupMaintenace extends MaintenanceCommand {

    /**
     * These hold the current record's values between method calls; the name, gender, birth-date,
     * status and type fields are refreshed only for records without CPERSONAV.
     */
    private String identificacion;

    private Integer cpersonavinculada;

    private Integer cpersona;

    private String apellidopaterno;

    private String primernombre;

    private String genero;

    private Date fnacimiento;

    private Integer cestadocivil;

    private String ctipoidentificacion;

    private String nombrelegal;

    private String cidioma;

    private Integer csucursalingreso;

    private Integer coficinaingreso;

    private String ctipopersona;

    private String cestatuspersona;

    private Timestamp fhasta;

    /**
     * Number assigned by createSequencePerson to the person being created; saveLinkingPerson uses
     * it as the linked person when CPERSONAV is null.
     */
    private Integer numcpersona;

    private String ctipovinculacion;

    /**
     * Finds a link between the two persons with the given type and fhasta; getLinkingPerson binds
     * the default expiry timestamp for fhasta.
     */
    private static final String HQL_VERIFY_LINKING_PERSON = "from Tlinkingperson tlp where tlp.pk.cpersona="
            + ":cpersona and tlp.pk.cpersona_vinculada=:cpersonav and tlp.pk.ctipovinculacion=:ctipovinculacion "
            + "and tlp.pk.fhasta=:fhasta ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        obtainInfDetail(pDetail);
        return pDetail;
    }

    public void obtainInfDetail(Detail pDetail) throws Exception {
        this.cidioma = pDetail.getLanguage();
        this.csucursalingreso = pDetail.getOriginbranch();
        this.coficinaingreso = pDetail.getOriginoffice();
        this.fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        this.cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
        // Every link this command creates or checks uses type "090"; the query in getLinkingPerson
        // reads this field, so it must be set before any record is processed.
        this.ctipovinculacion = "090";

        Table tabla = null;
        tabla = pDetail.findTableByAlias("E-LINKINGPERSON");
        if (tabla != null) {
            for (final Iterator<Record> it = tabla.getRecords().iterator(); it.hasNext();) {
                Record r = it.next();
                this.cpersonavinculada = r.findFieldByName("CPERSONAV").getIntegerValue();
                this.ctipoidentificacion = r.findFieldByName("CTIPOIDENT").getStringValue();
                this.identificacion = r.findFieldByName("IDENTIFICACIONV").getStringValue();

                // A null CPERSONAV means the linked person does not exist yet, so the person and
                // natural basic-information rows are created before the link, and numcpersona then
                // supplies the link's second key part.
                if (this.cpersonavinculada == null) {
                    this.apellidopaterno = r.findFieldByName("APELLIDOPATERNO").getStringValue();
                    this.primernombre = r.findFieldByName("PRIMERNOMBRE").getStringValue();
                    this.genero = r.findFieldByName("GENERO").getStringValue();
                    this.fnacimiento = r.findFieldByName("FNACIMIENTO").getRealDateValue();
                    this.cestadocivil = r.findFieldByName("CESTADOCIVIL").getIntegerValue();
                    this.nombrelegal = r.findFieldByName("NOMBRELEGAL").getStringValue();
                    this.ctipopersona = r.findFieldByName("CTIPOPERSONA").getStringValue();
                    this.cestatuspersona = r.findFieldByName("CESTATUSPERSONA").getStringValue();

                    this.savePerson();

                    this.saveBasicInformationPerson();
                }
                this.saveLinkingPerson();
            }
        }
    }

    public void savePerson() throws Exception {

        this.createSequencePerson();

        TpersonKey tpersonKey = new TpersonKey(this.numcpersona, this.fhasta);
        // The legal name is stored upper-cased, so NOMBRELEGAL must be non-null for records
        // without CPERSONAV.
        Tperson tperson = new Tperson(tpersonKey, ApplicationDates.getInstance().getDataBaseTimestamp(),
                this.ctipopersona, this.nombrelegal.toUpperCase(), this.cidioma, this.ctipoidentificacion,
                this.identificacion);

        tperson.setCoficina_ingreso(this.coficinaingreso);
        tperson.setCsucursal_ingreso(this.csucursalingreso);

        tperson.setCestatuspersona(this.cestatuspersona);
        tperson.setCtipopersona(this.ctipopersona);

        Helper.saveOrUpdate(tperson);
    }

    public void saveBasicInformationPerson() throws Exception {

        TbasicinformationnaturalKey tbasicinformationnaturalKey = new TbasicinformationnaturalKey(this.numcpersona,
                this.fhasta);
        // Surname and first name are upper-cased the same way, so both must be non-null.
        Tbasicinformationnatural tbasicinformationnatural = new Tbasicinformationnatural(tbasicinformationnaturalKey,
                ApplicationDates.getInstance().getDataBaseTimestamp(), this.apellidopaterno.toUpperCase(),
                this.primernombre.toUpperCase(), this.genero, this.cestadocivil, this.fnacimiento);

        Helper.saveOrUpdate(tbasicinformationnatural);
    }

    public void createSequencePerson() throws Exception {

        // Example: if SPERSONAID returns 845, the new person gets 845; if it returns null, the
        // number falls back to 1.
        Integer secuencia = Helper.nextValue("SPERSONAID");

        this.numcpersona = 1;
        if (secuencia != null) {
            this.numcpersona = secuencia.intValue();
        }
    }

    public void saveLinkingPerson() throws Exception {
        boolean resp = false;
        TlinkingpersonKey tlinkingpersonKey = null;
        // Without a CPERSONA in the detail no link is written, even though a new person may
        // already have been saved for this record.
        if (this.cpersona != null) {
            if (this.cpersonavinculada != null) {
                tlinkingpersonKey = new TlinkingpersonKey(this.cpersona, this.cpersonavinculada, this.ctipovinculacion,
                        this.fhasta);
                resp = this.verifyLinkingPerson(this.cpersona, this.cpersonavinculada);
            } else {
                tlinkingpersonKey = new TlinkingpersonKey(this.cpersona, this.numcpersona, this.ctipovinculacion,
                        this.fhasta);
                resp = this.verifyLinkingPerson(this.cpersona, this.numcpersona);
            }
            // Writing only when no matching link exists keeps each person pair and link type to a
            // single row with the default expiry timestamp.
            if (!resp) {
                Tlinkingperson tlinkingperson = new Tlinkingperson(tlinkingpersonKey, ApplicationDates.getInstance()
                        .getDataBaseTimestamp());

                Helper.saveOrUpdate(tlinkingperson);
            }
        }
    }

    public boolean verifyLinkingPerson(Integer cpersona, Integer cpersonav) throws Exception {
        boolean resp = false;
        Tlinkingperson tlinkingperson = this.getLinkingPerson(cpersona, cpersonav);
        if (tlinkingperson != null) {
            resp = true;
        }
        return resp;
    }

    public Tlinkingperson getLinkingPerson(Integer cpersona, Integer cpersonav) throws Exception {
        Tlinkingperson result = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VERIFY_LINKING_PERSON);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setInteger("cpersonav", cpersonav);
        utilHB.setString("ctipovinculacion", this.ctipovinculacion);
        // The lookup is marked read-only because its result is only tested against null.
        utilHB.setReadonly(true);

        result = (Tlinkingperson) utilHB.getObject();
        return result;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
