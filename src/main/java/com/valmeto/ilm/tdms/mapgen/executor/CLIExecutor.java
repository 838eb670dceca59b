/*
 * Command-line entry point that sets up the base, log and report directories and starts the file
 * logger. It then picks one task from the number and flags of its arguments: help, a test suite
 * run, scope/control XML validation, a dot rendering of a scope graph, rule export as a mapplet,
 * or end-to-end mapping generation. Flag/value pairs are read into a map, so their order does not
 * matter. Any argument shape that matches no task prints the help text and throws
 * InvalidArgumentException.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.validator.TestSuiteExecutor;
import com.valmeto.ilm.tdms.mapgen.xml.validator.XmlValidationParser;

import java.io.File;
import java.util.HashMap;

public class CLIExecutor {

	/**
	 * Assigned in main once the log directory exists and before any task runs.
	 */
	static MapgenLogger logger;
	
	/**
	 * 
	 * @param args
	 *            1) XML validator argument: -s scopeXMLPath -c controlXMLPath
	 *            2) Test Suite: -ts testSuiteFilePath
	 *            3) Scope visualization: -path scopeXMLDir -gv scopeXMLFileName
	 *            4) Mapgen: -xmlDir xmlDir -cacheDir cacheDir -scope scopeXMLPath -control controlXMLPath
	 *            5) Rule export: -ruleExp scopePath -mappletPath mappletPath
	 *          
	 * @throws Exception 
	 */
	public static void main(final String[] args) throws Exception {
		    
		System.out.println("Invoking TDM Map Generation Executor");
		String baseDir = "";
		// The canonical path of an empty path is the working directory, and a basedir system
		// property replaces it.
		baseDir = new File(baseDir).getCanonicalPath();
		if (System.getProperty("basedir") != null) {
			baseDir = System.getProperty("basedir");
		}
		System.out.println("Base Directory is          : " + baseDir);	

		
		// The logs and reports directories are created before the arguments are checked, so they
		// exist even after a -help run.
		final File logDir = new File(baseDir + File.separatorChar + "logs");
		logDir.mkdirs();
		System.out.println("Logger Directory is        : " + logDir.getCanonicalPath());

        final File reportsDir = new File(baseDir + File.separatorChar + "reports");
        reportsDir.mkdirs();
        System.out.println("Output Report Directory is : " + reportsDir.getCanonicalPath() + "\n--Only for Test Suite Run");
        
        logger = MapgenLogger.get(CLIExecutor.class, logDir.getCanonicalPath(), MapgenGlobalConstants.getDEFAULT_LOG_NAME(),
				MapgenGlobalConstants.getDEFAULT_LOCALE(), MapgenGlobalConstants.DEFAULT_USER);
        
		if (args == null) {
			printHelp();
			return;
		}
		else if (args.length == 1 && args[0].equalsIgnoreCase("-help")) {
			printHelp();
			return;
		}
		
		else if (args.length == 2 && args[0].equalsIgnoreCase("-ts") && args[1].length() > 0) {
			// run tests from a suite file
            TestSuiteExecutor exec = new TestSuiteExecutor();
            String user = MapgenGlobalConstants.DEFAULT_USER;
			boolean calculateRuleCoverage = true;
			boolean isCLI = true;
			
			// The suite file's parent is passed as the test suite directory; File.getParent
			// returns null for a bare file name with no directory part.
			String testSuiteDir = new File(args[1]).getParent();
			
			exec.run(baseDir + File.separator, testSuiteDir, logDir.getAbsolutePath(), reportsDir.getAbsolutePath(), args[1], user, calculateRuleCoverage, isCLI, null);
			return;
		}
		
		else if (args.length == 4) {
			// Pairs are keyed by flag, so a repeated flag keeps only its second value, which
			// leaves one key and matches none of the tasks below.
			final HashMap<String, String> values = new HashMap<String, String>();
			values.put(args[0], args[1]);
			values.put(args[2], args[3]);
			
			// Check if scope xml and control xml are supplied via the command line correctly
			if (values.keySet().contains("-s") && values.keySet().contains("-c") && values.get("-s") != null
				&& values.get("-c") != null) {
				final XmlValidationParser parser = new XmlValidationParser();
				try {
					// Validation results and exceptions are reported only on the console and in
					// the log, and main returns normally either way.
					boolean ok  = parser.runValidator(values.get("-s"), values.get("-c"));
					System.out.println("Finished test case: [" + (ok ? "Success" : "Failed") + "]\nCheck Logs for more details.");
				} catch (Exception e1) {
					final CaughtException e = new CaughtException(e1);
					e.logError(logger);
					System.out.println("An Exception occured. Check logs for more details.");
				}
				
				return;
			}		
			
			
			
			else if(values.keySet().contains("-path") && values.keySet().contains("-gv")) {
				final ScopeXMLToEntityGraph scopeXMLToEntityGraph =
						new ScopeXMLToEntityGraph(new PlanUnit());
				// The -path directory serves as both of the first two arguments; with -path dir
				// -gv scope, the graph is built from dir/scope.xml and written to dir/scope.gv.
				scopeXMLToEntityGraph.createEntityGraphFromXML(values.get("-path"), 
						values.get("-path"), 
						values.get("-path") + File.separatorChar + values.get("-gv") + ".xml");
				final EntityGraph graph = scopeXMLToEntityGraph.getEntityGraph();
				
				EntityGraphUtils.createDotGraphVisualization(graph, new File(values.get("-path") 
						+File.separatorChar + values.get("-gv") + ".gv") );
				
				return;
			}
			
			// Check if rule expression and rule mapplet path is supplied or not
			else if (values.keySet().contains("-ruleExp") && values.keySet().contains("-mappletPath")){
				try{
					MappletGenerator generator = new MappletGenerator();
					generator.create(values.get("-ruleExp"), values.get("-mappletPath"));
				}
				catch(MapgenException e) {
					e.printStackTrace();
					throw e;
				}
				return;
			}			
					
		}
		//run the mapping through the command line
		else if(args.length == 8) {
			final HashMap<String, String> values = new HashMap<String, String>();
			values.put(args[0], args[1]);
			values.put(args[2], args[3]);
			values.put(args[4], args[5]);
			values.put(args[6], args[7]);
			
			final String xmlDir = values.get("-xmlDir");
			final String cacheDir = values.get("-cacheDir");
			
			final String scope = values.get("-scope");
			final String control = values.get("-control");
			
			final MappingGenerator mGenerate = new MappingGenerator();
			
			try {
				// If any of -xmlDir, -cacheDir, -scope or -control is missing among the eight
				// arguments, main returns without generating anything and without an error.
				if(xmlDir != null && cacheDir != null &&  scope != null && control != null) {
					mGenerate.create(xmlDir, cacheDir, scope, control);	
				}
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			}
			
			return;
		}
		
		// Reached when the argument count is not 1, 2, 4 or 8, when one or two arguments are not
		// -help or a -ts pair, or when four arguments form no known flag pair.
		printHelp();
		throw new InvalidArgumentException(ExceptionEnum.InvalidArgumentException);
	}
	
	/**
	 * Prints every usage line in a single println call.
	 */
	private static void printHelp() {
		System.out.println(
				"\n\n" + "Enter scope xml and control xml path for XML Validation" + "\n"
				+ "\t" + "-s"
				+ " scopePath" + " "
				+ "-c"
				+ " controlPath\n"
				+ "To run the test suite (only for XML Validation)" + "\n"
				+ "\t" + "-ts" + " pathToTestSuiteCSV\n"
				+ "To create dot visualization graph for a scope XML" + "\n"
				+ "\t " + "-path" + " path to scope xml dir "
				+"-gv" + " scope xml file name (without suffix .xml)\n"
				+ "To run the mapping end to end" + "\t "
				
				+ "-xmlDir" + " path to xml Directory "
				+ "-cacheDir" + " path to cache directory "
				+"-scope" + " relative path to scope xml from xmlDir " 
				+"-control" + " relative path to control xml from xmlDir\n\n\n"
				+ "To Export Rule as Mapplet" + "\n"
				+ "\t " + "-ruleExp" + " path to scope having rule to export " 
				+ "-mappletPath" + " path to Mapplet");
	}
}
