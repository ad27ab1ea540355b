package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

/**
 * Genera la secuencia de las operaciones en el exterior de la persona
 *
 */
public class ForeingOperationsSequence extends MaintenanceCommand {
	
	/**
	 * coalesce turns "no rows" into 0, so a person's first operation gets 1.
	 */
	public static String slqOperacion = "SELECT coalesce(max(tpe.SOPERACIONEXTERIOR),0) from TPERSONAOPERACIONESEXTERIOR tpe where tpe.cpersona=:cpersona";
			

	/**
	 * Asigna la secuencia a los registros de TPERSONAOPERACIONESEXTERIOR que no la tienen.
	 *
	 * @param pDetail detalle con la tabla de operaciones en el exterior
	 * @throws Exception lanza una excepción al existir errores
	 */
	@SuppressWarnings("unused")
	public Detail executeNormal(Detail pDetail) throws Exception {		
		
    	Table tabla = pDetail.findTableByName("TPERSONAOPERACIONESEXTERIOR");
		if(tabla!=null)
		{
			int num=0;
			for(Record record:tabla.getRecords())
			{
				Integer cpersona=record.findFieldByNameCreate("CPERSONA").getIntegerValue();  
				
				// Only a null value is numbered; an empty string counts as already set.
				if(record.findFieldByName("SOPERACIONEXTERIOR").getValue()==null)
				{
					// The maximum is read again for each blank record and num adds the offset.
					// With a stored maximum of 5, two blank records get 6 and 7.
					num++;
					record.findFieldByName("SOPERACIONEXTERIOR").setValue(getSequence(cpersona).intValue() +num);
				}
			}
		}
		
		return pDetail;
	}
	
	public Integer getSequence(Integer cpersona)throws Exception
	{
		SQLQuery sqlSecuencia = Helper.getSession().createSQLQuery(slqOperacion);
		sqlSecuencia.setInteger("cpersona", cpersona);
		Object valorPas = sqlSecuencia.uniqueResult();
		return (Integer)BeanManager.convertObject(valorPas, Integer.class);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
