/*
 * Keeps a current expense/revenue row for a person, income/expense kind and type, whose monthly
 * amount is the summed appraisal of that person's current estate records. executeNormal reads the
 * request fields and takes the person from the TNATURALINMUEBLES table. It then computes the next
 * sequence and the validity dates into instance fields and calls insertTnaturalie, which relies on
 * those fields having been set first. insertTnaturalie either updates the matching rows or inserts
 * a new one, and executeReverse leaves the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural;
import com.torravio.hb.persistence.person.natural.TexpendituresrevenuesnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Este comando crea en la tabla Texpendituresrevenuesnatural, los datos de los
 * bienes Inmuebles que posee el cliente
 * 
 */
public class InsertProperty extends MaintenanceCommand {

        private static final long serialVersionUID = 1L;
	/**
	 * Sums avaluo over the person's rows valid until fhasta; coalesce yields 0 instead of null
	 * when no row matches.
	 */
	private static final String HQLPROPERTY = "select coalesce(sum(e.avaluo),0) from com.torravio.hb.persistence.person.natural.Testatenatural e "
			+ "where e.pk.cpersona=:cpersona and e.pk.fhasta=:fhasta ";
	/**
	 * Appended only when the command parameter is null, so the sum then covers just estates with
	 * no hipotecadoa.
	 */
	private static final String CONDITION_HIPOTECA = " and e.hipotecadoa is null";
	/**
	 * Secuencia
	 */
	public final static String HQLINGRESO = "SELECT coalesce(max(t.pk.singresoegreso),0) "
			+ "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "
			+ "WHERE t.pk.cpersona = :cpersona "
			+ "AND t.pk.ingresoegreso = :ingresoegreso";

	/**
	 * Query para conseguir los ingresos egresos de los terrenos
	 */
	private static final String HQLNATURALIE = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE t.pk.cpersona = :cpersona "
			+ "AND t.pk.ingresoegreso = :ingresoegreso and t.ctipoingresoegreso=:tipo and fhasta=:fhasta";

	/**
	 * Per-call state written by executeNormal and read by insertTnaturalie, so these only hold
	 * meaningful values once executeNormal has set them.
	 */
	private int cpersona;
	private int nuevoCodigo;
	private Timestamp fechaDesde;
	private Timestamp fechaHasta;
	private String usuario;

        @Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByName("TNATURALINMUEBLES");
		// Without the estates table there is no person to work on, so the detail is returned
		// untouched.
		if (tbl == null) {
			return pDetail;
		}

		Iterable<Record> tnatingegr = tbl.getRecords();

		String moneda = pDetail.findFieldByName("CMONEDA").getStringValue();
		String ingresoegreso = pDetail.findFieldByName("INGRESOEGRESO").getStringValue();
		int ctipoingreso = pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();
		String fijo = pDetail.findFieldByName("FIJO").getStringValue();

		usuario = pDetail.getUser();
		// Each record overwrites cpersona, so the last record's person wins; with no records the
		// field keeps its previous value.
		for (Record r : tnatingegr) {
			cpersona = r.findFieldByName("CPERSONA").getIntegerValue();
		}

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("cpersona", BeanManager.convertObject(cpersona, Integer.class));
		parameters.put("ingresoegreso", BeanManager.convertObject(ingresoegreso, String.class));

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLINGRESO);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);

		Object secuencia = utilHB.getObject();
		// Next free sequence for this person and income/expense kind: a max of 4 gives 5, and no
		// rows gives 0 + 1 = 1.
		nuevoCodigo = (((Integer) secuencia) + 1);

		fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();
		// The expiry timestamp marks the current version: it filters both queries in
		// insertTnaturalie and becomes part of the new row's key.
		fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();

		insertTnaturalie(cpersona, moneda, ctipoingreso, fijo, ingresoegreso);

		return pDetail;
	}

	/**
	 * Metodo para insertar los ingresos/egresos en los naturales, para cada
	 * una de las construcciones que el usuario puede tener
	 * 
	 * @param cpersona
	 * @param pCmoneda
	 * 
	 */
	private void insertTnaturalie(int cpersona, String pCmoneda, int ctipoingreso, String fijo, String ingresoegreso)
			throws Exception {
		Object parametroHipotecada = this.getParameter();

		Boolean pHipotecada = parametroHipotecada == null;

		String sentenciaInmuebles = pHipotecada ? HQLPROPERTY.concat(CONDITION_HIPOTECA) : HQLPROPERTY;

		UtilHB utilHBAct = new UtilHB();
		utilHBAct.setSentence(sentenciaInmuebles);
		utilHBAct.setInteger("cpersona", this.cpersona);
		utilHBAct.setTimestamp("fhasta", fechaHasta);
		utilHBAct.setReadonly(true);

		BigDecimal pMontomensual = (BigDecimal) BeanManager.convertObject(utilHBAct.getObject(), BigDecimal.class);
		// Verificamos si ya existe  egresos e ingresos de tipo ctipoingreso para evitar ingresos repetidos
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLNATURALIE);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setInteger("tipo", ctipoingreso);
		utilHB.setString("fijo", fijo);
		utilHB.setString("ingresoegreso", ingresoegreso);
		utilHB.setTimestamp("fhasta", fechaHasta);
		utilHB.setReadonly(true);
		List<Texpendituresrevenuesnatural> rs = utilHB.getList(false);
		// Rows already present for the same person, kind, type and fhasta get the new sum and
		// modifying user instead of a duplicate insert.
		if (!rs.isEmpty()) {
			for (Texpendituresrevenuesnatural texpendituresrevenuesnatural : rs) {
				texpendituresrevenuesnatural.setMontomensual(pMontomensual);
				texpendituresrevenuesnatural.setCusuario_modificacion(usuario);
				Helper.saveOrUpdate(texpendituresrevenuesnatural);
			}
		} else {
			// The key uses the sequence from executeNormal; the new row starts at fechaDesde and
			// records the same user as creator and modifier.
			TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(cpersona, ingresoegreso,
					nuevoCodigo, fechaHasta);
			Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk, fechaDesde, ctipoingreso, pCmoneda,
					pMontomensual, fijo);
			k.setCusuario_ingreso(usuario);
			k.setCusuario_modificacion(usuario);
			Helper.saveOrUpdate(k);
		}
	}

        @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing is undone on reversal; the detail passes through unchanged.
		return pDetail;
	}
}
