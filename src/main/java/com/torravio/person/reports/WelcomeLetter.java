/*
 * Runs SendWelcomeMessage on the request after the report has been produced; nothing is prepared
 * beforehand.
 */
package com.torravio.person.reports;

import com.torravio.dto.management.Detail;
import com.torravio.person.mail.SendWelcomeMessage;
import com.torravio.processor.report.ReportCommand;

public class WelcomeLetter extends ReportCommand {

	public Detail preReport(Detail pDetail) throws Exception {
		return pDetail;
	}

	public Detail postReport(Detail pDetail) throws Exception {
		SendWelcomeMessage swm = new SendWelcomeMessage();
		pDetail = swm.executeNormal(pDetail);
		return pDetail;
	}
}
