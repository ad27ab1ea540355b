/*
 * Assigns an account officer to each record of the table named by the command parameter, based on
 * the record's CTIPOBANCA banking type. Candidates come from PersonHelper in three tiers: direct
 * officers, then branch officers, then zone officers. The first non-empty list supplies a randomly
 * chosen user, which is written to CUSUARIO_OFICIALPERSONA. If all three lists are empty the step
 * throws PER023, and the reverse step does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class ObtainCustomerAccountOfficer extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByName(getParameter());

        // When the named table is absent, the detail is returned without changes.
        if (t != null) {

            for (Record r : t.getRecords()) {
                String aOfficer = null;
                String tipoBanca = r.findFieldByNameCreate("CTIPOBANCA").getStringValue();
                List<Object> accountOfficer = new PersonHelper().getAccountOfficer(tipoBanca);
                if (accountOfficer.isEmpty()) {
                    List<Object> accountBranch = new PersonHelper().getAccountOfficerBranch(tipoBanca);
                    if (accountBranch.isEmpty()) {
                        List<Object> accountZone = new PersonHelper().getAccountOfficerZone(tipoBanca);
                        if (accountZone.isEmpty()) {
                            throw new TorravioException("PER023", "NO SE ENCUENTRA OFICIAL PARA EL PRODUCTO", new Object[]{});
                        } else {
                            aOfficer = (String) accountZone.get(getRandomUser(accountZone));
                        }
                    } else {
                        aOfficer = (String) accountBranch.get(getRandomUser(accountBranch));
                    }
                } else {
                    aOfficer = (String) accountOfficer.get(getRandomUser(accountOfficer));
                }
                // Each record gets its own random pick, so records with the same banking type may
                // receive different officers.
                r.findFieldByNameCreate("CUSUARIO_OFICIALPERSONA").setValue(aOfficer);
            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    private Integer getRandomUser(List<Object> officer) {
        // Scales a random number in [0,1) by the list size, rounds up and subtracts one. With 3
        // candidates, 0.5 gives ceil(1.5)=2, which is index 1.
        return (new Double(Math.ceil(Math.random() * officer.size()))).intValue() - 1;
    }
}
