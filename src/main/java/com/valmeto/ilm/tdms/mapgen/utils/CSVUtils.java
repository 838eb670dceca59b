/*
 * Reads and writes comma-separated files whose columns are named by a caller-supplied params
 * array, and renders rows as an HTML test report. readCSV turns each data line into an
 * insertion-ordered map keyed by params, and writeCSV and csvToHtml take such maps back, requiring
 * each map's keys to follow params in the same order. Values are neither quoted nor escaped, so a
 * value containing a comma cannot round-trip. Every error is logged through the instance logger
 * before it is thrown.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.ValidationException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CSVUtils {

	MapgenLogger logger = MapgenLogger.get(CSVUtils.class);

	/**
	 * Static factory; each call returns a new instance with its own logger.
	 */
	public static CSVUtils init() {
		return new CSVUtils();
	}

	/**
	 * Read CSV, dropping the header row
	 * 
	 * @param filePath
	 * @param params
	 * @return List
	 */
	public List<LinkedHashMap<String, String>> readCSV(String filePath, String[] params) throws ValidationException, CaughtException {
		BufferedReader br = null;
		List<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
		try {
			br = new BufferedReader(new FileReader(filePath));
			String line = null;
			// The header line goes through the same checks and mapping as data lines and is
			// dropped only after the loop.
			while ((line = br.readLine()) != null) {
				LinkedHashMap<String, String> columnMap = new LinkedHashMap<String, String>();
				// String.split discards trailing empty strings, so "a,b," against three params
				// yields two values; that case is accepted below and the map simply lacks the last
				// key.
				String[] values = line.split(",");
				if (values.length != params.length) {
					// Any other count mismatch throws, e.g. "a,b,c,d" against three params, or
					// "a,," which splits to one value; this also keeps params[i] in range in the
					// loop below.
					if (!line.endsWith(",") || values.length != (params.length - 1)) {
						ValidationException exception = new ValidationException(ExceptionEnum.ColumnMismatch);
						exception.logError(logger);
						throw exception;
					}
				}
				for (int i = 0; i < values.length; i++) {
					columnMap.put(params[i], values[i]);
				}
				rows.add(columnMap);
			}
		} catch (FileNotFoundException ex) {
			CaughtException c = new CaughtException(ex);
			c.logError(logger);
			throw c;
		} catch (IOException ex) {
			CaughtException c = new CaughtException(ex);
			c.logError(logger);
			throw c;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				CaughtException c = new CaughtException(ex);
				c.logError(logger);
				throw c;
			}
		}
		// An empty file gives an empty list; otherwise the first row, the header, is removed.
		if (rows.size() >= 1) {
			rows.remove(0);
		}
		return rows;
	}

	/**
	 * Write CSV
	 * 
	 * @param filePath
	 * @param params
	 * @param rowList
	 */
	public void writeCSV(String filePath, String[] params, List<LinkedHashMap<String, String>> rowList) throws ValidationException, CaughtException {
		try (FileWriter writer = new FileWriter(filePath)) {
			int count = 0;
			int paramSize = params.length;
			// Header row: params joined by commas, with no trailing comma.
			for (String param : params) {
				writer.append(param);
				if (++count < paramSize) {
					writer.append(",");
				}
			}
			writer.append("\n");
			for (LinkedHashMap<String, String> columnMap : rowList) {
				count = 0;
				// Each map needs exactly params.length keys and, checked next, keys matching
				// params position by position ignoring case, e.g. keys in order B,A against params
				// A,B throw at the first column.
				if (columnMap.keySet().size() != paramSize) {
					ValidationException exception = new ValidationException(ExceptionEnum.ColumnMismatch);
					exception.logError(logger);
					throw exception;
				}
				for (String column : columnMap.keySet()) {
					if (!params[count++].equalsIgnoreCase(column)) {
						ValidationException exception = new ValidationException(ExceptionEnum.ColumnMismatch);
						exception.logError(logger);
						throw exception;
					}
					// Values are written raw; a null value comes out as the text null through
					// Writer.append.
					writer.append(columnMap.get(column));
					if (count < paramSize) {
						writer.append(",");
					}
				}
				writer.append("\n");
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			CaughtException c = new CaughtException(e);
			c.logError(logger);
			throw c;
		}
	}

	/**
	 * CSV to HTML
	 * 
	 * @param filePath
	 * @param params
	 * @param rowList
	 */
	public void csvToHtml(String filePath, String[] params, List<LinkedHashMap<String, String>> rowList) throws ValidationException, CaughtException {
		int totalTestCase = 0;
		int successfullTestCase = 0;
		int pendingQATestCase = 0;
		int failedTestCase = 0;
		for (LinkedHashMap<String, String> columnMap : rowList) {
			totalTestCase ++;
			// Verified equal to false in any case marks a row pending whatever its Result;
			// otherwise a Result of Success counts as passed and anything else as failed. A row
			// missing a key read here throws NullPointerException.
			if (columnMap.get(MapgenGlobalConstants.OUTPUT_CSV_PARAMS_ENUM.Verified.name()).equalsIgnoreCase("false")) {
				pendingQATestCase ++;
			} else if (columnMap.get(MapgenGlobalConstants.OUTPUT_CSV_PARAMS_ENUM.Result.name()).equalsIgnoreCase("Success")) {
				successfullTestCase ++;
			} else {
				failedTestCase ++;
			}
		}
		StringBuffer htmlBuffer = new StringBuffer();
		htmlBuffer.append(new StringBuilder("<HTML>\n<HEAD>\n")
				.append("Map Generation JUnit Report - QA Test Cases ").append("\n</HEAD>\n<BODY>\n<PRE>\n")
				.append("<p>Total number of Test cases : ").append(totalTestCase).append("</p>")
				.append("<p>Total number of Test Cases Run Successfully : ").append(successfullTestCase).append("</p>")
				.append("<p>Total number of Test Cases Pending QA Verification : ").append(pendingQATestCase).append("</p>")
				.append("<p>Total number of Test Failed : ").append(failedTestCase).append("</p>")
				.append("<table width=\"1000\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">")
				.append("<tr>").toString());
		for (String param : params) {
			htmlBuffer.append(new StringBuilder("<th width=\"150\">")
					.append(param).append("</th>").toString());
		}
		int count = 0;
		int paramSize = params.length;
		htmlBuffer.append("</tr>\n");
		for (LinkedHashMap<String, String> columnMap : rowList) {
			count = 0;
			// These are the same key count and order checks as in writeCSV, and they run before
			// the file is opened, so a mismatched row leaves any existing file at filePath
			// untouched.
			if (columnMap.keySet().size() != paramSize) {
				ValidationException exception = new ValidationException(ExceptionEnum.ColumnMismatch);
				exception.logError(logger);
				throw exception;
			}
			htmlBuffer.append("<tr>\n");
			for (String column : columnMap.keySet()) {
				if (!params[count++].equalsIgnoreCase(column)) {
					ValidationException exception = new ValidationException(ExceptionEnum.ColumnMismatch);
					exception.logError(logger);
					throw exception;
				}
				htmlBuffer.append(
						new StringBuilder("<td width=\"150\">").append(
								columnMap.get(column)).append("</td>\n")
								.toString());
			}
			htmlBuffer.append("</tr>\n");
		}
		htmlBuffer.append("</table>\n  </PRE></BODY>\n</HTML>\n");
		try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath))) {
			out.write(htmlBuffer.toString());
		} catch (IOException e) {
			CaughtException c = new CaughtException(e);
			c.logError(logger);
			throw c;
		}
	}

	/**
	 * main
	 * 
	 * @param args
	 * @throws CaughtException 
	 * @throws ValidationException 
	 */
	public static void main(String[] args) throws ValidationException, CaughtException {
		CSVUtils utils = new CSVUtils();
		// Expects args[0] to be an input CSV with these seven columns and args[1] an output path;
		// rows are echoed to standard output and written back under the same header.
		String[] params = { "TEST_CASE_REF", "DOMAIN", "SEVERITY", "USED_SCOPE", "USED_CONTROL", "OUTPUT_JMF_XML", "TEST_CASE" };
		List<LinkedHashMap<String, String>> rows = utils.readCSV(args[0], params);
		for (LinkedHashMap<String, String> columnMap : rows) {
			System.out.println("================================");
			for (String key : columnMap.keySet()) {
				System.out.println(key + " : " + columnMap.get(key));
			}
		}
		utils.writeCSV(args[1], params, rows);
	}

}
