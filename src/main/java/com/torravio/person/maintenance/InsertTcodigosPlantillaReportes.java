/*
 * Prepares template index records before they are kept and registers their report template. When
 * the TPLANTILLAINDICES table is present, executeNormal numbers any record that has no ORDEN after
 * the highest stored order. It also blocks records marked "-1" in VERSIONCONTROL that statement
 * details still reference. It then makes sure the template's id row and descriptive row exist for
 * the company. The reverse step does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Treportstempletecodes;
import com.torravio.hb.persistence.gene.TreportstempletecodesKey;
import com.torravio.hb.persistence.gene.Treportstempletecodesid;
import com.torravio.hb.persistence.gene.TreportstempletecodesidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class InsertTcodigosPlantillaReportes extends MaintenanceCommand {

	/**
	 * Highest order among the template's index rows with the default expiry, or 0 when there are
	 * none.
	 */
	private static final String HQL_ORDEN="select coalesce(max(a.pk.orden),0) from com.torravio.hb.persistence.gene.Tindextemplate a where a.pk.cplantillareporte=:cplantillareporte and a.pk.fhasta=:fhasta";
	/**
	 * Counts statement-detail rows with the default expiry that reference a given form code, form
	 * sequence and box.
	 */
	private static final String HQL_CADUCAR="select count(*) from com.torravio.hb.persistence.person.Tpersonstatementdetail a where a.pk.fhasta=:fhasta and a.pk.ccodigoformulario=:ccodigoformulario and a.pk.scodigoformulario=:scodigoformulario and a.pk.ccasillero=:ccasillero";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tab=pDetail.findTableByName("TPLANTILLAINDICES");
		// Without the TPLANTILLAINDICES table the command changes nothing.
		if (tab!=null)
		{
			   Integer cplantillareporte=(Integer) BeanManager.convertObject(tab.findCriterionByName("CPLANTILLAREPORTE").getValue(),Integer.class);
			   
			   // Records without ORDEN continue after the stored maximum. Example: maximum 5 and
			   // two unnumbered records give 6 and 7. Records that already have ORDEN keep it and
			   // use up no number.
			   Integer orden=agregarOrden(cplantillareporte);
			   for (Record rec : tab.getRecords()){					
				   if (rec.findFieldByNameCreate("ORDEN").getValue()==null)
				   {
				       orden=orden+1;
				       rec.findFieldByNameCreate("ORDEN").setValue(orden);
			
				   }
				   // A VERSIONCONTROL of -1 runs the dependency check, using the record's
				   // CPLANTILLAREPORTE, PARTICIPACION and LINEA as form code, form sequence and
				   // box.
				   if ("-1".equals(rec.findFieldByNameCreate("VERSIONCONTROL").getStringValue()))
				   {
					   caducarRegistro(rec.findFieldByNameCreate("CPLANTILLAREPORTE").getStringValue(),
							           rec.findFieldByNameCreate("PARTICIPACION").getIntegerValue(),
							           rec.findFieldByNameCreate("LINEA").getIntegerValue());
					   
				   }
			   }
			   // Reached only if no record failed its check, since the exception ends the method
			   // before this call.
			   insertaPlantillaReportes(cplantillareporte,pDetail.getCompany());
				
		}
		return pDetail;
	}

	public void insertaPlantillaReportes(Integer cplantillareporte,Integer compania) throws Exception
	{
		TreportstempletecodesidKey reporteidkey=new TreportstempletecodesidKey(compania,cplantillareporte);
		// Each row is created only when missing and existing rows are left untouched, so repeated
		// runs add nothing.
		if (Helper.getBean(Treportstempletecodesid.class,reporteidkey)==null)
		{
			Treportstempletecodesid reporteid=new Treportstempletecodesid(reporteidkey);
			Helper.saveOrUpdate(reporteid);
			
		}
		TreportstempletecodesKey reportekey=new TreportstempletecodesKey(compania,cplantillareporte,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		if (Helper.getBean(Treportstempletecodes.class,reportekey)==null)
		{
			// The descriptive row starts at the database timestamp, expires at the default expiry
			// and gets a fixed description.
			Treportstempletecodes reporte=new Treportstempletecodes(reportekey,ApplicationDates.getDBTimestamp(),"FORMULAS SRI ENTIDAD MODELO");
			Helper.saveOrUpdate(reporte);
			
		}

	}
	
	public Integer agregarOrden(Integer cplantillareporte)
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_ORDEN);
		utilHB.setInteger("cplantillareporte", cplantillareporte);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		// Converted to Integer so the caller can add to it, for example 0 when the template has no
		// index rows yet.
		return (Integer) BeanManager.convertObject(utilHB.getObject(), Integer.class);
	}

	public void caducarRegistro(String ccodigoformulario,Integer scodigoformulario,Integer ccasillero)
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_CADUCAR);
		utilHB.setString("ccodigoformulario", ccodigoformulario);
		utilHB.setInteger("scodigoformulario", scodigoformulario);
		utilHB.setInteger("ccasillero", ccasillero);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		// Any referencing detail row makes this throw FIT073, which stops the whole command.
		if (((Integer)BeanManager.convertObject(utilHB.getObject(), Integer.class)) > 0)
			throw new TorravioException("FIT073", "NO SE PUEDE CADUCAR EL REGISTRO PUES TIENE DEPENDENCIAS", new Object[]{});
	}
	/**
	 * Reversal does no work and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
		
	}

}
