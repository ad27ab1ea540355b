/*
 * Flags the form items whose value is zero where the item definition allows zero, then fills
 * notification fields in the Detail, all only when BANDERAELIMINAR is "0". When VALIDAR is null,
 * items and values come from ObtainItemsSri for the form in the tpdbalance table, and the form
 * sequence comes from a SQL lookup. Otherwise validarCerosManual lists the form's items by HQL and
 * takes each value from the tpddSL table or the stored statement detail. Both paths first set the
 * campoBPM field to false, set it to true when any item qualifies, and end in
 * creaCamposControlNotificacion. Reverse execution returns the Detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tformscodes;
import com.torravio.hb.persistence.gene.TformscodesKey;
import com.torravio.hb.persistence.gene.Tformslockersdetail;
import com.torravio.hb.persistence.gene.TformslockersdetailKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonstatementdetail;
import com.torravio.hb.persistence.person.TpersonstatementdetailKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class VerifyItemsSriBPM extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    /**
     * Returns the highest form sequence for a form code and person type whose validity window
     * encloses the declared period; coalesce turns "no match" into 0. The codigotributacion and
     * negociopropio filters are appended at run time only when those values are non-null.
     */
    private static final String SQL_FORMULARIOS = "select coalesce(max(scodigoformulario),0) from TCODIGOSFORMULARIODEFINICION where fhasta=:fhasta and :fvigenciadesde>=fvigenciadesde and :fvigenciahasta<=fvigenciahasta and ccodigoformulario=:ccodigoformulario AND ctipopersona=:ctipopersona ";

    /**
     * Lists the item codes (ccasillero) of one form and sequence, restricted to current rows by
     * fhasta.
     */
    private static final String HQL_RUBROS = "Select formulas.pk.ccasillero from com.torravio.hb.persistence.gene.Tlockersforms formulas where formulas.pk.fhasta=:fhasta and formulas.pk.ccodigoformulario=:codFormulario  and formulas.pk.scodigoformulario=:secuencia";

    /**
     * Name of the Detail field used as the boolean flag that is read downstream; each path resets
     * it to false before checking items.
     */
    private String campoBPM = "_SRI_RUBRO_VALOR_CERO";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        // Any other value, including null, skips every check and returns the Detail untouched.
        String bandera = pDetail.findFieldByNameCreate("BANDERAELIMINAR").getStringValue();
        if ("0".equals(bandera))
        {
            // A null VALIDAR selects the balance-table path; any non-null value selects the manual
            // path.
            Object validar = pDetail.findFieldByNameCreate("VALIDAR").getValue();
            if (validar == null)
            {
                // Without a tpdbalance table nothing is flagged and no notification fields are
                // written.
                Table tabla = pDetail.findTableByAlias("tpdbalance");
                if (tabla != null)
                {
                    String ctipopersona = pDetail.findFieldByNameCreate("CTIPOPERSONA").getStringValue();
                    String codigotributacion = pDetail.findFieldByNameCreate("CODIGOTRIBUTACION").getStringValue();
                    String negociopropio = pDetail.findFieldByNameCreate("NEGOCIOPROPIO").getStringValue();
                    pDetail.findFieldByNameCreate(campoBPM).setValue(false);
                    Integer secuenciaformulario = 0;
                    String codigoformulario = "";
                    Object formulario = null;
                    Integer cpersona = null;
                    // Each pass overwrites the form code, person, form payload and sequence, so
                    // with several records only the last record's values reach findRubros and the
                    // notification. With no records they keep their starting values ("" , null,
                    // 0).
                    for (Record rec : tabla.getRecords())
                    {
                        codigoformulario = rec.findFieldByNameCreate("CCODIGOFORMULARIO").getStringValue();
                        cpersona = (Integer) BeanManager.convertObject(rec.findFieldByNameCreate("CPERSONA").getValue(),
                                Integer.class);
                        Date fvigenciadesde = (Date) BeanManager.convertObject(
                                rec.findFieldByNameCreate("FDECLARACIONDESDE").getValue(), Date.class);
                        formulario = rec.findFieldByNameCreate("FORMULARIO").getValue();
                        Date fvigenciahasta = (Date) BeanManager.convertObject(
                                rec.findFieldByNameCreate("FDECLARACIONHASTA").getValue(), Date.class);
                        //obteniendo la secuencia formulario del formulario a procesar
                        secuenciaformulario = obtenerSecuenciaFormulario(codigoformulario, fvigenciadesde,
                                fvigenciahasta, ctipopersona, codigotributacion, negociopropio);
                    }
                    //aqui recuperamos los rubros del xml del balance/resultado.
                    Map<Integer, Object> rubros = ObtainItemsSri.getInstance().findRubros(formulario,
                            pDetail.getLanguage(), codigoformulario, secuenciaformulario, cpersona);
                    //para registrar que rubros esten permitido el valor 0.
                    Map<Integer, Integer> rubroscero = new HashMap<Integer, Integer>();
                    // The map values are Object, so each key and value is converted. Example:
                    // entry 301 -> "0.00" becomes BigDecimal 0.00; compareTo with ZERO gives 0, so
                    // 301 is recorded if its definition permits zero.
                    Iterator it = rubros.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry e = (Map.Entry) it.next();
                        Integer codigorubro = (Integer) BeanManager.convertObject(e.getKey(), Integer.class);
                        if (validaRubroCero(codigorubro, codigoformulario, secuenciaformulario, (BigDecimal) BeanManager
                                .convertObject(e.getValue(), BigDecimal.class)))
                        {
                            pDetail.findFieldByNameCreate(campoBPM).setValue(true);
                            // Key and value are the same code, so repeats collapse; RUBROS later
                            // shows values(), e.g. "[301, 405]", in HashMap order.
                            rubroscero.put(codigorubro, codigorubro);
                        }
                    }
                    //con los rubros que se permite el cero enviamos ha realizar el llenado de los campos para el envio de la notificacion.
                    creaCamposControlNotificacion(rubroscero, codigoformulario, pDetail, cpersona);
                }
            }
            else
            {
                validarCerosManual(pDetail);
            }

        }
        return pDetail;

    }

    /**
     * Looks up the current detail row for form, sequence and item; returns true only when that row
     * exists, its permitevalorcero is "1" and the value equals zero by compareTo, so 0 and 0.00
     * both count.
     */
    public boolean validaRubroCero(Integer rubro, String codigoformulario, Integer secuenciaformulario,
                                   BigDecimal valorrubro)
    {
        TformslockersdetailKey tfcdkey = new TformslockersdetailKey(codigoformulario, secuenciaformulario, rubro,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tformslockersdetail tfcd = (Tformslockersdetail) Helper.getBean(Tformslockersdetail.class, tfcdkey);
        if (tfcd != null && "1".equals(tfcd.getPermitevalorcero()) && valorrubro.compareTo(BigDecimal.ZERO) == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Each optional filter is appended and its parameter bound under the same null check, so every
     * placeholder that appears in the SQL is bound.
     */
    public Integer obtenerSecuenciaFormulario(String ccodigoformulario, Date fvigenciadesde, Date fvigenciahasta,
                                              String ctipopersona, String codigotributacion, String negociopropio)
            throws Exception
    {
        String condicioncodigotributacion = " and codigotributacion=:codigotributacion ";
        String condicionnegociopropio = " and negociopropio=:negociopropio ";
        String sqlfinal = SQL_FORMULARIOS;

        sqlfinal = addCondition(sqlfinal, condicioncodigotributacion, codigotributacion);
        sqlfinal = addCondition(sqlfinal, condicionnegociopropio, negociopropio);

        SQLQuery util = Helper.createSQLQuery(sqlfinal);
        setParameter(util, "ccodigoformulario", ccodigoformulario);
        setParameter(util, "ctipopersona", ctipopersona);
        setParameter(util, "codigotributacion", codigotributacion);
        setParameter(util, "negociopropio", negociopropio);

        util.setDate("fvigenciadesde", fvigenciadesde);
        util.setDate("fvigenciahasta", fvigenciahasta);
        // The default expiry timestamp selects the current definition rows.
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        util.setReadOnly(true);

        // The aggregate's numeric result is converted to Integer; coalesce yields 0 when no
        // definition matches.
        return (Integer) BeanManager.convertObject(util.uniqueResult(), Integer.class);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

    /**
     * Loads the current person and the form description in the Detail's language and copies them
     * into the fields the notification reads; the identification is written to both IDENTIFICACION
     * and _INFORMACIONADICIONAL_.
     */
    public void creaCamposControlNotificacion(Map<Integer, Integer> rubros, String codigformulario, Detail pDetail,
                                              Integer cpersona)
    {
        TpersonKey tpkey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson persona = (Tperson) Helper.getBean(Tperson.class, tpkey);
        pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(persona.getCtipoidentificacion());
        pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(persona.getIdentificacion());
        pDetail.findFieldByNameCreate("_INFORMACIONADICIONAL_").setValue(persona.getIdentificacion());
        pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue(persona.getNombrelegal());
        pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(persona.getCtipopersona());
        pDetail.findFieldByNameCreate("RUBROS").setValue(rubros.values().toString());
        pDetail.findFieldByNameCreate("CODIGOFORMULARIO").setValue(codigformulario);
        TformscodesKey formulariokey = new TformscodesKey(pDetail.getLanguage(), codigformulario,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tformscodes formulario = (Tformscodes) Helper.getBean(Tformscodes.class, formulariokey);
        pDetail.findFieldByNameCreate("DESCRIPCIONFORMULARIO").setValue(formulario.getDescripcion());
    }

    // Agrega la condicion solo si el parametro tiene valor
    private String addCondition(String sql, String condicion, String param)
    {
        // Example: a null codigotributacion leaves the SQL without the codigotributacion clause.
        if (param != null)
        {
            sql += condicion;
        }
        return sql;
    }

    private void setParameter(SQLQuery util, String pName, String pValue) throws Exception
    {
        if (pValue != null)
        {
            util.setString(pName, pValue);
        }
    }

    /**
     * Reads form code, person, sequence, declaration date and ANIOMES from Detail fields, then
     * checks every item of that form and sequence.
     */
    private Detail validarCerosManual(Detail pDetail) throws Exception
    {
        // -1 marks "no value found"; being non-zero, it never qualifies as an allowed zero.
        BigDecimal valorIngresado = new BigDecimal(-1);
        pDetail.findFieldByNameCreate(campoBPM).setValue(false);

        //para registrar que rubros esten permitido el valor 0.
        Map<Integer, Integer> rubroscero = new HashMap<Integer, Integer>();
        String codFormulario = pDetail.findFieldByNameCreate("CODFORMULARIO").getStringValue();
        Integer cpersona = pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue();
        Integer secuencia = pDetail.findFieldByNameCreate("SECUENCIA").getIntegerValue();
        Date fdeclaracion = (Date) BeanManager.convertObject(
                pDetail.findFieldByNameCreate("FDECLARACION").getValue(), Date.class);
        String anioMes = pDetail.findFieldByNameCreate("ANIOMES").getStringValue();

        @SuppressWarnings("deprecation")
        UtilHB rubros = new UtilHB();
        rubros.setSentence(HQL_RUBROS);
        rubros.setString("codFormulario", codFormulario);
        rubros.setInteger("secuencia", secuencia);
        rubros.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        rubros.setReadonly(true);
        List<Integer> rubrosFormularios = rubros.getList();

        // With no items nothing is flagged, but the notification fields are still filled with
        // "[]".
        if (!rubrosFormularios.isEmpty())
        {
            for (int i = 0; i < rubrosFormularios.size(); i++)
            {

                Integer codRubro = rubrosFormularios.get(i);
                // Reset per item so a value from the previous item is not reused when neither
                // source has one.
                valorIngresado = new BigDecimal(-1);
                // A value in the tpddSL table takes precedence; the stored statement detail is
                // read only when the table has none.
                Object valorDetail = devolverValorDetail(pDetail, codRubro, "tpddSL");
                if (valorDetail == null)
                {
                    // Key of the stored line: person, declaration date, form, sequence, item,
                    // ANIOMES and the current-row timestamp.
                    TpersonstatementdetailKey pk = new TpersonstatementdetailKey(cpersona, fdeclaracion, codFormulario,
                            secuencia, (Integer) BeanManager.convertObject(codRubro, Integer.class), anioMes,
                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                    Tpersonstatementdetail bean = (Tpersonstatementdetail) Helper.getBean(Tpersonstatementdetail.class,
                            pk);

                    if (bean != null)
                    {
                        valorIngresado = (BigDecimal) BeanManager.convertObject(bean.getValor(), BigDecimal.class);
                    }
                }
                else
                {
                    valorIngresado = (BigDecimal) BeanManager.convertObject(valorDetail, BigDecimal.class);
                }

                Boolean noPermiteCero = validaRubroCero(codRubro, codFormulario, secuencia, valorIngresado);
                if (noPermiteCero && valorIngresado.compareTo(BigDecimal.ZERO) == 0)
                {
                    pDetail.findFieldByNameCreate(campoBPM).setValue(true);
                    rubroscero.put((Integer) BeanManager.convertObject(codRubro, Integer.class),
                            (Integer) BeanManager.convertObject(codRubro, Integer.class));
                }
            }
        }

        creaCamposControlNotificacion(rubroscero, codFormulario, pDetail, cpersona);
        return pDetail;
    }

    /**
     * Scans every record of the aliased table, and the last record whose CCASILLERO matches wins.
     * Example: records (301, 5) then (301, 0) give 0 for item 301. Returns null when the table is
     * absent or no record matches.
     */
    public BigDecimal devolverValorDetail(Detail pDetail, Integer rubro, String alias) throws Exception
    {
        BigDecimal valor = null;
        Table tabla = pDetail.findTableByAlias(alias);
        if (tabla != null)
        {
            for (Record rec : tabla.getRecords())
            {
                Integer codigo = rec.findFieldByNameCreate("CCASILLERO").getIntegerValue();
                BigDecimal v = rec.findFieldByNameCreate("VALOR").getBigDecimalValue();
                if (codigo.compareTo(rubro) == 0)
                {
                    valor = v;
                }
            }
        }
        return valor;
    }
}
