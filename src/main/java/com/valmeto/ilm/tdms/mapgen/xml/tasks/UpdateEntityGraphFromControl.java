/*
 * Applies the settings in a control XML file to an entity graph that a ScopeXMLToEntityGraph has
 * already built, changing the graph's vertices, data ports and data mask units in place. The first
 * GLOBALCONTROL element is read, and its attributes and connections are copied onto source
 * vertices at the global level, then the DBD level, then the source level. Because each level's
 * puts replace the earlier ones, the most specific level wins. Dictionary details and session
 * connections are then pushed onto data ports and mask units. Whether or not a control element was
 * found, the graph then has its criteria expressions translated and combined into one criteria
 * tree, and shuffle dictionary names are qualified with the owner name.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConnection;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlAssignmentPort;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlAttribute;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlDBD;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlGlobal;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlSourceField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlDictionary;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntitySource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlJDBCConnection;
import com.valmeto.ilm.tdms.mapgen.constants.TDMConnectionTypeEnum;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidBooleanExpression;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.BooleanExpression;
import com.valmeto.ilm.tdms.mapgen.graph.CombiningEntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.operator.ExpressionTranslator;
import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.LevelHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.TypeCaster;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlParser;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * This class populates the EntityGraph DS with values from the Control file.
 * 
 */

public class UpdateEntityGraphFromControl 
{
	/**
	 * Attributes outside this set are ignored by updateSourceAttributes, even when the control
	 * file's name maps to a WorkflowAttributes constant.
	 */
	private final EnumSet<WorkflowAttributes> sourceAttributesEnumSet =  
			EnumSet.of(WorkflowAttributes.SOURCE_OWNER_NAME,
								  WorkflowAttributes.TARGET_PREFIX_NAME,
								  WorkflowAttributes.SOURCE_OVERRIDE,
								  WorkflowAttributes.TRUNCATE_TRGT_TABLES,
								  WorkflowAttributes.UPDATE_STRATEGY,
								  WorkflowAttributes.TARGET_LOAD_TYPE,
								  WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION,
								  WorkflowAttributes.PRE_SQL,
								  WorkflowAttributes.POST_SQL,
								  WorkflowAttributes.TARGET_PRE_SQL,
								  WorkflowAttributes.TARGET_POST_SQL,
								  WorkflowAttributes.OPTIMIZER_HINT,
								  WorkflowAttributes.SOURCE_CONNECTION_FILENAME,
								  WorkflowAttributes.TARGET_CONNECTION_FILENAME,
								  WorkflowAttributes.COLUMN_DELIMITER,
                                  WorkflowAttributes.ROW_SEPARATOR
				);
	
	/**
	 * Workflow-wide settings from the caller. MASKING_TYPE is read here when choosing the JDBC
	 * schema, and the whole map is passed to removeExtraPorts.
	 */
	private Map<WorkflowAttributes, String> globalProperties;
	
	public UpdateEntityGraphFromControl(Map<WorkflowAttributes, String> globalProperties) {
		this.globalProperties = globalProperties;
	}

	/**
	 * Example of the level order: the global level sets PRE_SQL to "A" and the source control for
	 * DB1/S1 sets it to "B". Vertex DB1/S1 ends with "B", while the other DB1 vertices keep "A"
	 * unless their DBD control sets it too.
	 */
	public void updateFromControl(String pathToControlXML, ScopeXMLToEntityGraph scopeXMLToEntityGraph) throws Exception
	{
		EntityGraph graph = scopeXMLToEntityGraph.getEntityGraph();
		XmlControlGlobal controlGlobal = null;
		XmlParser scopeParser = new XmlParser(pathToControlXML);
		XmlParsedElement element = null;
		// Only the first GLOBALCONTROL element is used. UNKNOWN elements are skipped and EOF
		// or a null element ends the scan. Read and parse errors stop the update.
		while ((element = scopeParser.getNextElement()) != null && !element.context.name().equals(ContextEnum.EOF.name()))
		{
			// Contexts are compared by enum name, so a match depends only on the constant's name.
			if (element.context.name().equals(ContextEnum.UNKNOWN.name()))
			{
				continue;
			}
			else if (element.context.name().equals(ContextEnum.GLOBALCONTROL.name()))
			{
				controlGlobal = TypeCaster.getGlobalControl(element);
				break;
			}
		}
		if (controlGlobal != null)
		{
			// Both lookup maps are built from the full vertex list before any control entry is
			// applied. If two vertices share a qualified name, the later one wins.
			Map<String, SourceVertex> sourceNamesMap = new HashMap<String, SourceVertex>();		// Map of qualified names to corresponding SVs
			// A vertex set is created the first time a DBD name is seen, so every key maps to a
			// non-empty set.
			Map<String, Set<SourceVertex>> dbdNamesMap = new HashMap<String, Set<SourceVertex>>();	// Map of dbd names to SVs

			for(SourceVertex sv : graph.getVertices())
			{
				sourceNamesMap.put(sv.getQualifiedName(), sv);
				if(dbdNamesMap.get(sv.getDBDName()) == null){
					Set<SourceVertex> sourceVertices = new HashSet<SourceVertex>();
					dbdNamesMap.put(sv.getDBDName(), sourceVertices);
				}
				dbdNamesMap.get(sv.getDBDName()).add(sv);
			}

			// The default runs before the global attributes are applied.
			// ALLOW_PUSH_DOWN_OPTIMIZATION is in the whitelist, so any control level can override
			// the "true" default.
			for(SourceVertex sv : graph.getVertices())
			{
				initDefaults(sv);
				updateSourceAttributes(sv, controlGlobal.getATTRIBUTE(), controlGlobal.getCONNECTION());
			}

			// A DBD control with no matching vertices is skipped along with all its source
			// controls. Otherwise every vertex of that DBD is updated before its source controls
			// narrow the settings further.
			if(controlGlobal.getDBDCONTROL() != null){
				for(XmlControlDBD controlDBD : controlGlobal.getDBDCONTROL())
				{
					if(dbdNamesMap.get(controlDBD.getNAME()) == null)
						continue;
					for(SourceVertex sv : dbdNamesMap.get(controlDBD.getNAME()))
					{
						updateSourceAttributes(sv, controlDBD.getATTRIBUTE(), controlDBD.getCONNECTION());
					}	
					if(controlDBD.getSOURCECONTROL() != null){
						for(XmlControlSource controlSource : controlDBD.getSOURCECONTROL())
						{
							// The key comes from the static getQualifiedName, which must build the
							// same string as the instance method used to fill sourceNamesMap. A
							// source control that resolves to no vertex is skipped.
							SourceVertex sv = sourceNamesMap.get(SourceVertex.getQualifiedName(controlDBD.getNAME(), controlSource.getNAME()));

							if(sv == null)
								continue;
							updateSourceAttributes(sv, controlSource.getATTRIBUTE(), controlSource.getCONNECTION());
							// Partitioning is applied only to isolated sources with no cascade or multi-table rule
							if (sv.outGoingEdgeVertexMap.isEmpty() && sv.inComingEdgeVertexMap.isEmpty() 
									&& sv.referringCascadeVertexMap.isEmpty())
							{
								// Scans every vertex's cascade map for this exact vertex object
								// (identity, not equals). A vertex that is only the target of a
								// cascade still counts as linked.
								boolean hasIncomingCascadeReference = false;
								for (SourceVertex csv : graph.getVertices())
								{
									for (SourceVertex vertex : csv.referringCascadeVertexMap.values())
									{
										if (vertex == sv)
											hasIncomingCascadeReference = true;
									}
								}
								// A mask unit that references more than one source vertex ties
								// this source to another table.
								boolean has2tableAdvancedRule = false;
								for (DataMaskUnit unit : sv.referringDataMaskingUnits)
								{
									if (unit.getSourceVerticesReference().size() > 1)
										has2tableAdvancedRule = true;
								}
								// When either link is found, the empty branch leaves xmlPartition
								// as it was.
								if (hasIncomingCascadeReference || has2tableAdvancedRule);
								else {
									// The partition is copied as given, so a missing PARTITION
									// element overwrites any earlier value with null.
									sv.xmlPartition = controlSource.getPARTITION();
								}
							}
						}
					}
				}
			}

			// Both steps use lookup maps built by ScopeXMLToEntityGraph, and they run only when a
			// GLOBALCONTROL element was found.
			updateDictionaryParameters(controlGlobal, scopeXMLToEntityGraph.getDictionaryToDataPortMap());
			updateSessionProperties(controlGlobal,
					scopeXMLToEntityGraph.getSourceFieldToDataPortMap(), scopeXMLToEntityGraph.getAdvAssignmentToDataMaskUnitMap());
		}
		// From here on the steps run even without a control element. Expression translation reads
		// the SOURCE_CONNECTION_DATABASE_TYPE values set above, and the shuffle step reads
		// SOURCE_OWNER_NAME, so this order must be kept.
		UpdateEntityGraphForInplaceMasking.removeExtraPorts(graph, globalProperties);
		UpdateEntityGraphSteps.toUpdateSourceOwnerName(graph);
		
		updateExpressionTranslations(graph);
		
		updateDictionaryNameForShuffle(graph);
	}	

	/**
	 * Stores the string "true", not a Boolean, as every property value is a String.
	 */
	private void initDefaults(SourceVertex sv){
		sv.properties.put(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION, String.valueOf(true));
	}
	
	/**
	 * Called once per control level for a vertex. A null attribute or connection list means that
	 * level changes nothing of that kind. Attributes are applied before connections, so an owner
	 * or prefix name set at the same level is already visible when the JDBC schema is chosen
	 * below.
	 */
	private void updateSourceAttributes(SourceVertex sv, List<XmlControlAttribute> attributes, List<XmlConnection> connections) throws Exception
	{
		if (attributes != null)
		{
			for (XmlControlAttribute attr: attributes) {
				WorkflowAttributes wAttr = null;
				// Names with no WorkflowAttributes mapping (null) and names outside the whitelist
				// are both skipped.
				if ((wAttr = WorkflowAttributes.getEnumForXmlName(attr.getNAME())) != null && sourceAttributesEnumSet.contains(wAttr))
				{
					String val = attr.getVALUE();
					// The flag is compared case-insensitively with "True" on the literal side, so
					// a null or any other flag leaves the value as given. Encrypted attribute
					// values are stored decrypted.
					if ("True".equalsIgnoreCase(attr.getISENCRYPTED()))
						val = PDMDSStringEncryptorUtil.decrypt(val);
					sv.properties.put(wAttr, val);
				}
			}
		}
		if (connections != null)
		{
			for (XmlConnection connection: connections)
			{
				// The connection's CONTEXT string picks which group of properties is written.
				TDMConnectionTypeEnum connectionType =  TDMConnectionTypeEnum.getEnumForName(connection.getCONTEXT());
				switch (connectionType) {
				case SOURCE:
						sv.properties.put(WorkflowAttributes.SOURCE_CONNECTION_TYPE, connection.getTYPE());
						sv.properties.put(WorkflowAttributes.SOURCE_CONNECTION, connection.getVALUE());
						sv.properties.put(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
						sv.properties.put(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_SUBTYPE, connection.getDATABASESUBTYPE());
					break;
				case TARGET:
						sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_TYPE, connection.getTYPE());
						sv.properties.put(WorkflowAttributes.TARGET_CONNECTION, connection.getVALUE());
						sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
						sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_SUBTYPE, connection.getDATABASESUBTYPE());
				
						// JDBC details are handled only for TARGET connections.
						XmlJDBCConnection jdbcConnection = null;
						if ((jdbcConnection = connection.getJDBCCONNECTION()) != null)
						{
							sv.properties.put(WorkflowAttributes.JDBC_DRIVER, jdbcConnection.getDRIVER());
							// The opposite of attributes: the JDBC password is always stored
							// encrypted. A password already flagged as encrypted is kept, and any
							// other is encrypted here.
							String password = jdbcConnection.getPASSWORD();
							if ("True".equalsIgnoreCase(jdbcConnection.getISPASSWORDENCRYPTED()))
								;
							else 
								password = PDMDSStringEncryptorUtil.encrypt(password);
							sv.properties.put(WorkflowAttributes.JDBC_PASSWORD, password);
							sv.properties.put(WorkflowAttributes.JDBC_URL, jdbcConnection.getURL());
							sv.properties.put(WorkflowAttributes.JDBC_USER_NAME, jdbcConnection.getUSERNAME());
							// The schema is reset first, so a missing prefix or owner name leaves
							// an empty string rather than a schema from an outer level.
							sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, "");
											
							// With MASKING_TYPE "Instream" the schema is TARGET_PREFIX_NAME, or
							// empty if that is not set. Otherwise it starts as the source's owner
							// name and is replaced by SOURCE_OWNER_NAME when present. Example:
							// owner "HR" and SOURCE_OWNER_NAME "HR2" give "HR2".
							if (("Instream".equalsIgnoreCase(globalProperties.get(WorkflowAttributes.MASKING_TYPE))))
							{
								String prefixName = sv.properties.get(WorkflowAttributes.TARGET_PREFIX_NAME);
								if (prefixName != null)
								{
										sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, prefixName);
								}
							}
							else {
								sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, sv.xmlSource.getOWNERNAME());
								
								String prefixName = sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME);
								if (prefixName != null)
								{
										sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, prefixName);
								}
							}
							
								
						}
						else {
							// A TARGET connection without a JDBC block clears all five JDBC
							// properties, wiping JDBC details set by an outer level.
							sv.properties.put(WorkflowAttributes.JDBC_DRIVER, "");
							sv.properties.put(WorkflowAttributes.JDBC_PASSWORD, "");
							sv.properties.put(WorkflowAttributes.JDBC_URL, "");
							sv.properties.put(WorkflowAttributes.JDBC_USER_NAME, "");
							sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, "");
						}
						break;	
				// Unlike SOURCE and TARGET, STAGING records no database subtype.
				case STAGING:
					sv.properties.put(WorkflowAttributes.STAGING_CONNECTION_TYPE, connection.getTYPE());
					sv.properties.put(WorkflowAttributes.STAGING_CONNECTION, connection.getVALUE());
					sv.properties.put(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
					break;	
				case TERADATA_ODBC:
					sv.properties.put(WorkflowAttributes.TERADATA_ODBC_TYPE, connection.getTYPE());
					sv.properties.put(WorkflowAttributes.TERADATA_ODBC, connection.getVALUE());
					break;
				// Other contexts, such as STORAGE or DICTIONARY, are not vertex properties; they
				// are handled per port and per mask unit below.
				default:break;
				}		
			}
		}
	}
	
	/**
	 * For each control dictionary, only ports listed under its name in the map are touched. A port
	 * is updated only if its own DICTIONARY_NAME or DOMAIN_DIC_NAME matches, and it gets both
	 * groups if both match. The type is compared case-insensitively with "Relational" and "Flat
	 * File"; any other type adds nothing. The password is copied as it appears in the control
	 * file.
	 */
	@Deprecated
	private void updateDictionaryParameters(XmlControlGlobal controlGlobal, Map<String, Set<DataPort>> map) {
		List<XmlDictionary> dictionaries = controlGlobal.getDICTIONARY();
		for(XmlDictionary dictionary : dictionaries){
			String dicName = dictionary.getNAME();
			String dicType = dictionary.getTYPE();
			if(map.containsKey(dicName)){
				Set<DataPort> dataPorts = map.get(dicName);
				for(DataPort dataPort : dataPorts){
					// Being listed in the map is not enough: the port's own parameter must name
					// this dictionary.
					if(dicName.equals(dataPort.getParamMap().get(MaskingParameter.DICTIONARY_NAME))){
						if(dicType.equalsIgnoreCase("Relational")){
							dataPort.addProperty(MaskingParameter.DICTIONARY_DATASOURCE, dictionary.getDATASOURCE());
							dataPort.addProperty(MaskingParameter.DICTIONARY_OWNER, dictionary.getOWNER());
							dataPort.addProperty(MaskingParameter.DICTIONARY_USER, dictionary.getUSER());
							dataPort.addProperty(MaskingParameter.DICTIONARY_PASSWORD, dictionary.getPASSWORD());
						} else if(dicType.equalsIgnoreCase("Flat File")){
							dataPort.addProperty(MaskingParameter.FILE_ENCODING, dictionary.getFILEENCODING());
							dataPort.addProperty(MaskingParameter.FILE_LOCALE, dictionary.getFILELOCALE());
						}
					}
					
					// Same type check as above, but it fills the domain-dictionary parameters.
					if(dicName.equals(dataPort.getParamMap().get(MaskingParameter.DOMAIN_DIC_NAME))){
						if(dicType.equalsIgnoreCase("Relational")){
							dataPort.addProperty(MaskingParameter.DOMAIN_DICTIONARY_DATASOURCE, dictionary.getDATASOURCE());
							dataPort.addProperty(MaskingParameter.DOMAIN_DICTIONARY_OWNER, dictionary.getOWNER());
							dataPort.addProperty(MaskingParameter.DOMAIN_DICTIONARY_USER, dictionary.getUSER());
							dataPort.addProperty(MaskingParameter.DOMAIN_DICTIONARY_PASSWORD, dictionary.getPASSWORD());
						} else if(dicType.equalsIgnoreCase("Flat File")){
							dataPort.addProperty(MaskingParameter.DOMAIN_FILE_ENCODING, dictionary.getFILEENCODING());
							dataPort.addProperty(MaskingParameter.DOMAIN_FILE_LOCALE, dictionary.getFILELOCALE());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Connections are applied at the global, DBD, source and source-field levels, then at the
	 * advanced-assignment level, in that order. Global connections reach every port in the field
	 * map, plus every advanced-assignment mask unit and its masking ports. Mask units are written
	 * at two points: global writes cannot replace a connection a unit already has, while
	 * assignment-level writes always do.
	 */
	private void updateSessionProperties(XmlControlGlobal controlGlobal,
										LevelHashMap<DataPort> sourceFieldToDataPortMap,
										Map<String, DataMaskUnit> advAssignmentToDataMaskUnitMap) {
		List<XmlConnection> connections = null;
		connections = controlGlobal.getCONNECTION();
		// Get GLOBAL level connection 
		for(XmlConnection connection: connections) {
			// Every port known to the field map, whatever its DBD or source.
			for(DataPort dataPort : sourceFieldToDataPortMap.getAllValues()) {
				addConnectionToDataPort(connection, dataPort);		
			}
			for(String ruleName : advAssignmentToDataMaskUnitMap.keySet()) { 
				DataMaskUnit dataMaskUnit = advAssignmentToDataMaskUnitMap.get(ruleName);
				// With false, a global connection only fills a unit's connection kind that is
				// still unset.
				addConnectionToDataMaskUnit(connection, dataMaskUnit, false);
				for(DataPort dataPort : dataMaskUnit.getMaskingPorts()) {
					addConnectionToDataPort(connection, dataPort);		
				}
			}
		}
		//Get DBD level connection
		for(XmlControlDBD dbd : controlGlobal.getDBDCONTROL()) {
			connections = dbd.getCONNECTION();
			for(XmlConnection connection: connections) {
				// Only ports that belong to this DBD's sources.
				for(DataPort dataPort : sourceFieldToDataPortMap.getValuesFromDBD(dbd.getNAME())) {
					addConnectionToDataPort(connection, dataPort);
				}
			}
			for(XmlControlSource source : dbd.getSOURCECONTROL()) {
				connections = source.getCONNECTION();
				// Get source level connection 
				for(XmlConnection connection: connections) {
					for(DataPort dataPort : sourceFieldToDataPortMap.getValuesFromSource(dbd.getNAME(),source.getNAME())) {
						addConnectionToDataPort(connection, dataPort);
					}
				}
				for(XmlControlSourceField sourceField : source.getSOURCEFIELDCONTROL()) {
					connections = sourceField.getCONNECTION();
					// Get source field level connection 
					for(XmlConnection connection: connections) {
						// A field maps to one port, so the connection is added directly.
						addConnectionToDataPort(connection, sourceFieldToDataPortMap.getValueFromField(dbd.getNAME(), source.getNAME(), sourceField.getNAME()));
					}
				}
			}
		}
		// Get advanced assignment level connection
		for(XmlControlAdvancedAssignment advancedAssignment : controlGlobal.getASSIGNMENTCONTROL()) {
			// Mask units are found by the assignment's NAME, the same key used at the global
			// level.
			DataMaskUnit dataMaskUnit = advAssignmentToDataMaskUnitMap.get(advancedAssignment.getNAME());
			
			// Get assignment connection
			for(XmlConnection connection: advancedAssignment.getCONNECTION()) {
				// With true, the assignment's own connection replaces any value already on the
				// unit.
				addConnectionToDataMaskUnit(connection, dataMaskUnit, true);
				for(DataPort dataPort : dataMaskUnit.getMaskingPorts()) {
					addConnectionToDataPort(connection, dataPort);		
				}
			}
			
			// Get Assignment Port
			Map<String, DataPort> dataPortMap = new HashMap<String, DataPort>();
			for(DataPort dataPort : dataMaskUnit.getMaskingPorts()) {
				dataPortMap.put(dataPort.getName(), dataPort);
			}
			
			for (XmlControlAssignmentPort assignmentPort : advancedAssignment.getASSIGNMENTPORTCONTROL()) {
				String portName = assignmentPort.getNAME();
				DataPort dataPort = dataPortMap.get(portName);
				for(XmlConnection connection : assignmentPort.getCONNECTION()) {
					addConnectionToDataPort(connection, dataPort);
				}
			}
		}
	}
	
	/**
	 * For a SHUFFLE port, a SOURCE connection fills the dictionary connection properties and a
	 * DICTIONARY connection is ignored. For any other port it is the reverse, so each port takes
	 * its dictionary connection from only one context. STORAGE and EMAIL_DICTIONARY apply to every
	 * port. TARGET, LOOKUP and other contexts are ignored for ports.
	 */
	private void addConnectionToDataPort(XmlConnection connection, DataPort dataPort) {
		TDMConnectionTypeEnum connectionType = TDMConnectionTypeEnum.getEnumForName(connection.getCONTEXT());
		switch (connectionType) {
			case SOURCE:
				if(dataPort.getMaskingType() == MaskingTechniqueType.SHUFFLE) {
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION, connection.getVALUE());
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_TYPE, connection.getTYPE());
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				}
				break;
			case STORAGE:
				dataPort.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION, connection.getVALUE());
				dataPort.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION_TYPE, connection.getTYPE());
				dataPort.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				break;
			case DICTIONARY:
				if(dataPort.getMaskingType() != MaskingTechniqueType.SHUFFLE) {
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION, connection.getVALUE());
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_TYPE, connection.getTYPE());
				dataPort.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				}
				break;
			case EMAIL_DICTIONARY:
				dataPort.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION, connection.getVALUE());
				dataPort.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_TYPE, connection.getTYPE());
				dataPort.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				break;
			default:
			break;
		}
	}
	
	// An already set connection is replaced only when overridable is true
	private void addConnectionToDataMaskUnit(XmlConnection connection, DataMaskUnit dataMaskUnit, boolean overridable) {
		TDMConnectionTypeEnum connectionType = TDMConnectionTypeEnum.getEnumForName(connection.getCONTEXT());
		// Only the main connection key is checked. Its TYPE and DATABASE_TYPE companions are
		// written or skipped together with it. Example: a unit that already has STORAGE_CONNECTION
		// "c1" keeps it against a global "c2", and a later assignment-level "c3" replaces it.
		Map<WorkflowAttributes, String> sessionPropertiesMap = dataMaskUnit.getSessionPropertiesMap();
		switch (connectionType) {
			case STORAGE:
				// When the connection is already set and not overridable, the empty branch keeps
				// all three existing values.
				if(!overridable && sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION) != null);
				else {
					dataMaskUnit.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION, connection.getVALUE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION_TYPE, connection.getTYPE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				}
				break;
			case DICTIONARY:
				if(!overridable && sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION) != null);
				else {
					dataMaskUnit.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION, connection.getVALUE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_TYPE, connection.getTYPE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				}
				break;
			case EMAIL_DICTIONARY:
				if(!overridable && sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION) != null);
				else {
					dataMaskUnit.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION, connection.getVALUE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_TYPE, connection.getTYPE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
				}
				break;
			// LOOKUP connections are recorded only on mask units, never on ports.
			case LOOKUP:
				if(!overridable && sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION) != null);
				else {
					dataMaskUnit.addSessionProperty(WorkflowAttributes.LOOKUP_CONNECTION, connection.getVALUE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.LOOKUP_CONNECTION_DATABASE_TYPE, connection.getDATABASETYPE());
					dataMaskUnit.addSessionProperty(WorkflowAttributes.LOOKUP_CONNECTION_TYPE, connection.getTYPE());
				}
				break;
			default:
			break;
	}
}

	/**
	 * Only criteria with a null type carry an expression to translate. The target type is
	 * SOURCE_CONNECTION_DATABASE_TYPE, replaced by SOURCE_CONNECTION_DATABASE_SUBTYPE when that is
	 * non-blank (a subtype of "  " keeps the type). The other argument is the source's own
	 * DATABASETYPE. Translation must finish before updateEntityCriteria merges expressions.
	 */
	private void updateExpressionTranslations(EntityGraph entityGraph) throws MapgenException
	{
		ExpressionTranslator expressionTranslator = new ExpressionTranslator();
		
		for (SourceVertex vertex: entityGraph.getVertices())
		{
			for (Criteria criteria: vertex.criterias)
			{
				if (criteria.getCriteriaType() == null)
				{
					DataSourceType dataSourceType = DataSourceType.fromSourceTargetTypeString(vertex.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE));
					String dataSourceSubType = vertex.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_SUBTYPE);
					if (dataSourceSubType != null && !dataSourceSubType.trim().isEmpty()) {
						dataSourceType = DataSourceType.fromSourceTargetTypeString(dataSourceSubType);
					}
					DataSourceType sourceDataSourceType = DataSourceType.fromSourceTargetTypeString(vertex.xmlSource.getDATABASETYPE());

					criteria.setExpression(expressionTranslator.translateExpression(criteria.getExpression(), dataSourceType, sourceDataSourceType));
				}
			}
		}
		updateEntityCriteria(entityGraph);
	}

	// Merges all criteria of a source into a single criteria joined with AND
	private Criteria unifySourceCriteria (SourceVertex vertex)
	{
		// Expressions of null-type criteria are joined with " AND ". The first one is taken as is,
		// and later blank ones are dropped. Example: "A", "" and "B" give "A AND B". Only
		// null-type criteria clear firstIteration, so typed criteria never count as the first.
		String expression = null;
		Criteria sourceCriteria = null;
		boolean firstIteration = true;
		for (Criteria criteria: vertex.criterias)
		{
			// The merged criteria takes its entity, DBD and source names from the first criteria
			// in the list. The source name is passed for both of the last two constructor
			// arguments.
			if (sourceCriteria == null)
				sourceCriteria = new Criteria(criteria.getEntityName(),
											  criteria.getDbdName(),
											  criteria.getSourceName(),
											  criteria.getSourceName());
			if (criteria.getCriteriaType() == null)
			{
				if (firstIteration) {
					expression = criteria.getExpression();
					firstIteration = false;
					continue;
				}
				if (criteria.getExpression() != null && !criteria.getExpression().trim().isEmpty())
				{
					expression += " AND "+criteria.getExpression();
				}
			}
			else {
				// A typed criteria contributes only its type and LimitK; if there are several, the
				// last one wins. Its expression is not merged.
				sourceCriteria.setCriteriaType(criteria.getCriteriaType());
				sourceCriteria.setLimitK(criteria.getLimitK());
			}
		}
		// The vertex's list is replaced by the single merged criteria. For an empty list, nothing
		// changes and null is returned.
		if (vertex.criterias != null && vertex.criterias.size() > 0)
		{
			sourceCriteria.setExpression(expression);
			vertex.criterias = new ArrayList<Criteria>();
			vertex.criterias.add(sourceCriteria);
		}
		return sourceCriteria;
	}
	
	/**
	 * Fills a map from criteria name to Criteria for updateCECC, which resolves names in each
	 * entity's criteria expression. An entity without criteria gets a generated expression that
	 * ANDs source names, while the map is keyed by getCriteriaName, so the two names must agree
	 * for lookups to succeed. Example: sources S1 (two criteria), S2 (none) and S3 (one) give "S1
	 * AND S3", with S1's criteria merged into one.
	 */
	private void updateEntityCriteria(EntityGraph graph) throws InvalidBooleanExpression {
	
		Map<String, Criteria> expCriteriaMap = new HashMap<String, Criteria>();
		for(XmlEntity entity : graph.getEntityList())
		{
			if(entity.getENTITYCRITERIA() == null || entity.getENTITYCRITERIA().trim().isEmpty())
			{
				// No entity criteria given: combine the source criteria with AND
				String criteria = "";
				for(SourceVertex vertex : getVertices(graph, entity))
				{
					// Sources with no criteria are left out of both the generated expression and
					// the map.
					if(vertex.criterias.size() == 0)
						continue;
					Criteria sourceCriteria = unifySourceCriteria(vertex);
					expCriteriaMap.put(sourceCriteria.getCriteriaName(), sourceCriteria);
					
					if(!criteria.isEmpty())
						criteria = criteria.concat(" AND ");
					criteria = criteria.concat(vertex.getSourceName());
				}
				entity.setENTITYCRITERIA(criteria);
			}
			else {
					// When an entity supplies its own expression, each criteria is stored
					// unmerged. The map is shared by all entities, so a repeated criteria name
					// keeps the later one.
					for(SourceVertex vertex : getVertices(graph, entity))
					{
						for(Criteria criteria : vertex.criterias){
							expCriteriaMap.put(criteria.getCriteriaName(), criteria);
						}
					}
			}
		}
		
		updateCECC(graph, expCriteriaMap);
	}
	
	
	/**
	 * Each entity's criteria string is parsed. A plain String means a single name, which becomes
	 * an AND node with that one criteria as its child. A BooleanExpression is built into a tree by
	 * create, using the same map.
	 */
	private void updateCECC(EntityGraph graph, Map<String, Criteria> expCriteriaMap) throws InvalidBooleanExpression {
		List<CombiningEntityCriteriaComponent> combiningECC = new ArrayList<CombiningEntityCriteriaComponent>();
		for(XmlEntity xmlEntity : graph.getEntityList()) {
			Object exp = BooleanExpression.parseBooleanExpression(xmlEntity.getENTITYCRITERIA());
			
			
			CombiningEntityCriteriaComponent cecc = null;
			if(exp instanceof String) {
					cecc = new CombiningEntityCriteriaComponent(EntityCriteriaComponent.EntityCriteriaComponentType.AND);
					cecc.addChild(expCriteriaMap.get((String) exp));
					// The parsed expression is printed to standard output.
					System.out.println(exp);
			}
			else if(exp instanceof BooleanExpression) {
				cecc = CombiningEntityCriteriaComponent.create((BooleanExpression) exp, expCriteriaMap);
				System.out.println(((BooleanExpression) exp).getBooleanExpressionAsString());
			}
			combiningECC.add(cecc);
		}
		CombiningEntityCriteriaComponent finalCECC = null;
		// Three entities give a root AND with three children, one entity's node is used directly,
		// and no entities give an AND with no children.
		if(combiningECC.size() != 1) {
			finalCECC = new CombiningEntityCriteriaComponent(EntityCriteriaComponent.EntityCriteriaComponentType.AND);
			for(CombiningEntityCriteriaComponent c : combiningECC) {
				finalCECC.addChild(c);
			}
		} else {
			finalCECC = combiningECC.get(0);
		}
		// The combined criteria tree is stored on the graph.
		graph.cECC = finalCECC;
	}
	
	/**
	 * Qualifies the DICTIONARY_NAME of relational shuffle ports with the vertex's non-blank
	 * SOURCE_OWNER_NAME. Example: owner "HR" and dictionary "EMP" give "HR.EMP". The name is
	 * rewritten in place, so running this step twice on the same graph would add the prefix twice.
	 */
	private void updateDictionaryNameForShuffle(EntityGraph graph) {
		for(SourceVertex vertex : graph.getVertices()) {
			for(DataMaskUnit dataMaskUnit : vertex.referringDataMaskingUnits) {
				for(DataPort maskingPort : dataMaskUnit.getMaskingPorts()) {
					if(maskingPort.getMaskingType() == MaskingTechniqueType.SHUFFLE && 
							("True").equalsIgnoreCase(maskingPort.getParamMap().get(MaskingParameter.IS_RELATIONAL_TABLE))) {

						String sourceName = maskingPort.getParamMap().get(MaskingParameter.DICTIONARY_NAME);
						String ownerName = vertex.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME);
						if(ownerName != null && ! ownerName.trim().isEmpty()) {
							maskingPort.getParamMap().put(MaskingParameter.DICTIONARY_NAME, ownerName+"."+sourceName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A linear scan by DBD and source name that returns the first match, or null when no vertex
	 * matches.
	 */
	private SourceVertex getVertex(EntityGraph graph, String dbdName, String sourceName)
	{
		for(SourceVertex vertex : graph.getVertices())
		{
			if (vertex.getDBDName().equals(dbdName) && vertex.getSourceName().equals(sourceName))
				return vertex;
		}
		return null;
	}

	/**
	 * Returns one element per ENTITYSOURCE, in entity order, each found by a full scan, so the
	 * cost grows with sources times vertices.
	 */
	private List<SourceVertex> getVertices(EntityGraph graph, XmlEntity entity)
	{
		List<SourceVertex> vertices = new ArrayList<SourceVertex>();
		for(XmlEntitySource source : entity.getENTITYSOURCE())
		{
			vertices.add(getVertex(graph, source.getDBDNAME(), source.getSOURCE()));
		}
		return vertices;
	}

}
