/*
 * For maintenance details of type "MAN", sets a PER117 response asking the user to review phones
 * when any address in "TPERSONADIRECCIONES" already has current phones linked to it. Records
 * without an address number are skipped. Exceptions are logged and swallowed, so a failure here
 * does not stop the transaction; the detail is returned either way.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.log4j.Logger;

/**
 * Verifica si la direccion que se va a insertar tiene telefonos asociados
 */
public class ValidatePhoneNumberAlert extends MaintenanceCommand {
	public static final Logger LOGGER = TorravioLogger.getLogger();

    /**
     * HQL that lists a person's current phone numbers tied to one address number. Only whether the
     * result is empty is used.
     */
    private static String hqlPHONECOUNT ="SELECT t.numerotelefono FROM com.torravio.hb.persistence.person.Ttelephoneperson t WHERE "+
								"t.pk.cpersona = :cpersona and "+
								"t.pk.fhasta=:fhasta and "+
								"t.numerodireccion = :numerodireccion";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	boolean presentarAlerta = false;
		try{
	        if(pDetail.getType().equals("MAN")) {
				Table tbl = pDetail.findTableByName("TPERSONADIRECCIONES");
				UtilHB utilHB = new UtilHB();
				for(Record record:tbl.getRecords()) {
					if(record.findFieldByName("NUMERODIRECCION").getValue()==null)
						continue;
					// The same UtilHB is reused, so the sentence and every parameter are set again
					// on each pass.
					utilHB.setSentence(hqlPHONECOUNT);
					utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
					utilHB.setInteger("cpersona",Integer.parseInt(record.findFieldByName("CPERSONA").getValue().toString()));
					utilHB.setInteger("numerodireccion",Integer.parseInt(record.findFieldByName("NUMERODIRECCION").getValue().toString()));
					utilHB.setReadonly(true);
					// The first address with phones ends the loop, and later addresses are not
					// queried.
					if(utilHB.getList(false).isEmpty() == false){
						presentarAlerta = true;
						break;
					}else{
						presentarAlerta = false;
					}
				}
				if (presentarAlerta){
					pDetail.setResponse(new GeneralResponse("PER117","TRANSACCION REALIZADA CORRECTAMENTE, VERIFIQUE Y ACTUALICE TELEFONOS ASOCIADOS"));
				}
			}

		}catch (Exception e){
			// Only the exception message is logged, not the stack trace.
			LOGGER.error(e.getMessage());
		}
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
