/*
 * Gives access to the "ofac" configuration, either as one lazily created shared handler or as a
 * Configuration fetched through PropertiesHandler.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

public final class OFACProperties extends PropertiesHandler {

	public static Configuration getConfig() {
		return PropertiesHandler.getConfig("ofac");
	}

	private static OFACProperties instance = null;

	private OFACProperties() {
		super("ofac");
	}

	@Deprecated
	public static synchronized OFACProperties getInstance() {
		if (instance == null) {
			instance = new OFACProperties();
		}

		return instance;
	}
	
}
