/*
 * Classifies a filter expression's comparison operator by testing its upper-cased text against an
 * ordered list of patterns, with one list for SQL syntax and one for PowerCenter syntax.
 * getOperatorType picks the list from a flag the caller passes, while isPCExpression infers the
 * syntax by trying the PowerCenter list first and the SQL list second. In both lists the first
 * matching pattern wins, so longer forms are tested before the shorter forms they contain. An
 * expression that no pattern matches raises InvalidArgumentException.
 */
package com.valmeto.ilm.tdms.mapgen.operator;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.StringUtils;

public class OperatorTypeFinder {
    
	/**
	 * Used by both classifiers for every pattern test; containsCI is used only to look for the
	 * empty literal of two quotes.
	 */
	StringUtils stringUtils = new StringUtils();

    /**
     * Given an expression in PowerCenter format(customExp)
     * determine if we are compiling a PowerCenter or SQL rule
     * @param expression
     * @return true if expression is in PC format and false if it is SQL format
     * @throws InvalidArgumentException 
     */
    public boolean isPCExpression(final String expression) throws InvalidArgumentException {    	
    	// PowerCenter is tried first, so an expression that both lists recognise, such as "COL =
    	// 5", is reported as PowerCenter. Only InvalidArgumentException is caught, so a null
    	// expression still fails with NullPointerException from toUpperCase.
    	try {
    		getPCOperatorType(expression);
    		return true;
    	} catch (InvalidArgumentException e) {
    		try {
    			getSQLOperatorType (expression);
    			return false;
    		} catch (InvalidArgumentException e1) {
    			// Reached only when neither list matches; the SQL attempt's exception is replaced
    			// by one carrying InvalidExpression.
    			throw new InvalidArgumentException(ExceptionEnum.InvalidExpression);
    		}
    	}
	}
    
	/**
     * Get the operator type. Call getSQLOperatorType or getPCOperatorType based on isSQLExpression flag
     * @param expression
     * @param isSQLExpression
     * @return
     * @throws InvalidArgumentException
     */
    public OperatorType getOperatorType (final String expression, final boolean isSQLExpression) throws InvalidArgumentException {
        // No syntax detection happens here, so a PowerCenter expression passed with the flag set
        // is read with the SQL rules.
        if (isSQLExpression) {
            return getSQLOperatorType(expression);
        } else {
            return getPCOperatorType(expression);
        }
    }

    
    /**
     * Given an expression, find the operator type for the same in SQL format
     * @param expression
     * @return
     * @throws InvalidArgumentException
     */
    public OperatorType getSQLOperatorType (final String expression) throws InvalidArgumentException {
        // Upper-casing lets every keyword pattern be written in capitals; \s+ accepts any run of
        // whitespace between words.
        final String expressionUpperCase = expression.toUpperCase();
        // NOT BETWEEN is tested before BETWEEN because " BETWEEN " also matches inside "A NOT
        // BETWEEN 1 AND 5"; both branches also need a separate AND.
        if (stringUtils.containsCIEscQuotes(expressionUpperCase, " NOT\\s+BETWEEN ") && stringUtils.containsCIEscQuotes(expressionUpperCase, " AND ")) {
            return OperatorType.NOT_BETWEEN;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " BETWEEN ") && stringUtils.containsCIEscQuotes(expressionUpperCase, " AND ")) {
            return OperatorType.BETWEEN;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " NOT\\s+LIKE")) {
            return OperatorType.NOT_LIKE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " LIKE")) {
            return OperatorType.LIKE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase,"<>|!=") && stringUtils.containsCI(expressionUpperCase, "''")) {
            return OperatorType.IS_NOT_EMPTY;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase,"=") && stringUtils.containsCI(expressionUpperCase, "''")) {
            return OperatorType.IS_EMPTY;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " IS\\s+NOT\\s+NULL")) {
            return OperatorType.IS_NOT_NULL;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " IS\\s+NULL")) {
            return OperatorType.IS_NULL;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " NOT\\s+IN") && !expressionUpperCase.startsWith("NOT")) {
            return OperatorType.NOT_IN;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, " IN") && !expressionUpperCase.startsWith("IN")) {
            return OperatorType.IN;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, ">=")) {
            return OperatorType.GE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<=")) {
            return OperatorType.LE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<>")) {
            return OperatorType.NE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, ">")) {
            return OperatorType.GT;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<")) {
            return OperatorType.LT;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "!=")) {
            return OperatorType.NE;
        } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "=")) {
            return OperatorType.EQ;
        } else {
            throw new InvalidArgumentException(ExceptionEnum.InvalidPCExpression);
        }
    }

    /**
     * Given an expression, find the operator type for the same in PowerCenter format
     * @param expression
     * @return
     * @throws InvalidArgumentException
     */
    public OperatorType getPCOperatorType (final String expression) throws InvalidArgumentException {
        // Uses the same first-match scheme as the SQL list, but with PowerCenter forms: ranges
        // written as two comparisons, REG_MATCH, ISNULL and IN, several of them anchored with ^ to
        // the start of the expression.
        final String expressionUpperCase = expression.toUpperCase();

         // "COL >= 1 AND COL <= 5" gives BETWEEN, and "COL < 1 OR COL > 5" gives NOT_BETWEEN on
         // the next branch. Both must run before the single comparisons, which would otherwise
         // match first.
         if (stringUtils.containsCIEscQuotes(expressionUpperCase, "AND ") && stringUtils.containsCIEscQuotes(expressionUpperCase,">=") && stringUtils.containsCIEscQuotes(expressionUpperCase, "<=")) {
             return OperatorType.BETWEEN;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "OR ") && stringUtils.containsCIEscQuotes(expressionUpperCase, ">") && stringUtils.containsCIEscQuotes(expressionUpperCase, "<")) {
             return OperatorType.NOT_BETWEEN;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "^NOT\\s+REG_MATCH")) {
             return OperatorType.NOT_LIKE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "^REG_MATCH")) {
             return OperatorType.LIKE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<>|!=") && stringUtils.containsCI(expressionUpperCase, "''")) {
             return OperatorType.IS_NOT_EMPTY;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "=") && stringUtils.containsCI(expressionUpperCase, "''")) {
             return OperatorType.IS_EMPTY;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<>\\s*NULL|^NOT\\s+ISNULL")) {
             return OperatorType.IS_NOT_NULL;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "=\\s*NULL|^ISNULL")) {
             return OperatorType.IS_NULL;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "^NOT\\s+IN\\s|^NOT\\s+IN\\(")) {
             return OperatorType.NOT_IN;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "^IN\\s|^IN\\(")) {
             return OperatorType.IN;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, ">=")) {
             return OperatorType.GE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<=")) {
             return OperatorType.LE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<>")) {
             return OperatorType.NE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, ">")) {
             return OperatorType.GT;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "<")) {
             return OperatorType.LT;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "!=")) {
             return OperatorType.NE;
         } else if (stringUtils.containsCIEscQuotes(expressionUpperCase, "=")) {
             return OperatorType.EQ;
         } else {
             // isPCExpression relies on this exception to fall back to the SQL list.
             throw new InvalidArgumentException(ExceptionEnum.InvalidPCExpression);
         }
    	
    }
}
