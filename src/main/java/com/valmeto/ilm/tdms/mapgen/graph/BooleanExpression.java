/*
 * Parses text such as "A AND (B OR C)" into a tree whose nodes hold an operator and its operands.
 * Each operand is a criterion name String or a nested node. Tokens are first converted to postfix
 * with an operator stack, with AND binding tighter than OR. The postfix is then folded into nodes,
 * merging runs of the same operator into one node. getBooleanExpressionAsString renders the tree
 * back as fully parenthesised text.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidBooleanExpression;
import com.valmeto.ilm.tdms.mapgen.graph.constants.BooleanOperatorsEnum;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public class BooleanExpression {

	public Object[] operands;
	public BooleanOperatorsEnum operator;

	public static Object parseBooleanExpression(String expression)
			throws InvalidBooleanExpression {

		return parseBooleanExpression(expression, null);
	}

	/**
	 * Returns a String for a single operand and a BooleanExpression otherwise. When
	 * validCriteriaNames is non-null, any operand not in it is rejected.
	 */
	public static Object parseBooleanExpression(String expression,
			Set<String> validCriteriaNames) throws InvalidBooleanExpression {

		List<String> postfix = new ArrayList<String>();

		// Delimiters come back as tokens, so parentheses and each single space arrive separately;
		// the spaces are skipped below.
		StringTokenizer token = new StringTokenizer(expression, "() ", true);
		Stack<String> opStack = new Stack<String>();
		while (token.hasMoreElements()) {
			String element = token.nextToken();

			if (element.equals("(")) {
				opStack.push(element);
				continue;
			}

			if (element.equals(")")) {

				String s = "";
				// Moves operators to postfix until the matching "(" is reached, and that "(" is
				// dropped. An unmatched ")" throws here, or it throws EmptyStackException from pop
				// if the stack was already empty.
				while ((!(s = opStack.pop()).equals("("))) {
					if (opStack.isEmpty())
						throw new InvalidBooleanExpression(
								ExceptionEnum.InvalidBooleanException,
								expression);
					postfix.add(s);
				}

				continue;
			}

			if (element.equals(" "))
				continue;

			if (element.equalsIgnoreCase(BooleanOperatorsEnum.AND.name())
					|| element.equalsIgnoreCase(BooleanOperatorsEnum.OR.name())) {

				// An arriving OR first moves the stacked ANDs to postfix. An arriving AND pops
				// nothing, so ANDs pile up and leave at the end. Example: "A AND B OR C AND D"
				// becomes A B AND C D AND OR.
				if (element.equalsIgnoreCase(BooleanOperatorsEnum.OR.name())) {
					if (!opStack.isEmpty())
						if (opStack.lastElement().equalsIgnoreCase(
								BooleanOperatorsEnum.AND.name())) {
							while (!opStack.isEmpty()
									&& opStack.lastElement()
											.equalsIgnoreCase(
													BooleanOperatorsEnum.AND
															.name())
									&& !opStack.lastElement().equals("(")) {
								postfix.add(opStack.pop());
							}
						}
				}
				opStack.push(element);
				continue;
			}

			// Not an operator
			if (validCriteriaNames != null
					&& !validCriteriaNames.contains(element))
				throw new InvalidBooleanExpression(
						ExceptionEnum.InvalidBooleanException, expression);

			postfix.add(element);
		}

		while (!opStack.isEmpty()) {

			postfix.add(opStack.pop());
		}

		Stack<Object> postfixStack = new Stack<Object>();
		BooleanOperatorsEnum prevOp = null;
		// Each operator takes the top two stack items, and the upper one becomes the right
		// operand.
		while (!postfix.isEmpty()) {
			String element = postfix.remove(0);

			if (element.equalsIgnoreCase(BooleanOperatorsEnum.AND.name())
					|| element.equalsIgnoreCase(BooleanOperatorsEnum.OR.name())) {

				if (postfixStack.size() < 2)
					throw new InvalidBooleanExpression(
							ExceptionEnum.InvalidBooleanException, expression);

				Object operand1 = postfixStack.pop();
				Object operand2 = postfixStack.pop();

				BooleanExpression exp;
				// When an operator repeats the previous one and the right operand is a node, the
				// left operand is prepended to that node instead of nesting. Example: "A AND B AND
				// C" gives A B C AND AND. The first AND builds (B AND C), and the second turns it
				// into (A AND B AND C).
				if (prevOp != null
						&& BooleanOperatorsEnum.getEnumForName(element).equals(
								prevOp)
						&& operand1 instanceof BooleanExpression) {

					BooleanExpression op1 = (BooleanExpression) operand1;
					List<Object> operands = new ArrayList<Object>();
					operands.add(operand2);
					for (Object obj : op1.operands)
						operands.add(obj);
					op1.operands = operands.toArray();
					postfixStack.push(op1);
				} else {
					exp = new BooleanExpression(BooleanOperatorsEnum
							.getEnumForName(element), operand2, operand1);
					postfixStack.push(exp);
				}
				prevOp = BooleanOperatorsEnum.getEnumForName(element);
			} else
				postfixStack.push(element);
		}

		// More than one leftover item means operands without operators, as in "A OR B OR C  X". An
		// empty or blank expression reaches pop on an empty stack and throws EmptyStackException.
		if (postfixStack.size() > 1)
			throw new InvalidBooleanExpression(
					ExceptionEnum.InvalidBooleanException, expression);

		return postfixStack.pop();
	}

	/**
	 * Rejects any operand that is neither a String nor a BooleanExpression.
	 */
	private BooleanExpression(BooleanOperatorsEnum operator, Object... operands)
			throws InvalidBooleanExpression {

		this.operands = operands;
		this.operator = operator;

		for (Object operand : operands)
			if (!((operand instanceof BooleanExpression) || (operand instanceof String)))
				throw new InvalidBooleanExpression(
						ExceptionEnum.InvalidBooleanOperandException);
	}

	/**
	 * A String is returned as is. A node becomes its operands joined by the operator name inside
	 * one pair of parentheses, recursing into nested nodes; the countdown skips the operator after
	 * the last operand.
	 */
	private String evaluateOperand(Object operand)
			throws InvalidBooleanExpression {

		if (operand instanceof String)
			return (String) operand;
		else if (operand instanceof BooleanExpression) {
			StringBuffer expBuffer = new StringBuffer();
			int operandsLen = ((BooleanExpression) operand).operands.length;
			expBuffer.append("(");
			for (Object op : ((BooleanExpression) operand).operands) {
				expBuffer.append(evaluateOperand(op));
				if (--operandsLen > 0)
					expBuffer.append(" "
							+ ((BooleanExpression) operand).operator.name()
							+ " ");
			}
			expBuffer.append(")");
			return expBuffer.toString();
		} else
			throw new InvalidBooleanExpression(
					ExceptionEnum.InvalidBooleanException);
	}

	public String getBooleanExpressionAsString()
			throws InvalidBooleanExpression {
		return evaluateOperand(this);
	}

	/**
	 * In exp7 the trailing AND leaves the final OR with one operand. That parse throws, so exp8 is
	 * never reached.
	 */
	public static void main(String[] args) throws InvalidBooleanExpression {
		BooleanExpression exp1 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A AND  B OR C AND D");
		System.out.println(exp1.getBooleanExpressionAsString());

		BooleanExpression exp2 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A AND B and C");
		System.out.println(exp2.getBooleanExpressionAsString());

		BooleanExpression exp3 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A AND B OR C");
		System.out.println(exp3.getBooleanExpressionAsString());

		BooleanExpression exp31 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A AND (B OR C)");
		System.out.println(exp31.getBooleanExpressionAsString());

		BooleanExpression exp4 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A OR B AND C");
		System.out.println(exp4.getBooleanExpressionAsString());

		BooleanExpression exp5 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A OR B OR C");
		System.out.println(exp5.getBooleanExpressionAsString());

		BooleanExpression exp6 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("(A OR B) AND C");
		System.out.println(exp6.getBooleanExpressionAsString());

		BooleanExpression exp7 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A OR B OR C AND");
		System.out.println(exp7.getBooleanExpressionAsString());

		BooleanExpression exp8 = (BooleanExpression) BooleanExpression
				.parseBooleanExpression("A OR B OR C  X");
		System.out.println(exp8.getBooleanExpressionAsString());
	}
}
