/*
 * Builds a paged report of natural persons ('NAT') whose most recent data verification falls on or
 * before a given date. execute fetches the TCONSULTAREPORTEPARAMETROS table and passes it to
 * consultaInf. consultaInf reads filter values from the detail, appends one SQL condition per
 * non-null filter through valCriterion, binds only the parameters whose placeholders appear in the
 * query text and runs it as a native query. Each result row becomes a record of five PARAMETRO
 * fields through completeDetail, and valCriterion appends its conditions to the query text held in
 * an instance field.
 */
package com.torravio.person;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

public class LastVerificationDate extends QueryCommand {

    // identificacion, nombrelegal, cnivelinformacion, descripcion, fverificacion
    private String sqlVerificacionFecha = "select p.identificacion, "
                                                  + " p.nombrelegal, v1.cnivelinformacion, n1.descripcion, v1.fverificacion"
                                                  + " from tpersonaverificaciondatos v1, tnivelesinformacion n1, tpersona p"
                                                  + " where  v1.cnivelinformacion = n1.cnivelinformacion"
                                                  + " and v1.ctipopersona = n1.ctipopersona"
                                                  + " and n1.fhasta = :fhasta"
                                                  + " and p.cpersona = v1.cpersona"
                                                  + " and p.ctipopersona = v1.ctipopersona"
                                                  + " and p.fhasta = :fhasta"
                                                  + " and v1.fverificacion <= :fverificacion1"
                                                  + " and v1.ctipopersona = 'NAT' and v1.fverificacion = (select max(fverificacion)"
                                                  + " from tpersonaverificaciondatos v2"
                                                  + " where v2.cpersona = v1.cpersona "
                                                  + " and v2.ctipopersona = v1.ctipopersona) ";

    private static final String F_VERIFICACION = "FVERIFICACION";

    /*
     * (non-Javadoc)
     * @see
     * com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management
     * .Detail)
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // The table must be present, since it supplies the paging values and receives the results.
        Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        consultaInf(pDetail, table);
        return pDetail;
    }

    private void consultaInf(Detail pDetail, Table tabla) throws Exception {
        // FVERIFICACION serves twice: as the required upper bound for :fverificacion1 and, when
        // non-null, as the exact-day filter read again below.
        Date fverificacion = (Date) BeanManager.convertObject(pDetail.findFieldByName(F_VERIFICACION).getValue(),
                Date.class);
        String ident = (String) BeanManager.convertObject(pDetail.findFieldByName("IDENTIFICACION").getValue(),
                String.class);

        // Each filter field must exist in the detail, and only a non-null value adds its
        // condition; LIKE patterns are used as given, with no wildcards added here.
        valCriterion(pDetail, "IDENTIFICACION", "and p.identificacion like :ident ");

        String nomleg = (String) BeanManager.convertObject(pDetail.findFieldByName("NOMBREL").getValue(), String.class);
        
        valCriterion(pDetail, "NOMBREL", "and p.nombrelegal like :nomleg ");
        
        Integer codniv = (Integer) BeanManager.convertObject(pDetail.findFieldByName("CNIVELINFORMACION").getValue(), Integer.class);
        
        valCriterion(pDetail, "CNIVELINFORMACION", "and v1.cnivelinformacion = :codniv ");
        
        String descniv = (String) BeanManager.convertObject(pDetail.findFieldByName("DESCRINIV").getValue(), String.class);
        
        valCriterion(pDetail, "DESCRINIV", "and n1.descripcion like :descniv ");
        
        Date crifecha = (Date) BeanManager.convertObject(pDetail.findFieldByName(F_VERIFICACION).getValue(), Date.class);
        
        // trunc drops the time part of the stored value so it can equal a date-only parameter.
        valCriterion(pDetail, "FVERIFICACION", "and trunc(v1.fverificacion) = :crifecha ");
        
        SQLQuery sql = Helper.getSession().createSQLQuery(this.sqlVerificacionFecha);
        sql.setDate("fverificacion1", fverificacion);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // Each parameter is bound only when its placeholder was appended above; indexOf > 0 works
        // because no placeholder starts the query text.
        if (this.sqlVerificacionFecha.indexOf(":ident") > 0) {
            sql.setString("ident", ident);
        }
        if (this.sqlVerificacionFecha.indexOf(":nomleg") > 0) {
            sql.setString("nomleg", nomleg);
        }
        if (this.sqlVerificacionFecha.indexOf(":codniv") > 0) {
            sql.setInteger("codniv", codniv);
        }
        if (this.sqlVerificacionFecha.indexOf(":descniv") > 0) {
            sql.setString("descniv", descniv);
        }
        if (this.sqlVerificacionFecha.indexOf(":crifecha") > 0) {
            sql.setDate("crifecha", crifecha);
        }

        sql.setReadOnly(true);
        // Paging example: page 3 with 20 requested records skips 40 rows; page 1 or lower starts
        // at the first row.
        if (tabla.getPageNumber() > 1) {
            sql.setFirstResult((tabla.getPageNumber() - 1) * tabla.getRequestedRecords());
        }
        // Caps the result at the requested page size.
        sql.setMaxResults(tabla.getRequestedRecords());
        // Existing records are removed so the table holds only this page.
        tabla.clearRecords();

        @SuppressWarnings("unchecked")
        List<Object> resultadoFecha = sql.list();

        if (!resultadoFecha.isEmpty()) {
            for (int i = 0; i < resultadoFecha.size(); i++) {
                Object[] fec = (Object[]) resultadoFecha.get(i);
                completeDetail(fec, tabla);
            }
        }
    }

    /**
     * Appends auxSql when the named detail field has a non-null value; an empty string still
     * counts as a value.
     */
    private void valCriterion(Detail pDetail, String control, String auxSql) {

        if (pDetail.findFieldByName(control).getValue() != null) {
            this.sqlVerificacionFecha += auxSql;
        }
    }

    /**
     * @param Objeto
     * @param table
     */
    private void completeDetail(Object[] Objeto, Table table) throws Exception {
        // Maps result columns by position: identification, legal name, level code, level
        // description and verification date become PARAMETRO1 to PARAMETRO5.
        Record record = new Record();
        Field ident = new Field("PARAMETRO1", (String) BeanManager.convertObject(Objeto[0], String.class));
        record.addField(ident);
        Field nomble = new Field("PARAMETRO2", (String) BeanManager.convertObject(Objeto[1], String.class));
        record.addField(nomble);
        Field cnivinfo = new Field("PARAMETRO3", (Integer) BeanManager.convertObject(Objeto[2], Integer.class));
        record.addField(cnivinfo);
        Field descniv = new Field("PARAMETRO4", (String) BeanManager.convertObject(Objeto[3], String.class));
        record.addField(descniv);
        Field fverificacion = new Field("PARAMETRO5", (Timestamp) BeanManager.convertObject(Objeto[4], Timestamp.class));
        record.addField(fverificacion);
        table.addRecord(record);
    }

}
