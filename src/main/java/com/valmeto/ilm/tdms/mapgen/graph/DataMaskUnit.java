/*
 * Collects the masking ports of one unit and keeps the links between ports and source vertices up
 * to date. addMaskingPort appends a port, records its vertex, and, depending on the port type,
 * rebuilds the input mappings from expressions and conditions and relinks supporting ports.
 * getOutputSourceVertex and isValid need exactly one output vertex across the output and
 * input-output ports. getSupportivePorts indexes the ports by key, then links each port to the
 * ports named in its masking parameters or expression text. Session properties are kept per unit
 * in a map keyed by WorkflowAttributes.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DataMaskUnit {

	public static enum Type {
		STANDARD, ADVANCED, CUSTOM
	}

	/**
	 * Counter shared by every instance; each constructor advances it before reading it, so the
	 * first unit gets id 2, and after 9998 the next id is (9998 + 1) % 9999 = 0, keeping ids in
	 * 0..9998 and repeating after 9999 units.
	 */
	private static int idGenerator = 1;

	private final int id;

	public int getId() {
		return id;
	}

	protected final List<DataPort> maskingPorts = new ArrayList<DataPort>();

	/**
	 * Insertion order is kept and a vertex referenced by several ports is stored once.
	 */
	protected final Set<SourceVertex> sourceVerticesReference = new LinkedHashSet<SourceVertex>();

	protected Type unitType;

	protected final Map<WorkflowAttributes, String> sessionPropertiesMap = new HashMap<WorkflowAttributes, String>();

	public DataMaskUnit() {
		// to avoid exceeding max digits
		idGenerator = (idGenerator + 1) % 9999;
		id = idGenerator;
	}

	/**
	 * The port is appended before any recomputation so that updateInputMappedPorts and
	 * getSupportivePorts see it; the cast in each branch relies on the port's declared type
	 * matching its class, and a port of any other type is only appended.
	 */
	public void addMaskingPort(DataPort maskPort) {
		this.maskingPorts.add(maskPort);
		if (maskPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
			InputOutputDataPort ioPort = (InputOutputDataPort) maskPort;
			sourceVerticesReference.add(ioPort.getSourceVertex());
			ioPort.getSourceVertex().referringDataMaskingUnits.add(this);
			// The returned set is discarded; the call is made for its side effect of adding
			// additional ports to each port. Simple and input-output ports must already have at
			// least one mapped input port, because getSupportivePorts reads the first entry.
			getSupportivePorts();
		} else if (maskPort.getDataMaskPortType() == DataMaskPortType.SIMPLE) {
			SimpleDataPort dataPort = (SimpleDataPort) maskPort;
			sourceVerticesReference.add(dataPort.getSourceVertex());
			dataPort.getSourceVertex().referringDataMaskingUnits.add(this);
		} else if (maskPort.getDataMaskPortType() == DataMaskPortType.INPUT) {
			InputDataPort dataPort = (InputDataPort) maskPort;
			sourceVerticesReference.add(dataPort.getSourceVertex());
			dataPort.getSourceVertex().referringDataMaskingUnits.add(this);
		} else if (maskPort.getDataMaskPortType() == DataMaskPortType.OUTPUT) {
			OutputDataPort dataPort = (OutputDataPort) maskPort;
			// Unlike the other branches, the output vertex is recorded here but this unit is not
			// added to that vertex's referring units.
			sourceVerticesReference.add(dataPort.getOutputVertex());
			// Mappings are rebuilt before supporting ports are linked, because getSupportivePorts
			// keys simple and input-output ports by their first mapped input.
			updateInputMappedPorts();
			getSupportivePorts();
		} else if (maskPort.getDataMaskPortType() == DataMaskPortType.VARIABLE) {
			updateInputMappedPorts();
			getSupportivePorts();
		}
	}

	public List<DataPort> getMaskingPorts() {
		return maskingPorts;
	}

	public boolean isValid() {
		if (getOutputSourceVertex() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Output and input-output ports contribute their vertex to a set, so several ports writing to
	 * the same vertex count once; zero or two distinct vertices give null.
	 */
	public SourceVertex getOutputSourceVertex() {
		Set<SourceVertex> outputVertices = new LinkedHashSet<SourceVertex>();
		for (DataPort port : maskingPorts) {
			if (port instanceof OutputDataPort) {
				outputVertices.add(((OutputDataPort) port).getOutputVertex());
			} else if (port instanceof InputOutputDataPort) {
				outputVertices.add(((InputOutputDataPort) port)
						.getSourceVertex());
			}
		}
		if (outputVertices.size() != 1) {
			return null;
		}
		return outputVertices.iterator().next();
	}

	public Type getUnitType() {
		return unitType;
	}

	public String getUniqueNameForPort(String name) {
		return name;
	}

	public Map<WorkflowAttributes, String> getSessionPropertiesMap() {
		return sessionPropertiesMap;
	}

	public void addSessionProperty(String name, String value) {
		sessionPropertiesMap.put(WorkflowAttributes.getEnumForEnumName(name),
				value);
	}

	public void addSessionProperty(WorkflowAttributes name, String value) {
		sessionPropertiesMap.put(name, value);
	}

	/**
	 * For each port with a non-blank expression, its mapped inputs are cleared and rebuilt from
	 * the other ports whose name occurs as a whole word. The name is matched by getName and
	 * recorded by getUniqueName. Example: with ports FIRST_NAME and NAME, the expression
	 * "FIRST_NAME || 'x'" maps only FIRST_NAME, since the underscore is a word character. Names go
	 * into the regex unescaped, so '.' or '$' in a name act as regex syntax, and '.' does not
	 * cross line breaks.
	 */
	private void updateInputMappedPorts() {
		for (DataPort maskPort : this.getMaskingPorts()) {
			if (maskPort.expression != null
					&& maskPort.expression.trim().length() > 0) {
				maskPort.getMappedInputPorts().clear();
				for (DataPort p : this.getMaskingPorts()) {
					if ((maskPort != p)
							&& (maskPort.getExpression().matches(
									new StringBuilder(".*\\b").append(
											p.getName()).append("\\b.*")
											.toString()))) {
						maskPort.getMappedInputPorts().add(p.getUniqueName());
					}
				}
			}

			// Conditions only add names and never clear the list, so a port with a condition but
			// no expression keeps its earlier mappings; the contains check stops a name found in
			// both the expression and the condition from being added twice.
			if (maskPort.condition != null
					&& maskPort.condition.trim().length() > 0) {
				for (DataPort p : this.getMaskingPorts()) {
					if ((maskPort != p)
							&& (maskPort.getCondition().matches(
									new StringBuilder(".*\\b").append(
											p.getName()).append("\\b.*")
											.toString()))
							&& !maskPort.getMappedInputPorts().contains(
									p.getUniqueName())) {
						maskPort.getMappedInputPorts().add(p.getUniqueName());
					}
				}
			}
		}
	}

	public Set<SourceVertex> getSourceVerticesReference() {
		return sourceVerticesReference;
	}

	/**
	 * First pass keys simple and input-output ports by their first mapped input and other ports by
	 * name; a later port with the same key replaces an earlier one in the map.
	 */
	public Set<DataPort> getSupportivePorts() {
		Map<String, DataPort> map = new HashMap<String, DataPort>();
		for (DataPort dataPort : maskingPorts) {
			if (dataPort.getDataMaskPortType() == DataMaskPortType.SIMPLE
					|| dataPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
				map.put(dataPort.getMappedInputPorts().get(0),
						dataPort);
			} else {
				map.put(dataPort.getName(), dataPort);
			}
		}
		// Simple ports are skipped here; for the other ports, the technique selects which
		// parameters name the ports they depend on.
		for (DataPort dataPort : maskingPorts) {
			if (dataPort.getDataMaskPortType() != DataMaskPortType.SIMPLE) {
				if (dataPort.getMaskingType() == MaskingTechniqueType.EMAIL_ADDRESS) {
					updateSupportiveNess(
							dataPort.getParamMap().get(
									MaskingParameter.FIRST_NAME_COLUMN),
							dataPort, map);
					updateSupportiveNess(
							dataPort.getParamMap().get(
									MaskingParameter.LAST_NAME_COLUMN),
							dataPort, map);
					updateSupportiveNessForExpression(
							dataPort.getParamMap().get(
									MaskingParameter.EXPRESSION_TEXT),
							dataPort, map);

				} else if (dataPort.getMaskingType() == MaskingTechniqueType.SUBSTITUTION) {
					updateSupportiveNess(
							dataPort.getParamMap().get(
									MaskingParameter.LOOKUP_INPUT_PORT),
							dataPort, map);
				} else if (dataPort.getMaskingType() == MaskingTechniqueType.SHUFFLE) {
					updateSupportiveNess(
							dataPort.getParamMap().get(
									MaskingParameter.LOOKUP_INPUT_PORT),
							dataPort, map);
				} else if (dataPort.getMaskingType() == MaskingTechniqueType.EXPRESSION) {
					updateSupportiveNessForExpression(
							dataPort.getParamMap().get(
									MaskingParameter.EXPRESSION_TEXT),
							dataPort, map);
				}
			}
		}
		// The result is the union of every port's additional ports, including those linked by
		// earlier calls, because these sets are never cleared.
		Set<DataPort> additionalDataPorts = new HashSet<DataPort>();

		for (DataPort dataPort : maskingPorts) {
			additionalDataPorts.addAll(dataPort.getAdditionalPorts());
		}
		return additionalDataPorts;

	}

	/**
	 * The parameter value must equal a map key exactly (case-sensitive). The resolved port is
	 * linked unless its key matches this port's own key ignoring case, so a port never supports
	 * itself through its own column.
	 */
	private void updateSupportiveNess(String portVal, DataPort dataPort,
			Map<String, DataPort> map) {
		if (portVal != null && map.containsKey(portVal)) {
			if (dataPort.getDataMaskPortType() == DataMaskPortType.SIMPLE
					|| dataPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
				if (!map.get(portVal)
						.getMappedInputPorts()
						.get(0)
						.equalsIgnoreCase(
								dataPort.getMappedInputPorts().get(0))) {
					dataPort.addAdditionalPort(map.get(portVal));
				}
			} else {
				if (!map.get(portVal).getName()
						.equalsIgnoreCase(dataPort.getName())) {
					dataPort.addAdditionalPort(map.get(portVal));
				}
			}
		}
	}

	/**
	 * Unlike updateSupportiveNess, keys are matched as case-insensitive substrings with no word
	 * boundaries, so key "ID" also matches "PAID". A port whose own key appears in the text is
	 * blocked by the name check in addAdditionalPort.
	 */
	private void updateSupportiveNessForExpression(String expText,
			DataPort dataPort, Map<String, DataPort> map) {
		if (expText == null) {
			return;
		}
		expText = expText.toUpperCase();
		for (String portVal : map.keySet()) {
			if (expText.contains(portVal.toUpperCase())) {
				dataPort.addAdditionalPort(map.get(portVal));
			}
		}

	}

}
