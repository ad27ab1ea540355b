/*
 * Copies the attributes needed for a person's risk rating from stored person rows into detail
 * fields, failing when a required one is null. executeNormal converts CPERSONA_RIESGO to an
 * Integer and reads the person row keyed with the default expiry timestamp. It copies economic
 * activity, country, opening purpose and person type through putValue, then runs control-list
 * checks in findControlList. It separately reads the natural additional-information row to copy
 * the birth province. When CPERSONA_RIESGO is null, the detail is returned without changes.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.person.validate.VerifyPersonBlacklistsMatches;
import com.torravio.processor.maintenance.MaintenanceCommand;

/* 
 * 
 * Objetivo: Carga en el detalle los campos necesarios para generar el riesgo de la persona.
 * Requiere: CPERSONA_RIESGO. 
 * Modifica: Campos del detalle. 
 * Devuelve: Detalle procesado. 
 */
public class SetFieldsRisk extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {

        Object cpersona = detail.findFieldByNameCreate("CPERSONA_RIESGO").getValue();
        // Pending changes in the current transaction are flushed before the lookups below.
        Helper.flushTransaction();
        if (cpersona != null) {

            // TABLA DE CLIENTE
            TpersonKey personKey = new TpersonKey((Integer) BeanManager.convertObject(cpersona, Integer.class),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson personBean = (Tperson) Helper.getBean(Tperson.class, personKey);
            if (personBean != null) {
                // Each putValue call throws PER123 on a null value, so the first missing attribute
                // stops the method and names that attribute in the message. Fields set before it
                // stay in the detail.
                detail = this.putValue("_ECONOMIC_ACTIVITY", personBean.getCactividad(), detail, "ACT, ECONÓMINCA");
                detail = this.putValue("_NATIONALITY", personBean.getCpais(), detail, "NACIONALIDAD");
                detail = this.putValue("_COMERCIAL_RELATION", personBean.getCrazonapertura_finalidad(), detail,
                        "RELACIÓN COMERCIAL");
                detail = this.putValue("_TYPE_PERSON", personBean.getCtipopersona(), detail, "TIPO DE PERSONA");

                // Control-list checks run only when the person row exists.
                detail = this.findControlList((Integer) BeanManager.convertObject(cpersona, Integer.class), detail,
                        personBean);

            }

            // TABLA INFORMACION ADICIONAL NATURAL
            TadditionalinformationnaturalKey infadPK = new TadditionalinformationnaturalKey((Integer) BeanManager
                    .convertObject(cpersona, Integer.class), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // This lookup does not depend on the person row, so a natural additional-information
            // row alone still yields _PROVINCE_BORN; a missing row adds nothing and raises no
            // error.
            Tadditionalinformationnatural infadBean = (Tadditionalinformationnatural) Helper.getBean(
                    Tadditionalinformationnatural.class, infadPK);
            if (infadBean != null) {
                detail = this.putValue("_PROVINCE_BORN", infadBean.getCprovincia_nacimiento(), detail,
                        "PROVINCIA NACIMIENTO");
            }

        }
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {

        return detail;
    }

    /* 
     * 
     * Objetivo: verificar la variable y agregar si tiene valor.
     * Requiere: variable , campo del detalle, detalle y nombre de la variable (para el mensaje de error). 
     * Modifica: el campo del detalle.
     * Devuelve: retorna el detalle.
     */
    public Detail putValue(String Campo, Object Valor, Detail pDetail, String name) {
        // A null value counts as a missing risk parameter, and name fills the {0} placeholder, for
        // example "NACIONALIDAD" when the country is null.
        if (Valor != null) {
            pDetail.findFieldByNameCreate(Campo).setValue(Valor);
        } else {
            throw new TorravioException("PER123", "LA PERSONA NO CUMPLE CON TODOS LOS PARÁMETROS PARA GENERAR EL " +
                    "RIESGO, FALTANTE: {0}", new Object[] { name });
        }
        return pDetail;
    }
    
    /* 
     * 
     * Objetivo: buscar en las lista de control : consep, ofac, pep_person y si la persona tiene vinculacion con alguno de ellos.
     * Requiere: variable cpersona, el detalle y la persona 
     * Modifica: nada.
     * Devuelve: detalle.
     */
    
    public Detail findControlList(Integer cpersona, Detail det, Tperson personBean) throws Exception {
        VerifyPersonBlacklistsMatches verifyControlList = new VerifyPersonBlacklistsMatches();
        
        // The PEP check uses only the identification and runs before the natural basic-information
        // lookup, so it runs even when no such row exists.
        verifyControlList.validatePep(det, personBean.getIdentificacion());
        
        TbasicinformationnaturalKey basicPK = new TbasicinformationnaturalKey(
                cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbasicinformationnatural basicBean = (Tbasicinformationnatural) Helper
                .getBean(Tbasicinformationnatural.class, basicPK);
        // Without a natural basic-information row, the name-based OFAC and CONSEP checks are
        // skipped.
        if (basicBean == null) {
            return det;
        }
        // Null name parts become empty strings, so the list checks always receive non-null
        // arguments.
        String pnombre = (basicBean.getPrimernombre() == null) ? "" : basicBean.getPrimernombre();
        String snombre = (basicBean.getSegundonombre() == null) ? "" : basicBean.getSegundonombre();
        String apellidop = (basicBean.getApellidopaterno() == null) ? "" : basicBean.getApellidopaterno();
        String apellidom = (basicBean.getApellidomaterno() == null) ? "" : basicBean.getApellidomaterno();
        
        verifyControlList.validateOfac(det, pnombre, snombre, apellidop, apellidom);
        
        // CONSEP gets both the name parts and the identification, while the OFAC check gets names
        // only.
        verifyControlList.validateConsep(det, pnombre, snombre, apellidop, apellidom,personBean.getIdentificacion());
        
        return det;
    }

}
