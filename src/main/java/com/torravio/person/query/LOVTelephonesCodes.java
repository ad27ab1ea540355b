/*
 * For one person's current addresses, except types CE, MA and WE, returns the country's area code
 * and the phone code of the address's city, paged. execute passes the request language along.
 * getStructureField reads the criteria, and addCondition appends a LIKE clause for each one
 * present before the ordering. Parameters are then bound under the same conditions. ScrollToPage
 * copies the six columns into the TPERSONADIRECCIONES table.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Obtiene el telefono y el código de área de una dirección
 */
public class LOVTelephonesCodes extends QueryCommand {

    /**
     * Both lookups are outer joins, so an address without a matching country or city-code row is
     * still listed, with null codes. Country rows are limited to the request language.
     */
    private static final String SQL_CODIGOS = "select d.numerodireccion, d.ctipodireccion, d.direccion, p.codigoarea, t.codigotelefono, p.cpais "
       + "from tpersonadirecciones d "
       + "left outer join tpaises p ON p.cpais = d.cpais and p.fhasta=:fhasta and p.cidioma=:idioma "
       + "left outer join tpaiscodigostelefono t ON d.cpais = t.cpais and d.cprovincia = t.cprovincia and d.cciudad = t.cciudad and t.fhasta=:fhasta "
       + "where d.cpersona=:cpersona and d.fhasta=:fhasta and d.ctipodireccion not in ('CE','MA','WE') ";

	/**
	 * Appended after every optional condition, because ORDER BY must follow the WHERE clause.
	 */
	private static final String ORDEN = " order by d.numerodireccion";
    private static final String[] PCOLUMNS = { "NUMERODIRECCION", "CTIPODIRECCION", "DIRECCION", "CODIGOAREA",
            "CODIGOTELEFONO", "CPAIS" };

	@Override
	public Detail execute(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByName("TPERSONADIRECCIONES");
        String idioma = pDetail.getLanguage();
		ScrollableResults rs = getStructureField(tbl, idioma);
        new ScrollToPage(rs, tbl, PCOLUMNS);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	private ScrollableResults getStructureField(Table structurefield,
			String idioma) throws Exception {
		Object nd = null;
		Object td = null;
		Object dir = null;
		Object cpersona = null;
        // The reads stop at the first failing criterion, so every later value, CPERSONA included,
        // stays null.
        try {
            nd = structurefield.findCriterionByName("NUMERODIRECCION").getValue();
            td = structurefield.findCriterionByName("CTIPODIRECCION").getValue();
            dir = structurefield.findCriterionByName("DIRECCION").getValue();
            cpersona = structurefield.findCriterionByName("CPERSONA").getValue();
        } catch (Exception ex) {
            //Sin criterios se consulta con los valores obtenidos hasta aqui
        }
		
		SQLQuery sql = Helper.getSession().createSQLQuery(
				addCondition(nd, td,dir));
		// The criterion value, whatever its type, is converted to Integer and then unboxed for
		// binding.
		sql.setInteger("cpersona", ((Integer) BeanManager.convertObject(cpersona, Integer.class)).intValue());
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("idioma", idioma);
		// Each binding uses the same null test as addCondition, so a named parameter is set
		// exactly when its clause exists.
		if (nd != null) {
			sql.setString("nd", (String) BeanManager.convertObject(nd, String.class));
		}
		if (td != null) {
			sql.setString("td", (String) BeanManager.convertObject(td, String.class));
		}
		if (dir != null) {
			sql.setString("dir", (String) BeanManager.convertObject(dir, String.class));
		}
		sql.setReadOnly(true);
		// Page 2 with 25 requested records starts at row 25 and fetches up to 26 rows.
		if (structurefield.getPageNumber() > 1) {
			sql.setFirstResult((structurefield.getPageNumber() - 1)
					* structurefield.getRequestedRecords());
		}
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		return sql.scroll();
	}
	private String addCondition(Object nd, Object td, Object dir) {

		// Concatenation builds a new string each time, so the shared SQL_CODIGOS constant stays
		// unchanged.
		String hql_final = SQL_CODIGOS;

		if (nd != null) {
			hql_final = hql_final + " and d.numerodireccion like :nd ";
		}

		if (td != null) {
			hql_final = hql_final + " and d.ctipodireccion like :td ";
		}

		if (dir != null) {
			hql_final = hql_final + " and d.direccion like :dir ";
		}
		
		hql_final = hql_final + ORDEN;
		
		return hql_final;
	}
}
