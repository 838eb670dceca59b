/*
 * Builds a sample JDBCConnections tree holding one connection with two tables, writes it to
 * Sample.xml, and then reads that file back through a JAXB unmarshaller. main calls write() before
 * read() because read() parses the file that write() produces. Every checked exception on either
 * path is printed and swallowed, so a failed write still lets the read attempt run.
 */
package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import com.valmeto.ilm.tdms.mapgen.xml.services.ObjXMLWriter;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;

import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ReaderWriterExample
{
	private ObjectFactory objectFactory;
	private ObjXMLWriter writer;
	private XmlService xmlService;

	public ReaderWriterExample()
	{
		objectFactory = new ObjectFactory();
		// Receives the same package name that read() passes to JAXBContext, so writing and reading
		// work over this package's bound classes.
		writer = new ObjXMLWriter("com.valmeto.ilm.tdms.mapgen.constraintmanagement");
		xmlService = new XmlService();
	}

	public static void main(String[] args)
	{
		ReaderWriterExample rwEx = new ReaderWriterExample();
		rwEx.write();
		try
		{
			rwEx.read();
		} catch (JAXBException e)
		{
			e.printStackTrace();
		}

	}

	private void read() throws JAXBException
	{

		try
		{
			XMLStreamReader xmlr = xmlService.getStreamReader("Sample.xml");
			JAXBContext jaxbContext = JAXBContext
					.newInstance("com.valmeto.ilm.tdms.mapgen.constraintmanagement");
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// The cast holds only if the file's root element is JDBCConnections.
			JDBCConnections jdbcConnections = (JDBCConnections) unmarshaller.unmarshal(xmlr);

		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (XMLStreamException e)
		{
			e.printStackTrace();
		}

	}

	private void write()
	{

		JDBCConnections jdbcConnections = objectFactory.createJDBCConnections();
		jdbcConnections.setConstraintmanagement("true");
		jdbcConnections.setIndexmanagement("false");

		JDBCConnection jdbcConnection = objectFactory.createJDBCConnection();
		Table table1 = objectFactory.createTable();
		table1.setName("Employee");
		Table table2 = objectFactory.createTable();
		table2.setName("Department");

		jdbcConnection.getTable().add(table1);
		jdbcConnection.getTable().add(table2);
		jdbcConnection.setDriver("com.valmeto.jdbc.oracle.OracleDriver");
		jdbcConnection.setFilename("C:\\temp\\file");
		jdbcConnection.setOwnername("HR");
		jdbcConnection.setPassword("PASSWORD_PLACEHOLDER");
		jdbcConnection.setUrl("jdbc:informatica:oracle://dbhost.example:1521;ServiceName=ORCL");
		jdbcConnection.setUser("HR");

		// Attaches the connection through the lazily created list, because JDBCConnections has no
		// setter for it.
		jdbcConnections.getJDBCConnection().add(jdbcConnection);

		try
		{
			writer.write(jdbcConnections, xmlService.getXMLStreamWriter("Sample.xml"));
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JAXBException e)
		{
			e.printStackTrace();
		} catch (XMLStreamException e)
		{
			e.printStackTrace();
		}
		// Closing is in its own try block, so the stream writers are closed even when writing
		// threw.
		try
		{
			xmlService.closeStreamWriters();
		} catch (XMLStreamException e)
		{
			e.printStackTrace();
		}
	}

}
