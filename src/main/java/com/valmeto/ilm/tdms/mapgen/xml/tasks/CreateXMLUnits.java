/*
 * Splits a scope XML into per-unit XML files under <cacheDir>/<planName>/ and returns a PlanUnit
 * that lists those files and holds the plan's global properties. create reads the control XML into
 * the plan's property map first, because the grouping step reads its table-per-workflow limit from
 * that map. The first parse of the scope file joins related tables into "_C_UNIT_" groups and
 * gives each remaining table an "_NC_UNIT_" name. Later parses copy each element into the file of
 * its table's unit. The field planName is set during the first parse and is then used for every
 * unit name and path. Properties found while writing are kept in the second field and copied into
 * the plan's map at the end.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.pdmds.xmlmodel.scope.ObjectFactory;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignmentField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConnection;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConstraint;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlAttribute;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlGlobal;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlJDBCConnection;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMappingParameter;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPlan;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.NativeQualifiedType;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.constants.TDMConnectionTypeEnum;
import com.valmeto.ilm.tdms.mapgen.exceptions.AccessDenialException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.CacheDirUtils;
import com.valmeto.ilm.tdms.mapgen.utils.GraphUtils;
import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.TypeCaster;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.services.ObjXMLWriter;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlParser;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

public class CreateXMLUnits {
    
    /**
     * Set from the PLAN element during the first scope parse, with non-word characters replaced.
     * Unit names and the cache folder path are built from it.
     */
    private String planName;
    
    /**
     * Filled while the scope elements are rewritten, for example ENABLE_HIGH_PRECISION. create
     * copies these entries over the control values after processing. The map is an instance field,
     * so entries remain for later create calls on the same object.
     */
    private HashMap<WorkflowAttributes, String> dynamicallyEvaluatedGlobalProperties = new HashMap<WorkflowAttributes, String>();

    /**
     * this method generates the tableGroup map and, as it iterates through the scope.xml,
     * it also fills multiGroupToTableName
     * @param xmlPath
     * @param planUnit
     * @param multiGroupToTableName
     */
    private LinkedHashMap<String, String> createTableGroupsMap(String xmlPath, PlanUnit planUnit, Map<String, Set<String>> multiGroupToTableName)
	    throws IOException, XMLStreamException, JAXBException {
	XmlParser xmlParser = new XmlParser(xmlPath);
	XmlParsedElement xpe = xmlParser.getNextElement();
	LinkedHashMap<String, String> tableGroup = new LinkedHashMap<>();
	int cnt = 0;
	// Each pair links two table names of the form "DBD.NAME". The linked set drops repeated pairs
	// and keeps them in the order they were first seen.
	LinkedHashSet<Pair<String, String>> totalVertices = new LinkedHashSet<>();
	// Starts with every SOURCE table. Tables that fall into a connected group are removed below,
	// so the tables left over get the unconnected unit names.
	Set<String> allTables = new LinkedHashSet<>();
	while (!xpe.context.name().equals(ContextEnum.EOF.name())) {
	    if (xpe.context.name().equals(ContextEnum.SOURCE.name())) {
		XmlSource xmlSource = TypeCaster.getSource(xpe);
		String sourceName = xmlSource.getDBDNAME() + "." + xmlSource.getNAME();
		allTables.add(sourceName);
		if (xmlSource.getSOURCEGROUP() != null && !xmlSource.getSOURCEGROUP().isEmpty()) {
		    String tableName = xmlSource.getDBDNAME() + "." + xmlSource.getNAME();
		    // Only the first source group of a source is used.
		    String groupName = xmlSource.getSOURCEGROUP().get(0).getNAME();
		    if (multiGroupToTableName.get(groupName) == null) {
			Set<String> sourceSet = new HashSet<>();
			multiGroupToTableName.put(groupName, sourceSet);
		    }
		    multiGroupToTableName.get(groupName).add(tableName);
		}
		for (XmlSourceField xmlField : xmlSource.getSOURCEFIELD()) {
		    // A field with a non-blank referenced cascade field links the referenced table to the
		    // table that owns the field.
		    if (xmlField.getREFERENCEDCASCADEFIELD() != null
			    && !xmlField.getREFERENCEDCASCADEFIELD().trim().isEmpty()) {
			Pair<String, String> constraintPair = new Pair<String, String>(
				xmlField.getREFCASCADEDBD() + "." + xmlField.getREFCASCADETABLE(), xmlSource.getDBDNAME() + "."
					+ xmlSource.getNAME());
			totalVertices.add(constraintPair);
		    }
		}
	    } else if (xpe.context.name().equals(ContextEnum.CONSTRAINT.name())) {
		XmlConstraint xmlConstraint = TypeCaster.getConstraint(xpe);
		// Only constraints whose type is "Foreign Key" (any case) link tables. Other constraint
		// types leave the tables unrelated.
		if (xmlConstraint.getTYPE().equalsIgnoreCase("Foreign Key")) {
		    Pair<String, String> constraintPair = new Pair<String, String>(xmlConstraint.getREFERENCEDDBD() + "."
			    + xmlConstraint.getREFERENCEDSOURCE(), xmlConstraint.getDBDNAME() + "."
			    + xmlConstraint.getSOURCE());
		    totalVertices.add(constraintPair);
		}
	    } else if (xpe.context.name().equals(ContextEnum.ADVANCEDASSIGNMENT.name())) {
		XmlAdvancedAssignment xmlAAsmt = TypeCaster.getAdvancedAssignment(xpe);
		List<XmlAdvancedAssignmentField> fieldList = xmlAAsmt.getASSIGNMENTFIELD();
		// Holds the distinct tables named by this assignment's fields. Fields without both a DBD
		// name and a source are ignored.
		Set<String> tableSet = new HashSet<>();
		for (XmlAdvancedAssignmentField assgmntField : fieldList) {
		    if (assgmntField.getDBDNAME() != null && !assgmntField.getDBDNAME().isEmpty()
			    && assgmntField.getSOURCE() != null && !assgmntField.getSOURCE().isEmpty()) {
			tableSet.add(assgmntField.getDBDNAME() + "." + assgmntField.getSOURCE());
		    }
		    // The size is checked after each field, so a pair is added only while exactly two
		    // distinct tables have been seen. If fields name A, B and then C, the pair of A and B
		    // is kept and C adds nothing. The order within the pair follows HashSet iteration.
		    if (tableSet.size() <= 2) {
			if (tableSet.size() == 2) {
			    String[] tables = tableSet.toArray(new String[0]);
			    Pair<String, String> constraintPair = new Pair<String, String>(tables[0], tables[1]);
			    totalVertices.add(constraintPair);
			}
		    }
		}
	    } else if (xpe.context.name().equals(ContextEnum.PLAN.name())) {
		XmlPlan xmlPlan = (XmlPlan) xpe.object;
		// Each run of non-word characters becomes one underscore, so "My Plan-1" becomes
		// "My_Plan_1".
		this.planName = xmlPlan.getNAME().replaceAll("[^\\w]+", "_");
	    }
	    xpe = xmlParser.getNextElement();
	}

	// add constraint between the tables, which are related to the same multigroup
	for (String group : multiGroupToTableName.keySet()) {
	    Set<String> tableNames = multiGroupToTableName.get(group);
	    Object[] tableNamesArr = tableNames.toArray();

	    // Chains the group's tables one after another, so {A, B, C} adds (A,B) and (B,C). That is
	    // enough to put all three in one connected group. A group with a single table adds no
	    // pair.
	    for (int i = 0; i < tableNamesArr.length - 1; i++) {
		totalVertices.add(new Pair<String, String>((String) tableNamesArr[i],(String) tableNamesArr[i + 1]));
	    }
	}

	LinkedHashSet<LinkedHashSet<String>> tableGroups = GraphUtils.getConnectedComponents(totalVertices);
	// The width is the number of digits in the group count. With 12 groups it is 2, so the third
	// group is named "<plan>_C_UNIT_03", because " 3" from the format has its space replaced by
	// "0".
	int maxLengthNamesPlusNumber = String.valueOf(tableGroups.size()).length();
	for (LinkedHashSet<String> tableGroup_ : tableGroups) {
	    cnt++;
	    for (String table : tableGroup_) {
		tableGroup.put(table,
			planName + "_C_UNIT_"
				+ String.format("%" + maxLengthNamesPlusNumber + "d", cnt).replaceAll(" ", "0"));
		// Tables that appear only through a reference, and not as a SOURCE, still get a connected
		// unit name. For them this removal does nothing.
		allTables.remove(table);
	    }
	}

	int i = 0;
	int tablesPerWorkflow;
	// max numbers of tables in one workflow
	if (planUnit.globalPropertiesMap.get(WorkflowAttributes.TABLES_PER_WORKFLOW) != null) {
	    // The value must parse as an integer and must be positive, because it divides the table
	    // index below.
	    tablesPerWorkflow = Integer.valueOf(planUnit.globalPropertiesMap.get(WorkflowAttributes.TABLES_PER_WORKFLOW));
	} else {
	    tablesPerWorkflow = MapgenGlobalConstants.TABLES_PER_WORKFLOW;
	}
	
	// Writes the default for parallel sessions into the plan's map when the control file gave
	// none. This is a side effect of building the groups.
	if(planUnit.globalPropertiesMap.get(WorkflowAttributes.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS) == null){
    	planUnit.globalPropertiesMap.put(WorkflowAttributes.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS, String.valueOf(MapgenGlobalConstants.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS));
	}


	for (String table : allTables) {
	    // Integer division fills each leftover unit up to the limit. With a limit of 3, the first
	    // three leftover tables get "_NC_UNIT_0" and the next three get "_NC_UNIT_1".
	    tableGroup.put(table, planName + "_NC_UNIT_" + (i++ / tablesPerWorkflow));
	}
	// Connected tables come first, group by group, then the leftover tables. The tables of one
	// unit are therefore adjacent, which the batching in processScopeXML relies on.
	return tableGroup;
    }

    /**
     * folder are created as : <cacheDir>/<planName>/<groupName>.xml
     * where data from different groups are written in their own respective files
     * 
     * Call this method from outside 
     * @param scopePath
     * @param controlPath
     * @param cacheDir
     */
    public PlanUnit create(String scopePath, String controlPath, String cacheDir) throws XMLStreamException,
	    JAXBException, IOException, AccessDenialException, SystemException {
	// The control properties must be loaded before the scope is processed, since the grouping step
	// reads TABLES_PER_WORKFLOW from this map.
	PlanUnit planUnit = new PlanUnit();
	addGlobalControlProperties(controlPath, planUnit);
	processScopeXML(scopePath, cacheDir, planUnit);
	// Applied last, so a value found while rewriting the scope overrides the same key from the
	// control file or the external properties.
	for (Map.Entry<WorkflowAttributes, String> propEntry : dynamicallyEvaluatedGlobalProperties.entrySet()) {
	    planUnit.globalPropertiesMap.put(propEntry.getKey(), propEntry.getValue());
	}
	return planUnit;
    }
    
    /**
     * Any failure, including decryption errors, is rethrown as IllegalStateException, so callers
     * see no checked exception from this method.
     */
    public void addGlobalControlProperties(String controlPath, PlanUnit planUnit) {
	try {
	    XmlParser xmlParser = new XmlParser(controlPath);
	    XmlParsedElement xpe = null;
	    // Parsing stops at a null element or at EOF, whichever comes first.
	    while (((xpe = xmlParser.getNextElement()) != null) && (!xpe.context.name().equals(ContextEnum.EOF.name()))) {
		if (xpe.context.name().equals(ContextEnum.UNKNOWN.name())) {
		    continue;
		} else if (xpe.context.name().equals(ContextEnum.GLOBALCONTROL.name())) {
		    XmlControlGlobal xmlControlGlobal = TypeCaster.getGlobalControl(xpe);
		    for (XmlControlAttribute xmlControlAttribute : xmlControlGlobal.getATTRIBUTE()) {
			String val = xmlControlAttribute.getVALUE();
			// An attribute flagged as encrypted ("True", any case) is decrypted before it is
			// stored. Other values are stored as read.
			if ("True".equalsIgnoreCase(xmlControlAttribute.getISENCRYPTED())) {
			    val = PDMDSStringEncryptorUtil.decrypt(val);
			}
			planUnit.globalPropertiesMap.put(WorkflowAttributes.getEnumForXmlName(xmlControlAttribute.getNAME()), val);
		    }
		    
		    // The global JDBC connection is the fallback. The first STAGING connection that has
		    // its own JDBC settings replaces it.
		    XmlJDBCConnection xmlJDBCConnection = xmlControlGlobal.getJDBCCONNECTION();
		    for(XmlConnection xmlConnection : xmlControlGlobal.getCONNECTION()){
			if(TDMConnectionTypeEnum.getEnumForName(xmlConnection.getCONTEXT()) == TDMConnectionTypeEnum.STAGING){
			    if(xmlConnection.getJDBCCONNECTION() != null){
				xmlJDBCConnection = xmlConnection.getJDBCCONNECTION();
				break;
			    }
			}
		    }
		    
		    if(xmlJDBCConnection != null){
			planUnit.globalPropertiesMap.put(WorkflowAttributes.MAPGEN_JDBC_DRIVER, xmlJDBCConnection.getDRIVER());
			planUnit.globalPropertiesMap.put(WorkflowAttributes.MAPGEN_JDBC_URL, xmlJDBCConnection.getURL());
			planUnit.globalPropertiesMap.put(WorkflowAttributes.MAPGEN_JDBC_USER_NAME, xmlJDBCConnection.getUSERNAME());
			String password = xmlJDBCConnection.getPASSWORD();
			// Plain passwords are encrypted here, and passwords already marked as encrypted are
			// kept as they are. The map therefore holds the password only in encrypted form.
			if(!"True".equalsIgnoreCase(xmlJDBCConnection.getISPASSWORDENCRYPTED())){
			    password = PDMDSStringEncryptorUtil.encrypt(password);
			}
			planUnit.globalPropertiesMap.put(WorkflowAttributes.MAPGEN_JDBC_PASSWORD, password);
		    }
		}
	    }
	    
	    // External properties are applied after the control file, so a key that names a
	    // WorkflowAttributes constant and has a non-null value overrides the control value.
	    for(Object enumName : MapgenGlobalConstants.extProps.keySet()){
		if(WorkflowAttributes.getEnumForEnumName((String) enumName) != null && MapgenGlobalConstants.extProps.get(enumName) != null){
		    planUnit.globalPropertiesMap.put(WorkflowAttributes.getEnumForEnumName((String) enumName), (String) MapgenGlobalConstants.extProps.get(enumName));
		}
	    }
	    
	    // Defaults are filled in only when neither the control file nor the external properties
	    // set these keys.
	    if(planUnit.globalPropertiesMap.get(WorkflowAttributes.LOCALE_CODE) == null){
		planUnit.globalPropertiesMap.put(WorkflowAttributes.LOCALE_CODE, "en_US");
	    }
	    
	    if(planUnit.globalPropertiesMap.get(WorkflowAttributes.SQL_JOIN_TYPE) == null){
		planUnit.globalPropertiesMap.put(WorkflowAttributes.SQL_JOIN_TYPE, "EXISTS");
	    }
	    
	} catch (IOException e) {
	    throw new IllegalStateException(e);
	} catch (XMLStreamException e) {
	    throw new IllegalStateException(e);
	} catch (JAXBException e) {
	    throw new IllegalStateException(e);
	} catch (Exception e) {
	    throw new IllegalStateException(e);
	}
    }    

    private void processScopeXML(String scopePath, String cacheDir, PlanUnit planUnit) throws XMLStreamException, JAXBException,
	    IOException, AccessDenialException, SystemException {
	Map<String, Set<String>> multiGroupToTableNameMap = new HashMap<>();
	// Also sets planName, which the cache calls and unit paths below need.
	LinkedHashMap<String, String> tableGrpMap = createTableGroupsMap(scopePath, planUnit, multiGroupToTableNameMap);

	Set<Pair<String, String>> unitXMLs = new LinkedHashSet<>();

	String tableName = "";
	String groupName = "";
	Map<String, String> batchTableGrpMap;

	// The plan's cache folder is removed and then created again, so unit files from an earlier run
	// do not remain.
	CacheDirUtils.removePlanFromCache(cacheDir, planName);
	CacheDirUtils.createPlanInCache(cacheDir, planName);

	batchTableGrpMap = new LinkedHashMap<>();

	int count = 0;
	int advAssignmentCount = 0;
	Map<String, XmlMultiGroup> multiGroups = new HashMap<>();
	// Once at least 10000 tables have been collected and the next table belongs to another unit,
	// or the last table is reached, the whole scope file is parsed again and only elements of the
	// tables in the current batch are written. Tables are taken in map order, where the tables of
	// one unit are adjacent, so a unit is never split across passes.
	List<String> tableKeys = new ArrayList<String>(tableGrpMap.keySet());
	for (String key : tableKeys) {
	    // Pairs each unit name with its file path. Because the set keeps one pair per unit, a unit
	    // with many tables is listed once.
	    unitXMLs.add(new Pair<>(tableGrpMap.get(key), cacheDir + File.separatorChar + planName + File.separator + tableGrpMap.get(key) + ".xml"));

	    // count is incremented in the test, so tableKeys.get(count) is the next key. That lookup
	    // runs only when the current key is not the last, because the first test short-circuits.
	    // With a limit of 3 and keys A, B in unit U1 and C, D in U2: at C the batch reaches 3 but
	    // D is in the same unit, so the loop continues. D is the last key, so A to D are written
	    // in one pass.
	    if ((tableGrpMap.size() == ++count) || (batchTableGrpMap.size() + 1 >= MapgenGlobalConstants.MAX_PARALLEL_WRITERS
		    && !tableGrpMap.get(tableKeys.get(count)).equals(tableGrpMap.get(key)))) {
		batchTableGrpMap.put(key, tableGrpMap.get(key));
	    } else {
		// The key joins the batch without writing. Writing waits until a flush condition is met.
		batchTableGrpMap.put(key, tableGrpMap.get(key));
		continue;
	    }

	    ObjXMLWriter writer = new ObjXMLWriter();

	    ObjectFactory factory = new ObjectFactory();
	    XmlParsedElement xpe = null;
	    JAXBElement<? extends Object> jaxbObject = null;

	    XmlService xmlSerice = new XmlService();

	    // Each batch parses the whole scope file again from the beginning.
	    XmlParser xmlParser = new XmlParser(scopePath);

	    try {
	    while (((xpe = xmlParser.getNextElement()) != null) && (!xpe.context.name().equals(ContextEnum.EOF.name()))) {
		if (xpe.context.name().equals(ContextEnum.UNKNOWN.name())) {
		    continue;
		}

		// Reset for every element, so an element that names no table in this batch is skipped by
		// the check at the end of the loop.
		tableName = "";

		if (xpe.context.name().equals(ContextEnum.MULTIGROUP.name())) {
		    XmlMultiGroup xmlMultiGroup = TypeCaster.getMultiGroup(xpe);
		    if (multiGroupToTableNameMap.get(xmlMultiGroup.getNAME()) != null) {
			// All tables of a multigroup were chained into one connected group, so any one of them
			// gives the group's unit. A multigroup unknown from the first parse keeps an empty
			// table name and is skipped.
			tableName = multiGroupToTableNameMap.get(xmlMultiGroup.getNAME()).iterator().next();
			jaxbObject = factory.createMULTIGROUP(xmlMultiGroup);
			multiGroups.put(xmlMultiGroup.getNAME(), xmlMultiGroup);
		    }
		} else if (xpe.context.name().equals(ContextEnum.SOURCE.name())) {
		    jaxbObject = factory.createSOURCE(TypeCaster.getSource(xpe));
		    // Built the same way as the first parse's keys, so the lookup in the batch map
		    // matches.
		    tableName = TypeCaster.getSource(xpe).getDBDNAME() + "." + TypeCaster.getSource(xpe).getNAME();

		    XmlSource xmlSource = TypeCaster.getSource(xpe);
		    
		    // Sort XMLSourceField according to field number...
		    Collections.sort(xmlSource.getSOURCEFIELD(),new Comparator<XmlSourceField>() {
			@Override
			public int compare(XmlSourceField o1, XmlSourceField o2) {
			    // Fields with no field number sort after numbered ones. Otherwise the
			    // numbers compare as integers, so "10" sorts after "9".
			    boolean noNum1 = o1.getFIELDNUMBER() == null || o1.getFIELDNUMBER().trim().isEmpty();
			    boolean noNum2 = o2.getFIELDNUMBER() == null || o2.getFIELDNUMBER().trim().isEmpty();
			    if(noNum1 || noNum2){
				return Boolean.compare(noNum1, noNum2);
			    }
			    // A field number that is not an integer throws NumberFormatException here.
			    return Integer.compare(Integer.valueOf(o1.getFIELDNUMBER()), Integer.valueOf(o2.getFIELDNUMBER()));
			}
		    });
		    
		    Iterator<XmlSourceField> itr = xmlSource.getSOURCEFIELD().iterator();
		    while (itr.hasNext()) {
			XmlSourceField xmlSourceField = itr.next();

	                // For Salesforce sources, system fields are removed through the iterator,
	                // which lets them be dropped while the list is being traversed.
	                if (DataSourceType.fromSourceTargetTypeString(xmlSource.getDATABASETYPE()) == DataSourceType.Salesforce &&
	                	PowerCenterUtils.SFDC_SYSTEM_FIELDS.contains(xmlSourceField.getNAME())) {
	                    itr.remove();
	                    continue;
	                }

			// The source's database type picks the conversion. The converted type, precision and
			// scale replace the parsed values, and the type's letter case is then adjusted for the
			// same database type.
			NativeQualifiedType nativeQualifiedType = DataTypeConverter.getConvertedDataType(DataSourceType.fromSourceTargetTypeString(xmlSource.getDATABASETYPE()), xmlSourceField.getDATATYPE(), xmlSourceField.getPRECISION(),
				xmlSourceField.getSCALE());
			
			xmlSourceField.setDATATYPE(nativeQualifiedType.getDataType());
			xmlSourceField.setPRECISION(nativeQualifiedType.getPrecision());
			xmlSourceField.setSCALE(nativeQualifiedType.getScale());
			
			xmlSourceField.setDATATYPE(DataTypeCaseConverter.getCaseSensitiveDataType(DataSourceType.fromSourceTargetTypeString(xmlSource.getDATABASETYPE()),
				xmlSourceField.getDATATYPE()));
			
			// One field needing high precision turns the flag on for the whole plan. Nothing turns
			// it off again.
			if(nativeQualifiedType.needHighPrecision()){
			    dynamicallyEvaluatedGlobalProperties.put(WorkflowAttributes.ENABLE_HIGH_PRECISION, "True");
			}
		    }
		} else if (xpe.context.name().equals(ContextEnum.CONSTRAINT.name())) {
		    jaxbObject = factory.createCONSTRAINT(TypeCaster.getConstraint(xpe));
		    tableName = TypeCaster.getConstraint(xpe).getDBDNAME() + "." + TypeCaster.getConstraint(xpe).getSOURCE();
		} else if (xpe.context.name().equals(ContextEnum.ENTITY.name())) {
		    jaxbObject = factory.createENTITY(TypeCaster.getEntity(xpe));
		    // The table comes from the entity's first entity source only.
		    tableName = TypeCaster.getEntity(xpe).getENTITYSOURCE().get(0).getDBDNAME() + "."
			    + TypeCaster.getEntity(xpe).getENTITYSOURCE().get(0).getSOURCE();
		    
		    XmlEntity xmlEntity = TypeCaster.getEntity(xpe);
		    for(XmlMappingParameter xmlParam : xmlEntity.getMAPPINGPARAMETER()){
			// Mapping parameters are converted without a database type, unlike source fields.
			NativeQualifiedType nativeQualifiedType = DataTypeConverter.getConvertedDataType(xmlParam.getDATATYPE(), xmlParam.getPRECISION(), xmlParam.getSCALE());
			xmlParam.setDATATYPE(nativeQualifiedType.getDataType());
			xmlParam.setPRECISION(nativeQualifiedType.getPrecision());
			xmlParam.setSCALE(nativeQualifiedType.getScale());
		    }
		} else if (xpe.context.name().equals(ContextEnum.ADVANCEDASSIGNMENT.name())) {
		    XmlAdvancedAssignment xmlAAsmt = TypeCaster.getAdvancedAssignment(xpe);
		    jaxbObject = factory.createADVANCEDASSIGNMENT(xmlAAsmt);
		    
		    for(XmlAdvancedAssignmentField xmlAdvancedAssignmentField : xmlAAsmt.getASSIGNMENTFIELD()){
			// The table is taken from the OUTPUT fields. If there are several, the last one wins.
			// If there are none, the name stays empty and the assignment is skipped.
			if(xmlAdvancedAssignmentField.getTYPE().equalsIgnoreCase("OUTPUT")){
			    tableName = xmlAdvancedAssignmentField.getDBDNAME() + "." + xmlAdvancedAssignmentField.getSOURCE();
			}
		    }
		    // The counter is declared outside the batch loop, so numbering continues across
		    // passes. With three assignments and two passes, the second pass names them Adv_4 to
		    // Adv_6.
		    xmlAAsmt.setRULENAME("Adv_" + (++advAssignmentCount));
		} else if (xpe.context.name().equals(ContextEnum.PDMDS.name())) {
		    // The root element is written to every unit file in the current batch. The set lists
		    // each unit once, even when it has many tables.
		    for (String grp : new HashSet<String>(batchTableGrpMap.values())) {
			xmlSerice.writeRoot(xmlSerice.getXMLStreamWriter(cacheDir + File.separatorChar + planName
				+ File.separator + grp + ".xml"), TypeCaster.getPdmds(xpe));
		    }
		    continue;
		} else if (xpe.context.name().equals(ContextEnum.PROJECT.name())) {
		    for (String grp : new HashSet<String>(batchTableGrpMap.values())) {
			xmlSerice.writeRoot(xmlSerice.getXMLStreamWriter(cacheDir + File.separatorChar + planName
				+ File.separator + grp + ".xml"), TypeCaster.getProject(xpe));
		    }
		    continue;
		} else {
		    continue;
		}
		// Elements whose table is not in the current batch are skipped. They are written in the
		// pass that holds their table.
		if (((groupName = batchTableGrpMap.get(tableName)) == null) || (jaxbObject == null)) {
		    continue;
		}
		writer.write(jaxbObject, xmlSerice.getXMLStreamWriter(cacheDir + File.separatorChar + planName
			+ File.separator + groupName + ".xml"));
	    } // while over content
	    // The batch is emptied so the next pass starts with only the tables that follow.
	    batchTableGrpMap.clear();
	    // End Document Here
	    xmlSerice.writeEndDocument();
	    } finally {
	    // close writers
	    xmlSerice.closeStreamWriters();
	    }
	}
	// Each pair holds a unit name and the path of its unit file under the plan folder. The set
	// keeps one entry per unit.
	planUnit.getUnitXMLs().addAll(unitXMLs);
	// Stores the sanitized name that was used for the cache folder and the unit names.
	planUnit.setPlanName(planName);
    }	

    /**
     * Takes the scope XML path, the control XML path and the cache directory. I/O, XML and JAXB
     * errors are printed, while AccessDenialException and SystemException propagate.
     */
    public static void main(String args[]) throws AccessDenialException, SystemException {

	if (args.length != 3) {
	    throw new IllegalArgumentException(
		    "Expected parameters are path to scope xml, control xml and cache directory.");
	}

	CreateXMLUnits createXMLUnits = new CreateXMLUnits();
	try {
	    createXMLUnits.create(args[0], args[1], args[2]);
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (XMLStreamException e) {
	    e.printStackTrace();
	} catch (JAXBException e) {
	    e.printStackTrace();
	}

    }
}
