/*
 * Stand-in for the outside mapping SDK's repository export writer (not the maker's code). It
 * writes the whole object model of a Repository, folder by folder, as a plain XML of the
 * stand-in's own design, read back by RepositoryFileReader and imported by the repository
 * stand-in (PmrepRepositoryConnectionManager):
 *
 *   REPOSITORY
 *     FOLDER
 *       SOURCE, TARGET     definitions used by the mappings (one per name, the first met)
 *       MAPPLET, MAPPING   (mapplets one per name) GROUP, FIELD, PROPERTY... inside TRANSFORMATION;
 *                          source and target INSTANCEs; CONNECTORs between ports; MAPPINGVARIABLEs
 *       SESSION            attributes, connections and properties per instance, components
 *       WORKFLOW           attributes, TASKINSTANCEs of its sessions, its other TASKs and the
 *                          WORKFLOWLINKs between tasks
 *
 * The output is deterministic: elements follow the model's own order, properties are sorted by
 * name, attributes are written in name order, and nothing depends on time or identity, so the
 * same model gives the same file byte for byte. Values that may hold line breaks (expressions,
 * property values, texts) are element texts; attribute values escape them.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.core.Command;
import com.valmeto.powercenter.sdk.mapfwk.core.Connector;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.EMail;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.KeyRangePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingBase;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingVariable;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.Partition;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionPointDetails;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPASQTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPProgramFlowObject;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPProgramFlowSource;
import com.valmeto.powercenter.sdk.mapfwk.core.SQLTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.SessionComponent;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.SourceGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.TargetGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Task;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Workflow;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectConInfo;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSource;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectTarget;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RepositoryFileWriter {

	public static final String REPOSITORY = "REPOSITORY";
	public static final String FOLDER = "FOLDER";
	public static final String SOURCE = "SOURCE";
	public static final String TARGET = "TARGET";
	public static final String MAPPLET = "MAPPLET";
	public static final String MAPPING = "MAPPING";
	public static final String SESSION = "SESSION";
	public static final String WORKFLOW = "WORKFLOW";
	public static final String TRANSFORMATION = "TRANSFORMATION";
	public static final String GROUP = "GROUP";
	public static final String FIELD = "FIELD";
	public static final String PROPERTY = "PROPERTY";
	public static final String METAEXTENSION = "METAEXTENSION";
	public static final String INSTANCEPROPERTY = "INSTANCEPROPERTY";
	public static final String CONNECTOR = "CONNECTOR";
	public static final String INSTANCE = "INSTANCE";
	public static final String CONNECTION = "CONNECTION";
	public static final String MAPPINGVARIABLE = "MAPPINGVARIABLE";
	public static final String MASKINGRULES = "MASKINGRULES";
	public static final String INPUT = "INPUT";
	public static final String OUTPUT = "OUTPUT";
	/** Names of the RowSet instance types 1..4, as written in CONNECTOR. */
	static final String[] INSTANCE_TYPES = { "", "SOURCE", "TARGET", "TRANSFORMATION", "MAPPLET" };

	private final Document doc;

	private RepositoryFileWriter(Document doc) {
		this.doc = doc;
	}

	/** Writes all folders of the repository to the file the context names. */
	public static void write(Repository repository, MapFwkOutputContext context) throws MapFwkOutputException {
		if (context == null || context.getFileName() == null)
			throw new MapFwkOutputException("No output file given for repository " + repository.getName());
		File file = new File(context.getFileName());
		try {
			RepositoryFileWriter w = new RepositoryFileWriter(newDocument());
			Element root = w.doc.createElement(REPOSITORY);
			w.doc.appendChild(root);
			attr(root, "NAME", repository.getName());
			attr(root, "BUSINESSNAME", repository.getBusinessName());
			attr(root, "DESCRIPTION", repository.getDescription());
			for (Folder folder : repository.getAddedFolders())
				root.appendChild(w.folder(folder));
			RepoConnectionInfo info = repository.getRepoConnectionInfo();
			String encoding = info == null || info.getXmlEncodingScheme() == null ? "UTF-8" : info.getXmlEncodingScheme();
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null)
				Files.createDirectories(dir.toPath());
			serialize(root, file, encoding);
		} catch (IOException | RuntimeException | ParserConfigurationException e) {
			throw new MapFwkOutputException("Cannot write repository " + repository.getName() + " to " + file + ": "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Writes one object element (of a parsed export) alone in its folder of a repository: how the
	 * repository stand-in keeps an imported object.
	 */
	public static void writeObject(File file, String repositoryName, String folderName, Element object)
			throws IOException, ParserConfigurationException {
		Document d = newDocument();
		Element root = d.createElement(REPOSITORY);
		d.appendChild(root);
		attr(root, "NAME", repositoryName);
		Element folder = d.createElement(FOLDER);
		attr(folder, "NAME", folderName);
		root.appendChild(folder);
		folder.appendChild(d.importNode(object, true));
		serialize(root, file, "UTF-8");
	}

	static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	// ---------------------------------------------------------------- model walk

	private Element folder(Folder folder) {
		Element e = el(FOLDER);
		attr(e, "NAME", folder.getName());
		attr(e, "BUSINESSNAME", folder.getBusinessName());
		attr(e, "DESCRIPTION", folder.getDescription());
		// One definition per name, the first met, as a repository folder holds.
		Map<String, Source> sources = new LinkedHashMap<String, Source>();
		Map<String, Target> targets = new LinkedHashMap<String, Target>();
		List<MappingBase> all = new ArrayList<MappingBase>(folder.getMapplets());
		all.addAll(folder.getMappings());
		for (MappingBase m : all) {
			for (Source s : m.getSources())
				if (!sources.containsKey(s.getName()))
					sources.put(s.getName(), s);
			for (Target t : m.getTargets())
				if (!targets.containsKey(t.getName()))
					targets.put(t.getName(), t);
		}
		for (Source s : sources.values())
			e.appendChild(source(s, SOURCE));
		for (Target t : targets.values())
			e.appendChild(target(t));
		// A mapplet read back once per use is added to the folder once per use: written once.
		Map<String, Mapplet> mapplets = new LinkedHashMap<String, Mapplet>();
		for (Mapplet m : folder.getMapplets())
			if (!mapplets.containsKey(m.getName()))
				mapplets.put(m.getName(), m);
		for (Mapplet m : mapplets.values())
			e.appendChild(mappingBase(m, MAPPLET));
		for (Mapping m : folder.getMappings())
			e.appendChild(mappingBase(m, MAPPING));
		for (Workflow wf : folder.getWorkflows())
			for (Session s : wf.getSessions())
				e.appendChild(task(s, SESSION));
		for (Workflow wf : folder.getWorkflows())
			e.appendChild(workflow(wf));
		return e;
	}

	private Element source(Source s, String tag) {
		Element e = el(tag);
		attr(e, "NAME", s.getName());
		attr(e, "BUSINESSNAME", s.getBusinessName());
		attr(e, "DESCRIPTION", s.getDescription());
		attr(e, "DATABASETYPE", s.getDatabaseType().name());
		attr(e, "DATABASESUBTYPE", s.getDatabaseSubtype());
		if (s instanceof PowerConnectSource)
			attr(e, "PLUGINTYPE", ((PowerConnectSource) s).getPluginType());
		for (SourceGroup g : s.getGroups()) {
			Element ge = child(e, GROUP);
			attr(ge, "NAME", g.getName());
			attr(ge, "ORDER", g.getOrder());
		}
		for (Field f : s.getFields())
			e.appendChild(field(f, null, null));
		metaExtensions(e, s.getMetaExtensions());
		return e;
	}

	private Element target(Target t) {
		Element e = el(TARGET);
		attr(e, "NAME", t.getName());
		attr(e, "BUSINESSNAME", t.getBusinessName());
		attr(e, "DESCRIPTION", t.getDescription());
		attr(e, "DATABASETYPE", t.getDatabaseType().name());
		if (t instanceof PowerConnectTarget) {
			attr(e, "PLUGINTYPE", ((PowerConnectTarget) t).getPluginType());
			attr(e, "WRITERNAME", ((PowerConnectTarget) t).getWriterName());
		}
		for (TargetGroup g : t.getGroups()) {
			Element ge = child(e, GROUP);
			attr(ge, "NAME", g.getName());
			attr(ge, "ORDER", g.getOrder());
		}
		for (Field f : t.getFields())
			e.appendChild(field(f, null, null));
		metaExtensions(e, t.getMetaExtensions());
		return e;
	}

	private Element mappingBase(MappingBase m, String tag) {
		Element e = el(tag);
		attr(e, "NAME", m.getName());
		attr(e, "BUSINESSNAME", m.getBusinessName());
		attr(e, "DESCRIPTION", m.getDescription());
		for (Source s : m.getSources())
			instance(e, "SOURCE", s.getInstanceName(), s.getName(), s.getConnInfos(), s.getSessionTransformInstanceProperties());
		for (Target t : m.getTargets()) {
			Element ie = instance(e, "TARGET", t.getInstanceName(), t.getName(), t.getConnInfos(),
					t.getSessionTransformInstanceProperties());
			attr(ie, "TARGETLOADORDER", String.valueOf(t.getTargetLoadOrder()));
		}
		for (Transformation t : m.getTransformations())
			e.appendChild(transformation(t));
		for (Connector c : m.getConnectors()) {
			Element ce = child(e, CONNECTOR);
			attr(ce, "FROMINSTANCE", c.getFromInstance());
			attr(ce, "FROMGROUP", c.getFromGroup());
			attr(ce, "FROMFIELD", c.getFromPort());
			attr(ce, "FROMINSTANCETYPE", instanceType(c.getFromInstanceType()));
			attr(ce, "TOINSTANCE", c.getToInstance());
			attr(ce, "TOGROUP", c.getToGroup());
			attr(ce, "TOFIELD", c.getToPort());
			attr(ce, "TOINSTANCETYPE", instanceType(c.getToInstanceType()));
		}
		for (MappingVariable v : m.getMappingVariables()) {
			Element ve = child(e, MAPPINGVARIABLE);
			attr(ve, "NAME", v.getName());
			attr(ve, "DATATYPE", v.getDataType());
			attr(ve, "PRECISION", v.getPrecision());
			attr(ve, "SCALE", v.getScale());
			attr(ve, "ISPARAM", String.valueOf(v.isParam()));
			attr(ve, "USERDEFINED", String.valueOf(v.isUserDefined()));
			attr(ve, "DEFAULTVALUE", v.getDefaultValue());
			attr(ve, "DESCRIPTION", v.getDescription());
		}
		return e;
	}

	private Element instance(Element parent, String type, String name, String definition, List<ConnectionInfo> conns,
			Map<String, String> props) {
		Element e = child(parent, INSTANCE);
		attr(e, "TYPE", type);
		attr(e, "NAME", name);
		attr(e, "DEFINITION", definition);
		for (ConnectionInfo ci : conns)
			e.appendChild(connection(ci));
		for (Map.Entry<String, String> p : props.entrySet())
			text(child(e, INSTANCEPROPERTY), "NAME", p.getKey(), p.getValue());
		return e;
	}

	private Element transformation(Transformation t) {
		Element e = el(TRANSFORMATION);
		attr(e, "NAME", t.getName());
		attr(e, "BUSINESSNAME", t.getBusinessName());
		attr(e, "DESCRIPTION", t.getDescription());
		attr(e, "TYPE", t.getType());
		attr(e, "CLASS", t.getClass().getSimpleName());
		if (t.getMapplet() != null)
			attr(e, "MAPPLET", t.getMapplet().getName());
		// Groups by position; a FIELD names the input and output group it is in (both for an
		// input/output port, neither for a variable port).
		for (RowSet g : t.getInputGroups())
			attr(text(child(e, GROUP), "KIND", INPUT, null), "NAME", g.getGroupName());
		for (RowSet g : t.getOutputGroups())
			attr(text(child(e, GROUP), "KIND", OUTPUT, null), "NAME", g.getGroupName());
		Map<Field, Integer> in = groupIndex(t.getInputGroups());
		Map<Field, Integer> out = groupIndex(t.getOutputGroups());
		for (Field f : t.getPorts())
			e.appendChild(field(f, in.get(f), out.get(f)));
		properties(e, PROPERTY, t.getTransformationProperties());
		metaExtensions(e, t.getMetaExtensions());
		for (Map.Entry<String, String> p : t.getSessionTransformInstanceProperties().entrySet())
			text(child(e, INSTANCEPROPERTY), "NAME", p.getKey(), p.getValue());
		for (TransformGroup g : t.getTransformGroups())
			text(child(e, "TRANSFORMGROUP"), "NAME", g.getGroupName(), g.getCondition());
		if (t.getLookupSource() != null) {
			// The lookup table's definition with its instance name, connections and properties.
			Source ls = t.getLookupSource();
			Element le = source(ls, "LOOKUPSOURCE");
			attr(le, "INSTANCENAME", ls.getInstanceName());
			for (ConnectionInfo ci : ls.getConnInfos())
				le.appendChild(connection(ci));
			for (Map.Entry<String, String> p : ls.getSessionTransformInstanceProperties().entrySet())
				text(child(le, INSTANCEPROPERTY), "NAME", p.getKey(), p.getValue());
			e.appendChild(le);
		}
		if (t.getPartitionPointDetails() != null)
			e.appendChild(partitionPoint(t.getPartitionPointDetails()));
		if (t instanceof DataMaskTransformation) {
			DataMaskTransformation dmo = (DataMaskTransformation) t;
			attr(e, "CODEPAGE", dmo.getCodePage());
			child(e, MASKINGRULES).setTextContent(dmo.getPortinfo().getXml());
		}
		if (t instanceof SQLTransformation) {
			SQLTransformation sql = (SQLTransformation) t;
			if (sql.getDBType() != null)
				attr(e, "DBTYPE", sql.getDBType().name());
			attr(e, "QUERYMODE", String.valueOf(sql.isQueryMode()));
			attr(e, "STATICCONNECTION", String.valueOf(sql.isStaticConnection()));
			attr(e, "PASSTHROUGH", String.valueOf(sql.isPassThrough()));
			if (sql.getSQLQuery() != null)
				child(e, "SQLQUERY").setTextContent(sql.getSQLQuery());
		}
		if (t instanceof SAPASQTransformation)
			for (SAPProgramFlowObject o : ((SAPASQTransformation) t).getProgramFlowObjects())
				if (o instanceof SAPProgramFlowSource) {
					SAPProgramFlowSource ps = (SAPProgramFlowSource) o;
					text(child(e, "PROGRAMFLOWSOURCE"), "SOURCE", ps.getSource().getInstanceName(), ps.getDynamicFilter());
				}
		return e;
	}

	private static Map<Field, Integer> groupIndex(List<RowSet> groups) {
		Map<Field, Integer> index = new IdentityHashMap<Field, Integer>();
		for (int i = 0; i < groups.size(); i++)
			for (Field f : groups.get(i).getFields())
				if (!index.containsKey(f))
					index.put(f, i);
		return index;
	}

	private Element partitionPoint(PartitionPointDetails p) {
		Element e = el("PARTITIONPOINT");
		if (p.getPolicy() != null) {
			attr(e, "TYPE", p.getPolicy().getPartitionType().name());
			if (p.getPolicy() instanceof KeyRangePartitioningPolicy)
				for (KeyRangePartitioningPolicy.Key k : ((KeyRangePartitioningPolicy) p.getPolicy()).getKeys()) {
					Element ke = child(e, "KEY");
					attr(ke, "NAME", k.getKey());
					for (KeyRangePartitioningPolicy.KeyRange r : k.getRanges()) {
						Element re = child(ke, "RANGE");
						attr(re, "START", r.getStartRange());
						attr(re, "END", r.getEndRange());
					}
				}
		}
		for (Partition part : p.getPartitions()) {
			Element pe = child(e, "PARTITION");
			attr(pe, "NUMBER", String.valueOf(part.getPartitionNumber()));
			attr(pe, "DESCRIPTION", part.getDescription());
		}
		return e;
	}

	private Element field(Field f, Integer inputGroup, Integer outputGroup) {
		Element e = el(FIELD);
		attr(e, "NAME", f.getName());
		attr(e, "BUSINESSNAME", f.getBusinessName());
		attr(e, "DESCRIPTION", f.getDescription());
		attr(e, "DATATYPE", f.getDataType());
		attr(e, "PRECISION", f.getPrecision());
		attr(e, "SCALE", f.getScale());
		attr(e, "KEYTYPE", f.getKeyType() == null ? null : f.getKeyType().name());
		attr(e, "FIELDTYPE", f.getFieldType() == null ? null : f.getFieldType().name());
		attr(e, "NOTNULL", String.valueOf(f.isNotNull()));
		attr(e, "PORTTYPE", f.getPortType() == null ? null : f.getPortType().name());
		if (f.isVariable())
			attr(e, "VARIABLE", "true");
		attr(e, "GROUP", f.getGroupName());
		attr(e, "DATABASETYPE", f.getDataBaseType() == null ? null : f.getDataBaseType().name());
		attr(e, "INPUTGROUP", inputGroup == null ? null : inputGroup.toString());
		attr(e, "OUTPUTGROUP", outputGroup == null ? null : outputGroup.toString());
		if (f.getExpression() != null)
			child(e, "EXPRESSION").setTextContent(f.getExpression());
		properties(e, "FIELDATTRIBUTE", f.getFieldAttributes());
		for (Map.Entry<String, Object> a : f.getAttributeValues().entrySet())
			text(child(e, "ATTRIBUTEVALUE"), "NAME", a.getKey(), a.getValue() == null ? null : a.getValue().toString());
		return e;
	}

	private Element connection(ConnectionInfo ci) {
		Element e = el(CONNECTION);
		attr(e, "TYPE", ci.getConnType() == null ? null : ci.getConnType().name());
		attr(e, "NAME", ci.getConnectionName());
		attr(e, "VARIABLE", ci.getConnectionVariable());
		if (ci instanceof PowerConnectConInfo) {
			attr(e, "PLUGINTYPE", ((PowerConnectConInfo) ci).getDatabaseType());
			properties(e, "SESSIONEXTENSIONATTRIBUTE", ((PowerConnectConInfo) ci).getCustSessionExtAttr());
		}
		properties(e, PROPERTY, ci.getConnProps());
		return e;
	}

	private void metaExtensions(Element parent, List<MetaExtension> list) {
		for (MetaExtension m : list) {
			Element e = child(parent, METAEXTENSION);
			attr(e, "NAME", m.getExtensionName());
			attr(e, "DATATYPE", m.getDataType());
			attr(e, "PRECISION", m.getPrec());
			attr(e, "REUSABLE", String.valueOf(m.isReusable()));
			attr(e, "MAXLENGTH", m.getMaxLength());
			attr(e, "DOMAINNAME", m.getDomainName());
			attr(e, "VENDORNAME", m.getVendorName());
			attr(e, "CLIENTEDITABLE", String.valueOf(m.isClientEditable()));
			attr(e, "CLIENTVISIBLE", String.valueOf(m.isClientVisible()));
			attr(e, "SHAREREAD", String.valueOf(m.isShareRead()));
			attr(e, "SHAREWRITE", String.valueOf(m.isShareWrite()));
			if (m.getValue() != null)
				e.setTextContent(m.getValue());
		}
	}

	private Element task(Task t, String tag) {
		Element e = el(tag);
		attr(e, "NAME", t.getName());
		attr(e, "BUSINESSNAME", t.getBusinessName());
		attr(e, "DESCRIPTION", t.getDescription());
		attr(e, "TYPE", t.getTaskType());
		for (Map.Entry<String, String> p : t.getTaskInstanceProperties().entrySet())
			text(child(e, "TASKINSTANCEPROPERTY"), "NAME", p.getKey(), p.getValue());
		if (t instanceof Session) {
			Session s = (Session) t;
			attr(e, "MAPPING", s.getMapping() == null ? null : s.getMapping().getName());
			properties(e, "ATTRIBUTE", s.getProperties());
			for (Map.Entry<String, List<ConnectionInfo>> c : s.getConnectionInfos().entrySet()) {
				Element ce = child(e, "CONNECTIONREFERENCE");
				attr(ce, "INSTANCE", c.getKey());
				for (ConnectionInfo ci : c.getValue())
					ce.appendChild(connection(ci));
			}
			for (Map.Entry<String, Properties> p : s.getSessionTransformInstanceProperties().entrySet()) {
				Element pe = child(e, "INSTANCEPROPERTIES");
				attr(pe, "INSTANCE", p.getKey());
				properties(pe, PROPERTY, p.getValue());
			}
			for (SessionComponent sc : s.getSessionComponents()) {
				Element ce = child(e, "SESSIONCOMPONENT");
				attr(ce, "NAME", sc.getName());
				attr(ce, "REUSABLE", String.valueOf(sc.isReusable()));
				attr(ce, "TYPE", sc.getType() == null ? null : sc.getType().name());
				for (Task ct : sc.getTasks())
					ce.appendChild(task(ct, "TASK"));
			}
		} else if (t instanceof Command) {
			attr(e, "FAILTASK", String.valueOf(((Command) t).isFailTaskOption()));
			for (Map.Entry<String, String> c : ((Command) t).getCommands().entrySet())
				text(child(e, "COMMAND"), "NAME", c.getKey(), c.getValue());
		} else if (t instanceof EMail) {
			EMail m = (EMail) t;
			attr(e, "EMAILUSER", m.getEmailUser());
			attr(e, "SUBJECT", m.getSubject());
			if (m.getText() != null)
				child(e, "TEXT").setTextContent(m.getText());
		}
		return e;
	}

	private Element workflow(Workflow wf) {
		Element e = el(WORKFLOW);
		attr(e, "NAME", wf.getName());
		attr(e, "BUSINESSNAME", wf.getBusinessName());
		attr(e, "DESCRIPTION", wf.getDescription());
		attr(e, "INTEGRATIONSERVICE", wf.getIntegrationService());
		attr(e, "DOMAINNAME", wf.getDomainName());
		attr(e, "SESSIONCONFIGCONFLICTRESOLUTION", wf.getSessionConfigConflictResolution());
		attr(e, "SUSPENDONERROR", String.valueOf(wf.isSuspendOnError()));
		properties(e, "ATTRIBUTE", wf.getProperties());
		List<Task> tasks = new ArrayList<Task>(wf.getSessions());
		for (Session s : wf.getSessions()) {
			Element te = child(e, "TASKINSTANCE");
			attr(te, "NAME", s.getName());
			attr(te, "TYPE", s.getTaskType());
		}
		for (Task t : wf.getTasks()) {
			e.appendChild(task(t, "TASK"));
			tasks.add(t);
		}
		for (Task t : tasks)
			for (Task.TaskLink l : t.getLinks()) {
				Element le = child(e, "WORKFLOWLINK");
				attr(le, "FROMTASK", t.getName());
				attr(le, "TOTASK", l.getToTask().getName());
				if (l.getCondition() != null)
					le.setTextContent(l.getCondition());
			}
		return e;
	}

	// ---------------------------------------------------------------- DOM helpers

	private Element el(String tag) {
		return doc.createElement(tag);
	}

	private Element child(Element parent, String tag) {
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/** Sets an attribute unless the value is null. */
	private static void attr(Element e, String name, String value) {
		if (value != null)
			e.setAttribute(name, value);
	}

	/** Sets one attribute and the text (unless null); returns the element. */
	private static Element text(Element e, String attrName, String attrValue, String text) {
		attr(e, attrName, attrValue);
		if (text != null)
			e.setTextContent(text);
		return e;
	}

	/** One element per property, sorted by name. */
	private void properties(Element parent, String tag, Properties props) {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<Object, Object> p : props.entrySet())
			sorted.put(String.valueOf(p.getKey()), p.getValue() == null ? null : String.valueOf(p.getValue()));
		for (Map.Entry<String, String> p : sorted.entrySet())
			text(child(parent, tag), "NAME", p.getKey(), p.getValue());
	}

	private static String instanceType(int type) {
		return type > 0 && type < INSTANCE_TYPES.length ? INSTANCE_TYPES[type] : String.valueOf(type);
	}

	// ---------------------------------------------------------------- serializer

	/**
	 * Writes the element tree with two-space indentation: attributes in name order, an element
	 * with child elements holds no text, a leaf holds its text as is. Characters the encoding
	 * cannot hold are written as character references.
	 */
	public static void serialize(Element root, File file, String encoding) throws IOException {
		Charset cs = Charset.forName(encoding);
		try (Writer w = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()), cs))) {
			w.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
			write(w, root, 0, cs.newEncoder());
		}
	}

	private static void write(Writer w, Element e, int depth, CharsetEncoder enc) throws IOException {
		for (int i = 0; i < depth; i++)
			w.write("  ");
		w.write('<');
		w.write(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		Map<String, String> sorted = new TreeMap<String, String>();
		for (int i = 0; i < attrs.getLength(); i++)
			sorted.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (Map.Entry<String, String> a : sorted.entrySet()) {
			w.write(' ');
			w.write(a.getKey());
			w.write("=\"");
			escape(w, a.getValue(), true, enc);
			w.write('"');
		}
		List<Element> children = new ArrayList<Element>();
		StringBuilder text = new StringBuilder();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element)
				children.add((Element) n);
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		if (children.isEmpty() && text.length() == 0) {
			w.write("/>\n");
		} else if (children.isEmpty()) {
			w.write('>');
			escape(w, text.toString(), false, enc);
			w.write("</" + e.getTagName() + ">\n");
		} else {
			w.write(">\n");
			for (Element c : children)
				write(w, c, depth + 1, enc);
			for (int i = 0; i < depth; i++)
				w.write("  ");
			w.write("</" + e.getTagName() + ">\n");
		}
	}

	private static void escape(Writer w, String s, boolean inAttribute, CharsetEncoder enc) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': w.write("&amp;"); break;
			case '<': w.write("&lt;"); break;
			case '>': w.write("&gt;"); break;
			case '\r': w.write("&#13;"); break;
			case '"': w.write(inAttribute ? "&quot;" : "\""); break;
			case '\n': w.write(inAttribute ? "&#10;" : "\n"); break;
			case '\t': w.write(inAttribute ? "&#9;" : "\t"); break;
			default:
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
					String pair = s.substring(i, i + 2);
					if (enc.canEncode(pair))
						w.write(pair);
					else
						w.write("&#" + pair.codePointAt(0) + ";");
					i++;
				} else if (enc.canEncode(c)) {
					w.write(c);
				} else {
					w.write("&#" + (int) c + ";");
				}
			}
		}
	}
}
