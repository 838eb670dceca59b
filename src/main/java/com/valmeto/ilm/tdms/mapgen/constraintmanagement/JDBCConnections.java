/*
 * Maps the JDBCConnections XML root element through JAXB field access. Repeated JDBCConnection
 * children are held in a list, and two string attributes sit on the root element.
 */
package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{ "jdbcConnection" })
@XmlRootElement(name = "JDBCConnections")
public class JDBCConnections
{

	@XmlElement(name = "JDBCConnection")
	protected List<JDBCConnection> jdbcConnection;
	@XmlAttribute
	protected String indexmanagement;
	@XmlAttribute
	protected String constraintmanagement;

	// Creates the list on the first call and returns the live instance, so callers add entries to
	// it directly; there is no setter for the list.
	public List<JDBCConnection> getJDBCConnection()
	{
		if (jdbcConnection == null)
		{
			jdbcConnection = new ArrayList<JDBCConnection>();
		}
		return this.jdbcConnection;
	}

	public String getIndexmanagement()
	{
		return indexmanagement;
	}

	public void setIndexmanagement(String value)
	{
		this.indexmanagement = value;
	}

	public String getConstraintmanagement()
	{
		return constraintmanagement;
	}

	public void setConstraintmanagement(String value)
	{
		this.constraintmanagement = value;
	}

}
