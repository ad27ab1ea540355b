/*
 * Hands accounts back to the user named in OFICIALANTERIOR. Every current account whose previous
 * officer is that user, meaning its fhasta is the default expiry, gets that user as account
 * officer and has its previous-officer field cleared.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class AssigmentOfficersAnnulment extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    private static final String HQLOFICIALANTERIOR = "from com.torravio.hb.persistence.acco.Taccount t where t.cusuario_oficialanterior=:oficialanterior AND t.pk.fhasta=:fhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        String oficialanterior = (String) BeanManager.convertObject(
                pDetail.findFieldByNameCreate("OFICIALANTERIOR").getValue(),
                String.class);
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLOFICIALANTERIOR);
        utilHB.setString(
                "oficialanterior",
                (String) BeanManager.convertObject(oficialanterior,
                        String.class)
        );
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        // The query returns full account entities, which are changed and saved one by one below.
        List<Taccount> result = utilHB.getList(false);
        // procesa la recuperacion
        if (!result.isEmpty())
        {
            for (Taccount taccount : result)
            {
                taccount.setCusuario_oficialcuenta(oficialanterior);
                // Once the previous officer is cleared, a second run no longer finds these
                // accounts and so raises PER097.
                taccount.setCusuario_oficialanterior(null);
                Helper.saveOrUpdate(taccount);
            }
        }
        else
        {
            // Having no matching account is an error, so the command never succeeds without
            // changing at least one account.
            throw new TorravioException("PER097",
                    "EL USUARIO {0} NO TIENE CARTERA POR RECUPERAR",
                    new Object[]
                    {
                        oficialanterior
            });
        }

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
