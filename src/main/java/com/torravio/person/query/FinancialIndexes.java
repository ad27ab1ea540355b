/*
 * Derives financial ratios and period-over-period variations for each record of the TCALCULOS
 * table in a Detail, and writes every result back into that same record as a field. executeNormal
 * walks the records in order. The first goes through processFirstRecord, which seeds the
 * variations with fixed values and builds averages from half of its own balances. Each later
 * record goes through processRecords, paired with the record numbered one below it. Every
 * calculation formats through the shared df field, which only executeNormal assigns, and call
 * order inside both process methods matters because many steps read fields that earlier steps
 * wrote, in the same record or in the previous one.
 */
package com.torravio.person.query;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 
 * 
 * A continuacion se definen los indices calculados; cada metodo calcula la
 * variacion o el indice de un campo. Ejemplo: calcvariacionventas calcula
 * VARIACIONVENTAS y asi cada uno.
 * 
 */

public class FinancialIndexes extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Record field names read as inputs or written as results. Some output names, such as
	 * VARIACIONPRECIOS, VENTASINTOTAL, DIFERENCIA and EF1 to EF10, appear as inline literals in
	 * the methods instead of constants.
	 */
	private static final String VARIACIONVENTAS = "VARIACIONVENTAS";
	private static final String VARUTILIDADNETA = "VARUTILIDADNETA";
	private static final String VARIACIONINVERSION = "VARIACIONINVERSION";
	private static final String VARIACIONACTIVOFIJO = "VARIACIONACTIVOFIJO";
	private static final String VARIACIONINVENTARIOS = "VARIACIONINVENTARIOS";
	private static final String VARIACIONCAPITALTRABAJO = "VARIACIONCAPITALTRABAJO";
	private static final String VARIACIONPATRIMONIO = "VARIACIONPATRIMONIO";
	private static final String TOTALACTIVO = "TOTALACTIVO";
	private static final String ACTIVOPROMEDIO = "ACTIVOPROMEDIO";
	private static final String ACTIVOFIJONETO = "ACTIVOFIJONETO";
	private static final String ACTIVOFIJOPROMEDIO = "ACTIVOFIJOPROMEDIO";
	private static final String TOTALACTIVOCORRIENTE = "TOTALACTIVOCORRIENTE";
	private static final String ACTIVOCIRCULANTE = "ACTIVOCIRCULANTE";
	private static final String INVENTARIOS = "INVENTARIOS";
	private static final String INVENTARIOPROMEDIO = "INVENTARIOPROMEDIO";
	private static final String VARIACPATRTANGIBLE = "VARIACPATRTANGIBLE";
	private static final String VENTAS = "VENTAS";
	private static final String UTILIDADNETA = "UTILIDADNETA";
	private static final String TOTALPASIVOCORRIENTE = "TOTALPASIVOCORRIENTE";
	private static final String CAPITALTRABAJO = "CAPITALTRABAJO";
	private static final String TOTALPATRIMONIO = "TOTALPATRIMONIO";
	private static final String GTOSADMINIST = "GTOSADMINIST";
	private static final String GTOSVENTAS = "GTOSVENTAS";
	private static final String UTILIDADBRUTA = "UTILIDADBRUTA";
	private static final String FRECUENCIA = "FRECUENCIA";
	private static final String DIASDCUENTASXCOBRAR = "DIASDCUENTASXCOBRAR";
	private static final String COSTOVENTA = "COSTOVENTA";
	private static final String DIASCUENTASXPAGAR = "DIASCUENTASXPAGAR";
	private static final String DIASINVENTARIOS = "DIASINVENTARIOS";
	private static final String OTROSINGRESOS = "OTROSINGRESOS";
	private static final String DIFINTANGIBLE = "DIFINTANGIBLE";
	private static final String ACTIVOTANGIBLE = "ACTIVOTANGIBLE";
	private static final String TOTALPASIVO = "TOTALPASIVO";
	private static final String PATRIMONIOTANGIBLE = "PATRIMONIOTANGIBLE";
	private static final String PRUEBAACIDA = "PRUEBAACIDA";
	private static final String GASTOSADM = "GASTOSADM";
	private static final String ROE = "ROE";
	private static final String ROA = "ROA";
	private static final String VENTASACTIVOFIJO = "VENTASACTIVOFIJO";
	private static final String VENTASACTIVOCIRCULANTE = "VENTASACTIVOCIRCULANTE";
	private static final String GASTOSVENTAS = "GASTOSVENTAS";
	private static final String MARGENBRUTO = "MARGENBRUTO";
	private static final String DCTOSCTASXCOBRAR = "DCTOSCTASXCOBRAR";
	private static final String PROVEEDORES = "PROVEEDORES";

	/**
	 * Shared formatter for every computed value. It is created only in executeNormal, so calling a
	 * calc method before that leaves it null.
	 */
	private DecimalFormat df;




	/**
	 * Returns the same Detail it receives, with the computed fields added to its TCALCULOS
	 * records. Records are handled in iteration order, so each record's predecessor has already
	 * been processed when the record is reached.
	 */
	@Override
	public Detail executeNormal(Detail pdetail) throws Exception {
		// When the Detail has no TCALCULOS table the loop is skipped and the Detail comes back
		// unchanged.
		Table tbl  = pdetail.findTableByName("TCALCULOS");
		DecimalFormatSymbols decimal = new DecimalFormatSymbols();
		decimal.setDecimalSeparator('.');
		// Pattern ##0.00 with '.' as the separator gives two decimals and no grouping, whatever
		// the default locale. For example, 1234.567 becomes "1234.57" and -5 becomes "-5.00".
		// Later steps read these strings back through getDoubleValue.
		df = new DecimalFormat("##0.00", decimal);
		int cont=0;
		if(tbl != null){
			for(Record rec : tbl.getRecords()){
				// cont is 0 only before the first iteration. It is then set to the first record's
				// number and incremented on each pass, so it tracks the first number plus the
				// current index.
				if(cont == 0){
					cont =  rec.getNumber();
					processFirstRecord(rec);
				}else {
					// With a first record numbered 5, the second record (cont 6) is paired with
					// record 5 and the third with record 6. This lookup relies on record numbers
					// being consecutive and in the same order as the iteration.
					Record rec2 = tbl.findRecordByNumber(cont - 1);
					// Price variation is fixed at 0 before processRecords, so variacionrealventas
					// receives no price deflation for later records.
					rec.findFieldByNameCreate("VARIACIONPRECIOS").setValue(0);
					processRecords(rec, rec2);
				}
				cont++;
			}
		}
		return pdetail;
	}

	/**
	 * Computes every index of a record against its predecessor rec2. Several steps in the sequence
	 * must come before others because they write inputs for them.
	 */
	public void processRecords(Record rec, Record rec2) throws Exception {
		//CALCULOS
		 calcvariacionventas(rec, rec2);
		 variacionrealventas(rec);
		 variacionutilidadneta(rec,rec2);
		 calcvariacioninversion(rec,rec2);
		 calcvariacionactivofijo(rec,rec2);
		 calcvariacioninventarios(rec,rec2);
		 // Must run before calcvariacioncapitaltrabajo, which compares this freshly computed
		 // CAPITALTRABAJO with the value stored on rec2 when rec2 was processed.
		 calccapitaltrabajo(rec);
		 calcvariacioncapitaltrabajo(rec,rec2);
		 calcvariacionpatrimonio(rec,rec2);
		 calcrOE(rec);
		 calcrOA(rec);		 
	    // ACTIVOPROMEDIO written here is the denominator for ventasinversiontotal,
	    // gtosAdmActivoProm and gtosVentasActivoProm, so it must come before them.
	    calcactivopromedio(rec,rec2);
	    ventasinversiontotal(rec);
	    // ACTIVOFIJOPROMEDIO, ACTIVOCIRCULANTE and INVENTARIOPROMEDIO are each produced by the
	    // step just before the ratio that divides by them.
	    calcactivofijopromedio(rec,rec2);
	    calcventasactivofijo(rec);
	    activofijocirculante(rec,rec2);
	    calcventasactivocirculante(rec);
	    calcinventariopromedio(rec,rec2);
	    gtosAdmActivoProm(rec);
	    gtosVentasActivoProm(rec);	    
	 	margenBrutoInventarioPromedio(rec);
	 	calcdiasdcuentasxcobrar(rec);
	 	diasdcuentasxpagar(rec);
	 	diasdeinventario(rec);
	 	// Subtracts the results of the two preceding day calculations, so it has to follow them.
	 	diasdiferencia(rec);
	 	estructurafinancieracostos(rec);
	 	estructurafinancierautilidad(rec);
	 	estructurafinancieragastos(rec);
	 	estructurafinancieragastosventas(rec);
	 	estructurafinancierautilidadoperativa(rec);
	 	estructurafinancieragastosoperativos(rec);
	 	estructurafinancieraotrosingresos(rec);	 	
	 	estructurafinancieraotrosegresos(rec);
	 	estructurafinancieramargen(rec);
	 	estructurafinancieraventasingresostotales(rec);
	 	// ACTIVOTANGIBLE and then PATRIMONIOTANGIBLE are produced before the ratios that divide by
	 	// them. PATRIMONIOTANGIBLE is also stored so the next record's variacionpatrimoniotangible
	 	// can read it from its rec2.
	 	estructurafinancieraActivotangible(rec);
	 	estructurapasivoactivotangible(rec);
	 	estructurapatrimoniotangible(rec);
	 	estructurapasivopatrimontangible(rec);
	 	variacionpatrimoniotangible(rec,rec2);
	 	circulante(rec);
	 	calcpruebaacida(rec);	 	
	}

	/**
	 * Handles the record that has no predecessor. It writes fixed starting values for every
	 * variation (100, or 0 for prices) and treats the missing prior balances as zero, so each
	 * average is half of the current balance. It then runs the same ratio steps that
	 * processRecords runs.
	 */
	public void processFirstRecord(Record rec) throws Exception {
		
		// These fields are created here if needed, which also makes them exist for any later step
		// that looks them up without creating them.
		rec.findFieldByNameCreate("VARIACIONPRECIOS").setValue(0);
		rec.findFieldByNameCreate(VARIACIONVENTAS).setValue(100);
		rec.findFieldByNameCreate("VARIACIONREALVENTAS").setValue(100);
		rec.findFieldByNameCreate(VARUTILIDADNETA).setValue(100);
		rec.findFieldByNameCreate(VARIACIONINVERSION).setValue(100);
		rec.findFieldByNameCreate(VARIACIONACTIVOFIJO).setValue(100);
		rec.findFieldByNameCreate(VARIACIONINVENTARIOS).setValue(100);
		
		// Besides computing CAPITALTRABAJO, this ensures TOTALACTIVOCORRIENTE holds a number,
		// which the division further down reads without a fallback of its own.
		calccapitaltrabajo(rec);
		
		rec.findFieldByNameCreate(VARIACIONCAPITALTRABAJO).setValue(100);
		rec.findFieldByNameCreate(VARIACIONPATRIMONIO).setValue(100);
		// calcrOE and calcrOA both run the numeric fallback on their inputs. calcrOA leaves
		// TOTALACTIVO readable for the half-average computed next.
		calcrOE(rec);
		calcrOA(rec);
		
		//ventasinversion
		 Double res = rec.findFieldByName(TOTALACTIVO).getDoubleValue()/2;
		rec.findFieldByNameCreate(ACTIVOPROMEDIO).setValue(df.format(res));
		// Reads the ACTIVOPROMEDIO just written, so the two lines cannot be swapped.
		ventasinversiontotal(rec);
		// Takes half of the net fixed assets only when the field holds a value. Otherwise the
		// average is set to 0.
		if( rec.findFieldByName(ACTIVOFIJONETO).getValue() != null ){
			 Double res1 = rec.findFieldByName(ACTIVOFIJONETO).getDoubleValue()/2;
			rec.findFieldByNameCreate(ACTIVOFIJOPROMEDIO).setValue(df.format(res1));
		} else{
			rec.findFieldByNameCreate(ACTIVOFIJOPROMEDIO).setValue(0);
		}
		calcventasactivofijo(rec);
		 Double res2 = rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue()/2;
		rec.findFieldByNameCreate(ACTIVOCIRCULANTE).setValue(df.format(res2));
		calcventasactivocirculante(rec);
		// Same half-average rule for inventory. The value written here is the divisor for
		// margenBrutoInventarioPromedio.
		if( rec.findFieldByName(INVENTARIOS).getValue() != null ){
			 Double res3 = rec.findFieldByName(INVENTARIOS).getDoubleValue()/2;
			rec.findFieldByNameCreate(INVENTARIOPROMEDIO).setValue(df.format(res3));
		} else{
			rec.findFieldByNameCreate(INVENTARIOPROMEDIO).setValue(0);
		}
		gtosAdmActivoProm(rec);	    
		gtosVentasActivoProm(rec);	    
	 	margenBrutoInventarioPromedio(rec);
	 	calcdiasdcuentasxcobrar(rec);
	 	diasdcuentasxpagar(rec);
	 	diasdeinventario(rec);
	 	diasdiferencia(rec);	 	
	 	estructurafinancieracostos(rec);
	 	estructurafinancierautilidad(rec);
	 	estructurafinancieragastos(rec);
	 	estructurafinancieragastosventas(rec);
	 	estructurafinancierautilidadoperativa(rec);
	 	estructurafinancieragastosoperativos(rec);
	 	estructurafinancieraotrosingresos(rec);	
	 	estructurafinancieraotrosegresos(rec);
	 	estructurafinancieramargen(rec);
	 	estructurafinancieraventasingresostotales(rec);
	 	estructurafinancieraActivotangible(rec);
	 	estructurapasivoactivotangible(rec);
	 	estructurapatrimoniotangible(rec);
	 	estructurapasivopatrimontangible(rec);
	 	// Tangible equity variation has no prior value to compare with, so it is fixed at 100,
	 	// matching the other seeded variations.
	 	rec.findFieldByNameCreate(VARIACPATRTANGIBLE).setValue(100);
	 	circulante(rec);
	 	calcpruebaacida(rec);	 	
		
		
	}

	
	/**
	 * Calculo de la variacion de las ventas
	 * @param rec
	 * @param rec2
	 * @throws Exception
	 */
	public void calcvariacionventas(Record rec, Record rec2) throws Exception {
		
		// Percentage change of sales against rec2. First, each side is checked with a trial read,
		// and any field that fails is set to 0. With prior 200 and current 250 the result is
		// 25.00. A prior value of 0 or less gives 100. Current sales of 0 or less override both
		// cases with 0. The same three-case rule is reused by every variation method below.
		try {
			rec2.findFieldByName(VENTAS).getDoubleValue();	
		} catch (Exception e) {
			// This fallback writes into the previous record as well as reading from it, so rec2
			// can gain a VENTAS field of 0.
			rec2.findFieldByNameCreate(VENTAS).setValue(0);			
		}
		try {
			rec.findFieldByName(VENTAS).getDoubleValue();			
		} catch (Exception e) {
			rec.findFieldByNameCreate(VENTAS).setValue(0);
		}		
		Double  varven1 = rec2.findFieldByName(VENTAS).getDoubleValue();		
		Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();
		if (varven1 > 0){
			Double resultado = ((varven2 - varven1)/varven1)*100;
			// Unlike the inputs, the result field is fetched with findFieldByName, not the create
			// variant. It is expected to be present already, for example from processFirstRecord.
			rec.findFieldByName(VARIACIONVENTAS).setValue(df.format(resultado));	
		}else{
			rec.findFieldByName(VARIACIONVENTAS).setValue(100);
		}
		
		if (varven2 <=0) rec.findFieldByName(VARIACIONVENTAS).setValue(0);							
		
	}

	/**
	 * Calculo de la real variacion de las ventas
	 * @param rec
	 * @throws Exception
	 */
	public void variacionrealventas(Record rec) throws Exception {
		
		// Removes price change from the nominal sales variation: ((v/100+1)/(p/100+1)-1)*100. With
		// v 25 and p 10 this is 1.25/1.10 - 1, about 13.64. With p 0, as executeNormal sets it,
		// the result equals v. Results of 0 or less are stored as 0.
		Double varven1 = rec.findFieldByName(VARIACIONVENTAS).getDoubleValue();
		Double varven2 = rec.findFieldByName("VARIACIONPRECIOS").getDoubleValue();
		
		Double resultado =  (((varven1/100)+1)/((varven2/100)+1)-1)*100;
		
		if( resultado > 0){
			rec.findFieldByName("VARIACIONREALVENTAS").setValue(df.format(resultado));
		}else{
			rec.findFieldByName("VARIACIONREALVENTAS").setValue(0);
		}
		
	}
	/**
	 * Calculo de la variaccion de la utilidad neta
	 * @param rec
	 * @param rec2
	 * @throws Exception
	 */
	public void variacionutilidadneta(Record rec, Record rec2) throws Exception {
		
		// Same rule as calcvariacionventas, applied to UTILIDADNETA. A net loss in the current
		// record gives 0 even when the prior result was positive.
		try {
			rec2.findFieldByName(UTILIDADNETA).getDoubleValue();	
		} catch (Exception e) {
			rec2.findFieldByNameCreate(UTILIDADNETA).setValue(0);			
		}
		try {
			rec.findFieldByName(UTILIDADNETA).getDoubleValue();			
		} catch (Exception e) {
			rec.findFieldByNameCreate(UTILIDADNETA).setValue(0);
		}		
		Double  varven1 = rec2.findFieldByName(UTILIDADNETA).getDoubleValue();		
		Double  varven2 = rec.findFieldByName(UTILIDADNETA).getDoubleValue();
		if (varven1 > 0){
			Double resultado = ((varven2 - varven1)/varven1)*100;
			rec.findFieldByName(VARUTILIDADNETA).setValue(df.format(resultado));	
		}else{
			rec.findFieldByName(VARUTILIDADNETA).setValue(100);
		}
		
		if (varven2 <=0) rec.findFieldByName(VARUTILIDADNETA).setValue(0);							
		
	}
	/**
	 * Calculo de la variacion de la inversion
	 * @param rec
	 * @param rec2
	 * @throws Exception
	 */
	public void calcvariacioninversion(Record rec, Record rec2) throws Exception {
		
		// Variation of TOTALACTIVO using the shared rule. For example, 1000 before and 1100 now
		// gives 10.00.
		try {
			rec2.findFieldByName(TOTALACTIVO).getDoubleValue();	
		} catch (Exception e) {
			rec2.findFieldByNameCreate(TOTALACTIVO).setValue(0);			
		}
		try {
			rec.findFieldByName(TOTALACTIVO).getDoubleValue();			
		} catch (Exception e) {
			rec.findFieldByNameCreate(TOTALACTIVO).setValue(0);
		}		
		Double  varven1 = rec2.findFieldByName(TOTALACTIVO).getDoubleValue();		
		Double  varven2 = rec.findFieldByName(TOTALACTIVO).getDoubleValue();
		if (varven1 > 0){
			Double resultado = ((varven2 - varven1)/varven1)*100;
			rec.findFieldByName(VARIACIONINVERSION).setValue(df.format(resultado));	
		}else{
			rec.findFieldByName(VARIACIONINVERSION).setValue(100);
		}
		
		if (varven2 <=0) rec.findFieldByName(VARIACIONINVERSION).setValue(0);							
		
	}

/**
 * calculo de la variacion de los activos fijos
 * @param rec
 * @param rec2
 * @throws Exception
 */
	
	
public void calcvariacionactivofijo(Record rec, Record rec2) throws Exception {
		
		// Variation of ACTIVOFIJONETO using the shared rule. Here varven2 is read first, but it is
		// still the current record and varven1 the previous one.
		try {
			rec2.findFieldByName(ACTIVOFIJONETO).getDoubleValue();	
		} catch (Exception e) {
			rec2.findFieldByNameCreate(ACTIVOFIJONETO).setValue(0);			
		}
		try {
			rec.findFieldByName(ACTIVOFIJONETO).getDoubleValue();			
		} catch (Exception e) {
			rec.findFieldByNameCreate(ACTIVOFIJONETO).setValue(0);
		}		
		Double  varven2 = rec.findFieldByName(ACTIVOFIJONETO).getDoubleValue();		
		Double  varven1 = rec2.findFieldByName(ACTIVOFIJONETO).getDoubleValue();
		if (varven1 > 0){
			Double resultado = ((varven2 - varven1)/varven1)*100;
			rec.findFieldByName(VARIACIONACTIVOFIJO).setValue(df.format(resultado));	
		}else{
			rec.findFieldByName(VARIACIONACTIVOFIJO).setValue(100);
		}
		
		if (varven2 <=0) rec.findFieldByName(VARIACIONACTIVOFIJO).setValue(0);							
		
	}
/**
 * Calculo de la variacion en inventarios
 * @param rec
 * @param rec2
 * @throws Exception
 */


public void calcvariacioninventarios(Record rec, Record rec2) throws Exception {
	
	// Variation of INVENTARIOS using the shared rule, with a current inventory of 0 or less giving
	// 0.
	try {
		rec2.findFieldByName(INVENTARIOS).getDoubleValue();	
	} catch (Exception e) {
		rec2.findFieldByNameCreate(INVENTARIOS).setValue(0);			
	}
	try {
		rec.findFieldByName(INVENTARIOS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(INVENTARIOS).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(INVENTARIOS).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(INVENTARIOS).getDoubleValue();
	if (varven1 > 0){
		Double resultado = ((varven2 - varven1)/varven1)*100;
		rec.findFieldByName(VARIACIONINVENTARIOS).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VARIACIONINVENTARIOS).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VARIACIONINVENTARIOS).setValue(0);							
	
}

/**
 * Capital de trabajo
 * @param rec
 * @throws Exception
 */
public void calccapitaltrabajo(Record rec) throws Exception {
	
	// Working capital is current assets minus current liabilities, with any unreadable side taken
	// as 0. For example, 500 - 300 gives 200.00.
	try {
		rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVOCORRIENTE).setValue(0);
	}
	try {
		rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPASIVOCORRIENTE).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();
	// No guard is applied, so the result may be negative. A negative value then makes the next
	// record's variation use the 100 branch.
	Double resultado = (varven2 - varven1);
	rec.findFieldByName(CAPITALTRABAJO).setValue(df.format(resultado));		
	
}

/**
 * Variacion del capital de trabajo
 * @param rec
 * @param rec2
 * @throws Exception
 */
public void calcvariacioncapitaltrabajo(Record rec, Record rec2) throws Exception {
	
	// Both values are derived: rec2's CAPITALTRABAJO was stored when rec2 was processed, and rec's
	// was computed just before this call.
	try {
		rec2.findFieldByName(CAPITALTRABAJO).getDoubleValue();	
	} catch (Exception e) {
		rec2.findFieldByNameCreate(CAPITALTRABAJO).setValue(0);			
	}
	try {
		rec.findFieldByName(CAPITALTRABAJO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(CAPITALTRABAJO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(CAPITALTRABAJO).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(CAPITALTRABAJO).getDoubleValue();
	if (varven1 > 0){
		Double resultado = ((varven2 - varven1)/varven1)*100;
		rec.findFieldByName(VARIACIONCAPITALTRABAJO).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VARIACIONCAPITALTRABAJO).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VARIACIONCAPITALTRABAJO).setValue(0);							
	
}

/**
 *Calculo de la variacion del patrimonio
 * @param rec
 * @param rec2
 * @throws Exception
 */

public void calcvariacionpatrimonio(Record rec, Record rec2) throws Exception {
	
	// Variation of TOTALPATRIMONIO using the shared rule.
	try {
		rec2.findFieldByName(TOTALPATRIMONIO).getDoubleValue();	
	} catch (Exception e) {
		rec2.findFieldByNameCreate(TOTALPATRIMONIO).setValue(0);			
	}
	try {
		rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPATRIMONIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(TOTALPATRIMONIO).getDoubleValue();
	if (varven1 > 0){
		Double resultado = ((varven2 - varven1)/varven1)*100;
		rec.findFieldByName(VARIACIONPATRIMONIO).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VARIACIONPATRIMONIO).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VARIACIONPATRIMONIO).setValue(0);							
	
}
/**
 * Calculo del ROE
 * @param rec
 * @throws Exception
 */
public void calcrOE(Record rec) throws Exception {
	
	// Return on equity as a percentage. For example, net income 50 over equity 400 gives 12.50.
	// Equity of 0 or less gives 0 rather than a division.
	try {
		rec.findFieldByName(UTILIDADNETA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(UTILIDADNETA).setValue(0);			
	}
	try {
		rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPATRIMONIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(UTILIDADNETA).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();
	if (varven1 > 0){
		Double resultado = (((varven2 / varven1)*100));
		rec.findFieldByName(ROE).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(ROE).setValue(0);
	}
	
												
	
}

/**
 * Calculo del ROA
 * @param rec
 * @throws Exception
 */
public void calcrOA(Record rec) throws Exception {
	
	// Return on assets as a percentage. For example, net income 50 over total assets 1000 gives
	// 5.00. Total assets of 0 or less gives 0.
	try {
		rec.findFieldByName(UTILIDADNETA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(UTILIDADNETA).setValue(0);			
	}
	try {
		rec.findFieldByName(TOTALACTIVO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(UTILIDADNETA).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(TOTALACTIVO).getDoubleValue();
	if (varven1 > 0){
		Double resultado = (((varven2 / varven1)*100));
		rec.findFieldByName(ROA).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(ROA).setValue(0);
	}	
	
												
	
}

/**
 * Calculo del activo promedio
 * @param rec
 * @param rec2
 * @throws Exception
 */
public void calcactivopromedio(Record rec, Record rec2) throws Exception {
	
	// Average total assets over the two periods. For example, current 300 and previous 100 give
	// 200.00.
	try {
		rec.findFieldByName(TOTALACTIVO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVO).setValue(0);			
	}
	try {
		rec2.findFieldByName(TOTALACTIVO).getDoubleValue();			
	} catch (Exception e) {
		rec2.findFieldByNameCreate(TOTALACTIVO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(TOTALACTIVO).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(TOTALACTIVO).getDoubleValue();
	// Both branches compute (current + previous) / 2. Only the final check changes the outcome,
	// forcing 0 when the current total is 0 or less.
	if (varven1 > 0){
		Double resultado = ((varven2 + varven1)/2);
		rec.findFieldByName(ACTIVOPROMEDIO).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(ACTIVOPROMEDIO).setValue(df.format((varven2 + varven1)/2));
	}
	
	if (varven2 <=0) rec.findFieldByName(ACTIVOPROMEDIO).setValue(0);							
	
}

/**
 * Respecto a las ventas con la inversion total
 * @param rec
 * @throws Exception
 */
public void ventasinversiontotal(Record rec) throws Exception {
	
	// Sales turnover on average assets, stored in VENTASINTOTAL as a plain ratio, not a
	// percentage. For example, sales 1000 over average 500 gives 2.00.
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);			
	}
	try {
		rec.findFieldByName(ACTIVOPROMEDIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOPROMEDIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOPROMEDIO).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(VENTAS).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName("VENTASINTOTAL").setValue(df.format(resultado));	
	}else{
		// This branch runs only when the average is 0 or less, and the check that follows then
		// replaces the 100 with 0. The same holds for calcventasactivofijo and
		// calcventasactivocirculante.
		rec.findFieldByName("VENTASINTOTAL").setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName("VENTASINTOTAL").setValue(0);							
	
}

/**
 * Calculo de los activos fijos promedio
 * @param rec
 * @param rec2
 * @throws Exception
 */
public void calcactivofijopromedio(Record rec, Record rec2) throws Exception {
	
	// Average net fixed assets of the two periods. It becomes 0 when the current net fixed assets
	// are 0 or less.
	try {
		rec.findFieldByName(ACTIVOFIJONETO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOFIJONETO).setValue(0);			
	}
	try {
		rec2.findFieldByName(ACTIVOFIJONETO).getDoubleValue();			
	} catch (Exception e) {
		rec2.findFieldByNameCreate(ACTIVOFIJONETO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOFIJONETO).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(ACTIVOFIJONETO).getDoubleValue();
	Double resultado = ((varven2 + varven1)/2);
	rec.findFieldByName(ACTIVOFIJOPROMEDIO).setValue(df.format(resultado));										
	if (varven2 <=0) rec.findFieldByName(ACTIVOFIJOPROMEDIO).setValue(0);							
	
}

/**
 * Calculo de las ventas en relacion a los activos fijos
 * @param rec
 * @throws Exception
 */
public void calcventasactivofijo(Record rec) throws Exception {
	
	// Ratio of sales to ACTIVOFIJOPROMEDIO. This depends on calcactivofijopromedio, or the
	// first-record half-average, having run before it.
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);			
	}
	try {
		rec.findFieldByName(ACTIVOFIJOPROMEDIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOFIJOPROMEDIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOFIJOPROMEDIO).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(VENTAS).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName(VENTASACTIVOFIJO).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VENTASACTIVOFIJO).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VENTASACTIVOFIJO).setValue(0);							
	
}

/**
 * Calculo de los activos circulantes
 * @param rec
 * @param rec2
 * @throws Exception
 */

public void activofijocirculante(Record rec, Record rec2) throws Exception {
	
	// Stores the average of current assets, not fixed assets, in ACTIVOCIRCULANTE. For example,
	// 400 now and 200 before give 300.00.
	try {
		rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVOCORRIENTE).setValue(0);			
	}
	try {
		rec2.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();			
	} catch (Exception e) {
		rec2.findFieldByNameCreate(TOTALACTIVOCORRIENTE).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();
	Double resultado = ((varven2 + varven1)/2);
	rec.findFieldByName(ACTIVOCIRCULANTE).setValue(df.format(resultado));										
	if (varven2 <=0) rec.findFieldByName(ACTIVOCIRCULANTE).setValue(0);							
	
}

/**
 * Calculo de ventas en relacion con los activos circulantes
 * @param rec
 * @throws Exception
 */

public void calcventasactivocirculante(Record rec) throws Exception {
	
	// Sales divided by the average current assets written just before. For example, 900 / 300
	// gives 3.00.
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);			
	}
	try {
		rec.findFieldByName(ACTIVOCIRCULANTE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOCIRCULANTE).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOCIRCULANTE).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(VENTAS).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName(VENTASACTIVOCIRCULANTE).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VENTASACTIVOCIRCULANTE).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VENTASACTIVOCIRCULANTE).setValue(0);							
	
}

/**
 * inventario promedio
 * @param rec
 * @param rec2
 */
public void calcinventariopromedio(Record rec, Record rec2) throws Exception {
	
	// Average inventory of the two periods. It is forced to 0 when current inventory is 0 or less,
	// even if the previous one was positive.
	try {
		rec.findFieldByName(INVENTARIOS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(INVENTARIOS).setValue(0);			
	}
	try {
		rec2.findFieldByName(INVENTARIOS).getDoubleValue();			
	} catch (Exception e) {
		rec2.findFieldByNameCreate(INVENTARIOS).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(INVENTARIOS).getDoubleValue();		
	Double  varven1 = rec2.findFieldByName(INVENTARIOS).getDoubleValue();
	Double resultado = ((varven2 + varven1)/2);
	rec.findFieldByName(INVENTARIOPROMEDIO).setValue(df.format(resultado));										
	if (varven2 <=0) rec.findFieldByName(INVENTARIOPROMEDIO).setValue(0);							
	
}

/**
 * Relacion entre gastos de administracion con el activo promedio
 * @param rec
 * @throws Exception
 */
public void gtosAdmActivoProm(Record rec) throws Exception {
	
	// Administrative expenses divided by ACTIVOPROMEDIO, stored in GASTOSADM. Both a zero average
	// and a negative average end as 0.
	try {
		rec.findFieldByName(GTOSADMINIST).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(GTOSADMINIST).setValue(0);			
	}
	try {
		rec.findFieldByName(ACTIVOPROMEDIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOPROMEDIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOPROMEDIO).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(GTOSADMINIST).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName(GASTOSADM).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(GASTOSADM).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(GASTOSADM).setValue(0);							
	
}

/**
 * Gastos de venta con el activo promedio
 * @param rec
 * @throws Exception
 */
public void gtosVentasActivoProm(Record rec) throws Exception {
	
	// Selling expenses divided by ACTIVOPROMEDIO, stored in GASTOSVENTAS, with the same zero
	// handling as gtosAdmActivoProm.
	try {
		rec.findFieldByName(GTOSVENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(GTOSVENTAS).setValue(0);
	}
	try {
		// The trial read here uses findFieldByNameCreate, unlike the other methods, so the field
		// is obtained through the create variant before its value is tested.
		rec.findFieldByNameCreate(ACTIVOPROMEDIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOPROMEDIO).setValue(0);
	}		
	Double  varven2 = rec.findFieldByName(ACTIVOPROMEDIO).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(GTOSVENTAS).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName(GASTOSVENTAS).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(GASTOSVENTAS).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(GASTOSVENTAS).setValue(0);							
	
}

/**
 * Margen bruto con el inventario promedio
 * @param rec
 * @throws Exception
 */
public void margenBrutoInventarioPromedio(Record rec) throws Exception {
	
	// Gross profit divided by average inventory, stored in MARGENBRUTO as a plain ratio. For
	// example, 600 / 200 gives 3.00.
	try {
		rec.findFieldByName(UTILIDADBRUTA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(UTILIDADBRUTA).setValue(0);			
	}
	try {
		rec.findFieldByName(INVENTARIOPROMEDIO).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(INVENTARIOPROMEDIO).setValue(0);
	}	
	Double  varven2 = rec.findFieldByName(INVENTARIOPROMEDIO).getDoubleValue();		
	Double  varven1 = rec.findFieldByName(UTILIDADBRUTA).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName(MARGENBRUTO).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(MARGENBRUTO).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(MARGENBRUTO).setValue(0);							
	
}

/**
 * Los dias de cuentas x cobrar
 * @param rec
 * @throws Exception
 */
public void calcdiasdcuentasxcobrar(Record rec) throws Exception {
	
	// Receivable days: receivables times the period length in FRECUENCIA, divided by sales. For
	// example, 200 × 360 / 1200 gives 60.00. The result is 0 when FRECUENCIA or sales are 0 or
	// less.
	try {
		rec.findFieldByName(DCTOSCTASXCOBRAR).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(DCTOSCTASXCOBRAR).setValue(0);			
	}
	try {
		rec.findFieldByName(FRECUENCIA).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(FRECUENCIA).setValue(0);
	}
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}		
	Double  varven1 = rec.findFieldByName(DCTOSCTASXCOBRAR).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(FRECUENCIA).getDoubleValue();
	Double  varven3 = rec.findFieldByName(VENTAS).getDoubleValue();
	if (varven3 > 0){
		Double resultado = ((varven1*varven2)/varven3);
		rec.findFieldByName(DIASDCUENTASXCOBRAR).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(DIASDCUENTASXCOBRAR).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(DIASDCUENTASXCOBRAR).setValue(0);		
	if (varven3 <=0) rec.findFieldByName(DIASDCUENTASXCOBRAR).setValue(0);
	
}

/**
 * Calculo de los dias de cuentas x pagar
 * @param rec
 * @throws Exception
 */
public void diasdcuentasxpagar(Record rec) throws Exception {
	
	// Payable days: PROVEEDORES times FRECUENCIA, divided by cost of sales. For example, 150 × 360
	// / 1200 gives 45.00. The result is 0 when FRECUENCIA or cost of sales are 0 or less.
	try {
		rec.findFieldByName(PROVEEDORES).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(PROVEEDORES).setValue(0);			
	}
	try {
		rec.findFieldByName(FRECUENCIA).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(FRECUENCIA).setValue(0);
	}
	try {
		rec.findFieldByName(COSTOVENTA).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(COSTOVENTA).setValue(0);
	}		
	Double  varven1 = rec.findFieldByName(PROVEEDORES).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(FRECUENCIA).getDoubleValue();
	Double  varven3 = rec.findFieldByName(COSTOVENTA).getDoubleValue();
	if (varven3 > 0){
		Double resultado = ((varven1 * varven2 )/varven3);
		rec.findFieldByName(DIASCUENTASXPAGAR).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(DIASCUENTASXPAGAR).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(DIASCUENTASXPAGAR).setValue(0);		
	if (varven3 <=0) rec.findFieldByName(DIASCUENTASXPAGAR).setValue(0);

	
}

/**
 * Los dias de inventario
 * @param rec
 * @throws Exception
 */
public void diasdeinventario(Record rec) throws Exception {
	
	// Inventory days: INVENTARIOS times FRECUENCIA, divided by cost of sales. It uses the
	// period-end inventory, not the average. For example, 100 × 360 / 1200 gives 30.00.
	try {
		rec.findFieldByName(INVENTARIOS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(INVENTARIOS).setValue(0);			
	}
	try {
		rec.findFieldByName(FRECUENCIA).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(FRECUENCIA).setValue(0);
	}
	try {
		rec.findFieldByName(COSTOVENTA).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(COSTOVENTA).setValue(0);
	}		
	Double  varven1 = rec.findFieldByName(INVENTARIOS).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(FRECUENCIA).getDoubleValue();
	Double  varven3 = rec.findFieldByName(COSTOVENTA).getDoubleValue();
	if (varven3 > 0){
		Double resultado = ((varven1*varven2)/varven3);
		rec.findFieldByName(DIASINVENTARIOS).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(DIASINVENTARIOS).setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName(DIASINVENTARIOS).setValue(0);		
	if (varven3 <=0) rec.findFieldByName(DIASINVENTARIOS).setValue(0);

	
}

/**
 * Receivable days minus payable days, stored in DIFERENCIA. It depends on both day methods having
 * run earlier for the same record. For example, 60 - 45 gives 15.00. There is no guard, so a
 * negative gap is kept.
 */
public void diasdiferencia(Record rec) throws Exception {
	
	try {
		rec.findFieldByName(DIASDCUENTASXCOBRAR).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(DIASDCUENTASXCOBRAR).setValue(0);			
	}
	try {
		rec.findFieldByName(DIASCUENTASXPAGAR).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(DIASCUENTASXPAGAR).setValue(0);
	}	
	Double  varven1 = rec.findFieldByName(DIASDCUENTASXCOBRAR).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(DIASCUENTASXPAGAR).getDoubleValue();

	Double resultado = (varven1 - varven2);
	rec.findFieldByName("DIFERENCIA").setValue(df.format(resultado));	
}

/**
 * Cost of sales as a percentage of sales, stored in EF1. For example, 700 / 1000 gives 70.00. EF2
 * to EF9 below follow the same shape: an item over sales times 100, and 0 when sales are 0 or
 * less.
 */
public void estructurafinancieracostos(Record rec) throws Exception {
	
	try {
		rec.findFieldByName(COSTOVENTA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(COSTOVENTA).setValue(0);			
	}
	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(COSTOVENTA).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF1").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF1").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF1").setValue(0);							
	
}

/**
 * Gross profit share of sales, stored in EF2.
 */
public void estructurafinancierautilidad(Record rec) throws Exception {
	try {
		rec.findFieldByName(UTILIDADBRUTA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(UTILIDADBRUTA).setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(UTILIDADBRUTA).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF2").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF2").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF2").setValue(0);							
	
}

/**
 * Administrative expense share of sales, stored in EF3.
 */
public void estructurafinancieragastos(Record rec) throws Exception {
	try {
		rec.findFieldByName(GTOSADMINIST).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(GTOSADMINIST).setValue(0);			
	}		
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(GTOSADMINIST).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF3").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF3").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF3").setValue(0);							
	
}

/**
 * Selling expense share of sales, stored in EF4.
 */
public void estructurafinancieragastosventas(Record rec) throws Exception {
	try {
		rec.findFieldByName(GTOSVENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(GTOSVENTAS).setValue(0);			
	}
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(GTOSVENTAS).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF4").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF4").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF4").setValue(0);							
	
}

/**
 * UTILIDADOPERATIVA share of sales, stored in EF5. The input name is an inline literal with no
 * constant.
 */
public void estructurafinancierautilidadoperativa(Record rec) throws Exception {
	try {
		rec.findFieldByName("UTILIDADOPERATIVA").getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate("UTILIDADOPERATIVA").setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName("UTILIDADOPERATIVA").getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF5").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF5").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF5").setValue(0);							
	
}

/**
 * GASTOSFINANCIEROS share of sales, stored in EF6.
 */
public void estructurafinancieragastosoperativos(Record rec) throws Exception {
	try {
		rec.findFieldByName("GASTOSFINANCIEROS").getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate("GASTOSFINANCIEROS").setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName("GASTOSFINANCIEROS").getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF6").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF6").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF6").setValue(0);							
	
}

/**
 * OTROSINGRESOS as a share of sales, stored in EF7. The same input appears in the denominator of
 * EF10.
 */
public void estructurafinancieraotrosingresos(Record rec) throws Exception {
	try {
		rec.findFieldByName(OTROSINGRESOS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(OTROSINGRESOS).setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(OTROSINGRESOS).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF7").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF7").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF7").setValue(0);							
	
}

/**
 * OTROSEGRESOS share of sales, stored in EF8.
 */
public void estructurafinancieraotrosegresos(Record rec) throws Exception {

	try {
		rec.findFieldByName("OTROSEGRESOS").getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate("OTROSEGRESOS").setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName("OTROSEGRESOS").getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF8").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF8").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF8").setValue(0);	
	
}

/**
 * Net margin: net income share of sales, stored in EF9.
 */
public void estructurafinancieramargen(Record rec) throws Exception {
	try {
		rec.findFieldByName(UTILIDADNETA).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(UTILIDADNETA).setValue(0);			
	}	
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(UTILIDADNETA).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(VENTAS).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("EF9").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF9").setValue(0);
	}
	
	if (varven2 <=0) rec.findFieldByName("EF9").setValue(0);							
	
}

/**
 * Sales as a share of sales plus other income, stored in EF10. For example, 900 / (900 + 100)
 * gives 90.00. It is guarded only on sales being positive.
 */
public void estructurafinancieraventasingresostotales(Record rec) throws Exception {
	try {
		rec.findFieldByName(VENTAS).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(VENTAS).setValue(0);			
	}	
	try {
		rec.findFieldByName(OTROSINGRESOS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(OTROSINGRESOS).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(VENTAS).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(OTROSINGRESOS).getDoubleValue();

	if (varven1 > 0){
		Double resultado = ((varven1 / (varven1 + varven2))*100);
		rec.findFieldByName("EF10").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("EF10").setValue(0);
	}												
	
}

/**
 * Tangible assets are total assets minus DIFINTANGIBLE. For example, 1000 - 150 gives 850.00.
 * Total assets of 0 or less give 0.
 */
public void estructurafinancieraActivotangible(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALACTIVO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVO).setValue(0);			
	}	
	try {
		rec.findFieldByName(DIFINTANGIBLE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(DIFINTANGIBLE).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(TOTALACTIVO).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(DIFINTANGIBLE).getDoubleValue();

	if (varven1 > 0){
		Double resultado = (varven1 - varven2);
		rec.findFieldByName(ACTIVOTANGIBLE).setValue(df.format(resultado));
	}else{
		rec.findFieldByName(ACTIVOTANGIBLE).setValue(0);
	}		
}

/**
 * Total liabilities as a percentage of the ACTIVOTANGIBLE just computed. For example, 425 / 850
 * gives 50.00. Tangible assets of 0 or less give 0.
 */
public void estructurapasivoactivotangible(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALPASIVO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPASIVO).setValue(0);			
	}	
	try {
		rec.findFieldByName(ACTIVOTANGIBLE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(ACTIVOTANGIBLE).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(TOTALPASIVO).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(ACTIVOTANGIBLE).getDoubleValue();

	if (varven2 > 0){
		Double resultado = ((varven1 / varven2)*100);
		rec.findFieldByName("PASIVOACTIVOTANGIBLE").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("PASIVOACTIVOTANGIBLE").setValue(0);
	}					
	
}

/**
 * Tangible equity is equity minus DIFINTANGIBLE, with no guard, so it may be negative. The stored
 * value feeds the next two methods and the following record's variation.
 */
public void estructurapatrimoniotangible(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPATRIMONIO).setValue(0);			
	}	
	try {
		rec.findFieldByName(DIFINTANGIBLE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(DIFINTANGIBLE).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(TOTALPATRIMONIO).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(DIFINTANGIBLE).getDoubleValue();

	Double resultado = (varven1 - varven2);
	rec.findFieldByName(PATRIMONIOTANGIBLE).setValue(df.format(resultado));	
	
}

/**
 * Liabilities per unit of tangible equity, as a plain ratio, stored in PASIVOPATRTANGIBLE. For
 * example, 600 / 300 gives 2.00. A non-positive tangible equity gives 0.
 */
public void estructurapasivopatrimontangible(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALPASIVO).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPASIVO).setValue(0);			
	}	
	try {
		rec.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(PATRIMONIOTANGIBLE).setValue(0);
	}
	Double  varven1 = rec.findFieldByName(TOTALPASIVO).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();

	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName("PASIVOPATRTANGIBLE").setValue(df.format(resultado));
	}else{
		rec.findFieldByName("PASIVOPATRTANGIBLE").setValue(0);
	}							
	if (varven2 <=0) rec.findFieldByName("PASIVOPATRTANGIBLE").setValue(0);							
	
}

/**
 * Variation of PATRIMONIOTANGIBLE using the shared rule. rec2's value was written when rec2 went
 * through estructurapatrimoniotangible.
 */
public void variacionpatrimoniotangible(Record rec, Record rec2) throws Exception {
	try {
		rec2.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();	
	} catch (Exception e) {
		rec2.findFieldByNameCreate(PATRIMONIOTANGIBLE).setValue(0);			
	}
	try {
		rec.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(PATRIMONIOTANGIBLE).setValue(0);
	}		
	Double  varven1 = rec2.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(PATRIMONIOTANGIBLE).getDoubleValue();
	if (varven1 > 0){
		Double resultado = (((varven2 - varven1)/varven1)*100);
		rec.findFieldByName(VARIACPATRTANGIBLE).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(VARIACPATRTANGIBLE).setValue(100);
	}
	
	if (varven2 <=0) rec.findFieldByName(VARIACPATRTANGIBLE).setValue(0);
	
}

/**
 * Current ratio: current assets over current liabilities, stored in CIRCULANTE. For example, 500 /
 * 250 gives 2.00. Liabilities of 0 or less give 0.
 */
public void circulante(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVOCORRIENTE).setValue(0);			
	}
	try {
		rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPASIVOCORRIENTE).setValue(0);
	}		
	Double  varven1 = rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();
	if (varven2 > 0){
		Double resultado = (varven1 / varven2);
		rec.findFieldByName("CIRCULANTE").setValue(df.format(resultado));	
	}else{
		rec.findFieldByName("CIRCULANTE").setValue(0);
	}	
	if (varven2 <=0) rec.findFieldByName("CIRCULANTE").setValue(0);
}

/**
 * Acid test: current assets minus inventory, over current liabilities. For example, (500 - 100) /
 * 250 gives 1.60. Liabilities of 0 or less give 0.
 */
public void calcpruebaacida(Record rec) throws Exception {
	try {
		rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();	
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALACTIVOCORRIENTE).setValue(0);			
	}				
	try {
		rec.findFieldByName(INVENTARIOS).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(INVENTARIOS).setValue(0);
	}				
	try {
		rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();			
	} catch (Exception e) {
		rec.findFieldByNameCreate(TOTALPASIVOCORRIENTE).setValue(0);
	}		
	Double  varven1 = rec.findFieldByName(TOTALACTIVOCORRIENTE).getDoubleValue();		
	Double  varven2 = rec.findFieldByName(INVENTARIOS).getDoubleValue();
	Double  varven3 = rec.findFieldByName(TOTALPASIVOCORRIENTE).getDoubleValue();
	if (varven3 > 0){
		Double resultado = ((varven1 - varven2)/varven3);
		rec.findFieldByName(PRUEBAACIDA).setValue(df.format(resultado));	
	}else{
		rec.findFieldByName(PRUEBAACIDA).setValue(0);
	}	
	if (varven3 <=0) rec.findFieldByName(PRUEBAACIDA).setValue(0);
}

/**
 * Reverse execution leaves the Detail as it is, so any fields already written by executeNormal
 * stay in place.
 */
public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
}

}
