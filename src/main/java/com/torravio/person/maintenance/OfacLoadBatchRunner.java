/*
 * Reloads the OFAC SDN lists on its own thread. It opens a new Hibernate session and builds the
 * main file path from the SDN_PATH and SDN_MAIN parameters of the request's company.
 * ProcessOfacPepConsep then transforms that file's encoding. Only if the resulting file exists are
 * the tables cleared and the main, secondary and address files loaded, in that order. Errors are
 * logged and the session is closed in finally.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.io.File;

import org.apache.log4j.Logger;
import org.jfree.util.Log;

public class OfacLoadBatchRunner extends Thread {
	protected final static Logger LOGGER = TorravioLogger.getLogger();
	private final Detail request;

	public OfacLoadBatchRunner(Detail pDetail) throws Exception {
		request = pDetail;
	}

	@Override
	public void run() {
		try {
			Helper.setSession(HbSession.getInstance().openSession());
			Integer compania = request.getCompany();
			// For example, SDN_PATH /data/ofac and SDN_MAIN sdn.txt give /data/ofac/sdn.txt on
			// Unix.
			String pathAndName = ParameterHelper.getInstance().obtainParameterText("SDN_PATH", compania) + File.separator + ParameterHelper.getInstance().obtainParameterText("SDN_MAIN", compania);
			File fileExist = ProcessOfacPepConsep.transformEncoding(pathAndName);
			if (fileExist.exists()) {
				BlackListValidation blackList = new BlackListValidation(request.getCompany());
				blackList.clearTables();
				blackList.loadMainFile();
				blackList.loadSecondaryFile();
				blackList.loadAddressFile();
				// A native commit statement is issued because no Hibernate transaction is begun on
				// this session.
				Helper.getSession().createSQLQuery("commit").executeUpdate();
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			Helper.getSession().close();
		}
	}
}
