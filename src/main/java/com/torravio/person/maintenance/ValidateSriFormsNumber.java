/*
 * For each record in "TSOLICITUD", counts the client's current SRI forms that have validation
 * status 'V'. It throws PER108 when that count is below the company parameter
 * NUMEROFORMULARIOSSRI. The person's identification is loaded only to fill in the error message.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Verifica que los formularios del SRI estén ingresados acorde con la parametrización
 */
public class ValidateSriFormsNumber extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    
    /**
     * HQL that counts a person's current balance-statement rows marked validated ('V'). Rows with
     * any other status do not count.
     */
    private static final String HQL_NUMERO_FORMULARIOS = "select count(*) from com.torravio.hb.persistence.person.Tpersonbalancesstatement formulario where formulario.pk.fhasta=:fhasta and formulario.pk.cpersona=:cpersona and formulario.estatusvalidacion='V'";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TSOLICITUD");
        if (tabla != null) {
            for (Record rec: tabla.getRecords()){
                Integer cpersona = (Integer) BeanManager.convertObject(rec.findFieldByNameCreate("CPERSONA_CLIENTE").getValue(),Integer.class);
                // The required minimum is read for the detail's company on every record.
                Integer numeroformulariossri = ParameterHelper.getInstance().obtainParameterNumber("NUMEROFORMULARIOSSRI", pDetail.getCompany());
                UtilHB utilHB = new UtilHB();
                utilHB.setSentence(HQL_NUMERO_FORMULARIOS);
                utilHB.setInteger("cpersona", cpersona);
                utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                utilHB.setReadonly(true);
                // The count is converted to Integer because an HQL count can come back as Long.
                Integer cuentaregistros = (Integer) BeanManager.convertObject(utilHB.getObject(),Integer.class);
                // For example, with the parameter at 3 and two validated forms, 2 < 3 throws;
                // three or more pass.
                if (cuentaregistros.intValue() < numeroformulariossri.intValue()){
                    // The key with the default expiry stamp selects the person's current row.
                    TpersonKey tpkey = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    Tperson tperson = (Tperson)Helper.getBean(Tperson.class, tpkey);
                    String identificacion = tperson.getIdentificacion();
                   
                    throw new TorravioException("PER108", "LA PERSONA CON IDENTIFICACIÓN {0}, NO TIENE INGRESADOS AL MENOS {1} FORMULARIOS DEL SRI",new Object[]{identificacion,numeroformulariossri});
                }
            }
        }
        return pDetail;
    }    
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }


}
