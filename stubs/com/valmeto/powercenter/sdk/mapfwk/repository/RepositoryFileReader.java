/*
 * Stand-in for the outside mapping SDK's repository export reader (not the maker's code). It
 * reads a file written by RepositoryFileWriter back into the object model: each FOLDER with its
 * mapplets and mappings, their transformations (ports in their groups, properties, metadata
 * extensions, masking rules, lookup sources, partition points), source and target instances,
 * connectors and mapping variables. Sessions and workflows are written for the repository but
 * not read back: the project reads files back only for their mapplets.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.Connector;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskPortInfo;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.DatabasePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.HashAutoKeysPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.HashUserKeysPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.KeyRangePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingBase;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingVariable;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.Partition;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionPointDetails;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionType;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.PassThroughPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.PortType;
import com.valmeto.powercenter.sdk.mapfwk.core.RoundRobinPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPASQTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPProgramFlowSource;
import com.valmeto.powercenter.sdk.mapfwk.core.SASASQTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.SQLTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.SourceGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.TargetGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.core.UnconnectedLookup;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedSourceException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTargetException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectConInfo;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSource;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RepositoryFileReader {

	private static final Set<String> TRANSFORMATION_TYPES = new HashSet<String>(Arrays.asList(Transformation.EXPRESSION,
			Transformation.FILTER, Transformation.AGGREGATOR, Transformation.JOINER, Transformation.LOOKUP,
			Transformation.SORTER, Transformation.ROUTER, Transformation.UNION, Transformation.SEQUENCE,
			Transformation.SOURCE_QUALIFIER, Transformation.APP_SOURCE_QUALIFIER, Transformation.SQL,
			Transformation.DATA_MASKING, Transformation.MAPPLET, Transformation.INPUT, Transformation.OUTPUT,
			Transformation.STORED_PROCEDURE));

	private final Map<String, Element> sourceDefinitions = new HashMap<String, Element>();
	private final Map<String, Element> targetDefinitions = new HashMap<String, Element>();
	private final Map<String, Mapplet> mapplets = new HashMap<String, Mapplet>();

	private RepositoryFileReader() {
	}

	/** Adds the folders of the file the context names to the repository. */
	public static void read(Repository repository, MapFwkRetrieveContext context) throws MapFwkReaderException,
			UnsupportedTransformationException, UnsupportedSourceException, UnsupportedTargetException {
		if (context == null || context.getFileName() == null)
			throw new MapFwkReaderException("No file given to read the repository from");
		File file = new File(context.getFileName());
		if (!file.isFile())
			throw new MapFwkReaderException("The repository file " + file + " does not exist");
		Element root;
		try {
			root = parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new MapFwkReaderException("Cannot read the repository file " + file + ": " + e.getMessage(), e);
		}
		if (!RepositoryFileWriter.REPOSITORY.equals(root.getTagName()))
			throw new MapFwkReaderException("The file " + file + " holds no " + RepositoryFileWriter.REPOSITORY);
		if (repository.getName() == null)
			repository.setName(get(root, "NAME"));
		for (Element fe : children(root, RepositoryFileWriter.FOLDER))
			repository.addFolder(new RepositoryFileReader().folder(fe));
	}

	/** Parses an XML file (no document type declarations). */
	public static Document parse(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setExpandEntityReferences(false);
		return f.newDocumentBuilder().parse(file);
	}

	/** The child elements with that tag (all child elements for null), in order. */
	public static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
				list.add((Element) n);
		}
		return list;
	}

	private Folder folder(Element fe) throws MapFwkReaderException, UnsupportedTransformationException,
			UnsupportedSourceException, UnsupportedTargetException {
		Folder folder = new Folder(get(fe, "NAME"), get(fe, "BUSINESSNAME"), get(fe, "DESCRIPTION"));
		for (Element se : children(fe, RepositoryFileWriter.SOURCE))
			sourceDefinitions.put(get(se, "NAME"), se);
		for (Element te : children(fe, RepositoryFileWriter.TARGET))
			targetDefinitions.put(get(te, "NAME"), te);
		// Mapplets come first in the file, so mapping instances of them resolve.
		for (Element me : children(fe, RepositoryFileWriter.MAPPLET)) {
			Mapplet m = new Mapplet(get(me, "NAME"), get(me, "BUSINESSNAME"), get(me, "DESCRIPTION"));
			fill(m, me);
			mapplets.put(m.getName(), m);
			folder.addMapplet(m);
		}
		for (Element me : children(fe, RepositoryFileWriter.MAPPING)) {
			Mapping m = new Mapping(get(me, "NAME"), get(me, "BUSINESSNAME"), get(me, "DESCRIPTION"));
			fill(m, me);
			folder.addMapping(m);
		}
		return folder;
	}

	private void fill(MappingBase m, Element me) throws MapFwkReaderException, UnsupportedTransformationException,
			UnsupportedSourceException, UnsupportedTargetException {
		for (Element ie : children(me, RepositoryFileWriter.INSTANCE)) {
			if ("SOURCE".equals(get(ie, "TYPE"))) {
				Element def = sourceDefinitions.get(get(ie, "DEFINITION"));
				if (def == null)
					throw new UnsupportedSourceException("No definition of source " + get(ie, "DEFINITION"));
				m.addSource(source(def, ie));
			} else {
				Element def = targetDefinitions.get(get(ie, "DEFINITION"));
				if (def == null)
					throw new UnsupportedTargetException("No definition of target " + get(ie, "DEFINITION"));
				m.addTarget(target(def, ie));
			}
		}
		for (Element te : children(me, RepositoryFileWriter.TRANSFORMATION))
			m.addTransformation(transformation(te, m));
		for (Element ce : children(me, RepositoryFileWriter.CONNECTOR))
			m.addConnector(new Connector(get(ce, "FROMINSTANCE"), get(ce, "FROMGROUP"), get(ce, "FROMFIELD"),
					instanceType(get(ce, "FROMINSTANCETYPE")), get(ce, "TOINSTANCE"), get(ce, "TOGROUP"),
					get(ce, "TOFIELD"), instanceType(get(ce, "TOINSTANCETYPE"))));
		for (Element ve : children(me, RepositoryFileWriter.MAPPINGVARIABLE))
			m.addMappingVariable(new MappingVariable(get(ve, "DATATYPE"), get(ve, "DEFAULTVALUE"),
					get(ve, "DESCRIPTION"), Boolean.parseBoolean(get(ve, "ISPARAM")), get(ve, "NAME"),
					get(ve, "PRECISION"), get(ve, "SCALE"), Boolean.parseBoolean(get(ve, "USERDEFINED"))));
	}

	/** A source from its definition and the instance element (connections, properties). */
	private Source source(Element def, Element instance) throws UnsupportedSourceException {
		SourceTargetType type = databaseType(get(def, "DATABASETYPE"));
		if (type == null)
			throw new UnsupportedSourceException("Source " + get(def, "NAME") + " has the unknown database type "
					+ get(def, "DATABASETYPE"));
		String instanceName = get(instance, instance.hasAttribute("INSTANCENAME") ? "INSTANCENAME" : "NAME");
		Source s = def.hasAttribute("PLUGINTYPE")
				? new PowerConnectSource(get(def, "PLUGINTYPE"), get(def, "NAME"), get(def, "BUSINESSNAME"),
						get(def, "DESCRIPTION"), instanceName)
				: new Source(get(def, "NAME"), get(def, "BUSINESSNAME"), get(def, "DESCRIPTION"), instanceName, null);
		connections(s.getConnInfos(), instance, type);
		s.setDatabaseSubtype(get(def, "DATABASESUBTYPE"));
		for (Element ge : children(def, RepositoryFileWriter.GROUP))
			s.addGroup(new SourceGroup(get(ge, "NAME"), get(ge, "ORDER")));
		for (Element fe : children(def, RepositoryFileWriter.FIELD))
			s.addField(field(fe));
		s.getMetaExtensions().addAll(metaExtensions(def));
		for (Element pe : children(instance, RepositoryFileWriter.INSTANCEPROPERTY))
			s.setSessionTransformInstanceProperty(get(pe, "NAME"), pe.getTextContent());
		return s;
	}

	private Target target(Element def, Element instance) throws UnsupportedTargetException {
		SourceTargetType type = databaseType(get(def, "DATABASETYPE"));
		if (type == null)
			throw new UnsupportedTargetException("Target " + get(def, "NAME") + " has the unknown database type "
					+ get(def, "DATABASETYPE"));
		String instanceName = get(instance, "NAME");
		Target t = def.hasAttribute("PLUGINTYPE")
				? new PowerConnectTarget(get(def, "PLUGINTYPE"), get(def, "NAME"), get(def, "BUSINESSNAME"),
						get(def, "DESCRIPTION"), instanceName, get(def, "WRITERNAME"))
				: new Target(get(def, "NAME"), get(def, "BUSINESSNAME"), get(def, "DESCRIPTION"), instanceName, null);
		connections(t.getConnInfos(), instance, type);
		for (Element ge : children(def, RepositoryFileWriter.GROUP))
			t.addGroup(new TargetGroup(get(ge, "NAME"), get(ge, "ORDER")));
		for (Element fe : children(def, RepositoryFileWriter.FIELD))
			t.addField(field(fe));
		t.getMetaExtensions().addAll(metaExtensions(def));
		for (Element pe : children(instance, RepositoryFileWriter.INSTANCEPROPERTY))
			t.setSessionTransformInstanceProperty(get(pe, "NAME"), pe.getTextContent());
		if (instance.hasAttribute("TARGETLOADORDER"))
			t.setTargetLoadOrder(Integer.parseInt(get(instance, "TARGETLOADORDER")));
		return t;
	}

	/**
	 * Replaces the connections with those written under the element; without any, one of the
	 * definition's database type stands for them.
	 */
	private static void connections(List<ConnectionInfo> list, Element parent, SourceTargetType type) {
		List<Element> written = children(parent, RepositoryFileWriter.CONNECTION);
		if (written.isEmpty() && !list.isEmpty())
			return;
		list.clear();
		for (Element ce : written)
			list.add(connection(ce));
		if (list.isEmpty() && type != SourceTargetType.Unknown)
			list.add(new ConnectionInfo(type));
	}

	private static ConnectionInfo connection(Element ce) {
		ConnectionInfo ci;
		if (ce.hasAttribute("PLUGINTYPE")) {
			PowerConnectConInfo pc = new PowerConnectConInfo(get(ce, "PLUGINTYPE"));
			pc.getCustSessionExtAttr().putAll(properties(ce, "SESSIONEXTENSIONATTRIBUTE"));
			ci = pc;
		} else {
			ci = new ConnectionInfo(databaseType(get(ce, "TYPE")));
		}
		ci.setConnType(databaseType(get(ce, "TYPE")));
		ci.setConnectionName(get(ce, "NAME"));
		ci.setConnectionVariable(get(ce, "VARIABLE"));
		ci.getConnProps().putAll(properties(ce, RepositoryFileWriter.PROPERTY));
		return ci;
	}

	private Transformation transformation(Element te, MappingBase m) throws MapFwkReaderException,
			UnsupportedTransformationException {
		String type = get(te, "TYPE");
		String name = get(te, "NAME");
		if (!TRANSFORMATION_TYPES.contains(type))
			throw new UnsupportedTransformationException("Transformation " + name + " has the unknown type " + type);
		String cls = get(te, "CLASS");
		Transformation t;
		if ("UnconnectedLookup".equals(cls))
			t = new UnconnectedLookup(name, get(te, "BUSINESSNAME"), get(te, "DESCRIPTION"));
		else if ("SASASQTransformation".equals(cls))
			t = new SASASQTransformation(name, get(te, "BUSINESSNAME"), get(te, "DESCRIPTION"));
		else if ("SAPASQTransformation".equals(cls))
			t = new SAPASQTransformation(name, get(te, "BUSINESSNAME"), get(te, "DESCRIPTION"));
		else
			t = Transformation.newInstance(type, name, get(te, "BUSINESSNAME"), get(te, "DESCRIPTION"));
		for (Element ge : children(te, RepositoryFileWriter.GROUP)) {
			if (RepositoryFileWriter.INPUT.equals(get(ge, "KIND")))
				t.getInputGroups().add(new RowSet(name, get(ge, "NAME"), RowSet.TRANSFORMATION_INSTANCE));
			else
				t.addOutputGroup(get(ge, "NAME"));
		}
		for (Element fe : children(te, RepositoryFileWriter.FIELD)) {
			Field f = field(fe);
			if (fe.hasAttribute("INPUTGROUP"))
				t.getInputGroups().get(Integer.parseInt(get(fe, "INPUTGROUP"))).addField(f);
			if (fe.hasAttribute("OUTPUTGROUP"))
				t.getOutputGroups().get(Integer.parseInt(get(fe, "OUTPUTGROUP"))).addField(f);
			if (!fe.hasAttribute("INPUTGROUP") && !fe.hasAttribute("OUTPUTGROUP"))
				t.getVariableFields().add(f);
		}
		t.getTransformationProperties().putAll(properties(te, RepositoryFileWriter.PROPERTY));
		t.getMetaExtensions().addAll(metaExtensions(te));
		for (Element pe : children(te, RepositoryFileWriter.INSTANCEPROPERTY))
			t.setSessionTransformInstanceProperty(get(pe, "NAME"), pe.getTextContent());
		for (Element ge : children(te, "TRANSFORMGROUP"))
			t.getTransformGroups().add(new TransformGroup(get(ge, "NAME"), ge.getTextContent()));
		for (Element le : children(te, "LOOKUPSOURCE"))
			try {
				t.setLookupSource(source(le, le));
			} catch (UnsupportedSourceException e) {
				throw new UnsupportedTransformationException("Lookup " + name + ": " + e.getMessage());
			}
		for (Element pe : children(te, "PARTITIONPOINT"))
			t.setPartitionPointDetails(partitionPoint(pe));
		if (te.hasAttribute("MAPPLET")) {
			t.setMapplet(mapplets.get(get(te, "MAPPLET")));
			if (t.getMapplet() == null)
				throw new UnsupportedTransformationException("Mapplet " + get(te, "MAPPLET") + " of instance " + name
						+ " is not in the file");
		}
		if (t instanceof DataMaskTransformation) {
			DataMaskTransformation dmo = (DataMaskTransformation) t;
			dmo.setCodePage(get(te, "CODEPAGE"));
			for (Element re : children(te, RepositoryFileWriter.MASKINGRULES))
				try {
					dmo.setPortinfo(DataMaskPortInfo.fromXml(re.getTextContent()));
				} catch (IllegalArgumentException e) {
					throw new MapFwkReaderException("Masking rules of " + name + ": " + e.getMessage(), e);
				}
		}
		if (t instanceof SQLTransformation) {
			((SQLTransformation) t).setDBType(databaseType(get(te, "DBTYPE")));
			for (Element qe : children(te, "SQLQUERY"))
				((SQLTransformation) t).setSQLQuery(qe.getTextContent());
		}
		if (t instanceof SAPASQTransformation)
			for (Element pe : children(te, "PROGRAMFLOWSOURCE"))
				for (Source s : m.getSources())
					if (s.getInstanceName().equals(get(pe, "SOURCE"))) {
						SAPProgramFlowSource flow = new SAPProgramFlowSource(s);
						flow.setDynamicFilter(pe.getTextContent());
						((SAPASQTransformation) t).getProgramFlowObjects().add(flow);
					}
		return t;
	}

	private static PartitionPointDetails partitionPoint(Element pe) {
		PartitionPointDetails p = new PartitionPointDetails();
		if (pe.hasAttribute("TYPE")) {
			PartitioningPolicy policy;
			switch (PartitionType.valueOf(get(pe, "TYPE"))) {
			case PASS_THROUGH: policy = new PassThroughPartitioningPolicy(); break;
			case ROUND_ROBIN: policy = new RoundRobinPartitioningPolicy(); break;
			case DATABASE_PARTITIONING: policy = new DatabasePartitioningPolicy(); break;
			case HASH_AUTO_KEYS: policy = new HashAutoKeysPartitioningPolicy(); break;
			case HASH_USER_KEYS: policy = new HashUserKeysPartitioningPolicy(); break;
			default:
				KeyRangePartitioningPolicy kr = new KeyRangePartitioningPolicy();
				for (Element ke : children(pe, "KEY")) {
					KeyRangePartitioningPolicy.Key key = new KeyRangePartitioningPolicy.Key();
					key.setKey(get(ke, "NAME"));
					for (Element re : children(ke, "RANGE")) {
						KeyRangePartitioningPolicy.KeyRange range = new KeyRangePartitioningPolicy.KeyRange();
						range.setStartRange(get(re, "START"));
						range.setEndRange(get(re, "END"));
						key.getRanges().add(range);
					}
					kr.getKeys().add(key);
				}
				policy = kr;
			}
			p.setPolicy(policy);
		}
		for (Element part : children(pe, "PARTITION"))
			p.getPartitions().add(new Partition(Integer.parseInt(get(part, "NUMBER")), get(part, "DESCRIPTION")));
		return p;
	}

	private static Field field(Element fe) {
		Field f = new Field(get(fe, "NAME"), get(fe, "BUSINESSNAME"), get(fe, "DESCRIPTION"), get(fe, "DATATYPE"),
				get(fe, "PRECISION"), get(fe, "SCALE"),
				fe.hasAttribute("KEYTYPE") ? FieldKeyType.valueOf(get(fe, "KEYTYPE")) : null,
				fe.hasAttribute("FIELDTYPE") ? FieldType.valueOf(get(fe, "FIELDTYPE")) : null,
				Boolean.parseBoolean(get(fe, "NOTNULL")),
				fe.hasAttribute("PORTTYPE") ? PortType.valueOf(get(fe, "PORTTYPE")) : null);
		f.setVariable(Boolean.parseBoolean(get(fe, "VARIABLE")));
		f.setGroupName(get(fe, "GROUP"));
		f.setDataBaseType(databaseType(get(fe, "DATABASETYPE")));
		for (Element ee : children(fe, "EXPRESSION"))
			f.setExpression(ee.getTextContent());
		f.getFieldAttributes().putAll(properties(fe, "FIELDATTRIBUTE"));
		for (Element ae : children(fe, "ATTRIBUTEVALUE"))
			f.setAttributeValues(get(ae, "NAME"), ae.getTextContent());
		return f;
	}

	private static List<MetaExtension> metaExtensions(Element parent) {
		List<MetaExtension> list = new ArrayList<MetaExtension>();
		for (Element me : children(parent, RepositoryFileWriter.METAEXTENSION)) {
			MetaExtension m = new MetaExtension(get(me, "NAME"), get(me, "DATATYPE"), get(me, "PRECISION"),
					me.getTextContent(), Boolean.parseBoolean(get(me, "REUSABLE")));
			m.setMaxLength(get(me, "MAXLENGTH"));
			m.setDomainName(get(me, "DOMAINNAME"));
			m.setVendorName(get(me, "VENDORNAME"));
			m.setClientEditable(Boolean.parseBoolean(get(me, "CLIENTEDITABLE")));
			m.setClientVisible(Boolean.parseBoolean(get(me, "CLIENTVISIBLE")));
			m.setShareRead(Boolean.parseBoolean(get(me, "SHAREREAD")));
			m.setShareWrite(Boolean.parseBoolean(get(me, "SHAREWRITE")));
			list.add(m);
		}
		return list;
	}

	private static Properties properties(Element parent, String tag) {
		Properties p = new Properties();
		for (Element pe : children(parent, tag))
			p.setProperty(get(pe, "NAME"), pe.getTextContent());
		return p;
	}

	private static SourceTargetType databaseType(String name) {
		if (name == null)
			return null;
		try {
			return SourceTargetType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static int instanceType(String name) {
		int i = Arrays.asList(RepositoryFileWriter.INSTANCE_TYPES).indexOf(name);
		return i > 0 ? i : Integer.parseInt(name);
	}

	/** The attribute's value, or null when it is absent. */
	private static String get(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
