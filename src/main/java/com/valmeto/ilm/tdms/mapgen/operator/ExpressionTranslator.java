/*
 * Rewrites a single-condition filter from SQL syntax to PC syntax or back, depending on the target
 * data source. The input is normalized first and its syntax detected with OperatorTypeFinder. If
 * it already matches the target syntax it is returned unchanged, except for the PWX batch and IMS
 * cases. Otherwise the operator is identified and the operands are split. Some operators are
 * adjusted for Oracle and IMS targets, and LIKE patterns are converted. The operands then fill a
 * template read from PcOperatorsMap or SqlOperatorsMap under the operator's name.
 */
package com.valmeto.ilm.tdms.mapgen.operator;

import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.StringUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.ResourceBundle;

public class ExpressionTranslator {
	
	MapgenLogger logger = MapgenLogger.get(ExpressionTranslator.class);
	
	ExpressionSplitter splitter = new ExpressionSplitter();
	OperatorTypeFinder finder =  new OperatorTypeFinder();
	
	public String translateExpression(String expression, DataSourceType dataSourceType, DataSourceType sourceDataSourceType) throws MapgenException{
		// Null and empty input are returned as they are, before any parsing.
		if(expression == null || expression.isEmpty()){
			return expression;
		}
		
		String exp = normalizeString(expression);
		
		boolean isSQLExpression = !finder.isPCExpression(exp);
		// getSQLExpression is the output syntax, chosen from the target type's relational check;
		// isSQLExpression is the input syntax.
		boolean getSQLExpression = DataSourceType.isRelational(dataSourceType.toString());
		
		return getExpression(exp, dataSourceType, isSQLExpression, getSQLExpression, sourceDataSourceType);
	}
	
	private String getExpression(String expression, 
			DataSourceType dataSourceType, 
			boolean isSQLExpression, 
			boolean getSQLExpression, 
			DataSourceType sourceDataSourceType) throws MapgenException {
		
		// Pass-through requires matching syntax and no PWX batch target or IMS source, since those
		// still need rewriting.
		if (isSQLExpression == getSQLExpression 
			&& dataSourceType!= DataSourceType.PWX_NRDB_Batch
			&& sourceDataSourceType != DataSourceType.PWX_IMS) {
			return expression;
		}
		OperatorType operatorType = finder.getOperatorType(expression, isSQLExpression);
		String[] args = splitter.splitExpression(expression, operatorType, isSQLExpression);
		
		// For Oracle targets an empty check is emitted as a null check; the single operand is
		// unchanged.
		if(operatorType == OperatorType.IS_EMPTY && dataSourceType==DataSourceType.Oracle ){
			operatorType = OperatorType.IS_NULL;
		}


		boolean literalPattern = false;
		if(dataSourceType==DataSourceType.PWX_NRDB_Batch && sourceDataSourceType==DataSourceType.PWX_IMS)
		{
			// equality on IMS sources is turned into a pattern match that allows trailing blanks
			switch (operatorType) {
				case EQ:
					operatorType=OperatorType.LIKE;
					// For example, 'ABC' becomes 'ABC\s*', which also matches trailing blanks. The
					// value's own characters match only themselves.
					if (args.length == 2 && args[1].endsWith("'")) {
						args[1] = args[1].substring(0, args[1].length()-1).replaceAll("[\\\\.\\[\\]{}()*+?^$|]", "\\\\$0") + "\\s*'";
						literalPattern = true;
					}
					break;
				default:
					// Other operators on this IMS path are passed through unchanged when the
					// syntax already matches.
					if (isSQLExpression == getSQLExpression) return expression;
					break;
			}
		}

		
		// An escaped IMS literal is already in its final form, so translatePattern is skipped to
		// keep its characters from being rewritten as wildcards.
		if(!literalPattern && (operatorType == OperatorType.LIKE || operatorType== OperatorType.NOT_LIKE)) {
			if (args.length<2) throw new InvalidArgumentException(ExceptionEnum.InvalidExpression);
			args[1] = translatePattern(getSQLExpression, args[1]);
		}
	
		ResourceBundle bundle = null;
		String newOperator;
		// Any failure to load either bundle is reported as OperatorMappingResourceNotFound.
		try{
			if (!getSQLExpression) {
				bundle = ResourceBundle.getBundle("PcOperatorsMap");
			} else {
				bundle = ResourceBundle.getBundle("SqlOperatorsMap");
			}
		}catch(Exception ex){
			throw new CaughtException(ExceptionEnum.OperatorMappingResourceNotFound);
		}
		
		// The key is the constant's name, e.g. "BETWEEN"; an absent key makes getString throw
		// MissingResourceException, which is not caught here.
		newOperator = bundle.getString(operatorType.toString());
		// Operands fill %1S, %2S and %3S in order; a template such as "%1S BETWEEN %2S AND %3S"
		// with [col, 1, 5] would give "col BETWEEN 1 AND 5".
		switch(args.length) {
			case 1: return newOperator.replace("%1S", args[0]);
			case 2: return newOperator.replace("%1S", args[0]).replace("%2S", args[1]);
			case 3: return newOperator.replace("%1S", args[0]).replace("%2S", args[1]).replace("%3S", args[2]);
			default: return newOperator;
		}
		
	}

	private String translatePattern(boolean getSQLExpression, String pattern) {
		
		StringUtils stringUtils = new StringUtils();
		
		if (getSQLExpression) {
			// The order matters: ".*" becomes "%" before a lone "." becomes "_", so 'ab.*' gives
			// 'ab%' rather than 'ab_*'.
			String exp = stringUtils.replaceCIOnlyQuotes(pattern, "\\.\\*", "%");
			exp = stringUtils.replaceCIOnlyQuotes(exp, "\\.", "_");
			return exp;
		} else {
			// The reverse direction gives '%' as '.*' and '_' as '.', so 'ab_%' becomes 'ab..*'.
			String exp = stringUtils.replaceCIOnlyQuotes(pattern, "%", ".*");
			exp = stringUtils.replaceCIOnlyQuotes(exp, "_", ".");
			return exp;
		}
	}
	
	/**
	 * Maps every whitespace character, such as tab or newline, to a space, trims, and removes at
	 * most one pair of enclosing parentheses: "((a=1))" yields "(a=1)".
	 */
	public String normalizeString(String str){
		char[] charArray = str.toCharArray();
		for (int i=0; i<charArray.length; i++) {
			if (Character.isWhitespace(charArray[i])) charArray[i]=' ';
		}
		str=String.valueOf(charArray);
		str=str.trim();
		if (enclosedInParentheses(str)) str = str.substring(1, str.length()-1); 
		return str.trim();
	}

	private boolean enclosedInParentheses(String str) {
		if (!str.startsWith("(") || !str.endsWith(")")) return false;
		int depth = 0;
		boolean inQuote = false;
		// The last character is excluded; if depth returns to zero before it, the first '(' closed
		// early, as in "(a) = (b)", so the pair is not enclosing.
		for (int i = 0; i < str.length() - 1; i++) {
			char c = str.charAt(i);
			// Parentheses inside single-quoted literals are ignored by toggling inQuote on each
			// quote.
			if (c == '\'') inQuote = !inQuote;
			else if (!inQuote && c == '(') depth++;
			else if (!inQuote && c == ')' && --depth == 0) return false;
		}
		return true;
	}
	
	
	
}
