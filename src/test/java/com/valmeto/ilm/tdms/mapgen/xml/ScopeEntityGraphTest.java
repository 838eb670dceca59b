package com.valmeto.ilm.tdms.mapgen.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.ValueCascadeEdge;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.UpdateEntityGraphFromControl;

/**
 * The example scope read into an entity graph the way CLIExecutor -path/-gv does it: one vertex per
 * SOURCE, primary keys on the vertices, one edge per foreign key, and the dot text drawn from them;
 * and the graph's vertices as the cyclic subset splits them.
 */
class ScopeEntityGraphTest {

	@TempDir
	Path dir;

	private EntityGraph read(Path scope) throws Exception {
		ScopeXMLToEntityGraph reader = new ScopeXMLToEntityGraph(new PlanUnit());
		reader.createEntityGraphFromXML(dir.toString(), dir.toString(), scope.toString());
		return reader.getEntityGraph();
	}

	@Test
	void exampleScopeBecomesGraphOfSourcesAndConstraintEdges() throws Exception {
		EntityGraph graph = read(Path.of("examples", "scope.xml"));

		List<String> sources = new ArrayList<String>();
		for (SourceVertex v : graph.getVertices())
			sources.add(v.getQualifiedName());
		assertEquals(List.of("DBD::HR.Source::DEPT", "DBD::HR.Source::EMP"), sources);

		assertEquals(1, graph.getEdges().size(), "only the foreign key becomes an edge");
		ConstraintEdge fk = graph.getEdges().iterator().next();
		assertEquals("DBD::HR.Source::EMP.Constraint::FK_EMP_DEPT", fk.getQualifiedName());
		assertEquals("EMP", fk.sourcePair.first.getSourceName());
		assertEquals("DEPT", fk.sourcePair.second.getSourceName());
		assertEquals("DEPT_ID", fk.fieldPairs.get(0).first);
		assertEquals("DEPT_ID", fk.fieldPairs.get(0).second);
		assertTrue(fk.sourcePair.second.pks.contains(List.of("DEPT_ID")));

		String dot = EntityGraphUtils.getDotGraphVisualization(graph);
		// DEPT carries the entity criterion c1; the major foreign key is drawn red, from parent to child.
		assertTrue(dot.contains("0[label=\"DEPT | { Properties |CR : c1}") && dot.contains("1[label=\"EMP\"]")
				&& dot.contains("0->1[color=red][dir=back][label=\"|DEPT_ID-DEPT_ID|\"]"), dot);
	}

	@Test
	void scopeWrittenWithoutWhitespaceBetweenElementsKeepsEveryElement() throws Exception {
		Path compact = dir.resolve("compact.xml");
		Files.writeString(compact, Files.readString(Path.of("examples", "scope.xml")).replaceAll(">\\s+<", "><"));
		EntityGraph graph = read(compact);
		assertEquals(2, graph.getVertices().size());
		assertEquals(1, graph.getEdges().size());
	}

	/** A control file that cannot be read stops the control update instead of leaving the graph as read. */
	@Test
	void unreadableControlStopsTheControlUpdate() throws Exception {
		ScopeXMLToEntityGraph reader = new ScopeXMLToEntityGraph(new PlanUnit());
		reader.createEntityGraphFromXML(dir.toString(), dir.toString(), Path.of("examples", "scope.xml").toString());
		assertThrows(IOException.class, () -> new UpdateEntityGraphFromControl(new PlanUnit().globalPropertiesMap)
				.updateFromControl(dir.resolve("missing.xml").toString(), reader));
	}

	/** The prime copy of a vertex, made for a cyclic subset, takes over the vertex's value cascades. */
	@Test
	void primeCopyTakesOverTheValueCascades() {
		SourceVertex orders = new SourceVertex("HR", "ORDERS", new XmlSource());
		SourceVertex customer = new SourceVertex("HR", "CUSTOMER", new XmlSource());
		ValueCascadeEdge cascade = new ValueCascadeEdge(new Pair<SourceVertex, SourceVertex>(orders, customer), "CUST_ID", "ID");
		orders.referringCascadeVertexMap.put(cascade, customer);
		LinkedHashSet<ValueCascadeEdge> cascades = new LinkedHashSet<ValueCascadeEdge>(List.of(cascade));
		EntityGraph graph = new EntityGraph("UNIT", new LinkedHashSet<SourceVertex>(List.of(orders, customer)),
				new LinkedHashSet<ConstraintEdge>(), cascades, null, null, null);

		SourceVertex prime = orders.createPrimeVertex(graph);
		assertTrue(graph.isPortHavingChildCascades("CUST_ID", prime));
		assertEquals(customer, prime.referringCascadeVertexMap.get(cascade));
		assertTrue(orders.referringCascadeVertexMap.isEmpty() && graph.getValueCascades().contains(cascade));
	}
}
