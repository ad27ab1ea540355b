package com.torravio.person.validate;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Checks the person in TNATURALINFORMACIONBASICA against the OFAC, CONSEP and PEP lookups and
 * writes SI/NO flags and HTML summaries into the detail. Match results are kept in instance fields
 * between the validate calls and the HTML building, so the HTML reflects the last validate call on
 * this instance.
 */
public class VerifyPersonBlacklists extends MaintenanceCommand {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Matched with like, so the % wildcards built by setArrayOfac decide how loose the match is.
	 */
	private static String	hqlofac = " from com.torravio.hb.persistence.ofac.Tofacsdn t where " + 
							 " t.nombreindividuo like :nombre";

	private static String hqlconsep = " from com.torravio.hb.persistence.person.Tpersonconsep t where " + 
								 " t.apellidos like :apellidos and t.nombres like :nombres";

	private static String hqlpep = " from com.torravio.hb.persistence.person.Tpublicexpositionperson t where " + 
	                          " t.pk.identificacion=:identificacion";
	
	// ############## Constantes
	private static final String SI = "SI";

	private static final String NO = "NO";

	/**
	 * SQL LIKE wildcard. Every search pattern starts and ends with it and puts it between name
	 * parts, so each part may be surrounded by any other text.
	 */
	private static final String P = "%";
	
	private static final String etiqueta = "</TD></TR>";

	// ############## Variables para el OFAC
	
	private String ofacpnombre;

	private String ofacsnombre;
	
	private String ofacapellidop;
	
	private String ofacapellidom;
	
	// ############## Variables para el PEP
	
	private String pepidentificacion;
	
	// ############## Variables para el CONSEP
	
	private String consepidentificacion;

	private String conseppnombre;

	private String consepsnombre;
	
	private String consepapellidop;
	
	private String consepapellidom;
	
	/**
	 * Only record 0 of each table is read. Without TNATURALINFORMACIONBASICA every flag is set to
	 * NO and no names or HTML summaries are written.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		// ############## Tabla de personas con datos basicos
			
		Table t = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
		
		// ############## Con esto se valida si se aplicara o no el OFAC, CONSEP y PEP.
		
		if (t!=null) {
			
			Record r = t.findRecordByNumber(0);
			String pnombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
			String snombre = r.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
			String apellidop = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
			String apellidom = r.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
			// Stays null when TPERSONA is absent. Then PEP is reported as NO, and CONSEP cannot
			// reach combination 1, which needs an identification.
			String identificacion = null;	
			
			Table tper = pDetail.findTableByName("TPERSONA");
			
			if (tper!=null) {
				Record rper = tper.findRecordByNumber(0);
				identificacion = rper.findFieldByNameCreate("IDENTIFICACION").getStringValue();
				
				// ############## Se copian el tipo de identificacion y la identificacion de la persona.
				
				pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(rper.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue());
				pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(rper.findFieldByNameCreate("IDENTIFICACION").getStringValue());
				
				// ############## Se copia el tipo de persona.
				pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(rper.findFieldByNameCreate("CTIPOPERSONA").getStringValue());
			}
			
			// The three validations must run before the HTML below, which reads the instance
			// fields they set.
			validateOfac(pDetail, pnombre, snombre, apellidop, apellidom);
			
			if (identificacion!=null) {
				validatePep(pDetail, identificacion);
			} else {
				pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(NO);
			}
			
			validateConsep(pDetail, pnombre, snombre, apellidop, apellidom, identificacion);
			
			// A null second name or second surname is dropped together with its space: "JUAN" and
			// null give "JUAN", "JUAN" and "CARLOS" give "JUAN CARLOS".
			String nombres = pnombre + (snombre != null ? " " + snombre : ""); 
			String apellidos = apellidop + (apellidom != null ? " " + apellidom : "");
			// ############## Nombres y apellidos completos de la persona
			pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
			pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
			
			String ofac = "<TABLE>"+
								"<TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"+ofacpnombre+"</TD></TR>"+
								"<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"+ofacsnombre+"</TD></TR>"+
								"<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"+ofacapellidop+"</TD></TR>"+
								"<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"+ofacapellidom+"</TD></TR>"+
					 		  "</TABLE>";
			
			String consep = "<TABLE>"+
								"<TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"+consepidentificacion+"</TD></TR>"+
								"<TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"+conseppnombre+"</TD></TR>"+
								"<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">"+consepsnombre+"</TD></TR>"+
								"<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"+consepapellidop+"</TD></TR>"+
								"<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">"+consepapellidom+"</TD></TR>"+
					 		  "</TABLE>";
			
			// pepidentificacion is assigned only in validatePep, which is skipped when there is no
			// identification.
			String pep = "<TABLE>"+
								"<TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"+pepidentificacion+"</TD></TR>"+
							  "</TABLE>";

			pDetail.findFieldByNameCreate("_OFAC_COINCIDENCIAS").setValue(ofac);
			pDetail.findFieldByNameCreate("_CONSEP_COINCIDENCIAS").setValue(consep);
			pDetail.findFieldByNameCreate("_PEP_COINCIDENCIAS").setValue(pep);
			
		} else {
			pDetail.findFieldByNameCreate("_OFAC_PNOMBRE").setValue(NO);
			pDetail.findFieldByNameCreate("_OFAC_SNOMBRE").setValue(NO);
			pDetail.findFieldByNameCreate("_OFAC_APELLIDOP").setValue(NO);
			pDetail.findFieldByNameCreate("_OFAC_APELLIDOM").setValue(NO);
			
			pDetail.findFieldByNameCreate("_CONSEP_IDENTIFICACION").setValue(NO);
			pDetail.findFieldByNameCreate("_CONSEP_PNOMBRE").setValue(NO);
			pDetail.findFieldByNameCreate("_CONSEP_SNOMBRE").setValue(NO);
			pDetail.findFieldByNameCreate("_CONSEP_APELLIDOP").setValue(NO);
			pDetail.findFieldByNameCreate("_CONSEP_APELLIDOM").setValue(NO);
			
			pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(NO);	
		}	
		
		return pDetail;
	}
	
	// ############## Este metodo es para validar el OFAC
	private void validateOfac(Detail pDetail, String pnombre, String snombre, String apellidop, String apellidom) throws Exception {
		
		// ============================================================================================
		// Proceso de para conectarse a la base OFAC
		// ============================================================================================
		
		// ############## Definiciones iniciales
		boolean exit = false;
		List<Object> tofacsdn = null;
		UtilHB utilhb = new UtilHB(hqlofac);
		
		// Builds all 18 patterns at once. A null part is concatenated as the text null, so the
		// starting index chosen below skips the first patterns that need a missing part.
		String[] var = setArrayOfac(pnombre, snombre, apellidop, apellidom);
		int j = 0;
		
		// ############## Proceso de verificacion de combinaciones POSIBLES de nombres OFAC
		
		int combinacion = verifyFirstCombinationOfac(pnombre, snombre, apellidop, apellidom);

		// Start index per combination: 1 (all four parts) gives 0, 2 (no second name) gives 8, 3
		// (no second surname) gives 12, and 4 (only first name and first surname) gives 16. Any
		// other value leaves j at 0. After the starting group the loop still runs on to index 17.
		switch (combinacion) {
		case 1:
			j = 0;
			
			break;
		case 2:
			j = 8;
			
			break;
		case 3:
			j = 12;
			
			break;
		case 4:
			j = 16;
			
			break;
		}
		
		// ############## Proceso de busqueda de persona en las tablas OFAC
		
		for (int i = j; i < 18; i++) {
			
			// One query per pattern, in array order from fullest to loosest. The first pattern
			// that returns any row decides the flags.
			utilhb.setString("nombre", var[i]);
			utilhb.setReadonly(true); // ############## Con esto se le indica a Hibernate que no actualice ningun dato de la tabla
			tofacsdn = utilhb.getList(false);
		
			// ############## Proceso para definir la exactitud de los nombres que se usaran en la impresion
			
			if (!tofacsdn.isEmpty()) {
				// setFieldsOfac always returns true, so the first non-empty result ends the
				// search.
				exit = setFieldsOfac(i);
				if (exit) {
					break;
				}
			}
		}	
		
		// All four fields are set on every call, so values from an earlier call on this instance
		// do not carry over.
		if (!exit) {
			ofacpnombre = NO;
			ofacsnombre = NO;
			ofacapellidop = NO;
			ofacapellidom = NO;
		}
		
		pDetail.findFieldByNameCreate("_OFAC_PNOMBRE").setValue(ofacpnombre);
		pDetail.findFieldByNameCreate("_OFAC_SNOMBRE").setValue(ofacsnombre);
		pDetail.findFieldByNameCreate("_OFAC_APELLIDOP").setValue(ofacapellidop);
		pDetail.findFieldByNameCreate("_OFAC_APELLIDOM").setValue(ofacapellidom);
	}
	
	// ############## Este metodo es para validar el PEP

	private void validatePep(Detail pDetail, String identificacion) throws Exception {
		
		// ============================================================================================
		// Proceso de para conectarse a la base PEP
		// ============================================================================================
				
		Tpublicexpositionperson tpep = new Tpublicexpositionperson();
		
		// ############## Proceso de busqueda de persona en la tabla PEP

		UtilHB utilhb = new UtilHB(hqlpep);
		utilhb.setString("identificacion", identificacion);
		// Only the first row is read. Its cargo goes to _PEP_CARGO, which is written only on a
		// hit.
		if (utilhb.getList(false).size()>0) {
			tpep = (Tpublicexpositionperson) utilhb.getList(false).get(0);
			String cargo = tpep.getCargo();
			pepidentificacion = SI;
			pDetail.findFieldByNameCreate("_PEP_CARGO").setValue(cargo);
		} else {
			pepidentificacion = NO;
		}
		
		pDetail.findFieldByNameCreate("_PEP_IDENTIFICACION").setValue(pepidentificacion);
	}
	
	// ############## Este metodo es para validar el CONSEP
	
	private void validateConsep(Detail pDetail, String pnombre, String snombre, String apellidop, String apellidom, String identificacion) throws Exception {
		
		// ============================================================================================
		// Proceso de para conectarse a la base CONSEP
		// ============================================================================================
				
		// ############## Definiciones iniciales
		boolean exit = false;
		List<Object> tconsep = null;
		UtilHB utilhb = new UtilHB(hqlconsep);
		
		// Both arrays have 15 entries and are read at the same index, so varnames[i] and
		// varsnames[i] form one search. A change to one array needs the same change in the other
		// and in the loop bound.
		String[] varnames = setArrayConsepNames(pnombre, snombre);
		String[] varsnames = setArrayConsepSecondnames(apellidop, apellidom);
		int j = 0;
		
		// ############## Proceso de verificacion de combinaciones de nombres CONSEP
		
		int combinacion = verifyFirstCombinationConsep(pnombre, snombre, apellidop, apellidom, identificacion);
		
		// Example: combination 3 (no second name, both surnames) gives j=8. With JUAN, PEREZ and
		// LOPEZ, the search starts with nombres %JUAN% and apellidos %PEREZ%LOPEZ%.
		j = obtainCombination(combinacion);
		
		// ############## Proceso de busqueda de persona en las tablas CONSEP
				
		for (int i = j; i < 15; i++) {
			
			// The sentence is reset on every pass, so the identification filter used for indices 0
			// to 3 is dropped again from index 4 on. Indices 0 to 3 and 4 to 7 use the same name
			// patterns, and only this filter tells them apart.
			if ((i>=0) && (i<=3)) {
				utilhb.setSentence(hqlconsep + " and t.pk.identificacion=:identificacion");
				utilhb.setString("identificacion", identificacion);
			} else utilhb.setSentence(hqlconsep);
			
			utilhb.setString("apellidos", varsnames[i]);
			utilhb.setString("nombres", varnames[i]);
			utilhb.setReadonly(true); // ############## Con esto se le indica a Hibernate que no actualice ningun dato de la tabla
			tconsep = utilhb.getList(false);
			
			// ############## Proceso para definir la exactitud de los nombres que se usaran en la impresion
			
			if (!tconsep.isEmpty()) {
				// setFieldsConsep returns true for every index from 0 to 14, so the first
				// non-empty result ends the search.
				exit = setFieldsConsep(i);
				if (exit) {
					break;
				}
			}
		}	
		
		if (!exit) {
			consepidentificacion = NO;
			conseppnombre = NO;
			consepsnombre = NO;
			consepapellidop = NO;
			consepapellidom = NO;
		}
		
		pDetail.findFieldByNameCreate("_CONSEP_IDENTIFICACION").setValue(consepidentificacion);
		pDetail.findFieldByNameCreate("_CONSEP_PNOMBRE").setValue(conseppnombre);
		pDetail.findFieldByNameCreate("_CONSEP_SNOMBRE").setValue(consepsnombre);
		pDetail.findFieldByNameCreate("_CONSEP_APELLIDOP").setValue(consepapellidop);
		pDetail.findFieldByNameCreate("_CONSEP_APELLIDOM").setValue(consepapellidom);
	}
	
	/**
	 * Maps the CONSEP combination to the first pattern index: 1 to 0, 2 to 4, 3 to 8, 4 to 10, 5
	 * to 12, 6 to 14. Any other value, including 0 when no combination fits, gives 0.
	 */
	private int obtainCombination(int combinacion) {
		
		int j = 0;
		
		switch (combinacion) {
		case 1:
			j = 0;
			
			break;
		case 2:
			j = 4;
			
			break;
		case 3:
			j = 8;
			
			break;
		case 4:
			j = 10;
			
			break;
		case 5:
			j = 12;
			
			break;
		case 6:
			j = 14;
			
			break;
		}
		
		return j;
	}

	/**
	 * Returns 1 to 4 by which name parts are non-null, checked in that order. Returns 0 when none
	 * fits, for example when the first name or the first surname is missing.
	 */
	private int verifyFirstCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom) throws Exception {
		
		int combinacion = 0;
		
		// ############## Combinacion normal de OFAC
		if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
			combinacion = 1;
		}
		
		if (combinacion == 0) {
			combinacion = verifySecondCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifySecondCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom != null)) {
			combinacion = 2;
		}
		
		if (combinacion == 0) {
			combinacion = verifyExtraCombinationOfac(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifyExtraCombinationOfac(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		// ############## Combinacion para buscar OFAC cuando existen dos nombres y un apellido
		if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom == null)) {
			combinacion = 3;
		}
		
		// ############## Combinacion para buscar OFAC cuando solo exite primer nombre y un apellido y no existe segundo nombre
		else if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom == null)) {
			combinacion = 4;
		}
		
		return combinacion;
	}

	/**
	 * Returns 1 to 6, or 0 when none fits. Only 1 needs an identification. 2 checks the same four
	 * name parts and is reached only after 1 failed, so it means all names are present but there
	 * is no identification.
	 */
	private int verifyFirstCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, String identificacion) throws Exception {
		
		int combinacion = 0;
		
		// ############## Combinacion normal de CONSEP
		if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null) && (identificacion != null)) {
			combinacion = 1;
		}
		
		if (combinacion == 0) {
			combinacion = verifySecondCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifySecondCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
			combinacion = 2;
		}
		
		if (combinacion == 0) {
			combinacion = verifyThirthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifyThirthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom != null)) {
			combinacion = 3;
		}
		
		if (combinacion == 0) {
			combinacion = verifyFourthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifyFourthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		// ############## Combinacion para buscar CONSEP cuando solo exite segundo nombre y dos apellidos y no existe primer nombre
		if ((pnombre == null) && (snombre != null) && (apellidop != null) && (apellidom != null)) {
			combinacion = 4;
		}
		
		if (combinacion == 0) {
			combinacion = verifyFifthCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifyFifthCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {
		
		// ############## Combinacion para buscar CONSEP cuando existen dos nombres y un apellido
		if ((pnombre != null) && (snombre != null) && (apellidop != null) && (apellidom == null)) {
			combinacion = 5;
		}
		
		if (combinacion == 0) {
			combinacion = verifyExtraCombinationConsep(pnombre, snombre, apellidop, apellidom, combinacion);
		}
		
		return combinacion;
	}

	private int verifyExtraCombinationConsep(String pnombre, String snombre, String apellidop, String apellidom, int combinacion) throws Exception {

		// ############## Combinacion para buscar CONSEP cuando solo exite primer nombre y un apellido y no existe segundo nombre
		if ((pnombre != null) && (snombre == null) && (apellidop != null) && (apellidom == null)) {
			combinacion = 6;
		}
		
		return combinacion;
	}
	
	// ############## Con este metodo  se le indica al sistema que arregle de acuerdo al texto OFAC que exista y sea semejante.
	// Desde la i=0 a la i=7, existe el nombre completo en distinto orden.
	// Desde la i=8 a la i=11, no existe el segundo nombre.
	// Desde la i=12 a la i=15, no existe el segundo apellido.
	// Desde la i=16 a la i=17, no existe el segundo nombre ni el segundo apellido.
	
	public boolean setFieldsOfac(int i) {
		
		// Indices 16 and 17, and any index above 15, fall into the last branch.
		boolean flag = false;
		
		if ((i>=0) && (i<=7)) {
			ofacpnombre = SI;
			ofacsnombre = SI;
			ofacapellidop = SI;
			ofacapellidom = SI;
		}
		
		else if ((i>=8) && (i<=11)) {
			ofacpnombre = SI;
			ofacsnombre = NO;
			ofacapellidop = SI;
			ofacapellidom = SI;
		}
		
		else if ((i>=12) && (i<=15)) {
			ofacpnombre = SI;
			ofacsnombre = SI;
			ofacapellidop = SI;
			ofacapellidom = NO;
		}

		// ############## Combinacion para buscar OFAC cuando solo exite primer nombre y un apellido y no existe segundo nombre
		else {
			ofacpnombre = SI;
			ofacsnombre = NO;
			ofacapellidop = SI;
			ofacapellidom = NO;
		}
		
		// Always true, so the caller's check on the result never stops it from breaking out of the
		// loop.
		flag = true;
		
		return flag;
	}
	
	// ############## Con este metodo  se le indica al sistema que arregle de acuerdo al texto CONSEP que exista y sea semejante.
	// Desde la i=0 a la i=3, existe el nombre exacto con identificacion.
	// Desde la i=4 a la i=7, existe el nombre completo sin identificacion.
	// Desde la i=8 a la i=9, no existe el segundo nombre.
	// Desde la i=10 a la i=11, no existe primer nombre ni identificacion.
	// Desde la i=12 a la i=13, no existe segundo apellido.
	// Desde la i=14, no existe segundo nombre ni segundo apellido.
	
	public boolean setFieldsConsep(int i) {
		
		boolean flag = false;
		
		if ((i>=0) && (i<=3)) {
			consepidentificacion = SI;
			conseppnombre = SI;
			consepsnombre = SI;
			consepapellidop = SI;
			consepapellidom = SI;
			flag = true;
		}
		
		else if ((i>=4) && (i<=7)) {
			consepidentificacion = NO;
			conseppnombre = SI;
			consepsnombre = SI;
			consepapellidop = SI;
			consepapellidom = SI;
			flag = true;
		}
				
		else if ((i>=8) && (i<=9)) {
			consepidentificacion = NO;
			conseppnombre = SI;
			consepsnombre = NO;
			consepapellidop = SI;
			consepapellidom = SI;
			flag = true;
		}		
		
		if (!flag) {
			flag = setFieldsConsepExtra(i, flag);
		}
		
		return flag;
	}
	
	/**
	 * Returns the given flag unchanged when i is outside 10 to 14.
	 */
	public boolean setFieldsConsepExtra(int i, Boolean flag) {
		
		if ((i>=10) && (i<=11)) {
			consepidentificacion = NO;
			conseppnombre = NO;
			consepsnombre = SI;
			consepapellidop = SI;
			consepapellidom = SI;
			flag = true;
		}
		
		else if ((i>=12) && (i<=13)) {
			consepidentificacion = NO;
			conseppnombre = SI;
			consepsnombre = SI;
			consepapellidop = SI;
			consepapellidom = NO;
			flag = true;
		}
		
		else if (i == 14) {
			consepidentificacion = NO;
			conseppnombre = SI;
			consepsnombre = NO;
			consepapellidop = SI;
			consepapellidom = NO;
			flag = true;
		}
		
		return flag;
	}
	
	// ############## En este metodo se arreglan los nombres posibles que se podrian dar para la 
	// busqueda de registros directamente a la base de datos de OFAC
	public String[] setArrayOfac(String pnombre, String snombre, String apellidop, String apellidom) {

		// Example with JUAN, CARLOS, PEREZ, LOPEZ: index 0 is %JUAN%CARLOS%PEREZ%LOPEZ%, index 8
		// is %JUAN%PEREZ%LOPEZ% and index 17 is %PEREZ%JUAN%. Index order is the search order, and
		// the ranges in setFieldsOfac depend on it.
		String[] var = {P+pnombre+P+snombre+P+apellidop+P+apellidom+P, // Combinacion Normal
						P+pnombre+P+snombre+P+apellidom+P+apellidop+P, // Combinacion Normal 2
						P+snombre+P+pnombre+P+apellidop+P+apellidom+P, // Combinacion Normal 3
						P+snombre+P+pnombre+P+apellidom+P+apellidop+P, // Combinacion Normal 4
						P+apellidop+P+apellidom+P+pnombre+P+snombre+P, // Combinacion Normal 5
						P+apellidop+P+apellidom+P+snombre+P+pnombre+P, // Combinacion Normal 6
						P+apellidom+P+apellidop+P+pnombre+P+snombre+P, // Combinacion Normal 7
						P+apellidom+P+apellidop+P+snombre+P+pnombre+P, // Combinacion Normal 8
						
						P+pnombre+P+apellidop+P+apellidom+P, // Combinacion apellido/nombre
						P+pnombre+P+apellidom+P+apellidop+P, // Combinacion apellido/nombre 2
						P+apellidop+P+apellidom+P+pnombre+P, // Combinacion apellido/nombre 3
						P+apellidom+P+apellidop+P+pnombre+P, // Combinacion apellido/nombre 4
						
						P+pnombre+P+snombre+P+apellidop+P, // Combinacion nombre/apellido
						P+snombre+P+pnombre+P+apellidop+P, // Combinacion nombre/apellido 2
						P+apellidop+P+pnombre+P+snombre+P, // Combinacion nombre/apellido 3
						P+apellidop+P+snombre+P+pnombre+P, // Combinacion nombre/apellido 4
						
						P+pnombre+P+apellidop+P, // Combinacion nombre/apellido invertido
						P+apellidop+P+pnombre+P}; // Combinacion nombre/apellido invertido 2
		
		return var;
		
	}
	
	// ############## En este metodo se arreglan los nombres posibles que se podrian dar para la 
	// busqueda de registros directamente a la base de datos de CONSEP
	public String[] setArrayConsepNames(String pnombre, String snombre) {

		// Entries are paired by index with setArrayConsepSecondnames, and the ranges in
		// setFieldsConsep depend on this order. Indices 10 and 11 use only the second name, for a
		// person with no first name.
		String[] varnames = {P+pnombre+P+snombre+P, // Combinacion Normal
							 P+pnombre+P+snombre+P, // Combinacion Normal 2
							 P+snombre+P+pnombre+P, // Combinacion Normal 3
							 P+snombre+P+pnombre+P, // Combinacion Normal 4
						
							 P+pnombre+P+snombre+P, // Combinacion nombre/apellido
							 P+pnombre+P+snombre+P, // Combinacion nombre/apellido 2
							 P+snombre+P+pnombre+P, // Combinacion nombre/apellido 3
							 P+snombre+P+pnombre+P, // Combinacion nombre/apellido 4
						
							 P+pnombre+P, // Combinacion nombre/apellido invertido
							 P+pnombre+P, // Combinacion nombre/apellido invertido 2
							 
							 P+snombre+P, // Combinacion nombre/apellido invertido
							 P+snombre+P, // Combinacion nombre/apellido invertido 2
							 
							 P+pnombre+P+snombre+P, // Combinacion nombre invertido
							 P+snombre+P+pnombre+P, // Combinacion nombre invertido 2
							 
							 P+pnombre+P}; // Combinacion Normal 11
		
		return varnames;
		
	}
	
	// ############## En este metodo se arreglan los nombres posibles que se podrian dar para la 
	// busqueda de registros directamente a la base de datos de CONSEP
	public String[] setArrayConsepSecondnames(String apellidop, String apellidom) {

		// Indices 12 to 14 use only the first surname.
		String[] varsnames = {P+apellidop+P+apellidom+P, // Combinacion Normal
							  P+apellidop+P+apellidom+P, // Combinacion Normal 2
							  P+apellidom+P+apellidop+P, // Combinacion Normal 3
							  P+apellidom+P+apellidop+P, // Combinacion Normal 4
							 
							  P+apellidop+P+apellidom+P, // Combinacion nombre/apellido
							  P+apellidop+P+apellidom+P, // Combinacion nombre/apellido 2
							  P+apellidom+P+apellidop+P, // Combinacion nombre/apellido 3
							  P+apellidom+P+apellidop+P, // Combinacion nombre/apellido 4
							 
							  P+apellidop+P+apellidom+P, // Combinacion nombre/apellido invertido
							  P+apellidom+P+apellidop+P, // Combinacion nombre/apellido invertido 2
							 
							  P+apellidop+P+apellidom+P, // Combinacion nombre invertido
							  P+apellidom+P+apellidop+P, // Combinacion nombre invertido 2
							 
							  P+apellidop+P, // Combinacion Normal 11
							  P+apellidop+P, // Combinacion Normal 12
							 
							  P+apellidop+P}; // Combinacion Normal 13
		
		return varsnames;
		
	}

	/**
	 * There is no reverse step; the detail is returned as is.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
}
