/*
 * Loads one kind of additional data for a person identified by an identification number and runs
 * it through the maintenance processor as the matching transaction. executeNormal picks the first
 * table it finds among addresses, phones, work, other assets, vehicles and income/expenses, in
 * that order, and dispatches to one create method. Each create method resolves the person from the
 * first TPERSONA record, writes the person code into the first record of its own table, removes
 * TPERSONA from the detail and calls maintenance with subsystem "02" and a transaction code. The
 * transaction is flushed afterwards.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.util.List;

public class LoadAdditionalPersonInformation extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches persons by identification whose fhasta equals the bound date; both lookup methods
	 * bind the default expiry date here.
	 */
	public static String HQL_PERSON = "from Tperson tp where tp.identificacion = :identificacion and tp.pk.fhasta= :fhasta ";

	/**
	 * Shared processor that every create method reaches through maintenance.
	 */
	private MaintenanceProcessor maintenance = new MaintenanceProcessor();

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// Only one branch runs: with both TPERSONADIRECCIONES and TPERSONATELEFONOS present, only
		// the addresses are loaded. With none of the six tables, nothing is processed.
		if (detail.findTableByName("TPERSONADIRECCIONES") != null) {
			createAddress(detail);
		} else if (detail.findTableByName("TPERSONATELEFONOS") != null) {
			createPhone(detail);
		} else if (detail.findTableByName("TNATURALTRABAJO") != null) {
			createWork(detail);
		} else if (detail.findTableByName("TNATURALOTROSACTIVOS") != null) {
			createOtherAssets(detail);
		} else if (detail.findTableByName("TNATURALVEHICULOS") != null) {
			createVehicles(detail);
		} else if (detail.findTableByName("TNATURALINGRESOSEGRESOS") != null) {
			createEconomicalSituation(detail);
		}
		// Runs in every case, after the chosen branch or alone when no branch matched.
		Helper.flushTransaction();
		return detail;
	}

	private Detail createAddress(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0)
				.findFieldByName("IDENTIFICACION").getValue();
		// Addresses and phones need the full Tperson because their transaction code depends on its
		// person type; the other create methods only need the person code.
		Tperson tperson = this.findPersonByIdentification(identificacion);

		Table addressTable = detail.findTableByName("TPERSONADIRECCIONES");
		// Only record 0 of the address table gets the person code, under the field name
		// TPERSONA+CPERSONA rather than CPERSONA.
		addressTable.findRecordByNumber(0)
				.findFieldByNameCreate("TPERSONA+CPERSONA")
				.setValue(tperson.getPk().getCpersona());

		// TPERSONA is dropped before processing so the maintenance transaction receives the detail
		// without the person table.
		removeTable(detail, personTable.getName());

		// The type comparison ignores case, so "nat" or "NAT" both select transaction 3201; any
		// other type selects 3301.
		if (tperson.getCtipopersona().compareToIgnoreCase("NAT") == 0) {
			this.maintenance(detail, "02", "3201");
		} else {
			this.maintenance(detail, "02", "3301");
		}

		return detail;
	}

	private Detail createPhone(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0)
				.findFieldByName("IDENTIFICACION").getValue();
		Tperson tperson = this.findPersonByIdentification(identificacion);

		Table phoneTable = detail.findTableByName("TPERSONATELEFONOS");
		phoneTable.findRecordByNumber(0).findFieldByNameCreate("CPERSONA")
				.setValue(tperson.getPk().getCpersona());

		removeTable(detail, personTable.getName());
		// Same rule as for addresses: NAT, ignoring case, selects 3202, anything else 3302.
		if (tperson.getCtipopersona().compareToIgnoreCase("NAT") == 0) {
			this.maintenance(detail, "02", "3202");
		} else {
			this.maintenance(detail, "02", "3302");
		}
		return detail;
	}

	private Detail createWork(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0)
				.findFieldByName("IDENTIFICACION").getValue();
		Integer cpersona = this.findCpersonByIdentification(identificacion);

		Table employTable = detail.findTableByName("TNATURALTRABAJO");
		employTable.findRecordByNumber(0).findFieldByNameCreate("CPERSONA")
				.setValue(cpersona);

		removeTable(detail, personTable.getName());
		// Work data is always processed as transaction 3203, with no person-type check.
		this.maintenance(detail, "02", "3203");
		return detail;
	}

	private Detail createOtherAssets(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0)
				.findFieldByName("IDENTIFICACION").getValue();
		Integer cpersona = this.findCpersonByIdentification(identificacion);

		Table assetsTable = detail.findTableByName("TNATURALOTROSACTIVOS");
		assetsTable.findRecordByNumber(0).findFieldByNameCreate("CPERSONA")
				.setValue(cpersona);

		removeTable(detail, personTable.getName());
		this.maintenance(detail, "02", "3206");
		return detail;
	}

	private Detail createVehicles(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0).findFieldByName("IDENTIFICACION").getValue();
		Integer cpersona = this.findCpersonByIdentification(identificacion);

		Table assetsTable = detail.findTableByName("TNATURALVEHICULOS");
		assetsTable.findRecordByNumber(0).findFieldByNameCreate("CPERSONA").setValue(cpersona);

		removeTable(detail, personTable.getName());
		this.maintenance(detail, "02", "3210");
		return detail;
	}

	private Detail createEconomicalSituation(Detail detail) throws Exception {
		Table personTable = detail.findTableByName("TPERSONA");
		String identificacion = (String) personTable.findRecordByNumber(0)
				.findFieldByName("IDENTIFICACION").getValue();
		Integer cpersona = this.findCpersonByIdentification(identificacion);

		Table esituationTable = detail.findTableByName("TNATURALINGRESOSEGRESOS");
		esituationTable.findRecordByNumber(0).findFieldByNameCreate("CPERSONA").setValue(cpersona);

		removeTable(detail, personTable.getName());
		this.maintenance(detail, "02", "3211");
		return detail;
	}

	private Integer findCpersonByIdentification(String identificacion)
			throws Exception {
		UtilHB util = new UtilHB(HQL_PERSON);
		util.setString("identificacion", identificacion);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		@SuppressWarnings("unchecked")
		List<Tperson> lPerson = util.getList();
		// Exactly one person must match: none raises LOAD001, more than one raises LOAD002, each
		// with the identification as message argument.
		if (lPerson.isEmpty()) {
			throw new TorravioException("LOAD001",
					"NO SE HA ENCONTRADO NINGUNA PERSONA CON IDENTIFICACION {0}", new Object[] { identificacion });
		} else if (lPerson.size() > 1) {
			throw new TorravioException("LOAD002", "SE HA ENCONTRADO MAS DE UNA PERSONA CON IDENTIFICACION {0}", new Object[] { identificacion });
		}

		return lPerson.get(0).getPk().getCpersona();
		
	}

	private Tperson findPersonByIdentification(String identificacion)
			throws Exception {
		UtilHB util = new UtilHB(HQL_PERSON);
		util.setString("identificacion", identificacion);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		@SuppressWarnings("unchecked")
		List<Tperson> lPerson = util.getList();
		// Same uniqueness rule as findCpersonByIdentification, but the whole entity is returned.
		if (lPerson.isEmpty()) {
			throw new TorravioException("LOAD001",
					"NO SE HA ENCONTRADO NINGUNA PERSONA CON IDENTIFICACION {0}", new Object[] { identificacion });
		} else if (lPerson.size() > 1) {
			throw new TorravioException("LOAD002", "SE HA ENCONTRADO MAS DE UNA PERSONA CON IDENTIFICACION {0}", new Object[] { identificacion });
		}

		return lPerson.get(0);
		
	}

	private void maintenance(Detail detail, String subsystem, String transaction)
			throws Exception {
		// Subsystem and transaction are set on the detail object itself before processing, so the
		// caller's detail carries them afterwards.
		detail.setSubsystem(subsystem);
		detail.setTransaction(transaction);
		detail = this.maintenance.process(detail);
	}

	private void removeTable(Detail detail, String table) {
		detail.removeTable(table);
	}

	/**
	 * Reversal undoes nothing and returns null.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return null;
	}

}
