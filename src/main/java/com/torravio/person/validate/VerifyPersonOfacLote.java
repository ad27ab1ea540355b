/*
 * Starts an OFAC batch check on the request and answers at once with an OFAC002 response. The
 * response says only that the check has begun, not that it has finished or found anything.
 */
package com.torravio.person.validate;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.person.maintenance.OfacBatchRunner;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyPersonOfacLote extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
	process(pDetail);
	return pDetail;
    }

    public void process(Detail pDetail) throws Exception {
	OfacBatchRunner uploader = new OfacBatchRunner(pDetail);
	// The response below is set as soon as start returns; it carries no result from the runner.
	uploader.start();

	GeneralResponse generalResponse = new GeneralResponse("OFAC002",
		"OFAC002: COMPROBACION EN LISTAS OFAC INICIADA...");
	
	pDetail.setResponse(generalResponse);
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
    }
}
