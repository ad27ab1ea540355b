/*
 * Expires the current versions of a person's declared form: the balance statement header keyed by
 * declaration date, and the statement detail rows keyed by the year-month of that date.
 * executeNormal acts only when the request flag BANDERAELIMINAR is "1" and a form code is present.
 * It then reads the person, declaration date and form sequence from the request, derives the
 * year-month string, and expires headers before details. Both queries match only rows whose fhasta
 * equals the default expiry timestamp, so versions already expired are left alone. executeReverse
 * returns the request unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tpersonbalancesstatement;
import com.torravio.hb.persistence.person.Tpersonstatementdetail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

public class ExpireSriForms extends MaintenanceCommand{
	
	private static final long serialVersionUID = 1L;

	private static final String HQL_FORMULARIOEXISTENTE = "from com.torravio.hb.persistence.person.Tpersonbalancesstatement tpb where tpb.pk.fhasta=:fhasta and tpb.pk.cpersona=:cpersona and tpb.pk.ccodigoformulario=:ccodigoformulario and tpb.pk.scodigoformulario=:scodigoformulario and tpb.pk.fdeclaracion=:fdeclaracion";
	private static final String HQL_FORMULARIOEXISTENTEDET = "from com.torravio.hb.persistence.person.Tpersonstatementdetail tpb where tpb.pk.fhasta=:fhasta and tpb.pk.cpersona=:cpersona and tpb.pk.ccodigoformulario=:ccodigoformulario and tpb.pk.scodigoformulario=:scodigoformulario and tpb.pk.aniomes=:aniomes";

	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Testing with "1".equals means a missing flag value does not fail; any value other than
		// "1" makes the command a no-op.
		String bandera = pDetail.findFieldByNameCreate("BANDERAELIMINAR").getStringValue();
    	if("1".equals(bandera))
		{
    		String ccodigoformulario = pDetail.findFieldByNameCreate("CCODIGOFORMULARIO").getStringValue();
    		if(ccodigoformulario !=null)
    		{
    			// Person and declaration date are converted from the raw field values to Integer
    			// and java.sql.Date before being bound as query parameters.
    			Integer cpersona = (Integer)BeanManager.convertObject(pDetail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);    					
    			Date fdeclaracion = (Date)BeanManager.convertObject(pDetail.findFieldByNameCreate("FDECLARACION").getValue(),Date.class);
    			// Detail rows are keyed by a year-month string rather than the full date, so that
    			// string is derived once here.
    			String aniomes = obtenerAniomes(fdeclaracion);
    			Integer scodigoformulario = pDetail.findFieldByNameCreate("SCODIGOFORMULARIO").getIntegerValue();
        		caducarFormularios(fdeclaracion,ccodigoformulario,scodigoformulario,cpersona);
        		caducarFormulariosDet(ccodigoformulario,scodigoformulario,cpersona,aniomes);
    		}
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	public void caducarFormularios(Date fdeclaracion,String ccodigoformulario,Integer scodigoformulario,Integer cpersona) throws Exception
	{

		UtilHB utilHB = new UtilHB();				
		utilHB.setSentence(ExpireSriForms.HQL_FORMULARIOEXISTENTE);
		utilHB.setString("ccodigoformulario", ccodigoformulario);
		utilHB.setInteger("scodigoformulario", scodigoformulario);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setDate("fdeclaracion", fdeclaracion);
		utilHB.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		// Every current matching row is expired one at a time through Helper.expire; an empty
		// result does nothing.
		List<Tpersonbalancesstatement> formularios = utilHB.getList(false);
		if (!formularios.isEmpty()) {
			for (Tpersonbalancesstatement frm : formularios) 
			{
				Helper.expire(frm);				
			}
		}		
	}
	
	public void caducarFormulariosDet(String ccodigoformulario,Integer scodigoformulario,Integer cpersona,String aniomes) throws Exception
	{
		UtilHB utilHBdet = new UtilHB();				
		utilHBdet.setSentence(ExpireSriForms.HQL_FORMULARIOEXISTENTEDET);
		utilHBdet.setString("ccodigoformulario", ccodigoformulario);
		utilHBdet.setInteger("scodigoformulario", scodigoformulario);
		utilHBdet.setInteger("cpersona", cpersona);
		utilHBdet.setString("aniomes", aniomes);
		utilHBdet.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHBdet.setReadonly(true);
		List<Tpersonstatementdetail> formulariosdet = utilHBdet.getList(false);
		if (!formulariosdet.isEmpty()) {
			for (Tpersonstatementdetail frm : formulariosdet) 
			{
				Helper.expire(frm);				
			}
		}	
	}

    /**
     * Builds the year-month key. Calendar.MONTH is zero-based, so a March date gives 2+1=3, which
     * is padded to "03" and appended to the year; months 10 to 12 stay two digits. The calendar
     * uses the default time zone.
     */
    public String obtenerAniomes(Date fdeclaracion)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(fdeclaracion);
      Integer mes = (calendar.get(Calendar.MONTH)+1);
      String mescadena = (mes.compareTo(10)<0)?"0"+mes:mes.toString();
      
      return calendar.get(Calendar.YEAR)+""+mescadena;
    }
}
