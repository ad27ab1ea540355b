/*
 * Checks an entered patrimony amount against the stored record. It reads CPERSONA and PATRIMONIO
 * from the request's fields and looks up the person's current TPERSONAPATRIMONIO row. A nonzero
 * amount is rejected when no row exists; otherwise the request is returned unchanged.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;

/**
 * Verifica el patrimonio de una persona, muestra un error si se ingresa un valor de patrimonio distinto de cero y la
 * persona no tiene patrimonio registrado
 * 
 * 
 */
public class ObtainHeritagePerson extends QueryCommand {

    /**
     * Only the current row counts, the one whose fhasta equals the default expiry date.
     */
    private static String sqlVerPatrimonio = "select tpp.PATRIMONIO from TPERSONAPATRIMONIO tpp "
            + "where fhasta=:fhasta and cpersona=:cpersona ";

    public Detail execute(Detail pDetail) throws Exception {

        Integer cper = pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue();
        BigDecimal patrimonio = pDetail.findFieldByNameCreate("PATRIMONIO").getBigDecimalValue();

        SQLQuery sqlVerificarPatrimonio = Helper.getSession().createSQLQuery(sqlVerPatrimonio);
        sqlVerificarPatrimonio.setInteger("cpersona", cper);
        sqlVerificarPatrimonio.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

        // Hibernate's uniqueResult returns null when no row matches and throws when more than one
        // row does.
        Object valorPatrimonio = sqlVerificarPatrimonio.uniqueResult();

        // Zero is allowed in every case: 0 with no stored row passes, while 500 with no stored row
        // raises PER020.
        if (valorPatrimonio == null && patrimonio.compareTo(Constant.BD_ZERO) != 0) {
            throw new TorravioException("PER020", "ERROR EN INGRESO DE VALOR DE PATRIMONIO", new Object[] {});
        }

        return pDetail;
    }

}
