/*
 * Fills the TTIPOSVINCULACION table with binding type codes and descriptions for one language that
 * are current at the default expiry date. The list is filtered by the person types on both sides
 * of the relation and by optional code and description patterns, and it drops a list of codes read
 * from the CAMPOS criterion. execute passes the table to getStructureField, which builds the SQL
 * through addCondition, binds the parameters and opens a read-only scroll for the requested page.
 * The field especial links the two helpers: addCondition may set it, and getStructureField binds
 * :especial only when it is non-null, so the SQL must be built before any parameter is bound.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class QueryDynamicBindings extends QueryCommand
{
	/**
	 * Code to leave out through "not in(:especial)". addCondition loads it from the
	 * VINCULACIONESPECIAL parameter of the request's company only when getParameter() returns
	 * null; otherwise the value already held is kept.
	 */
	public String especial;
	
	/**
	 * A type is kept when there is an id row a for it, linked to a row b whose code is a's related
	 * code. a's person type must equal :vinculada or be null, b's person type must equal
	 * :avincular or be null, and a.escargo must not be '1'.
	 */
	private static final String HQL_BINDINGS = "select z.ctipovinculacion, z.descripcion from ttiposvinculacion z "
		    + "where z.ctipovinculacion in( "
		    + "select a.ctipovinculacion from ttiposvinculacionid a, ttiposvinculacionid b "
		    + "where b.ctipovinculacion = a.ctipovinculacion_relacionada "
		    + "and (a.ctipopersona=:vinculada or a.ctipopersona is null) "
		    + "and (b.ctipopersona=:avincular or b.ctipopersona is null) "
		    + "AND (a.escargo <> '1' or a.escargo is null)) "
		    + "and z.cidioma=:idioma " 
		    + "and z.fhasta=:fhasta";


    /**
     * Consulta para traer los vinculos de las personas
     */
	
	public Detail execute(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TTIPOSVINCULACION");
		String idioma = pDetail.getLanguage();
		
		ScrollableResults  rs = getStructureField(tbl, idioma);
		
		String[] pColumns ={"CTIPOVINCULACION" ,"DESCRIPCION"};
		
		// The two column names follow the order of the two selected columns.
		new ScrollToPage(rs, tbl, pColumns);

		return pDetail;
	}


	/**
	 * No reverse step; the detail is returned unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * The like filters are appended only for non-null arguments, which are the same cases in which
	 * getStructureField binds them. The argument campos is pasted into the SQL text, so it must
	 * already be a quoted, comma-separated list.
	 */
	private String addCondition(String ctipovin,String desc,String campos) throws Exception{

        String parametro=getParameter();

		if (parametro==null){
			especial = ParameterHelper.getInstance().obtainParameterText("VINCULACIONESPECIAL",RequestData.getDetail().getCompany());
		}

		String hql_final=HQL_BINDINGS;

		if (ctipovin != null) {
			hql_final = hql_final
					+ " and z.ctipovinculacion like :ctipovinculacion ";
		}

		if (desc != null) {
			hql_final = hql_final
			        + " and z.descripcion like :descripcion ";
		}

		if (especial != null) {
			hql_final = hql_final + " and z.ctipovinculacion not in(:especial)";
		}		
		
		hql_final = hql_final+" and z.ctipovinculacion not in ("+campos+") ";	
				
		return hql_final;
	
}
	private ScrollableResults getStructureField(Table structurefield, String idioma) throws Exception 
	{
		String ctipovinculacion = null;
		String descripcion= null;
		String vinculada= null;
		String avincular= null;
		String rest="";
		String campos= null;


		ctipovinculacion = (String) structurefield.findCriterionByName(
				"CTIPOVINCULACION").getValue();
		descripcion = (String) structurefield.findCriterionByName("DESCRIPCION")
		.getValue();
		vinculada = (String) structurefield.findCriterionByName("VINCULADA")
		.getValue();
		avincular = (String) structurefield.findCriterionByName("AVINCULAR")
		.getValue();

		campos = (String) structurefield.findCriterionByName("CAMPOS")
		.getValue();
		
		// CAMPOS must have a value, because split is called on it. Each item is wrapped in single
		// quotes and any quote inside it is doubled, so "A,B" becomes 'A', 'B'. An empty string
		// gives the single item '' and a clause of not in ('').
		String[] arrayCampos = campos.split(",");
		
		// Lista de codigos a excluir, cada uno entre comillas
		if ((arrayCampos.length)==1){
			rest ="'"+arrayCampos[0].replace("'", "''")+"'";
		}
		else{
			
		for (int i = 0; i <= arrayCampos.length-1; i++){
			if (i==0){
				rest ="'"+arrayCampos[i].replace("'", "''")+"'";
			}
			else{
				rest =rest+ ", '"+arrayCampos[i].replace("'", "''")+"'";
			}
		}
		
		}

		// addCondition runs before the binding calls below, because it may set especial, which
		// decides whether :especial is bound.
		SQLQuery util = Helper
				.createSQLQuery(addCondition(ctipovinculacion, descripcion, rest));
		util.setString("avincular", avincular);
		util.setString("vinculada", vinculada);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("idioma", idioma);

		if (ctipovinculacion != null) {
			util.setString("ctipovinculacion", ctipovinculacion);
		}

		if (descripcion != null) {
			util.setString("descripcion", descripcion);
		}

		if (especial != null) {
			util.setString("especial", especial);
		}
	
		util.setReadOnly(true);
		
		// Rows are skipped only from page 2 on. For example, page 3 with 10 requested records
		// starts at row 20. The limit is always one more than the requested count, so 11 rows for
		// 10.
		int page=structurefield.getPageNumber();
		if(page>1){
			util.setFirstResult((page-1)*structurefield.getRequestedRecords());
		}
		util.setMaxResults(structurefield.getRequestedRecords()+1);
		return util.scroll();

	}

}
