/*
 * Starts the blacklist load on a separate thread and returns at once.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class BlackListDataLoaderCmd extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        process(pDetail);
        return pDetail;
    }

    public void process(Detail pDetail) throws Exception
    {
        BlackListUploadRunner uploader = new BlackListUploadRunner(pDetail);
        // start returns before the load finishes, so the BAT001 response only reports that the
        // load began. Errors in the thread are logged by the runner and never reach this response.
        uploader.start();

        GeneralResponse generalResponse = new GeneralResponse("BAT001",
                "CARGA DE LISTA INICIADA ..."
        );
        pDetail.setResponse(generalResponse);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
