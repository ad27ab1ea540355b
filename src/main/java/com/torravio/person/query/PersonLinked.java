package com.torravio.person.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

/**
 * Listado de Personas Vinculadas
 * 
 */
public class PersonLinked extends QueryCommand {

	/**
	 * Returns the request unchanged; no query is run here.
	 */
	public Detail execute(Detail detail) throws Exception {
		return detail;
	}
}
