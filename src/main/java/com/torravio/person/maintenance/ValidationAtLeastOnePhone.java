/*
 * Requires a person to keep at least one current landline phone (type "TEL") whenever the phones
 * table is in the detail. The number of current TEL rows in the database is the starting count.
 * Each record then adjusts that count: expiring the last TEL raises PER010, and losing TEL status
 * or expiring a TEL lowers the count. A record changing to TEL raises it. A final count of zero
 * raises PER0099.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidationAtLeastOnePhone extends MaintenanceCommand
{
    private static String hqlPERSONAPHONES = "SELECT count(t.ctipotelefono) FROM com.torravio.hb.persistence.person.Ttelephoneperson t WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta and t.ctipotelefono = :ctipotelefono";
    private static final String TEL="TEL";
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		 // Without the phones table nothing is validated.
		 Table tbl = pDetail.findTableByName("TPERSONATELEFONOS");
		 if (tbl!=null){
			 Integer cpersona = Integer.parseInt(tbl.findCriterionByName("CPERSONA").getValue().toString());
			 UtilHB utilHB = new UtilHB();
			 utilHB.setSentence(hqlPERSONAPHONES);
			 utilHB.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			 utilHB.setInteger("cpersona", cpersona);
			 utilHB.setString("ctipotelefono", TEL);
			 utilHB.setReadonly(true);
			 // The count query returns a single value, which is parsed from its text form.
			 int contador = Integer.parseInt(utilHB.getObject().toString());
		 for (Record r : tbl.getRecords())
		 {
             String tipoTelefono = r.findFieldByNameCreate("CTIPOTELEFONO").getStringValue();
             String tipoTelefonoAnterior = String.valueOf(r
                     .findFieldByNameCreate("CTIPOTELEFONO").getOldValue());
             String versionControl = String.valueOf(r.findFieldByNameCreate("VERSIONCONTROL")
                     .getValue());

             Object versionControl1 = r.findFieldByNameCreate("VERSIONCONTROL").getValue();
             
             // Example: one TEL in the database and a TEL record with VERSIONCONTROL "-1" trigger
             // PER010 before any count change.
             if ("-1".equals(versionControl1) && contador == 1 && TEL.equals(tipoTelefono))
		            throw new TorravioException("PER010",
		                    "TIENE QUE EXISTIR POR LO MENOS UN TELÉFONO CONVENCIONAL");
		        else
		            if (cond(versionControl, tipoTelefono, tipoTelefonoAnterior))
		            	contador--;
		            else
		                if (!TEL.equals(tipoTelefonoAnterior)
		                        && TEL.equals(tipoTelefono))
		                	contador++;
         }

		    // Zero means every landline would be expired or retyped.
		    if (contador == 0)
		        throw new TorravioException("PER0099", "ES NECESARIO INGRESAR POR LO MENOS UN TELÉFONO CONVENCIONAL");
		 }
		 return pDetail;
	}    
	
	 /**
	  * True for a TEL record marked "-1", or a record whose type changes from TEL to something
	  * else.
	  */
	 private boolean cond(String versionControl, String tipoTelefono, String tipoTelefonoAnterior)
	    {
	        return ("-1".equals(versionControl) && TEL
	                .equals(tipoTelefono))
	                || (TEL.equals(tipoTelefonoAnterior) && !TEL
	                        .equals(tipoTelefono));
	    }
	     
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	

}
