/*
 * Reads index metadata for a schema's tables through JDBC DatabaseMetaData, turns each index into
 * a CREATE and a DROP statement, and writes these into "enable_" and "disable_" prefixed files
 * under path/parentFolderName. Script files in that folder are later read back, split into
 * statements at separator lines and executed one at a time, and each file's outcome is written to
 * a sibling .log file. The path and parent folder name fields are shared by every file operation,
 * so call setPath and setParentFolderName before generating or executing.
 */
package com.valmeto.ilm.tdms.constraintManagement.dao.impl;

import com.valmeto.ilm.tdms.constraintManagement.bean.IndexBean;
import com.valmeto.ilm.tdms.constraintManagement.dao.DBUtilsDAO;
import com.valmeto.ilm.tdms.constraintManagement.util.AMFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DBUtilsDAOImpl implements DBUtilsDAO {

	/**
	 * path and parentFolderName are joined as path + File.separator + parentFolderName to locate
	 * every script and log file; a null value becomes the text "null" through String.valueOf.
	 */
	String parentFolderName;
	String path;
	/**
	 * The five-argument generateScripts hands these file names to the generators, which prefix
	 * them with "enable_" or "disable_".
	 */
	String constraintFileName;
	String indexFileName;

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the parentFolderName
	 */
	public String getParentFolderName() {
		return parentFolderName;
	}

	/**
	 * @param parentFolderName
	 *            the parentFolderName to set
	 */
	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}

	public String getConstraintFileName() {
		return constraintFileName;
	}

	public void setConstraintFileName(String constraintFileName) {
		this.constraintFileName = constraintFileName;
	}
	
	/**
	 * @return the indexFileName
	 */
	public String getIndexFileName() {
		return indexFileName;
	}

	/**
	 * @param indexFileName the indexFileName to set
	 */
	public void setIndexFileName(String indexFileName) {
		this.indexFileName = indexFileName;
	}

	/**
	 * Collects the returned file names from constraint, index and trigger generation, in that
	 * order.
	 */
	public List<String> generateScripts(String owner, List<String> tables,
			Connection conn) throws Exception {
		List<String> allFiles = new ArrayList<String>();
		allFiles.addAll(generateScriptForConstraints(tables, owner, conn));
		allFiles.addAll(generateScriptForIndexes(owner, tables, conn));
		allFiles.addAll(generateScriptForTriggers(tables, conn, owner));
		return allFiles;
	}
	
	@Override
	public List<String> generateScripts(String owner, List<String> tables, Connection conn, String objectType, String operationMode) throws Exception {
		List<String> allFiles = new ArrayList<String>();
		if (objectType.equalsIgnoreCase(CONSTRAINT)) {
			allFiles.addAll(generateScriptForConstraints(tables, owner, conn, getConstraintFileName()));
		} else if (objectType.equalsIgnoreCase(INDEX)) {
			allFiles.addAll(generateScriptForIndexes(owner, tables, conn, getIndexFileName()));
		} else if (objectType.equalsIgnoreCase(CONSTRAINT+"_AND_"+INDEX)) {
			allFiles.addAll(generateScriptForConstraints(tables, owner, conn, getConstraintFileName()));
			allFiles.addAll(generateScriptForIndexes(owner, tables, conn, getIndexFileName()));
		}
		return allFiles;
	}

	public List<String> generateScriptForConstraints(List<String> tables,
			String schemaName, Connection conn, String constraintFileName) throws Exception {
		return null;
	}

	public List<String> generateScriptForConstraints(List<String> tables,
			String schemaName, Connection conn) throws Exception {
		return null;
	}

	public List<String> generateScriptForTriggers(List<String> tables,
			Connection conn, String owner) throws Exception {
		return null;
	}

	public List<String> generateScriptForIndexes(String schemaName,
			List<String> tables, Connection conn, String indexFileName) throws Exception {
		Calendar cal = Calendar.getInstance();
		Long time = cal.getTimeInMillis();

		List<IndexBean> lstIndexBean = null;
		try {
			// The SQLException is rethrown unchecked, and getIndexDetailsForTables already wraps
			// its own metadata failures the same way.
			lstIndexBean = getIndexDetailsForTables(conn, schemaName, tables);
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}
		int counter = 0;
		// With indexFileName "INDEX_scripts.sql" the files are "disable_INDEX_scripts.sql" and
		// "enable_INDEX_scripts.sql", so getScriptFiletoBeExecuted can select them with the
		// criteria "disable_INDEX" or "enable_INDEX".
		String dropIndexScriptFile = new StringBuilder(DBUtilsDAO.DISABLE)
		.append("_").append(indexFileName).toString();
		String createIndexScriptFile = new StringBuilder(DBUtilsDAO.ENABLE)
						.append("_").append(indexFileName).toString();
		List<String> fileNames = new ArrayList<String>();
		FileOutputStream fosCreateIndexes = null;
		FileOutputStream fosDropIndexes = null;
		try {
			fosDropIndexes = createFileOutputStream(dropIndexScriptFile);
			fosCreateIndexes = createFileOutputStream(createIndexScriptFile);
			String dropIndexScript = "";
			String createIndexScript ="";
			// Each index adds one DROP statement to the disable file and one CREATE statement to
			// the enable file, so both files list the indexes in the same order.
			for (IndexBean indexBean : lstIndexBean) {
				dropIndexScript = getDropIndexScript(indexBean, schemaName);
				createIndexScript = getCreateIndexScript(indexBean, schemaName);
				fosDropIndexes.write(dropIndexScript.getBytes());
				fosCreateIndexes.write(createIndexScript.getBytes());
				counter++;
				// Both streams are flushed after every 1000 indexes, and then the counter starts
				// again from zero.
				if (counter >= 1000) {
					fosDropIndexes.flush();
					fosCreateIndexes.flush();
					counter = 0;
				}
			}
		} finally {
			// Each stream is flushed and closed in its own try block, so a failure on one still
			// lets the other close; exceptions raised here are discarded.
			try {
				fosCreateIndexes.flush();
				fosCreateIndexes.close();
			} catch (Exception e) {
			}
			try {
				fosDropIndexes.flush();
				fosDropIndexes.close();
			} catch (Exception e) {
			}

		}
		// Returns bare file names, not full paths, with the enable file first;
		// readFileAndExecuteScripts resolves them against path and parentFolderName.
		fileNames.add(createIndexScriptFile);
		fileNames.add(dropIndexScriptFile);
		return fileNames;

	}

	/**
	 * Keeps the names that are non-blank and start with criteria, compared case-sensitively: with
	 * "enable_INDEX", "enable_INDEX_scripts.sql" passes and "disable_INDEX_scripts.sql" does not.
	 * Because every string starts with "", an empty criteria keeps every non-blank name.
	 */
	public List<String> getScriptFiletoBeExecuted(List<String> fileNames,
			String criteria) {

		List<String> filteredFiles = new ArrayList<String>();

		for (String fileName : fileNames) {
			if (fileName == null || fileName.trim().length() <= 0) {
				continue;
			}
			if (fileName.startsWith(criteria)) {
				filteredFiles.add(fileName);
				System.out.println(new StringBuilder("script file Name : ").append(fileName).toString());
			}

		}
		return filteredFiles;
	}

	public void readFileAndExecuteScripts(List<String> fileNamesWithPath,
			Connection conn) throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, SEPARATOR);
	}

	/**
	 * The enable and disable variants share one execution path, so which scripts run depends only
	 * on the file names passed in.
	 */
	public void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath,
			Connection conn, String separator) throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, separator);
	}

	public void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath,
			Connection conn) throws Exception {
		readFileAndExecuteEnableScripts(fileNamesWithPath, conn, SEPARATOR);
	}

	public void readFileAndExecuteDisableScripts(
			List<String> fileNamesWithPath, Connection conn, String separator)
			throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, separator);
	}

	public void readFileAndExecuteDisableScripts(
			List<String> fileNamesWithPath, Connection conn) throws Exception {
		readFileAndExecuteDisableScripts(fileNamesWithPath, conn, SEPARATOR);
	}

	/**
	 * Each name is resolved under path/parentFolderName. A failing statement is logged inside
	 * executeScript and the next statement still runs, while an SQLException that escapes a file,
	 * such as one from createStatement, is written to that file's log and the loop moves on to the
	 * next file.
	 */
	public void readFileAndExecuteScripts(List<String> fileNamesWithPath,
			Connection conn, String separator) throws Exception {
		BufferedReader reader = null;
		FileOutputStream fosLogger = null;
		StringBuffer statement = new StringBuffer();
		for (String fileName : fileNamesWithPath) {
			try {
				// The last four characters are replaced, so "enable_INDEX_scripts.sql" logs to
				// "enable_INDEX_scripts.log"; a name shorter than four characters makes substring
				// throw.
				String logfileName = fileName;
				logfileName = new StringBuilder(logfileName.substring(0,
						(logfileName.length() - 4))).append(".").append("log")
						.toString();

				// A log left by an earlier run is deleted before the log stream for this file is
				// opened.
				if (isFileExists((new StringBuilder(String.valueOf(getPath())))
						.append(File.separator).append(getParentFolderName())
						.append(File.separator).append(logfileName).toString())) {
					deleteFile((new StringBuilder(String.valueOf(getPath())))
							.append(File.separator).append(
									getParentFolderName()).append(
									File.separator).append(logfileName)
							.toString());

				}
				fosLogger = createFileOutputStream(logfileName);
				reader = new BufferedReader(new FileReader(new StringBuilder(
						String.valueOf(getPath())).append(File.separator).append(
						getParentFolderName()).append(File.separator).append(
						fileName).toString()));

				String text = null;
				// The statement buffer is shared by all files, so it is cleared before each file
				// is read.
				statement.delete(0, statement.length());

				// Lines are joined with a line break between them. Each statement ends with a
				// separator line; any text after the last one is executed when the file ends.
				while ((text = reader.readLine()) != null) {
					if (text.equals(separator)) {
						executeScript(statement.toString(), conn, fosLogger);
						statement.delete(0, statement.length());
					} else {
						statement.append(text).append(DBUtilsDAO.NEW_LINE);
					}
				}
				// Trailing text that is only whitespace is not executed.
				if (statement.toString().trim().length() > 0) {
					executeScript(statement.toString(), conn, fosLogger);
				}
				statement.delete(0, statement.length());
				fosLogger.flush();

			} catch (SQLException e) {
				// The message is written to the log without a line break, and the finally block
				// still closes the reader and the log.
				fosLogger.write(e.getMessage().getBytes());
			} finally {
				try {
					if (reader != null)
						reader.close();
					fosLogger.flush();
					fosLogger.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Blank SQL is only reported on standard output. Each statement runs through executeUpdate on
	 * its own Statement, and the success or failure text is written to the log with no separator
	 * between entries, so SQL errors from execution never reach the caller, while a failing
	 * createStatement does.
	 */
	public void executeScript(String sql, Connection conn,
			FileOutputStream fosLogger) throws SQLException, IOException {
		if (sql == null || sql.trim().length() == 0) {
			System.out.println("statement is empty ");
			return;
		}

		Statement stmt = conn.createStatement();
		try {
			stmt.executeUpdate(sql);
			String executorStmt = new StringBuilder("Execution Success :: ").append(sql).toString();
			fosLogger.write(executorStmt.getBytes());
		} catch (SQLException sqle) {
			String executorStmt = new StringBuilder("Execution Failed :: ")
					.append(sql).append("  ").append("Exception - ").append(
							sqle).toString();
			fosLogger.write(executorStmt.getBytes());
		} catch (IOException e) {
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}

	/**
	 * Creates path/parentFolderName, including any missing parents, and then opens the named file
	 * inside it, passing true as the second constructor argument.
	 */
	public synchronized AMFileOutputStream createFileOutputStream(
			String fileName) throws Exception {
		String path = getPath();
		String parentFolderName = getParentFolderName();

		File dir = new File(new StringBuilder(String.valueOf(path)).append(File.separator)
				.append(parentFolderName).toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir.getAbsolutePath(), fileName);
		return new AMFileOutputStream(file, true);
	}

	public byte[] getNewLineChar() {
		return DBUtilsDAO.NEW_LINE.getBytes();
	}

	/**
	 * Builds one IndexBean per index name for the listed tables. A single set of names covers all
	 * tables, so an index name already seen for an earlier table is skipped for later ones, and
	 * rows with a null INDEX_NAME are ignored.
	 */
	public List<IndexBean> getIndexDetailsForTables(Connection conn,
			String schemaName, List<String> lstTableNames) throws SQLException {

		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<IndexBean> totalIndexes = new ArrayList<IndexBean>();
		Set<String> uniqueIndexNames = new HashSet<String>();
		ResultSet indexResultSet = null;
		ResultSet columnResultSet = null;
		try {
			DatabaseMetaData databaseMetaData = conn.getMetaData();

			for (String tableName : lstTableNames) {
				indexes = new ArrayList<IndexBean>();
				try {
					// With unique false, getIndexInfo returns all indexes, not only unique ones,
					// and a null catalog means the catalog is not used to narrow the search.
					indexResultSet = databaseMetaData.getIndexInfo(null,
							schemaName, tableName, false, false);
					while (indexResultSet != null && indexResultSet.next()) {
						String rsIndexName = indexResultSet
								.getString("INDEX_NAME");

						if (rsIndexName != null
								&& uniqueIndexNames.add(rsIndexName)) {
							IndexBean index = new IndexBean();
							index.setIndexName(rsIndexName);
							index.setTableName(tableName);
							// TYPE is stored as the text of its short value; NON_UNIQUE true
							// becomes the unique rule "false", and false becomes "true".
							index.setIndexType(indexResultSet
									.getShort("TYPE") + "");

							boolean nonUnique = indexResultSet
									.getBoolean("NON_UNIQUE");
							if (nonUnique) {
								index.setUniqueRule(Boolean.FALSE.toString());
							} else {
								index.setUniqueRule(Boolean.TRUE.toString());
							}

							indexes.add(index);
						}
					}

					// For each collected index the metadata is queried again, and every row whose
					// INDEX_NAME matches, ignoring case, adds its COLUMN_NAME in the order the
					// driver returns; the previous column result set is closed before each new
					// query.
					Iterator<IndexBean> indexIterator = indexes.iterator();

					while (indexIterator.hasNext()) {
						IndexBean index = indexIterator.next();

						if (columnResultSet != null) {
							columnResultSet.close();
						}
						columnResultSet = databaseMetaData.getIndexInfo(null,
								schemaName, tableName, false, false);
						List<String> indexColumns = new ArrayList<String>();
						while (columnResultSet != null
								&& columnResultSet.next()) {
							String rsIndexName = columnResultSet
									.getString("INDEX_NAME");
							if (rsIndexName != null
									&& rsIndexName.equalsIgnoreCase(index
											.getIndexName())) {
								indexColumns.add(columnResultSet
										.getString("COLUMN_NAME"));
							}
						}
						index.setIndexColumns(indexColumns);
					}

				}

				finally {
					if (indexResultSet != null) {
						indexResultSet.close();
					}
				}
				// A table whose index names were all seen before adds nothing here.
				totalIndexes.addAll(indexes);
			}
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}

		finally {
			try {
				if (columnResultSet != null) {
					columnResultSet.close();
				}
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
		}

		return totalIndexes;

	}

	/**
	 * Example: a unique index IX on table T in schema S with columns A and B gives ` CREATE
	 * UNIQUE  INDEX S.IX ON S.T ( "A","B" )`, and UNIQUE is added only when the unique rule equals
	 * "true", ignoring case.
	 */
	public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");
		if (indexBean.getUniqueRule().equalsIgnoreCase(Boolean.TRUE.toString())) {
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");

		// A null or empty schema leaves the index and table names unqualified, but a schema made
		// only of spaces is still used as a qualifier.
		if (schemaName != null && !"".equalsIgnoreCase(schemaName)) {
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		
		if (schemaName != null && !"".equalsIgnoreCase(schemaName)) {
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		
		createIndexBfr.append(indexBean.getTableName());
		createIndexBfr.append(" ( ");

		// Each column name is wrapped in double quotes and followed by a comma.
		for (String columnName : indexBean.getIndexColumns()) {
			createIndexBfr.append(new StringBuilder(DBUtilsDAO.QUOTES)
					.append(columnName).toString());
			createIndexBfr.append("\",");
		}

		// Cutting at the last comma removes the trailing one; an index with no columns has no
		// comma, so lastIndexOf returns -1 and substring throws.
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr
				.lastIndexOf(","));
		createIndexScript = new StringBuilder(createIndexScript).append(
				" )").toString();
		
		return createIndexScript;
	}

	/**
	 * Example: with schema "S" and index "IX" this gives "DROP INDEX S.IX". Unlike the create
	 * script, a schema made only of spaces counts as absent here, and getIndexDetailsForTables
	 * never sets an owner, so beans from it are qualified by schemaName alone.
	 */
	public String getDropIndexScript(IndexBean indexBean, String schemaName) {
		String dropIndexStmt = "";

		// The name is qualified by the bean's non-blank owner, or else by a non-blank schemaName.
		if (indexBean.getOwner() != null
				&& indexBean.getOwner().trim().length() != 0) {
			dropIndexStmt = new StringBuilder("DROP INDEX ")
					.append(indexBean.getOwner()).append(".").append(
							indexBean.getIndexName()).toString();
		} else if (schemaName != null && schemaName.trim().length() != 0) {
			dropIndexStmt = new StringBuilder("DROP INDEX ")
					.append(schemaName).append(".").append(
							indexBean.getIndexName()).toString();
		} else {
			dropIndexStmt = new StringBuilder("DROP INDEX ").append(
					indexBean.getIndexName()).toString();
		}
		return dropIndexStmt;
	}
	
	@Override
	public List<String> generateScriptForIndexes(String owner,
			List<String> tables, Connection conn) throws Exception {
		return null;
	}

	@Override
	public String getCriteriaForObjectType(String objectType, String mode) {
		String criteria = "";
		if(objectType.equalsIgnoreCase(DBUtilsDAO.CONSTRAINT) && mode.equalsIgnoreCase("ENABLE_CREATE")){
			criteria = DBUtilsDAO.ENABLE + "_"+DBUtilsDAO.CONSTRAINT;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.CONSTRAINT) && mode.equalsIgnoreCase("DISABLE_DROP")){
			criteria = DBUtilsDAO.DISABLE + "_"+DBUtilsDAO.CONSTRAINT;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.INDEX) && mode.equalsIgnoreCase("ENABLE_CREATE")){
			criteria = DBUtilsDAO.ENABLE + "_"+DBUtilsDAO.INDEX;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.INDEX) && mode.equalsIgnoreCase("DISABLE_DROP")){
			criteria = DBUtilsDAO.DISABLE + "_"+DBUtilsDAO.INDEX;
		}
		return criteria;
	}

	/**
	 * isFile is false for directories and for missing paths, so a directory that has the log's
	 * name is never deleted.
	 */
	private boolean isFileExists(String loggerfileName) {
		File file = new File(loggerfileName);
		return file.isFile();
	}

	private boolean deleteFile(String logfileName) {
		File file = new File(logfileName);
		return file.delete();
	}

}
