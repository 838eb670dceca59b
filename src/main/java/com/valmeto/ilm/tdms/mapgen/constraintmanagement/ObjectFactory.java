package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds this registry when a context is built from this package name. Each call returns a
 * new, empty instance.
 */
@XmlRegistry
public class ObjectFactory
{
	/**
	 * Create an instance of {@link Table }
	 */
	public Table createTable()
	{
		return new Table();
	}

	/**
	 * Create an instance of {@link JDBCConnections }
	 */
	public JDBCConnections createJDBCConnections()
	{
		return new JDBCConnections();
	}

	/**
	 * Create an instance of {@link JDBCConnection }
	 */
	public JDBCConnection createJDBCConnection()
	{
		return new JDBCConnection();
	}

}
