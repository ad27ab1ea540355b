/*
 * Recomputes a natural person's monthly amount for owned vehicles from their appraisal values and
 * stores it in the expenditures/revenues table. executeNormal ends at once when the
 * TNATURALVEHICULOS table is absent. Otherwise it reads the currency, income/expense flag, type
 * code, FIJO value and user, takes the person from the table's records, reserves the next
 * singresoegreso sequence and sets the validity timestamps in instance fields. insertTnaturalie
 * then sums the appraisals, choosing its query by the command parameter, and updates the matching
 * current rows or inserts a new one, so it depends on those fields being set first.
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
 * Mantenimiento para insertar vehiculos en el perfil del cliente
 */
public class InsertVehicles extends MaintenanceCommand
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Sums avaluo over the person's vehicles with the default expiry; coalesce gives 0 when there
	 * are none.
	 */
	private static final String HQLVEHICLES = "select coalesce(sum(v.avaluo),0) from com.torravio.hb.persistence.person.natural.Tvehiclenatural v where v.pk.cpersona=:cpersona and v.pk.fhasta=:fhasta ";

	/**
	 * Appended to the sum query to leave out vehicles that have a cpersona_poseedorprenda.
	 */
	private static final String CONDITION_VEHICLES = " and v.cpersona_poseedorprenda is null";
	
	/**
	 * Maximum sequence over all rows of the person and flag, with 0 when none exist, so the next
	 * value starts at 1.
	 */
	public static final String HQLSINGRESOEGRESO = "SELECT coalesce(max(t.pk.singresoegreso),0) "
            + "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "
            + "WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";
	
	/**
	 * Current rows of the same person, flag and type; these are updated in place when present.
	 */
	private static final String HQLTNATURALIE = "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "
            + "WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso and t.ctipoingresoegreso=:tipo and fhasta=:fhasta";

	private int cpersona;
	
	private int nuevoCodigo;

    private Timestamp fechaDesde;

    private Timestamp fechaHasta;

    private String ingresoegreso;

    private int ctipoingresoegreso;

    private String fijo;

    private String usuario;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {

    	Table tbl= pDetail.findTableByName("TNATURALVEHICULOS");

    	// A missing vehicles table returns the detail untouched and writes nothing.
    	if(tbl == null)
    		return pDetail;
    	
    	Iterable<Record> tnatingegr=tbl.getRecords();

    	String moneda = pDetail.findFieldByName("CMONEDA").getStringValue();

        this.ingresoegreso = pDetail.findFieldByName("INGRESOEGRESO").getStringValue();

        this.ctipoingresoegreso = pDetail.findFieldByName("CTIPOINGRESOEGRESO").getIntegerValue();

        this.fijo = pDetail.findFieldByName("FIJO").getStringValue();

        this.usuario = pDetail.getUser();

        // Every record overwrites cpersona, so the last record's person is used for the whole run.
        for (Record r:tnatingegr)
        {

        	this.cpersona=r.findFieldByName("CPERSONA").getIntegerValue();

        }

        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("cpersona", BeanManager.convertObject(this.cpersona, Integer.class));

        parameters.put("ingresoegreso", BeanManager.convertObject(this.ingresoegreso, String.class));

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQLSINGRESOEGRESO);

        utilHB.setParametersValue(parameters);

        utilHB.setReadonly(true);

        Object secuencia = utilHB.getObject();

        // For example, a stored maximum of 2 makes the new sequence 3; it is only used on the
        // insert path.
        this.nuevoCodigo = (Integer) secuencia + 1;

        this.fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();

        this.fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();

        insertTnaturalie(moneda);

        return pDetail;
    }


    private void insertTnaturalie(String pCmoneda) throws Exception {

		Object parametroPrendado = this.getParameter();

		// pPrendado is true when the command has no parameter; then only vehicles without a
		// cpersona_poseedorprenda count. Any non-null parameter sums every current vehicle.
		Boolean pPrendado = parametroPrendado == null;
		String sentenciaVehiculos = pPrendado
				? HQLVEHICLES.concat(InsertVehicles.CONDITION_VEHICLES)
				: InsertVehicles.HQLVEHICLES;

		UtilHB utilHBVeh = new UtilHB();
        
        utilHBVeh.setSentence(sentenciaVehiculos);

        utilHBVeh.setInteger("cpersona", this.cpersona);

        utilHBVeh.setTimestamp("fhasta", this.fechaHasta);

        utilHBVeh.setReadonly(true);

        // This amount replaces montomensual on existing rows or becomes the amount of the new row.
        BigDecimal pMontomensual = (BigDecimal) BeanManager.convertObject(utilHBVeh.getObject(), BigDecimal.class);

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQLTNATURALIE);

        utilHB.setInteger("cpersona", this.cpersona);

        utilHB.setString("ingresoegreso", this.ingresoegreso);

        utilHB.setInteger("tipo", this.ctipoingresoegreso);

        utilHB.setTimestamp("fhasta", this.fechaHasta);

        utilHB.setReadonly(true);

        List<Texpendituresrevenuesnatural> rs = utilHB.getList(false);

        // Existing rows only get the new amount and the modifying user; key, currency and start
        // date stay as stored.
        if (!rs.isEmpty()) {

            for (Texpendituresrevenuesnatural texpendituresrevenuesnatural : rs) {

                texpendituresrevenuesnatural.setMontomensual(pMontomensual);

                texpendituresrevenuesnatural.setCusuario_modificacion(this.usuario);

                Helper.saveOrUpdate(texpendituresrevenuesnatural);

            }
        } else {

            /*Insertando el objeto */

            TexpendituresrevenuesnaturalKey pk = new TexpendituresrevenuesnaturalKey(this.cpersona,
                    this.ingresoegreso, this.nuevoCodigo, this.fechaHasta);

            // Starts at the database timestamp and runs to the default expiry held in the key.
            Texpendituresrevenuesnatural k = new Texpendituresrevenuesnatural(pk, this.fechaDesde,
                    this.ctipoingresoegreso, pCmoneda, pMontomensual, this.fijo);

            k.setCusuario_ingreso(this.usuario);

            // Unlike updates, a newly inserted row records the user as both inserting and
            // modifying user.
            k.setCusuario_modificacion(this.usuario);

            Helper.saveOrUpdate(k);
        }
	}

	@Override
    public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}

}
