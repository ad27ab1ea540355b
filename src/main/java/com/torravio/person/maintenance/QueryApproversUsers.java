/*
 * Looks up the approving user and the substitute user for the request's origin office, branch and
 * company, and writes both into the detail as CUSUARIOAUTORIZADOR and CUSUARIOSUBROGADO.
 * executeNormal fills the filter fields from the detail, runs the query, and copies each result
 * row into the instance fields before writing them out.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

@SuppressWarnings("unchecked")
public class QueryApproversUsers  extends MaintenanceCommand
{
	private static final long serialVersionUID = 1L;
	  
	/**
	 * Only rows of quota type B are matched, and only those whose FHASTA equals
	 * ApplicationDates.getDefaultExpiryTimestamp().
	 */
	public static String sql_QUERYSUBROGADOS = " SELECT A.CUSUARIO, A.CUSUARIO_SUBROGADO" +
	    " from TCOMPANIAUSUARIOSSUBROGADOS A " +
	    " WHERE A.COFICINA = :coficina " +
	    " AND  A.CSUCURSAL = :csucursal " +
	    " AND  A.CPERSONA_COMPANIA = :company " +
	    " AND A.TIPOCUPO = :tipocupo " +
	    " AND A.FHASTA = :fhasta ";
	    
	/**
	 * These fields carry results from executeQuery to executeNormal; they stay empty on a new
	 * instance when nothing matches.
	 */
	private String cusuario = "";
	private String cusuario_subrogado = "";
		
	private String coficina = "";
	private String csucursal = "";
	private String company = "";
	/**
	 * This fixed value feeds the :tipocupo parameter.
	 */
	private String tipocupo = "B";
	  
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		this.setFilters(pDetail);
		pDetail.findFieldByNameCreate("CUSUARIOAUTORIZADOR").setValue(cusuario);
		pDetail.findFieldByNameCreate("CUSUARIOSUBROGADO").setValue(cusuario_subrogado);        
		return pDetail;
	}

	private void setFilters(Detail detail) throws Exception
	{
		coficina = detail.getOriginOffice().toString();
		csucursal  = detail.getOriginBranch().toString();
		company = detail.getCompany().toString();
		executeQuery();
	}

	private void executeQuery() throws Exception        
	{
		  SQLQuery query = null;
		  List<Object[]> list = null;
		  query = Helper.createSQLQuery(sql_QUERYSUBROGADOS);
		  query.setString("coficina", coficina);
		  query.setString("csucursal", csucursal);
		  query.setString("company", company);
		  query.setString("tipocupo", tipocupo);
		  query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		  list = query.list();
		  // Each row overwrites both user fields, so with several matches the last row returned
		  // wins; with none, the fields keep their current values.
		  for(Object[] objects : list) 
			  setVariables(objects);
	}
	  
	private void setVariables(Object[] objects) throws Exception
	{
		// Columns are read by position in the SELECT list: 0 is CUSUARIO and 1 is
		// CUSUARIO_SUBROGADO.
		cusuario = (String)BeanManager.convertObject(objects[0], String.class);
		cusuario_subrogado = (String)BeanManager.convertObject(objects[1], String.class);
	}
	  
	public Detail executeReverse(Detail pDetail) throws Exception
	{
	  return null;
	}

}
