/*
 * Creates the StAX readers and writers for the XML files and caches one writer per output file
 * name until closeStreamWriters closes them all. It also writes and reads the PDMDS and PROJECT
 * root attributes, turning missing values into empty strings, and builds JAXB unmarshallers. The
 * static block selects the StAX and schema factory implementations for the whole JVM when the
 * class is first loaded.
 */
package com.valmeto.ilm.tdms.mapgen.xml.services;

import com.valmeto.ilm.pdmds.xmlmodel.scope.ObjectFactory;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPdmds;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlProject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.util.StreamReaderDelegate;

public class XmlService
{
	static{
		
		// The factories' newInstance lookups read these system properties, so they affect every
		// later factory creation in the JVM.
		System.setProperty("javax.xml.stream.XMLInputFactory", "com.ctc.wstx.stax.WstxInputFactory");
		System.setProperty("javax.xml.stream.XMLOutputFactory", "com.ctc.wstx.stax.WstxOutputFactory");
		System.setProperty("javax.xml.stream.XMLEventFactory", "com.ctc.wstx.stax.WstxEventFactory");
		System.setProperty("javax.xml.validation.SchemaFactory", "org.apache.xerces.jaxp.validation.XMLSchemaFactory");
	}

	/**
	 * Both maps use the same file name keys, so closeStreamWriters can close the XML writer and
	 * the file writer that were created together.
	 */
	private HashMap<String, XMLStreamWriter> xmlwmap = new HashMap<String, XMLStreamWriter>();
	private HashMap<String, Writer> fwmap = new HashMap<String, Writer>();
	
	/**
	 * Closes only the XML writer; its map entries and its file writer stay until
	 * closeStreamWriters runs.
	 */
	public void closeStreamWriter(XMLStreamWriter xmlw) throws XMLStreamException
	{
		xmlw.close();
	}
	/**
	 * Closes every writer and its file, then forgets them.
	 */
	public void closeStreamWriters() throws XMLStreamException
	{
		// Closing an XML writer does not close its underlying output, so the file writers are
		// closed in a second pass.
		for (XMLStreamWriter xmlw : xmlwmap.values())
		{
			xmlw.close();
		}
		for (Writer fw : fwmap.values())
		{
			try
			{
				fw.close();
			}
			catch (IOException e)
			{
				throw new XMLStreamException(e);
			}
		}
		xmlwmap.clear();
		fwmap.clear();
	}
	
	public XMLStreamWriter getXMLStreamWriter(String fileName) throws IOException, XMLStreamException
	{
		// A file name seen before returns the cached writer; the file is opened, and truncated,
		// only on the first request.
		if (xmlwmap.get(fileName)!=null)
		{
			return xmlwmap.get(fileName);
		}
		else
		{
			Writer fw =  new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			XMLOutputFactory xmlof = XMLOutputFactory.newInstance();
			// In repairing mode the writer adds the namespace declarations itself for any prefix
			// or URI it uses.
			xmlof.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, Boolean.TRUE);
			XMLStreamWriter xmlw = xmlof.createXMLStreamWriter(fw);
			xmlw = new XmlFileIndentor(xmlw);
			xmlwmap.put(fileName, xmlw); 
			fwmap.put(fileName, fw);
			return xmlw; 
		}
	}
	
	public XMLStreamReader getStreamReader(String filename)
			throws IOException, XMLStreamException {
		XMLInputFactory xmlif = XMLInputFactory.newInstance();
		// Do not resolve external entities from the parsed file
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// No charset is given, so bytes are decoded with the platform default charset before the
		// parser sees them.
		final InputStreamReader inStreamReader = new InputStreamReader(
				new FileInputStream(filename));
		// Closing the returned reader also closes the file reader; the finally block releases the
		// file even when the parser's close throws.
		XMLStreamReader xmlr = new StreamReaderDelegate(xmlif.createXMLStreamReader(inStreamReader))
		{
			@Override
			public void close() throws XMLStreamException
			{
				try
				{
					super.close();
				}
				finally
				{
					try
					{
						inStreamReader.close();
					}
					catch (IOException e)
					{
						throw new XMLStreamException(e);
					}
				}
			}
		};
		return xmlr;
	}

	public Unmarshaller getDefaultUnmarshaller()
	{
		return getUnmarshaller("com.valmeto.ilm.pdmds.xmlmodel.scope");
	}
	
	public Unmarshaller getUnmarshaller(String context)
	{
		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance( context );
			
			return jaxbContext.createUnmarshaller();
		}
		catch (JAXBException e)
		{
			// Failures print a stack trace and return null, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}
	
	public void writeEndDocument(XMLStreamWriter xmlw) throws XMLStreamException
	{
		xmlw.writeEndDocument();
	}
	public void writeEndDocument() throws XMLStreamException
	{
		// Ends the document on every cached writer, which also closes start tags still open, such
		// as the one from writeRoot.
		for (XMLStreamWriter xmlw : xmlwmap.values())
		{
			xmlw.writeEndDocument();
		}
	}


	public void writeRoot(XMLStreamWriter xmlw, XmlPdmds pdmds) throws XMLStreamException
	{
			// The root element stays open until writeEndDocument; StAX accepts attributes only
			// directly after writeStartElement.
			xmlw.writeStartElement("PDMDS");
			xmlw.writeAttribute("CONTENTTYPE", getValue(pdmds.getCONTENTTYPE()));
			xmlw.writeAttribute("CREATIONDATE", getValue(pdmds.getCREATIONDATE()));
			xmlw.writeAttribute("VERSION", getValue(pdmds.getVERSION()));
			xmlw.writeAttribute("CHECKSUM", getValue(pdmds.getCHECKSUM()));
	}

	public void writeRoot(XMLStreamWriter xmlw, XmlProject project)
			throws XMLStreamException
	{
			xmlw.writeStartElement("PROJECT");
			xmlw.writeAttribute("NAME", getValue(project.getNAME()));
			xmlw.writeAttribute("FOLDERNAME", getValue(project.getFOLDERNAME()));
			xmlw.writeAttribute("DESCRIPTION",getValue(project.getDESCRIPTION()));
			xmlw.writeAttribute("VERSION",getValue(project.getVERSION()));
	}

	public XmlPdmds getPDMDS(XMLStreamReader xmlr)
	{
		ObjectFactory objFac = new ObjectFactory();
		XmlPdmds pdmds = objFac.createXmlPdmds();
		// Reads the attributes of the start tag the reader is on, without advancing it.
		pdmds.setCONTENTTYPE(getValue(xmlr.getAttributeValue(null, "CONTENTTYPE")));
		// A missing or empty CREATIONDATE becomes 0; a non-numeric value throws NumberFormatException.
		pdmds.setCREATIONDATE(Long.valueOf((xmlr.getAttributeValue(null, "CREATIONDATE") == null || xmlr.getAttributeValue(null, "CREATIONDATE").isEmpty() ? "0" : xmlr.getAttributeValue(null, "CREATIONDATE"))));
		pdmds.setVERSION(getValue(xmlr.getAttributeValue(null, "VERSION")));
		pdmds.setCHECKSUM(getValue(xmlr.getAttributeValue(null, "CHECKSUM")));
		return pdmds;
	}	
	
	public XmlProject getPROJECT(XMLStreamReader xmlr)
	{
		ObjectFactory objFac = new ObjectFactory();
		XmlProject project = objFac.createXmlProject();
		project.setNAME(getValue(xmlr.getAttributeValue(null, "NAME")));
		project.setFOLDERNAME(getValue(xmlr.getAttributeValue(null, "FOLDERNAME")));
		project.setDESCRIPTION(getValue(xmlr.getAttributeValue(null, "DESCRIPTION")));
		project.setVERSION(getValue(xmlr.getAttributeValue(null, "VERSION")));
		return project;
	}
	

	public void writeStartDocument(XMLStreamWriter xmlw, String encoding,
			String version) throws XMLStreamException
	{
		// The encoding argument only labels the declaration; writers from getXMLStreamWriter
		// encode as UTF-8.
		xmlw.writeStartDocument(encoding, version);
	}

	/**
	 * Builds three HTML table cells; for example, (id, int, key) gives
	 * <td>id</td><td>int</td><td>key</td>, and a null argument appears as the text null.
	 */
	public static String getFormated(String name, String type, String desc)
	{
		return new StringBuilder().append("<td>").append(name).append("</td>").
				   append("<td>").append(type).append("</td>").
				   append("<td>").append(desc).append("</td>").toString();
	}
	

	private String getValue(String val)
	{
		return val == null ? "" : val;
	}

 	private String getValue(long val)
	{
		// Negative values such as -1 become an empty string; 0 and above become decimal text.
		return val < 0 ? "" : String.valueOf(val);
	}

}
