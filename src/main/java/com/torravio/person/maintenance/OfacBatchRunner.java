/*
 * Runs the OFAC list comparison on its own thread for one request. run binds the request to the
 * thread, opens a Hibernate session and transaction, calls process and commits, and it logs
 * failures rather than rethrowing them. process asks BlackListValidation to batch-search with the
 * request's user and the database timestamp, then logs the number of matches.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class OfacBatchRunner extends Thread {
	protected final static Logger LOGGER = TorravioLogger.getLogger();
	private final GeneralRequest request;
	
	public OfacBatchRunner(Detail pDetail) throws Exception {
		this.request = pDetail;
	}
	
	@Override
	public void run() {
		try {
			// The request is registered first so that code reached from process sees this
			// request's data.
			RequestData.setSession((Detail) request);
			Helper.setSession(HbSession.getInstance().getSession());
			Helper.beginTransaction();
			
			// Comprobacion de las listas OFAC
			process();

			Helper.commitTransaction();
		} catch (Exception e) {
			LOGGER.error(e);
		} finally {
			// A failure of the rollback is ignored so that the session is still closed on both the
			// success and the error paths.
			try {
				Helper.rollbackTransaction();
			} catch (Exception e) {
			}

			Helper.closeSession();
		}
	}

	private void process() throws Exception {
		LOGGER.debug("Se empieza la comprobacion de Listas OFAC");

		BlackListValidation blackList = new BlackListValidation(request.getCompany());
		try {
			Timestamp systemDate = ApplicationDates.getInstance().getDataBaseTimestamp();
			// The returned value is the count of matches, and the same number is printed and
			// logged.
			int encontrados = blackList.batchSearchProcess(request.getUser(), systemDate); 
			System.out.println(encontrados);
			LOGGER.debug("checkOfacList: encontrados " + encontrados);

			LOGGER.info("Finalizando proceso de OFAC list");
		} catch (Exception er) {
			LOGGER.warn("checkOfacList: " + er.getMessage(), er);
			throw er;
		}

	}
}
