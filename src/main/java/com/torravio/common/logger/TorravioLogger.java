/*
 * Hands out log4j loggers: the program-wide one under a fixed name, or one under any name the
 * caller passes.
 */
package com.torravio.common.logger;

import org.apache.log4j.Logger;

/** The program's log4j logger. */
public class TorravioLogger {

    private static final String NAME = "com.torravio";

    private TorravioLogger() {
    }

    public static Logger getLogger() {
        return Logger.getLogger(NAME);
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
