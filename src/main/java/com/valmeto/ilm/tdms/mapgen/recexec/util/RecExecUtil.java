package com.valmeto.ilm.tdms.mapgen.recexec.util;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.graph.BooleanExpression;
import com.valmeto.ilm.tdms.mapgen.graph.CombiningEntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.CriteriaGroup;
import com.valmeto.ilm.tdms.mapgen.graph.EntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.EntityCriteriaComponent.EntityCriteriaComponentType;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintBehaviorEnum;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.services.ObjXMLWriter;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.recexec.DDLGenerator;
import com.valmeto.ilm.tdms.recexec.Main;
import com.valmeto.ilm.tdms.recexec.ScriptExecutor;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingField;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingFieldType;
import com.valmeto.ilm.tdms.recexec.sqlstore.StagingTable;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Body;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Condition;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Field;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Fields;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Foreignkey;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Foreignkeys;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Head;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Key;
import com.valmeto.ilm.tdms.recexec.xmlmodel.ObjectFactory;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Predicate;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Primarykeys;
import com.valmeto.ilm.tdms.recexec.xmlmodel.RecursiveExecutor;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Rule;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Rules;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Table;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Tables;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Var;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

/**
 *         Utility class to create the xml for recursive executor from entity
 *         graph. The xml is used as input by the recursive executor framework.
 * 
 */
public class RecExecUtil {

	private PlanUnit planUnit;
	private EntityGraph entityGraph;

	private DataSourceType stagingDbType;
	private String driver;
	private String url;
	private String user;
	private String password;
	private String xmlFilePath;
	private String dqXmlFilePath;
	private String ddlScriptFilePath;
	private String dropScriptFilePath;
	private DDLGenerator ddlGenerator;

	private Map<String, Table> factTableMap = new HashMap<String, Table>();
	private Map<String, Table> ruleTableMap = new HashMap<String, Table>();
	private Map<String, Table> dqRuleTableMap = new HashMap<String, Table>();
	private Map<String, SourceVertex> sourceVertexMap = new HashMap<String, SourceVertex>();
	/**
	 * Key is (parent staging table, child staging table). The value lists (parent field, child
	 * field) pairs, gathered from every edge between the two tables.
	 */
	private Map<Pair<String, String>, List<Pair<String, String>>> constraintMap = new HashMap<Pair<String, String>, List<Pair<String, String>>>();
	private Map<CriteriaGroup, Set<SourceVertex>> criteriaMap = new HashMap<CriteriaGroup, Set<SourceVertex>>();
	private Map<Criteria, SourceVertex> allCriterias = new HashMap<Criteria, SourceVertex>();
	/**
	 * Insertion order keeps group lookups in clause order.
	 */
	private Map<String, CriteriaGroup> criteriaGroupMap = new LinkedHashMap<String, CriteriaGroup>();
	private Map<SourceVertex, Set<CriteriaGroup>> sourceToCriteriaGroupsMap = new HashMap<SourceVertex, Set<CriteriaGroup>>();
	private Map<String, Set<String>> sourceToFlagFieldsMap = new HashMap<String, Set<String>>();
	private Map<String, String> tableNameMap = new HashMap<String, String>();
	/**
	 * Static, so table names T0, T1, ... keep counting across instances in the same JVM rather
	 * than restarting per plan.
	 */
	private static int tableCounter = 0;
	private Map<String,String> criteriaNameMap = new HashMap<String, String>();

	/**
	 * Matched exactly against the native type name, so only the lower case names listed here get a
	 * size or a scale.
	 */
	private static final Set<String> mandatorySizeDataTypes = new HashSet<String>();
	private static final Set<String> mandatoryScaleDataTypes = new HashSet<String>();
	private static final String CRITERIA_COLUMN_NAME_PREFIX = "CR_";
	static {
		mandatorySizeDataTypes.addAll(Arrays.asList("varchar2", "nvarchar2",
				"number", "binary", "varchar", "nvarchar", "decimal"));
		mandatoryScaleDataTypes
				.addAll(Arrays.asList("number", "decimal"));
	}
	private ObjectFactory objectFactory = new ObjectFactory();
	private ObjXMLWriter writer = new ObjXMLWriter(
			"com.valmeto.ilm.tdms.recexec.xmlmodel");
	private XmlService xmlService = new XmlService();
	private int ruleId = 1;
	private boolean xmlCreated = false;
	private boolean dqXmlCreated = false;
	private boolean dqTaskRequired = true;
	private static final String DDL_SCRIPT_FILE_NAME = "stagingddls.sql";
	private static final String DROP_SCRIPT_FILE_NAME = "stagingdrops.sql";
	private static final String QUALIFIED_NAME_SEPARATOR = "::";
	private MapgenLogger logger = MapgenLogger.get(RecExecUtil.class);

	/**
	 * Constructor for this class.
	 * 
	 * @param planUnit
	 *            plan unit object
	 * @param entityGraph
	 *            entity graph object
	 * @param stagingDbType
	 *            staging db type
	 * @param driver
	 *            staging db driver
	 * @param url
	 *            staging db url
	 * @param user
	 *            staging db user
	 * @param password
	 *            staging db user password
	 */
	public RecExecUtil(PlanUnit planUnit, EntityGraph entityGraph,
			DataSourceType stagingDbType, String driver, String url,
			String user, String password) {
		this.planUnit = planUnit;
		this.entityGraph = entityGraph;
		this.stagingDbType = stagingDbType;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.ddlGenerator = new DDLGenerator();
	}

	/**
	 * Method to create the xml for recursive executor framework from the entity
	 * graph
	 * 
	 * @param cacheDir
	 *            dir in which xml will be stored
	 * @param planPrefix
	 *            plan prefix value
	 * @param xmlFileName
	 *            xmlname of the file to be created
	 * @throws XMLStreamException
	 *             Xmlstream exception if xml can not be created
	 */
	public void createXmlFromEntityGraph(String cacheDir, String planPrefix,
			String xmlFileName) throws XMLStreamException {

		RecursiveExecutor recursiveExecutor = objectFactory
				.createRecursiveExecutor();

		// Order matters. Criteria are renamed and grouped first, fact tables then fill the name,
		// constraint and criteria maps that the rules read, and rules fill ruleTableMap before the
		// rule tables are built from it.
		this.createCriteriaGroups();

		Tables xmlTables = objectFactory.createTables();
		recursiveExecutor.setVersion(new BigDecimal("1.1"));
		recursiveExecutor.setTables(xmlTables);

		this.createXmlFactTables(xmlTables);
		this.createXmlRules(recursiveExecutor);
		this.createXmlRuleTables(xmlTables);

		// The file is written to cacheDir/planPrefix_xmlFileName, for example cacheDir "/c",
		// prefix "P1" and "re.xml" give "/c/P1_re.xml" and "/c/P1_stagingddls.sql". The paths and
		// xmlCreated are set only after a successful write. On failure the exception is
		// rethrown as an XMLStreamException.
		try {
			writer.write(recursiveExecutor,
					xmlService.getXMLStreamWriter(cacheDir + File.separatorChar
							+ planPrefix + "_" + xmlFileName));
			this.xmlFilePath = cacheDir + File.separatorChar + planPrefix + "_"
					+ xmlFileName;
			this.ddlScriptFilePath = cacheDir + File.separatorChar + planPrefix
					+ "_" + DDL_SCRIPT_FILE_NAME;
			this.dropScriptFilePath = cacheDir + File.separatorChar
					+ planPrefix + "_" + DROP_SCRIPT_FILE_NAME;
			this.xmlCreated = true;
		} catch (IOException e) {
			throw new XMLStreamException(e.getMessage(), e);
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getMessage(), e);
		} finally {
			xmlService.closeStreamWriters();
		}
		// processre also fills the staging tables that createXmlForDisqualification reads, so that
		// method needs this one to have run first.
		this.ddlGenerator.processre(xmlFilePath, ddlScriptFilePath,
				dropScriptFilePath);
	}

	/**
	 * Method to create the xml for disqualification framework from the entity
	 * graph
	 * 
	 * @param cacheDir
	 *            dir in which xml will be stored
	 * @param planPrefix
	 *            plan prefix value
	 * @param xmlFileName
	 *            xmlname of the file to be created
	 * @throws XMLStreamException
	 *             Xmlstream exception if xml can not be created
	 */
	public void createXmlForDisqualification(String cacheDir,
			String planPrefix, String xmlFileName) throws XMLStreamException {

		RecursiveExecutor recursiveExecutor = objectFactory
				.createRecursiveExecutor();

		Tables xmlTables = objectFactory.createTables();
		recursiveExecutor.setVersion(new BigDecimal("1.1"));
		recursiveExecutor.setTables(xmlTables);

		// Reuses factTableMap and sourceVertexMap from createXmlFromEntityGraph and adds flag
		// fields to those same Table objects.
		this.createDqXmlFactTable(xmlTables);
		this.createDqXmlRules(recursiveExecutor);
		this.createDqXmlRuleTables(xmlTables);

		try {
			writer.write(recursiveExecutor,
					xmlService.getXMLStreamWriter(cacheDir + File.separatorChar
							+ planPrefix + "_" + xmlFileName));
			this.dqXmlFilePath = cacheDir + File.separatorChar + planPrefix
					+ "_" + xmlFileName;
			this.dqXmlCreated = true;
		} catch (IOException e) {
			throw new XMLStreamException(e.getMessage(), e);
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getMessage(), e);
		} finally {
			xmlService.closeStreamWriters();
		}
	}

	/**
	 * Method to create task to create staging tables
	 * 
	 * @param cacheDir
	 *            cache dir
	 * @return command task operator object
	 * @throws IOException
	 */
	public CommandTaskOperator getTaskForCreatingStagingTables(String cacheDir)
			throws IOException {
		// Regenerates the scripts from the current xmlFilePath, so createXmlFromEntityGraph must
		// have set the paths first.
		this.ddlGenerator.processre(xmlFilePath, ddlScriptFilePath,
				dropScriptFilePath);
		CommandTaskOperator commandTaskOperator = CommandTaskOperator
				.getCommandTaskOperator("CreateStagingTablesForCyclic",
						"ScriptExecutor", cacheDir, ddlScriptFilePath, driver,
						url, user, password);
		return commandTaskOperator;
	}

	/**
	 * Method to create task for Recursive executor
	 * 
	 * @param cacheDir
	 *            cache dir
	 * @param planPrefix
	 *            plan prefix value
	 * @param xmlFileName
	 *            xmlname of the file to be created
	 * @return command task operator object
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public CommandTaskOperator getTaskForRecursiveEvaluation(String cacheDir,
			String planPrefix, String xmlFileName) throws XMLStreamException,
			IOException {
		// The XML is built only once per instance, and later calls reuse the written file.
		if (!this.xmlCreated) {
			this.createXmlFromEntityGraph(cacheDir, planPrefix, xmlFileName);
		}
		CommandTaskOperator commandTaskOperator = CommandTaskOperator
				.getCommandTaskOperator(
						"RecursiveExecutor",
						"recexec",
						cacheDir,
						driver,
						url,
						user,
						password,
						xmlFilePath,
						planUnit.globalPropertiesMap
								.get(WorkflowAttributes.SQL_JOIN_TYPE));
		return commandTaskOperator;
	}

	public boolean isDqTaskRequired() {
		return dqTaskRequired;
	}

	/**
	 * Method to create task for cyclic disqualification
	 * 
	 * @param cacheDir
	 *            cache dir
	 * @param planPrefix
	 *            plan prefix value
	 * @param xmlFileName
	 *            xmlname of the file to be created
	 * @return command task operator object
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public CommandTaskOperator getTaskForRecursiveEvaluationDQ(String cacheDir,
			String planPrefix, String xmlFileName) throws XMLStreamException,
			IOException {
		if (!this.dqXmlCreated) {
			this.createXmlForDisqualification(cacheDir, planPrefix, xmlFileName);
		}
		CommandTaskOperator commandTaskOperator = CommandTaskOperator
				.getCommandTaskOperator(
						"RecursiveExecutorDQ",
						"recexec",
						cacheDir,
						driver,
						url,
						user,
						password,
						dqXmlFilePath,
						planUnit.globalPropertiesMap
								.get(WorkflowAttributes.SQL_JOIN_TYPE), "DQ");
		return commandTaskOperator;
	}

	/**
	 * Method to create task to drop staging tables
	 * 
	 * @param cacheDir
	 *            cache dir
	 * @return command task operator object
	 * @throws IOException
	 */
	public CommandTaskOperator getTaskForDroppingStagingTables(String cacheDir)
			throws IOException {
		this.ddlGenerator.processre(xmlFilePath, ddlScriptFilePath,
				dropScriptFilePath);
		CommandTaskOperator commandTaskOperator = CommandTaskOperator
				.getCommandTaskOperator("DropStagingTablesForCyclic",
						"ScriptExecutor", cacheDir, dropScriptFilePath,
						driver, url, user, password);
		return commandTaskOperator;
	}

	/**
	 * Method used to get all the staging tables which are created for cyclic
	 * subsetting.
	 * 
	 * @return Map of Staging tables
	 */
	public Map<String, StagingTable> getStagingTables() {
		return ddlGenerator.getStagingTables();
	}

	public DataSourceType getStagingDbType() {
		return stagingDbType;
	}

	/**
	 * Key is DBDNAME::NAME, for example "DB1::CUSTOMER" maps to "T0". Returns null for a source
	 * not seen by createXmlFactTables.
	 */
	public String getStagingTableName(XmlSource xmlSource){
		return  this.tableNameMap.get(xmlSource.getDBDNAME() + RecExecUtil.QUALIFIED_NAME_SEPARATOR + xmlSource.getNAME());
	}
	/**
	 * Method to extract each criteria group and corresponding set of criteria
	 * for each group
	 */
	@SuppressWarnings("unchecked")
	private void createCriteriaGroups() {
		CombiningEntityCriteriaComponent cECC = this.entityGraph.cECC;

		cECC = RecExecUtil.convertCriteriaToCNF(cECC);

		List<EntityCriteriaComponent> firstLevelChildren = cECC.getChildren();
		int criteriaCounter = 0;
		for (EntityCriteriaComponent firstLevelChild : firstLevelChildren) {
			CriteriaGroup criteriaGroup = new CriteriaGroup();
			if (firstLevelChild.getType() == EntityCriteriaComponentType.CRITERIA) {
				Criteria criteria = (Criteria) firstLevelChild;
				String compressedCriteriaName = "C" + criteriaCounter++;
				this.criteriaNameMap.put(criteria.getCriteriaName(), compressedCriteriaName);
				criteria.setCriteriaName(compressedCriteriaName);
				criteriaGroup.addCriteria(criteria);
			} else if (firstLevelChild.getType() == EntityCriteriaComponentType.OR) {
				List<EntityCriteriaComponent> secondLevelChildren = ((CombiningEntityCriteriaComponent) firstLevelChild)
						.getChildren();
				for (EntityCriteriaComponent secondLevelChild : secondLevelChildren) {
					if (secondLevelChild.getType() == EntityCriteriaComponentType.CRITERIA) {
						Criteria criteria = (Criteria) secondLevelChild;
						String compressedCriteriaName = "C" + criteriaCounter++;
						this.criteriaNameMap.put(criteria.getCriteriaName(), compressedCriteriaName);
						criteria.setCriteriaName(compressedCriteriaName);
						criteriaGroup.addCriteria(criteria);
					}
				}
			}
			this.criteriaGroupMap.put(criteriaGroup.getName(), criteriaGroup);
		}
		logger.info(this.criteriaNameMap.toString());
		// With a single clause there is only one group, so isDqTaskRequired reports false.
		if (cECC.getChildren().size() == 1) {
			dqTaskRequired = false;
		}
	}

	/**
	 * Method to convert the criteria expression to CNF form. If the top level
	 * operator is still "OR", it is wrapped in an "AND" operator.
	 * 
	 * @param cECC
	 *            combining criteria component to convert
	 * @return criteria component in CNF form
	 */
	@SuppressWarnings("unchecked")
	private static CombiningEntityCriteriaComponent convertCriteriaToCNF(
			CombiningEntityCriteriaComponent cECC) {
		// dfs edits the tree in place, so entityGraph.cECC itself is rewritten. Only the AND
		// wrapper below exists just in the returned value.
		boolean changed = false;
		do {
			changed = RecExecUtil.dfs(cECC);
		} while (changed);

		// Once no rewrite applies, a top-level OR has no AND children left, so it is a single
		// clause. Wrapping it keeps "each first-level child is one clause" true for
		// createCriteriaGroups.
		if (cECC.getType() == EntityCriteriaComponentType.OR) {
			CombiningEntityCriteriaComponent newcECC = new CombiningEntityCriteriaComponent(
					EntityCriteriaComponentType.AND);
			newcECC.addChild(cECC);
			cECC = newcECC;
		}

		return cECC;
	}

	/**
	 * DFS method to find the operator whose type is "OR" and which results in
	 * an "AND" operator at next level and set the type of first level operator
	 * to "AND" and redistribute the children of this operator to children of
	 * the "AND" operator at next level. A child of the same type as its parent
	 * is merged into the parent. For example if we have expression
	 * (A AND B) OR (C AND D) then on applying method to this expression, we
	 * will get
	 * ((C AND D) OR A) AND ((C AND D) OR B).
	 * Based on this logic, we convert the given boolean expression into CNF form
	 * @param eCC
	 * @return true if the expression was changed
	 */
	@SuppressWarnings("unchecked")
	private static boolean dfs(EntityCriteriaComponent eCC) {
		// Rewrites one node per call and returns right away, because the child list it edits in
		// place can no longer be trusted after the change. convertCriteriaToCNF calls it again
		// until nothing changes. A plain criterion is a leaf and is never changed.
		if (eCC.getType() == EntityCriteriaComponentType.CRITERIA) {
			return false;
		}
		CombiningEntityCriteriaComponent cECC = (CombiningEntityCriteriaComponent) eCC;
		List<EntityCriteriaComponent> children = cECC.getChildren();
		EntityCriteriaComponentType parentType = cECC.getType();
		for (int i = 0; i < children.size(); i++) {
			EntityCriteriaComponent child = children.get(i);
			EntityCriteriaComponentType childType = child.getType();
			if (childType == parentType) {
				CombiningEntityCriteriaComponent childCECC = (CombiningEntityCriteriaComponent) child;
				for (int j = 0; j < childCECC.getChildren().size(); j++) {
					EntityCriteriaComponent childOfChild = childCECC
							.getChildren().get(j);
					// Merges a child of the same operator into its parent. The first grandchild
					// takes the child's slot and the others go to the end, so AND(A, AND(B, C), D)
					// becomes AND(A, B, D, C).
					if (j == 0) {
						children.set(i, childOfChild);
					} else {
						cECC.addChild(childOfChild);
					}
				}
				return true;
			} else if (parentType == EntityCriteriaComponentType.OR
					&& childType == EntityCriteriaComponentType.AND) {
				CombiningEntityCriteriaComponent childCECC = (CombiningEntityCriteriaComponent) child;
				List<EntityCriteriaComponent> childrenOfChild = childCECC
						.getChildren();
				List<EntityCriteriaComponent> restChildren = new ArrayList<EntityCriteriaComponent>(
						children);
				// Removes by index, not by value, so the child at position i is dropped even when
				// an equal child occurs elsewhere.
				restChildren.remove(i);

				// Distributes OR over an AND child. The parent becomes an AND with one OR per
				// conjunct of that child, and each OR holds all the other former children plus
				// that conjunct. So (A AND B) OR (C AND D) becomes ((C AND D) OR A) AND ((C AND D)
				// OR B), and later passes distribute the inner ANDs.
				cECC.setType(EntityCriteriaComponentType.AND);
				cECC.getChildren().clear();
				for (int j = 0; j < childrenOfChild.size(); j++) {
					CombiningEntityCriteriaComponent newChild = new CombiningEntityCriteriaComponent(
							EntityCriteriaComponentType.OR);
					for (EntityCriteriaComponent rC : restChildren) {
						newChild.addChild(rC);
					}
					newChild.addChild(childrenOfChild.get(j));
					cECC.addChild(newChild);
				}
				return true;
			}

			if (dfs(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to check if two criterias exist in same criteria group.
	 * 
	 * @param c1
	 *            first criteria
	 * @param c2
	 *            second criteria
	 * @return criteria group name, if criterias exist in same group otherwise
	 *         null
	 */
	private String checkIfCriteriasExistInSameGroup(Criteria c1, Criteria c2) {
		for (String criteriaGroupName : this.criteriaGroupMap.keySet()) {
			CriteriaGroup criteriaGroup = criteriaGroupMap
					.get(criteriaGroupName);
			if (criteriaGroup.contains(c1) && criteriaGroup.contains(c2)) {
				return criteriaGroupName;
			}
		}
		return null;
	}

	/**
	 * Method to get the criteria groups in which a criteria exists.
	 * 
	 * @param criteria
	 *            criteria
	 * @return set of criteria groups
	 */
	private Set<CriteriaGroup> getCriteriaGroups(Criteria criteria) {
		Set<CriteriaGroup> criteriaGroups = new HashSet<CriteriaGroup>();
		for (String criteriaGroupName : this.criteriaGroupMap.keySet()) {
			CriteriaGroup criteriaGroup = criteriaGroupMap
					.get(criteriaGroupName);
			if (criteriaGroup.contains(criteria)) {
				criteriaGroups.add(criteriaGroup);
			}
		}
		return criteriaGroups;
	}

	/**
	 * Method to create xml tables from the nodes of the entity graph.
	 * 
	 * @param xmlTables
	 *            xlmtables object in which tables will be added
	 */
	private void createXmlFactTables(Tables xmlTables) {
		// All names are assigned before any table is built, because foreign keys look up the
		// staging name of the referenced vertex, which may come later in the iteration.
		for (SourceVertex source : this.entityGraph.getVertices()) {
			XmlSource xmlSource = source.xmlSource;
			String compressedTableName = "T" + tableCounter++;
			this.tableNameMap.put(xmlSource.getDBDNAME() + RecExecUtil.QUALIFIED_NAME_SEPARATOR + xmlSource.getNAME(), compressedTableName);
		}
		logger.info(this.tableNameMap.toString());
		for (SourceVertex source : this.entityGraph.getVertices()) {
			XmlSource xmlSource = source.xmlSource;
			String compressedTableName = this.getStagingTableName(xmlSource);
			Table xmlTable = objectFactory.createTable();
			xmlTable.setName(compressedTableName);
			xmlTable.setType("fact");
			Set<String> keyFields = new HashSet<String>();
			this.createXmlPrimaryKeys(source, xmlTable, keyFields);
			this.createXmlForeignKeys(source, xmlTable, keyFields);
			this.createXmlTableFields(source, xmlTable, keyFields);
			xmlTables.getTable().add(xmlTable);
			this.factTableMap.put(compressedTableName, xmlTable);
			this.sourceVertexMap.put(compressedTableName, source);
		}
	}

	/**
	 * Method to create primary keys for the given nodes. This method also adds
	 * primary keys to the set of keyfields which will be used to fetch all the
	 * fields of the table.
	 * 
	 * @param source
	 *            source vertex of the table
	 * @param xmlTable
	 *            xmltable object in which primary keys will be added
	 * @param keyFields
	 *            store keyfields for a table
	 */
	private void createXmlPrimaryKeys(SourceVertex source, Table xmlTable,
			Set<String> keyFields) {
		// A table without primary keys gets no primarykeys element. pks can hold several keys, and
		// a column shared by them is listed once.
		if (source.pks.isEmpty()) {
			return;
		}

		Primarykeys primarykeys = objectFactory.createPrimarykeys();
		xmlTable.setPrimarykeys(primarykeys);

		for (List<String> pkList : source.pks) {
			for (String pkCol : pkList) {
				if (!keyFields.contains(pkCol)) {
					Key key = objectFactory.createKey();
					key.setName(pkCol);
					primarykeys.getKey().add(key);
					keyFields.add(pkCol);
				}
			}
		}
	}

	/**
	 * Method to create the foreign keys for a given table. This method also
	 * records the pk/fk field pairs for each parent and child table pair. This
	 * will be used subsequently to create the set of rules for
	 * disqualification and cyclic subsetting.
	 * 
	 * @param source
	 *            source vertex object table
	 * @param xmlTable
	 *            xmltable object in which foreign keys will be added
	 * @param keyFields
	 *            set of key fields for a table
	 */
	private void createXmlForeignKeys(SourceVertex source, Table xmlTable,
			Set<String> keyFields) {
		LinkedHashMap<ConstraintEdge, SourceVertex> outGoingEdgeVertexMap = source.outGoingEdgeVertexMap;
		if (outGoingEdgeVertexMap.isEmpty()) {
			return;
		}
		Foreignkeys foreignkeys = objectFactory.createForeignkeys();
		xmlTable.setForeignkeys(foreignkeys);
		for (ConstraintEdge edge : outGoingEdgeVertexMap.keySet()) {
			String refSourceName = this.getStagingTableName(edge.sourcePair.second.xmlSource);
			// fieldPair.first is the referencing column and fieldPair.second the referenced one.
			// They are stored swapped, as (parent field, child field).
			for (Pair<String, String> fieldPair : edge.fieldPairs) {
				Foreignkey foreignkey = objectFactory.createForeignkey();
				foreignkey.setName(fieldPair.first);
				foreignkey.setReffield(fieldPair.second);
				foreignkey.setReftable(refSourceName);
				foreignkeys.getForeignkey().add(foreignkey);

				keyFields.add(foreignkey.getName());
				Pair<String, String> parentChildPair = new Pair<String, String>(
						refSourceName, this.getStagingTableName(source.xmlSource));
				List<Pair<String, String>> pkFkFields = null;
				if ((pkFkFields = constraintMap.get(parentChildPair)) == null) {
					pkFkFields = new ArrayList<Pair<String, String>>();
					constraintMap.put(parentChildPair, pkFkFields);
				}
				pkFkFields.add(new Pair<String, String>(fieldPair.second,
						fieldPair.first));
			}
		}
	}

	/**
	 * Method to add all the fields of a table. While adding all the fields it
	 * also adds the criteria fields.
	 * 
	 * @param source
	 *            source vertex object
	 * @param xmlTable
	 *            xml table object
	 * @param keyFields
	 *            set of key fields of a table
	 */
	private void createXmlTableFields(SourceVertex source, Table xmlTable,
			Set<String> keyFields) {
		Fields fields = objectFactory.createFields();
		xmlTable.setFields(fields);
		// Only primary and foreign key columns are staged. Other source columns are left out.
		for (XmlSourceField sourceField : source.xmlSource.getSOURCEFIELD()) {
			if (keyFields.contains(sourceField.getNAME())) {
				Field field = objectFactory.createField();
				field.setName(sourceField.getNAME());
				String dataType = this.getStagingDBdataType(this.stagingDbType,
						sourceField.getDATATYPE());
				// "number(p,s)" is reduced to "number" so that it matches the size and scale sets.
				if (dataType.equals("number(p,s)")) {
					dataType = "number";
				}
				field.setType(dataType);
				if (mandatorySizeDataTypes.contains(dataType)) {
					// Precision and scale must be numeric strings, or new BigInteger throws
					// NumberFormatException.
					field.setSize(new BigInteger(sourceField.getPRECISION()));
				}
				if (mandatoryScaleDataTypes.contains(dataType)) {
					field.setScale(new BigInteger(sourceField.getSCALE()));
				}
				fields.getField().add(field);
			}
		}
		Set<String> criteriaFields = new HashSet<String>();
		for (Criteria criteria : source.criterias) {
			Field field = objectFactory.createField();
			// One INTEGER column per criterion, named CR_ plus its new name, such as CR_C0.
			field.setName(RecExecUtil.CRITERIA_COLUMN_NAME_PREFIX + criteria.getCriteriaName());
			String dataType = "INTEGER";
			field.setType(dataType);
			fields.getField().add(field);
			this.allCriterias.put(criteria, source);
			Set<CriteriaGroup> criteriaGroups = this.getCriteriaGroups(criteria);
			for (CriteriaGroup criteriaGroup : criteriaGroups) {
				String criteriaGroupName = criteriaGroup.getName();
				if (criteriaFields.contains(criteriaGroupName)) {
					continue;
				}
				Set<SourceVertex> sources;
				if ((sources = this.criteriaMap.get(criteriaGroup)) == null) {
					sources = new HashSet<SourceVertex>();
				}
				sources.add(source);
				this.criteriaMap.put(criteriaGroup, sources);
				Set<CriteriaGroup> groups;
				if ((groups = this.sourceToCriteriaGroupsMap.get(source)) == null) {
					groups = new HashSet<CriteriaGroup>();
				}
				groups.add(criteriaGroup);
				this.sourceToCriteriaGroupsMap.put(source, groups);
			}
		}
	}

	/**
	 * Method to create rules for each criteria, starting from the source on
	 * which the criteria is applied.
	 * 
	 * @param recursiveExecutor
	 *            recursive executor object
	 */
	private void createXmlRules(RecursiveExecutor recursiveExecutor) {
		Rules xmlRules = objectFactory.createRules();
		recursiveExecutor.setRules(xmlRules);
		// HashMap order decides the order of the rules and so their numeric ids. ruleId is shared
		// by all rule kinds, which keeps ids unique within one instance.
		for (Criteria criteria : this.allCriterias.keySet()) {
			SourceVertex criteriaSource = this.allCriterias.get(criteria);
			Set<SourceVertex> visitedSources = new HashSet<SourceVertex>();
			this.createXmlCriteriaRule(criteria, criteriaSource, xmlRules);
			this.createRule(criteria, criteriaSource, visitedSources, xmlRules);
		}
	}

	/**
	 * Method to create rules starting from criteria source to its parents and
	 * its childrens. The parents and children recursively.
	 * 
	 * @param criteria
	 *            criteria object, which is currently evaluated
	 * @param source
	 *            source on which criteria is applied
	 * @param visitedSources
	 *            visited sources, which will be a set. Ia a source is label
	 *            visited no need to evaluate it
	 * @param xmlRules
	 *            Rules object to which new rules be added
	 */
	private void createRule(Criteria criteria, SourceVertex source,
			Set<SourceVertex> visitedSources, Rules xmlRules) {
		// Visited sources stop only the recursion. createXmlRule below still runs for an edge into
		// an already visited source, so on a cycle every edge reached from the criteria source
		// gets its rules.
		if (visitedSources.contains(source)) {
			return;
		}
		visitedSources.add(source);
		Set<SourceVertex> referredSourceSet = new HashSet<SourceVertex>();
		// Edges to a referenced table are always followed. Edges from referencing tables are
		// followed below only when their behavior is MAJOR.
		for (ConstraintEdge constraintEdge : source.outGoingEdgeVertexMap
				.keySet()) {
			SourceVertex referredSource = constraintEdge.sourcePair.second;
			// Several edges to the same table are handled once, because createXmlRule already
			// covers all of their field pairs through the combined list in constraintMap.
			if (referredSourceSet.contains(referredSource)) {
				continue;
			}
			referredSourceSet.add(referredSource);
			this.createXmlRule(criteria, source, referredSource, xmlRules, true);
			this.createRule(criteria, referredSource, visitedSources, xmlRules);
		}
		referredSourceSet.clear();
		for (ConstraintEdge constraintEdge : source.inComingEdgeVertexMap
				.keySet()) {
			if (constraintEdge.getBehavior() != ConstraintBehaviorEnum.MAJOR) {
				continue;
			}
			SourceVertex referredSource = constraintEdge.sourcePair.first;
			if (referredSourceSet.contains(referredSource)) {
				continue;
			}
			referredSourceSet.add(referredSource);
			this.createXmlRule(criteria, source, referredSource, xmlRules, false);
			this.createRule(criteria, referredSource, visitedSources, xmlRules);
		}
	}

	/**
	 * Method to create rules for a given criteria, one for each criteria group
	 * the criteria belongs to. Each rule copies the rows of the source that
	 * satisfy the criteria into the rule table of the criteria group.
	 * 
	 * @param criteria
	 * @param source
	 * @param xmlRules
	 */
	private void createXmlCriteriaRule(Criteria criteria, SourceVertex source,
			Rules xmlRules) {
		// A criterion can sit in several groups after distribution, and each group gets its own
		// rule and rule table.
		Set<CriteriaGroup> criteriaGroups = this.getCriteriaGroups(criteria);
		for (CriteriaGroup criteriaGroup : criteriaGroups) {
			Rule xmlRule = objectFactory.createRule();
			xmlRule.setId(this.getRuleIdForCriteria(ruleId++,
					criteria.getCriteriaName()));

			Head xmlHead = objectFactory.createHead();
			Predicate xmlPredicate = objectFactory.createPredicate();
			String sourceName = this.getStagingTableName(source.xmlSource);
			Table xmlTable = factTableMap.get(sourceName);
			xmlPredicate.setName(this.getRuleTableName(sourceName,
					criteriaGroup.getName()));
			for (Field xmlField : xmlTable.getFields().getField()) {
				Var xmlVar = objectFactory.createVar();
				xmlVar.setField(xmlField.getName());
				xmlVar.setName(this.getVarName(xmlField.getName()));
				xmlPredicate.getVar().add(xmlVar);
			}
			xmlHead.setPredicate(xmlPredicate);
			xmlRule.setHead(xmlHead);

			Body xmlBody = objectFactory.createBody();

			xmlPredicate = objectFactory.createPredicate();
			xmlPredicate.setName(sourceName);
			for (Field xmlField : xmlTable.getFields().getField()) {
				Var xmlVar = objectFactory.createVar();
				xmlVar.setField(xmlField.getName());
				xmlVar.setName(this.getVarName(xmlField.getName()));
				xmlPredicate.getVar().add(xmlVar);
			}
			xmlBody.getPredicateOrCondition().add(xmlPredicate);

			// Selects the fact rows whose criteria column equals 1.
			Condition xmlCondition = objectFactory.createCondition();
			xmlCondition.setOperation("=");
			xmlCondition.setVar(this.getVarName(RecExecUtil.CRITERIA_COLUMN_NAME_PREFIX + criteria.getCriteriaName()));
			xmlCondition.setPredicate(sourceName);
			xmlCondition.getCondvalue().add("1");
			xmlBody.getPredicateOrCondition().add(xmlCondition);
			xmlRule.setBody(xmlBody);
			xmlRules.getRule().add(xmlRule);
			ruleTableMap.put(
					this.getRuleTableName(sourceName, criteriaGroup.getName()),
					xmlTable);
		}
	}

	/**
	 * Method to create a rules
	 * 
	 * @param criteria
	 *            criteria object, which is currently evaluated
	 * @param source
	 *            source on which criteria is applied
	 * @param referredSource
	 *            source connected to the given source by a constraint
	 * @param xmlRules
	 *            rules object to which rules will be added
	 * @param isForwardEdge
	 *            true if the referred source is the parent of the given source
	 */
	private void createXmlRule(Criteria criteria, SourceVertex source,
			SourceVertex referredSource, Rules xmlRules, boolean isForwardEdge) {
		Set<CriteriaGroup> criteriaGroups = this.getCriteriaGroups(criteria);
		for (CriteriaGroup criteriaGroup : criteriaGroups) {
			Head xmlHead = objectFactory.createHead();
			Predicate xmlPredicate = objectFactory.createPredicate();
			String sourceName = this.getStagingTableName(source.xmlSource);
			String parentSource = this.getStagingTableName(referredSource.xmlSource);
			String childSource = sourceName;
			Pair<String, String> parentChildPair = new Pair<String, String>(parentSource, childSource);

			List<Pair<String, String>> pkFkFields;
			// On a backward edge the referred source is the referencing table, so its pairs are
			// stored under the inverted key as (this source's field, referred field). Each pair is
			// inverted in a copy, leaving constraintMap unchanged. In both directions pair.first
			// is then a field of the referred table and pair.second a field of this source.
			if (!isForwardEdge) {
				pkFkFields = new ArrayList<Pair<String, String>>();
				pkFkFields.addAll(constraintMap.get(parentChildPair
						.invertedPair()));
				for (int i = 0; i < pkFkFields.size(); i++) {
					pkFkFields.set(i, pkFkFields.get(i).invertedPair());
				}
			} else {
				pkFkFields = constraintMap.get(parentChildPair);
			}

			// Each field pair gives its own rule. The head is the referred table's rule table. The
			// body joins the referred fact table to this source's rule table through that single
			// pair: the rule-table field pair.second is bound to var_<pair.first>.
			for (Pair<String, String> pkFkPair : pkFkFields) {
				Rule xmlRule = objectFactory.createRule();
				xmlRule.setId(this.getRuleIdForPkFk(ruleId++, parentSource,
						childSource));

				xmlHead = objectFactory.createHead();
				xmlPredicate = objectFactory.createPredicate();
				Table xmlTable = factTableMap.get(parentSource);
				xmlPredicate.setName(this.getRuleTableName(parentSource,
						criteriaGroup.getName()));
				for (Field xmlField : xmlTable.getFields().getField()) {
					Var xmlVar = objectFactory.createVar();
					xmlVar.setField(xmlField.getName());
					xmlVar.setName(this.getVarName(xmlField.getName()));
					xmlPredicate.getVar().add(xmlVar);
				}
				xmlHead.setPredicate(xmlPredicate);
				xmlRule.setHead(xmlHead);

				Body xmlBody = objectFactory.createBody();
				xmlPredicate = objectFactory.createPredicate();
				xmlPredicate.setName(parentSource);
				for (Field xmlField : xmlTable.getFields().getField()) {
					Var xmlVar = objectFactory.createVar();
					xmlVar.setField(xmlField.getName());
					xmlVar.setName(this.getVarName(xmlField.getName()));
					xmlPredicate.getVar().add(xmlVar);
				}
				xmlBody.getPredicateOrCondition().add(xmlPredicate);

				xmlPredicate = objectFactory.createPredicate();
				xmlPredicate.setName(this.getRuleTableName(childSource,
						criteriaGroup.getName()));
				Var xmlVar = objectFactory.createVar();
				xmlVar.setField(pkFkPair.second);
				xmlVar.setName(this.getVarName(pkFkPair.first));
				xmlPredicate.getVar().add(xmlVar);
				xmlBody.getPredicateOrCondition().add(xmlPredicate);

				xmlRule.setBody(xmlBody);
				xmlRules.getRule().add(xmlRule);
				// The rule table reuses the field list of the fact table it is named after.
				ruleTableMap.put(this.getRuleTableName(parentSource,
						criteriaGroup.getName()), xmlTable);
			}
		}
	}

	/**
	 * Method to create rule tables of rule predicates. The rule tables are just
	 * like fact tables, but their type is set to "rule".
	 * 
	 * @param xmlTables
	 *            xmltables object
	 */
	private void createXmlRuleTables(Tables xmlTables) {
		for (String ruleTableName : ruleTableMap.keySet()) {
			Table factTable = ruleTableMap.get(ruleTableName);
			Table ruleTable = objectFactory.createTable();
			ruleTable.setName(ruleTableName);
			ruleTable.setType("rule");
			Fields fields = objectFactory.createFields();
			// A fact table with no fields gets no rule table. The Fields object is attached only
			// after this check.
			if (factTable.getFields().getField().isEmpty()) {
				continue;
			}
			ruleTable.setFields(fields);
			for (Field factField : factTable.getFields().getField()) {
				Field field = objectFactory.createField();
				field.setName(factField.getName());
				if (factField.getSize() != null) {
					field.setSize(factField.getSize());
				}
				if (factField.getScale() != null) {
					field.setScale(factField.getScale());
				}
				field.setType(factField.getType());
				fields.getField().add(field);
			}
			xmlTables.getTable().add(ruleTable);
		}
	}

	private void createDqXmlFactTable(Tables xmlTables) {
		Map<String, StagingTable> stagingTables = this.getStagingTables();
		for (String tableName : stagingTables.keySet()) {
			StagingTable table = stagingTables.get(tableName);
			// Staging table names must equal the T<n> keys of factTableMap, since the fact table
			// is looked up by them.
			Table xmlTable = factTableMap.get(tableName);
			this.sourceToFlagFieldsMap.put(tableName, new HashSet<String>());
			for (StagingField stagingField : table.getColumns()) {
				if (stagingField.getFieldType() == StagingFieldType.FLAG_FIELD) {
					Field field = objectFactory.createField();
					field.setName(stagingField.getFieldName());
					String dataType = "INTEGER";
					field.setType(dataType);
					xmlTable.getFields().getField().add(field);
					this.sourceToFlagFieldsMap.get(tableName).add(
							stagingField.getFieldName());
				}
			}
			xmlTables.getTable().add(xmlTable);
		}
	}

	private void createDqXmlRules(RecursiveExecutor recursiveExecutor) {
		Rules xmlRules = objectFactory.createRules();
		recursiveExecutor.setRules(xmlRules);
		for (String sourceName : this.sourceVertexMap.keySet()) {
			SourceVertex sourceVertex = this.sourceVertexMap.get(sourceName);
			Set<String> childFlagFields = this.sourceToFlagFieldsMap
					.get(sourceName);
			Set<SourceVertex> referredSourceSet = new HashSet<SourceVertex>();
			for (ConstraintEdge constraintEdge : sourceVertex.outGoingEdgeVertexMap
					.keySet()) {
				SourceVertex referredSource = constraintEdge.sourcePair.second;
				if (referredSourceSet.contains(referredSource)) {
					continue;
				}
				referredSourceSet.add(referredSource);
				boolean selfLoop = false;
				if (sourceVertex == referredSource) {
					selfLoop = true;
				}
				for (String childFlagField : childFlagFields) {
					Head xmlHead = objectFactory.createHead();
					Predicate xmlPredicate = objectFactory.createPredicate();
					String parentSource = this
							.getStagingTableName(referredSource.xmlSource);
					String childSource = sourceName;
					Pair<String, String> parentChildPair = new Pair<String, String>(
							parentSource, childSource);
					List<Pair<String, String>> pkFkFields = constraintMap
							.get(parentChildPair);
					Set<String> parentFlagFields = sourceToFlagFieldsMap
							.get(parentSource);
					// Emits one rule per parent flag field, per pk/fk pair and per child flag
					// field. A child row goes into the rule table of the criteria named by its
					// flag field when the matching parent row has that parent flag NULL.
					for (String parentFlagField : parentFlagFields) {
						for (Pair<String, String> pkFkPair : pkFkFields) {
							Rule xmlRule = objectFactory.createRule();
							xmlRule.setId(this.getRuleIdForDQ(ruleId++,
									parentSource, childSource));

							xmlHead = objectFactory.createHead();
							xmlPredicate = objectFactory.createPredicate();
							Table xmlTable = factTableMap.get(childSource);
							String headPredicateName = this.getRuleTableName(
									childSource, this.getCriteriaNameFromFlagField(
											childFlagField, childSource));
							xmlPredicate.setName(headPredicateName);
							for (Field xmlField : xmlTable.getFields()
									.getField()) {
								Var xmlVar = objectFactory.createVar();
								xmlVar.setField(xmlField.getName());
								xmlVar.setName(this.getVarName(xmlField
										.getName()));
								xmlPredicate.getVar().add(xmlVar);
							}
							xmlHead.setPredicate(xmlPredicate);
							xmlRule.setHead(xmlHead);

							Body xmlBody = objectFactory.createBody();
							xmlPredicate = objectFactory.createPredicate();
							xmlPredicate.setName(childSource);
							for (Field xmlField : xmlTable.getFields()
									.getField()) {
								Var xmlVar = objectFactory.createVar();
								xmlVar.setField(xmlField.getName());
								xmlVar.setName(this.getVarName(xmlField
										.getName()));
								xmlPredicate.getVar().add(xmlVar);
							}
							xmlBody.getPredicateOrCondition().add(xmlPredicate);

							xmlPredicate = objectFactory.createPredicate();
							// On a self-referencing table, parent and child are the same table.
							// The parent side then reads the head rule table, and its flag
							// variables get the suffix "1" so they stay apart from the child row's
							// variables of the same name.
							if (selfLoop) {
								xmlPredicate.setName(headPredicateName);
							} else {
								xmlPredicate.setName(parentSource);
							}
							Var xmlPkFkVar = objectFactory.createVar();
							xmlPkFkVar.setField(pkFkPair.first);
							xmlPkFkVar.setName(this.getVarName(pkFkPair.second));
							xmlPredicate.getVar().add(xmlPkFkVar);
							for (String flagField : sourceToFlagFieldsMap
									.get(parentSource)) {
								Var xmlVar = objectFactory.createVar();
								xmlVar.setField(flagField);
								if (selfLoop) {
									xmlVar.setName(this.getVarName(flagField)
											+ "1");
								} else {
									xmlVar.setName(this.getVarName(flagField));
								}
								xmlPredicate.getVar().add(xmlVar);
							}
							xmlBody.getPredicateOrCondition().add(xmlPredicate);

							Condition xmlCondition = objectFactory
									.createCondition();
							xmlCondition.setOperation("IS");
							if (selfLoop) {
								xmlCondition.setVar(this
										.getVarName(parentFlagField) + "1");
								xmlCondition.setPredicate(headPredicateName);
							} else {
								xmlCondition.setVar(this
										.getVarName(parentFlagField));
								xmlCondition.setPredicate(parentSource);
							}
							xmlCondition.getCondvalue().add("NULL");
							xmlBody.getPredicateOrCondition().add(xmlCondition);
							xmlRule.setBody(xmlBody);
							xmlRules.getRule().add(xmlRule);
							dqRuleTableMap
									.put(this.getRuleTableName(
											sourceName,
											this.getCriteriaNameFromFlagField(
													childFlagField, childSource)),
											xmlTable);
						}
					}
				}
			}
		}
	}

	private void createDqXmlRuleTables(Tables xmlTables) {
		for (String ruleTableName : dqRuleTableMap.keySet()) {
			Table factTable = dqRuleTableMap.get(ruleTableName);
			Table ruleTable = objectFactory.createTable();
			ruleTable.setName(ruleTableName);
			ruleTable.setType("rule");
			Fields fields = objectFactory.createFields();
			if (factTable.getFields().getField().isEmpty()) {
				continue;
			}
			ruleTable.setFields(fields);
			for (Field factField : factTable.getFields().getField()) {
				Field field = objectFactory.createField();
				field.setName(factField.getName());
				if (factField.getSize() != null) {
					field.setSize(factField.getSize());
				}
				if (factField.getScale() != null) {
					field.setScale(factField.getScale());
				}
				field.setType(factField.getType());
				fields.getField().add(field);
			}
			xmlTables.getTable().add(ruleTable);
		}
	}

	private String getStagingDBdataType(DataSourceType stagingDbType,
			String dataType) {
		// The type is lower-cased, mapped to a generic type, then to the native type of the
		// staging database.
		Type pcType = PowerCenterUtils.getPCType(dataType.toLowerCase());
		String nativeType = PowerCenterUtils.getNativeType(stagingDbType,
				pcType);
		return nativeType;
	}

	private String getVarName(String name) {
		return "var_" + name;
	}

	private String getRuleIdForPkFk(int ruleId, String parentSource,
			String childSource) {
		return ruleId + "-rule_get_" + parentSource + "_for_" + childSource;
	}

	private String getRuleIdForDQ(int ruleId, String parentSource,
			String childSource) {
		// For example "7-rule_disqualify_T2_for_T1", with the child table before the parent table.
		return ruleId + "-rule_disqualify_" + childSource + "_for_"
				+ parentSource;
	}

	private String getRuleIdForCriteria(int ruleId, String tableName) {
		return ruleId + "-rule_get_criteria_rows_for_" + tableName;
	}

	/**
	 * For example "T3" and group "G" give "T3_G".
	 */
	private String getRuleTableName(String name, String criteriaGroupName) {
		return name + "_" + criteriaGroupName;
	}

	private String getCriteriaNameFromFlagField(String fieldname,
			String sourceName) {
		// Flag field names must look like flip_col_<table>_<criteria>. For "flip_col_T3_C0" with
		// source "T3", 9 + 2 + 1 = 12 characters are cut, which leaves "C0". A shorter name throws
		// StringIndexOutOfBoundsException.
		return fieldname.substring(("flip_col" + "_").length() + sourceName.length() + 1);
	}

	/**
	 * Main method Used for testing the code in one acccord
	 */
	public static void main(String[] args) throws Exception {
		// Same expression as the example in the dfs comment.
		String exp = "(A AND B) OR (C AND D)";
		BooleanExpression booleanExpression = (BooleanExpression) BooleanExpression
				.parseBooleanExpression(exp);

		Map<String, Criteria> cMap = new HashMap<String, Criteria>();
		cMap.put("A", new Criteria(null, null, null, "A"));
		cMap.put("B", new Criteria(null, null, null, "B"));
		cMap.put("C", new Criteria(null, null, null, "C"));
		cMap.put("D", new Criteria(null, null, null, "D"));

		CombiningEntityCriteriaComponent cECC = CombiningEntityCriteriaComponent
				.create(booleanExpression, cMap);

		cECC = RecExecUtil.convertCriteriaToCNF(cECC);

		PlanUnit planUnit = new PlanUnit();
		ScopeXMLToEntityGraph scopeXMLToEntityGraph = new ScopeXMLToEntityGraph(
				new PlanUnit());
		scopeXMLToEntityGraph
				.createEntityGraphFromXML("c:\\temp", "",
						"C:\\Users\\testuser\\Downloads\\Subset_TestCase9_7_Scope.xml");
		EntityGraph graph = scopeXMLToEntityGraph.getEntityGraph();
		String driver = "com.valmeto.jdbc.sqlserver.SQLServerDriver";
		String url = "jdbc:informatica:sqlserver://dbhost.example:1433;SelectMethod=cursor;DatabaseName=INFA_DB";
		String user = "TDM_REPO";
		String password = "<password>";
		RecExecUtil xmlWriter = new RecExecUtil(planUnit, graph,
				DataSourceType.Microsoft_SQL_Server, driver, url, user, password);
		xmlWriter.createXmlFromEntityGraph("c:\\temp", "TC4_C_UNIT_1",
				"TC4_C_UNIT_1.xml");

		ScriptExecutor.main(new String[] { "c:\\temp\\stagingdrops.sql",
				driver, url, user, password });
		xmlWriter.ddlGenerator.processre("c:\\temp\\TC4_C_UNIT_1.xml",
				"c:\\temp\\stagingddls.sql", "c:\\temp\\stagingdrops.sql");
		ScriptExecutor.main(new String[] { "c:\\temp\\stagingddls.sql", driver,
				url, user, password });

		Main.main(new String[] { driver, url, user, password,
				"c:\\temp\\TC4_C_UNIT_1.xml" });
	}
}
