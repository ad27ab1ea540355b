/*
 * Rebuilds the detail's table list in a fixed order before it is processed: it clones the detail,
 * removes every table, adds tpersona1 first, and then re-adds each optional person table that was
 * present in the clone. Tables with other aliases are dropped.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeOrderTableFastCreationPerson extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		Detail detailtrx = detail.cloneMe();
		detail.removeTables();
		// tpersona1 is added without a presence check, unlike the optional tables below.
		detail.addTable(detailtrx.findTableByAlias("tpersona1"));

		if(detailtrx.findTableByAlias("tnaturalinformacionbasica1")!=null)
			detail.addTable(detailtrx.findTableByAlias("tnaturalinformacionbasica1"));

		if(detailtrx.findTableByAlias("tpersonatelefonos1")!=null)
			detail.addTable(detailtrx.findTableByAlias("tpersonatelefonos1"));
		
		if(detailtrx.findTableByAlias("tnaturalinformacionadicional1")!=null)
			detail.addTable(detailtrx.findTableByAlias("tnaturalinformacionadicional1"));
		
		if(detailtrx.findTableByAlias("tpersonadoc1")!=null)
			detail.addTable(detailtrx.findTableByAlias("tpersonadoc1"));
		
		if(detailtrx.findTableByAlias("DIRECCION")!=null)
			detail.addTable(detailtrx.findTableByAlias("DIRECCION"));
		
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	}

}
