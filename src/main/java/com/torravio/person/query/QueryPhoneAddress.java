/*
 * Loads one page of a person's phones, each joined to its address, into the TPERSONATELEFONOS
 * table of a request. execute obtains a scrollable result from getStructureField and hands it,
 * with the column names, to ScrollToPage. When the request has no such table, the Detail is
 * returned unchanged.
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

public class QueryPhoneAddress extends QueryCommand {

    /**
     * Phones joined to the address with the same person, number and expiry date. Type lookups for
     * street, numeral and site are left outer joins limited to 'ES' rows at the expiry date, so an
     * address lacking a lookup still appears. Addresses of type 'MA' are excluded.
     */
    public static final String SQL_NATURALPHONES =
        "SELECT DISTINCT P.CPERSONA,P.STELEFONO,P.CTIPOTELEFONO, T.DESCRIPCION,P.CODIGOAREA,P.CODIGOTELEFONO, P.NUMEROTELEFONO, P.EXTENSION,"
            + "P.CTIPOUBICACION,U.DESCRIPCION UDESCRIPCION, DIR.NUMERODIRECCION, "
            + "COALESCE(VIA.DESCRIPCION,'')||' '||COALESCE(CALLE,'')||' '|| COALESCE(NUM.DESCRIPCION,'')||' '||COALESCE(NUMERO,'')||' '|| COALESCE(SIT.DESCRIPCION,'')||' '||COALESCE(URBANIZACION,'')||' '|| 'REF: '||COALESCE(DIRECCION,'') "
            + "DIRECCION, P.CUSUARIO_MODIFICACION,P.CUSUARIO_INGRESO,P.FINGRESO,P.VERSIONCONTROL,P.FHASTA,P.FDESDE " + "FROM TPERSONATELEFONOS P "
            + "INNER JOIN TPERSONADIRECCIONES DIR  "
            + "ON P.CPERSONA=DIR.CPERSONA AND P.FHASTA=DIR.FHASTA  "
            + "AND P.NUMERODIRECCION = DIR.NUMERODIRECCION "
            + "INNER JOIN TTIPOSTELEFONO T ON P.CTIPOTELEFONO=T.CTIPOTELEFONO "
            + "INNER JOIN TTIPOSUBICACION U ON P.CTIPOUBICACION=U.CTIPOUBICACION "
            + "LEFT OUTER JOIN TTIPOSVIA VIA ON DIR.CTIPOVIA = VIA.CTIPOVIA AND VIA.CIDIOMA = 'ES' AND VIA.FHASTA = :expiredate "
            + "LEFT OUTER JOIN TTIPOSNUMERAL NUM ON DIR.CTIPONUMERAL = NUM.CTIPONUMERAL AND NUM.CIDIOMA = 'ES' AND NUM.FHASTA = :expiredate "
            + "LEFT OUTER JOIN TTIPOSSITIO SIT ON  DIR.CTIPOSITIO = SIT.CTIPOSITIO AND SIT.CIDIOMA = 'ES' AND SIT.FHASTA = :expiredate "
            + "WHERE DIR.FHASTA = :expiredate AND DIR.CTIPODIRECCION NOT IN ('MA') AND DIR.CPERSONA=:field  ";

    
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield = pDetail.findTableByName("TPERSONATELEFONOS");
		if (structurefield != null) {
			ScrollableResults scrollresult= getStructureField(structurefield);
			// The 18 names follow the SELECT column order one for one, so adding a column means
			// changing both lists.
			String[] pColumns = { "CPERSONA", "STELEFONO", "CTIPOTELEFONO","TTIPOSTELEFONO+DESCRIPCION",
								  "CODIGOAREA", "CODIGOTELEFONO", "NUMEROTELEFONO","EXTENSION", 
								  "CTIPOUBICACION","TTIPOSUBICACION+DESCRIPCION","NUMERODIRECCION","TPERSONADIRECCIONES+DIRECCION",
								  "CUSUARIO_MODIFICACION","CUSUARIO_INGRESO", "FINGRESO",
								  "VERSIONCONTROL", "FHASTA", "FDESDE" };
			 
			new ScrollToPage(scrollresult, structurefield, pColumns);

		}
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception  {
		
		Integer cpersona = 0;
		
		ScrollableResults scrollresult  = null;
		
		try {
			cpersona = Integer.parseInt(structurefield.findCriterionByName("CPERSONA").getValue().toString());
		} catch (Exception e) {
			// a missing or non-numeric criterion leaves the person code at 0
		}
		
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_NATURALPHONES);
		sql.setInteger("field", cpersona);
		sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setReadOnly(true);

		// Page offset: page 3 with 10 requested records starts at row 20, and page 1 or lower
		// starts at row 0.
		if (structurefield.getPageNumber()>1)
			sql.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		// Fetches one row beyond the requested count, for example 11 for 10, so the result shows
		// whether a further page exists.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		scrollresult = sql.scroll();
		return scrollresult;

	}

}
