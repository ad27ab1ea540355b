/*
 * Pages through persons on the negative base and writes them as records of
 * TCONSULTAREPORTEPARAMETROS, adding identification, legal name and the reason and severity
 * descriptions current at the default expiry date. execute clears the table and then calls
 * process. process appends a filter for each non-blank criterion, binds the matching parameters,
 * reads the requested page and sets the more-pages flag. completeDetail turns each result row into
 * a record.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

public class BaseNegativeClient extends QueryCommand {

	/**
	 * The where 1 = 1 lets each optional filter be appended as an and clause. Filters are appended
	 * to this instance field itself, so they stay in the sentence for any later call on the same
	 * instance.
	 */
	private String HQL_BASENEGATIVA = "select "
			+ "(select tp.identificacion from com.torravio.hb.persistence.person.Tperson tp where tp.pk.cpersona=tpb.cpersona and tp.pk.fhasta= :fhasta), "
			+ "(select tp.nombrelegal from com.torravio.hb.persistence.person.Tperson tp where tp.pk.cpersona=tpb.cpersona and tp.pk.fhasta= :fhasta), "
			+ "tpb.estadobasenegativa, " + "tpb.cmotivibasenegativa, "
			+ "(select tmb.descripcion from com.torravio.hb.persistence.acco.view.Tbasenegativemotive tmb where tmb.pk.cmotivibasenegativa=tpb.cmotivibasenegativa and tmb.pk.fhasta= :fhasta), "
			+ "tpb.cgravedadbasenegativa, "
			+ "(select tgb.descripcion from com.torravio.hb.persistence.acco.view.Tgravitynegativebase tgb where tgb.pk.cgravedadbasenegativa=tpb.cgravedadbasenegativa and tgb.pk.fhasta= :fhasta), "
			+ "tpb.fpublicacion, " + "tpb.comentarios " + "from com.torravio.hb.persistence.person.Tbasenegativeperson tpb where 1 = 1 ";

	public Detail execute(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");

		// Clearing first keeps rows from an earlier page out of the result.
		table.clearRecords();

		process(pDetail);

		return pDetail;
	}

	private void process(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();
		UtilHB utilHB = new UtilHB();

		Criterion adicional1 = null;
		Criterion adicional2 = null;
		Criterion adicional3 = null;
		Criterion adicional4 = null;
		Criterion adicional5 = null;
		Criterion adicional6 = null;

		// Criteria are read by position, not by name: 0 identification, 1 legal name, 2 status, 3
		// reason code, 4 severity code, 5 publication date; positions beyond the list size stay
		// null.
		if (table.getCriteria().size() >= 1) {
			adicional1 = (Criterion) table.getCriteria().get(0);
			adicional2 = table.getCriteria().size() > 1 ? (Criterion) table.getCriteria().get(1) : null;
			adicional3 = table.getCriteria().size() > 2 ? (Criterion) table.getCriteria().get(2) : null;
			adicional4 = table.getCriteria().size() > 3 ? (Criterion) table.getCriteria().get(3) : null;
			adicional5 = table.getCriteria().size() > 4 ? (Criterion) table.getCriteria().get(4) : null;
			adicional6 = table.getCriteria().size() > 5 ? (Criterion) table.getCriteria().get(5) : null;
		}

		if (adicional1 != null || adicional2 != null || adicional3 != null || adicional4 != null || adicional5 != null || adicional6 != null) {
			// A criterion whose value is blank after trimming adds no filter. Values reach like
			// exactly as given, so any wildcard has to be part of the value itself.
			if (adicional1 != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.cpersona in "
						+ "(select tp.pk.cpersona from com.torravio.hb.persistence.person.Tperson tp where tp.pk.cpersona=tpb.cpersona AND tp.pk.fhasta=:fhasta and tp.identificacion like :id)";
			}
			if (adicional2 != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.cpersona in "
						+ "(select tp.pk.cpersona from com.torravio.hb.persistence.person.Tperson tp where tp.pk.cpersona=tpb.cpersona AND tp.pk.fhasta=:fhasta and tp.nombrelegal like :nombrelegal)";
			}
			if (adicional3 != null && adicional3.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.estadobasenegativa like :estado";
			}
			if (adicional4 != null && adicional4.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.cmotivibasenegativa like :motivo";
			}
			if (adicional5 != null && adicional5.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.cgravedadbasenegativa like :gravedad";
			}
			if (adicional6 != null && adicional6.getValue().toString().trim().compareTo("") != 0) {
				HQL_BASENEGATIVA += " and tpb.fpublicacion like :fecha_publicacion";
			}
		}

		utilHB.setSentence(HQL_BASENEGATIVA);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

		// Parameters are bound under the same conditions as the clauses above, so each named
		// parameter in the sentence gets a value and no unused one is set; the two sets of checks
		// must stay in step.
		if (adicional1 != null || adicional2 != null || adicional3 != null || adicional4 != null || adicional5 != null || adicional6 != null) {
			if (adicional1 != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("id", adicional1.getValue().toString());
			}
			if (adicional2 != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("nombrelegal", adicional2.getValue().toString());
			}
			if (adicional3 != null && adicional3.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("estado", adicional3.getValue().toString());
			}
			if (adicional4 != null && adicional4.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("motivo", adicional4.getValue().toString());
			}
			if (adicional5 != null && adicional5.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("gravedad", adicional5.getValue().toString());
			}
			if (adicional6 != null && adicional6.getValue().toString().trim().compareTo("") != 0) {
				// The publication date criterion is converted to java.sql.Date before binding.
				java.sql.Date fecahapub = (java.sql.Date) BeanManager.convertObject(adicional6.getValue(), java.sql.Date.class);
				utilHB.setDate("fecha_publicacion", fecahapub);
			}
		}

		utilHB.setReadonly(true);
		utilHB.setPage(page);
		utilHB.setRecordperpage(recordperpage);
		List<Object[]> listprint = utilHB.getList();
		for (Object objects[] : listprint) {
			completeDetail(pDetail, objects);
		}

		// Queries the following page only to see whether it has rows; for example, page 2 at 10
		// per page with rows on page 3 sets the flag to 1, and an empty page 3 sets it to 0.
		utilHB.setPage(page + 1);
		List<Object[]> recnextpage = utilHB.getList(false);
		Integer tamanio = recnextpage.size();
		if (tamanio > 0) {
			table.setHasMorePages("1");
		} else {
			table.setHasMorePages("0");
		}
	}

	/**
	 * Maps the nine selected columns, in order, to PARAMETRO1 through PARAMETRO9. Each is
	 * converted to String except the publication date at zero-based position 7, which becomes
	 * PARAMETRO8 as a java.sql.Date.
	 */
	private void completeDetail(Detail pDetail, Object[] Objeto) throws Exception {
		Table tabla = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");

		Record record = new Record();

		Field identificacion = new Field("PARAMETRO1", (String) BeanManager.convertObject(Objeto[0], String.class));
		record.addField(identificacion);

		Field nombrelegal = new Field("PARAMETRO2", (String) BeanManager.convertObject(Objeto[1], String.class));
		record.addField(nombrelegal);

		Field estadobase = new Field("PARAMETRO3", (String) BeanManager.convertObject(Objeto[2], String.class));
		record.addField(estadobase);

		Field motivobase = new Field("PARAMETRO4", (String) BeanManager.convertObject(Objeto[3], String.class));
		record.addField(motivobase);

		Field descmotivobase = new Field("PARAMETRO5", (String) BeanManager.convertObject(Objeto[4], String.class));
		record.addField(descmotivobase);

		Field gravedadbase = new Field("PARAMETRO6", (String) BeanManager.convertObject(Objeto[5], String.class));
		record.addField(gravedadbase);

		Field descgravedadbase = new Field("PARAMETRO7", (String) BeanManager.convertObject(Objeto[6], String.class));
		record.addField(descgravedadbase);

		Field fapertura = new Field("PARAMETRO8", (java.sql.Date) BeanManager.convertObject(Objeto[7], java.sql.Date.class));
		record.addField(fapertura);

		Field cometarios = new Field("PARAMETRO9", (String) BeanManager.convertObject(Objeto[8], String.class));
		record.addField(cometarios);

		tabla.addRecord(record);

	}
}
