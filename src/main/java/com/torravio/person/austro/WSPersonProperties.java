/*
 * Lazily creates one shared properties handler named wsperson, which both SOAP clients read for
 * templates and endpoints.
 */
package com.torravio.person.austro;

import com.torravio.common.properties.PropertiesHandler;

/**
 * Clase para el manejo de Propiedades
 */
public final class WSPersonProperties extends PropertiesHandler {

    private static WSPersonProperties instance = null;

    private WSPersonProperties() throws Exception {

        super("wsperson");
    }

    public static WSPersonProperties getInstance() throws Exception {

        synchronized (WSPersonProperties.class) {
            // If the constructor throws, instance stays null and the next call tries again.
            if (instance == null)
                instance = new WSPersonProperties();
        }
        return instance;
    }
}
