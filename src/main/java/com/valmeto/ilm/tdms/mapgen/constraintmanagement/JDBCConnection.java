package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One target JDBC connection of a JDBCConnections document, with the tables whose constraints or
 * indexes are managed over it. ConstraintsHandler groups vertices in a map keyed by this class, so
 * equals and hashCode cover the connection fields only (driver, url, user, password, ownername,
 * dbtype): filename and the table list are filled after the lookups.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{ "table" })
public class JDBCConnection
{

	@XmlElement(name = "Table")
	protected List<Table> table;
	@XmlAttribute
	protected String driver;
	@XmlAttribute
	protected String url;
	@XmlAttribute
	protected String user;
	@XmlAttribute
	protected String password;
	@XmlAttribute
	protected String ownername;
	@XmlAttribute
	protected String dbtype;
	@XmlAttribute
	protected String filename;

	// Never returns null: the list is created on first access. Callers add entries to the returned
	// live list, since there is no setter.
	public List<Table> getTable()
	{
		if (table == null)
		{
			table = new ArrayList<Table>();
		}
		return this.table;
	}

	public String getDriver()
	{
		return driver;
	}

	public void setDriver(String value)
	{
		this.driver = value;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String value)
	{
		this.url = value;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String value)
	{
		this.user = value;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String value)
	{
		this.password = value;
	}

	public String getOwnername()
	{
		return ownername;
	}

	public void setOwnername(String value)
	{
		this.ownername = value;
	}

	public String getDbtype()
	{
		return dbtype;
	}

	public void setDbtype(String value)
	{
		this.dbtype = value;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String value)
	{
		this.filename = value;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(driver, url, user, password, ownername, dbtype);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		JDBCConnection other = (JDBCConnection) obj;
		return Objects.equals(driver, other.driver) && Objects.equals(url, other.url)
				&& Objects.equals(user, other.user) && Objects.equals(password, other.password)
				&& Objects.equals(ownername, other.ownername) && Objects.equals(dbtype, other.dbtype);
	}

}
