/*
 * Keeps the current monthly expenditure/revenue rows for one person, income/expense flag and type
 * equal to the total fixed-income investment assigned to that person. executeNormal reads the
 * person, currency, flag, type, fixed marker and user from the detail into fields. It also works
 * out the next sequence number and the validity dates before calling insertTnaturalie.
 * insertTnaturalie sums the assignments and then either updates the matching rows or inserts one
 * new row. The reverse step changes nothing.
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

public class InsertTassignrentnatural extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Totals montoinversion over the person's assignments with the given fhasta; coalesce turns
	 * the no-match case into 0 instead of null.
	 */
	private static final String HQLASSIGNRENTNATURAL = "select coalesce(sum(a.montoinversion),0) from com.torravio.hb.persistence.person.natural.Tassignrentnatural a where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta ";

	/**
	 * Highest sequence already used for the person and flag, or 0 when there is none, so adding 1
	 * gives the next free number.
	 */
	public static final String HQLSINGRESOEGRESO = "SELECT coalesce(max(t.pk.singresoegreso),0) FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t " +
	"WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
	
	/**
	 * Rows that receive the new total: same person, flag and type, carrying the given fhasta.
	 */
	private static final String HQLTNATURALIE = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "+
	"WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso AND t.ctipoingresoegreso=:tipo and fhasta=:fhasta";
	
	private int cpersona;

	/**
	 * Sequence for a new row; it is read only when insertTnaturalie finds no matching row to
	 * update.
	 */
	private int nuevoCodigo;

	private Timestamp fechaDesde;

	private Timestamp fechaHasta;
	
	private String ingresoegreso;
	
	private int ctipoingresoegreso;
	
	private String fijo;

	private String usuario;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TNATURALRENTAFIJA");

		Iterable<Record> tnatrentafija = tbl.getRecords();

		String moneda = pDetail.findFieldByName("CMONEDA").getStringValue();
		
		this.ingresoegreso = pDetail.findFieldByName("INGRESOEGRESO").getStringValue();

		this.ctipoingresoegreso=pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();
		
		this.fijo=pDetail.findFieldByName("FIJO").getStringValue();
		
		this.usuario=pDetail.getUser();
		
		

		// Each record overwrites cpersona, so with several records the last one decides; with no
		// records the field keeps its previous value, which is 0 on a new instance.
		for (Record r : tnatrentafija) {
			this.cpersona =r.findFieldByName("CPERSONA").getIntegerValue();
		}

		/* COGEMOS LA SECUENCIA SI EXISTE PARA LOS DE INGRESOS EGRESOS*/
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("cpersona",BeanManager.convertObject(this.cpersona,Integer.class));
		parameters.put("ingresoegreso",BeanManager.convertObject(this.ingresoegreso,String.class));

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLSINGRESOEGRESO);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);

		Object secuencia =utilHB.getObject();
		
		// Example: a highest sequence of 4 gives 5; a person with no rows gets 0 + 1 = 1.
		this.nuevoCodigo =((Integer) secuencia).intValue()+1;

		this.fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();
		// Both queries in insertTnaturalie filter on fechaHasta, so it must be set before that
		// call; they then only see rows carrying the default expiry timestamp.
		this.fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
		insertTnaturalie(this.cpersona,moneda);

		return pDetail;
	}

	private void insertTnaturalie(int cpersona,String pCmoneda) throws Exception {
		
		// SUMAMOS EL MONTO DE RENTA FIJA ASIGNADO A LA PERSONA
		UtilHB utilHBTnatRentaFija = new UtilHB();
		utilHBTnatRentaFija.setSentence(HQLASSIGNRENTNATURAL);
		utilHBTnatRentaFija.setInteger("cpersona", this.cpersona);
		utilHBTnatRentaFija.setTimestamp("fhasta", this.fechaHasta);
		utilHBTnatRentaFija.setReadonly(true);
		
		// The sum becomes the monthly amount, for example assignments of 1000 and 500 give 1500.
		BigDecimal  pMonto=  (BigDecimal)BeanManager.convertObject(utilHBTnatRentaFija.getObject(),BigDecimal.class);

		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLTNATURALIE);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setString("ingresoegreso", this.ingresoegreso);
		utilHB.setInteger("tipo", this.ctipoingresoegreso);
		utilHB.setTimestamp("fhasta", this.fechaHasta);
		utilHB.setReadonly(true);
		
		List<Texpendituresrevenuesnatural> rs=utilHB.getList(false);
		
		// Every matching row gets the new total and the modifying user, so a new row is only added
		// when nothing matches.
		if (!rs.isEmpty()){
			for (Texpendituresrevenuesnatural texpendituresrevenuesnatural : rs) {
				texpendituresrevenuesnatural.setMontomensual(pMonto);
				texpendituresrevenuesnatural.setCusuario_modificacion(this.usuario);
				Helper.saveOrUpdate(texpendituresrevenuesnatural);
			}
		}else{
		
		// The new key is made of person, flag, the precomputed sequence and fechaHasta, and
		// fechaDesde records when the row starts.
		TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(
				cpersona,
				this.ingresoegreso,
				this.nuevoCodigo,
				this.fechaHasta);

		Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk,this.fechaDesde,Integer.valueOf(this.ctipoingresoegreso),
				pCmoneda,
				pMonto,
				this.fijo);
		// New rows record the creating user, while updated rows above record the modifying user
		// instead.
		k.setCusuario_ingreso(usuario);
		Helper.saveOrUpdate(k);
		}
	}

	/**
	 * Reversal does no work and returns the detail as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
