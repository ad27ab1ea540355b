/*
 * When the person in TPERSONA has the status that the company's ESTATUS_FALLECIDO parameter
 * defines, the code blocks all of that person's current client accounts in the company and logs
 * why. Subsystem "04" and "05" accounts receive their block condition. Every loaded account is
 * saved and gets a new comment, "POR MUERTE DEL TITULAR", at the next comment sequence. The
 * comment status comes from the COMENTARIO_FALLECIDO parameter. Reverse changes nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcommentaccount;
import com.torravio.hb.persistence.acco.TcommentaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.OperativeConditionsTypes;

import java.util.List;

/**
 * Update of the status of the customer's accounts who are already dead
 * 
 */
public class UpdateDeadClientsAccounts extends MaintenanceCommand {

    /**
     * Current accounts, with the default expiry, where the person is the client within the given
     * company.
     */
    private static final String HQL_ACCOUNTS = "from com.torravio.hb.persistence.acco.Taccount t where t.cpersona_cliente = :cperson "
                                                    + "and t.pk.cpersona_compania = :company and t.pk.fhasta = :expireDate";

    /**
     * Highest comment sequence for an account; the max is null when the account has no comments
     * yet.
     */
    private static final String HQL_COMMENTSEQUENCE = "select max(t.pk.scomentario) from com.torravio.hb.persistence.acco.Tcommentaccount t "
                                                         + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :expireDate";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tperson = pDetail.findTableByName("TPERSONA");

        if (tperson != null) {
            // Only the first TPERSONA record is checked, and a missing status field leaves the
            // accounts untouched.
            Field fstatus = tperson.findRecordByNumber(0).findFieldByName("CESTATUSPERSONA");
            String status = (fstatus != null ) ? fstatus.getStringValue() : null;

            if (status != null && status.compareTo(getDeadStatus(pDetail)) == 0) {
                // The person number is read from the table's criterion rather than its record; a
                // non-numeric value makes parseInt throw NumberFormatException.
                Integer cperson = Integer.parseInt(tperson.findCriterionByName("CPERSONA").getValue().toString());
                updateAccountsStatus(pDetail, cperson);
            }
        }

        return pDetail;
    }

    /**
     * Returns null when the parameter lookup throws; the exception is only logged as a warning.
     */
    private String getDeadStatus(Detail pDetail) {
        String deadStatus = null;

        try {
            deadStatus = ParameterHelper.getInstance().obtainParameterText("ESTATUS_FALLECIDO",
                                                                           pDetail.getCompany());

        } catch (Exception ex) {
            TorravioLogger.getLogger().warn(ex.getMessage());
        }

        return deadStatus;
    }

    @SuppressWarnings("unchecked")
    private void updateAccountsStatus(Detail pDetail, Integer cperson) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTS);
        utilHB.setInteger("cperson", cperson);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taccount> taccounts = utilHB.getList(false);

        for (Taccount taccount: taccounts) {
            // Subsystem "04" gets the total-block condition from the view enumeration, and "05"
            // gets the block condition from the term enumeration. Any other subsystem keeps its
            // condition but is still saved and still gets a comment.
            if (taccount.getCsubsistema().compareTo("04") == 0) {
                taccount.setCcondicionoperativa(OperativeConditionsTypes.TOTALBLOCKED.getStatus());
            }

            if (taccount.getCsubsistema().compareTo("05") == 0) {
                taccount.setCcondicionoperativa(com.torravio.term.acco.OperativeConditionsTypes.BLOCKED.getStatus());
            }

            Helper.saveOrUpdate(taccount);
            insertComment(pDetail, taccount.getPk().getCcuenta());
        }
    }

    private void insertComment(Detail pDetail, String account) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_COMMENTSEQUENCE);
        utilHB.setString("account", account);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Integer sequence = (Integer) utilHB.getObject();
        // The next sequence is max plus one: an account with no comments gets 1, and one whose
        // highest sequence is 3 gets 4.
        sequence = (sequence != null) ? sequence : 0;

        TcommentaccountKey tcommentaccountkey = new TcommentaccountKey(account,
                                                                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                                        pDetail.getCompany(),
                                                                        sequence + 1);
        Tcommentaccount tcommentaccount = new Tcommentaccount(tcommentaccountkey,
                                                              ApplicationDates.getDBTimestamp(),
                                                              getCommentStatus(pDetail),
                                                              pDetail.getUser(),
                                                              pDetail.getAccountingDate());
        tcommentaccount.setComentario("POR MUERTE DEL TITULAR");
        Helper.save(tcommentaccount);
    }

    /**
     * Uses the same lookup pattern as getDeadStatus but for COMENTARIO_FALLECIDO; if the lookup
     * fails, the comment is saved with a null status.
     */
    private String getCommentStatus(Detail pDetail) {
        String deadStatus = null;

        try {
            deadStatus = ParameterHelper.getInstance().obtainParameterText("COMENTARIO_FALLECIDO",
                                                                           pDetail.getCompany());

        } catch (Exception ex) {
            TorravioLogger.getLogger().warn(ex.getMessage());
        }

        return deadStatus;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
    
        return pDetail;
    }

}
