/*
 * Marshals JAXB objects of a given context path into a StAX writer the caller supplies, using one
 * marshaller configured at construction.
 */
package com.valmeto.ilm.tdms.mapgen.xml.services;

import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLStreamWriter;

public class ObjXMLWriter
{
	JAXBContext jc;
	Marshaller marshaller;
	
	public ObjXMLWriter()
	{
		this("com.valmeto.ilm.pdmds.xmlmodel.scope");
	}
	
	public ObjXMLWriter(String contextPath)
	{
		// Create a context
		try
		{
			jc = JAXBContext.newInstance(contextPath);
			marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Fragment mode stops the marshaller from writing document start and end events, so
			// objects can be appended inside a document the caller has already opened.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		}
		catch(JAXBException e)
		{
			throw new IllegalStateException("Could not create JAXB context for " + contextPath, e);
		}
	}
	
	public void write( Object obj, XMLStreamWriter xmlw) throws IOException, JAXBException
	{
		marshaller.marshal(obj, xmlw);
	}
}
