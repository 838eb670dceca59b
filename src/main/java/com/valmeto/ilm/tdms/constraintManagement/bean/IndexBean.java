package com.valmeto.ilm.tdms.constraintManagement.bean;

import java.util.List;

/**
 * Bean class for Index operations: what a DBUtilsDAO implementation reads from its catalog to drop
 * an index and create it again. uniqueRule holds the catalog's own value (the generic JDBC path
 * "true"/"false", Oracle "UNIQUE"/"NONUNIQUE", DB2 "U"/"D"); the Sybase and SQL Server paths use
 * the unique flag instead.
 */
public class IndexBean {

	private String indexName;
	private String tableName;
	private String owner;
	private String uniqueRule;
	private String indexType;
	private List<String> indexColumns;
	private String segmentName;
	private int maxRowsPerPage;
	private boolean unique;
	private boolean clustered;
	private boolean ignoreDuplicateKeys;
	private boolean ignoreDuplicateRows;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUniqueRule() {
		return uniqueRule;
	}

	public void setUniqueRule(String uniqueRule) {
		this.uniqueRule = uniqueRule;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public List<String> getIndexColumns() {
		return indexColumns;
	}

	public void setIndexColumns(List<String> indexColumns) {
		this.indexColumns = indexColumns;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	public void setMaxRowsPerPage(int maxRowsPerPage) {
		this.maxRowsPerPage = maxRowsPerPage;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isClustered() {
		return clustered;
	}

	public void setClustered(boolean clustered) {
		this.clustered = clustered;
	}

	public boolean isIgnoreDuplicateKeys() {
		return ignoreDuplicateKeys;
	}

	public void setIgnoreDuplicateKeys(boolean ignoreDuplicateKeys) {
		this.ignoreDuplicateKeys = ignoreDuplicateKeys;
	}

	public boolean isIgnoreDuplicateRows() {
		return ignoreDuplicateRows;
	}

	public void setIgnoreDuplicateRows(boolean ignoreDuplicateRows) {
		this.ignoreDuplicateRows = ignoreDuplicateRows;
	}
}
