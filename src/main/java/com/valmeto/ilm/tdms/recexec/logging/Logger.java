package com.valmeto.ilm.tdms.recexec.logging;

/**
 * Holder of the java.util.logging logger shared by the command-line programs started from the
 * workflows (ScriptExecutor, the recursive executor and the constraint management service).
 */
public class Logger {

    public static final java.util.logging.Logger fLogger = java.util.logging.Logger
            .getLogger("com.valmeto.ilm.tdms.recexec");

    private Logger() {
    }
}
