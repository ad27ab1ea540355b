/*
 * Rejects a client, looked up by the IDENTIFICACION field, who has a public-exposition record or a
 * bulletin record whose expiry date is still after the database date. executeNormal runs both
 * read-only HQL lookups before checking either one. It checks exposition before bulletin, so a
 * client on both lists gets PER005. A missing record or a null expiry date lets the client pass,
 * and executeReverse does nothing.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

/** * 
* Esta clase realiza verificación de clientes boletinados o expuestos
*/
public class VerifyExpositionOrBulletinPerson extends MaintenanceCommand {
	
	private String HQL_CLIENTES_SENSIBLES = "from com.torravio.hb.persistence.person.Tpublicexpositionperson o " +
												"where o.pk.identificacion=:identificacion " +
												"and o.pk.fhasta=:fhasta ";
	
	/**
	 * The subquery keeps only the bulletin rows with the latest fproceso for this identification
	 * and fhasta, so older bulletin entries play no part in the check.
	 */
	private String HQL_CLIENTES_BOLETINADOS =	"from com.torravio.hb.persistence.person.Tbulletinperson o " +
												"where o.pk.identificacion=:identificacion " +
												"and o.pk.fhasta=:fhasta " +
												"and o.pk.fproceso= (select max(b.pk.fproceso) from com.torravio.hb.persistence.person.Tbulletinperson b  " +
																	"WHERE b.pk.identificacion=:identificacion " +
																	"and b.pk.fhasta =:fhasta) ";
	
	/**
	 * Rechaza al cliente si su exposición pública o su boletín siguen vigentes
	 */
	  public Detail executeNormal(Detail pDetail) throws Exception {
		String identificacion = (String)pDetail.findFieldByName("IDENTIFICACION").getValue();
		Date fcontable = ApplicationDates.getInstance().getDataBaseDate();
		Tpublicexpositionperson tperexppublica = this.consultaExpPublica(identificacion);
		Tbulletinperson tperbole = this.consultaPerBoletinadas(identificacion);
		if(tperexppublica!=null){
			Date fcaducidad = tperexppublica.getFcaducidad();
			if(fcaducidad!=null){
  			// before is strict: with a database date of the 10th and an expiry on the 11th the
  			// client is rejected, but on the 11th itself the client passes.
  			if(fcontable.before(fcaducidad))
  				throw new TorravioCommitableException("PER005","CLIENTE SENSIBLE. REQUIERE FIRMA DE GERENCIA", new Object[] {});	
			}
		}
		if(tperbole!=null){
			Date fvence = tperbole.getFvence();
			if(fvence!=null){
  			// Uses the same strict comparison against the bulletin's fvence and raises PER006
  			// instead.
  			if(fcontable.before(fvence))
  				throw new TorravioCommitableException("PER006","CLIENTE BOLETINADO", new Object[] {});	
			}
		}
	    return pDetail;
	  }

	/**
	 * Consulta a la tabla tpublicexpositionperson
	 * @param identificacion
	 * @return
	 * @throws Exception
	 */
	private Tpublicexpositionperson consultaExpPublica(String identificacion) throws Exception
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_CLIENTES_SENSIBLES);
		utilHB.setString("identificacion", identificacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// The caller reads a null result as no exposition record for this identification.
		utilHB.setReadonly(true);
		Tpublicexpositionperson texppublica=(Tpublicexpositionperson)utilHB.getObject();
		return texppublica;
		
	}

	private Tbulletinperson consultaPerBoletinadas(String identificacion) throws Exception
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_CLIENTES_BOLETINADOS);
		utilHB.setString("identificacion", identificacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);	
		Tbulletinperson tperboletinados=(Tbulletinperson)utilHB.getObject();
		return tperboletinados;
	}

	/**
	 * The check changes no data, so reversing returns the detail untouched.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	  }
}
