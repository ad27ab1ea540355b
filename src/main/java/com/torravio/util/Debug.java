package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

/** Debug trace, written to the log at info level. */
public class Debug {

    private Debug() {
    }

    public static void info(String message) {
        TorravioLogger.getLogger().info(message);
    }
}
