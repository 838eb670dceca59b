/*
 * Exercises translateExpression, which rewrites a criterion according to the two DataSourceTypes
 * it is given: file types produce the PC form, database types produce SQL, and an IMS target
 * produces REG_MATCH patterns. The last test loops over both operator bundles and checks that
 * OperatorTypeFinder and ExpressionSplitter recover each template's operator and operands.
 */
package com.valmeto.ilm.tdms.mapgen.operator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

class ExpressionTranslatorTest {

	private final ExpressionTranslator translator = new ExpressionTranslator();

	@Test
	void sqlCriteriaTurnsIntoPcFormForAFileAndBackToSqlForADatabase() throws Exception {
		// For a file, BETWEEN expands to two comparisons joined by AND.
		String pc = translator.translateExpression("DEPT_ID BETWEEN 10 AND 20", DataSourceType.Flat_File, DataSourceType.Flat_File);
		assertEquals("DEPT_ID >= 10 AND DEPT_ID <= 20", pc);
		// Passing that result back with Oracle restores BETWEEN, so in this case the two
		// directions undo each other.
		assertEquals("DEPT_ID BETWEEN 10 AND 20", translator.translateExpression(pc, DataSourceType.Oracle, DataSourceType.Oracle));
	}

	@Test
	void likePatternWildcardsAreTranslatedBothWays() throws Exception {
		String pc = translator.translateExpression("NAME LIKE 'A_%'", DataSourceType.Flat_File, DataSourceType.Flat_File);
		// Inside REG_MATCH, _ becomes . and % becomes .*, so 'A_%' turns into 'A..*'.
		assertEquals("REG_MATCH(NAME, 'A..*')", pc);
		assertEquals("NAME LIKE 'A_%'", translator.translateExpression(pc, DataSourceType.Oracle, DataSourceType.Oracle));
	}

	@Test
	void emptyStringTestBecomesNullTestOnOracleOnly() throws Exception {
		assertEquals("NAME IS NULL", translator.translateExpression("NAME = ''", DataSourceType.Oracle, DataSourceType.Oracle));
		// Sybase keeps the empty-string comparison unchanged.
		assertEquals("NAME = ''", translator.translateExpression("NAME = ''", DataSourceType.Sybase, DataSourceType.Sybase));
	}

	@Test
	void notEmptyTestWrittenWithBangEqualsStaysNotEmpty() throws Exception {
		// != is rewritten as <>, and the comparison is not turned into a null test.
		assertEquals("NAME <> ''", translator.translateExpression("NAME != ''", DataSourceType.Oracle, DataSourceType.Oracle));
	}

	@Test
	void separatelyBracketedOperandsKeepTheirBrackets() throws Exception {
		assertEquals("(NAME) = ('AB')", translator.translateExpression("(NAME) = ('AB')", DataSourceType.Flat_File, DataSourceType.Flat_File));
	}

	@Test
	void imsEqualityBecomesPatternAllowingTrailingBlanks() throws Exception {
		// With PWX_IMS as the second type, equality becomes a pattern ending in \s*, where the
		// doubled backslashes are Java escapes for a single one.
		assertEquals("REG_MATCH(NAME, 'AB\\s*')",
				translator.translateExpression("NAME = 'AB'", DataSourceType.PWX_NRDB_Batch, DataSourceType.PWX_IMS));
		// As asserted here, the dot is escaped to \. while _ and % are left as they are.
		assertEquals("REG_MATCH(NAME, 'A_B\\.C%\\s*')",
				translator.translateExpression("NAME = 'A_B.C%'", DataSourceType.PWX_NRDB_Batch, DataSourceType.PWX_IMS));
	}

	@Test
	void expressionWithoutOperatorIsRejected() {
		assertThrows(InvalidArgumentException.class,
				() -> translator.translateExpression("NAME", DataSourceType.Oracle, DataSourceType.Oracle));
	}

	/** Each template of both bundles is read back as its own operator with the same operands. */
	@Test
	void everyOperatorTemplateParsesBackToItsOperatorAndOperands() throws Exception {
		OperatorTypeFinder finder = new OperatorTypeFinder();
		ExpressionSplitter splitter = new ExpressionSplitter();
		for (boolean sql : new boolean[] { true, false }) {
			ResourceBundle bundle = ResourceBundle.getBundle(sql ? "SqlOperatorsMap" : "PcOperatorsMap");
			for (OperatorType type : OperatorType.values()) {
				String template = bundle.getString(type.toString());
				// The number of operands is set by the highest placeholder the template contains;
				// for example, a template with %2S but no %3S gets C and 1.
				String[] operands = template.contains("%3S") ? new String[] { "C", "1", "9" }
						: template.contains("%2S") ? new String[] { "C", "1" } : new String[] { "C" };
				String exp = template;
				for (int i = 0; i < operands.length; i++) {
					// A literal replace turns %1S into C, %2S into 1 and %3S into 9.
					exp = exp.replace("%" + (i + 1) + "S", operands[i]);
				}
				assertEquals(type, finder.getOperatorType(exp, sql), exp);
				// The splitter must return the operands in placeholder order.
				assertArrayEquals(operands, splitter.splitExpression(exp, type, sql), exp);
			}
		}
	}
}
