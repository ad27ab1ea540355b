/*
 * Applies the side effects of a marital-status change on a natural person's basic-data record to
 * that person's spouse. executeNormal first loads the company's codes for married, common-law and
 * widowed into instance fields. It then handles an explicit spouse replacement, if the detail asks
 * for one, and compares each record's new CESTADOCIVIL with its old value. getStatus passes a
 * change on only when the old status was married or common-law, and process then finds the active
 * spouse link and updates the spouse's status, expires the link in both directions, or both. A
 * spouse replacement also schedules a delayed background check that restores the previous link and
 * the married status if no new spouse link exists by then.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.gene.Tlinkingtype;
import com.torravio.hb.persistence.gene.TlinkingtypeKey;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 *
 * C&aacute;lculo y validaci&oacute;n del campo estado civil en una operaci&oacute;n de mantenimiento a la tabla de datos b&aacute;sicos de una persona natural.
 * Solo se procesa el cambio si el estado civil anterior era casado o uni&oacute;n libre.
 * Si el nuevo estado civil es viudo entonces se retira (actualiza) el v&iacute;nculo de las dos personas (interesado y c&oacute;nyuge)
 * y se actualiza el estado de la persona vinculada.
 * Si el nuevo estado civil es uni&oacute;n libre entonces se actualiza el estado civil del c&oacute;nyuge.
 * Cualquier otro valor actualiza el estado civil del c&oacute;nyuge y retira (actualiza) el v&iacute;nculo de las dos personas.
 *
 * Par&aacute;metro de la transacci&oacute;n en el mantenimiento: tipo de v&iacute;nculo de c&oacute;nyuges.
 */
public class ChangeMaritalSatus extends MaintenanceCommand {

    /**
     * Link-type code used when the transaction supplies no parameter for the spouse link type.
     */
    private static final String CONYUGE = "007";

    /**
     * Default status codes; obtainParametersStates replaces each one with the company parameter
     * V_CASADO, V_UNION_LIBRE or V_VIUDO when that parameter exists, so they must be loaded before
     * getStatus or process runs.
     */
    private Integer casado = 2;

    private Integer unionLibre = 5;

    private Integer viudo = 4;

    /**
     * Selects the other person in a link of the given type that is still open, meaning its end
     * date equals the default expiry timestamp.
     */
    private static final String HQL_LINKED_PERSON =
            "SELECT t.pk.cpersona_vinculada " +
            "FROM com.torravio.hb.persistence.person.Tlinkingperson t " +
            "WHERE t.pk.ctipovinculacion = :ctipovinculacion and " +
            "t.pk.cpersona=:cpersona and " +
            "t.pk.fhasta=:fhasta";

    /**
     * Single-thread scheduler owned by this command instance, used only to run the delayed spouse
     * verification after the request has finished.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/**
	 * Order matters: status codes are loaded first so that both the spouse-replacement step and
	 * the married code captured for the delayed task use the company's values.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
        Object vinculacion = getParameter();
        // The maintenance parameter is the spouse link type; when it is absent, "007" is used.
        String ctv = vinculacion != null ? (String) BeanManager.convertObject(vinculacion, String.class) : CONYUGE;

        obtainParametersStates(pDetail.getCompany());

        // Runs before the table check, so a spouse replacement is applied even when the basic-data
        // table or its CPERSONA criterion is missing.
        processSpouseChange(pDetail, ctv);

        Table tbl = pDetail.findTableByAlias("tnatinfbas0");
        Criterion c;
        Object cpersona;
        if (tbl != null) {
            c = tbl.findCriterionByName("CPERSONA");
            // Without a CPERSONA criterion the record loop is skipped and the detail is returned
            // as it is.
            if (c == null) {
                return pDetail;
            }
            // Sets _INIT_FLOW to "FALSE" unless it already holds "TRUE"; crearCamposNotificacion
            // may later set it to "TRUE" for this same detail.
            if (!"TRUE".equals(pDetail.findFieldByNameCreate("_INIT_FLOW").getValue())) {
                pDetail.findFieldByNameCreate("_INIT_FLOW").setValue("FALSE");
            }
            cpersona = c.getValue();
            for (Record r : tbl.getRecords()) {
                // If the criterion has no value, the first record's CPERSONA is used and then kept
                // for every later record, because cpersona is no longer null.
                cpersona = cpersona != null ? cpersona : r.findFieldByNameCreate("CPERSONA").getValue();
                Object obj1 = r.findFieldByNameCreate("CESTADOCIVIL").getValue();
                Object obj2 = r.findFieldByNameCreate("CESTADOCIVIL").getOldValue();

                String sestadocivilval = getStatusString(obj1);
                String sestadocivilold = getStatusString(obj2);
                // Null values become "0" first, so a record with no old and no new status is
                // skipped like any other unchanged record.
                if (sestadocivilval.compareTo(sestadocivilold) == 0) {
                    continue;
                }
                Integer cperson = (Integer) BeanManager.convertObject(cpersona.toString(), Integer.class);
                Integer maritalStatus = (Integer) BeanManager.convertObject(sestadocivilval, Integer.class);
                Integer maritalStatusOld = (Integer) BeanManager.convertObject(sestadocivilold, Integer.class);

                // getStatus returns 0 unless the old status was married or common-law. For
                // example, with the defaults, old 2 and new 4 give 4, which process treats as
                // widowhood.
                Integer cmaritalSatus = getStatus(maritalStatus, maritalStatusOld);
                Integer cpersona_vinculada = process(pDetail, cmaritalSatus, cperson, ctv);

                // One shared field is written for each changed record, so with several records the
                // last one wins; it receives null when process did nothing.
                pDetail.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(cpersona_vinculada);
            }
        }
        return pDetail;
    }

    /**
     * Each lookup is done without raising an error; a missing parameter leaves the current value
     * of the field unchanged.
     */
    public void obtainParametersStates(Integer cia) throws Exception {
        Object v_casado = ParameterHelper.getInstance().obtainParameterObjectWithOutError("V_CASADO", cia);
        casado = v_casado == null ? casado : (Integer) BeanManager.convertObject(v_casado, Integer.class);
        Object v_union_libre = ParameterHelper.getInstance().obtainParameterObjectWithOutError("V_UNION_LIBRE", cia);
        unionLibre = v_union_libre == null ? unionLibre : (Integer) BeanManager.convertObject(v_union_libre, Integer.class);
        Object v_viudo = ParameterHelper.getInstance().obtainParameterObjectWithOutError("V_VIUDO", cia);
        viudo = v_viudo == null ? viudo : (Integer) BeanManager.convertObject(v_viudo, Integer.class);

    }

    /**
     * Maps null to "0" so callers can compare and convert the result without a null check.
     */
    public String getStatusString(Object obj) throws Exception {
        obj = obj != null ? obj : Integer.valueOf(0);
        return (String) BeanManager.convertObject(obj, String.class);
    }

    /**
     * A status of 0 means there is nothing to do and null is returned. Otherwise the active spouse
     * is looked up first, and that id is returned; it is -1 when no active link exists.
     */
    public Integer process(Detail pDetail, Integer cmaritalSatus, Integer cperson, String cv) throws Exception {
        Integer linkinCperson = null;
        if (cmaritalSatus.intValue() != 0) {
            // A change to common-law only copies the new status to the spouse and leaves the link
            // open.
            if (cmaritalSatus.intValue() == unionLibre.intValue()) {
                linkinCperson = findLinkingPerson(cperson, cv);
                updateMaritalStatus(linkinCperson, cmaritalSatus);
            } else if (cmaritalSatus.intValue() == viudo.intValue()) {
                linkinCperson = findLinkingPerson(cperson, cv);
                expireLinkedPerson(pDetail, cperson, linkinCperson, cv);
                updateStatusPerson(linkinCperson);
            } else {
                linkinCperson = findLinkingPerson(cperson, cv);
                updateMaritalStatus(linkinCperson, cmaritalSatus);
                expireLinkedPerson(pDetail, cperson, linkinCperson, cv);
            }
        }
        return linkinCperson;
    }

    /**
     * compareTo on Integer compares numeric values, so codes loaded from parameters match even
     * when they are different Integer instances.
     */
    public Integer getStatus(Integer status, Integer statusOld) {
        Integer cmaritalSatus = 0;
        if (statusOld.compareTo(casado) == 0 || statusOld.compareTo(unionLibre) == 0) {
            cmaritalSatus = status;
        }
        return cmaritalSatus;
    }

    public Integer findLinkingPerson(Integer cperson, String cv) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LINKED_PERSON);
        utilHB.setString("ctipovinculacion", cv);
        utilHB.setInteger("cpersona", cperson);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        Object objLinkPerson = utilHB.getObject();
        // When no open link is found, -1 is returned; updateMaritalStatus and updateStatusPerson
        // treat -1 as "no spouse" and return without writing.
        objLinkPerson = objLinkPerson != null ? objLinkPerson.toString() : Integer.valueOf(-1);
        Integer clinkPerson = (Integer) BeanManager.convertObject(objLinkPerson, Integer.class);
        return clinkPerson;
    }

    /**
     * Looks up and expires the open link in each direction, person to spouse and spouse to person,
     * on its own.
     */
    public void expireLinkedPerson(Detail pDetail, Integer cperson, Integer clinkPerson, String ctype) throws Exception {
        boolean person1 = false;
        boolean person2 = false;

        TorravioLogger.getLogger().debug("CTIPOVINCULACION = " + ctype);
        TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cperson, clinkPerson, ctype, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tlinkingperson tlink = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);
        if (tlink != null) {
            person1 = true;
            Helper.expire(tlink);
        }
        TorravioLogger.getLogger().debug("CTIPOVINCULACION = " + ctype);
        TlinkingpersonKey tlinkedid2 = new TlinkingpersonKey(clinkPerson, cperson, ctype, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tlinkingperson tlink2 = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid2);
        if (tlink2 != null) {
            person2 = true;
            Helper.expire(tlink2);
        }

        // Notification fields are filled only when both directions existed and were expired; if
        // only one existed, that one is still expired but nothing is reported.
        if (person1 && person2) {
            crearCamposNotificacion(pDetail, cperson, clinkPerson, ctype, ctype);
        }
    }

    /**
     * The linked person is shown as the indirect party and the changed person as the direct party.
     * The fields are written only when the linked person has an assigned officer user and both
     * persons are found.
     */
    public void crearCamposNotificacion(Detail pDetail, Integer cperson, Integer clinkPerson, String ctype1, String ctype2)
            throws Exception {
        Tperson tpersonIndirecta = getDataPerson(clinkPerson);
        Tperson tpersonDirecta = getDataPerson(cperson);

        TorravioLogger.getLogger().debug("OFICIAL_NOTIFICAR: "
                + (tpersonIndirecta != null ? tpersonIndirecta.getCusuario_oficialpersona() : null));

        if (tpersonIndirecta != null && tpersonIndirecta.getCusuario_oficialpersona() != null) {
            if (tpersonDirecta != null) {

                // Setting "TRUE" here keeps executeNormal from resetting the flag to "FALSE" on
                // later calls for this detail.
                pDetail.findFieldByNameCreate("_INIT_FLOW").setValue("TRUE");

                // The two header fields carry an empty value and group the indirect and direct
                // fields that follow them.
                pDetail.findFieldByNameCreate("- - PERSONAINDIRECTA - -").setValue("");
                pDetail.findFieldByNameCreate("TIPO_IDENTIFICACIONINDIRECTA").setValue(tpersonIndirecta.getCtipoidentificacion());
                pDetail.findFieldByNameCreate("IDENTIFICACIONINDIRECTA").setValue(tpersonIndirecta.getIdentificacion());
                pDetail.findFieldByNameCreate("NOMBRESINDIRECTA").setValue(tpersonIndirecta.getNombrelegal());
                // Label has the form "code - description"; when the link type has no description
                // in the detail's language, it ends with "007 - ", for example.
                pDetail.findFieldByNameCreate("TIPO_VINCULACIONINDIRECTA").setValue(
                        ctype1 + " - " + getTypeDesc(ctype1, pDetail.getLanguage()));
                pDetail.findFieldByNameCreate("OFICIAL").setValue(tpersonIndirecta.getCusuario_oficialpersona());

                pDetail.findFieldByNameCreate("- - PERSONADIRECTA - -").setValue("");
                pDetail.findFieldByNameCreate("TIPO_IDENTIFICACIONDIRECTA").setValue(tpersonDirecta.getCtipoidentificacion());
                pDetail.findFieldByNameCreate("IDENTIFICACIONDIRECTA").setValue(tpersonDirecta.getIdentificacion());
                pDetail.findFieldByNameCreate("NOMBRESDIRECTA").setValue(tpersonDirecta.getNombrelegal());
                pDetail.findFieldByNameCreate("TIPO_VINCULACIONDIRECTA").setValue(
                        ctype2 + " - " + getTypeDesc(ctype2, pDetail.getLanguage()));
                pDetail.findFieldByNameCreate("USUARIOMODIFICADOR").setValue(
                        pDetail.getUser() + " - " + getNameUser(pDetail.getUser()));
            }
        }
    }

    public Tperson getDataPerson(Integer cperson) throws Exception {
        TpersonKey tpersonKey = new TpersonKey(cperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tperson) Helper.getBean(Tperson.class, tpersonKey);
    }

    /**
     * Returns an empty string when no open link-type row exists for the language and code.
     */
    public String getTypeDesc(String type, String cidioma) throws Exception {
        String descripcion = "";

        TlinkingtypeKey tlinkey = new TlinkingtypeKey(cidioma, type, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tlinkingtype tlink = (Tlinkingtype) Helper.getBean(Tlinkingtype.class, tlinkey);
        if (tlink != null) {
            descripcion = tlink.getDescripcion();
        }

        return descripcion;
    }

    /**
     * Resolves the user to its person and returns that person's legal name, or an empty string
     * when either lookup fails.
     */
    public String getNameUser(String user) throws Exception {
        String namePerson = "";

        TuserKey tuserKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tuser = (Tuser) Helper.getBean(Tuser.class, tuserKey);
        if (tuser != null) {
            Tperson tperson = getDataPerson(tuser.getCpersona());
            if (tperson != null) {
                namePerson = tperson.getNombrelegal();
            }
        }

        return namePerson;
    }

    /**
     * Writes only to the open basic-data row of the person; -1 and a missing row are both ignored.
     */
    public void updateMaritalStatus(Integer cpersona, Integer maritalStatus) throws Exception {
        if (cpersona == -1) {
            return;
        }
        TbasicinformationnaturalKey tnatinfoid = new TbasicinformationnaturalKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbasicinformationnatural tt = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, tnatinfoid);
        if (tt != null) {
            tt.setCestadocivil(maritalStatus);
            Helper.saveOrUpdate(tt);
        }
    }

    /**
     * Runs only when CAMBIANDO_CONYUGE is present and not "0", and when the identification type
     * and number of both the person and the current spouse are non-blank.
     */
    private void processSpouseChange(Detail pDetail, String ctipoVinculacion) {
        Field fExpiration = pDetail.findFieldByName("CAMBIANDO_CONYUGE");

        if (fExpiration == null || fExpiration.getValue() == null || "0".equals(fExpiration.getStringValue())) {
            return;
        }

        Field fTipIdPersona = pDetail.findFieldByName("TIPOIDPERSONA");
        if (isBlankField(fTipIdPersona)) {
            return;
        }

        Field fIdPersona = pDetail.findFieldByName("IDPERSONA");
        if (isBlankField(fIdPersona)) {
            return;
        }

        Field fTipIdPersonaMar = pDetail.findFieldByName("TIPOIDPERSONAC");
        if (isBlankField(fTipIdPersonaMar)) {
            return;
        }

        Field fIdPersonaMar = pDetail.findFieldByName("IDPERSONAC");
        if (isBlankField(fIdPersonaMar)) {
            return;
        }
        // Any exception in this block, including a person that is not found or a timeout parameter
        // that is not numeric, is logged and swallowed; updates made before the failure are not
        // undone here.
        try {
            Tperson tp = PersonHelper.getPersonById(fIdPersona.getStringValue(), fTipIdPersona.getStringValue());

            Tperson tpMar = PersonHelper.getPersonById(fIdPersonaMar.getStringValue(), fTipIdPersonaMar.getStringValue());

            // Puts the spouse back to the marital status held before the current one, taken from
            // the spouse's basic-data history.
            updateMaritalStatus(tpMar.getPk().getCpersona(), getLastMaritalStatus(tpMar.getPk().getCpersona()));

            // Closes the link in both directions between the person and the spouse being replaced;
            // this may also fill the notification fields.
            expireLinkedPerson(pDetail, tp.getPk().getCpersona(), tpMar.getPk().getCpersona(), ctipoVinculacion);

            Object oTimeout = ParameterHelper.getInstance().obtainParameterObjectWithOutError("V_TIMEOUT_CONYUGE", pDetail.getCompany());
            // Delay in minutes before the check, taken from V_TIMEOUT_CONYUGE, or 3 when that
            // parameter is missing.
            Integer timeout = (oTimeout == null) ? 3 : Integer.valueOf(oTimeout.toString());

            // The married code is captured now, so the delayed task uses the company value loaded
            // at the start of executeNormal.
            scheduler.schedule(new SpouseMaintenanceVerifier(tp.getPk().getCpersona(),
                    tpMar.getPk().getCpersona(),
                    ctipoVinculacion,
                    casado),
                    timeout,
                    TimeUnit.MINUTES);
        } catch (Exception e) {
            TorravioLogger.getLogger().error("Persona no encontrada", e);
        }
    }

    /**
     * Rows are ordered newest first by end date. The result is the first status, walking back in
     * time, that differs from the current one. For example, the statuses 4, 4, 2 give 2. With
     * fewer than two rows the result is 2.
     */
    private Integer getLastMaritalStatus(Integer cpersona) {
        final String hql = "from Tbasicinformationnatural o where o.pk.cpersona=:cpersona order by o.pk.fhasta desc";
        UtilHB util = new UtilHB(hql);
        util.setInteger("cpersona", cpersona);
        List<Tbasicinformationnatural> ltbin = util.getList(false);

        // The fixed 2 does not come from the married parameter, so it stays 2 even when V_CASADO
        // gives another code.
        if (ltbin.isEmpty() || ltbin.size() < 2) {
            return 2;
        }

        int index = 0;
        Tbasicinformationnatural tbin = ltbin.get(index++);
        Tbasicinformationnatural tbinOld = ltbin.get(index++);

        Integer currentMS = tbin.getCestadocivil();
        Integer lastMS = tbinOld.getCestadocivil();
        try {
            // Once the history runs out, get throws, and the status read last is kept. For
            // example, the statuses 4, 4 give 4.
            while (currentMS.intValue() == lastMS.intValue()) {
                tbinOld = ltbin.get(index++);
                lastMS = tbinOld.getCestadocivil();
            }
        } catch (Exception e) {
            // Historial agotado: se conserva el ultimo estado leido
        }
        return lastMS;
    }

    /**
     * A field counts as blank when it is missing, null, or only whitespace.
     */
    private boolean isBlankField(Field field) {
        return field == null ||
                field.getValue() == null ||
                StringUtils.isBlank(field.getStringValue());
    }

    /**
     * Sets the person status of the open person row to "002"; -1 and a missing row are ignored.
     */
    public void updateStatusPerson(Integer cpersona) throws Exception {
        if (cpersona == -1) {
            return;
        }
        TpersonKey tpersonid = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tt = (Tperson) Helper.getBean(Tperson.class, tpersonid);
        if (tt != null) {
            tt.setCestatuspersona("002");
            Helper.saveOrUpdate(tt);
        }
    }

    /**
     * No reverse action is defined; the detail is returned unchanged.
     */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

    /**
     * Tarea diferida: si la persona no tiene un c&oacute;nyuge vigente, restaura el v&iacute;nculo anterior
     * y el estado civil casado de ambas personas.
     */
    private class SpouseMaintenanceVerifier implements Runnable {
        private final Integer cpersona;
        private final Integer cpersonaMar;
        String cTipoVinculacion;
        Integer cEstatusCivilCasado;

        public SpouseMaintenanceVerifier(
                Integer cpersona,
                Integer cpersonaMar,
                String cTipoVinculacion,
                Integer cEstatusCivilCasado) {
            this.cpersona = cpersona;
            this.cpersonaMar = cpersonaMar;
            this.cTipoVinculacion = cTipoVinculacion;
            this.cEstatusCivilCasado = cEstatusCivilCasado;
        }

        /**
         * Runs on the scheduler thread, outside the request, so it opens its own session, commits
         * or rolls back its own transaction, and always closes the session.
         */
        @Override
        public void run() {
            TorravioLogger.getLogger().info("Inicio de la tarea programada para verificar el cambio de conyuge de la persona " + cpersona);
            Helper.setSession(HbSession.getInstance().openSession());
            try {
                Helper.beginTransaction();
                procesSopuceVerifier();
                Helper.commitTransaction();
            } catch (Exception e) {
                TorravioLogger.getLogger().error("Problemas al verificar el cambio de conyuge", e);
                Helper.rollbackTransaction();
            } finally {
                Helper.closeSession();
            }
        }

        /**
         * The first query checks whether the person already has any open link of this type, to any
         * person.
         */
        private void procesSopuceVerifier() throws Exception {
            UtilHB util = new UtilHB("from Tlinkingperson o where o.pk.cpersona=:cpersona and o.pk.fhasta=:fhasta and o.pk.ctipovinculacion=:ctipovinculacion");
            util.setInteger("cpersona", cpersona);
            util.setString("ctipovinculacion", cTipoVinculacion);
            util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<Tlinkingperson> ltlp = util.getList(false);
            // A new spouse link already exists, so the previous one is left closed.
            if (!ltlp.isEmpty()) {
                return;

            }
            TorravioLogger.getLogger().info("Se ha detectado que no se cambió el conyuge de la"
                    + "persona " + cpersona + "... se vuelve al conyuge anterior = " + cpersonaMar);
            // Finds the latest link from the person to the former spouse, whatever its end date,
            // and reopens it by setting its end date back to the default expiry timestamp.
            util = new UtilHB("from Tlinkingperson o where o.pk.cpersona=:cpersona "
                    + "and o.pk.ctipovinculacion=:ctipovinculacion and o.pk.cpersona_vinculada=:cpersonaMar order by o.pk.fhasta desc");
            util.setInteger("cpersona", cpersona);
            util.setInteger("cpersonaMar", cpersonaMar);
            util.setString("ctipovinculacion", cTipoVinculacion);
            ltlp = util.getList(false);
            if (!ltlp.isEmpty()) {
                Tlinkingperson tlp = ltlp.get(0);
                tlp.getPk().setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Helper.saveOrUpdate(tlp);
            }
            // The same query is reused with the two ids swapped, to reopen the reverse link from
            // the former spouse to the person.
            util.setInteger("cpersona", cpersonaMar);
            util.setInteger("cpersonaMar", cpersona);
            ltlp = util.getList(false);
            if (!ltlp.isEmpty()) {
                Tlinkingperson tlp = ltlp.get(0);
                tlp.getPk().setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Helper.saveOrUpdate(tlp);
            }

            // Both persons get the married code captured when the task was scheduled, even if one
            // of them held common-law before the change.
            Tbasicinformationnatural tbin = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, new TbasicinformationnaturalKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            if (tbin != null) {
                tbin.setCestadocivil(cEstatusCivilCasado);
                Helper.saveOrUpdate(tbin);
            }

            tbin = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, new TbasicinformationnaturalKey(cpersonaMar, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            if (tbin != null) {
                tbin.setCestadocivil(cEstatusCivilCasado);
                Helper.saveOrUpdate(tbin);
            }
        }
    }
}
