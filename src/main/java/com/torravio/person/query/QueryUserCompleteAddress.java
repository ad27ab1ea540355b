/*
 * Fills the DIRECCION table of a detail with one page of a person's current addresses, leaving out
 * those of type MA, and sets whether another page exists. execute empties the table and calls
 * consultaInf, which reads CPERSONA and the table's page settings, runs the HQL through UtilHB and
 * passes each row to completeDetail. completeDetail maps the 22 selected values onto fields
 * PARAMETRO1 to PARAMETRO22 in select order. Address rows and every description lookup share the
 * default expiry date, so only rows valid at that date are read. A second query for the following
 * page decides the more-pages flag.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

/**
 * Consulta las direcciones completas de una persona, excepto las de tipo MA
 */
public class QueryUserCompleteAddress extends QueryCommand
{

   public Detail execute(Detail pDetail) throws Exception
   {
	   Table table = pDetail.findTableByAlias("DIRECCION");
	   // completeDetail only appends records, so clearing first keeps rows from an earlier request
	   // out of this result.
	   table.clearRecords(); 
       consultaInf(pDetail);
       return pDetail;
   }
   
   
   
	/**
	 * Each code column is followed by a correlated subquery for its description or name, giving 22
	 * values per row in the exact order completeDetail reads them. The province, city and
	 * neighborhood lookups also match the parent country, province and city codes, because those
	 * names are keyed by the whole location chain. A lookup that finds no row leaves its
	 * description null.
	 */
	private String HQL_DIRECCION="select tap.ctipodireccion, " +
		"(select tat.descripcion from com.torravio.hb.persistence.person.Taddresstype tat where tat.pk.ctipodireccion=tap.ctipodireccion and tat.pk.fhasta=:fhasta), "+
		"tap.ctipovia, (select tvt.descripcion from com.torravio.hb.persistence.gene.Tviatype tvt where tvt.pk.ctipovia=tap.ctipovia and tvt.pk.fhasta=:fhasta), "+
		"tap.calle,tap.ctiponumeral, (select tnt.descripcion from com.torravio.hb.persistence.gene.Tnumeraltype tnt where tnt.pk.ctiponumeral=tap.ctiponumeral and tnt.pk.fhasta=:fhasta), "+
		"tap.numero,tap.ctipositio, (select tst.descripcion from com.torravio.hb.persistence.person.Tsitetype tst where tst.pk.ctipositio=tap.ctipositio and tst.pk.fhasta=:fhasta), "+
		"tap.urbanizacion,tap.cpais, (select tc.descripcion from com.torravio.hb.persistence.loc.Tcountry tc where tc.pk.cpais=tap.cpais and tc.pk.fhasta=:fhasta), "+
		"tap.cprovincia, (select tp.nombre from com.torravio.hb.persistence.loc.Tprovince tp where tp.pk.cprovincia=tap.cprovincia and tp.pk.cpais=tap.cpais and tp.pk.fhasta=:fhasta), "+
		"tap.cciudad, (select tcit.nombre from com.torravio.hb.persistence.loc.Tcity tcit where tcit.pk.cciudad=tap.cciudad and tcit.pk.cpais=tap.cpais and tcit.pk.cprovincia=tap.cprovincia and tcit.pk.fhasta=:fhasta), "+
		"tap.cbarrio, (select tb.nombre from com.torravio.hb.persistence.loc.Tneighborhood tb where tb.pk.cbarrio=tap.cbarrio and tb.pk.cciudad=tap.cciudad and tb.pk.cpais=tap.cpais and tb.pk.cprovincia=tap.cprovincia and tb.pk.fhasta=:fhasta), "+
		"tap.codigozip5,tap.direccion,tap.pk.numerodireccion "+
		"from com.torravio.hb.persistence.person.Taddressperson tap "+ 
		"where tap.pk.cpersona=:cpersona and tap.pk.fhasta=:fhasta and tap.ctipodireccion not in ('MA') ";
   
   private void consultaInf(Detail pDetail) throws Exception {
	   // CPERSONA must be present in the detail; its value is converted to Integer to fill the
	   // cpersona parameter.
	   Integer cpersona= (Integer)BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(),Integer.class);
	   
	   Table table=pDetail.findTableByAlias("DIRECCION");
	   // The page number and records per page come from the grid request on the table and go to
	   // UtilHB unchanged, which applies the paging.
	   Integer page= table.getPageNumber();
	   Integer recordperpage=table.getRequestedRecords();//numero de registros a mostrar
		 
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_DIRECCION);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		utilHB.setInteger("cpersona",cpersona);
		utilHB.setPage(page); //numero de pagina del grid
		utilHB.setRecordperpage(recordperpage);//numero de registros a mostrar
		
		// Each array is one address row; reordering the select columns would shift every PARAMETRO
		// field.
		List<Object[]> listtapd=utilHB.getList(false);
        for (Object[] tdirecciones:listtapd) {
                        completeDetail(pDetail,tdirecciones);
		}
        
        // The more-pages check reruns the whole query with the page moved forward by one, so on
        // page 2 it reads page 3. Any row there sets the flag to "1"; an empty page sets "0".
        utilHB.setPage(page+1);
        Integer tamanio=utilHB.getList(false).size();

		if (tamanio>0) {
			//Hay mas paginas
			table.setHasMorePages("1");
			
		}else {
			//No hay
			table.setHasMorePages("0");
			
		}
   }
   
	private void completeDetail(Detail pDetail,Object[] Objeto) throws Exception
	{
		
		Table tabla=pDetail.findTableByAlias("DIRECCION");
		
		// Field names are positional: PARAMETRO n holds select value n-1. For example, the street
		// (calle, value 4) goes to PARAMETRO5 and the address number (numerodireccion, value 21)
		// to PARAMETRO22.
		Record record=new Record();
		
		Field ctipodir=new Field("PARAMETRO1",(String)(BeanManager.convertObject(Objeto[0],String.class)));//0
		record.addField(ctipodir);
		Field desctipodir=new Field("PARAMETRO2",(String)(BeanManager.convertObject(Objeto[1],String.class)));//1
		record.addField(desctipodir);
		Field ctipovia=new Field("PARAMETRO3",(String)(BeanManager.convertObject(Objeto[2],String.class)));//2
		record.addField(ctipovia);
		Field desctipovia=new Field("PARAMETRO4",(String)(BeanManager.convertObject(Objeto[3],String.class)));//3
		record.addField(desctipovia);
		Field calle=new Field("PARAMETRO5",(String)(BeanManager.convertObject(Objeto[4],String.class)));//4
		record.addField(calle);
		Field ctiponumeral=new Field("PARAMETRO6",(String)(BeanManager.convertObject(Objeto[5],String.class)));//5
		record.addField(ctiponumeral);
		Field desctiponumeral=new Field("PARAMETRO7",(String)(BeanManager.convertObject(Objeto[6],String.class)));//6
		record.addField(desctiponumeral);
		Field numero=new Field("PARAMETRO8",(String)(BeanManager.convertObject(Objeto[7],String.class)));//7
		record.addField(numero);
		Field ctipositio=new Field("PARAMETRO9",(String)(BeanManager.convertObject(Objeto[8],String.class)));//8
		record.addField(ctipositio);
		Field desctipositio=new Field("PARAMETRO10",(String)(BeanManager.convertObject(Objeto[9],String.class)));//9
		record.addField(desctipositio);
		Field urbanizacion=new Field("PARAMETRO11",(String)(BeanManager.convertObject(Objeto[10],String.class)));//10
		record.addField(urbanizacion);
		Field cpais=new Field("PARAMETRO12",(String)(BeanManager.convertObject(Objeto[11],String.class)));//11
		record.addField(cpais);
		Field descpais=new Field("PARAMETRO13",(String)(BeanManager.convertObject(Objeto[12],String.class)));//12
		record.addField(descpais);
		Field cprovincia=new Field("PARAMETRO14",(String)(BeanManager.convertObject(Objeto[13],String.class)));//13
		record.addField(cprovincia);
		Field descprovincia=new Field("PARAMETRO15",(String)(BeanManager.convertObject(Objeto[14],String.class)));//14
		record.addField(descprovincia);
		Field cciudad=new Field("PARAMETRO16",(String)(BeanManager.convertObject(Objeto[15],String.class)));//15
		record.addField(cciudad);
		Field desccciudad=new Field("PARAMETRO17",(String)(BeanManager.convertObject(Objeto[16],String.class)));//16
		record.addField(desccciudad);
		Field cbarrio=new Field("PARAMETRO18",(String)(BeanManager.convertObject(Objeto[17],String.class)));//17
		record.addField(cbarrio);
		Field descbarrio=new Field("PARAMETRO19",(String)(BeanManager.convertObject(Objeto[18],String.class)));//18
		record.addField(descbarrio);
		Field codigozip5=new Field("PARAMETRO20",(String)(BeanManager.convertObject(Objeto[19],String.class)));//19
		record.addField(codigozip5);
		Field direccion=new Field("PARAMETRO21",(String)(BeanManager.convertObject(Objeto[20],String.class)));//20
		record.addField(direccion);
		Field numerodir=new Field("PARAMETRO22",(String)(BeanManager.convertObject(Objeto[21],String.class)));//21
		record.addField(numerodir);
		
		tabla.addRecord(record);
		// NUMDIR is overwritten for every row, so after the loop it holds the address number of
		// the last row of the page. It gets the raw query value, not the string copy used in
		// PARAMETRO22.
		pDetail.findFieldByName("NUMDIR").setValue(Objeto[21]);
		
		
	}

}
