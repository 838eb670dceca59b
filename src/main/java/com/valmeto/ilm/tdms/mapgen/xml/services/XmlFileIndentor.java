/*
 * Indents XML written through a wrapped XMLStreamWriter: a newline plus two spaces per depth level
 * goes ahead of each start, empty and end element, and every other call passes straight on. Three
 * fields carry the state between calls. depth counts open elements, onlyText says the open element
 * has had no child element, and hasText says text, CDATA or an entity reference was written since
 * the last element event. An end tag stays on the text's line only when both flags hold, so
 * <a>x</a> stays on one line while <a><b/></a> puts </a> on a line of its own.
 */
package com.valmeto.ilm.tdms.mapgen.xml.services;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Wraps an XMLStreamWriter and indents what is written through it: each start, empty and end
 * element goes on a line of its own, indented by its depth, except an end tag that follows
 * text, which stays on the text's line.
 */
public class XmlFileIndentor implements XMLStreamWriter {

	/**
	 * Two spaces per nesting level, so at depth 3 a tag is preceded by a newline and six spaces.
	 */
	private static final String INDENT = "  ";

	private final XMLStreamWriter writer;
	/**
	 * Number of elements started and not yet ended; beforeStart raises it only after writing the
	 * indent, so the root sits at column 0 and its children one level in.
	 */
	private int depth = 0;
	/* true while the element last opened has had no child element yet */
	private boolean onlyText = false;
	/**
	 * Set by the text, CDATA and entity reference calls and cleared by every element event;
	 * comments and processing instructions leave it as it is.
	 */
	private boolean hasText = false;

	public XmlFileIndentor(XMLStreamWriter writer) {
		this.writer = writer;
	}

	/**
	 * Writes the indent straight to the wrapped writer, not through this class's writeCharacters,
	 * so the indent whitespace itself never sets hasText.
	 */
	private void newLine(int level) throws XMLStreamException {
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < level; i++) {
			sb.append(INDENT);
		}
		writer.writeCharacters(sb.toString());
	}

	/**
	 * The indent uses the depth before the increment, so a start tag lines up with its siblings
	 * and its own children go one level deeper.
	 */
	private void beforeStart() throws XMLStreamException {
		newLine(depth);
		depth++;
		onlyText = true;
		hasText = false;
	}

	/**
	 * An empty element opens no level, so depth is unchanged; clearing onlyText marks the parent
	 * as having a child, so the parent's end tag goes on a new line.
	 */
	private void beforeEmpty() throws XMLStreamException {
		newLine(depth);
		onlyText = false;
		hasText = false;
	}

	/**
	 * Depth drops first, so the end tag lines up with its start tag. Example: <a> opened at depth
	 * 0 and then text "x": both flags are true, no newline is written and the output is <a>x</a>.
	 * With no text, hasText is false and </a> goes on a new line even for an element with no
	 * content. Both flags are cleared afterwards, because the parent, now current again, has had a
	 * child.
	 */
	private void beforeEnd() throws XMLStreamException {
		depth--;
		if (!(onlyText && hasText)) {
			newLine(depth);
		}
		onlyText = false;
		hasText = false;
	}

	public void writeStartElement(String localName) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(localName);
	}

	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(namespaceURI, localName);
	}

	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(prefix, localName, namespaceURI);
	}

	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		beforeEmpty();
		writer.writeEmptyElement(namespaceURI, localName);
	}

	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		beforeEmpty();
		writer.writeEmptyElement(prefix, localName, namespaceURI);
	}

	public void writeEmptyElement(String localName) throws XMLStreamException {
		beforeEmpty();
		writer.writeEmptyElement(localName);
	}

	public void writeEndElement() throws XMLStreamException {
		beforeEnd();
		writer.writeEndElement();
	}

	/**
	 * Closes each still-open element through writeEndElement, so those end tags get the same
	 * indentation, before the document is ended.
	 */
	public void writeEndDocument() throws XMLStreamException {
		while (depth > 0) {
			writeEndElement();
		}
		writer.writeEndDocument();
	}

	public void close() throws XMLStreamException {
		writer.close();
	}

	public void flush() throws XMLStreamException {
		writer.flush();
	}

	public void writeAttribute(String localName, String value) throws XMLStreamException {
		writer.writeAttribute(localName, value);
	}

	public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
		writer.writeAttribute(prefix, namespaceURI, localName, value);
	}

	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		writer.writeAttribute(namespaceURI, localName, value);
	}

	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		writer.writeNamespace(prefix, namespaceURI);
	}

	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		writer.writeDefaultNamespace(namespaceURI);
	}

	public void writeComment(String data) throws XMLStreamException {
		writer.writeComment(data);
	}

	public void writeProcessingInstruction(String target) throws XMLStreamException {
		writer.writeProcessingInstruction(target);
	}

	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		writer.writeProcessingInstruction(target, data);
	}

	public void writeCData(String data) throws XMLStreamException {
		hasText = true;
		writer.writeCData(data);
	}

	public void writeDTD(String dtd) throws XMLStreamException {
		writer.writeDTD(dtd);
	}

	public void writeEntityRef(String name) throws XMLStreamException {
		hasText = true;
		writer.writeEntityRef(name);
	}

	public void writeStartDocument() throws XMLStreamException {
		writer.writeStartDocument();
	}

	public void writeStartDocument(String version) throws XMLStreamException {
		writer.writeStartDocument(version);
	}

	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		writer.writeStartDocument(encoding, version);
	}

	/**
	 * Whitespace passed here counts as text too, so it keeps the following end tag on the same
	 * line.
	 */
	public void writeCharacters(String text) throws XMLStreamException {
		hasText = true;
		writer.writeCharacters(text);
	}

	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		hasText = true;
		writer.writeCharacters(text, start, len);
	}

	public String getPrefix(String uri) throws XMLStreamException {
		return writer.getPrefix(uri);
	}

	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		writer.setPrefix(prefix, uri);
	}

	public void setDefaultNamespace(String uri) throws XMLStreamException {
		writer.setDefaultNamespace(uri);
	}

	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		writer.setNamespaceContext(context);
	}

	public NamespaceContext getNamespaceContext() {
		return writer.getNamespaceContext();
	}

	public Object getProperty(String name) throws IllegalArgumentException {
		return writer.getProperty(name);
	}
}
