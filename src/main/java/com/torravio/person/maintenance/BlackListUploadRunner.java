/*
 * Runs the blacklist load in a background thread, with its own session and transaction, built from
 * the request that started it.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public class BlackListUploadRunner extends Thread
{

    protected static final Logger LOGGER = TorravioLogger.getLogger();
    private final GeneralRequest request;

    public BlackListUploadRunner(Detail pDetail) throws Exception
    {
        // The detail is kept under its GeneralRequest type and cast back to Detail in run to set
        // the request session.
        request = pDetail;
    }

    @Override
    public void run()
    {
        try
        {
            RequestData.setSession((Detail) request);
            Helper.setSession(HbSession.getInstance().getSession());
            Helper.beginTransaction();
            process();
            Helper.commitTransaction();
        }
        catch (Exception e)
        {
            // An exception in any step is only logged; nothing is reported back to the caller.
            LOGGER.error(e);
        }
        finally
        {

            try
            {
                // This rollback runs on every path, including after a commit, and any exception it
                // throws is ignored so that the session is still closed.
                Helper.rollbackTransaction();
            }
            catch (Exception ignore)
            {
            }
            Helper.closeSession();
        }
    }

    private void process() throws Exception
    {

        // The steps run in this fixed order on a BlackListValidation for the request's company. If
        // a step fails, the remaining steps are skipped and the commit is never reached.
        LOGGER.info("**EMPEZANDO CARGA OFAC**");
        BlackListValidation blackList = new BlackListValidation(
                request.getCompany());

        LOGGER.info("ofac dataloader 1");
        blackList.clearTables();

        LOGGER.info("ofac dataloader 2");
        blackList.loadMainFile();

        LOGGER.info("ofac dataloader 3");
        blackList.loadSecondaryFile();

        LOGGER.info("ofac dataloader 4");
        blackList.loadAddressFile();

        LOGGER.info("ofac dataloader 5");
        blackList.getAkaFromNotes();

        LOGGER.info("ofac dataloader 6");
        blackList.processDistinctWords();

        LOGGER.info("ofac dataloader 7");
        blackList.refreshCountOfNamesById();

        LOGGER.info("ofac dataloader 8");
        LOGGER.info("**CARGA OFAC TERMINADA**");
    }

}
