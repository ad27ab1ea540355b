/*
 * Creates an economic group as a new juridical person when the detail's CPERSONA matches no stored
 * person, then records legal links for the persons in the E-VINCULACIONESLEGALES table. For a new
 * group, getNextCperson takes the highest person number and adds one. fillValues then copies the
 * group fields from the detail into instance fields. executeNormal saves the person and juridical
 * basic-information rows and writes the new number into every TPERSONAVINCULACIONES record. The
 * legal-link pass runs whether or not a group was created.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlegallinkingperson;
import com.torravio.hb.persistence.person.TlegallinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;

public class SetEconomicGroups extends MaintenanceCommand {

    /**
     * These are filled by fillValues only on the creation path and carry the detail's values into
     * the save calls that follow.
     */
    private String id;

    private String code;

    private Integer cperson;

    private String groupName;

    private String status;

    private Date openingDate;

    /**
     * Company of the current detail, used as part of each legal-link key.
     */
    private Integer company;

    private PersonHelper helper = new PersonHelper();

    /**
     * Returns the largest cpersona among person rows whose fhasta equals the bound default expiry
     * timestamp.
     */
    private final String HQL_MAXCPERSON = "select max(pk.cpersona) from com.torravio.hb.persistence.person."
            + "Tperson where pk.fhasta = :expire";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        this.company = pDetail.getCompany();
        this.cperson = pDetail.findFieldByName("CPERSONA").getIntegerValue();
        Tperson person = this.helper.getPerson(this.cperson);
        if (person == null) {
            this.getNextCperson();
            this.fillValues(pDetail);
            TpersonKey pk = new TpersonKey(this.cperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The group is stored as type JUR with master-group flag "1" and the status from
            // ESTADOGRUPO; the new number lives in this object and the linking records, while the
            // detail's CPERSONA field keeps its old value.
            person = new Tperson(pk, ApplicationDates.getDBTimestamp(), "JUR", this.groupName, "ES", "GEC", this.id);
            person.setMastergrupo("1");
            person.setEstadogrupo(this.status);
            Helper.save(person);

            TbasicinformationjuridicalKey jkey = new TbasicinformationjuridicalKey(this.cperson,
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tbasicinformationjuridical tbjur = new Tbasicinformationjuridical(jkey, ApplicationDates.getDBTimestamp());
            tbjur.setCodigoinstitucion(this.code);
            tbjur.setFconstitucion(this.openingDate);
            Helper.save(tbjur);

            // Each linking record gets the newly assigned number, so those records refer to the
            // group just created.
            Table tlinkings = pDetail.findTableByName("TPERSONAVINCULACIONES");
            List<Record> lrecords = tlinkings.getRecords();
            Iterator<Record> irecord = lrecords.iterator();
            while (irecord.hasNext()) {
                Record record = irecord.next();
                record.findFieldByName("CPERSONA").setValue(this.cperson);
            }
        }
        Table tlegallinkingPerson = pDetail.findTableByAlias("E-VINCULACIONESLEGALES");
        if (tlegallinkingPerson != null) {
            for (Record link : tlegallinkingPerson.getRecords())
                this.saveLegalBindings(link);
        }
        return pDetail;
    }

    /**
     * Copies SUBCODIGO into the linked person's nombresolicita, then keeps one legal-link row per
     * person and company. An existing row is updated only when its CTIPOVINCULACIONLEGAL differs
     * from the record's value. A missing row is created, and a row with an equal value is left
     * alone.
     */
    private void saveLegalBindings(Record pRecord) throws Exception {
        Integer cpersonl = pRecord.findFieldByName("CPERSONA7").getIntegerValue();
        Tperson person = this.helper.getPerson(cpersonl);
        person.setNombresolicita(pRecord.findFieldByName("SUBCODIGO").getStringValue());
        Helper.saveOrUpdate(person);
        TlegallinkingpersonKey key = new TlegallinkingpersonKey(cpersonl, this.company,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tlegallinkingperson tllp = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, key);
        if (tllp != null && tllp.getCtipovinculacionlegal().compareTo(
                pRecord.findFieldByName("CTIPOVINCULACIONLEGAL").getStringValue()) != 0) {
            tllp.setCtipovinculacionlegal(pRecord.findFieldByName("CTIPOVINCULACIONLEGAL").getStringValue());
            Helper.saveOrUpdate(tllp);
        } else if (tllp == null) {
            tllp = new Tlegallinkingperson(key, ApplicationDates.getDBTimestamp(),
                    pRecord.findFieldByName("CTIPOVINCULACIONLEGAL").getStringValue());
            Helper.save(tllp);
        }
    }

    private void getNextCperson() throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(this.HQL_MAXCPERSON);
        util.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Example: if the highest number found is 500, the group gets 501.
        this.cperson = ((Integer) util.getObject()).intValue() + 1;
    }

    private void fillValues(Detail pDetail) throws Exception {
        this.id = pDetail.findFieldByName("IDENTIFICACION").getStringValue();
        this.code = pDetail.findFieldByName("CODIGO").getStringValue();
        this.groupName = pDetail.findFieldByName("NOMBREGRUPO").getStringValue();
        this.status = pDetail.findFieldByName("ESTADOGRUPO").getStringValue();
        // FECHA is converted to java.sql.Date through BeanManager before it becomes the
        // constitution date.
        this.openingDate = (Date) BeanManager.convertObject(pDetail.findFieldByName("FECHA").getValue(), Date.class);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
