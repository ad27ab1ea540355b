/*
 * Runs the passport check on the query criteria of every table and returns the detail unchanged
 * when no check fails.
 */
package com.torravio.person.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class PassportValidationCon extends QueryCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		new PassportValidation(pDetail,"CON");

		return pDetail;
	}

	

	
}
