/*
 * Numbers the addresses in up to five address tables of a detail, found by the aliases
 * tpersonadirecciones1, TPERDIR, tperfir11 and tperfir12 and by the name TPERSONADIRECCIONES. Each
 * table that is present goes, in that order, to one shared AddressPersonSecuence. Its
 * setNumberAddress restarts from the stored maximum for every table, so numbers are not carried
 * from one table into the next.
 */
package com.torravio.person.sequence;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AddressPersonSequence extends MaintenanceCommand {

    public static final String HQL_DIRECCIONES = "SELECT max(t.pk.numerodireccion) "
            + "FROM Taddressperson t "
            + "WHERE t.pk.cpersona = :cpersona";


    protected Integer numero;
    
	private AddressPersonSecuence addressPersonSecuence = new AddressPersonSecuence();
	
	
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
		Table tpersonadirecciones1 = pDetail.findTableByAlias("tpersonadirecciones1");
		Table sperdir = pDetail.findTableByAlias("TPERDIR");
		Table tpersonadirecciones = pDetail.findTableByName("TPERSONADIRECCIONES");
		Table tperfir11 = pDetail.findTableByAlias("tperfir11");
		Table tperfir12 = pDetail.findTableByAlias("tperfir12");

        this.numero = 0;
        // Absent tables are skipped, so a detail carrying none of them passes through unchanged.
        if (tpersonadirecciones1 != null)
        	addressPersonSecuence.setNumberAddress(tpersonadirecciones1);
        if (sperdir != null)
        	addressPersonSecuence.setNumberAddress(sperdir);
        if (tpersonadirecciones != null)
        	addressPersonSecuence.setNumberAddress(tpersonadirecciones);
        if (tperfir11 != null)
        	addressPersonSecuence.setNumberAddress(tperfir11);
        if (tperfir12 != null)
        	addressPersonSecuence.setNumberAddress(tperfir12);
		return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

}
