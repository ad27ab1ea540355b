/*
 * Records the risk rating of the person identified by IDENTIFICACION and keeps one current rating
 * row per person. The text level in NIVELRIESGO is turned into a code, and the person is looked up
 * among the current person rows. The current rating row is then inserted, replaced or left alone.
 * A row counts as current when its fhasta equals the default expiry timestamp.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Triskqualifierperson;
import com.torravio.hb.persistence.person.TriskqualifierpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 *
 * @fbdiagram startUML AddTriskqualifierperson Class "Clase AddTriskqualifierperson"
 * ~Command~->Identification>Detail +executeNormal(pDetail:Detail):GeneralResponse >Exception
 */
public class AddTriskqualifierperson extends MaintenanceCommand {

    /* HQL para obtener la persona dado el número de identificación */
    public final String HQLPERSONA = "select tp.pk.cpersona from com.torravio.hb.persistence.person.Tperson tp where "
            + "tp.identificacion = :identificacion and fhasta = :fhasta";
    
    /**
     * Fetches the current rating row of a person; the rating itself is part of the row's key.
     */
    public final String HQLPERSONARIESGO = "from com.torravio.hb.persistence.person.Triskqualifierperson tpcr where "
            + "tpcr.pk.cpersona = :cpersona and fhasta = :fhasta";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        Triskqualifierperson riesgopersona;
        Integer cpersona;
        String identificacion = detail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
        String nivelriesgo = detail.findFieldByNameCreate("NIVELRIESGO").getStringValue();
        
        // BAJO, MEDIO and ALTO, in any letter case, become 1, 2 and 3; any other text is kept as
        // given and stored as the rating code.
        if(nivelriesgo.equalsIgnoreCase("BAJO")){
            nivelriesgo="1";
        }else if(nivelriesgo.equalsIgnoreCase("MEDIO")){
            nivelriesgo="2";
        }else if(nivelriesgo.equalsIgnoreCase("ALTO")){
            nivelriesgo="3";
        }
        //OBTENER CODIGO DE LA PERSONA
        UtilHB utilhb = new UtilHB(HQLPERSONA);
        utilhb.setString("identificacion", identificacion);
        utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
        // If no current person has this identification, PER001 is raised.
        cpersona = (Integer) utilhb.getObject();
        if (cpersona == null) {
            throw new TorravioException("PER001", "PERSONA {0} NO EXISTE", new Object[]{identificacion});
        }else {
           //DETERMINAR SI ES INSERCION O SOLO ACTUALIZACION
            UtilHB utilhb1 = new UtilHB(HQLPERSONARIESGO);
            utilhb1.setInteger("cpersona", cpersona);
            utilhb1.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            
            riesgopersona = (Triskqualifierperson) utilhb1.getObject();
            // With no current rating, a new row is inserted that is valid until the default expiry
            // and stamped with the database time.
            if (riesgopersona == null) {
                //INSERTAR
                TriskqualifierpersonKey riesgopersonakey = new TriskqualifierpersonKey(nivelriesgo, cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                riesgopersona = new Triskqualifierperson(riesgopersonakey, ApplicationDates.getDBTimestamp());
                Helper.saveOrUpdate(riesgopersona);
            } else {
                //ACTUALIZAR
                if(!riesgopersona.getPk().getCalificacionriesgo().equals(nivelriesgo)){
                
                    // The rating is part of the key, so a different rating cannot update the row
                    // in place: the current row is expired and a new one is saved. An equal rating
                    // writes nothing.
                    Helper.expire(riesgopersona);

                    TriskqualifierpersonKey riesgopersonakey = new TriskqualifierpersonKey(nivelriesgo, cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    riesgopersona = new Triskqualifierperson(riesgopersonakey, ApplicationDates.getDBTimestamp());
                    Helper.saveOrUpdate(riesgopersona);
                }
                
            } //fin if
        }//fin if
        
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
