/*
 * Builds a TableSource from a graph vertex's XML source definition, for use either as a read
 * source or as a write target. fromXmlSource copies the names and fields. It takes the connection
 * type from the vertex's actual connection and converts field datatypes when that connection's
 * database type differs from the XML's. It then adds extra ports for in-place masking and batch
 * updates. Next it fills one Properties map through type-specific helpers (flat file,
 * PowerConnect, Teradata subtypes, relational, SAS) and adds SQL query or override text before
 * storing the map on the instance. Several helpers set the subtype, connection name or variable
 * and session extension on the instance being built, so later steps in fromXmlSource read values
 * that earlier steps wrote.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceFieldAttribute;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceFlatFile;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceMetadataExtension;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceTableAttribute;
import com.valmeto.ilm.tdms.mapgen.bean.UDTObject;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGenerator;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGeneratorPK;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGeneratorROWID;
import com.valmeto.ilm.tdms.mapgen.utils.StringUtils;
import com.valmeto.ilm.tdms.mapgen.utils.UDTUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.SourceTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A Datasource whose connection is identified either by a name or by a variable, as chosen by the
 * connection-type workflow attribute in setsourcePropertiesForRelational.
 */
public class TableSource extends Datasource {

	/**
	 * Set by setsourcePropertiesForRelational and setPowerConnectSources. It is set to an empty
	 * string when the relational path finds no connection-type attribute for the current
	 * direction.
	 */
	private String connectionName;
	/**
	 * Set only on the relational path, when the connection-type attribute is "Variable". The
	 * variable's value is the same connection attribute that would otherwise be stored as the
	 * name.
	 */
	private String connectionVariable;
	/**
	 * Every table source reports DATASOURCE, whatever its database or direction.
	 */
	@Override
	public AbstractSource.SourceKind getSourceKind() {
		return AbstractSource.SourceKind.DATASOURCE;
	}

	/**
	 * Returns null when the vertex carries no XML source. isTarget chooses between the TARGET_*
	 * and SOURCE_* workflow attributes throughout, and it turns the in-place and batch additions
	 * on or off.
	 */
	public static TableSource fromXmlSource(SourceVertex sourceVertex, boolean isTarget) throws MapgenException {

		XmlSource xSrc = sourceVertex.xmlSource;
		if (xSrc == null)
			return null;

		TableSource tableSource = new TableSource();
		tableSource.setBusinessName(xSrc.getBUSINESSNAME());
		tableSource.setDescription(xSrc.getDESCRIPTION());
		tableSource.setName(xSrc.getNAME());
		// The prefix is copied only when the vertex has one, so a missing key leaves the
		// instance's default untouched.
		if (sourceVertex.properties.get(WorkflowAttributes.VERTEX_NAME_PREFIX) != null)
			tableSource.setNamePrefix(sourceVertex.properties.get(WorkflowAttributes.VERTEX_NAME_PREFIX));
		// This first connection type comes from the XML definition. The cross-database check below
		// may replace it with the type of the connection actually used.
		tableSource.setConnectionType(DataSourceType.fromSourceTargetTypeString(xSrc.getDATABASETYPE()));
		String connectionDatabaseType = "";

		// The connection's database type comes from the vertex properties, not from the XML. The
		// Teradata subtype is read only for Teradata connections, so other connections leave the
		// subtype unset, and later dispatch depends on that.
		if(isTarget) {
			connectionDatabaseType= sourceVertex.properties.get(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE);
			if(connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString())) {
				tableSource.setConnectionSubType(sourceVertex.properties.get(WorkflowAttributes.TARGET_CONNECTION_DATABASE_SUBTYPE));
			}
		} else {
			connectionDatabaseType= sourceVertex.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE);
			if(connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString())) {
				tableSource.setConnectionSubType(sourceVertex.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_SUBTYPE));
			}
		}
		
		// Cross-database case: the XML type and the connection type differ, ignoring case. The
		// connection type then switches only if the connection is relational, or if this is a
		// target written to a flat file. Otherwise the XML type stays. When both types match, for
		// example both name the same database, nothing changes.
		if(!xSrc.getDATABASETYPE().equalsIgnoreCase(connectionDatabaseType)) {
			if( DataSourceType.isRelational(DataSourceType.fromSourceTargetTypeString(connectionDatabaseType).toString()) || 
					(isTarget && DataSourceType.fromSourceTargetTypeString(connectionDatabaseType).equals(DataSourceType.Flat_File)) ) {
				tableSource.setConnectionType(DataSourceType.fromSourceTargetTypeString(connectionDatabaseType));
			}
		}

		// Each XML field becomes a SourceField. Its datatype may be converted, and its UDT may be
		// resolved, before the field's attributes are attached.
		for (XmlSourceField sField : xSrc.getSOURCEFIELD()) {
			
			// For Cross DB implementation, field datatype will be updated as per actual connection being used.
			String fieldDataType = sField.getDATATYPE();
			// This is the same test as the cross-database switch above, so a field's datatype is
			// converted exactly when the connection type was switched. The conversion goes through
			// the PowerCenter type: XML native type, then PowerCenter type, then the connection's
			// native type.
			if(!xSrc.getDATABASETYPE().equalsIgnoreCase(connectionDatabaseType)) {
				if( DataSourceType.isRelational(DataSourceType.fromSourceTargetTypeString(connectionDatabaseType).toString()) || 
						(isTarget && DataSourceType.fromSourceTargetTypeString(connectionDatabaseType).equals(DataSourceType.Flat_File)) ) {
					fieldDataType = PowerCenterUtils.getNativeType(DataSourceType.fromSourceTargetTypeString(connectionDatabaseType),
							PowerCenterUtils.getPCType(fieldDataType));					
				}
			}


			// A field counts as a key column only if its name is in the first key list of the
			// vertex. Other key lists are ignored, and the match is an exact, case-sensitive
			// List.contains.
			SourceField field = null;
			// Both branches differ only in the key flag. Precision and scale go through
			// Integer.valueOf, so a non-numeric value throws NumberFormatException. Field number
			// falls back to "0" when it is null or empty. Hidden is true only for "Yes", ignoring
			// case.
			if (!sourceVertex.pks.isEmpty()
					&& sourceVertex.pks.get(0) != null
					&& sourceVertex.pks.get(0).contains(sField.getNAME()))
				field = tableSource.addField(sField.getNAME(), sField
						.getBUSINESSNAME(), fieldDataType, Integer
						.valueOf(sField.getPRECISION()), Integer.valueOf(sField
						.getSCALE()), true, Integer.valueOf((sField
						.getFIELDNUMBER() != null && !sField.getFIELDNUMBER()
						.isEmpty()) ? sField.getFIELDNUMBER() : "0"),
						"Yes".equalsIgnoreCase(sField.getHIDDEN()));
			else
				field = tableSource.addField(sField.getNAME(), sField
						.getBUSINESSNAME(), fieldDataType, Integer
						.valueOf(sField.getPRECISION()), Integer.valueOf(sField
						.getSCALE()), false, Integer.valueOf((sField
						.getFIELDNUMBER() != null && !sField.getFIELDNUMBER()
						.isEmpty()) ? sField.getFIELDNUMBER() : "0"),
						"Yes".equalsIgnoreCase(sField.getHIDDEN()));

			// The field's table name is the vertex's source name, not the XML NAME used for the
			// TableSource itself.
			field.setTableName(sourceVertex.getSourceName());
			// Length is optional. It is set only when present and non-empty, and is parsed the
			// same way as precision.
			if (sField.getLENGTH() != null && !sField.getLENGTH().isEmpty())
				field.setLength(Integer.valueOf(sField.getLENGTH()));

			// Replace a user-defined type by its mapped datatype and precision
			updateFieldIfUDT(field, DataSourceType.fromSourceTargetTypeString(connectionDatabaseType));
			// Each field gets its own Properties built from its XML attributes. A repeated
			// attribute name keeps the last value.
			Properties attrProps = new Properties();
			for (XmlSourceFieldAttribute attr : sField.getFIELDATTRIBUTE()) {
				attrProps.setProperty(attr.getNAME(), attr.getVALUE());
			}
			field.setSourceFieldAttributes(attrProps);
		}
		// These additions run after the field loop because addDrivingPKToSourceForInplace looks up
		// existing key fields by name through getFieldForName. Key copies are added only for
		// targets, ROWID for both directions, and the batch sequence only for targets.
		if (isTarget) {
			tableSource.addDrivingPKToSourceForInplace(sourceVertex);
		}
		tableSource.addROWIDFieldForInplaceOracle(sourceVertex);
		if(isTarget) {
			tableSource.addSequenceFieldForInplaceBatch(sourceVertex);
		}
		// This chain stops at the first match. Flat_File is compared case-sensitively, while the
		// Teradata, relational and SAS checks ignore case. The Teradata branches read the subtype
		// set earlier in this method.
		Properties sourceProperties = new Properties();
		if (connectionDatabaseType.equals(DataSourceType.Flat_File.toString())) {
			tableSource.commonProps(sourceProperties, xSrc);
			tableSource.setsourcePropertiesForFlatFile(sourceProperties, sourceVertex, xSrc, isTarget);
		} else if (DataSourceType.fromSourceTargetTypeString(connectionDatabaseType).getSourceType() == SourceTypeEnum.PowerConnectSourceTargetType) {
			tableSource.setPowerConnectSources(sourceProperties, sourceVertex, isTarget);
		} else if (connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString()) && tableSource.getConnectionSubType().equalsIgnoreCase(DataSourceType.Teradata_PT_Connection.toString())){
			// Each Teradata subtype first receives the relational properties and then the
			// subtype-specific connection keys. The subtype helper also sets the session extension
			// name on this instance.
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
			tableSource.setsourcePropertiesForTeradataPT(sourceProperties, sourceVertex, isTarget);
		} else if (connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString()) && tableSource.getConnectionSubType().equalsIgnoreCase(DataSourceType.Teradata_FastExport_Connection.toString())){
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
			tableSource.setsourcePropertiesForTeradataFastExport(sourceProperties, sourceVertex, isTarget);
		} else if (connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString()) && tableSource.getConnectionSubType().equalsIgnoreCase(DataSourceType.Teradata_FastLoad_External_Loader.toString())){
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
			tableSource.setsourcePropertiesForTeradataFastLoadExternalLoader(sourceProperties, sourceVertex, isTarget);
		} else if (connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString()) && tableSource.getConnectionSubType().equalsIgnoreCase(DataSourceType.Teradata_Mload_External_Loader.toString())){
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
			tableSource.setsourcePropertiesForTeradataMLoadExternalLoader(sourceProperties, sourceVertex, isTarget);
		} else if(connectionDatabaseType.equalsIgnoreCase(DataSourceType.Teradata.toString()) ) {
				// A plain Teradata connection with no matched subtype gets its Source Table Name
				// wrapped in double quotes. For example, ORDERS becomes "ORDERS".
				tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
				sourceProperties.setProperty("Source Table Name", "\""+sourceProperties.getProperty("Source Table Name")+"\"");
		} else if ( DataSourceType.isRelational(connectionDatabaseType) ) {
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
		} else if(connectionDatabaseType.equalsIgnoreCase(DataSourceType.SAS.toString())) { // DataSourceType.isRelational does not treat SAS as relational, so it is handled explicitly
			tableSource.setsourcePropertiesForRelational(sourceProperties, sourceVertex, isTarget);
		}

		// The XML's own SQL query applies only to sources with a non-empty query.
		// addSelectQueryForInplaceBatch below may replace it.
		if (!isTarget && sourceVertex.xmlSource.getSQLQUERY() != null && !sourceVertex.xmlSource.getSQLQUERY().isEmpty()) {
			sourceProperties.setProperty("Sql Query", sourceVertex.xmlSource.getSQLQUERY());
		}
		

		// This runs after the XML query is stored, so when in-place batch update is on, the
		// generated forward script overwrites "Sql Query".
		if(!isTarget) {
			addSelectQueryForInplaceBatch(sourceProperties,sourceVertex);
		}

		// Both override builders may write "Update Override". They require different MASKING_TYPE
		// values (Inplace vs Instream), so at most one of them writes it for a given vertex.
		if(isTarget) {
			addUpdateOverrideQueryForInplace(sourceProperties,sourceVertex);
			addUpdateOverrideQueryForUDTs(sourceProperties, sourceVertex,DataSourceType.fromSourceTargetTypeString(connectionDatabaseType));
		} 

		// The map is stored only after every helper and override step has filled it.
		tableSource.setConnectionProperties(sourceProperties);

		for (XmlSourceGroup grp : xSrc.getSOURCEGROUP()) {
			// setSourceGroup is called once per XML source group, in XML order, with a group
			// carrying only the name.
			SourceGroup srcgrp = new SourceGroup(grp.getNAME());
			tableSource.setSourceGroup(srcgrp);
		}

		for (XmlSourceMetadataExtension mE : xSrc.getMETADATAEXTENSION()) {
			// Boolean.valueOf turns any ISREUSABLE value other than "true" (ignoring case),
			// including null, into false.
			tableSource.addMetaExtension(mE.getNAME(), mE.getVALUE(), mE
					.getDATATYPE(), mE.getMAXLENGTH(), Boolean.valueOf(mE
							.getISREUSABLE()));
		}

		tableSource.setLoadOrderNumber(sourceVertex.getLoadOrder());

		// For Sybase target, if bit datatype is used, change it to tinyint.
		if(isTarget && connectionDatabaseType.equals(DataSourceType.Sybase.toString())) {
			for(SourceField field: tableSource.getFields()) {
				if(field.getDataType().equalsIgnoreCase("bit"))
					field.setDataType("tinyint");
			}
			return tableSource;
		}

		return tableSource;
	}
	
	/**
	 * Builds the source-side select script for in-place batch updates. It triggers only on the
	 * batch flag, without checking MASKING_TYPE. USE_ROWID chooses the ROWID-based generator;
	 * otherwise the key-based one is used.
	 */
	private static void addSelectQueryForInplaceBatch(
			Properties sourceProperties, SourceVertex sourceVertex) throws MapgenInplaceMaskingException{

		String value = null;

		// value is reused for each lookup. The short-circuit keeps equalsIgnoreCase from running
		// on a missing attribute.
		if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)) != null ) &&
				value.equalsIgnoreCase("True"))
		{

			MaskingDMLGenerator gen = null;

			if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.USE_ROWID)) != null )  && 
					value.equalsIgnoreCase("True"))
			{
				gen = new MaskingDMLGeneratorROWID();
			} else {
				gen = new MaskingDMLGeneratorPK();
			}

			// The generated script replaces any SQL query already stored for this source.
			sourceProperties.setProperty("Sql Query", gen.generateForwardSourceScript(sourceVertex));
		}
	}

	/**
	 * A field whose datatype string appears exactly in the supported UDT list for the connection
	 * type takes the mapped datatype and precision. Scale is left as read. Precision is parsed
	 * with Integer.valueOf.
	 */
	private static void updateFieldIfUDT(SourceField field,
			DataSourceType dataSourceType) {
		if(UDTUtils.getSupportedDatatypes(dataSourceType).contains(field.getDataType())) {
			UDTObject udtObject = UDTUtils.getUDTObjectForDatatype(
					dataSourceType, field.getDataType());
				field.setDataType(udtObject.getDatatype());
				field.setPrecision(Integer.valueOf(udtObject.getPrecision()));
		}		
	}

	/**
	 * Applies only to Instream masking with source rows treated as Insert. It builds an INSERT
	 * whose values pass UDT columns through their target converter. The override is stored only if
	 * some column is a UDT. In that case TREAT_SOURCE_ROWS_AS in the vertex's global properties is
	 * changed to "Update", so later readers of that map see the new value.
	 */
	private static void addUpdateOverrideQueryForUDTs(
			Properties sourceProperties, SourceVertex sourceVertex,
			DataSourceType type) {

		StringBuffer updateOverrideQuery = new StringBuffer();
		boolean hasUDT = false;
		String value = null;
		if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.MASKING_TYPE)) != null ) &&
				value.equalsIgnoreCase("Instream"))			
		{
			if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.TREAT_SOURCE_ROWS_AS)) != null ) &&
					value.equalsIgnoreCase("Insert")) {
				//generate update override query for insert statement
				updateOverrideQuery.append("INSERT INTO ");
				// "Owner Name" is filled earlier only on relational paths. Without it, the table
				// name is left unqualified.
				if (sourceProperties.getProperty("Owner Name") != null &&
						!sourceProperties.getProperty("Owner Name").isEmpty()) {
					updateOverrideQuery.append(sourceProperties.getProperty("Owner Name")+".");
				}				
				updateOverrideQuery.append(sourceVertex.getSourceName()+" (");

				StringBuffer tempBuffer = new StringBuffer();
				boolean firstIteration = true;
				// This loop walks the XML fields, not this TableSource's fields. Added ports such
				// as TDM__ copies, ROWID or TDM_BATCH_NO are therefore not in the INSERT, and the
				// UDT test uses the XML datatype before any cross-database conversion.
				for(XmlSourceField field : sourceVertex.xmlSource.getSOURCEFIELD()) {
					if(!firstIteration) {
						updateOverrideQuery.append(", ");
						tempBuffer.append(", ");
					}
					updateOverrideQuery.append(field.getNAME());
					if(UDTUtils.getSupportedDatatypes(type).contains(field.getDATATYPE())) {
						hasUDT = true;
						// The converter's first %port% becomes the target port reference. For
						// example, with fields A (plain) and B (UDT with converter CONV(%port%))
						// and owner S on table T, the result is INSERT INTO S.T (A, B) VALUES
						// (:TU.A, CONV(:TU.B)).
						tempBuffer.append(UDTUtils.getUDTObjectForDatatype(type, field.getDATATYPE()).
								getTargetConverter().replaceFirst("%port%", ":TU."+field.getNAME()));
					} else{
						tempBuffer.append(":TU."+field.getNAME());
					}
					
					firstIteration = false;
				}
				updateOverrideQuery.append(") VALUES (").append(tempBuffer).append(")");
			} else if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.TREAT_SOURCE_ROWS_AS)) != null ) &&
					value.equalsIgnoreCase("Update")) {
			}
			
			// If no column is a UDT, the built text is discarded and TREAT_SOURCE_ROWS_AS stays as
			// it was.
			if(hasUDT) {
				sourceProperties.setProperty("Update Override", updateOverrideQuery.toString());
				sourceVertex.globalProperties.put(WorkflowAttributes.TREAT_SOURCE_ROWS_AS, "Update");		
			}
		}
	}

	/**
	 * Applies only to Inplace masking without batch update. It builds UPDATE ... SET over every
	 * masked column, then a WHERE clause that uses either ROWID or the first key. Its ROWID test
	 * matches addROWIDFieldForInplaceOracle, and its key branch uses the TDM__ ports added by
	 * addDrivingPKToSourceForInplace.
	 */
	private static void addUpdateOverrideQueryForInplace(
			Properties sourceProperties, SourceVertex sourceVertex) {

		StringBuffer updateQuery = new StringBuffer();
		String value = null;
		if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.MASKING_TYPE)) != null ) &&
				value.equalsIgnoreCase("Inplace"))
		{
			if( ( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)) == null ) ||
					(!value.equalsIgnoreCase("True") )))
			{
				List<String> pkName = null;
				// pkName ends up holding the masked columns of the first key only, in key order.
				// It stays null when no key column is masked.
				Set<String> maskedCols = sourceVertex.getSourceFieldsParticipatingInMasking(false);
				// For a mixed pk, find only the masked columns of the first key.
				for (List<String> pks : sourceVertex.pks) {
					for (String pk : pks) {
						if(maskedCols.contains(pk)) {
							if(pkName == null) {
								pkName = new ArrayList<String>();	
							}
							pkName.add(pk);
						}
					}
					// The unconditional break limits the scan to the first key list; any further
					// lists are never read.
					break;
				}
				updateQuery.append("UPDATE ");
				if (sourceProperties.getProperty("Owner Name") != null &&
						!sourceProperties.getProperty("Owner Name").isEmpty()) {
					updateQuery.append(sourceProperties.getProperty("Owner Name")+".");
				}
				updateQuery.append(sourceVertex.getSourceName()+" SET ");

				boolean firstIteration = true;
				// The SET list follows the iteration order of the returned Set. Each assignment
				// ends in a space, giving text like "A = :TU.A , B = :TU.B ".
				for(String field : sourceVertex.getSourceFieldsParticipatingInMasking(false)) {
					if(!firstIteration) {
						updateQuery.append(", ");
					}
					updateQuery.append(field).append(" = "+":TU."+field+" ");
					firstIteration = false;
				}
				updateQuery.append(" WHERE ");

			// The ROWID form needs both USE_ROWID in the global properties and
			// ALLOW_PUSH_DOWN_OPTIMIZATION on the vertex set to "True". These are the same
			// conditions under which a ROWID port is added, and :TU.ROWID refers to that port.
			if(((value = sourceVertex.globalProperties.get(WorkflowAttributes.USE_ROWID))  != null) && 
					value.equalsIgnoreCase("True") && 
					((value = sourceVertex.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION)) != null) && 
					value.equalsIgnoreCase("True")) 
				{
					updateQuery.append("ROWID = CHARTOROWID(:TU.ROWID)");
					sourceProperties.setProperty("Update Override", updateQuery.toString());
				} else
				{
					// With no masked key column, no "Update Override" is stored, even though the
					// SET part was built. Example with key (ID, REGION) and only ID masked: "WHERE
					// ID = :TU.TDM__ID  AND REGION = :TU.REGION ".
					if( (pkName != null) && (pkName.size() > 0) ) {
						boolean firstIterationFlag = true;
						for(String key : sourceVertex.pks.get(0)) {
							if(!firstIterationFlag) {
								updateQuery.append(" AND ");
							}
							updateQuery.append(key);

							if(pkName.contains(key)) {
								updateQuery.append(" = "+":TU.TDM__"+key);	
							} else {
								updateQuery.append(" = "+":TU."+key);
							}
							updateQuery.append(" ");
							firstIterationFlag  = false;
						}
						sourceProperties.setProperty("Update Override", updateQuery.toString());
					}
				}
			}
		}
	}

	/**
	 * Adds Teradata Parallel Transporter keys on top of the relational ones. Sources get only the
	 * connection name. Targets also get table cleanup, the ODBC attribute and truncation.
	 */
	private void setsourcePropertiesForTeradataPT(Properties sourceProperties, SourceVertex sv, boolean isTarget) {

		String currentPropValue = "";
		if(!isTarget) { 
			//Setting the source attributes	
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);

		} else{
            //Setting the target attributes
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
			// Every target on this path asks for its log, error and work tables to be dropped,
			// with no attribute to turn it off.
			sourceProperties.setProperty("Drop Log/Error/Work Tables", "YES");

			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TERADATA_ODBC)) != null)
				sourceProperties.setProperty(WorkflowAttributes.TERADATA_ODBC.getName(), currentPropValue);
			// The truncate attribute is converted through StringUtils.getTrueYesFalseNoDefNo
			// rather than copied as given.
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
				sourceProperties.setProperty("Truncate Table", StringUtils.getTrueYesFalseNoDefNo(currentPropValue));

		}
		// The extension name depends on the connection type and subtype already set on this
		// instance. It is null when the subtype text matches none of the literals in
		// getSourceSessionExtensionName.
		String sessionExtention = getSourceSessionExtensionName(getConnectionType(),getConnectionSubType(),isTarget);
		setSessionExtentionName(sessionExtention);
		sourceProperties.setProperty("CNXREFNAME", "Teradata Parallel Transporter Connection");
	}
	
	/**
	 * FastExport handles the connection the same way as the PT path. It then writes fixed
	 * reference, subtype, type and reader-name keys for both sources and targets.
	 */
	private void setsourcePropertiesForTeradataFastExport(
			Properties sourceProperties, SourceVertex sv, boolean isTarget) {
		String currentPropValue = "";
		if(!isTarget) { 
			//Setting the source attributes	
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);

		} else{
            //Setting the target attributes
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
			sourceProperties.setProperty("Drop Log/Error/Work Tables", "YES");

			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TERADATA_ODBC)) != null)
				sourceProperties.setProperty(WorkflowAttributes.TERADATA_ODBC.getName(), currentPropValue);
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
				sourceProperties.setProperty("Truncate Table", StringUtils.getTrueYesFalseNoDefNo(currentPropValue));
		}
		String sessionExtention = getSourceSessionExtensionName(getConnectionType(),getConnectionSubType(),isTarget);
		setSessionExtentionName(sessionExtention);
		sourceProperties.setProperty("CNXREFNAME", "Teradata FastExport Connection");
		sourceProperties.setProperty("CONNECTIONSUBTYPE", "Teradata FastExport Connection");
		sourceProperties.setProperty("CONNECTIONTYPE", "Application");
		sourceProperties.setProperty("Connection Type", "Teradata FastExport Connection");
		sourceProperties.setProperty("NAME", "Teradata FastExport Reader");
	}
	/**
	 * FastLoad loader keys. The output file name embeds System.currentTimeMillis, so each
	 * generation yields a new name such as T_<millis>.out. The reject file stays T.bad.
	 */
	private void setsourcePropertiesForTeradataFastLoadExternalLoader(
			Properties sourceProperties, SourceVertex sv, boolean isTarget) {

		String currentPropValue = "";
		if(!isTarget) { 
			//Setting the source attributes	
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);

		} else{
            //Setting the target attributes
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
			sourceProperties.setProperty("Drop Log/Error/Work Tables", "YES");

			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TERADATA_ODBC)) != null)
				sourceProperties.setProperty(WorkflowAttributes.TERADATA_ODBC.getName(), currentPropValue);
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
				sourceProperties.setProperty("Truncate Table", StringUtils.getTrueYesFalseNoDefNo(currentPropValue));
		}
		String sessionExtention = getSourceSessionExtensionName(getConnectionType(),getConnectionSubType(),isTarget);
		setSessionExtentionName(sessionExtention);
		sourceProperties.setProperty("CNXREFNAME", "Connection");
		sourceProperties.setProperty("CONNECTIONSUBTYPE", "Teradata FastLoad External Loader");
		sourceProperties.setProperty("CONNECTIONTYPE", "External Loader");
		sourceProperties.setProperty("NAME", "Teradata FastLoad External Loader");
		long currentTimeMillis = System.currentTimeMillis();
		sourceProperties.setProperty("Output filename", sv.getSourceName() + "_" + currentTimeMillis + ".out");
		sourceProperties.setProperty("Reject filename", sv.getSourceName() + ".bad");		
	}
	
	/**
	 * MLoad loader keys, built the same way as FastLoad: a timestamped output file and a fixed
	 * reject file named after the source.
	 */
	private void setsourcePropertiesForTeradataMLoadExternalLoader(Properties sourceProperties,SourceVertex sv,boolean isTarget) {

		String currentPropValue = "";
		if(!isTarget) { 
			//Setting the source attributes	
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);

		} else{
            //Setting the target attributes
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION)) != null)
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
			sourceProperties.setProperty("Drop Log/Error/Work Tables", "YES");

			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TERADATA_ODBC)) != null)
				sourceProperties.setProperty(WorkflowAttributes.TERADATA_ODBC.getName(), currentPropValue);
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
				sourceProperties.setProperty("Truncate Table", StringUtils.getTrueYesFalseNoDefNo(currentPropValue));
		}
		String sessionExtention = getSourceSessionExtensionName(getConnectionType(),getConnectionSubType(),isTarget);
		setSessionExtentionName(sessionExtention);
		sourceProperties.setProperty("CNXREFNAME", "Connection");
		sourceProperties.setProperty("CONNECTIONSUBTYPE", "Teradata Mload External Loader");
		sourceProperties.setProperty("CONNECTIONTYPE", "External Loader");
		sourceProperties.setProperty("NAME", "Teradata Mload External Loader");
		long currentTimeMillis = System.currentTimeMillis();
		sourceProperties.setProperty("Output filename", sv.getSourceName() + "_" + currentTimeMillis + ".out");
		sourceProperties.setProperty("Reject filename", sv.getSourceName() + ".bad");		
	}
	
	/**
	 * Maps a Teradata subtype to a session extension name, ignoring case. Both external loaders
	 * map to "File Writer" in either direction. FastExport maps to its reader. PT maps to a reader
	 * or a writer by isTarget. Non-Teradata types, a null subtype or an unmatched subtype give
	 * null.
	 */
	private String getSourceSessionExtensionName(DataSourceType connType,String subType, boolean isTarget){
		if (subType != null && connType == DataSourceType.Teradata) {
			if( subType.equalsIgnoreCase("Teradata FastLoad External Loader") ) {
				return "File Writer";
			} else if (subType.equalsIgnoreCase("Teradata Mload External Loader")) {
				return "File Writer";
			} else if (subType.equalsIgnoreCase("Teradata FastExport Connection")) {
				return "Teradata FastExport Reader";
			} else if (subType.equalsIgnoreCase("Teradata PT Connection") && !isTarget) {
				return "Teradata Parallel Transporter Reader";
			} else if (subType.equalsIgnoreCase("Teradata PT Connection") && isTarget) {
				return "Teradata Parallel Transporter Writer";
			}
		}
		return null;
	}

	/**
	 * Fills PowerConnect keys. The connection name is both stored as a property and set on the
	 * instance. The unload file comes from the global properties under two keys. Schema, SQL,
	 * truncation and upsert keys follow.
	 */
	private void setPowerConnectSources(Properties sourceProperties, SourceVertex sv, boolean isTarget) {

		XmlSource xmlSource = sv.xmlSource;
		String currentPropValue;

		// DBDNAME comes from the XML source for both directions.
		if ((currentPropValue = xmlSource.getDBDNAME()) != null)
			sourceProperties.setProperty("DBDNAME", currentPropValue);
		if (!isTarget) {

			//Setting the source attributes
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION)) != null) {
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
				setConnectionName(currentPropValue);
			}
			// The same unload file value goes into both "IMS Unload File Name" and "File Name
			// Override".
			if ((currentPropValue = sv.globalProperties.get(WorkflowAttributes.SOURCE_UNLOAD_FILE)) != null) {
				sourceProperties.setProperty("IMS Unload File Name", currentPropValue);
				sourceProperties.setProperty("File Name Override", currentPropValue);
			}
		} else{
			//Setting the target attributes
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION)) != null) {
				sourceProperties.setProperty("CONNECTIONNAME", currentPropValue);
				setConnectionName(currentPropValue);
			}
			if ((currentPropValue = sv.globalProperties.get(WorkflowAttributes.TARGET_UNLOAD_FILE)) != null) {
				sourceProperties.setProperty("IMS Unload File Name", currentPropValue);
				sourceProperties.setProperty("File Name Override", currentPropValue);
			}
			
		}
		
		if (!isTarget)
		{
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME)) != null) {
				sourceProperties.setProperty("Schema Name Override", currentPropValue);
				sourceProperties.setProperty("Source Schema Override", currentPropValue);
			}

			// Here the SQL override is copied whenever it is non-null, even if it is empty. The
			// general source query in fromXmlSource also requires a non-empty value.
			if ((currentPropValue = sv.xmlSource.getSQLQUERY()) != null) {
				sourceProperties.setProperty("Sql Query Override", currentPropValue);
			}

		} else {
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_PREFIX_NAME)) != null) {
				sourceProperties.setProperty("Schema Name Override", currentPropValue);
			}
		}
		// Unlike the relational path, the truncate attribute is copied raw rather than mapped to
		// YES or NO.
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
			sourceProperties.setProperty("Truncate target option", currentPropValue);

		String value = sv.properties.get(WorkflowAttributes.UPDATE_STRATEGY);
		// Only the "Update else Insert" strategy (ignoring case) adds Upsert; other strategies add
		// nothing here.
		if("Update else Insert".equalsIgnoreCase(value)) {
			sourceProperties.setProperty("Upsert", "YES");
		}
	}

	/*
	 * Set the properties specific to flat file in hashtable
	 */

	private void commonProps(Properties sourceProperties, XmlSource xmlSource) {
		// Returns immediately when the source has no FLATFILE element. Each attribute is stored
		// only if non-blank after trimming, but the untrimmed value is what gets stored. This runs
		// before setsourcePropertiesForFlatFile, whose defaults apply only to keys left unset
		// here.
		XmlSourceFlatFile xmlFlatFile = xmlSource.getFLATFILE();
		if (xmlFlatFile == null) {
			return;
		}

		// Common flat file properties for source and target

		String currentPropValue = null;
		if ((currentPropValue = xmlFlatFile.getCODEPAGE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_CODEPAGE", currentPropValue);
		}

		if (((currentPropValue = xmlFlatFile.getCONSECDELIMITERSASONE()) != null) && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_CONSECDELIMITERSASONE", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getMULTIDELIMITERSASAND()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_MULTIDELIMITERSASAND", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getDELIMITED()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_DELIMETED", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getDELIMITERS()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_DELIMTERS", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getESCAPECHARACTER()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_ESCAPE_CHARACTER", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getKEEPESCAPECHAR()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_KEEPESCAPECHAR", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getLINESEQUENTIAL()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_LINESEQUENTIAL", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getNULLCHARACTER()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_NULL_CHARACTER", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getNULLCHARTYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_NULLCHARTYPE", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getSHIFTSENSITIVEDATA()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_SHIFTSENSITIVEDATA", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getPADBYTES()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_PADBYTES", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getQUOTECHARACTER()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_QUOTE_CHARACTER", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getSKIPROWS()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_SKIPROWS", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getSKIPTRAILINGBYTES()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_STRIPTRAILINGBLANKS", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getROWDELIMITER()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_ROWDELIMITER", currentPropValue);
		}

		// Get the Source Properties

		if ((currentPropValue = xmlFlatFile.getFILETYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Source filetype", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getFILEDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Source file directory", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getFILENAME()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Source filename", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getINPUTTYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Input Type", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getREPEATABLE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("FLATFILE_REPEATABLE", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getDATETIMEFORMAT()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Datetime Format", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getTHOUSANDSEPARATOR()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Thousand Separator", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getDECIMALSEPARATOR()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Decimal Separator", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getLINEENDINGS()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Line Endings", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getINPUTTYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Input Type", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getFILEREADERTRUNCATESTRINGNULL()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("File Reader Truncate String Null", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getCOMMANDTYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Command Type", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getCONCURRENTREADPARTITIONING()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Concurrent read partitioning", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getCODEPAGEPARAMETER()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Codepage Parameter", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getMERGEPARTITIONEDFILES()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Merge Partitioned Files", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getMERGETYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Merge Type", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getMERGECOMMAND()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Merge Command", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getMERGEFILEDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Merge File Directory", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getMERGEFILENAME()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Merge File Name", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getREJECTFILEDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Reject file directory", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getREJECTFILENAME()) != null && currentPropValue.trim().length() > 0) {
			// A reject file name set here prevents the name-based default later on.
			sourceProperties.setProperty("Reject filename", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getOUTPUTTYPE()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Output Type", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getOUTPUTFILEDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Output file directory", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getOUTPUTFILENAME()) != null && currentPropValue.trim().length() > 0) {
			// A target's TARGET_CONNECTION_FILENAME later replaces this output file name.
			sourceProperties.setProperty("Output filename", currentPropValue);

		}

		if ((currentPropValue = xmlFlatFile.getHEADEROPTIONS()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Header Options", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getHEADERCOMMAND()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Header Command", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getFOOTERCOMMAND()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Footer Command", currentPropValue);
		}
		if ((currentPropValue = xmlFlatFile.getAPPENDIFEXISTS()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Append if Exists", currentPropValue);
		}

		if ((currentPropValue = xmlFlatFile.getCREATETARGETDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Create Target Directory", currentPropValue);
		}

		// The same CREATETARGETDIRECTORY value is also stored under a second key.
		if ((currentPropValue = xmlFlatFile.getCREATETARGETDIRECTORY()) != null && currentPropValue.trim().length() > 0) {
			sourceProperties.setProperty("Create Directory if Not Exists", currentPropValue);
		}

	}

	/*
	 * Set the properties specific to Relational(Oracle,DB2,SQLSERVER..) database type in hashtable
	 *
	 */
	private void setsourcePropertiesForRelational(Properties sourceProperties, SourceVertex sv, boolean isTarget) {
		// Maps XML and vertex attributes to relational keys. Several keys are written whenever
		// their attribute exists, whether the table is a source or a target. It also sets this
		// instance's connection name or variable.
		XmlSource xmlSource = sv.xmlSource;
		String currentPropValue;

		// Set the properties for sources
		if ((currentPropValue = xmlSource.getOWNERNAME()) != null)
			sourceProperties.setProperty("OWNERNAME", currentPropValue);

		// Set the properties for targets
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_LOAD_TYPE)) != null)
			sourceProperties.setProperty("Target load type", currentPropValue.equalsIgnoreCase("Bulk") ? "Bulk"
					: "Normal");

		// At most one of the three strategy keys is set to YES. Unrecognised strategies add
		// nothing.
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.UPDATE_STRATEGY)) != null) {
			if (currentPropValue.equalsIgnoreCase("Update as Update"))
				sourceProperties.setProperty("Update as Update", "YES");
			else if (currentPropValue.equalsIgnoreCase("Update else Insert"))
				sourceProperties.setProperty("Update else Insert", "YES");
			else if (currentPropValue.equalsIgnoreCase("Update as Insert"))
				sourceProperties.setProperty("Update as Insert", "YES");
		}

		// Only "true" (ignoring case) gives YES; any other present value gives NO.
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.TRUNCATE_TRGT_TABLES)) != null)
			sourceProperties.setProperty("Truncate target table option",
					currentPropValue.equalsIgnoreCase("true") ? "YES" : "NO");

		// Set Table Name Prefix if required
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_PREFIX_NAME)) != null)
			sourceProperties.setProperty("Table Name Prefix", currentPropValue);

		// Common table meta information for both source and target
		if ((currentPropValue = xmlSource.getNAME()) != null && currentPropValue.trim().length() > 0)
			sourceProperties.setProperty("Target Table Name", currentPropValue);

		if ((currentPropValue = xmlSource.getNAME()) != null && currentPropValue.trim().length() > 0)
			sourceProperties.setProperty("Source Table Name", currentPropValue);

		// Table Owner Name
		if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME)) != null || (currentPropValue = xmlSource.getOWNERNAME()) != null)
			sourceProperties.setProperty("Owner Name", currentPropValue);

		// Pre SQL values are kept in Source Vertex
		if (!isTarget) {
			if ((currentPropValue = (sv.properties.get(WorkflowAttributes.PRE_SQL))) == null)
				currentPropValue = "";

			sourceProperties.setProperty("Pre SQL", currentPropValue);

			// Post SQL
			if ((currentPropValue = (sv.properties.get(WorkflowAttributes.POST_SQL))) == null)
				currentPropValue = "";

			sourceProperties.setProperty("Post SQL", currentPropValue);
		} else {

			if ((currentPropValue = (sv.properties.get(WorkflowAttributes.TARGET_PRE_SQL))) == null)
				currentPropValue = "";

			sourceProperties.setProperty("Pre SQL", currentPropValue);

			// Post SQL
			if ((currentPropValue = (sv.properties.get(WorkflowAttributes.TARGET_POST_SQL))) == null)
				currentPropValue = "";

			sourceProperties.setProperty("Post SQL", currentPropValue);
		}

		String type;
		// "Name" stores the connection as the name and "Variable" stores it as the variable. Any
		// other type value sets neither. A missing type for the current direction falls to the
		// else branch and sets the name to empty.
		if (!isTarget && (type = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION_TYPE)) != null) {
			if (type.equalsIgnoreCase("Name")) {
				setConnectionName(sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION));
			} else if (type.equalsIgnoreCase("Variable")) {
				setConnectionVariable(sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION));
			}
		} else if (isTarget && (type = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION_TYPE)) != null) {
			if (type.equalsIgnoreCase("Name")) {
				setConnectionName(sv.properties.get(WorkflowAttributes.TARGET_CONNECTION));
			} else if (type.equalsIgnoreCase("Variable")) {
				setConnectionVariable(sv.properties.get(WorkflowAttributes.TARGET_CONNECTION));
			}
		} else {
			setConnectionName("");
		}

	}

	/*
	 * Set the properties specific to flat file in hashtable of the Table Source
	 */

	private void setsourcePropertiesForFlatFile(Properties sourceProperties, SourceVertex sv, XmlSource xmlSource, boolean isTarget) {

		String currentPropValue;
		XmlSourceFlatFile xmlFlatFile = xmlSource.getFLATFILE();

		Properties attributes = new Properties();
		// Table attributes are collected by name; a repeated name keeps the last value.
		for (XmlSourceTableAttribute attr : xmlSource.getTABLEATTRIBUTE()) {
			attributes.setProperty(attr.getNAME(), attr.getVALUE());
		}

		// For flat files, the connection attribute holds the directory. Properties.setProperty
		// rejects null, so that attribute must be present.
		if (!isTarget) {
			sourceProperties.setProperty("Source file directory", sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION));
		} else {
			sourceProperties.setProperty("Output file directory", sv.properties.get(WorkflowAttributes.TARGET_CONNECTION));
		}
		// A source without a FLATFILE element stops after the directory; targets always continue.
		if (!isTarget && xmlFlatFile == null) {
			return;
		}

		// Only these named table attributes are copied, each under its own name and only when
		// present.
		if ((currentPropValue = attributes.getProperty("DBDNAME")) != null)
			sourceProperties.setProperty("DBDNAME", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Base Table Name")) != null)
			sourceProperties.setProperty("Base Table Name", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Datetime Format")) != null)
			sourceProperties.setProperty("Datetime Format", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Search Specification")) != null)
			sourceProperties.setProperty("Search Specification", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Decimal Separator")) != null)
			sourceProperties.setProperty("Decimal Separator", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Thousand Separator")) != null)
			sourceProperties.setProperty("Thousand Separator", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Line Endings")) != null)
			sourceProperties.setProperty("Line Endings", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Sort Specification")) != null)
			sourceProperties.setProperty("Sort Specification", currentPropValue);

		if ((currentPropValue = attributes.getProperty("Add Currently Processed Flat File Name Port")) != null)
			sourceProperties.setProperty("Add Currently Processed Flat File Name Port", currentPropValue);
		if ((currentPropValue = attributes.getProperty("SHIFTSTATE")) != null)
			sourceProperties.setProperty("SHIFTSTATE", currentPropValue);

		if ((currentPropValue = xmlSource.getOWNERNAME()) != null)
			sourceProperties.setProperty("OWNERNAME", currentPropValue);

		// Defaults are built from the XML name, with each run of non-word characters replaced by
		// one underscore. For example, "ORDER LINES" gives ORDER_LINES.out and ORDER_LINES.bad.
		// They apply only when commonProps did not set the key.
		if (sourceProperties.getProperty("Merge File Name") == null) {
			sourceProperties.setProperty("Merge File Name", xmlSource.getNAME().replaceAll("[^\\w]+", "_") + ".out");
		}

		if (sourceProperties.getProperty("Output filename") == null) {
			sourceProperties.setProperty("Output filename", xmlSource.getNAME().replaceAll("[^\\w]+", "_") + ".out");
		}

		if (sourceProperties.getProperty("Reject filename") == null) {
			sourceProperties.setProperty("Reject filename", xmlSource.getNAME().replaceAll("[^\\w]+", "_") + ".bad");
		}

		// Target overrides from the vertex replace the output file name, column delimiter and row
		// delimiter. Sources can replace only the file name.
		if(isTarget) {
			
			//add missing target attributes.
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.TARGET_CONNECTION_FILENAME)) != null) {
				sourceProperties.setProperty("Output filename", currentPropValue);
			}
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.COLUMN_DELIMITER)) != null) {
				sourceProperties.setProperty("FLATFILE_DELIMTERS", currentPropValue);
			}
			
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.ROW_SEPARATOR)) != null) {
				sourceProperties.setProperty("FLATFILE_ROWDELIMITER", currentPropValue);
			}
		} else {
			if ((currentPropValue = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION_FILENAME)) != null) {
				sourceProperties.setProperty("Source filename", currentPropValue);
			}
		}

		
	}

	/**
	 * Adds TDM__ copies of the masked primary key fields for inplace masking without ROWID.
	 */
	private void addDrivingPKToSourceForInplace(SourceVertex sourceVertex) {

		String value = null;
		// Runs only for Inplace masking when the ROWID mode is not fully on. This condition is the
		// exact negation of the ROWID test in addROWIDFieldForInplaceOracle, so an in-place target
		// gets either TDM__ key copies or a ROWID port, never both.
		if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.MASKING_TYPE)) != null ) &&
				value.equalsIgnoreCase("Inplace"))
		{
			if( ( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.USE_ROWID)) == null ) ||
					(!value.equalsIgnoreCase("True") )) ||
					((value = sourceVertex.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION)) == null) ||
					!value.equalsIgnoreCase("True"))
			{

				Set<String> maskedCols = sourceVertex.getSourceFieldsParticipatingInMasking(false);
				// For a mixed pk, only the masked columns of the first key are copied.
				for (List<String> pks : sourceVertex.pks) {
					for (String pk : pks) {
						if(maskedCols.contains(pk)) {
							// getFieldForName needs the key column to exist as a field already.
							// The copy takes the field's current datatype (after any
							// cross-database or UDT change), is not flagged as a key, is not
							// hidden, and takes HIGHEST_COLUMN_NUMBER.
							SourceField sField = getFieldForName(pk);
							addField("TDM__" + sField.getName(), sField
									.getBusinessName(), sField.getDataType(),
									sField.getPrecision(), sField.getScale(),
									false, Integer.valueOf(MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER), false);
						}
					}	
					// The break keeps this to the first key list, matching the WHERE clause built
					// in addUpdateOverrideQueryForInplace.
					break;
				}
			}
		}
	}

	/**
	 * Adds a string port, precision 256 and scale 0, in the connection's native string type, when
	 * Inplace masking has both USE_ROWID and push-down enabled. With batch update on it is named
	 * SRC_ROWID. Otherwise it is named ROWID, which matches the :TU.ROWID reference in the update
	 * override.
	 */
	private void addROWIDFieldForInplaceOracle(SourceVertex sourceVertex) {
		String value = null;
		if( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.MASKING_TYPE)) != null ) &&
				value.equalsIgnoreCase("Inplace"))
		{
			if( ( ( (value = sourceVertex.globalProperties.get(WorkflowAttributes.USE_ROWID)) != null ) &&
					(value.equalsIgnoreCase("True") )) && 
					((value = sourceVertex.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION)) != null) && 
					value.equalsIgnoreCase("True"))
			{
				if("True".equalsIgnoreCase(sourceVertex.globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE))){
					addField("SRC_ROWID", "SRC_ROWID", PowerCenterUtils.getNativeType(getConnectionType(), Type.STRING), 256, 0,
							false, Integer.valueOf(MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER), false);
				} else {
					addField("ROWID", "ROWID", PowerCenterUtils.getNativeType(getConnectionType(), Type.STRING), 256, 0,
							false, Integer.valueOf(MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER), false);
				}
			}
		}	
	}
	
	/**
	 * Targets with in-place batch update get a TDM_BATCH_NO port in the connection's native BIGINT
	 * type, precision 19 and scale 0, numbered HIGHEST_COLUMN_NUMBER like the other added ports.
	 */
	private void addSequenceFieldForInplaceBatch(SourceVertex sourceVertex) {

		if("True".equalsIgnoreCase(sourceVertex.globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE))){
			addField("TDM_BATCH_NO", "TDM_BATCH_NO", PowerCenterUtils.getNativeType(getConnectionType(), Type.BIGINT), 19, 0,
					false, Integer.valueOf(MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER), false);
		}

	}

	/**
	 * Null until a relational or PowerConnect helper sets it. The flat-file and Teradata-only keys
	 * never set it.
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Non-null only when the relational path saw the connection type "Variable".
	 */
	public String getConnectionVariable() {
		return connectionVariable;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setConnectionVariable(String connectionVariable) {
		this.connectionVariable = connectionVariable;
	}

}
