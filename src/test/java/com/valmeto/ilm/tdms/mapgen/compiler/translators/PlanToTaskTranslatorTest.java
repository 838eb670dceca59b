package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;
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
 * target, and EMP_NAME flows from the source column through the masking to the target column.
 */
public class PlanToTaskTranslatorTest {

	@Test
	public void exampleScopeLinksMaskedColumnFromSourceToTarget(@TempDir Path dir) throws Exception {
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("examples/scope.xml"), xmlDir.resolve("scope.xml"));
		// Same control, with the workflow kept in the result set.
		String control = new String(Files.readAllBytes(Paths.get("examples/control.xml")), StandardCharsets.UTF_8)
				.replace("<GLOBALCONTROL>", "<GLOBALCONTROL><ATTRIBUTE NAME=\"Cache Workflow\" VALUE=\"True\"/>");
		Files.write(xmlDir.resolve("control.xml"), control.getBytes(StandardCharsets.UTF_8));

		MapgenResultSet result = new MappingGenerator().create(xmlDir.toString(),
				Files.createDirectories(dir.resolve("cache")).toString(), "scope.xml", "control.xml", false);

		Mapping mapping = null;
		Target target = null;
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
		for (Transformation t : mapping.getTransformations())
			if (t instanceof DataMaskTransformation)
				mask = (DataMaskTransformation) t;
		assertNotNull(mask, "the mapping masks");
		assertNotNull(mask.getPortinfo().getPortByName("EMP_NAME"), "the masking rule is on EMP_NAME");

		List<String> path = pathToTarget(mapping, source.getInstanceName(), "EMP_NAME", target.getInstanceName(),
				mask.getName(), new ArrayList<String>());
		assertNotNull(path, "EMP_NAME goes through " + mask.getName() + " to " + target.getInstanceName() + ": "
				+ mapping.getConnectors());
		assertEquals("SQ_" + source.getInstanceName(), path.get(1));
		assertEquals(Transformation.SOURCE_QUALIFIER, mapping.getTransformation(path.get(1)).getType());
	}

	/** Instances from (instance, port) to the target's EMP_NAME through the mask, or null. */
	private static List<String> pathToTarget(Mapping m, String instance, String port, String target, String mask,
			List<String> path) {
		path.add(instance);
		if (instance.equals(target))
			return port.equals("EMP_NAME") && path.contains(mask) ? path : null;
		for (Connector c : m.getConnectors()) {
			if (!c.getFromInstance().equals(instance) || !c.getFromPort().equals(port) || path.contains(c.getToInstance()))
				continue;
			Transformation next = m.getTransformation(c.getToInstance());
			for (String out : next == null ? List.of(c.getToPort()) : outputsOf(next, c.getToPort())) {
				List<String> found = pathToTarget(m, c.getToInstance(), out, target, mask, new ArrayList<String>(path));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The output ports of t that carry the value of its input port: same port, out_ port, or by expression. */
	private static List<String> outputsOf(Transformation t, String inPort) {
		List<String> outs = new ArrayList<String>();
		for (RowSet group : t.getOutputGroups())
			for (Field f : group.getFields())
				if (f.getName().equals(inPort) || f.getName().equals("out_" + inPort)
						|| (f.getExpression() != null && f.getExpression().matches(".*\\b" + inPort + "\\b.*")))
					outs.add(f.getName());
		return outs;
	}
}
