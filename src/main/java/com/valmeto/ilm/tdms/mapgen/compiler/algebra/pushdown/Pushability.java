/*
 * Records the datasource, if any, that an operator's work can be pushed down to, and decides
 * whether two such records point at the same connection.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;

public class Pushability 
{
	private final Datasource ds;
	
	public Pushability(Datasource ds)
	{
		this.ds = ds;
	}
	
	public Datasource getDatasource()
	{
		return ds;
	}
	
	/**
	 * A match needs both datasources non-null, with their connection names, or else their
	 * connection variables, present and equal ignoring case, e.g. "SALES" and "sales".
	 */
	public boolean compatible(Pushability other)
	{
	    TableSource ts1 = (TableSource) ds;
        TableSource ts2 = (TableSource) other.ds;
		
		if(ds == null || other.ds == null) {
			return false;
		}
		if( (ts1.getConnectionName() != null && ts2.getConnectionName() != null && ts1.getConnectionName().equalsIgnoreCase(ts2.getConnectionName())) ||
			(ts1.getConnectionVariable() != null && ts2.getConnectionVariable() != null && ts1.getConnectionVariable().equalsIgnoreCase(ts2.getConnectionVariable()))) {
			return true;
		}
		
		return false;
	}
}
