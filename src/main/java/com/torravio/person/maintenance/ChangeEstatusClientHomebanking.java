/*
 * Activates a home-banking user. It reads the user code from the CUSUARIOHBA field and loads the
 * Tuser row whose fhasta equals the default expiry timestamp. It then sets that user's status to
 * "ACT" and saves it through Helper.saveOrUpdate. If no such user exists, nothing is changed, and
 * the reverse run returns the detail as is.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeEstatusClientHomebanking extends MaintenanceCommand {

    private String HQL_USUARIO =
            "from com.torravio.hb.persistence.safe.Tuser tu where tu.pk.cusuario=:cusuario AND tu.pk.fhasta=:fhasta ";

    public ChangeEstatusClientHomebanking() {
    }

    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {

        String cusuario = (String) pDetail.findFieldByName("CUSUARIOHBA").getValue();
        Tuser tuser = consultaUsuario(cusuario);
        // A missing user is not an error here; the detail is returned without a save.
        if (tuser != null) {
        	tuser.setCestatususuario("ACT");
        	Helper.saveOrUpdate(tuser);
        }
        return pDetail;
    }

    private Tuser consultaUsuario(String cusuario) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_USUARIO);
        utilHB.setString("cusuario", cusuario);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tuser tusuario = (Tuser) utilHB.getObject();
        return tusuario;
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }

}
