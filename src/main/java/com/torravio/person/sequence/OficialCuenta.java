package com.torravio.person.sequence;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Asigna el oficial de cuenta de la oficina de origen a la persona
 *
 */
public class OficialCuenta extends MaintenanceCommand {

	/**
	 * At most one row comes back. It is limited to users mapped in TMAPEOUSUARIOS for the same
	 * CTIPOBANCA.
	 */
	public static String SQL_OFICIALCUENTA = " Select CUSUARIO from VOFICIALESCUENTA       WHERE CTIPOBANCA = :ctipobanca       AND CSUCURSAL    = :csucursal       AND COFICINA     = :coficina \t   AND CUSUARIO IN (Select TM.CUSUARIO from TMAPEOUSUARIOS TM                          WHERE TM.FHASTA = '2999-12-31 00:00:00.0' \t\t\t\t\t\t and TM.CTIPOBANCA = :ctipobanca )       fetch first 1 rows only ";

	/**
	 * Busca el oficial de cuenta de la sucursal y oficina de origen y lo asigna a los registros sin oficial.
	 *
	 * @param pDetail detalle con la tabla de personas
	 * @throws Exception lanza una excepción si la agencia no tiene oficial asignado
	 */
	@SuppressWarnings("unused")
	public Detail executeNormal(Detail pDetail) throws Exception {		
		
		// Stays empty when no officer matches, and then the first record without an officer raises
		// PER016.
		String COFICIALESCUENTA = "";
        

        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_OFICIALCUENTA);
        sql.setString("ctipobanca", pDetail.findFieldByName("CTIPOBANCA").getStringValue());
        sql.setInteger("csucursal", pDetail.getOriginbranch());
        sql.setInteger("coficina",  pDetail.getOriginoffice());

        ScrollableResults sr=sql.scroll();
        
        // Keeps the value of the last row read.
        while(sr.next()){
        	COFICIALESCUENTA = String.valueOf(sr.get(0));
        }

		// The table is found by alias tpersona1, not by name.
		Table tabla = pDetail.findTableByAlias("tpersona1");
		for (Record rec : tabla.getRecords()) {
			
			// Records that already have an officer are left as they are and never trigger PER016.
			if ((rec.findFieldByName("CUSUARIO_OFICIALPERSONA").getValue() == null || rec.findFieldByName("CUSUARIO_OFICIALPERSONA").getStringValue().compareTo("") == 0) 
			|| (rec.findFieldByName("CUSUARIO_OFICIALPERSONA").getValue() == null || rec.findFieldByName("CUSUARIO_OFICIALPERSONA").getStringValue().compareTo("") == 0)) {

				// The field is set before the check, so when PER016 is thrown the record already
				// holds the empty value.
				rec.findFieldByName("CUSUARIO_OFICIALPERSONA").setValue(COFICIALESCUENTA);
				if (COFICIALESCUENTA == null || COFICIALESCUENTA.equals(""))
					throw new TorravioException("PER016","AGENCIA NO TIENE SECTORISTA ASIGNADO");
			}

		}
		
		
		return pDetail;
	}
	

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
