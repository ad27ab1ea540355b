/*
 * Computes a PATRIMONIO value from the capitalsocial column of TJURIDICOBALANCEGENERAL and stores
 * it through the Tpatrimonyperson entity. executeNormal reads the balance rows at the default
 * expiry date for the CPERSONA field of the detail. It takes the capital of the row with the
 * latest FBALANCEGENERAL and passes it to insertarPatrimonio. That method updates the current
 * Tpatrimonyperson row when its value differs, or creates one when the person has none. Nothing is
 * written when no balance row matches, and executeReverse returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tpatrimonyperson;
import com.torravio.hb.persistence.person.TpatrimonypersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class InsertHeritageLegalPerson extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Both queries filter on fhasta equal to ApplicationDates.getDefaultExpiryDate(), so only rows
     * carrying that expiry date are read.
     */
    private static String sqlVerCapital = "select capitalsocial, FBALANCEGENERAL from "
            + "TJURIDICOBALANCEGENERAL where cpersona=:cpersona and fhasta=:fhasta";
    private static String sqlVerPatrimonio = "select tpp.PATRIMONIO from TPERSONAPATRIMONIO tpp where "
            + "fhasta=:fhasta and cpersona=:cpersona";
    /**
     * Reset to null at the start of every executeNormal call. It holds the chosen capital and
     * stays null when no balance row matches.
     */
    public BigDecimal patrimonio;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Helper.flushTransaction();
        patrimonio = null;
        SQLQuery sqlRCapital = Helper.getSession().createSQLQuery(sqlVerCapital);
        sqlRCapital.setString("cpersona", pDetail.findFieldByNameCreate("CPERSONA").getStringValue());
        sqlRCapital.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

        @SuppressWarnings("unchecked")
		List<Object[]> lCapital = sqlRCapital.list();
        if (!lCapital.isEmpty()) {
            // With a single row its capital is used as is. With several rows, the loop below keeps
            // the capital of the row with the latest FBALANCEGENERAL.
            if (lCapital.size() == 1) {
                Object[] obj = (Object[]) lCapital.get(0);
                patrimonio = (BigDecimal) obj[0];

            } else {
                Object[] obj = (Object[]) lCapital.get(0);
                Date fechaOficial = (Date) BeanManager.convertObject(obj[1], Date.class);
                patrimonio = (BigDecimal) obj[0];
                for (int i = 1; i < lCapital.size(); i++) {
                    Object[] obj1 = (Object[]) lCapital.get(i);
                    Date fecha = (Date) BeanManager.convertObject(obj1[1], Date.class);
                    // The test passes only when fecha is strictly later, so on equal dates the row
                    // that came first in the list is kept. Example: rows (100, day 1), (250, day
                    // 3), (180, day 3) give 250.
                    if (fecha.compareTo(fechaOficial) == 1) {
                        fechaOficial = fecha;
                        patrimonio = (BigDecimal) obj1[0];
                    }
                }
            }
        }

        // When no balance row exists there is no write at all, and any stored PATRIMONIO is left
        // as it was.
        if (this.patrimonio != null) {
            this.insertarPatrimonio(pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue(), this.patrimonio,
                    pDetail.getAccountingDate());
        }

        return pDetail;
    }

    /**
     * Reads the PATRIMONIO of the person's row at the default expiry date. uniqueResult expects at
     * most one such row. A null result sends control to the insert branch, and a non-null result
     * to the compare-and-update branch.
     */
    private void insertarPatrimonio(Integer cper, BigDecimal patrimonio, Date fcontable) throws Exception {
        SQLQuery sqlVerificarPatrimonio = Helper.getSession().createSQLQuery(sqlVerPatrimonio);
        sqlVerificarPatrimonio.setInteger("cpersona", cper.intValue());
        sqlVerificarPatrimonio.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        Object valorPatrimonio = sqlVerificarPatrimonio.uniqueResult();

        if (valorPatrimonio != null) {
            valorPatrimonio = (valorPatrimonio == null ? "-1" : valorPatrimonio);

            BigDecimal vPatrimonio = (BigDecimal) BeanManager.convertObject(valorPatrimonio, BigDecimal.class);
            // BigDecimal.compareTo ignores scale, so 100 and 100.00 count as equal and no update
            // is written.
            if (vPatrimonio.compareTo(patrimonio) != 0) {
                // The row is loaded by person and default expiry timestamp, then overwritten with
                // the new amount and the accounting date.
                TpatrimonypersonKey pkPatrimonio = new TpatrimonypersonKey(cper, ApplicationDates.getDefaultExpiryTimestamp());

                Tpatrimonyperson bean = (Tpatrimonyperson) Helper.getBean(Tpatrimonyperson.class, pkPatrimonio);

                bean.setPatrimonio(patrimonio);
                bean.setFactualizacion(fcontable);
                Helper.saveOrUpdate(bean);
            }

        } else {
            // No stored row exists. A new one is keyed by person and default expiry timestamp,
            // starts at the database timestamp and carries the accounting date as its update date.
            TpatrimonypersonKey pkPatrimonio = new TpatrimonypersonKey(cper, ApplicationDates
                    .getDefaultExpiryTimestamp());
            Tpatrimonyperson nRPatrimonio = new Tpatrimonyperson(pkPatrimonio, ApplicationDates.getInstance()
                    .getDataBaseTimestamp(), patrimonio, fcontable);
            nRPatrimonio.setFactualizacion(fcontable);
            Helper.saveOrUpdate(nRPatrimonio);
        }
    }

    /**
     * Reversal does nothing, so a value written by executeNormal stays in place.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
