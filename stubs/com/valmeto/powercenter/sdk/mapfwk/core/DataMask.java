/*
 * Stand-in for the outside mapping SDK's DataMask: a small working replacement,
 * written from the project's callers. Holds the masking rule value types of a data masking
 * transformation: substitution and expression masks, and one recorded masking rule (MaskRule).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataMask {
	private DataMask() {
	}

	/** A rule value that is written as a set of named attributes. */
	public interface Described {
		String getDescribedType();

		Map<String, String> describe();
	}

	/** A rule value read back from a rule XML: its type and attributes. */
	public static class ParamObject implements Described {
		private final String type;
		private final Map<String, String> attributes;

		public ParamObject(String type, Map<String, String> attributes) {
			this.type = type;
			this.attributes = new LinkedHashMap<String, String>(attributes);
		}

		public String getDescribedType() {
			return type;
		}

		public Map<String, String> describe() {
			return attributes;
		}
	}

	/** One masking rule added to a port: its kind (e.g. "KeyMaskForString") and parameters. */
	public static class MaskRule {
		private final String kind;
		private final Map<String, Object> params = new LinkedHashMap<String, Object>();

		public MaskRule(String kind) {
			this.kind = kind;
		}

		public MaskRule(String kind, String[] names, Object[] values) {
			this(kind);
			for (int i = 0; i < names.length; i++)
				params.put(names[i], values[i]);
		}

		public String getKind() {
			return kind;
		}

		/** Parameter values: a String, or a Described value (substitution, dictionary...). */
		public Map<String, Object> getParams() {
			return params;
		}
	}

	static String joined(String[] values) {
		return values == null ? null : String.join(",", values);
	}

	/** Substitution (or shuffle) mask from a dictionary. Kept by reference: callers change it after adding. */
	public static class MaskSubstitution implements Described {
		private final Map<String, String> values = new LinkedHashMap<String, String>();
		private List<String> uniqueColumns = new ArrayList<String>();
		private String[] tableColumn;
		private String[] tableColumnInt;
		private String[] tableColumnStr;
		private String isShuffle;

		public MaskSubstitution(String outputColumn, String serialNoColumn, String isUniqueOutput,
				String dictionaryDatasource, String lookupDictionaryColumn, String fileEncoding, String fileLocale,
				String lookupInputPort, String isRelationalTable, String repeatableOutput, String isMapped,
				String dictionaryOwner, String dictionaryPassword, String dictionaryName, String dictionaryUser) {
			String[] names = { "outputColumn", "serialNoColumn", "isUniqueOutput", "dictionaryDatasource",
					"lookupDictionaryColumn", "fileEncoding", "fileLocale", "lookupInputPort", "isRelationalTable",
					"repeatableOutput", "isMapped", "dictionaryOwner", "dictionaryPassword", "dictionaryName",
					"dictionaryUser" };
			String[] v = { outputColumn, serialNoColumn, isUniqueOutput, dictionaryDatasource, lookupDictionaryColumn,
					fileEncoding, fileLocale, lookupInputPort, isRelationalTable, repeatableOutput, isMapped,
					dictionaryOwner, dictionaryPassword, dictionaryName, dictionaryUser };
			for (int i = 0; i < names.length; i++)
				values.put(names[i], v[i]);
		}

		public String getValue(String name) {
			return values.get(name);
		}

		public List<String> getUniqueColumns() {
			return uniqueColumns;
		}

		public void setUniqueColumns(List<String> uniqueColumns) {
			this.uniqueColumns = uniqueColumns;
		}

		public String[] getTableColumn() {
			return tableColumn;
		}

		public void setTableColumn(String[] tableColumn) {
			this.tableColumn = tableColumn;
		}

		public String[] getTableColumnInt() {
			return tableColumnInt;
		}

		public void setTableColumnInt(String[] tableColumnInt) {
			this.tableColumnInt = tableColumnInt;
		}

		public String[] getTableColumnStr() {
			return tableColumnStr;
		}

		public void setTableColumnStr(String[] tableColumnStr) {
			this.tableColumnStr = tableColumnStr;
		}

		public String getIsShuffle() {
			return isShuffle;
		}

		public void setIsShuffle(String isShuffle) {
			this.isShuffle = isShuffle;
		}

		public String getDescribedType() {
			return "MaskSubstitution";
		}

		public Map<String, String> describe() {
			Map<String, String> m = new LinkedHashMap<String, String>(values);
			m.put("uniqueColumns", uniqueColumns == null ? null : String.join(",", uniqueColumns));
			m.put("tableColumn", joined(tableColumn));
			m.put("tableColumnInt", joined(tableColumnInt));
			m.put("tableColumnStr", joined(tableColumnStr));
			m.put("isShuffle", isShuffle);
			return m;
		}
	}

	/** Expression mask: dictionary text, repeatable output ("1"/"0") and expression. */
	public static class MaskExpression implements Described {
		private final String dictionaryText;
		private final String repeatableOutput;
		private final String expressionText;

		public MaskExpression(String dictionaryText, String repeatableOutput, String expressionText) {
			this.dictionaryText = dictionaryText;
			this.repeatableOutput = repeatableOutput;
			this.expressionText = expressionText;
		}

		public String getDictionaryText() {
			return dictionaryText;
		}

		public String getRepeatableOutput() {
			return repeatableOutput;
		}

		public String getExpressionText() {
			return expressionText;
		}

		public String getDescribedType() {
			return "MaskExpression";
		}

		public Map<String, String> describe() {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("dictionaryText", dictionaryText);
			m.put("repeatableOutput", repeatableOutput);
			m.put("expressionText", expressionText);
			return m;
		}
	}

	static Map<String, String> describe(String[] names, Object[] values) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			Object v = values[i];
			m.put(names[i], v instanceof List ? String.join(",", toStrings((List<?>) v)) : (String) v);
		}
		return m;
	}

	private static List<String> toStrings(List<?> list) {
		List<String> out = new ArrayList<String>();
		for (Object o : list)
			out.add(String.valueOf(o));
		return out;
	}

	static List<String> copy(List<String> l) {
		return l == null ? null : new ArrayList<String>(l);
	}
}
