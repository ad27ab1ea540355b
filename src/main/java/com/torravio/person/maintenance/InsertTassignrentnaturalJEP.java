/*
 * Keeps one monthly expenditure/revenue row per negocio value "0" and "1" equal to the person's
 * fixed-income investment total for that negocio. executeNormal reads the inputs into fields and
 * builds the type list used by the lookup. It then sets the validity dates and calls
 * insertTnaturalie. For each negocio, insertTnaturalie compares the new total with the existing
 * row and then skips it, expires it, updates it or creates a new one. An optional second type
 * widens the lookup, and a row found under that type is moved to the main type. The getters rely
 * on the fields being filled in this order.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural;
import com.torravio.hb.persistence.person.natural.TexpendituresrevenuesnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class InsertTassignrentnaturalJEP extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Same total as the single-business variant but limited to one negocio; coalesce yields 0 when
	 * nothing matches.
	 */
	private static final String HQLASSIGNRENTNATURAL = "select coalesce(sum(a.montoinversion),0) from com.torravio.hb.persistence.person.natural.Tassignrentnatural a where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta and negocio = :negocio";

	public static final String HQLSINGRESOEGRESO = "SELECT coalesce(max(t.pk.singresoegreso),0) FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t " +
	"WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
	
	/**
	 * MessageFormat fills {0} with the comma list in tipos, so the match covers the main type and,
	 * when present, the additional one.
	 */
	private static final String HQLTNATURALIE = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "+
	"WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso AND t.ctipoingresoegreso in ({0}) and fhasta=:fhasta and negocio = :negocio";
	
	private int cpersona;

	private Timestamp fechaDesde;

	private Timestamp fechaHasta;
	
	private String ingresoegreso;
	
	private int ctipoingresoegreso;
	
	private String fijo;

	private String usuario;
	
	private String moneda;
	
	private Date fmodificacion;
	
	/**
	 * Optional second type; null when CTIPOINGRESOEGRESO4 is missing or empty, which also turns
	 * off the type conversion in insertTnaturalie.
	 */
	private Integer ctipoIngresoEgreso4;
	
	/**
	 * Comma-separated type list for the IN clause, built by getTiposConsulta.
	 */
	private String tipos;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TNATURALRENTAFIJA");

		Iterable<Record> tnatrentafija = tbl.getRecords();

		this.moneda = pDetail.findFieldByName("CMONEDA").getStringValue();
		
		this.ingresoegreso = pDetail.findFieldByName("INGRESOEGRESO").getStringValue();

		this.ctipoingresoegreso=pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();
		
		this.ctipoIngresoEgreso4 = obtenerTipoAdicional(pDetail);
		
		this.fijo=pDetail.findFieldByName("FIJO").getStringValue();
		
		this.usuario=pDetail.getUser();
		
		// The accounting date becomes the modification date stored on every saved row.
		this.fmodificacion = pDetail.getAccountingDate();
		
		// Each record overwrites cpersona, so the last record's person is the one processed.
		for (Record r : tnatrentafija) {
			this.cpersona =r.findFieldByName("CPERSONA").getIntegerValue();
		}
		// Must run after both type fields are read and before any lookup, because
		// getTexpendituresrevenuesnatural formats its query from tipos.
		this.getTiposConsulta();
		
		
		this.fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();
		// Every query in insertTnaturalie filters on fechaHasta, so it has to be set before that
		// call.
		this.fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
		insertTnaturalie();

		return pDetail;
	}
	
	private Integer obtenerTipoAdicional(Detail pDetail) {
		Integer tipoIE = null;
		// Checks both the field and its value for null so that an absent or empty field yields
		// null instead of a converted value.
		Field fTipoIE = pDetail.findFieldByName("CTIPOINGRESOEGRESO4");
		if (fTipoIE != null && fTipoIE.getValue() != null)
			tipoIE = fTipoIE.getIntegerValue();
		return tipoIE;
	}

	private void insertTnaturalie() throws Exception {
		Texpendituresrevenuesnatural texpendituresrevenuesnatural;
		// Se procesan los negocios "0" y "1"
		for(int i = 0;i<2;i++) {
			// Each negocio is handled on its own: its own total, its own lookup and its own save.
			BigDecimal montoMensual = this.getMontoMensual(String.valueOf(i));
			texpendituresrevenuesnatural = this.getTexpendituresrevenuesnatural(String.valueOf(i));
			if (texpendituresrevenuesnatural != null){
				// An unchanged total with no additional type needs no write. When an additional
				// type is set, the row goes on so its type can be converted.
				if (montoMensual.compareTo(texpendituresrevenuesnatural.getMontomensual()) == 0 && this.ctipoIngresoEgreso4==null)
					continue;
				
				else if (montoMensual.compareTo(BigDecimal.ZERO) == 0) {
					// A zero total expires the row instead of storing 0. Example: total 0 against
					// a stored 200 expires it, and a stored 0 is also expired when an additional
					// type is set.
					Helper.expire(texpendituresrevenuesnatural);
					continue;
				}
				
				else {
					if (this.ctipoIngresoEgreso4 != null) {
						// Example with types 3 and 7: a row of type 7 becomes type 3, while a row
						// already of type 3 stays as it is.
						if (texpendituresrevenuesnatural.getCtipoingresoegreso().compareTo(this.ctipoIngresoEgreso4) == 0)
							texpendituresrevenuesnatural.setCtipoingresoegreso(this.ctipoingresoegreso);
					}
				}
			}
			else {
				// With no row and a zero total there is nothing to create.
				if (montoMensual.compareTo(BigDecimal.ZERO) == 0)
					continue;
				
				// The new key takes the current highest sequence for person and flag plus 1.
				TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(
						this.cpersona,
						this.ingresoegreso,
						this.getSecuencia()+1,
						this.fechaHasta);
				 texpendituresrevenuesnatural = new Texpendituresrevenuesnatural();
				 texpendituresrevenuesnatural.setPk(pk);
				 texpendituresrevenuesnatural.setFdesde(this.fechaDesde);
				 texpendituresrevenuesnatural.setCtipoingresoegreso(this.ctipoingresoegreso);
				 texpendituresrevenuesnatural.setCmoneda(this.moneda);
				 texpendituresrevenuesnatural.setFijo(this.fijo);
				 texpendituresrevenuesnatural.setCusuario_ingreso(this.usuario);
			}
			// Updated and new rows both reach here and get amount, modifying user, accounting date
			// and negocio before being saved.
			texpendituresrevenuesnatural.setMontomensual(montoMensual);
			texpendituresrevenuesnatural.setCusuario_modificacion(this.usuario);			
			texpendituresrevenuesnatural.setFmodificacion(fmodificacion);
			texpendituresrevenuesnatural.setNegocio(String.valueOf(i));
			Helper.saveOrUpdate(texpendituresrevenuesnatural);
		}
	}
	
	public BigDecimal getMontoMensual(String negocio) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLASSIGNRENTNATURAL);
		utilHB.setInteger("cpersona", this.cpersona);
		utilHB.setTimestamp("fhasta", this.fechaHasta);
		utilHB.setString("negocio", negocio);
		utilHB.setReadonly(true);
		return (BigDecimal)utilHB.getObject();
	}
	
	public Texpendituresrevenuesnatural getTexpendituresrevenuesnatural(String negocio) throws Exception {
		// The type list is pasted into the query text instead of being bound, and the caller reads
		// a null result as no row existing.
		UtilHB utilHB = new UtilHB(MessageFormat.format(HQLTNATURALIE,tipos));
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ingresoegreso", ingresoegreso);
		utilHB.setString("negocio", negocio);
		utilHB.setTimestamp("fhasta", this.fechaHasta);
		utilHB.setReadonly(true);
		return (Texpendituresrevenuesnatural)utilHB.getObject();
	}
	
	private void getTiposConsulta() {
		// Example: type 3 alone gives "3"; adding type 7 gives "3,7".
		this.tipos = "" + this.ctipoingresoegreso;
		if (this.ctipoIngresoEgreso4 != null) 
			this.tipos += "," + this.ctipoIngresoEgreso4;
	}
	
	public Integer getSecuencia() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLSINGRESOEGRESO);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ingresoegreso", ingresoegreso);
		utilHB.setReadonly(true);
		// Coalesce makes a person and flag with no rows return 0, so the new sequence starts at 1.
		return (Integer) utilHB.getObject();
	}

	/**
	 * Reversal changes nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
