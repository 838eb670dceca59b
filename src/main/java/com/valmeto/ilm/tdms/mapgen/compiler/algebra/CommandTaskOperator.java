/*
 * Builds a named task holding (name, command line) pairs; the factory adds one "Command1" entry
 * that launches an executable from the bin folder under the basedir system property. The factory
 * quotes the path and arguments. On non-Windows systems it writes that line to a shell script in
 * the plan cache folder, runs chmod 777 on the script and the executable, and stores the script
 * path as the command instead.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CommandTaskOperator
{
    private String opName;
    private final List<Pair<String, String>> commands = new ArrayList<Pair<String, String>>();

    public CommandTaskOperator(String opName)
    {
        this.opName = opName;
    }
    public List<Pair<String, String>> getCommands()
    {
        return commands;
    }

    public String getOpName()
    {
        return opName;
    }

    public void addCommand(String commandName, String commandString)
    {
        commands.add(new Pair<String, String>(commandName, commandString));
    }

    /**
     * For execName "run" and args a and "b" on Linux the line is "\"<basedir>/bin/run\" \"a\"
     * \"b\"". Arguments that already start with a quote are kept as they are and the others are
     * wrapped; on Windows ".bat" is appended to the name.
     */
    public static CommandTaskOperator getCommandTaskOperator(String commandTaskName, String execName, String planCache,
            String... args)
            throws IOException
    {
        CommandTaskOperator taskOperator = new CommandTaskOperator(commandTaskName);

        // build the path of the executable under <basedir>/bin
        boolean isWindows = false;
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows = true;
        String fileName = isWindows ? (execName + ".bat") : execName;
        String batFilePath = System.getProperty("basedir") + File.separator + "bin" + File.separator + fileName;
        String command = null;
        if (!batFilePath.startsWith("\""))
            command = "\"" + batFilePath + "\"";
        else
            command = batFilePath;

        for (String arg : args)
        {
            if (!arg.startsWith("\""))
                command += " \"" + arg + "\"";
            else
                command += (" " + arg);
        }

        // on non-Windows systems the command line is wrapped in a shell script
        if (!isWindows)
        {
            File file = new File(planCache + File.separator + commandTaskName + ".sh");
            // Any earlier script with this task name is deleted first, so the new file holds only
            // this command.
            file.delete();
            file.createNewFile();
            PrintStream out = null;
            try
            {
                out = new PrintStream(new FileOutputStream(file));
                out.print(command);
            }
            finally
            {
                if (out != null)
                    out.close();
            }
            // A nonzero exit from chmod on the script aborts with IOException, while the exit code
            // for the executable is ignored.
            if (runChmod(file.getCanonicalPath()) != 0)
                throw new IOException("chmod failed for " + file.getCanonicalPath());
            runChmod(batFilePath);
            command = file.getCanonicalPath();
        }
        taskOperator.addCommand("Command1", command);

        return taskOperator;
    }

    /**
     * Runs chmod 777 on the path and blocks until it exits, returning its exit code. On
     * interruption the thread's interrupt flag is restored before an InterruptedIOException is
     * thrown.
     */
    private static int runChmod(String path) throws IOException
    {
        Process process = Runtime.getRuntime().exec(new String[] { "chmod", "777", path });
        try
        {
            return process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while running chmod on " + path);
        }
    }
}
