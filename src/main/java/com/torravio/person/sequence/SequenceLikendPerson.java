/*
 * Gives a new person code to the person and basic natural-information records of a maintenance
 * request that have none, then saves those two entities directly. executeNormal fixes the order.
 * It draws one code from the "SPERSONID" sequence, and setCpersonInTable writes it into empty
 * CPERSONA fields. That method hands the code on to setcpersonatLiked, which stamps the
 * TPERSONAVINCULACIONES rows. Only after that does maintenanceProcess read the filled codes to
 * load or create Tperson and Tbasicinformationnatural beans, save them, and mark both tables
 * special. executeReverse changes nothing.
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
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class SequenceLikendPerson extends MaintenanceCommand {

    private static final String PERSON = "CPERSONA";

    private static final String PERSON_LIKEND = "CPERSONA_VINCULADA";

    /**
     * Returns the highest linking sequence already stored for one person. getlpSecuence binds
     * :cpersona before running it.
     */
    private static String hqlSECUENCIA = "SELECT max(tlp.spersonavinculacion) FROM com.torravio.hb.persistence.person.Tlinkingperson "
            + "tlp WHERE tlp.pk.cpersona=:cpersona";

    /**
     * When the sequence returns null, the code falls back to 1. The codes must be written before
     * maintenanceProcess runs, because that method builds every entity key from the CPERSONA of
     * each record.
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
     * Each record of tpersona1 and tnatInfBasica1 goes through its own lookup-or-create save.
     * Either table may be missing from the request, and its loop and special flag are then
     * skipped.
     */
    public Detail maintenanceProcess(Detail pDetail) throws Exception {
        Table tperson = pDetail.findTableByAlias("tpersona1");
        Table tnatInfo = pDetail.findTableByAlias("tnatInfBasica1");

        String tp = "tp";
        String tn = "tn";
        TorravioLogger.getLogger().warn("Link: " + tp);
        if (tperson != null) {

            for (Record r : tperson.getRecords()) {

                Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();

                String legalName = r.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
                String cidioma = r.findFieldByNameCreate("CIDIOMA").getStringValue();
                String ctypeId = r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
                String id = r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
                String persontype = r.findFieldByName("CTIPOPERSONA").getStringValue();
                this.tpersonMaintenance(cperson, legalName, cidioma, ctypeId, id, r, persontype);

            }
        }
        TorravioLogger.getLogger().warn("Link: " + tn);

        if (tnatInfo != null) {
            for (Record r : tnatInfo.getRecords()) {

                Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
                String apellidoPaterno = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
                String primerNombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
                String genero = r.findFieldByNameCreate("GENERO").getStringValue();
                Integer cestadocivil = r.findFieldByNameCreate("CESTADOCIVIL").getIntegerValue();
                Object objfnac = r.findFieldByNameCreate("FNACIMIENTO").getValue();
                // FNACIMIENTO arrives as an arbitrary object and is converted to java.sql.Date,
                // because the Tbasicinformationnatural constructor takes that type.
                Date fnacimiento = (Date) BeanManager.convertObject(objfnac, Date.class);
                this.tbasicinformationnaturalMaintenance(cperson, apellidoPaterno, primerNombre, genero,
                        cestadocivil, fnacimiento, r);

            }

        }
        // The special flag is set only after every record of both tables has been saved here.
        if (tperson != null) {
            tperson.setSpecial(true);
        }
        if (tnatInfo != null) {
            tnatInfo.setSpecial(true);
        }
        return pDetail;
    }

    /**
     * Looks up the Tperson version keyed by the code and the default expiry timestamp. If none
     * exists, a new one is built from the passed values and the database timestamp. In both
     * branches the bean is wrapped with the record in RecordUtil, and the bean it returns is what
     * gets saved.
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
     * Follows the same lookup-or-create pattern as tpersonMaintenance, keyed by the person code
     * plus the default expiry timestamp. A new bean also takes the surname, first name, gender,
     * civil status and birth date.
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
     * Each empty CPERSONA in an admitted table receives numero. A non-empty one replaces the code
     * forwarded to the linking table, so the last filled CPERSONA seen wins. Example: with numero
     * 500, a null record followed by a record holding 320 leaves the first at 500 and forwards
     * 320. If every field was null, 500 is forwarded.
     */
    public void setCpersonInTable(Detail pDetail, Integer numero) throws Exception {
        Integer cpersoVincunlada = 0;
        cpersoVincunlada = numero;

        for (Table t : pDetail.getTables()) {
            if (condisionSet(t)) {
                continue;
            }
            for (Record r : t.getRecords()) {

                Field f1 = r.findFieldByName(SequenceLikendPerson.PERSON);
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
     * Returning true means the table is skipped. The linking table is excluded by name first.
     * After that, only the aliases tpersona1 and tnatInfBasica1 are admitted, and every other
     * table is skipped.
     */
    public boolean condisionSet(Table t) throws Exception {

        if (("TPERSONAVINCULACIONES".equals(t.getName().toString()))) {
            return true;
        }
        if ("tpersona1".equals(t.getAlias())) {
            return false;
        }
        if ("tnatInfBasica1".equals(t.getAlias())) {
            return false;
        }
        return true;

    }

    /**
     * An empty CPERSONA_VINCULADA is filled with the forwarded code. SPERSONAVINCULACION is
     * numbered per CPERSONA: the first empty row of a person takes the stored maximum plus one,
     * and later rows of the same person in this request count on from the map. Example: with a
     * stored maximum of 4 for person 7, two new rows get 5 and 6. Rows whose CPERSONA is null keep
     * an empty sequence.
     */
    public void setcpersonatLiked(Detail pDetail, Integer cpersoVincunlada) throws Exception {
        Table tlinkperson = pDetail.findTableByName("TPERSONAVINCULACIONES");
        if (tlinkperson != null) {
            Map<Integer, Integer> assigned = new HashMap<Integer, Integer>();
            for (Record r : tlinkperson.getRecords()) {
                Field f2 = r.findFieldByName(SequenceLikendPerson.PERSON_LIKEND);
                if ((f2 != null) && (f2.getValue() == null)) {
                    f2.setValue(cpersoVincunlada);
                }
                Field f3 = r.findFieldByName("SPERSONAVINCULACION");
                Integer cpersona = r.findFieldByName(SequenceLikendPerson.PERSON)
                        .getIntegerValue();
                if ((f3 != null) && (f3.getValue() == null) && (cpersona != null)) {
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
        Integer sec = 1;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SequenceLikendPerson.hqlSECUENCIA);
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
     * There is no reverse step, and the detail is returned untouched.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
