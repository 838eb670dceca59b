/*
 * Holds the settings of one masking port: technique, parameter map, expression and condition text,
 * an ordered list of mapped input port names, session properties, and the set of additional ports
 * that DataMaskUnit fills when linking supporting ports. The type, unique name and qualified type
 * are protected fields left for subclasses to set. clone gives the copy its own collections so the
 * two can be changed independently, while the ports inside additionalPorts and the qualified type
 * stay shared.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class DataPort implements Cloneable{

		private Set<DataPort> additionalPorts ;
		
		private boolean conditionOutputPort;
		
		public DataPort(){
			paramMap = new HashMap<MaskingParameter, String>();
			additionalPorts = new HashSet<DataPort>();
			sessionPropertiesMap = new HashMap<WorkflowAttributes, String>();
		}

		public Map<MaskingParameter, String> getParamMap() {
			return paramMap;
		}

		public void addProperty(String name, String value) {
			paramMap.put(MaskingParameter.getMaskingParameter(name, true),
					value);
		}

		public void addProperty(MaskingParameter name, String value) {
			paramMap.put(name, value);
		}

		public MaskingTechniqueType getMaskingType() {
			return maskingType;
		}

		public void setMaskingType(MaskingTechniqueType maskingType) {
			this.maskingType = maskingType;
		}



		protected String uniqueName;

		protected MaskingTechniqueType maskingType;

		public QualifiedType getQualifiedType() {
			return qualifiedType;
		}

		public DataMaskPortType getDataMaskPortType() {
			return dataMaskPortType;
		}
		
	
		public String getUniqueName() {
			return uniqueName;
		}

		public String getUniqueName(String name) {
			return name;
		}

		/**
		 * Returns the same value as getUniqueName here; DataMaskUnit matches names by getName and
		 * records them by getUniqueName, so the two can only differ where a subclass overrides one
		 * of them.
		 */
		public String getName() {
			return uniqueName;
		}


		public Set<DataPort> getAdditionalPorts(){
			return additionalPorts;
		}

		/**
		 * Ports are compared by name, so a port never lists itself or another port with the same
		 * name as additional.
		 */
		public void addAdditionalPort(DataPort dataPort){
			if(!getName().equals(dataPort.getName())){
					additionalPorts.add(dataPort);
			}
		}



		/**
		 * Splits a comma-separated list, trims each token and appends it without removing
		 * duplicates; StringTokenizer skips empty tokens, so "A,,B" gives A and B, while "A, ,B"
		 * gives A, an empty string and B.
		 */
		public void addMappedInputPorts(String mappedInputPorts) {
			StringTokenizer token = new StringTokenizer(mappedInputPorts, ",");
			while (token.hasMoreElements()) {
				String port = token.nextToken();
				this.mappedInputPorts.add(port.trim());
			}

		}

		public List<String> getMappedInputPorts() {
			return mappedInputPorts;
		}

		public String getExpression() {
			return expression;
		}

		public void setExpression(String expression) {
			this.expression = expression;
		}

		public String getCondition() {
			return condition;
		}

		public boolean isConditionOutputPort() {
			return conditionOutputPort;
		}

		public void setConditionOutputPort(boolean conditionOutputPort) {
			this.conditionOutputPort = conditionOutputPort;
		}

		protected Map<MaskingParameter, String> paramMap;

		protected QualifiedType qualifiedType;

		protected DataMaskPortType dataMaskPortType;

		/**
		 * Order matters: DataMaskUnit uses the first entry as the key of simple and input-output
		 * ports.
		 */
		protected List<String> mappedInputPorts = new ArrayList<String>();

		/**
		 * Null means no expression; DataMaskUnit treats null and blank text alike.
		 */
		protected String expression = null;

		protected String condition = null;
		
		protected Map<WorkflowAttributes,String> sessionPropertiesMap;
		
		
		
		public Map<WorkflowAttributes, String> getSessionPropertiesMap() {
			return sessionPropertiesMap;
		}
		
		public void addSessionProperty(String name, String value){
			sessionPropertiesMap.put(WorkflowAttributes.getEnumForEnumName(name), value);
		}
		
		public void addSessionProperty(WorkflowAttributes name, String value){
			sessionPropertiesMap.put(name, value);
		}

		@Override
		public String toString() {
			return new StringBuilder("DataPort [uniqueName=")
					.append(uniqueName).append(", qualifiedType=")
					.append(qualifiedType).append(", dataMaskPortType=")
					.append(dataMaskPortType).append("]").toString();
		}

		/**
		 * super.clone copies field references, so each collection is replaced with a new copy; the
		 * ports held in additionalPorts and the qualified type are still shared with the original.
		 * If cloning fails, the stack trace is printed and null is returned.
		 */
		@Override
		public DataPort clone(){
			DataPort port = null;
			try {
				port = (DataPort) super.clone();
				
				port.additionalPorts = new HashSet<DataPort>(additionalPorts);
				port.condition = condition;
				port.dataMaskPortType = dataMaskPortType;
				port.expression = expression;
				
				port.mappedInputPorts = new ArrayList<String>(mappedInputPorts);
				port.maskingType = maskingType;
				port.paramMap = new HashMap<MaskingParameter, String>(paramMap);
				port.qualifiedType = qualifiedType;
				port.sessionPropertiesMap = new HashMap<WorkflowAttributes, String>(sessionPropertiesMap);
				port.uniqueName = uniqueName;
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			return port;
		}
	
	

}
