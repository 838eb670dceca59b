/*
 * Stand-in for the outside mapping SDK's DataMaskPortInfo: a small working replacement,
 * written from the project's callers. The masked ports of a data masking transformation and
 * their rules; getXml() gives them as one XML text (stored in the "Masking Rules" metadata
 * extension) and fromXml() reads such a text back.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataMaskPortInfo {
	private final Map<String, DataMaskPort> ports = new LinkedHashMap<String, DataMaskPort>();

	/** The port declared under that name, or null. */
	public DataMaskPort getPortByName(String name) {
		return ports.get(name);
	}

	/** Declares (or replaces) a port. */
	public void addPort(DataMaskPort port) {
		ports.put(port.getName(), port);
	}

	/** The declared ports in declaration order. */
	public List<DataMaskPort> getPorts() {
		return new ArrayList<DataMaskPort>(ports.values());
	}

	/** All ports and their rules as XML (same content gives the same text). */
	public String getXml() {
		StringBuilder sb = new StringBuilder("<MASKINGRULES>");
		for (DataMaskPort p : ports.values()) {
			sb.append("<PORT");
			attr(sb, "NAME", p.getName());
			attr(sb, "DATATYPE", p.getDataType());
			attr(sb, "MASKTYPE", p.getMaskType());
			attr(sb, "PRECISION", p.getPrecision());
			attr(sb, "SCALE", p.getScale());
			attr(sb, "SEED", p.getSeed());
			attr(sb, "SPECIAL", p.getSpecial());
			attr(sb, "PORTTYPE", p.getDmoPortType());
			sb.append('>');
			for (DataMask.MaskRule r : p.getMasks()) {
				sb.append("<MASK");
				attr(sb, "KIND", r.getKind());
				sb.append('>');
				for (Map.Entry<String, Object> e : r.getParams().entrySet()) {
					sb.append("<PARAM");
					attr(sb, "NAME", e.getKey());
					Object v = e.getValue();
					if (v instanceof DataMask.Described) {
						DataMask.Described d = (DataMask.Described) v;
						attr(sb, "TYPE", d.getDescribedType());
						sb.append('>');
						for (Map.Entry<String, String> a : d.describe().entrySet()) {
							sb.append("<ATTR");
							attr(sb, "NAME", a.getKey());
							attr(sb, "VALUE", a.getValue());
							sb.append("/>");
						}
						sb.append("</PARAM>");
					} else {
						attr(sb, "VALUE", v == null ? null : v.toString());
						sb.append("/>");
					}
				}
				sb.append("</MASK>");
			}
			sb.append("</PORT>");
		}
		return sb.append("</MASKINGRULES>").toString();
	}

	private static void attr(StringBuilder sb, String name, String value) {
		if (value == null)
			return;
		sb.append(' ').append(name).append("=\"");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default: sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads a text made by getXml() back; described values come back as DataMask.ParamObject. */
	public static DataMaskPortInfo fromXml(String xml) {
		DataMaskPortInfo info = new DataMaskPortInfo();
		if (xml == null || xml.trim().isEmpty())
			return info;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			for (Element pe : children(doc.getDocumentElement(), "PORT")) {
				DataMaskPort port = new DataMaskPort(get(pe, "NAME"), get(pe, "DATATYPE"), get(pe, "MASKTYPE"),
						get(pe, "PRECISION"), get(pe, "SCALE"), get(pe, "SEED"), get(pe, "SPECIAL"), get(pe, "PORTTYPE"));
				for (Element me : children(pe, "MASK")) {
					DataMask.MaskRule rule = new DataMask.MaskRule(get(me, "KIND"));
					for (Element pa : children(me, "PARAM")) {
						if (pa.hasAttribute("TYPE")) {
							Map<String, String> attrs = new LinkedHashMap<String, String>();
							for (Element a : children(pa, "ATTR"))
								attrs.put(get(a, "NAME"), get(a, "VALUE"));
							rule.getParams().put(get(pa, "NAME"), new DataMask.ParamObject(get(pa, "TYPE"), attrs));
						} else {
							rule.getParams().put(get(pa, "NAME"), get(pa, "VALUE"));
						}
					}
					port.addMask(rule);
				}
				info.addPort(port);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a masking rules text: " + e.getMessage(), e);
		}
		return info;
	}

	private static String get(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		}
		return list;
	}
}
