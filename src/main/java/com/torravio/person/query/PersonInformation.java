package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class PersonInformation extends QueryCommand {

	/**
	 * The FHASTA conditions on the two natural-person tables sit in the outer-join clauses. A
	 * person without current rows there is still returned, with those columns null.
	 */
	private static final String SQL = "SELECT a.identificacion, a.ctipoidentificacion, a.cpersona, a.ctipopersona, a.cestatuspersona, "
			.concat("a.ccategoriatrato, a.cidioma, b.apellidopaterno, b.apellidomaterno, b.primernombre, b.segundonombre, ")
			.concat("b.fnacimiento, a.nombrelegal, b.cestadocivil, b.genero, c.CPAIS_NACIMIENTO, a.CPAIS ")
			.concat("FROM tpersona a ")
			.concat("LEFT OUTER JOIN tnaturalinformacionbasica b ON a.cpersona=b.cpersona AND b.fhasta=:fhasta ")
			.concat("LEFT OUTER JOIN tnaturalinformacionadicional c ON a.cpersona=c.cpersona AND c.fhasta=:fhasta ")
			.concat("WHERE a.fhasta=:fhasta AND a.identificacion = :identificacion AND a.ctipopersona = :tipopersona AND a.ctipoidentificacion = :tipo");

	public Detail execute(Detail pDetail) throws Exception {
		Table persona = pDetail.findTableByAlias("tpersona1");
		// The untouched copy is returned when no person matches. The original table has already
		// been cleared and refilled by then.
		Detail origin = pDetail.cloneMe();
		TorravioLogger.getLogger().debug("origin" + origin.toErrorXml());
		if (persona != null) {
			persona.clearRecords();
			ScrollableResults rs = getPersons(persona.getPageNumber(), persona.getRequestedRecords(), persona);
			// Mapped by position: the birth country maps to PAISNACIMIENTO and the person's
			// country to NACIONALIDAD. The order must match the SELECT list.
			String[] pColumns = new String[] { "IDENTIFICACION", "CTIPOIDENTIFICACION", "CPERSONA", "CTIPOPERSONA", 
					"CESTATUSPERSONA", "CCATEGORIATRATO", "CIDIOMA", "APELLIDOPATERNO", "APELLIDOMATERNO", "PRIMERNOMBRE",
					"SEGUNDONOMBRE", "FNACIMIENTO", "NOMBRELEGAL", "CESTADOCIVIL", "GENERO", "PAISNACIMIENTO",
					"NACIONALIDAD" };
			new ScrollToPage(rs, persona, pColumns);
			if (persona.getRecordCount() < 1) {
				TorravioLogger.getLogger().debug("no encontro");
				return origin;
			}
			TorravioLogger.getLogger().debug("si encontro");	
			// The birth date is returned as dd-MM-yyyy text. Records without a date keep the null
			// value.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			for (Record rec : persona.getRecords()) {
				Field field = rec.findFieldByNameCreate("FNACIMIENTO");
				Date fnacimiento = (Date) BeanManager.convertObject(
						field.getValue(), Date.class);
				if (fnacimiento != null) {
					field.setValue(sdf.format(fnacimiento));
				}
			}
			TorravioLogger.getLogger().debug("detail" + pDetail.toErrorXml());
		}
		return pDetail;
	}

	private ScrollableResults getPersons(Integer pPage, Integer pRequestRecords,
			Table t) throws Exception {
		String tipo = (String) BeanManager.convertObject(
				 t.findCriterionByName("CTIPOIDENTIFICACION").getValue(), String.class);
		String identificacion = (String) BeanManager.convertObject(
				 t.findCriterionByName("IDENTIFICACION").getValue(), String.class);
		// The CTIPOIDENTIFICACION criterion must carry a value, or compareTo throws. The cédula
		// validation runs only for type CED and before any query.
		if(tipo.compareTo("CED")==0){
			DocumentValidation dv = new DocumentValidation();
			dv.validaCedula(identificacion);
		}
		Integer cpersona = (Integer) BeanManager.convertObject(
				t.findCriterionByName("CPERSONACRI").getValue(), Integer.class);	
		String query = SQL;
		// When CPERSONACRI is sent, that person is excluded, so only other persons with the same
		// identification are returned.
		if (cpersona != null) {
			query = query.concat(" and a.cpersona NOT IN (:cpersona)");		
		}
		SQLQuery util = Helper.createSQLQuery(query);
		if (cpersona != null) {
			util.setInteger("cpersona", cpersona);
		}
		String tipopersona = (String) BeanManager.convertObject(t.findCriterionByName("CTIPOPERSONA").getValue(),
				String.class);
		util.setString("tipopersona", tipopersona);
		util.setString("identificacion", identificacion);
		util.setString("tipo", tipo);
		util.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryDate());
		ScrollableResults rs = null;
		util.setReadOnly(true);
		// Same paging rule as elsewhere: one extra row beyond the requested page size is fetched.
		if (pPage > 1) {
			util.setFirstResult((pPage - 1) * pRequestRecords);
		}
		util.setMaxResults(pRequestRecords + 1);
		rs = util.scroll();
		return rs;
	}
}
