/*
 * Case-insensitive string helpers: yes/no mapping of boolean text, and regex replacement limited
 * to text outside or inside single-quoted spans by splitting on quotes; the contains checks remove
 * matches and compare lengths.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import java.util.UUID;
import java.util.regex.Matcher;

public class StringUtils {

	/**
	 * Anything but "true" in any case, null included, gives "NO".
	 */
	public static String getTrueYesFalseNoDefNo(String value) {
		if (value == null) {
			return "NO";
		} else if (value.equalsIgnoreCase("true")) {
			return "YES";
		} else if (value.equalsIgnoreCase("false")) {
			return "NO";
		} else {
			return "NO";
		}
	}

	/**
	 * defaultVal is not read: only "false" in any case gives "NO", and null or any other value
	 * gives "YES".
	 */
	public static String getTrueYesFalseNoDefYes(String value, String defaultVal) {
		if (value == null) {
			return "YES";
		} else if (value.equalsIgnoreCase("true")) {
			return "YES";
		} else if (value.equalsIgnoreCase("false")) {
			return "NO";
		} else {
			return "YES";
		}
	}

	/**
	 * The (?i) prefix makes the regex pattern ignore case, and quoting the replacement keeps $ and
	 * \ literal.
	 */
	public String replaceCIAll(String expression, String pattern, String replacement) {

		if (expression == null || pattern == null || replacement == null) {
			return expression;
		}
		return expression.replaceAll("(?i)" + pattern, Matcher.quoteReplacement(replacement));
	}

	public String removeCIAll(String expression, String pattern) {
		if (pattern == null) {
			return expression;
		}
		return replaceCIAll(expression, pattern, "");
	}

	public String removeCIEscQuotesAll(String expression, String pattern) {
		if (pattern == null) {
			return expression;
		}
		return replaceCIEscQuotes(expression, pattern, "");
	}

	public String replaceCISubstringUppercaseAll(String expression, String pattern) {
		if (pattern == null) {
			return expression;
		}
		return replaceCIEscQuotes(expression, pattern, pattern.toUpperCase());
	}

	/**
	 * Splitting with limit -1 keeps empty pieces, so even indexes lie outside quotes and odd ones
	 * inside; "x 'x' x" splits into ["x ", "x", " x"], and only pieces 0 and 2 are replaced before
	 * the quotes are restored.
	 */
	public String replaceCIEscQuotes(String expression, String pattern, String replacement) {
		String[] sets = expression.split("'", -1);
		StringBuilder newvalue = new StringBuilder();
		for (int i = 0; i < sets.length; i++) {
			if (i % 2 == 0) {
				newvalue.append(replaceCIAll(sets[i], pattern, replacement));
			} else {
				newvalue.append("'" + sets[i] + "'");
			}
		}
		return newvalue.toString();
	}

	public String replaceCIOnlyQuotes(String expression, String pattern, String replacement) {
		String[] sets = expression.split("'", -1);
		StringBuilder newvalue = new StringBuilder();
		for (int i = 0; i < sets.length; i++) {
			if (i % 2 == 0) {
				newvalue.append(sets[i]);
			} else {
				newvalue.append("'" + replaceCIAll(sets[i], pattern, replacement) + "'");
			}
		}
		return newvalue.toString();
	}

	/**
	 * Tries a fixed candidate first, then random dash-free UUIDs, until a candidate does not occur
	 * in expression, ignoring case.
	 */
	public String getUnusedEscapeString(String expression) {
		String escapeString = "ODKVIERKEJOK";
		while (containsCI(expression, escapeString)) {
			escapeString = UUID.randomUUID().toString().replaceAll("-", "");
		}
		return escapeString;
	}

	/**
	 * A match is detected only when removing it shortens the string.
	 */
	public boolean containsCI(String expression, String pattern) {
		String newStr = removeCIAll(expression, pattern);
		if (newStr.length() != expression.length()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same check, but matches inside single quotes are ignored.
	 */
	public boolean containsCIEscQuotes(String expression, String pattern) {
		String newStr = removeCIEscQuotesAll(expression, pattern);
		if (newStr.length() != expression.length()) {
			return true;
		} else {
			return false;
		}
	}

}
