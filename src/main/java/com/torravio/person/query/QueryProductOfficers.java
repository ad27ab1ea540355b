package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Encuentra los oficiales que tienen las mismas cuentas asignadas que el oficial de origen indicado
 */
public class QueryProductOfficers extends QueryCommand {
    /**
     * Serialization identifier for the command instance.
     */
    private static final long serialVersionUID = 1L;
    /*
     * Sentencia SQL base, se puede nutrir de condiciones adicionales
     * en los campos cusuario, nombrelegal, nombre
     */
    private static final String SQLPR0DUCTOSOFICIAL = "select destino.cusuario,destino.nombrelegal,destino.nombre,destino.csucursal "+
    "from(select g.cusuario,i.nombrelegal,h.nombre,h.csucursal,(select nivelseguridad from tcompaniausuarios where cusuario=g.cusuario and fhasta=:fhasta) nivelseguridad "+
"from  (select cusuario from(select oo.cusuario,od.cusuario usr from toficialescuenta oo "+
 " left outer join toficialescuenta od on od.cpersona_compania=oo.cpersona_compania and oo.csubsistema=od.csubsistema and oo.cgrupoproducto=od.cgrupoproducto and oo.cproducto=od.cproducto and oo.ctipobanca =od.ctipobanca and od.cusuario=:coficialorigen and od.ctipobanca=:ctipobanca and od.fhasta=:fhasta "+
" where oo.fhasta=:fhasta and oo.cusuario<>:coficialorigen and oo.ctipobanca=:ctipobanca and oo.fhasta=:fhasta";

    /**
     * Filled by sentenciaFinal and returned by getStructureField, so the open cursor is held by
     * this instance between those two calls.
     */
    public ScrollableResults rs = null;

    /**
     * Pages officers who hold every account the origin officer holds for the given banking type
     * into TOFICIALESCUENTA, and fails with PER098 when none remain.
     */
    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TOFICIALESCUENTA");
        String coficialorigen=(String) BeanManager.convertObject(structurefield.findCriterionByName("COFICIALORIGEN").getValue(), String.class);
        if (structurefield != null) {
            ScrollableResults rs = getStructureField(structurefield);
            // Column names must follow the select order of destino: cusuario, nombrelegal, nombre,
            // csucursal.
            String[] pColumns = { "CUSUARIO", "NOMBRELEGAL", "NOMBRE",
                    "CSUCURSAL" };
            new ScrollToPage(rs, structurefield, pColumns);

        }
        
        // Empty records are dropped first so that a zero count means no candidate was found.
        structurefield.clearEmptyRecords();
        // Si no se encuentran oficiales similares, regresar un mensaje de error
        if(structurefield.getRecordCount()==0)
        	throw new TorravioException("PER098","NO SE HA PODIDO DETERMINAR UN OFICIAL CON SIMILARES CARACTERISTICAS A: {0}",new Object[] {coficialorigen});
        
        return pDetail;
    }

    /**
     * Devuelve el resultado de la consulta que revisa que todos los oficiales de
     * cuenta que se encuentran involucrados en la cuenta puedan interactuar con
     * el posible reemplazo
     *
     * @param structurefield
     *            structura del campo Tabla
     * @throws Exception
     * @return resultados de la consulta
     */
    private ScrollableResults getStructureField(Table structurefield)
            throws Exception {
        // A null filter leaves its condition out of the SQL; banking type and origin officer start
        // non-null so they are bound even if reading them fails.
        String cusuario = null;
        String nombrelegal = null;
        String nombre = null;
        String ctipobanca = "";
        String coficialorigen = "";

        try {
        	ctipobanca = (String) BeanManager.convertObject(structurefield
                    .findCriterionByName("CTIPOBANCA").getValue(), String.class);
            coficialorigen = (String) BeanManager.convertObject(structurefield
                    .findCriterionByName("COFICIALORIGEN").getValue(), String.class);
            //seleccionar solo el cusuario y upper case
            cusuario = criterionValue(structurefield, "CUSUARIO");
            cusuario = (cusuario != null) ? cusuario.toUpperCase() : cusuario;
            //seleccionar solo el nombrelegal y upper case
            nombrelegal = criterionValue(structurefield, "NOMBRELEGAL");
            nombrelegal = (nombrelegal != null) ? nombrelegal.toUpperCase()
                    : nombrelegal;
           //seleccionar solo el nombre y upper case
            nombre = criterionValue(structurefield, "NOMBRE");
            nombre = (nombre != null) ? nombre.toUpperCase() : nombre;
            
            
        } catch (Exception e) {
        }
        // sentenciaFinal stores its cursor in the field rs, which is what is returned.
        sentenciaFinal(cusuario, nombrelegal, nombre, ctipobanca,coficialorigen, structurefield);
        return rs;
    }

    /**
     * Se utiliza para ejecutar finalizar la sentencia
     *
     * @param cusuario
     *            cusuario del oficial de cuenta
     * @param nombrelegal
     *            nombre legal del oficial de cuenta
     * @param nombre
     *            nombre de la sucursal
     * @param ctipobanca
     *            tipo de banca del que se tomá como lista o punto de
     *            comparación
     * @param coficialorigen
     *            oficial de cuenta contra el cual se compara.
     * @param structurefield
     *            Estructura del campo
     * @throws Exception
     */
    private void sentenciaFinal(String cusuario, String nombrelegal,
            String nombre, String ctipobanca,String coficialorigen, Table structurefield) throws Exception
    {
        // Optional names are bound only when non-null, the same test armarSentencia uses to append
        // them; binding a name absent from the SQL would fail.
        SQLQuery util = Helper.createSQLQuery(armarSentencia(cusuario, nombrelegal, nombre));
        setParameter(util, "ctipobanca", ctipobanca);
        setParameter(util, "coficialorigen", coficialorigen);
        if(cusuario!=null) setParameter(util, "cusuario", cusuario);
        if(nombrelegal!=null) setParameter(util, "nombrelegal", nombrelegal);
        if(nombre!=null)setParameter(util, "nombre", nombre);
        // One binding covers every occurrence of fhasta in the statement.
        util.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
        util.setReadOnly(true);
        // Page 3 with 10 records per page starts at row 20; page 1 starts at row 0.
        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) *
                    structurefield.getRequestedRecords().intValue());
        }
        // One row beyond the page is requested, e.g. 11 for a page of 10.
        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();
    }

    /**
     * Arma la sentencia SQL en base a condiciones adicionales, agregando solo
     * las condiciones cuyo parametro no es nulo
     *
     * @return Sentencia SQL
     */
    private String armarSentencia(String cusuario,String nombrelegal,String nombre){
    	// The user filter belongs inside the inner subquery, on oo, before condicionfinal closes
    	// it.
    	final String condicion1=" and oo.cusuario LIKE :cusuario";
    	final String condicion=" AND i.nombrelegal like :nombrelegal ";
    	final String condicion2 =" AND h.nombre like :nombre"; 
        // Keeps users with a matching row for each of the origin's accounts: if the origin has 3
        // rows, a user matching only 2 is dropped.
        final String condicionfinal =") z where z.usr is not null group by cusuario " +
        		"having count(*) =(select count(*) from toficialescuenta where " +
        		"cusuario=:coficialorigen and ctipobanca=:ctipobanca and fhasta=:fhasta)) g," +
        		" tsucursales h, tpersona i, tcompaniausuarios j,tusuarios l " +
        		"where h.fhasta=:fhasta and i.fhasta=:fhasta and j.fhasta=:fhasta and l.fhasta=:fhasta " +
        		"and g.cusuario=l.cusuario and g.cusuario=j.cusuario " +
        		"and j.csucursal=h.csucursal and l.cpersona=i.cpersona ";        
        
        // The candidate's security level must be at least the origin's; ordering by cusuario keeps
        // pages stable.
        final String ultimaCondicion=") destino,tcompaniausuarios origen where destino.nivelseguridad>=origen.nivelseguridad and origen.fhasta=:fhasta and origen.cusuario=:coficialorigen order by destino.cusuario";
        
    	// Append order matters: the name filters use h and i, which exist only after
    	// condicionfinal.
    	String sql_final= SQLPR0DUCTOSOFICIAL;        
    	sql_final = addCondition(sql_final, condicion1, cusuario);
    	sql_final = sql_final + condicionfinal;
    	sql_final = addCondition(sql_final, condicion, nombrelegal);
    	sql_final = addCondition(sql_final, condicion2, nombre);
    	sql_final=sql_final + ultimaCondicion;
    	return sql_final;
    }
    /***
     * Agrega la condición solicitada
     * @param sql sentencia sql
     * @param condicion condición a añadir en la sentencia
     * @param param parametro con el cual se verifica si la condición se debe añadir
     * @return sentencia sql nutrida con las condiciones necesarias
     */
    private String addCondition(String sql, String condicion, String param) {
        if (param != null)
            sql = sql + condicion;
        return sql;
    }

    /**
     * Returns null when the criterion is absent, so its condition is left out.
     */
    private String criterionValue(Table pTable, String pName) {
        if (pTable.findCriterionByName(pName) == null)
            return null;
        return (String) BeanManager.convertObject(pTable.findCriterionByName(pName).getValue(), String.class);
    }

    /**
     * Null values are skipped; callers bind optional names only when present.
     */
    private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
        if (pValue != null)
            util.setString(pName, pValue);
    }

}
