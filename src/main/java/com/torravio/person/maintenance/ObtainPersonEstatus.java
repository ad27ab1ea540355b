/*
 * Blocks maintenance of any person in the request whose current status is in the STATUSPNOMAN
 * parameter list. executeNormal stores the detail in det, gets the distinct CPERSONA values
 * through ObtainCpersona and calls verifyStatus for each one. verifyStatus reads company and
 * language from det, so executeNormal must run before it.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonstatus;
import com.torravio.hb.persistence.person.TpersonstatusKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Set;

public class ObtainPersonEstatus extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    public Detail det = null;
    
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        det = detail;
        // Each person is checked once even if it appears in several records or tables.
        Set<Integer> per = ObtainCpersona.getInstance().findPerson(detail);
        for ( Integer cper : per)
        {
            TorravioLogger.getLogger().info("Persona en proceso "+cper);
            verifyStatus(cper);
        }
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
    public void verifyStatus(Integer cpersona) throws Exception
    {
        // The list is split on commas without trimming, so "A, B" yields " B", which does not
        // match status B.
        String estados = ParameterHelper.getInstance().obtainParameterText("STATUSPNOMAN", det.getCompany());
        String[] lstEstados = estados.split(",");
        TpersonKey pk = null;
        Tperson person = null;
        pk = new TpersonKey( cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        // The current row is the one keyed by the default expiry timestamp.
        person = ( Tperson )Helper.getSession().get( Tperson.class,pk );
        String estatusPersona = person.getCestatuspersona();
        for ( int i = 0;i<lstEstados.length;i++ )
        {
            String est = lstEstados[i];
            // The first match ends the check with an exception, and when no status matches, the
            // method returns normally and the person may be changed.
            if (est.compareTo(estatusPersona)==0)
            {
                // The description is looked up in the request's language for the message: PER082
                // is thrown when a description exists and PER094 when it does not.
                TpersonstatusKey sk = new TpersonstatusKey(det.getLanguage(),person.getCestatuspersona(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
                Tpersonstatus status = ( Tpersonstatus )Helper.getSession().get( Tpersonstatus.class,sk );
                if (status!=null)
                {
                    throw new TorravioException("PER082","NO SE PUEDE MODIFICAR A LA PERSONA CON IDENTIFICACION {0} Y ESTATUS: {1}",new Object[]{person.getIdentificacion(),status.getDescripcion()});    
                }else
                    throw new TorravioException( "PER094","NO SE HA ENCONTRADO DESCRIPCIÓN PARA EL CÓDIGO DE {0} {1}",new Object[] { "ESTATUS ", person.getCestatuspersona() } );   
            }
        }
       
    }
}
