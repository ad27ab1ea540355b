/*
 * Checks a person's PERSON_SCORE against a database parameter before the operation continues. The
 * Detail passes unchanged when NUEVO is "0" or TPERSONA is absent or empty; otherwise it passes
 * only when the score is below the threshold. Unlike a status update, a failure raises
 * TorravioException with the score in its message.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Lanza por excepcion un ERROR cuando el score OFAC de la persona no es menor al porcentaje maximo
 */
public class PersonStatusJEP extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		if (pDetail.findFieldByName("NUEVO").getStringValue().equalsIgnoreCase("0")) {
			return pDetail;
		}
		Table tperson = pDetail.findTableByName("TPERSONA");
		Integer score = (Integer) BeanManager.convertObject(pDetail.findFieldByName("PERSON_SCORE").getStringValue(),
				Integer.class);
		if (tperson != null) {
			if (tperson.getRecords().iterator().hasNext()) {
				
				// The parameter is queried only when NUEVO is "1". The int score is compared with
				// the double threshold, so with 75.0 a score of 74 passes and 75 throws. Any other
				// NUEVO value reaches the throw without a score check.
				if (pDetail.findFieldByName("NUEVO").getStringValue().equalsIgnoreCase("1")) {
					if (score < this.getPorcentajeMaxOFAC("PORCENTAJEMAXIMOOFAC")) {
						return pDetail;  
					}
				}				
				throw new TorravioException("ERROR OFAC: ", "ESTA PERSONA REQUIERE SER REVISADA EN EL RCS, POR ESTAR CON UN ALTO SCORE {0} EN OFAC",new Object[]{score.toString()});
			}
		}
		return pDetail;
	}

	/**
	 * @param cparametrosistema
	 * @return Porcentaje Maximo Para aceptar en percentil
	 * @throws Exception
	 */
	public double getPorcentajeMaxOFAC(String cparametrosistema) throws Exception {

		// Reads valornumerico from the parameter row whose fhasta equals the default expiry
		// timestamp. The first row is parsed through toString, and no row raises TorravioException
		// instead of returning a default.
		String SQL = "SELECT valornumerico FROM TCOMPANIAPARAMETROSSISTEMA t WHERE cparametrosistema = :cparametrosistema AND fhasta=:fhasta";
		SQLQuery query = Helper.createSQLQuery(SQL);

		query.setString("cparametrosistema", cparametrosistema);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) query.list();

		if (!list.isEmpty()) {
			return Double.parseDouble(list.get(0).toString());
		} else {
			
			throw new TorravioException(
					"NO SE HA ESTABLECIDO UN VALOR PARA PORCENTAJEMAXIMOOFAC EN LA TABLA TCOMPANIAPARAMETROSSISTEMA","", new Object[0]);
		}
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}
}
