/*
 * Flags which identity fields of a person were modified in the message as SI or NO, and stores the
 * flags in underscore-prefixed Detail fields. It also builds an HTML summary table of the flags
 * into _DETALLE. TPERSONA supplies the identification and legal-name flags plus CPERSONA.
 * Transaction 3200 then reads natural-person data and 3300 legal-entity data. When a person code
 * is known, the stored Tperson is loaded and its identification type, number, person type and
 * legal name are copied out. The verifyModification helpers fill instance fields that
 * executeNormal reads afterwards, so they must run before those fields are written to the Detail.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyChangeInformationPerson extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private static final String SI = "SI";

    private static final String NO = "NO";

    /**
     * Closes a value cell and its row in the generated HTML table.
     */
    private static final String etiqueta = "</TD></TR>";

    private String pnombre;

    private String snombre;

    private String apellidop;

    private String apellidom;

    private String identificacion;

    private String fecha;

    private String nombrelegal;

    /**
     * Holds the last CPERSONA read from TPERSONA or from the basic-information table. Whether it
     * is set decides if the stored person data is loaded.
     */
    private Integer cpersona;

    public Detail executeNormal(Detail pDetail) throws Exception {
    	 String detalle = null;
    	 
        Table tper = pDetail.findTableByName("TPERSONA");
        
        if (tper != null) {
            
        	// With several records, each pass overwrites the fields, so the last record's flags
        	// and code are kept.
        	for (Record rper : tper.getRecords()) {
                
            	identificacion = this.verifyFieldModification(rper.findFieldByNameCreate("IDENTIFICACION"));
                
            	nombrelegal = this.verifyFieldModification(rper.findFieldByNameCreate("NOMBRELEGAL"));
                
            	cpersona = rper.findFieldByNameCreate("CPERSONA").getIntegerValue();
            
            }
            
        	pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(identificacion);
        	
        	pDetail.findFieldByNameCreate("_NOMBRELEGAL").setValue(nombrelegal);
        
        } else {
            
        	// Without TPERSONA, both flags are reported as NO.
        	pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(NO);
        	
        	pDetail.findFieldByNameCreate("_NOMBRELEGAL").setValue(NO);
        
        }
        
         Table tperinfbas = null;
        
        // Transaction 3200 handles a natural person and 3300 a legal entity. For any other code,
        // detalle stays null and the name and date fields set here are left alone.
        if ("3200".equals(pDetail.getTransaction())) {
            
        	tperinfbas = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
        	
        	this.verifyModificationNatural(tperinfbas);
            
        	pDetail.findFieldByNameCreate("_PNOMBRE").setValue(pnombre);
        	
        	pDetail.findFieldByNameCreate("_SNOMBRE").setValue(snombre);
        	
        	pDetail.findFieldByNameCreate("_APELLIDOP").setValue(apellidop);
        	
        	pDetail.findFieldByNameCreate("_APELLIDOM").setValue(apellidom);
        	
        	pDetail.findFieldByNameCreate("_FECHA").setValue(fecha);
        	
            // Builds one row per flag. The birth-date row is closed inline together with the table
            // instead of using etiqueta.
            detalle =  "<TABLE>"
            			+"<TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"+identificacion + etiqueta
                        +"<TR><TD class=\"border\">PRIMER NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">" + pnombre+ etiqueta
                        +"<TR><TD class=\"border\">SEGUNDO NOMBRE</TD> <TD class=\"border\" style=\"font-weight: bold\">" + snombre+ etiqueta                        
                        +"<TR><TD class=\"border\">PRIMER APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">" + apellidop+ etiqueta
                        +"<TR><TD class=\"border\">SEGUNDO APELLIDO</TD> <TD class=\"border\" style=\"font-weight: bold\">" + apellidom + etiqueta
                        +"<TR><TD class=\"border\">FECHA NACIMIENTO</TD> <TD class=\"border\" style=\"font-weight: bold\">" + fecha
                        +"</TD></TR></TABLE>";
            
        } else if ("3300".equals(pDetail.getTransaction())) {
        	// A legal entity has no personal names, so these flags are fixed at NO.
        	pDetail.findFieldByNameCreate("_PNOMBRE").setValue(NO);
        	pDetail.findFieldByNameCreate("_SNOMBRE").setValue(NO);
        	pDetail.findFieldByNameCreate("_APELLIDOP").setValue(NO);
        	pDetail.findFieldByNameCreate("_APELLIDOM").setValue(NO);
            
        	tperinfbas = pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
        	
        	this.verifyModificationJuridical(tperinfbas);
        	
        	pDetail.findFieldByNameCreate("_FECHA").setValue(fecha);
        	
            detalle =  "<TABLE>"
            			+"<TR><TD class=\"border\">IDENTIFICACION</TD> <TD class=\"border\" style=\"font-weight: bold\">"+identificacion+ etiqueta
                        +"<TR><TD class=\"border\">NOMBRE LEGAL</TD> <TD class=\"border\" style=\"font-weight: bold\">" + nombrelegal + etiqueta
                        +"<TR><TD class=\"border\">FECHA CONSTITUCION</TD> <TD class=\"border\" style=\"font-weight: bold\">" + fecha 
                        +"</TD></TR></TABLE>";
	    
        }
        // When no person code was found, the name, date and person-type flags are set to NO. This
        // overrides whatever the 3200 or 3300 branch wrote above.
        if(cpersona!=null)
        {
        TpersonKey tpk = new TpersonKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
        Tperson tp = (Tperson)Helper.getBean(Tperson.class,tpk);
        pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tp.getCtipoidentificacion());
        pDetail.findFieldByNameCreate("_ID").setValue(tp.getIdentificacion());
        pDetail.findFieldByNameCreate("_PERSONA").setValue(tp.getCtipopersona());
        pDetail.findFieldByNameCreate("_NOMBRES").setValue(tp.getNombrelegal());
        }
        else
        { 
        	pDetail.findFieldByNameCreate("_PERSONA").setValue(NO);
        	pDetail.findFieldByNameCreate("_PNOMBRE").setValue(NO);
        	pDetail.findFieldByNameCreate("_SNOMBRE").setValue(NO);
        	pDetail.findFieldByNameCreate("_APELLIDOP").setValue(NO);
        	pDetail.findFieldByNameCreate("_APELLIDOM").setValue(NO);
        	pDetail.findFieldByNameCreate("_FECHA").setValue(NO);
        }
        pDetail.findFieldByNameCreate("_DETALLE").setValue(detalle);
        return pDetail;

    }

    /**
     * Returns SI only for a non-null field that reports a change and either had an old value or is
     * SEGUNDONOMBRE or APELLIDOMATERNO. PRIMERNOMBRE going from null to "ANA" gives NO, while
     * SEGUNDONOMBRE going from null to "ANA" gives SI, since an optional name may be filled in for
     * the first time.
     */
    private String verifyFieldModification(Field pfield) {
        String response = NO;
        if (pfield != null && pfield.isChanged() && (pfield.getOldValue() != null
                || "SEGUNDONOMBRE".equals(pfield.getName()) || "APELLIDOMATERNO".equals(pfield.getName()))) {
            response = SI;
        }
        return response;
    }

    /**
     * Takes CPERSONA and the FCONSTITUCION flag from the last record. A missing table sets fecha
     * to NO and leaves cpersona as it was.
     */
    private void verifyModificationJuridical(Table tperinfbas) {
        if (tperinfbas != null) {
            for (Record rper : tperinfbas.getRecords()) {
                cpersona = rper.findFieldByNameCreate("CPERSONA").getIntegerValue();
                fecha = this.verifyFieldModification(rper.findFieldByNameCreate("FCONSTITUCION"));
            }
        } else
            fecha = NO;
    }

    /**
     * Sets the four name flags and the birth-date flag from each record in turn, so the last
     * record wins. A missing table sets all five to NO and leaves cpersona unchanged.
     */
    private void verifyModificationNatural(Table tperinfbas) {
        if (tperinfbas != null) {
            for (Record rper : tperinfbas.getRecords()) {
                cpersona = rper.findFieldByNameCreate("CPERSONA").getIntegerValue();
                pnombre = this.verifyFieldModification(rper.findFieldByNameCreate("PRIMERNOMBRE"));
                snombre = this.verifyFieldModification(rper.findFieldByNameCreate("SEGUNDONOMBRE"));
                apellidop = this.verifyFieldModification(rper.findFieldByNameCreate("APELLIDOPATERNO"));
                apellidom = this.verifyFieldModification(rper.findFieldByNameCreate("APELLIDOMATERNO"));
                fecha = this.verifyFieldModification(rper.findFieldByNameCreate("FNACIMIENTO"));
            }
        } else {
            pnombre = NO;
            snombre = NO;
            apellidop = NO;
            apellidom = NO;
            fecha = NO;
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
