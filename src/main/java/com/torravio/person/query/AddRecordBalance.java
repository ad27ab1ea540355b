/*
 * Pads the general balance table with blank records when the first balance record's date falls in
 * an earlier year than the database date, adding one blank record for each year between them. The
 * rebuilt table then replaces the original in the detail.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AddRecordBalance extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByName("TJURIDICOBALANCEGENERAL");
		if (tbl != null) {
			// Only the first record is used as the reference balance
			Iterator iterator = tbl.getRecords().iterator();
			if (iterator.hasNext()) {
				Record rec = (Record) iterator.next();
				Calendar fechaBalence = Calendar.getInstance();
				Calendar fechaAcual = Calendar.getInstance();
				SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
				// The date value is parsed as dd-MM-yyyy text; any other format makes parse throw
				// ParseException.
				Date fechaDetail = formatoFecha.parse(rec.findFieldByName("FBALANCEGENERAL").getDateValue());
				fechaBalence.setTime(fechaDetail);
				fechaAcual.setTime(ApplicationDates.getInstance().getDataBaseDate());
				if (fechaBalence.get(Calendar.YEAR) >= fechaAcual.get(Calendar.YEAR)) {
					return pDetail;

				}
				// Example: a balance dated in 2021 and a database year of 2024 give 3 blank
				// records, numbered 0 to 2.
				int records = fechaAcual.get(Calendar.YEAR) - fechaBalence.get(Calendar.YEAR);
				addRecor(pDetail, tbl, rec, records);
			}
		}
		return pDetail;
	}

	public void addRecor(Detail pDetail, Table tbl, Record rec, int records) throws CloneNotSupportedException {
		Table tblnueva = new Table(tbl.getName(), tbl.getAlias());
		for (int i = 0; i < records; i++) {
			Record nuevoRecord = rec.cloneMe();
			for (Field field : nuevoRecord.getFields()) {
				// Both current and old values are blanked so that the clone carries no data from
				// the reference record.
				field.setValue("");
				field.setOldValue("");
			}
			nuevoRecord.setNumber(i);
			tblnueva.addRecord(nuevoRecord);
		}
		int numreg = tblnueva.getRecordCount();
		// Each original record is renumbered from numreg and kept only while its number stays
		// below the original record count, so the new table holds as many records as the original.
		// With 3 blanks and 5 originals only the first 2 originals are kept; with as many blanks
		// as originals or more, none are kept.
		for (Record recAuxiliar : tbl.getRecords()) {
			recAuxiliar.setNumber(numreg);
			if (recAuxiliar.getNumber().intValue() < tbl.getRecordCount()) {
				tblnueva.addRecord(recAuxiliar);
				numreg++;
			}
		}

		pDetail.removeTable("tjurbalgen");
		pDetail.addTable(tblnueva);
	}
}
