/*
 * Maps one Table element of a JDBC connection document to a bean whose only field, the name, JAXB
 * reads and writes through field access.
 */
package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A table of a JDBCConnection entry, written as &lt;Table name="..."/&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Table
{

	@XmlAttribute
	protected String name;

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

}
