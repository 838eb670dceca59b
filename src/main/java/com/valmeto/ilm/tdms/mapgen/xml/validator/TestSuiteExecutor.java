/*
 * Runs a CSV-driven regression suite over pairs of scope and control XML files and reports each
 * test case's outcome. For each selected input row, an XmlValidationParser validates the pair and
 * its result is checked against the expected Validation_Result. When validation fails as expected,
 * the parser's exceptions are compared with a stored output file. When it passes as expected,
 * mappings are generated and compared with truth files. One report row per case is collected and
 * written as CSV and HTML at the end. Optional rule coverage shares one coverage map across all
 * parsers but gives each parser fresh zeroed count and time maps.
 */
package com.valmeto.ilm.tdms.mapgen.xml.validator;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants.INPUT_CSV_PARAMS_ENUM;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants.OUTPUT_CSV_PARAMS_ENUM;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.CSVUtils;
import com.valmeto.ilm.tdms.mapgen.utils.FileComparisonUtil;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.RuleInstance;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationRegistrar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestSuiteExecutor {

	private MapgenLogger logger;

	/**
	 * Maps each rule's unique identifier to its localized description, used to label the rule
	 * count and coverage log lines.
	 */
	private Map<String, String> ruleDescMap = new HashMap<String, String>();
	/**
	 * Holds the same coverage map instances that every parser receives, so coverage accumulates
	 * across all test cases and is logged once after the suite.
	 */
	private HashMap<String, CaseInsensitiveHashMap<Boolean>> ruleCoverageMap = new HashMap<String, CaseInsensitiveHashMap<Boolean>>();
	/**
	 * Zeroed template for per-rule counts; enableRuleCoverageForParser copies it so each test case
	 * counts from zero.
	 */
	private HashMap<String, Integer> defaultRuleCountMap = new HashMap<String, Integer>();
	private HashMap<String, Long> defaultRuleExecutionTimeMap = new HashMap<String, Long>();
	private List<LinkedHashMap<String,String>> inputCSVRowList;
	/**
	 * Filled by addToReport and not reset at the start of run, so reusing one instance would also
	 * report rows from earlier runs.
	 */
	private List<LinkedHashMap<String,String>> outputCSVRowList = new ArrayList<LinkedHashMap<String,String>>();
	
	/**
	 * Status texts; unverified cases append " | " plus PENDING to Success or Failed.
	 */
	private static String SUCCESS = "Success";
	private static String FAILED = "Failed";
	private static String INVALID_MAPPING = "Invalid Mapping";
	private static String GENERATE = "Output Generated";
	private static String PENDING = "Verification Pending";

	/**
	 * Returns false only if some verified case ends with the exact status Failed; exceptions from
	 * validateWithOuputLogs are not caught here and end the whole run.
	 */
	public boolean run(String baseDir, String testSuiteDir, String logDir, String reportsDir,
			String pathToCSV, String user,boolean calculateRuleCoverage, boolean isCLI, String tcRegex)
			throws Exception {

		logger = MapgenLogger.get(TestSuiteExecutor.class, logDir, MapgenGlobalConstants.getDEFAULT_LOG_NAME(),
				MapgenGlobalConstants.getDEFAULT_LOCALE(), user);

		// baseDir is concatenated without a separator, so it must end with one: "/work/" gives
		// "/work/mappings/TestSuite".
		String mappingDir = baseDir + "mappings/TestSuite";
		String graphDir = baseDir + "graphs/TestSuite";
		String outputMappingsDir = testSuiteDir + "/Output/Mappings";

		new File(mappingDir).mkdirs();
		new File(graphDir).mkdirs();
		
		// Must run before any parser is created so that enableRuleCoverageForParser hands out
		// filled maps.
		if(calculateRuleCoverage)
			initCoverageMaps();
		
		boolean buildSuccess = true;
		inputCSVRowList = CSVUtils.init().readCSV(pathToCSV, INPUT_CSV_PARAMS_ENUM.params());
		for (LinkedHashMap<String,String> columnMap : inputCSVRowList) {
			
			// String.matches needs the whole TC_REF to match: "TC_0.*" selects "TC_01" but not
			// "XTC_01".
			if(tcRegex!=null && !columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()).matches(tcRegex))
				continue;

			logger.changeJob(columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
			HashMap<String,String> resultsMap = new HashMap<String,String>();
			// Boolean.valueOf yields true only for "true" in any case; null or any other text
			// counts as an expected failure.
			boolean validationResult = Boolean.valueOf(columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Result.name()));

			long initTimeInMilli = System.currentTimeMillis();
			XmlValidationParser parser = new XmlValidationParser();
			
			if(calculateRuleCoverage)
				enableRuleCoverageForParser(parser);
			
			// Default cause so the report cell is never empty in the HTML output; the failure
			// branches overwrite it.
			resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(), "<br>");
			boolean ok = parser.runValidator(testSuiteDir + File.separatorChar + columnMap.get(INPUT_CSV_PARAMS_ENUM.Scope.name()),
					testSuiteDir + File.separatorChar + columnMap.get(INPUT_CSV_PARAMS_ENUM.Control.name()));
			String status = null;
			// XOR is true when the actual outcome differs from the expected one; both false leads
			// to comparing exception output, and both true leads to generating mappings.
			if (ok ^ validationResult) {
				status = FAILED;
				resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(), "Mismatch in expected validation");
			} else
				if (!ok)
					status = validateWithOuputLogs(columnMap, parser.getExceptions(), reportsDir, testSuiteDir, resultsMap);
				else {
					MappingGenerator mapGenerator = new MappingGenerator();
					try {
						MapgenResultSet resultSet = mapGenerator.create(testSuiteDir, mappingDir,
								columnMap.get(INPUT_CSV_PARAMS_ENUM.Scope.name()), columnMap.get(INPUT_CSV_PARAMS_ENUM.Control.name()), false);
						//Writing GraphViz files
						for(String dotFile : mapGenerator.getFileNameToDotMap().keySet()){
							// Each key of the dot map becomes a file name under graphDir, written
							// with its DOT text.
							try (BufferedWriter out = new BufferedWriter(new FileWriter(graphDir + File.separatorChar + dotFile))) {
								out.write(mapGenerator.getFileNameToDotMap().get(dotFile));
							}
						}
						
						System.out.println("Generated Mappings Info : "+resultSet.toString());
						
						boolean mappingComparisonSuccess = true;
						for (String mappingPath : mapGenerator.getGeneratedMappingPaths()) {
							// Backslashes are turned into slashes so lastIndexOf finds the name:
							// "C:\out\m1.xml" gives "m1.xml", compared with
							// outputMappingsDir/m1.xml.
							mappingPath = mappingPath.replaceAll("\\\\", "/");
							String mappingFileName = mappingPath.substring(mappingPath.lastIndexOf("/") + 1);
							String truthMappingPath = outputMappingsDir + File.separator + mappingFileName;
							// Every generated mapping is compared even after a mismatch; a single
							// mismatch makes a verified case Invalid Mapping.
							if(!FileComparisonUtil.compareJmfXmls(truthMappingPath, mappingPath))
								mappingComparisonSuccess = false;
						}
						// Unverified cases get Success | Verification Pending whatever the
						// comparison found.
						if(columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name()).equalsIgnoreCase("true")) {
							if(mappingComparisonSuccess)
								status = SUCCESS;
							else
								status = INVALID_MAPPING;
						}
						else
							status = SUCCESS+" | "+PENDING;
					}
					catch (Throwable e) {
						// Any Throwable from generation, DOT writing or comparison becomes a
						// Failed status with its message as the cause, so the suite continues with
						// the next row.
						CaughtException ce = new CaughtException(e);
						ce.logError(logger);
						
						if(columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name()).equalsIgnoreCase("true"))
							status = FAILED;
						else
							status = FAILED+" | "+PENDING;
						
						resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(),ce.getMessage());
					}
				}
			
			if(isCLI)
				System.out.println("["+status+"] Test Case : "+columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
			
			// Elapsed milliseconds divided by 1000 give seconds: 1234 ms becomes 1.234, reported
			// as "1.23 s.".
			double execTimeInMilli = (double) (System.currentTimeMillis()-initTimeInMilli) / 1000;
			resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Result.name(),status);
			resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Execution_Time.name(),String.format("%.2f", execTimeInMilli)+" s.");
			// Only the exact status Failed on a verified row fails the build; "Failed |
			// Verification Pending" and Invalid Mapping do not.
			if (buildSuccess && status.equalsIgnoreCase(FAILED) &&
					Boolean.valueOf(columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name())))
				buildSuccess = false;
			
			addToReport(columnMap, resultsMap);
			
			// Per-case rule counts and times go to the RuleCount job; the next iteration switches
			// the job back through changeJob.
			if(calculateRuleCoverage){
				logger.changeJob("RuleCount");
				logger.debug("=============================================================================================");
				logger.debug("Test Case Reference : "+columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
				for(String key : parser.getCache().getRuleCountMap().keySet()){
					logger.debug(ruleDescMap.get(key)+": "+parser.getCache().getRuleCountMap().get(key)+ "..."+parser.getCache().getRuleExecutionTimeMap().get(key));
				}
			}
		}

		// Both reports are written once, after all rows, with columns in
		// OUTPUT_CSV_PARAMS_ENUM.params() order.
		CSVUtils.init().writeCSV(reportsDir+"/report.csv", OUTPUT_CSV_PARAMS_ENUM.params(), outputCSVRowList);
		CSVUtils.init().csvToHtml(reportsDir+"/report.html", OUTPUT_CSV_PARAMS_ENUM.params(), outputCSVRowList);
		
		if(calculateRuleCoverage){
			logger.changeJob(MapgenGlobalConstants.getDEFAULT_LOG_NAME());
			for(String checksum : ruleCoverageMap.keySet()){
				logger.debug("=============================================================================================");
				logger.debug(ruleDescMap.get(checksum));
				for(String key : ruleCoverageMap.get(checksum).keySet()){
					logger.debug(key+"\t\t: "+ruleCoverageMap.get(checksum).get(key));
				}
			}
		}
		return buildSuccess;

	}

	/**
	 * Builds a ValidationRegistrar for every context and records each rule by unique identifier; a
	 * rule appearing in several contexts overwrites its earlier entries with the same values from
	 * getRule().
	 */
	private void initCoverageMaps() {
		for(ContextEnum context : ContextEnum.values()){
			ValidationRegistrar registrar = new ValidationRegistrar(context,null,null);
			for(RuleInstance ri : registrar.getrInstances()){
				ruleCoverageMap.put(ri.getRule().getUniqueIdentifier(), ri.getRule().getCoverageMap());
				ruleDescMap.put(ri.getRule().getUniqueIdentifier(), ri.getRule().getRuleDescription().getLocalizedMessage());
				defaultRuleCountMap.put(ri.getRule().getUniqueIdentifier(),0);
				defaultRuleExecutionTimeMap.put(ri.getRule().getUniqueIdentifier(),0l);
			}
		}
		
	}

	private void enableRuleCoverageForParser(XmlValidationParser parser) {
		parser.getCache().setRuleCoverageMap(ruleCoverageMap);
		parser.getCache().setRuleCoverageEnabled(true);
		// The count and time maps are copied per parser while the coverage map is passed by
		// reference, which makes counts per case and coverage suite-wide.
		parser.getCache().setRuleCountMap(new HashMap<String,Integer>(defaultRuleCountMap));
		parser.getCache().setRuleExecutionTimeMap(new HashMap<String,Long>(defaultRuleExecutionTimeMap));
	}

	/**
	 * Handles a case whose validation failed as expected: it either writes the parser's exceptions
	 * to a new output file or compares them with the stored file named in Validation_Output.
	 */
	private String validateWithOuputLogs(LinkedHashMap<String,String> columnMap, List<Pair<String, String>> list, String reportDir, String testSuiteDir, Map<String,String> resultsMap)
			throws CaughtException, FileNotFoundException, IOException,
			ClassNotFoundException {

		// A verified case must name a real output file, so $$GENERATE or a blank value throws here
		// instead of producing a status.
		if (Boolean.valueOf(columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name()))
				&& columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Output.name()).trim().equalsIgnoreCase("$$GENERATE")){
			throw new CaughtException(ExceptionEnum.ExcelGenerateValidationOutput,columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
		}
		
		if (Boolean.valueOf(columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name()))
				&& columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Output.name()).trim().length()==0){
			throw new CaughtException(ExceptionEnum.ExcelNotNullValidationOutput,columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
		}
		
		// More than 100 collected exceptions throws instead of writing or comparing them.
		if (list.size() > 100) {
			throw new CaughtException(ExceptionEnum.ExceptionCacheLimitExceeded, Integer.valueOf(100));
		}

		if (columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Output.name()).trim()
				.equalsIgnoreCase("$$GENERATE")) {
			// Writes reportDir/<TC_REF>.out with no line break after each description, so
			// consecutive entries run together; the case reports Output Generated.
			try (BufferedWriter out = new BufferedWriter(new FileWriter(reportDir
					+ File.separatorChar
					+ columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()) + ".out"))) {
				for (Pair<String, String> exception : list) {
					out.write("Exception Code : "+ exception.first + " Description : "+"\n" + exception.second);
				}
			}
			return GENERATE;
		}

		else {
			if (columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Output.name()).trim().length() > 0) {
				try {
					String validatedOutputFilePath = testSuiteDir + File.separatorChar + columnMap.get(INPUT_CSV_PARAMS_ENUM.Validation_Output.name());
					String validatedOutputString = "";
					File file = new File(validatedOutputFilePath);
					StringBuffer validationContent = new StringBuffer("");
					FileInputStream fin = null;
					fin = new FileInputStream(file);
					InputStreamReader reader = new InputStreamReader(fin);
					int ch;
					// The file is decoded with the same default charset that FileWriter uses.
					while ((ch = reader.read()) != -1)
						validationContent.append((char) ch);
					reader.close();
					fin.close();
					// All CR and LF characters are removed from both sides, so line breaks never
					// affect the match: the pair (E1, "bad") becomes "Exception Code : E1
					// Description : bad".
					validatedOutputString = validationContent.toString().replaceAll("\n", "").replaceAll("\r", "");
					String generatedExceptionString = "";
					
					for (Pair<String, String> exception : list) {
						generatedExceptionString = generatedExceptionString.concat(("Exception Code : "+ exception.first + " Description : "+"\n" + exception.second).replaceAll("\n",""));
					}
					
					// Exact equality, so the order of exceptions and every space must match the
					// stored file.
					if (validatedOutputString.equals(generatedExceptionString))
						return SUCCESS;
					else{
						resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(), "Given scope and control xml does not match with the validation output file");
						logger.error("Given scope and control xml does not match with the validation output file");
						return FAILED;
					}

				} catch (Exception e) {
					CaughtException ce = new CaughtException(e);
					ce.logError(logger);
					resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(), ce.getMessage());
					return FAILED;
				}
			} else {
				logger.error("Output Validation File is not provided");
				resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Cause.name(), "Output Validation File is not provided");
				return FAILED;
			}
		}
	}

	/**
	 * Copies the descriptive input columns into resultsMap and builds the output row in params()
	 * order; params absent from resultsMap get null cells, and a null Remarks becomes "<br>".
	 */
	private void addToReport(LinkedHashMap<String,String> columnMap, HashMap<String,String> resultsMap){
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.TC_REF.name(),columnMap.get(INPUT_CSV_PARAMS_ENUM.TC_REF.name()));
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Domian.name(),columnMap.get(INPUT_CSV_PARAMS_ENUM.Domain.name()));
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Functionality.name(),columnMap.get(INPUT_CSV_PARAMS_ENUM.Functionality.name()));
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Severity.name(),columnMap.get(INPUT_CSV_PARAMS_ENUM.Severity.name()));
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Verified.name(),columnMap.get(INPUT_CSV_PARAMS_ENUM.Verified.name()));
		String remarks = columnMap.get(INPUT_CSV_PARAMS_ENUM.Remarks.name());
		resultsMap.put(OUTPUT_CSV_PARAMS_ENUM.Remarks.name(), remarks==null?"<br>":remarks);
		LinkedHashMap<String,String> outputColumnMap = new LinkedHashMap<String, String>();
		for(String param : OUTPUT_CSV_PARAMS_ENUM.params()){
			outputColumnMap.put(param, resultsMap.get(param));
		}
		outputCSVRowList.add(outputColumnMap);
	}
}
