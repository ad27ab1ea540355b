/*
 * Lists a person's current addresses, each as one line of text with one telephone number, for a
 * paged lookup. execute looks for the TPERSONADIRECCIONES table in the request. getStructureField
 * reads the person and address-type criteria, binds them with the default expiry date into
 * SQL_DIRECCION and returns a scroll positioned for the requested page. ScrollToPage then copies
 * the six selected columns into that table. If the request has no such table, the detail is
 * returned untouched.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LOVDataPhoneAddress extends QueryCommand {

	/**
	 * Each address is built from street type, street, numeral type, number, place type,
	 * urbanization and 'REF: ' plus the free text, with COALESCE turning each missing part into
	 * empty text. The lookups are outer joins, so a missing description never drops the address.
	 * CODIGOBARRAS carries the 'TEL' row with the highest STELEFONO for the same person and
	 * address number, or a single space when there is none. Only rows whose FHASTA equals the
	 * expiry date are read, type 'MA' is excluded and the type is filtered with LIKE.
	 */
	public static final String SQL_DIRECCION = "SELECT DIR.NUMERODIRECCION, "
			+ "COALESCE(VIA.DESCRIPCION,'')||' '||COALESCE(DIR.CALLE,'')||' '|| "
			+ "COALESCE(NUM.DESCRIPCION,'')||' '||COALESCE(DIR.NUMERO,'')||' '|| "
			+ "COALESCE(SIT.DESCRIPCION,'')||' '||COALESCE(DIR.URBANIZACION,'')||' '|| "
			+ "'REF: '|| COALESCE(DIR.DIRECCION,'') DIRECCION , "
			+ "DIR.CPERSONA AS CPERSONA , COALESCE(DIR.URBANIZACION,' ') AS URBANIZACION , "
			+ " COALESCE( "
			+ "(SELECT T.NUMEROTELEFONO FROM TPERSONATELEFONOS T WHERE T.FHASTA =:expiredate AND T.CTIPOTELEFONO='TEL' "
			+ "AND T.NUMERODIRECCION = DIR.NUMERODIRECCION AND T.STELEFONO = "
			+ "(SELECT MAX(TT.STELEFONO) FROM TPERSONATELEFONOS TT WHERE TT.FHASTA =:expiredate AND TT.CTIPOTELEFONO=T.CTIPOTELEFONO AND TT.CPERSONA=DIR.CPERSONA "
			+ "AND TT.NUMERODIRECCION= T.NUMERODIRECCION )AND T.CPERSONA=DIR.CPERSONA ),' ') AS CODIGOBARRAS,"
			+ "DIR.CTIPODIRECCION "
			+ "FROM TPERSONADIRECCIONES DIR "
			+ " LEFT OUTER JOIN TTIPOSVIA VIA ON "
			+ " DIR.CTIPOVIA = VIA.CTIPOVIA AND VIA.CIDIOMA = 'ES' "
			+ " AND VIA.FHASTA = :expiredate "
			+ "LEFT OUTER JOIN TTIPOSNUMERAL NUM ON "
			+ " DIR.CTIPONUMERAL = NUM.CTIPONUMERAL AND NUM.CIDIOMA = 'ES' AND NUM.FHASTA = :expiredate "
			+ "LEFT OUTER JOIN TTIPOSSITIO SIT ON "
			+ " DIR.CTIPOSITIO = SIT.CTIPOSITIO AND SIT.CIDIOMA = 'ES' "
			+ " AND SIT.FHASTA = :expiredate "
			+ "WHERE  DIR.FHASTA = :expiredate AND DIR.CTIPODIRECCION NOT IN ('MA') "
			+ "AND DIR.CTIPODIRECCION like :ptipodireccion AND DIR.CPERSONA =:field ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TPERSONADIRECCIONES");
        if (structurefield != null) {
            ScrollableResults rs = getStructureField(structurefield);
            // The names are matched to the SELECT columns by position, so this order must follow
            // the query's column order.
            String[] pColumns = { "NUMERODIRECCION", "DIRECCION", "CPERSONA", "URBANIZACION",
                                  "CODIGOBARRAS", "CTIPODIRECCION" };
            new ScrollToPage(rs, structurefield, pColumns);
        }
		return pDetail;
	}

	/**
	 * Obtiene la version del scrollable result aplicando filtros si los hubiere
	 * 
	 * @param structurefield
	 *            Tabla con el criterio del query para aplicar el filtro
	 * @return ScrollableResults data paginada
	 * @throws Exception
	 */
	private ScrollableResults getStructureField(Table structurefield)
			throws Exception {
		// If the CPERSONA criterion is missing, null or not numeric (for example "abc"), the
		// exception is swallowed and the query runs for person 0.
		Integer cpersona = 0;
        try {
            cpersona = Integer.parseInt(structurefield.findCriterionByName("CPERSONA").getValue().toString());
        } catch (Exception e) {
            //Sin persona seleccionada se consulta con 0
        }
        String nombreTipoDireccion="CTIPODIRECCION";
        // The value is only prefixed with "%". A criterion "DO" becomes "%DO", which matches types
        // ending in DO. With no criterion, "%" matches every type not excluded by the query.
        String ctipodireccion="%";

        if(structurefield.findCriterionByName(nombreTipoDireccion)!=null 
        		&& structurefield.findCriterionByName(nombreTipoDireccion).getValue()!=null ){
        	ctipodireccion= ctipodireccion+ structurefield.findCriterionByName(nombreTipoDireccion).getValue().toString();
        }

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DIRECCION);
		sql.setInteger("field", cpersona);
		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		sql.setString("ptipodireccion", ctipodireccion);
		ScrollableResults rs = null;
		sql.setReadOnly(true);
		// The page number is 1-based. Page 1 starts at row 0, while page 3 with 20 requested
		// records starts at row 40.
		if (structurefield.getPageNumber() > 1) {
			sql.setFirstResult((structurefield.getPageNumber() - 1)
					* structurefield.getRequestedRecords());
		}
		// One row more than the page size is asked for, so with 20 requested records up to 21 rows
		// are returned.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
	}

}
