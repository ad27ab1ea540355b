/*
 * Derives a PATRIMONIO value from TNATURALINGRESOSEGRESOS as the monthly total of rows marked 'A'
 * minus the total of rows marked 'P', and stores it through the Tpatrimonyperson entity.
 * executeNormal runs both sums for the CPERSONA field and rejects a negative result with error
 * PER028. It then passes the value to insertarPatrimonio, keyed by the CPERSONA_CT field.
 * insertarPatrimonio updates the person's row at the default expiry timestamp when its value
 * differs, or creates that row when none exists. executeReverse returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tpatrimonyperson;
import com.torravio.hb.persistence.person.TpatrimonypersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

public class InsertHeritageNaturalPerson extends MaintenanceCommand {

    /**
     * SQL sum yields null when no row matches, so each result is replaced with zero before it is
     * converted.
     */
    private static String sqlActivos = "select sum(montomensual) from TNATURALINGRESOSEGRESOS pa where "
            + "pa.CPERSONA=:cpersona and pa.FHASTA=:fhasta and pa.ingresoegreso in('A')";
    private static String sqlPasivos = "select sum(montomensual) from TNATURALINGRESOSEGRESOS pa where "
            + "pa.CPERSONA=:cpersona and pa.FHASTA=:fhasta and pa.ingresoegreso in('P')";
    private static String sqlVerPatrimonio = "select tpp.PATRIMONIO from TPERSONAPATRIMONIO tpp where "
            + "fhasta=:fhasta and cpersona=:cpersona";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Helper.flushTransaction();
        SQLQuery sqlRActivos = Helper.getSession().createSQLQuery(sqlActivos);
        sqlRActivos.setString("cpersona", pDetail.findFieldByNameCreate("CPERSONA").getStringValue());
        sqlRActivos.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        Object valorAct = sqlRActivos.uniqueResult();
        // A null sum becomes the Integer 0, which goes through the same BigDecimal conversion as a
        // real sum.
        valorAct = (valorAct == null ? 0 : valorAct);

        SQLQuery sqlRPasivos = Helper.getSession().createSQLQuery(sqlPasivos);
        sqlRPasivos.setString("cpersona", pDetail.findFieldByNameCreate("CPERSONA").getStringValue());
        sqlRPasivos.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        Object valorPas = sqlRPasivos.uniqueResult();
        valorPas = (valorPas == null ? 0 : valorPas);

        BigDecimal vA = (BigDecimal) BeanManager.convertObject(valorAct, BigDecimal.class);
        BigDecimal vP = (BigDecimal) BeanManager.convertObject(valorPas, BigDecimal.class);
        // Example: 'A' rows summing 1500 and 'P' rows summing 400 give 1100. With no 'P' rows the
        // result is 1500.
        BigDecimal patrimonio = vA.subtract(vP);

        // Zero is accepted. A strictly negative difference, such as 300 minus 500, throws before
        // anything is written.
        if (patrimonio.compareTo(BigDecimal.ZERO) == -1) { throw new TorravioException("PER028",
                "EL PATRIMONIO NO PUEDE SER NEGATIVO", new Object[] {}); }

        // The sums used the CPERSONA field, but the stored row is keyed by the CPERSONA_CT field
        // of the same detail.
        this.insertarPatrimonio(pDetail.findFieldByNameCreate("CPERSONA_CT").getIntegerValue(), patrimonio,
                pDetail.getAccountingDate());

        return pDetail;
    }

    /**
     * Reads the PATRIMONIO stored for the person at the default expiry date. A null result leads
     * to an insert, and a non-null result to an update only when the amount changed.
     */
    private void insertarPatrimonio(Integer cper, BigDecimal patrimonio, Date fcontable) throws Exception {
        SQLQuery sqlVerificarPatrimonio = Helper.getSession().createSQLQuery(sqlVerPatrimonio);
        sqlVerificarPatrimonio.setInteger("cpersona", cper.intValue());
        sqlVerificarPatrimonio.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        Object valorPatrimonio = sqlVerificarPatrimonio.uniqueResult();

        if (valorPatrimonio != null) {
            valorPatrimonio = (valorPatrimonio == null ? "-1" : valorPatrimonio);

            BigDecimal vPatrimonio = (BigDecimal) BeanManager.convertObject(valorPatrimonio, BigDecimal.class);
            // compareTo ignores scale, so an unchanged amount such as 1100 against 1100.00 causes
            // no write.
            if (vPatrimonio.compareTo(patrimonio) != 0) {
                TpatrimonypersonKey pkPatrimonio = new TpatrimonypersonKey(cper, ApplicationDates.getDefaultExpiryTimestamp());

                // The row is loaded by person and default expiry timestamp, then given the new
                // amount and the accounting date as its update date.
                Tpatrimonyperson bean = (Tpatrimonyperson) Helper.getBean(Tpatrimonyperson.class, pkPatrimonio);

                bean.setPatrimonio(patrimonio);
                bean.setFactualizacion(fcontable);
                Helper.saveOrUpdate(bean);
            }

        } else {
            // No stored row exists. A new entity is created with the database timestamp as its
            // start and the accounting date as its update date.
            TpatrimonypersonKey pkPatrimonio = new TpatrimonypersonKey(cper, ApplicationDates
                    .getDefaultExpiryTimestamp());
            Tpatrimonyperson nRPatrimonio = new Tpatrimonyperson(pkPatrimonio, ApplicationDates.getInstance()
                    .getDataBaseTimestamp(), patrimonio, fcontable);
            nRPatrimonio.setFactualizacion(fcontable);
            Helper.saveOrUpdate(nRPatrimonio);
        }
    }

    /**
     * Reversal is a no-op and leaves the stored PATRIMONIO untouched.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
