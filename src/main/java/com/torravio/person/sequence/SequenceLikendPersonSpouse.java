/*
 * Gives a new person code to the person, basic natural-information and additional
 * natural-information records of a request that lack one. It then saves those entities itself,
 * skipping rows whose key text field is empty. executeNormal draws the code from the "SPERSONID"
 * sequence, and setCpersonInTable fills empty CPERSONA fields in the three admitted tables.
 * setCpersonInTable then passes a code to setcpersonatLiked, which fills the linked-person code
 * and a per-person linking sequence in the tpervinculacines1 table. maintenanceProcess runs last
 * and reads those codes. It does nothing at all unless tnatInfBasica1 is present, and the
 * natural-information saves and special flags further require tpersona1. executeReverse changes
 * nothing.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class SequenceLikendPersonSpouse extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private static final String PERSON = "CPERSONA";

    private static final String PERSON_LIKEND = "CPERSONA_VINCULADA";

    /**
     * Returns the highest stored linking sequence for the person bound to :cpersona in
     * getlpSecuence.
     */
    private static String hqlSECUENCIA = "SELECT max(tlp.spersonavinculacion) FROM com.torravio.hb.persistence.person.Tlinkingperson "
            + "tlp WHERE tlp.pk.cpersona=:cpersona";

    /**
     * A null from the sequence falls back to 1. Codes must be set before maintenanceProcess, which
     * takes each entity key from the record's CPERSONA.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer secuencia = Helper.nextValue("SPERSONAID");
        Integer numero = 1;
        if (secuencia != null) {
            numero = secuencia;
        }
        this.setCpersonInTable(pDetail, numero);
        this.maintenanceProcess(pDetail);
        return pDetail;
    }

    /**
     * Null and empty strings are treated alike when deciding whether a row is saved. Without
     * tnatInfBasica1 in the request, the method saves nothing and flags nothing, even if tpersona1
     * is present.
     */
    public Detail maintenanceProcess(Detail pDetail) throws Exception {
        Table tperson = pDetail.findTableByAlias("tpersona1");
        Table tnatInfo = pDetail.findTableByAlias("tnatInfBasica1");
        Table tnatinfoAdicional = pDetail.findTableByAlias("tnatinfadi1");

        if (tnatInfo != null) {
            String tp = "tp";
            String tn = "tn";
            TorravioLogger.getLogger().warn("Link: " + tp);
            if (tperson != null) {
                for (Record r : tperson.getRecords()) {

                    Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();

                    String legalName = r.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
                    // A row with a null or empty legal name is skipped, so no Tperson is created
                    // or updated for it.
                    if ((legalName != null) && (legalName.compareTo("") != 0)) {
                        String cidioma = r.findFieldByNameCreate("CIDIOMA").getStringValue();
                        String ctypeId = r.findFieldByNameCreate("CTIPOIDENTIFICACION")
                                .getStringValue();
                        String id = r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
                        String persontype = r.findFieldByName("CTIPOPERSONA").getStringValue();
                        this.tpersonMaintenance(cperson, legalName, cidioma, ctypeId, id, r, persontype);
                    }
                }
            }
            TorravioLogger.getLogger().warn("Link: " + tn);

            // Both the basic and the additional natural-information saves are nested under this
            // check, so without tpersona1 neither runs and no table is flagged special.
            if (tperson != null) {
                if (tnatInfo != null) {
                    for (Record r : tnatInfo.getRecords()) {

                        Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
                        String apellidoPaterno = r.findFieldByNameCreate("APELLIDOPATERNO")
                                .getStringValue();
                        // The surname decides whether the row is saved. An empty surname skips it
                        // even when other fields are filled.
                        if ((apellidoPaterno != null)
                                && (apellidoPaterno.compareTo("") != 0)) {
                            String primerNombre = r.findFieldByNameCreate("PRIMERNOMBRE")
                                    .getStringValue();
                            String genero = r.findFieldByNameCreate("GENERO").getStringValue();
                            Integer cestadocivil = r.findFieldByNameCreate("CESTADOCIVIL")
                                    .getIntegerValue();
                            Object objfnac = r.findFieldByNameCreate("FNACIMIENTO").getValue();
                            Date fnacimiento = (Date) BeanManager.convertObject(objfnac,
                                    Date.class);
                            this.tbasicinformationnaturalMaintenance(cperson, apellidoPaterno,
                                    primerNombre, genero, cestadocivil, fnacimiento, r);
                        }
                    }
                }

                // Only rows with a country of birth are saved. The table is still flagged special
                // afterwards, even if every row was skipped.
                if (tnatinfoAdicional != null) {
                    for (Record r : tnatinfoAdicional.getRecords()) {
                        Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
                        String paisNacimiento = r.findFieldByNameCreate("CPAIS_NACIMIENTO")
                                .getStringValue();
                        if ((paisNacimiento != null) && (paisNacimiento.compareTo("") != 0)) {
                            this.tAdditonalInformationNaturalMaintenance(cperson, paisNacimiento, r);
                        }
                    }
                    tnatinfoAdicional.setSpecial(true);
                }

                // These flags are set only on this path, where both tables are known to be
                // non-null.
                tperson.setSpecial(true);
                tnatInfo.setSpecial(true);
            }
        }
        return pDetail;
    }

    /**
     * Looks up the Tperson keyed by code and default expiry timestamp, and builds a new one from
     * the passed values and the database timestamp when none exists. Both branches save the bean
     * that RecordUtil returns for the record.
     */
    public void tpersonMaintenance(Integer cperson, String legalName, String cidioma, String ctypeId,
            String id, Record record, String persontype)
    throws Exception {

        TpersonKey tpersonid = new TpersonKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
        Tperson tt = (Tperson) Helper.getBean(Tperson.class, tpersonid);
        if (tt == null) {

            tt = new Tperson(tpersonid, ApplicationDates.getInstance().getDataBaseTimestamp(), persontype,
                    legalName, cidioma, ctypeId, id);
            RecordUtil recordUntil = new RecordUtil(record, tt, true);
            Helper.saveOrUpdate(recordUntil.getBean());

        } else {
            RecordUtil recordUntil = new RecordUtil(record, tt, true);
            Helper.saveOrUpdate(recordUntil.getBean());
        }
    }

    /**
     * Follows the same lookup-or-create save as tpersonMaintenance, for the basic
     * natural-information entity keyed by code and default expiry timestamp.
     */
    public void tbasicinformationnaturalMaintenance(Integer cperson, String apellidoPaterno,
            String primerNombre, String genero, Integer cestadocivil,
            Date fnacimiento, Record record)
    throws Exception {

        TbasicinformationnaturalKey tnatinfoid = new TbasicinformationnaturalKey(cperson,
                ApplicationDates.getDefaultExpiryTimestamp());
        Tbasicinformationnatural tt = (Tbasicinformationnatural) Helper.getBean(
                Tbasicinformationnatural.class, tnatinfoid);
        if (tt == null) {

            tt = new Tbasicinformationnatural(tnatinfoid, ApplicationDates.getInstance()
                    .getDataBaseTimestamp(), apellidoPaterno, primerNombre, genero, cestadocivil, fnacimiento);
            RecordUtil recordUntil = new RecordUtil(record, tt, true);
            Helper.saveOrUpdate(recordUntil.getBean());

        } else {

            RecordUtil recordUntil = new RecordUtil(record, tt, true);
            Helper.saveOrUpdate(recordUntil.getBean());
        }

    }

    /**
     * Follows the same lookup-or-create pattern for the additional natural information. A new bean
     * is built from the key, the database timestamp and the country of birth, and is then passed
     * with the record through RecordUtil before saving.
     */
    public void tAdditonalInformationNaturalMaintenance(Integer cperson, String paisNacimiento,
            Record record)
    throws Exception {

        TadditionalinformationnaturalKey tNatInfAdKey = new TadditionalinformationnaturalKey(
                cperson, ApplicationDates.getDefaultExpiryTimestamp());
        Tadditionalinformationnatural tNatInfad = (Tadditionalinformationnatural) Helper.getBean(
                Tadditionalinformationnatural.class, tNatInfAdKey);
        if (tNatInfad == null) {
            tNatInfad = new Tadditionalinformationnatural(tNatInfAdKey, ApplicationDates.getInstance()
                    .getDataBaseTimestamp(), paisNacimiento);
            RecordUtil rU = new RecordUtil(record, tNatInfad, true);
            Helper.saveOrUpdate(rU.getBean());
        } else {
            RecordUtil rU = new RecordUtil(record, tNatInfad, true);
            Helper.saveOrUpdate(rU.getBean());
        }
    }

    /**
     * Empty CPERSONA fields get numero, and a filled one becomes the code forwarded to the linking
     * table, with the last one seen winning. Example: with numero 900 and records holding null and
     * 410, the forwarded code is 410. When all are null, it is 900.
     */
    public void setCpersonInTable(Detail pDetail, Integer numero) throws Exception {
        Integer cpersoVincunlada = 0;
        cpersoVincunlada = numero;

        for (Table t : pDetail.getTables()) {

            if (condisionSet(t)) {
                continue;
            }
            for (Record r : t.getRecords()) {

                Field f1 = r.findFieldByName(SequenceLikendPersonSpouse.PERSON);
                if ((f1 != null) && (f1.getValue() == null)) {
                    f1.setValue(numero);
                } else if ((f1 != null) && (f1.getValue() != null)) {
                    cpersoVincunlada = f1.getIntegerValue();
                }

            }
        }
        this.setcpersonatLiked(pDetail, cpersoVincunlada);
    }

    /**
     * Returning true skips the table. A table is processed only if its alias is tpersona1,
     * tnatInfBasica1 or tnatinfadi1 and its name is not TPERSONAVINCULACIONES. The first test
     * makes the later alias checks decide only among those three.
     */
    public boolean condisionSet(Table t) throws Exception {
        if ((t.getAlias().compareTo("tpersona1") != 0)
                && (t.getAlias().compareTo("tnatInfBasica1") != 0)
                && (t.getAlias().compareTo("tnatinfadi1") != 0)) {
            return true;
        }
        if (("TPERSONAVINCULACIONES".equals(t.getName().toString()))) {
            return true;
        }
        if ("tpersona1".equals(t.getAlias())) {
            return false;
        }
        if ("tnatInfBasica1".equals(t.getAlias())) {
            return false;
        }
        if ("tnatinfadi1".equals(t.getAlias())) {
            return false;
        }
        return true;
    }

    /**
     * The linking table is located by alias here, not by name. clearEmptyRecords runs before the
     * loop, so numbering only sees the records left after it.
     */
    public void setcpersonatLiked(Detail pDetail, Integer cpersoVincunlada) throws Exception {

        Table tlinkperson = pDetail.findTableByAlias("tpervinculacines1");
        if (tlinkperson != null) {
            tlinkperson.clearEmptyRecords();
            Map<Integer, Integer> assigned = new HashMap<Integer, Integer>();
            for (Record r : tlinkperson.getRecords()) {
                // Only an empty linked-person code is filled, and an existing one is kept.
                Field f2 = r.findFieldByName(SequenceLikendPersonSpouse.PERSON_LIKEND);
                if ((f2 != null) && (f2.getValue() == null)) {
                    f2.setValue(cpersoVincunlada);
                }
                Field f3 = r.findFieldByName("SPERSONAVINCULACION");
                Integer cpersona = r.findFieldByName(SequenceLikendPersonSpouse.PERSON)
                        .getIntegerValue();
                if ((f3 != null) && (f3.getValue() == null) && (cpersona != null)) {
                    // The first empty row of a person queries the stored maximum, and later rows
                    // of that person count on in memory to avoid duplicates in one request.
                    // Example: with a stored maximum of 2 for person 15 and three new rows, the
                    // rows get 3, 4 and 5.
                    Integer next = assigned.containsKey(cpersona) ? assigned.get(cpersona) + 1
                            : this.getlpSecuence(cpersona);
                    assigned.put(cpersona, next);
                    f3.setValue(next);
                }
            }
        }

    }

    // Next linking sequence for the person: current maximum plus one, or 1 when none exists.
    public Integer getlpSecuence(Integer cperson) throws Exception {
        // The query returns a null maximum when the person has no linking rows yet, so sec stays
        // 1.
        Integer sec = 1;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SequenceLikendPersonSpouse.hqlSECUENCIA);
        utilHB.setInteger("cpersona", cperson);
        utilHB.setReadonly(true);
        Object secuencia = utilHB.getObject();

        if (secuencia != null) {
            sec = (Integer) secuencia;
            sec++;
        }
        return sec;
    }

    /**
     * There is no reverse step, and the detail is returned unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
