/*
 * Checks a submitted form declaration for one person against the locker rules configured for that
 * form and, when every check passes, marks the declaration as validated. executeNormal first
 * confirms that each required locker has a value, either stored or in the request's tpddSL table.
 * comprobarOperaciones then evaluates each locker formula with a JavaScript engine after
 * substituting locker values, and cambiarEstatus records the outcome. The checks share two
 * instance fields: mensajeError collects the messages and permiteValidacion drops to false on any
 * failure, so cambiarEstatus must run after every check. Throughout, a value in the request table
 * takes priority over a stored detail row.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.gene.Tformslockersdetail;
import com.torravio.hb.persistence.person.Tpersonbalancesstatement;
import com.torravio.hb.persistence.person.TpersonbalancesstatementKey;
import com.torravio.hb.persistence.person.Tpersonstatementdetail;
import com.torravio.hb.persistence.person.TpersonstatementdetailKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class SaveCalculatedFields extends MaintenanceCommand{
   
    /**
     * Loads every locker definition of one form version whose fhasta equals the default expiry
     * timestamp, ordered by locker code so formulas are checked in a fixed order.
     */
    private static final String HQL_FORMULAS = "from com.torravio.hb.persistence.gene.Tformslockersdetail formulas "
                                                  +"where formulas.pk.fhasta=:fhasta "
                                                  +"and formulas.pk.ccodigoformulario=:codFormulario "
                                                  +" and formulas.pk.scodigoformulario=:secuencia "
                                                  +"order by formulas.pk.ccasillero ";
    
    /**
     * Fetches stored value rows for one person, declaration date, form, month and locker; the date
     * is compared as yyyy-mm-dd text, so the bound parameter must use that format.
     */
    private static final String HQL_RUBROS_INGRESADOS = "from com.torravio.hb.persistence.person.Tpersonstatementdetail tpdd "
                                                          +"WHERE tpdd.pk.cpersona= :cpersona and to_char(tpdd.pk.fdeclaracion,'yyyy-mm-dd') = :fdeclaracion "
                                                          +"and tpdd.pk.ccodigoformulario=:codFormulario "
                                                          +"and tpdd.pk.scodigoformulario=:secuencia "
                                                          +"and tpdd.pk.aniomes=:anioMes "
                                                          +"and tpdd.pk.fhasta=:fhasta "
                                                          +"and tpdd.pk.ccasillero=:ccasillero";


    /**
     * Selects only the locker codes flagged requerido=1 for the form version, in ascending order.
     */
    private static final String HQL_REQUERIDOS = "select detalle.pk.ccasillero from  com.torravio.hb.persistence.gene.Tformslockersdetail detalle "
                                                  +"where detalle.pk.ccodigoformulario= :codFormulario "
                                                  +"and detalle.pk.scodigoformulario= :secuencia "
                                                  +"and detalle.pk.fhasta=:fhasta "
                                                  +"and requerido=1 "
                                                  +"order by detalle.pk.ccasillero asc";
    
    /**
     * Each failed check appends one line after this header, and executeNormal copies the full text
     * into CAMPOERROR at the end.
     */
    public String mensajeError = "FORMULARIO GUARDADO \n";
    
    /**
     * Starts true and any failed check sets it false; cambiarEstatus marks the declaration
     * validated only while it is still true.
     */
    public Boolean permiteValidacion = true;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        String codFormulario = pDetail.findFieldByNameCreate("CODFORMULARIO").getStringValue();
        Integer cpersona = pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue();
        // FDECLARACION is converted to java.sql.Date because it forms part of the detail and
        // statement keys built below.
        Date fdeclaracion = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FDECLARACION").getValue(), Date.class);
        Integer secuenciaformulario = pDetail.findFieldByNameCreate("SECUENCIA").getIntegerValue();
        String anioMes = pDetail.findFieldByNameCreate("ANIOMES").getStringValue();
        Helper.flushTransaction();
        Boolean bandRequeridos = false;
        // The codes come back as untyped query results, so each one is converted to String and
        // then to Integer for the key.
        List<Object> lst = validarRequeridos(codFormulario, secuenciaformulario, cpersona, fdeclaracion, anioMes, pDetail);
        ArrayList<String> lstfaltantes = new ArrayList<String>();
        if(!lst.isEmpty()){
            for(int i = 0;i < lst.size();i++){
                String codigoRubro = (String)BeanManager.convertObject(lst.get(i), String.class); 
                TpersonstatementdetailKey pk = new TpersonstatementdetailKey(cpersona,fdeclaracion, codFormulario, secuenciaformulario, (Integer)BeanManager.convertObject(codigoRubro, Integer.class), anioMes, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Tpersonstatementdetail bean = (Tpersonstatementdetail)Helper.getBean(Tpersonstatementdetail.class, pk);
                Boolean bandR = devolverRubroDetail(pDetail,codigoRubro);
                // A required locker counts as missing only when it has neither a stored detail row
                // nor a CCASILLERO entry in the request table; for example, required codes 101 and
                // 102, with 101 stored and 102 submitted, produce no error.
                if(bean == null && !bandR ){
                    bandRequeridos = true;
                   
                    lstfaltantes.add(codigoRubro);
                }
            }
        }
        // Missing lockers only add a message and block validation; the formula checks below still
        // run.
        if(bandRequeridos){
            mensajeError+= "NO SE HAN INGRESADO TODOS LOS RUBROS REQUERIDOS "+ lstfaltantes.toString()+" PARA EL FORMULARIO "+codFormulario+"\n";
            permiteValidacion = false;
    }
    // The order matters: cambiarEstatus reads permiteValidacion, so it must follow both checks,
    // and CAMPOERROR is written last so it carries every message.
    comprobarOperaciones(codFormulario, pDetail, cpersona, fdeclaracion, secuenciaformulario, anioMes);
    cambiarEstatus(cpersona,codFormulario,secuenciaformulario,fdeclaracion,pDetail);
    pDetail.findFieldByNameCreate("CAMPOERROR").setValue(mensajeError);
        return pDetail;
    }

    /**
     * Evaluates the formula of each configured locker that has one and skips lockers whose formula
     * is null; any failure adds a message and blocks validation.
     */
    public void comprobarOperaciones(String codFormulario, Detail detail,Integer cpersona,Date fdeclaracion,Integer secuencia,String anioMes) throws Exception{    
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FORMULAS);
        utilHB.setString("codFormulario",codFormulario);
        utilHB.setInteger("secuencia", secuencia);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        
        List<Tformslockersdetail> formularios =  utilHB.getList(false);
        
        // An empty definition list counts as a failure, so a form with no configured lockers can
        // never be validated.
        if(!formularios.isEmpty()){
            for(Tformslockersdetail frm : formularios){
                Integer codRubro = frm.getPk().getCcasillero();
                String formula = frm.getFormula();
                String comparador = frm.getCondicion();
                Object valor = frm.getResultado();
                if(formula != null){
                    
                    // The key uses the default expiry timestamp, so only the current stored row is
                    // found.
                    TpersonstatementdetailKey pk = new TpersonstatementdetailKey(cpersona,fdeclaracion, codFormulario, secuencia, (Integer)BeanManager.convertObject(codRubro, Integer.class), anioMes, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    Tpersonstatementdetail bean = (Tpersonstatementdetail)Helper.getBean(Tpersonstatementdetail.class, pk);
                    
                    // With a stored row present, verificarFormulas can fall back to the stored
                    // value when the request has none.
                    if(bean != null){
                        verificarFormulas(detail, codRubro, cpersona, fdeclaracion, secuencia, anioMes, formula, comparador, codFormulario, valor, bean);
                 }else{
                     // Without a stored row, the check runs only when the request carries a value;
                     // a locker absent from both places is left unchecked and does not fail here.
                     Boolean vd = true;
                     BigDecimal valorDetail = devolverValorDetail(detail,codRubro);
                     if(valorDetail != null){
                          vd = validarValores(detail,formula,valorDetail,comparador,valor,cpersona,(String)BeanManager.convertObject(fdeclaracion, String.class),codFormulario,secuencia,anioMes);
                     }
                     if(!vd){
                         mensajeError+="EL RUBRO "+codRubro+" NO PUEDE SER VALIDADO. POR FAVOR REVISAR LOS VALORES INGRESADOS. \n";
                         permiteValidacion = false;
                     }
                 }
                }
            }
        }else{
            mensajeError+="EL FORMULARIO "+codFormulario+" NO TIENE PARAMETRIZADAS LAS FÓRMULAS DE VALIDACIÓN . \n";
            permiteValidacion = false;
        }
    }
    
    /**
     * Validates one locker that has a stored row, using the request value if there is one and the
     * stored value otherwise; only one of vv and vd is computed, and the other stays true so it
     * cannot cause a failure.
     */
    public void verificarFormulas(Detail detail,Integer codRubro,Integer cpersona,Date fdeclaracion,Integer secuencia,String anioMes,String formula,
                                  String comparador,String codFormulario,Object valor,Tpersonstatementdetail bean) throws Exception{
        Boolean vv = true;
        Boolean vd = true;
        BigDecimal valorDetail = devolverValorDetail(detail,codRubro);
        if(valorDetail != null){
             vd = validarValores(detail,formula,valorDetail,comparador,valor,cpersona,(String)BeanManager.convertObject(fdeclaracion, String.class),codFormulario,secuencia,anioMes);
        }else{
            BigDecimal valorIngresado = (BigDecimal) BeanManager.convertObject(bean.getValor(), BigDecimal.class);
            vv = validarValores(detail,formula,valorIngresado,comparador,valor,cpersona,(String)BeanManager.convertObject(fdeclaracion, String.class),codFormulario,secuencia,anioMes);
        }
        
        if(!vv || !vd){
            mensajeError+="EL RUBRO "+codRubro+" NO PUEDE SER VALIDADO. POR FAVOR REVISAR LOS VALORES INGRESADOS. \n";
            permiteValidacion = false;
        }
    }
    
    /**
     * Returns true only when the evaluated formula satisfies verificarFormula; any exception
     * thrown while substituting, evaluating or comparing is swallowed and yields false.
     */
    public Boolean validarValores(Detail pDetail,String formula,BigDecimal valorComparar,String comparador,
                                  Object resultadoComparacion,Integer cpersona,String fdeclaracion,String codFormulario,Integer secuencia,String anioMes) throws Exception{
        Boolean band = false;
        Integer iva = ParameterHelper.getInstance().obtainParameterNumber("IVA", pDetail.getCompany());
        
        // The IVA parameter is read as a whole percentage and turned into a fraction; for example,
        // 12 becomes 0.12.
        BigDecimal ivaT = ((BigDecimal)BeanManager.convertObject(iva, BigDecimal.class)).divide(Constant.BD_ONE_HUNDRED);
        
        // Locker codes are substituted before the IVA text is replaced, because devolverFormula
        // treats the letters I, V and A as separators and copies them through unchanged.
        formula = devolverFormula(formula,pDetail,cpersona,fdeclaracion,codFormulario,secuencia,anioMes);
        
        formula = formula.replaceAll("IVA", (String)BeanManager.convertObject(ivaT, String.class));
        
        // A new engine is created on each call, and this same engine also evaluates the operation
        // and the comparison expressions built in verificarFormula.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        try{
            Object r = engine.eval(formula);
            Boolean esbigdecimal = false;
            BigDecimal valorcalculado = BigDecimal.ZERO;
            // A formula containing a comparison evaluates to a boolean; any other result is parsed
            // as a number and rounded half up to two decimals, so 74.995 becomes 75.00.
            if(!"false".equals(r.toString()) && !"true".equals(r.toString())){
                valorcalculado = new BigDecimal(r.toString());
                valorcalculado = valorcalculado.setScale(2,BigDecimal.ROUND_HALF_UP);
                esbigdecimal = true;
            }
            
            // The left-hand side of the substituted formula is evaluated on its own and also
            // rounded to two decimals; for example, "50.00+25.00>70.00" gives the operation
            // "50.00+25.00", which evaluates to 75.00.
            String operacion = devolverOperacion(formula,pDetail,cpersona,fdeclaracion,codFormulario,secuencia,anioMes);
            BigDecimal resoperacion = (BigDecimal) BeanManager.convertObject(engine.eval(operacion), BigDecimal.class);
            resoperacion =  resoperacion.setScale(2,BigDecimal.ROUND_HALF_UP);
            band = verificarFormula(band, formula, valorComparar, comparador, resultadoComparacion, r, engine, esbigdecimal, valorcalculado,resoperacion);  
        }catch(Exception e){
        }
        return band;
    }
    
    // Replaces each locker code in the formula with its value, except the CONSTANTESRI constant.
    public String devolverFormula(String formula,Detail pDetail,Integer cpersona,String fdeclaracion,String codFormulario,Integer secuencia,String anioMes) throws Exception{
        String variable = "";
        String nucadena = "";
        // i and index only track whether the scan is inside a token; index is -1 between tokens.
        int i = 0;
        int index = -1;
        // Tokens equal to this parameter keep their literal text instead of being looked up;
        // BigDecimal.equals is used, so the scale must match as well as the value.
        BigDecimal constante =  (BigDecimal) BeanManager.convertObject(ParameterHelper.getInstance().obtainParameterNumber("CONSTANTESRI", pDetail.getCompany()), BigDecimal.class);
        for(char a : formula.toCharArray()){
            // Any character outside this set, such as a digit or a dot, belongs to a locker code
            // token; a character in the set ends the current token and is copied as it is.
            if("()*+-/<>=IVA ".indexOf(a) == -1){
                index = index == -1 ? i : index;
                variable+= a;
            }else{
                if(index != -1){
                    
                    if(((BigDecimal) BeanManager.convertObject(variable, BigDecimal.class)).equals(constante)){
                        nucadena+= variable;
                    }else{
                        // obtenerValor may return null, and string concatenation then writes the
                        // text null into the formula.
                        nucadena+=obtenerValor(variable,pDetail,cpersona,fdeclaracion,codFormulario,secuencia,anioMes);
                    }
                    variable = "";
                }
                index = -1;
                nucadena += a;
            }
            i++;
        }
        // Handles a token that runs to the end of the formula; for example, "101+102" with values
        // 50.00 and 25.00 becomes "50.00+25.00".
        nucadena+=(variable.length()>0 ? (((BigDecimal) BeanManager.convertObject(variable, BigDecimal.class)).equals(constante)) ? variable : obtenerValor(variable,pDetail,cpersona,fdeclaracion,codFormulario,secuencia,anioMes) : "");
        return nucadena;
     }
    
    // Returns the part of the formula before the first '<', '>' or space.
    public String devolverOperacion(String formula,Detail pDetail,Integer cpersona,String fdeclaracion,String codFormulario,Integer secuencia,String anioMes) throws Exception{
        String variable = "";
        String nucadena = "";
        int i = 0;
        int index = -1;
        for(char a : formula.toCharArray()){
            if("()*+-/<>=IVA ".indexOf(a) == -1){
                index = index == -1 ? i : index;
                variable+= a;
            }else{
                if(index != -1){
                    // Tokens are copied unchanged, because the formula passed in has already had
                    // its values substituted.
                    nucadena+=variable;
                    variable = "";
                }
                if("<> ".indexOf(a) != -1){
                    return nucadena;
                }
                index = -1;
                nucadena += a;
            }
            i++;
        }
        // A formula with no stop character is returned whole.
        nucadena+=(variable.length()>0 ? variable : "");
        return nucadena;
     }

    
    /**
     * Looks up one locker value in the request's tpddSL table first and then in the stored detail
     * rows; returns null when neither has it.
     */
    public BigDecimal obtenerValor(String ccasillero,Detail pDetail,Integer cpersona,String fdeclaracion,String codFormulario,Integer secuencia,String anioMes) throws Exception{
        BigDecimal valor = null;
        valor = devolverValorDetail(pDetail, (Integer) BeanManager.convertObject(ccasillero, Integer.class));
        if(valor == null){
            UtilHB rubrosIngresados = new UtilHB();
            rubrosIngresados.setSentence(HQL_RUBROS_INGRESADOS);
            rubrosIngresados.setInteger("cpersona",cpersona);
            rubrosIngresados.setInteger("ccasillero",(Integer) BeanManager.convertObject(ccasillero, Integer.class));
            rubrosIngresados.setString("anioMes",anioMes);
            rubrosIngresados.setString("fdeclaracion",fdeclaracion);
            rubrosIngresados.setString("codFormulario",codFormulario);
            rubrosIngresados.setInteger("secuencia",secuencia);
            rubrosIngresados.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            rubrosIngresados.setReadonly(true);
            List<Tpersonstatementdetail> lst = rubrosIngresados.getList(false);
            if(!lst.isEmpty()){
                // If several stored rows match, the value of the last one returned is kept.
                for(Tpersonstatementdetail detalle : lst){
                    valor = detalle.getValor();
                }
            }
        }
        
        return valor;
    
    }
    
    /**
     * Decides pass or fail for one formula. A formula containing '<' or '>' is a condition: when
     * it holds, the entered value is compared with the configured result, or with the absolute
     * operation value when no result is configured, and when it does not hold the locker passes
     * only if its entered value is zero. Any other formula compares its result, taken as an
     * absolute value when numeric, with the entered value.
     */
    public Boolean verificarFormula(Boolean band,String formula,BigDecimal valorComparar,String comparador,
                                  Object resultadoComparacion,Object r,ScriptEngine engine,Boolean esbigdecimal,BigDecimal valorcalculado,BigDecimal resoperacion) throws ScriptException{
        Boolean result = (Boolean)BeanManager.convertObject(!esbigdecimal ? r : valorcalculado, Boolean.class);
        if(formula.contains("<") || formula.contains(">")){
            if(result) {
                Boolean res = false;
                if(resultadoComparacion == null && resoperacion != null){
                    // '=' is rewritten to '==' so that the JavaScript engine compares instead of
                    // assigning; other comparators such as '>=' pass through unchanged.
                    comparador = comparador.compareTo("=") == 0 ? "==":comparador;
                    // Example: an entered value of 75.00, comparator "=" and operation value
                    // -75.00 give "75.00==75.00", which is true.
                    String expresion = (String)BeanManager.convertObject(valorComparar, String.class) + comparador 
                            + (String)BeanManager.convertObject(resoperacion.abs(), String.class);
                    res = (Boolean)BeanManager.convertObject(engine.eval(expresion), Boolean.class);
                }else{
                    comparador = comparador.compareTo("=") == 0 ? "==":comparador;
                    String expresion = (String)BeanManager.convertObject(valorComparar, String.class) + comparador 
                                       + (String)BeanManager.convertObject(resultadoComparacion, String.class);
                    res = (Boolean)BeanManager.convertObject(engine.eval(expresion), Boolean.class);
                }
                
                if(res){band=true;}
            }else{
                // compareTo is used so that 0 and 0.00 both count as zero.
                if(BigDecimal.ZERO.compareTo(valorComparar) == 0 ){
                    band=true;
                    
                }
            }
        }else{
            comparador = comparador.compareTo("=") == 0 ? "==":comparador;
            // Example: a computed value of 75.00, comparator ">=" and entered value 70 give
            // "75.00>=70", which is true.
            String expresion = (String)BeanManager.convertObject((!esbigdecimal) ? r : valorcalculado.abs(), String.class) 
                             + comparador + (String)BeanManager.convertObject(valorComparar, String.class);
            
            Boolean res = (Boolean)BeanManager.convertObject(engine.eval(expresion), Boolean.class);
            if(res){band=true;}
        }
        return band;
    }
    /**
     * Performs the same comparison as the non-condition branch of verificarFormula, but uses the
     * computed value without taking its absolute value.
     */
    public Boolean verificarFormulaSinCondiciones(Boolean band,String formula,BigDecimal valorComparar,String comparador,
                                  Object resultadoComparacion,Object r,ScriptEngine engine,Boolean esbigdecimal,BigDecimal valorcalculado) throws ScriptException{
            comparador = comparador.compareTo("=") == 0 ? "==":comparador;
            String expresion = (String)BeanManager.convertObject((!esbigdecimal) ? r : valorcalculado, String.class) 
                             +comparador+(String)BeanManager.convertObject(valorComparar, String.class);
            
            Boolean res = (Boolean)BeanManager.convertObject(engine.eval(expresion), Boolean.class);
            if(res){band=true;}
        return band;
    }
    
    /**
     * Returns the required locker codes for the form; only codFormulario, secuencia and the
     * default expiry timestamp are bound to the query.
     */
    public List<Object> validarRequeridos(String codFormulario, Integer secuencia, Integer cpersona, Date fdeclaracion, String anioMes,Detail pDetail) throws Exception {
        UtilHB requeridos = new UtilHB();
        requeridos.setSentence(HQL_REQUERIDOS);
        requeridos.setString("codFormulario",codFormulario);
        requeridos.setInteger("secuencia", secuencia);
        requeridos.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        requeridos.setReadonly(true);
        return requeridos.getList(false);
        
    }
    
    /**
     * Compares codes as strings, so "101" and "0101" are treated as different; returns true on the
     * first match and false when the request has no tpddSL table.
     */
    public Boolean devolverRubroDetail(Detail pDetail,String rubro) throws Exception {
        Table tabla = pDetail.findTableByAlias("tpddSL");
        if(tabla != null){
            for (Record rec : tabla.getRecords()) {
                String codigo = rec.findFieldByNameCreate("CCASILLERO").getStringValue();
                if(codigo.compareTo(rubro) == 0){
                    return true;
                }
                
            }
        }else{
            return false;
        }
        return false;
    }
    
    /**
     * Compares codes as integers and scans every row, so when one locker appears twice the last
     * VALOR wins; returns null when the table is absent or no row matches.
     */
    public BigDecimal devolverValorDetail(Detail pDetail,Integer rubro) throws Exception {
        BigDecimal valor = null;
        Table tabla = pDetail.findTableByAlias("tpddSL");
        if(tabla != null){
            for (Record rec : tabla.getRecords()) {
                Integer codigo = rec.findFieldByNameCreate("CCASILLERO").getIntegerValue();
                BigDecimal v = rec.findFieldByNameCreate("VALOR").getBigDecimalValue();
                if(codigo.compareTo(rubro) == 0){
                    valor = v;
                }
                
            }
        }
    return valor;        
    
    }
    
    /**
     * After a failed validation nothing changes; otherwise the stored statement header is marked
     * "V" and saved, or, when no header exists, the request's VALIDADO field is set to "V".
     */
    public void cambiarEstatus(Integer cpersona,String codFormulario,Integer secuencia,Date fdeclaracion,Detail pDetail) throws Exception {
        TpersonbalancesstatementKey pk = new TpersonbalancesstatementKey(cpersona,codFormulario,secuencia,fdeclaracion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tpersonbalancesstatement bean = (Tpersonbalancesstatement)Helper.getBean(Tpersonbalancesstatement.class, pk);
        if(permiteValidacion){
            if(bean != null){
                bean.setEstatusvalidacion("V");
                Helper.saveOrUpdate(bean);
            }else{
                pDetail.findFieldByNameCreate("VALIDADO").setValue("V");
        }
    }
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
