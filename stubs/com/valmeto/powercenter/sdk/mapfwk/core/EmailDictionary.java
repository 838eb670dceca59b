/*
 * Stand-in for the outside mapping SDK's EmailDictionary: a small working replacement,
 * written from the project's callers. Dictionaries an e-mail masking rule takes its names and
 * domains from: relational tables or flat files.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.List;
import java.util.Map;

public class EmailDictionary {
	private EmailDictionary() {
	}

	public enum DomainType {
		RANDOM, CONSTANT
	}

	public abstract static class DomainDictionary implements DataMask.Described {
	}

	public abstract static class PortDictionary implements DataMask.Described {
	}

	public static class RelationalDomainDictionary extends DomainDictionary {
		private final String[] names = { "domainNameColumn", "datasource", "owner", "password", "user",
				"dictionaryName", "columns" };
		private final Object[] values;

		public RelationalDomainDictionary(String domainNameColumn, String datasource, String owner, String password,
				String user, String dictionaryName, List<String> columns) {
			values = new Object[] { domainNameColumn, datasource, owner, password, user, dictionaryName,
					DataMask.copy(columns) };
		}

		public String getDescribedType() {
			return "RelationalDomainDictionary";
		}

		public Map<String, String> describe() {
			return DataMask.describe(names, values);
		}
	}

	public static class FlatFileDomainDictionary extends DomainDictionary {
		private final String[] names = { "fileEncoding", "dictionaryName", "domainNameColumn", "columns" };
		private final Object[] values;

		public FlatFileDomainDictionary(String fileEncoding, String dictionaryName, String domainNameColumn,
				List<String> columns) {
			values = new Object[] { fileEncoding, dictionaryName, domainNameColumn, DataMask.copy(columns) };
		}

		public String getDescribedType() {
			return "FlatFileDomainDictionary";
		}

		public Map<String, String> describe() {
			return DataMask.describe(names, values);
		}
	}

	public static class RelationalPortDictionary extends PortDictionary {
		private final String[] names = { "datasource", "owner", "password", "user", "dictionaryName",
				"expressionText", "columns" };
		private final Object[] values;

		public RelationalPortDictionary(String datasource, String owner, String password, String user,
				String dictionaryName, String expressionText, List<String> columns) {
			values = new Object[] { datasource, owner, password, user, dictionaryName, expressionText,
					DataMask.copy(columns) };
		}

		public String getDescribedType() {
			return "RelationalPortDictionary";
		}

		public Map<String, String> describe() {
			return DataMask.describe(names, values);
		}
	}

	public static class FlatFilePortDictionary extends PortDictionary {
		private final String[] names = { "fileEncoding", "dictionaryName", "expressionText", "columns" };
		private final Object[] values;

		public FlatFilePortDictionary(String fileEncoding, String dictionaryName, String expressionText,
				List<String> columns) {
			values = new Object[] { fileEncoding, dictionaryName, expressionText, DataMask.copy(columns) };
		}

		public String getDescribedType() {
			return "FlatFilePortDictionary";
		}

		public Map<String, String> describe() {
			return DataMask.describe(names, values);
		}
	}
}
