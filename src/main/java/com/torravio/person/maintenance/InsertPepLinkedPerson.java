/*
 * When the person given as the CPERSONA criterion already has an active public-exposure row, each
 * linked person in the request is added to or removed from that list, has their status updated,
 * and gets a notification mail. executeNormal drives the flow: verificarPEP gates it, then for
 * each record insertPep writes the Tpublicexpositionperson and Tperson rows. correo then fills a
 * cloned Detail through fieldsMessageSend and setearDetailCorreo, which mandarCorreo submits as a
 * separate transaction. A row counts as active when its fhasta equals
 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.general.maintenance.BuildNotificationMessage;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.TpublicexpositionpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.ExecuteTransactionCancel;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

public class InsertPepLinkedPerson extends MaintenanceCommand {

    /**
     * Stored as the circular value of each new public-exposure row that insertPep writes.
     */
    private String circular = "PEPS";

    /**
     * Notification name passed to correo for both link and unlink mails.
     */
    private String nombreNot = "INGRESO PEP";

    /**
     * Selects only the name, because verificarPEP uses the result just to test whether any active
     * row exists for an identification, whatever its document type.
     */
    private String sqlPublica = "select nombre "
            + "from com.torravio.hb.persistence.person.Tpublicexpositionperson tep "
            + "where tep.pk.identificacion = :identificacion " + "and tep.pk.fhasta = :fhasta";

    public Detail executeNormal(Detail detail) throws Exception {
        Table tbl = detail.findTableByName("TPERSONAVINCULACIONES");
        Date fcontable = detail.getAccountingDate();
        // The person in the CPERSONA criterion alone decides whether any record is processed.
        Object cpersonaVincular = tbl.findCriterionByName("CPERSONA").getValue();
        // If that person has no active public-exposure row, nothing is written or sent and the
        // detail is returned unchanged.
        if (this.verificarPEP((Integer) BeanManager.convertObject(cpersonaVincular, Integer.class))) {
            // The four texts are read for the company once per call, before the loop, and reused
            // for every record.
            String messageLink = ParameterHelper.getInstance().obtainParameterText("MAIL_LINK", detail.getCompany());
            String messageUnLink = ParameterHelper.getInstance().obtainParameterText("MAIL_UNLINK", detail.getCompany());
            String estatusActivo = ParameterHelper.getInstance().obtainParameterText("ESTATUS_ACTIVO", detail.getCompany());
            String estatusInactivo = ParameterHelper.getInstance().obtainParameterText("ESTATUS_INACTIVO", detail.getCompany());
            if (tbl != null) {
                // Recorro cada uno de los records para persistir cada uno y notificar por correo
                for (Record r : tbl.getRecords()) {
                    Integer cpersona = r.findFieldByNameCreate("CPERSONA_VINCULADA").getIntegerValue();
                    Object version = r.findFieldByNameCreate("VERSIONCONTROL").getValue();
                    // A missing VERSIONCONTROL counts as 0 and takes the link branch; only exactly
                    // -1 selects the unlink branch. Example: null gives 0, so link; "-1" gives -1,
                    // so unlink.
                    Integer v = version == null ? 0
                            : ((Integer) BeanManager.convertObject(version, Integer.class)).intValue();
                    if (v.compareTo(-1) != 0) {
                        // Link branch: adds the linked person to the list if they are absent, and
                        // sets the ESTATUS_INACTIVO parameter text as their status.
                        this.insertPep(cpersona,
                                       (Timestamp) BeanManager.convertObject(fcontable, Timestamp.class),
                                       estatusInactivo,
                                       false);
                        this.correo(detail, messageLink, nombreNot, cpersona);
                    } else {
                        // Unlink branch: expires the linked person's active row, if any, and sets
                        // the ESTATUS_ACTIVO parameter text as their status.
                        this.insertPep(cpersona,
                                       (Timestamp) BeanManager.convertObject(fcontable, Timestamp.class),
                                       estatusActivo,
                                       true);
                        this.correo(detail, messageUnLink, nombreNot, cpersona);
                    }
                }
            }
        }
        return detail;
    }

    /**
     * Does nothing when the person has no current Tperson row. Otherwise the status is set and
     * saved in both modes, even when no list row is added or expired. For example, eliminar false
     * with an existing row only changes the status.
     */
    public void insertPep(Integer cpersona, Timestamp fcontable, String estatusPersona, Boolean eliminar) throws Exception {
        TpersonKey beanPK = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson bean = (Tperson) Helper.getBean(Tperson.class, beanPK);
        if (bean != null) {
            // The key uses the database date as start, document type 29 and the default expiry as
            // end. These are the same type and end date that buscarPublica filters on, so a row
            // inserted here is found there later.
            TpublicexpositionpersonKey beanPublicPK = new TpublicexpositionpersonKey(ApplicationDates.getDBDate(),
                                                                                     bean.getIdentificacion(),
                                                                                     bean.getCtipopersona(), 29,
                                                                                     ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tpublicexpositionperson beanPublic = this.buscarPublica(bean.getIdentificacion());
            if (beanPublic == null && !eliminar) {
                Tpublicexpositionperson beanNewPublic = new Tpublicexpositionperson(beanPublicPK, fcontable, this.circular,
                                                                                    bean.getNombrelegal());
                Helper.saveOrUpdate(beanNewPublic);
            }
            if (beanPublic != null && eliminar) {
                Helper.expire(beanPublic);
            }
            bean.setCestatuspersona(estatusPersona);
            Helper.saveOrUpdate(bean);
        }
    }

    public void correo(Detail detail, String message, String nombreNotificacion, Integer cpersona) throws Exception {
        // The notification fields below are written to newdetail, the result of cloneMe, and not
        // directly to the caller's detail.
        Detail newdetail = detail.cloneMe();
        newdetail = this.fieldsMessageSend(cpersona, newdetail);
        newdetail.findFieldByNameCreate("_MESSAGEKEY").setValue(message);
        newdetail.findFieldByNameCreate("_NOTIFICATION_").setValue(nombreNotificacion);
        newdetail.findFieldByNameCreate("_AUT_ESTADO").setValue("NOTIFICAR");
        newdetail.findFieldByNameCreate("_BPMEND").setValue("1");
        // fillMessage receives the detail with the four fields above already set, together with
        // this command's parameter, and its result is what gets sent.
        this.mandarCorreo(this.setearDetailCorreo(newdetail));
    }

    public Detail setearDetailCorreo(Detail detail) throws Exception {
        BuildNotificationMessage bnm = new BuildNotificationMessage();
        return bnm.fillMessage(detail, this.getParameter());
    }

    /**
     * Leaves detail untouched if the person has no current row. Branch and office are looked up
     * under detail's company. AGENCIA joins the branch code and name, then the office code and
     * name; for example, branch 3 "Centro" and office 12 "Norte" give "3 - Centro  12 - Norte",
     * with two spaces between the halves.
     */
    public Detail fieldsMessageSend(Integer cpersona, Detail detail) {
        TpersonKey beanPK = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson bean = (Tperson) Helper.getBean(Tperson.class, beanPK);
        if (bean != null) {
            detail.findFieldByNameCreate("IDENTIFICACION").setValue(bean.getIdentificacion());
            detail.findFieldByNameCreate("NOMBRE").setValue(bean.getNombrelegal());
            // obtine datos de oficina para envio de correo
            TbranchKey branchKey = new TbranchKey(bean.getCsucursal_ingreso(), detail.getCompany(),
                                                  ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tbranch branch = (Tbranch) Helper.getBean(Tbranch.class, branchKey);
            String desSucursal = branch.getNombre();
            TofficeKey officeKey = new TofficeKey(bean.getCoficina_ingreso(), detail.getCompany(),
                                                  ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Toffice office = (Toffice) Helper.getBean(Toffice.class, officeKey);
            String desOffi = office.getNombre();
            String agencia = bean.getCsucursal_ingreso() + " - " + desSucursal + "  " + bean.getCoficina_ingreso() + " - "
                    + desOffi;
            detail.findFieldByNameCreate("AGENCIA").setValue(agencia);
        }
        return detail;
    }

    private void mandarCorreo(Detail pDetail) throws Exception {
        ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
        // Sends the built detail as a separate transaction through ExecuteTransactionCancel with
        // fixed codes; the log line is written only if execute returns without throwing.
        executeTransactionCancel.execute(pDetail, "04", "7430", "01");
        TorravioLogger.getLogger().error("SE ENVIO EL CORREO");
    }

    private Boolean verificarPEP(Integer cpersona) {
        // If no current person row exists, id stays null and the query still runs with a null
        // identification.
        String id = null;
        com.torravio.hb.persistence.person.TpersonKey tpersonKey = new com.torravio.hb.persistence.person.TpersonKey(cpersona,
                                                                                                                   ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson person = (com.torravio.hb.persistence.person.Tperson) Helper.getBean(com.torravio.hb.persistence.person.Tperson.class,
                                                                                    tpersonKey);
        if (person != null) {
            id = person.getIdentificacion();
        }
        UtilHB util = new UtilHB();
        util.setSentence(this.sqlPublica);
        util.setString("identificacion", id);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Object> n = util.getList(false);
        // The result is true as soon as one active row matches; the row contents are not used.
        return !n.isEmpty();
    }

    /**
     * Unlike verificarPEP, restricts the search to document type 29. Returns the first match or
     * null, so with several matches only the first one is expired.
     */
    private Tpublicexpositionperson buscarPublica(String identificacion) {
        UtilHB util = new UtilHB();
        util.setSentence("from com.torravio.hb.persistence.person.Tpublicexpositionperson tep "
                + "where tep.pk.identificacion = :identificacion " + "and tep.pk.fhasta = :fhasta and tep.pk.ctipodocumentopersona = 29");
        util.setString("identificacion", identificacion);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Object> n = util.getList(false);
        return n.isEmpty() ? null : (Tpublicexpositionperson) n.get(0);
    }

    /**
     * Reversal changes nothing: list rows, person status and mails already sent stay as they are.
     */
    public Detail executeReverse(Detail detail) {
        return detail;
    }

}
