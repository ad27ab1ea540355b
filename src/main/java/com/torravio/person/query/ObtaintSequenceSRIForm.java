/*
 * Finds the highest current sequence of a form definition for the request's form code, person
 * type, tax code, own-business flag and declaration window. It stores that sequence and the
 * declaration's validation status on the detail. It then fills the table aliased "tpddSL" with one
 * page of the form's boxes, each with the person's declared value. execute calls obtenerSecuencia,
 * obtenerEstatus and verificarExistencia in that order before obtenerRubros. When the sequence is
 * zero, the table is absent or the form has no boxes in the detail's language, it throws PER107
 * instead of paging.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpersonbalancesstatement;
import com.torravio.hb.persistence.person.TpersonbalancesstatementKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

@SuppressWarnings("unchecked")
public class ObtaintSequenceSRIForm extends QueryCommand {

    /**
     * coalesce turns "no matching definition" into 0 instead of null, which execute treats as a
     * missing form. The declaration window must lie inside the definition's validity range.
     * obtenerSecuencia appends the tax code and own-business conditions after this text.
     */
    private static final String SQL_FORMULARIOS = "select coalesce(max(scodigoformulario),0) from TCODIGOSFORMULARIODEFINICION where fhasta=:fhasta and :fvigenciadesde>=fvigenciadesde and :fvigenciahasta<=fvigenciahasta and ccodigoformulario=:ccodigoformulario AND ctipopersona=:ctipopersona ";

    /**
     * The correlated subquery gives one row per box of the form, with VALOR null when the person
     * declared nothing for that box, date, sequence and year-month. The date is compared as
     * 'yyyy-mm-dd' text, so the bound FDECLARACION string must use that format.
     */
    private static final String SQL_RUBROS = "select f.CCASILLERO, f.DESCRIPCION, (select t.VALOR from TPERSONADECLARACIONDETALLE t where t.cpersona=:cpersona  "
            + "and to_char(t.fdeclaracion,'yyyy-mm-dd') = :fdeclaracion "
            + "and t.CCODIGOFORMULARIO=:codigoFormulario and t.SCODIGOFORMULARIO=:secuencia "
            + "and t.aniomes=:anioMes "
            + "and t.CCASILLERO=f.CCASILLERO and fhasta=:fhasta) "
            + "VALOR from TCASILLEROSFORMULARIOS f where f.cidioma=:idioma AND f.CCODIGOFORMULARIO=:codigoFormulario "
            + "AND f.SCODIGOFORMULARIO= :secuencia AND f.FHASTA=:fhasta order by f.CCASILLERO";

    /**
     * Counts the current boxes of a form sequence in one language; verificarExistencia turns the
     * count into a flag.
     */
    private static final String VERIFICA_RUBROS = "select coalesce(count(f.CCASILLERO),0) from TCASILLEROSFORMULARIOS f where f.cidioma=:idioma AND f.CCODIGOFORMULARIO=:codigo "
            + "AND f.SCODIGOFORMULARIO=:secuencia AND f.FHASTA=:fhasta ";

    /**
     * Listed in the same order as the select list of SQL_RUBROS.
     */
    private static final String[] COLUMNS = { "CCASILLERO", "DESCRIPCION", "VALOR" };

    @Override
    public Detail execute(Detail detail) throws Exception {
        ScrollableResults rs;

        Table tbl = detail.findTableByAlias("tpddSL");
        Integer cpersona = detail.findFieldByNameCreate("CPERSONA").getIntegerValue();
        Date fdeclaracion = (Date) BeanManager.convertObject(detail.findFieldByNameCreate("FDECLARACION").getValue(), Date.class);
        String ccodigoformulario = detail.findFieldByNameCreate("CODFORMULARIO").getStringValue();
        String periodo = detail.findFieldByNameCreate("CPERIODO").getStringValue();
        // Besides returning the sequence, obtenerSecuencia writes it into the SECUENCIA field.
        Integer secuencia = obtenerSecuencia(detail, ccodigoformulario);

        // The status is written before the checks below, so ESTATUS is set on the detail even when
        // PER107 is thrown.
        String estatus = obtenerEstatus(cpersona, ccodigoformulario, secuencia, fdeclaracion);
        detail.findFieldByNameCreate("ESTATUS").setValue(estatus);
        Boolean band = verificarExistencia(detail.getLanguage(), ccodigoformulario, secuencia);

        // For example, a sequence of 0 produced by the coalesce in SQL_FORMULARIOS sends control
        // to the exception, whatever the other two tests give.
        if ((secuencia.compareTo(0) != 0) && (tbl != null) && (band)) {
            rs = obtenerRubros(secuencia, ccodigoformulario, detail, tbl);
            new ScrollToPage(rs, tbl, COLUMNS);
        } else {
            // {0} receives the form code and {1} the period, in that order.
            throw new TorravioException("PER107", "EL FORMULARIO {0}, PARA EL PERÍODO {1}, NO TIENE RUBROS PARAMETRIZADOS ", new Object[] {
                    ccodigoformulario, periodo });
        }

        return detail;
    }

    /**
     * A null param still adds a condition, " is null", instead of leaving the column unfiltered.
     * For example, codigotributacion "X" appends " and codigotributacion= :codigotributacion",
     * while null appends " and codigotributacion is null".
     */
    private String addCondition(String sql, String condicion, String param, String tipo) {
        if (param != null) {
            sql += condicion + "= " + tipo;
        } else {
            sql += condicion + " is null";
        }
        return sql;
    }

    public Integer obtenerSecuencia(Detail detail, String ccodigoformulario) {

        final String condicioncodigotributacion = " and codigotributacion";
        final String condicionnegociopropio = " and negociopropio";

        String ctipopersona = detail.findFieldByNameCreate("TIPOPERSONA").getStringValue();
        String codigotributacion = detail.findFieldByNameCreate("CTRIBUTACION").getStringValue();
        String negociopropio = detail.findFieldByNameCreate("NPROPIO").getStringValue();
        Date fvigenciadesde = (Date) BeanManager.convertObject(detail.findFieldByNameCreate("FDECLARACIONDESDE").getValue(), Date.class);
        Date fvigenciahasta = (Date) BeanManager.convertObject(detail.findFieldByNameCreate("FDECLARACIONHASTA").getValue(), Date.class);

        String sqlfinal = SQL_FORMULARIOS;

        sqlfinal = addCondition(sqlfinal, condicioncodigotributacion, codigotributacion, ":codigotributacion");
        sqlfinal = addCondition(sqlfinal, condicionnegociopropio, negociopropio, ":negociopropio");

        SQLQuery util = Helper.createSQLQuery(sqlfinal);
        util.setString("ccodigoformulario", ccodigoformulario);
        util.setString("ctipopersona", ctipopersona);
        util.setDate("fvigenciadesde", fvigenciadesde);
        util.setDate("fvigenciahasta", fvigenciahasta);
        // Binding fhasta to the default expiry timestamp limits the match to current definitions.
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        // Bound only when non-null, because only then did addCondition put the named placeholder
        // into the SQL.
        if (codigotributacion != null) {
            util.setString("codigotributacion", codigotributacion);
        }
        if (negociopropio != null) {
            util.setString("negociopropio", negociopropio);
        }

        Object sec = util.uniqueResult();
        // uniqueResult runs a second time here, so SECUENCIA receives the raw database value,
        // while the method returns the first result converted to Integer.
        detail.findFieldByNameCreate("SECUENCIA").setValue(util.uniqueResult());
        return (Integer) BeanManager.convertObject(sec, Integer.class);
    }

    /**
     * Builds the paged box query for the table. Language, form code, sequence and expiry select
     * the boxes, and date, year-month and person select the declared values.
     */
    public ScrollableResults obtenerRubros(Integer secuencia, String codigoFormulario, Detail detail, Table tbl) {

        SQLQuery sqlRubros = Helper.createSQLQuery(SQL_RUBROS);
        sqlRubros.setString("idioma", detail.getLanguage());
        sqlRubros.setString("codigoFormulario", codigoFormulario);
        sqlRubros.setInteger("secuencia", secuencia);
        sqlRubros.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        sqlRubros.setString("fdeclaracion", detail.findFieldByNameCreate("FDECLARACION").getStringValue());
        sqlRubros.setString("anioMes", detail.findFieldByNameCreate("ANIOMES").getStringValue());
        sqlRubros.setInteger("cpersona", detail.findFieldByNameCreate("CPERSONA").getIntegerValue());

        ScrollableResults rs = null;

        sqlRubros.setReadOnly(true);
        // For example, page 3 with 20 requested records starts at row 40, and page 1 starts at row
        // 0. At most 21 rows are fetched, one beyond the page size.
        if (tbl.getPageNumber() > 1) {
            sqlRubros.setFirstResult((tbl.getPageNumber() - 1) * tbl.getRequestedRecords());
        }
        sqlRubros.setMaxResults(tbl.getRequestedRecords() + 1);
        rs = sqlRubros.scroll();

        return rs;
    }

    /**
     * Reads the statement record by its full key, ending in the default expiry timestamp. It
     * returns an empty string when no record exists.
     */
    public String obtenerEstatus(Integer cpersona, String codFormulario, Integer secuencia, Date fdeclaracion) {
        String estatus = "";
        TpersonbalancesstatementKey pk = new TpersonbalancesstatementKey(cpersona, codFormulario, secuencia, fdeclaracion,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tpersonbalancesstatement bean = (Tpersonbalancesstatement) Helper.getBean(Tpersonbalancesstatement.class, pk);
        if (bean != null) {
            estatus = bean.getEstatusvalidacion();
        }
        return estatus;
    }

    /**
     * Returns false when the form sequence has no current boxes in the given language, and true
     * for any positive count.
     */
    public Boolean verificarExistencia(String idioma, String codigo, Integer secuencia) {
        Boolean band = false;
        SQLQuery verificar = Helper.createSQLQuery(VERIFICA_RUBROS);
        verificar.setString("idioma", idioma);
        verificar.setString("codigo", codigo);
        verificar.setInteger("secuencia", secuencia);
        verificar.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Integer rubros = (Integer) BeanManager.convertObject(verificar.uniqueResult(), Integer.class);
        return rubros.compareTo(0) == 0 ? band : true;
    }

    /**
     * Nothing is undone in reverse; the detail comes back unchanged.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }
}
