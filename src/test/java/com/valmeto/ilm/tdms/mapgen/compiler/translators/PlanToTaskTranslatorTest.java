/*
 * The first test runs MappingGenerator on copies of the example scope and control files in a
 * temporary directory and finds the mapping whose target is EMP. It then walks that mapping's
 * connectors depth first from the EMP source's EMP_NAME port to the target's EMP_NAME port,
 * accepting only a path through the masking transformation. pathToTarget does the walk, and
 * outputsOf follows a value from an input port to the output ports that carry it. The other two
 * tests build SQL blocks by hand, apply a filter through SQLUtils and compare the text
 * SQLGenerator produces.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.JoinBlock;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLGenerator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SelectBlock;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.Table;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.core.Connector;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Workflow;

/**
 * Mapping generation for the example scope (EMP_NAME is nullified), through the translators:
 * the mapping holds the EMP source, its qualifier, the masking transformation and the EMP
 * target, and EMP_NAME flows from the source column through the masking to the target column;
 * and the SQL that the translators generate for a source qualifier.
 */
public class PlanToTaskTranslatorTest {

	@Test
	public void exampleScopeLinksMaskedColumnFromSourceToTarget(@TempDir Path dir) throws Exception {
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		// The files are copied so the rewritten control can sit next to the scope while the
		// examples stay untouched.
		Files.copy(Paths.get("examples/scope.xml"), xmlDir.resolve("scope.xml"));
		// Same control, with the workflow kept in the result set.
		String control = new String(Files.readAllBytes(Paths.get("examples/control.xml")), StandardCharsets.UTF_8)
				.replace("<GLOBALCONTROL>", "<GLOBALCONTROL><ATTRIBUTE NAME=\"Cache Workflow\" VALUE=\"True\"/>");
		// The edited control is written under the original name, so create reads it in place of
		// the example.
		Files.write(xmlDir.resolve("control.xml"), control.getBytes(StandardCharsets.UTF_8));

		// Arguments are the XML directory, a fresh cache directory, the scope and control file
		// names, and false.
		MapgenResultSet result = new MappingGenerator().create(xmlDir.toString(),
				Files.createDirectories(dir.resolve("cache")).toString(), "scope.xml", "control.xml", false);

		Mapping mapping = null;
		Target target = null;
		// Every workflow, session and target is scanned; if several write EMP, the last one found
		// is kept.
		for (Workflow wf : result.getWorkflowMap().values())
			for (Session s : wf.getSessions())
				for (Target t : s.getMapping().getTargets())
					if (t.getName().equals("EMP")) {
						mapping = s.getMapping();
						target = t;
					}
		assertNotNull(mapping, "a mapping writes EMP");
		Source source = null;
		for (Source s : mapping.getSources())
			if (s.getName().equals("EMP"))
				source = s;
		assertNotNull(source, "the mapping reads EMP");
		DataMaskTransformation mask = null;
		// If the mapping holds more than one masking transformation, only the last is checked.
		for (Transformation t : mapping.getTransformations())
			if (t instanceof DataMaskTransformation)
				mask = (DataMaskTransformation) t;
		assertNotNull(mask, "the mapping masks");
		assertNotNull(mask.getPortinfo().getPortByName("EMP_NAME"), "the masking rule is on EMP_NAME");

		// The walk starts at the source instance's EMP_NAME port with an empty path.
		List<String> path = pathToTarget(mapping, source.getInstanceName(), "EMP_NAME", target.getInstanceName(),
				mask.getName(), new ArrayList<String>());
		assertNotNull(path, "EMP_NAME goes through " + mask.getName() + " to " + target.getInstanceName() + ": "
				+ mapping.getConnectors());
		// path.get(0) is the source itself, so the second entry must be its source qualifier,
		// named SQ_ plus the instance name.
		assertEquals("SQ_" + source.getInstanceName(), path.get(1));
		assertEquals(Transformation.SOURCE_QUALIFIER, mapping.getTransformation(path.get(1)).getType());
	}

	/** A filter over a join written with IN puts its condition on the join as a whole. */
	@Test
	public void inJoinUnderAFilteredSelectGivesOneWhere() {
		// EMP is semi-joined to DEPT on DEPT_ID; the top select projects ID from the join and then
		// takes the filter ID = 1.
		JoinBlock join = new JoinBlock();
		join.setLeft(selectAll("EMP", "ID", "DEPT_ID"));
		join.setRight(selectAll("DEPT", "DEPT_ID"));
		join.setJoinType(JoinType.SEMI);
		join.setJoinCondition(new ArrayList<Expression[]>(Collections.singletonList(new Expression[] {
				new FieldAccessExpression(0, "DEPT_ID"), new FieldAccessExpression(1, "DEPT_ID") })));
		SelectBlock top = new SelectBlock();
		top.setFrom(join);
		Map<String, FieldBinding> projection = new LinkedHashMap<String, FieldBinding>();
		projection.put("ID", new FieldBinding("ID", new Expression[] { new FieldAccessExpression(0, "ID") }, null));
		top.setProjection(projection);
		SQLUtils.applyFilterCondition(top, new FunctionExpression("=",
				Arrays.<Expression>asList(new FieldAccessExpression(0, "ID"), new ConstantExpression("1", null))));
		// The semi join becomes an IN subquery inside the inner select, and the filter lands once,
		// in the outer where on t0.ID.
		assertEquals("select t0.ID as \"ID\" from (select * from EMP t0 where DEPT_ID IN (select t2.DEPT_ID as \"DEPT_ID\" from DEPT t2))t0 where t0.ID = 1",
				new SQLGenerator().generateSQL(top, projection.keySet(), "IN"));
	}

	/** A filter on a computed output column tests the column's expression. */
	@Test
	public void filterOnAComputedColumnUsesItsExpression() {
		// applyProjection puts SAL2 = SAL * 2 over the select of SAL, so SAL2 exists only as an
		// expression.
		SelectBlock top = (SelectBlock) SQLUtils.applyProjection(selectAll("EMP", "SAL"), Arrays.asList(new FieldBinding("SAL2",
				new Expression[] { new FunctionExpression("*", Arrays.<Expression>asList(new FieldAccessExpression(0, "SAL"), new ConstantExpression("2", null))) }, null)));
		SQLUtils.applyFilterCondition(top, new FunctionExpression(">",
				Arrays.<Expression>asList(new FieldAccessExpression(0, "SAL2"), new ConstantExpression("10", null))));
		String sql = new SQLGenerator().generateSQL(top, top.getProjection().keySet(), "EXISTS");
		// The filter on SAL2 is written with its expression in place, giving (t0.SAL * 2) > 10
		// rather than a reference to SAL2.
		assertTrue(sql.endsWith("where (t0.SAL * 2) > 10"), sql);
	}

	/** A select over one Oracle table projecting each column by name. */
	private static SelectBlock selectAll(String table, String... columns) {
		TableSource ts = new TableSource();
		ts.setName(table);
		ts.setConnectionType(DataSourceType.Oracle);
		Table t = new Table();
		t.setTable(ts);
		SelectBlock sb = new SelectBlock();
		sb.setFrom(t);
		// Insertion order fixes the column order of the select list.
		Map<String, FieldBinding> projection = new LinkedHashMap<String, FieldBinding>();
		for (String c : columns)
			projection.put(c, new FieldBinding(c, new Expression[] { new FieldAccessExpression(0, c) }, null));
		sb.setProjection(projection);
		return sb;
	}

	/** Instances from (instance, port) to the target's EMP_NAME through the mask, or null. */
	private static List<String> pathToTarget(Mapping m, String instance, String port, String target, String mask,
			List<String> path) {
		path.add(instance);
		if (instance.equals(target))
			return port.equals("EMP_NAME") && path.contains(mask) ? path : null;
		for (Connector c : m.getConnectors()) {
			// Only connectors out of this exact instance and port are followed, and none back into
			// an instance already on the path, which keeps the walk free of cycles.
			if (!c.getFromInstance().equals(instance) || !c.getFromPort().equals(port) || path.contains(c.getToInstance()))
				continue;
			Transformation next = m.getTransformation(c.getToInstance());
			// An instance with no transformation, such as the target, takes the connected port as
			// is; a transformation may pass the value on through several output ports.
			for (String out : next == null ? List.of(c.getToPort()) : outputsOf(next, c.getToPort())) {
				// Each branch gets a copy of the path, so entries from a branch that fails do not
				// leak into the next.
				List<String> found = pathToTarget(m, c.getToInstance(), out, target, mask, new ArrayList<String>(path));
				if (found != null)
					return found;
			}
		}
		// Null when no connector from this port leads on to a successful path.
		return null;
	}

	/** The output ports of t that carry the value of its input port: same port, out_ port, or by expression. */
	private static List<String> outputsOf(Transformation t, String inPort) {
		// For input EMP_NAME, an output named EMP_NAME or out_EMP_NAME matches, and so does one
		// whose expression mentions EMP_NAME as a whole word.
		List<String> outs = new ArrayList<String>();
		for (RowSet group : t.getOutputGroups())
			for (Field f : group.getFields())
				if (f.getName().equals(inPort) || f.getName().equals("out_" + inPort)
						|| (f.getExpression() != null && f.getExpression().matches(".*\\b" + inPort + "\\b.*")))
					outs.add(f.getName());
		return outs;
	}
}
