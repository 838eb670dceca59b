/*
 * Holds the description of one source column: its names, type text, precision, scale, key and
 * hidden flags, position, length and extra attributes, with plain getters and setters. A field is
 * marked unusable by giving it a non-empty bad-field message, which isBadField tests. The copy
 * constructor copies every field, though the attribute Properties object is shared between the two
 * rather than duplicated.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.Properties;

public class SourceField
{
	private String tableName;
	/**
	 * These start as empty strings with the no-argument constructor, but the setters and the full
	 * constructor may still store null.
	 */
	private String name = "";
	private String businessName = "";
	private String dataType = "";
	private int prec;
	private int scale;
	private String badFieldMessage;
	private boolean key;
	private int fieldNumber;

	private int length;
	
	private Properties sourceFieldAttributes;
	private boolean hidden;

	public SourceField()
	{
		super();
	}

	/**
	 * Constructor
	 */
	public SourceField(
	    String name,
	    String businessName,
	    String dataType,
	    int prec,
	    int scale,
	    boolean key,
	    int fieldNumber,
	    boolean hidden)
	{
		super();

		// The table name, bad-field message, length and attributes are not set here and keep their
		// defaults of null or 0.
		this.name = name;
		this.businessName = businessName;
		this.dataType = dataType;
		this.prec = prec;
		this.scale = scale;
		this.key = key;
		this.fieldNumber = fieldNumber;
		this.hidden = hidden;
	}

	public SourceField(SourceField other)
	{
		this.tableName = other.tableName;
		this.name = other.name;
		this.businessName = other.businessName;
		this.dataType = other.dataType;
		this.prec = other.prec;
		this.scale = other.scale;
		this.badFieldMessage = other.badFieldMessage;
		this.key = other.key;
		this.fieldNumber = other.fieldNumber;
		this.hidden = other.hidden;
		this.length = other.length;
		// Both fields now refer to the same Properties object, so an attribute change made through
		// either one shows in both.
		this.sourceFieldAttributes = other.sourceFieldAttributes;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getName()
	{
		// Checked only when assertions are enabled; otherwise a null name is returned as is.
		assert name != null;
		return name;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	public boolean getKey()
	{
		return this.key;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getBusinessName()
	{
		// A null business name is reported as an empty string.
		return businessName != null ? businessName : "";
	}

	public void setBusinessName(String businessName)
	{
		this.businessName = businessName;
	}

	public String getDataType()
	{
		assert dataType != null;
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public int getPrecision()
	{
		return prec;
	}

	public void setPrecision(int prec)
	{
		this.prec = prec;
	}
	
	public Properties getSourceFieldAttributes() {
		return sourceFieldAttributes;
	}

	public void setSourceFieldAttributes(Properties sourceFieldAttributes) {
		this.sourceFieldAttributes = sourceFieldAttributes;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public int getFieldNumber()
	{
		return fieldNumber;
	}

	public void setFieldNumber(int fieldNumber)
	{
		this.fieldNumber = fieldNumber;
	}

	public String getBadFieldMessage()
	{
		return badFieldMessage != null
		    ? badFieldMessage : "";
	}

	public void setBadFieldMessage(String badFieldMessage)
	{
		this.badFieldMessage = badFieldMessage;
	}

	/**
	 * Returns true if this source field is bad. That is, the source field does
	 * not have a type we can handle.
	 */
	public boolean isBadField()
	{
		// A null message and an empty message both count as a good field, because
		// getBadFieldMessage maps null to the empty string.
		return !"".equals(getBadFieldMessage());
	}

	@Override
	public String toString()
	{
		// Example: a field named ID of type integer with precision 10 and scale 0 prints "ID
		// integer scale=0 prec=10".
		return getName() + " " + getDataType() + " scale=" + getScale() + " prec=" + getPrecision();
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
