/*
 * Checks whether the requesting user holds the active role named by the command parameter in the
 * request's company, and if so records that role in the ROL field.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

public class VerifyRole extends QueryCommand {

	/**
	 * Native SQL: each table is filtered to its current rows by the default expiry date, the
	 * activation must be flagged '1', and its validity end must not fall before the accounting
	 * date.
	 */
	private static final String USER_ROLE = "select a.crol "
			+ "from TCOMPANIAUSUARIOSROLES a, TROLESACTIVACION b, TROLES c "
			+ "where a.fhasta=:fhasta and a.cusuario=:user and a.cpersona_compania=:cia and a.crol=b.crol "
			+ "and b.crol=c.crol "
			+ "and b.activado= '1' "
			+ "and :fcontable<=b.fvigenciahasta "
			+ "and b.fhasta=:fhasta "
			+ "and c.fhasta=:fhasta "
			+ "and a.crol = :rol";

	public Detail execute(Detail pDetail) throws Exception {

		// A blank user fails with PER073 before the role parameter is even checked.
		if (StringUtils.isNotBlank(pDetail.getUser())) {
			Object rol = getParameter();
			if (rol == null) {
				throw new TorravioException("CON010",
						"PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
						new Object[] { "ROL" });
			}
			SQLQuery usrRol = Helper.getSession().createSQLQuery(USER_ROLE);

			usrRol.setString("rol", (String) BeanManager.convertObject(rol,
					String.class));
			usrRol.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
			usrRol.setString("user", pDetail.getUser());
			usrRol.setDate("fcontable", pDetail.getAccountingDate());
			usrRol.setInteger("cia", pDetail.getCompany());
			// uniqueResult gives null when the user lacks the role, which leaves ROL unset instead
			// of raising an error; Hibernate throws if more than one row matches.
			Object rolDevuelto = usrRol.uniqueResult();

			if (rolDevuelto != null) {
				pDetail.findFieldByNameCreate("ROL").setValue(rolDevuelto);
			}
		} else {
			throw new TorravioException("PER073",
					"EL USUARIO NO DEBE SER NULO", new Object[0]);
		}
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
