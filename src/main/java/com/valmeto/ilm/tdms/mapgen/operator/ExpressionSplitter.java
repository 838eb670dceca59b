/*
 * Splits a single-condition filter expression into its operands for a known operator, in either
 * SQL syntax or PC syntax. Keyword operators are replaced by an escape marker, or removed, and the
 * text is then split on that marker. Comparison operators are split directly on their symbol.
 * Every split result is trimmed, and blank or repeated pieces are dropped. The count of pieces is
 * then checked: two for binary operators and three for range operators, otherwise
 * InvalidArgumentException. Null and empty checks return their one remaining operand.
 */
package com.valmeto.ilm.tdms.mapgen.operator;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionSplitter {

	StringUtils stringUtils = new StringUtils();
	
	public String[] splitExpression(String expression, OperatorType operatorType, boolean isSQLExpression) throws InvalidArgumentException {
		if (isSQLExpression) {
			return splitSQLExpression(expression, operatorType);
		} else {
			return splitPCExpression(expression, operatorType);
		}
	}

	public String[] splitSQLExpression(String expression, OperatorType operatorType) throws InvalidArgumentException {

		// Replaced operator keywords become this marker, and doubleSplit/tripleSplit then cut the
		// expression on it.
		String escapeString = stringUtils.getUnusedEscapeString(expression);
		
		switch(operatorType){
			// Example: "col NOT BETWEEN 1 AND 5" becomes "col", marker, "1", marker, "5", split
			// into [col, 1, 5].
			case NOT_BETWEEN: expression=stringUtils.replaceCIEscQuotes(expression, " NOT\\s+BETWEEN ", escapeString); 
			expression=stringUtils.replaceCIEscQuotes(expression, " AND ", escapeString); 
				return tripleSplit(expression, escapeString);
			case BETWEEN: expression=stringUtils.replaceCIEscQuotes(expression, " BETWEEN ", escapeString); 
			expression=stringUtils.replaceCIEscQuotes(expression, " AND ", escapeString); 
				return tripleSplit(expression, escapeString);
			case NOT_LIKE: expression=stringUtils.replaceCIEscQuotes(expression, " NOT\\s+LIKE ", escapeString); 
				return doubleSplit(expression,escapeString);
			// LIKE also strips every parenthesis anywhere in the expression, including inside the
			// operands.
			case LIKE: expression=stringUtils.replaceCIEscQuotes(expression, " LIKE ", escapeString).replace("(", "").replace(")", ""); 
				return doubleSplit(expression,escapeString);
			// Example: "col <> ''" loses "''" and then "<>", leaving the single operand "col".
			case IS_NOT_EMPTY: expression=stringUtils.removeCIAll(expression, "''"); expression=stringUtils.removeCIAll(expression, "<>|!="); 
				return new String[] {expression.trim()};
			case IS_EMPTY: expression=stringUtils.removeCIAll(expression, "''"); expression=stringUtils.removeCIAll(expression, "="); 
				return new String[] {expression.trim()};
			case IS_NOT_NULL: expression=stringUtils.removeCIEscQuotesAll(expression, " IS\\s?NOT\\s?NULL"); 
				return new String[] {expression.trim()};
			case IS_NULL: expression=stringUtils.removeCIEscQuotesAll(expression, " IS\\s+NULL"); 
				return new String[] {expression.trim()};
			// Example: "col NOT IN ('a','b')" becomes "col", marker, "'a','b'", so the whole value
			// list stays one operand: [col, 'a','b'].
			case NOT_IN: expression=stringUtils.replaceCIEscQuotes(expression,  " NOT\\s+IN", escapeString); 
				expression=stringUtils.removeCIEscQuotesAll(expression, "\\(|\\)"); 
				return doubleSplit(expression,escapeString);
			case IN: expression=stringUtils.replaceCIEscQuotes(expression, " IN", escapeString); 
				expression=stringUtils.removeCIEscQuotesAll(expression, "\\(|\\)"); 
				return doubleSplit(expression,escapeString);
			// These split with a limit of two on the first match, so "a = 'x=y'" gives [a, 'x=y'].
			case GE: return doubleSplit(expression, ">=");
			case LE: return doubleSplit(expression, "<=");
			case NE: return doubleSplit(expression, "<>|!=");
			case GT: return doubleSplit(expression, ">");
			case LT: return doubleSplit(expression, "<");
			case EQ: return doubleSplit(expression, "=");
			default: return null; 
		}		
	}

	/**
	 * PC forms state the column in each half, e.g. "col >= 1 AND col <= 5".
	 */
	public String[] splitPCExpression(String expression,
			OperatorType operatorType) throws InvalidArgumentException {
		
		String escapeString = stringUtils.getUnusedEscapeString(expression);
		
		switch(operatorType){
			case NOT_BETWEEN: expression=stringUtils.replaceCIEscQuotes(expression, " OR |>|<", escapeString); 
				return tripleSplit(expression,escapeString);
			// Example: "col >= 1 AND col <= 5" splits into [col, 1, col, 5], and the uniqueness
			// filter drops the second "col" to give the required three pieces [col, 1, 5].
			case BETWEEN: expression=stringUtils.replaceCIEscQuotes(expression, " AND |>=|<=", escapeString); 
				return tripleSplit(expression,escapeString);
			// Example: "NOT REG_MATCH(col, 'a.*')" becomes "col, 'a.*'"; only the first comma
			// turns into the marker, so commas inside the pattern survive.
			case NOT_LIKE: expression=stringUtils.removeCIEscQuotesAll(expression, "NOT REG_MATCH|\\(|\\)"); 
				expression = expression.replaceFirst(",", escapeString); 
				return doubleSplit(expression,escapeString);
			case LIKE: expression=stringUtils.removeCIEscQuotesAll(expression, "REG_MATCH|\\(|\\)"); 
				expression = expression.replaceFirst(",", escapeString);	 
				return doubleSplit(expression,escapeString);
			case IS_NOT_EMPTY: expression=stringUtils.removeCIAll(expression, "''"); expression=stringUtils.removeCIAll(expression, "<>|!="); 
				return new String[] {expression.trim()};
			case IS_EMPTY: expression=stringUtils.removeCIAll(expression, "''"); expression=stringUtils.removeCIAll(expression, "="); 
				return new String[] {expression.trim()};
			// The anchors remove only the leading "NOT ISNULL(" and the final ")", so "NOT
			// ISNULL(col)" yields "col".
			case IS_NOT_NULL: expression=stringUtils.removeCIEscQuotesAll(expression, "^\\s*NOT\\s+ISNULL\\s*\\(|\\)\\s*$|NULL|<>"); 
				return new String[] {expression.trim()};
			case IS_NULL: expression=stringUtils.removeCIEscQuotesAll(expression, "^\\s*ISNULL\\s*\\(|\\)\\s*$|NULL|="); 
				return new String[] {expression.trim()};
			case NOT_IN: expression=stringUtils.removeCIEscQuotesAll(expression, "^[\\s]*NOT\\s+IN[\\s]*\\(|\\)[\\s]*$"); 
				expression = expression.replaceFirst(",", escapeString); 
				return doubleSplit(expression,escapeString);
			// Example: "IN(col, 'a', 'b')" becomes "col", marker, "'a', 'b'", giving [col, 'a',
			// 'b'] with the list kept whole.
			case IN: expression=stringUtils.removeCIEscQuotesAll(expression, "^[\\s]*IN[\\s]*\\(|\\)[\\s]*$"); 
				expression = expression.replaceFirst(",", escapeString); 
				return doubleSplit(expression,escapeString);
			case GE: return doubleSplit(expression, ">=");
			case LE: return doubleSplit(expression, "<=");
			case NE: return doubleSplit(expression, "<>|!=");
			case GT: return doubleSplit(expression, ">");
			case LT: return doubleSplit(expression, "<");
			case EQ: return doubleSplit(expression, "=");
			default: return null; 
		}
	}
	
	/**
	 * matchStr is used as a regex with split limit 2; after deduplication, "a = a" leaves only [a]
	 * and is rejected.
	 */
	private String[] doubleSplit(String splitStr, String matchStr) throws InvalidArgumentException {
		String[] split = splitStr.split(matchStr,2);
		split = getUniqueWithoutWhitespace(split);
		if (split.length!=2) throw new InvalidArgumentException(ExceptionEnum.InvalidExpression);
		return split;
	}
	
	/**
	 * There is no split limit here, so every marker cuts; more or fewer than three distinct
	 * non-blank pieces are rejected.
	 */
	private String[] tripleSplit(String splitStr, String matchStr) throws InvalidArgumentException {
		String[] split =  splitStr.split(matchStr);
		split = getUniqueWithoutWhitespace(split);
		if (split.length!=3) throw new InvalidArgumentException(ExceptionEnum.InvalidExpression);
		return split;
	}
	
	/**
	 * Keeps the first occurrence of each trimmed piece in its original order, so operand positions
	 * stay stable.
	 */
	private String[] getUniqueWithoutWhitespace(String[] strings) {
		List<String> retVal = new ArrayList<String>();
		for (int i=0;i<strings.length;i++) {
			if (!retVal.contains(strings[i].trim()) && !strings[i].trim().isEmpty()) {
				retVal.add(strings[i].trim());
			}
		}
		return retVal.toArray(new String[retVal.size()]);
	}
	
}
