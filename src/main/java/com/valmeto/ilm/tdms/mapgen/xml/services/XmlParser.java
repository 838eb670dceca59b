/*
 * Walks an XML file one event per call. It turns recognised root-context elements into JAXB
 * objects and turns PDMDS and PROJECT into objects built from their attributes. End of document
 * yields EOF and every other event yields UNKNOWN. closeStreamReader also closes the underlying
 * file.
 */
package com.valmeto.ilm.tdms.mapgen.xml.services;

import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;

import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull parser: each getNextElement call handles exactly one event.
 */
public class XmlParser
{
	private XmlService xmlService = new XmlService();
	private XMLStreamReader xmlr;
	private Unmarshaller unmarshaller ;
	private boolean eventPending = false;
	
	public XmlParser(String filePath) throws IOException, XMLStreamException, JAXBException
	{
		xmlr = xmlService.getStreamReader(filePath);
		JAXBContext jaxbContext = JAXBContext.newInstance( "com.valmeto.ilm.pdmds.xmlmodel.scope" );
		unmarshaller = jaxbContext.createUnmarshaller();
	}
	
	public XmlParsedElement getNextElement() throws XMLStreamException, JAXBException
	{
		// After unmarshalling, JAXB leaves the reader on the event that follows the end tag, so
		// that event is reused here rather than skipped by next().
		int index = eventPending ? xmlr.getEventType() : xmlr.next();
		eventPending = false;
		if (index == XMLStreamConstants.END_DOCUMENT)
		{
			return new XmlParsedElement(ContextEnum.EOF, null);
		}
		
		
		if (index == XMLStreamConstants.START_ELEMENT)
		{
			String elementName = xmlr.getName().toString();
			JAXBElement<? extends Object> jaxbElement = null;
			
			// Determine the Context enum from the element name
			ContextEnum context = ContextEnum.getByName(elementName);
			
			if ( context != null && ContextEnum.isValidRootContext(context))
			{
				xmlr.require(XMLStreamConstants.START_ELEMENT, null, elementName);
				// Consumes the whole element subtree, so its children are not returned by later
				// calls.
				jaxbElement = (JAXBElement<? extends Object> )unmarshaller.unmarshal(xmlr);
				eventPending = true;
				return new XmlParsedElement(context, jaxbElement.getValue());
			}
			else if(context == ContextEnum.PDMDS)
			{
				// Only attributes are read and the reader stays on the start tag, so the children
				// of PDMDS and PROJECT come back from later calls.
				return new XmlParsedElement(context, xmlService.getPDMDS(xmlr));
			}
			else if(context == ContextEnum.PROJECT)
			{
				return new XmlParsedElement(context, xmlService.getPROJECT(xmlr));
			}
		}
		
		return new XmlParsedElement(ContextEnum.UNKNOWN, null);
	}
	
	public void closeStreamReader() throws XMLStreamException
	{
		xmlr.close();
	}
}
