package com.valmeto.ilm.tdms.recexec;

import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.recexec.logging.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

/**
 * Runs a staging script over JDBC: every non-blank line is one statement (bin/ScriptExecutor).
 * <p>
 * Arguments: script driver url user password, the password encrypted with
 * PDMDSStringEncryptorUtil as the workflows pass it. A failing statement is logged and the next
 * one is run; when any statement failed, main throws after the last one, so the command task
 * fails.
 */
public class ScriptExecutor {

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            Logger.fLogger.log(Level.SEVERE,
                    "Invalid number of arguments for ScriptExecutor, expected: script driver url user password");
            throw new IllegalArgumentException();
        }
        String script = args[0];
        Class.forName(args[1]);
        try (Connection connection = DriverManager.getConnection(args[2], args[3],
                PDMDSStringEncryptorUtil.decrypt(args[4]))) {
            int failed = execute(connection, script);
            if (failed > 0) {
                throw new SQLException(failed + " statement(s) of " + script + " failed.");
            }
        } catch (Exception e) {
            Logger.fLogger.log(Level.SEVERE, "Error in running script " + script, e);
            throw e;
        }
    }

    /**
     * Runs each non-blank line of the script as one statement and returns the number of
     * statements that failed.
     */
    static int execute(Connection connection, String script) throws IOException, SQLException {
        List<String> lines = Files.readAllLines(Paths.get(script), Charset.defaultCharset());
        int failed = 0;
        try (Statement statement = connection.createStatement()) {
            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    statement.execute(line);
                    Logger.fLogger.log(Level.INFO, "Executed: " + line);
                } catch (SQLException e) {
                    failed++;
                    Logger.fLogger.log(Level.SEVERE, "Failed: " + line + " : " + e.getMessage());
                }
            }
        }
        return failed;
    }
}
