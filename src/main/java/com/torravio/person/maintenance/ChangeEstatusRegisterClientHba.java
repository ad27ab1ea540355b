/*
 * Approves a home-banking registration. It reads the user code from CUSUARIOHBA and loads the
 * current Tuser, then loads the Thomebankinguserregistry row whose cusuario_ibanking matches that
 * code. It sets that row's registry status to "APR" and saves it. Both lookups match only rows
 * whose fhasta equals the default expiry timestamp. A missing user or a missing registry raises a
 * TorravioException with code PER015, so the registry is saved only when both exist. The reverse
 * run returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Thomebankinguserregistry;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeEstatusRegisterClientHba extends MaintenanceCommand {

    private static final String USUARIOHBA = "HBA";
    private static final String HQLREGISTROHBA = "from com.torravio.hb.persistence.safe.Thomebankinguserregistry thbur where thbur.cusuario_ibanking=:cusuario and thbur.pk.fhasta=:fhasta ";
    private static final String HQLREGISTROOBA = "from com.torravio.hb.persistence.safe.Thomebankinguserregistry thbur where thbur.cusuario_ibanking=:cusuario and thbur.pk.fhasta=:fhasta ";
    private static final String HQLUSUARIO = "from com.torravio.hb.persistence.safe.Tuser tu where tu.pk.cusuario=:cusuario and tu.pk.fhasta=:fhasta";

    public ChangeEstatusRegisterClientHba() {
    }

    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {

        String       cusuario = (String) pDetail.findFieldByName("CUSUARIOHBA").getValue();
        Tuser        tusuario = consultaUsuario(cusuario);
        
        if (tusuario!=null){
            tusuario.getCpersona();
            Thomebankinguserregistry treghba = consultaRegistroUsuario(cusuario,tusuario);
            if (treghba!=null){
                treghba.setCestatusregistrohomebank("APR");
                Helper.saveOrUpdate(treghba);
                return pDetail;
            }
            // Reached only when the user exists but has no current registry row; the message tells
            // this case apart from the missing-user one below.
            throw new TorravioException("PER015","USUARIO HOMEBANKING NO ENCONTRADO",new Object[]{});
            
        }
        else throw new TorravioException("PER015","USUARIO NO ENCONTRADO",new Object[]{});

    }

    private Thomebankinguserregistry consultaRegistroUsuario(String cusuario,Tuser pUser) throws Exception {
        UtilHB utilHB = new UtilHB();
        // Chooses the query by user type: a ctipousuario equal to "HBA" takes HQLREGISTROHBA, and
        // any other type takes HQLREGISTROOBA; both are bound to the same cusuario and fhasta
        // parameters.
        if (pUser.getCtipousuario().compareTo(USUARIOHBA)==0) {
            utilHB.setSentence(HQLREGISTROHBA);
        } else
            utilHB.setSentence(HQLREGISTROOBA);
        utilHB.setString("cusuario", cusuario);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return (Thomebankinguserregistry) utilHB.getObject();        
    }

    private Tuser consultaUsuario(String cusuario) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLUSUARIO);
        utilHB.setString("cusuario", cusuario);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return (Tuser)utilHB.getObject();
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }

}
