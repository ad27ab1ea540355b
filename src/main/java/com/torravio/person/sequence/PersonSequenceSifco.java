/*
 * Fills empty CPERSONA fields in every table with the customer code that a database function
 * returns for the request's IDENTIFICACION value. setCpersonInTable looks the code up once before
 * scanning the tables, then writes that same value into each empty field.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.SQLException;

import org.hibernate.SQLQuery;

public class PersonSequenceSifco  extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	/**
	   * Constructor de la clase
	   */
	public PersonSequenceSifco () {

	}
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		setCpersonInTable(pDetail);
		return pDetail;
	}

	public void setCpersonInTable(Detail pDetail)throws Exception {
		Integer cpersona = null;
		// The lookup runs even when no CPERSONA field is empty.
		cpersona = getSequencePerson(pDetail.findFieldByNameCreate("IDENTIFICACION").getStringValue());
		for (Table t : pDetail.getTables()) {
			for (Record r : t.getRecords()) {
				Field f = r.findFieldByName("CPERSONA");
				if (f != null && f.getValue() == null) {
					// A null code falls back to 1.
					f.setValue(cpersona != null ? cpersona : 1);
				}
			}
		}
	}
	/**
	 * Runs the function through a native query bound by position and converts the single result to
	 * Integer; any failure is rethrown as SQLException keeping the original cause, and the code is
	 * logged before returning.
	 */
	private Integer getSequencePerson(String pidentificacion)
			throws SQLException {
			Integer cusuario =0;
			try {
				SQLQuery qry = Helper
						.getSession()
						.createSQLQuery(
								"select PKG_INTEGRACION_SIFCO.FN_VERIFICA_CLIENTE(?) from dual");
				qry.setString(0, pidentificacion);

				cusuario = (Integer) BeanManager.convertObject(qry.uniqueResult(),
						Integer.class);
			} catch (Exception e) {
				throw new SQLException(e.getMessage(), e);
			}
			
			TorravioLogger.getLogger().info("El código de la persona en sifco es: "+cusuario);

		return cusuario;
		}
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
