/*
 * Builds source-qualifier transformations for a mapping from compiled datasource descriptions. The
 * caller picks an overload of createSourceQualifier, which dispatches on source kind and
 * connection type to one builder per family. Each builder creates a framework Source or plugin
 * source, copies fields, meta extensions and connection settings onto it, adds the resulting
 * qualifier transformation to the shared mapping, and returns the qualifier's output set for
 * downstream wiring. All builders share the mapping, the instance-name counter and the session
 * passed to the constructor. hasSAP reports whether any SAP_R3 datasource was dispatched so far.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataSourceMetaExtension;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupSourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewSource;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.context.MappingGenerationContext;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterVersion;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.InputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.OutputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPASQTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPProgramFlowObject;
import com.valmeto.powercenter.sdk.mapfwk.core.SAPProgramFlowSource;
import com.valmeto.powercenter.sdk.mapfwk.core.SASASQTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.SourceGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectConInfo;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSource;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSourceFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * One instance is meant to serve a single mapping: every qualifier built is added to the mapping
 * given at construction.
 */
public class SourceQualifierFactory {
    private static MapgenLogger logger = MapgenLogger.get(SourceQualifierFactory.class);

	private final MappingGenerationContext ctx;
	private final Mapping mapping;
	/**
	 * Set to true only when an SAP_R3 datasource goes through the single-group
	 * createSourceQualifier, and never reset, so hasSAP answers for every call made on this
	 * instance so far.
	 */
	private boolean hasSAPSource;

	/**
	 * Shared with the caller and appended to instance names so repeated sources stay distinct: a
	 * source named ORDERS with the counter at 3 becomes instance ORDERS_3, and the counter moves
	 * to 4.
	 */
	private final AtomicInteger counter;
	/**
	 * Used only for the Teradata PT case in createSourceQualifierImpl, where an extra connection
	 * info is attached to the qualifier.
	 */
	private Session session;

	public SourceQualifierFactory(MappingGenerationContext ctx, Mapping mapping, AtomicInteger counter, Session session) {
        this.hasSAPSource = false;

		this.ctx = ctx;
		this.mapping = mapping;
		this.counter = counter;
		this.session = session;
	}

	/**
	 * The multi-group builder never reads the source operator, which is why null can be passed in
	 * place of srcOp here.
	 */
	public OutputSet createSourceQualifier(Datasource base, MultiGroupSourceOperator srcOp) throws Exception {
		return createMultiGroupPowerConnectSourceQualifier(base, null);
	}
	
	public OutputSet createSourceQualifier(Datasource base, SourceOperator srcOp) throws Exception {
		// SQL views take their own path; a DATASOURCE is split further by connection type, and any
		// other source kind is rejected with IllegalStateException.
		switch (base.getSourceKind()) {
		case DATASOURCE:
			DataSourceType ds = base.getConnectionType();
			switch (ds) {
			case SAP_R3:
				hasSAPSource=true;
				return createApplicationsourceQualifier(base, srcOp);
			case SAS:
				return createSASApplicationSourceQualifier(base, srcOp);
			case PWX_NRDB_Batch:
			case PWX_SEQ_NRDB2:
			case PWX_DATACOM_NRDB2:
			case PWX_IDMS_NRDB2:
			case PWX_IMS_NRDB2:
			case PWX_ADABAS_NRDB2:
			case PWX_ORACLE:
			case PWX_DB2zOS:
			case PWX_SYBASE:
			case PWX_VSAM_NRDB2:
			case Salesforce:
			case PWX_MSSQL_CDC:
			case PWX_VSAM:
			case PWX_SEQ:
				return createPowerConnectSourceQualifier(base, srcOp);
			// Connection types not listed above, relational tables and flat files among them, use
			// the generic DSQ-based builder.
			default:
				return createDatasourceSourceQualifier(base, srcOp);
			}
		case SQL_VIEW:
			return createSQLViewSourceQualifier((ViewSource) base, srcOp);
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Builds a SAS_ASQ-style application qualifier; unlike the PowerConnect builders, each
	 * datasource meta extension is added to the source as a new extension rather than merged into
	 * existing ones.
	 */
	private OutputSet createSASApplicationSourceQualifier(Datasource base,SourceOperator srcOp) 
	throws Exception {
		
		// The library name comes from the meta extension whose name equals LibraryName ignoring
		// case; if several match the last one wins, and if none match the override is written as
		// an empty string.
		String libNameString = "LibraryName";
		String libNameValue = "";
		ConnectionInfo cInfo = PowerCenterUtils
			.createConnectionInfo(srcOp.getSourceName(), base);
		Source src = new Source(base.getName(), 
				base.getBusinessName(), 
				base.getDescription(), base.getName() 
				+ "_" + counter.getAndIncrement(),cInfo);
				
		List<DataSourceMetaExtension> dsMetaExtList = base.getDataSourceMetaExtensions();

		for (Iterator<DataSourceMetaExtension> iterator = dsMetaExtList.iterator(); iterator.hasNext();) {

			DataSourceMetaExtension dsMetaExt = iterator.next();
			
			MetaExtension metaExt = new MetaExtension(dsMetaExt.getName(),
					dsMetaExt.getDataType(), dsMetaExt.getPrecision(),
					dsMetaExt.getValue(), dsMetaExt.isReusable()); 
			metaExt.setDomainName("TBSPI_DOMAIN");
			metaExt.setVendorName("The Bridgers");
			
			src.getMetaExtensions().add(metaExt);
			
			if (libNameString.equalsIgnoreCase(dsMetaExt.getName())) {
				libNameValue = dsMetaExt.getValue();
			}
				
		}
		// Every connection info already on the source gets the workflow's source connection name
		// before the second connection info is created.
		List<ConnectionInfo> connInfos = src.getConnInfos();
		for (int i = 0; i < connInfos.size(); i++) {
			ConnectionInfo connInfo = connInfos.get(i);
			connInfo.getConnProps().setProperty("CONNECTIONNAME", 
					srcOp.getSourceVertex().properties
							.get(WorkflowAttributes.SOURCE_CONNECTION));
		}
		// A second connection info is appended, so index 1 below refers to this added entry when
		// the source starts with one connection info.
		cInfo = PowerCenterUtils.createConnectionInfo(srcOp
				.getSourceName(), base);
		cInfo.getConnProps().setProperty("CONNECTIONNAME",srcOp.getSourceVertex().properties
						.get(WorkflowAttributes.SOURCE_CONNECTION));
		src.getConnInfos().add(cInfo);
		// Fields flagged as bad are left out of the source and therefore out of the qualifier's
		// ports.
		for (SourceField f : base.getFields()) {
			if (f.isBadField()) {
				continue;
			}
			
			Field field = PowerCenterUtils.createPCSourceField(base
					.getConnectionType(), f);
			src.addField(field);

		}
			
		// The qualifier must be created after all fields are added, because its ports are derived
		// from the source fields present at this point.
		Transformation sqTransform = (SASASQTransformation) src.createASQTransform();
		mapping.addTransformation(sqTransform);
		
		// the overrides are set on both the original and the added connection info
		if (srcOp.getDSQWhereClause() != null) {
			src.getConnInfo().getConnProps().put (
					"Whereclause Overrule", srcOp.getDSQWhereClause());
			
			((ConnectionInfo)src.getConnInfos().get(1)).getConnProps().put ("Whereclause Overrule",srcOp.getDSQWhereClause());
		}
		
		// Library and table name overrides are always written, even when no LibraryName extension
		// was found.
		src.getConnInfo().getConnProps().put ("Libname Overrule", libNameValue);
		
		((ConnectionInfo)src.getConnInfos().get(1)).getConnProps().put ("Libname Overrule", libNameValue);
		
		src.getConnInfo().getConnProps().put ("Tablename Overrule", base.getName());
		
		((ConnectionInfo)src.getConnInfos().get(1)).getConnProps().put ("Tablename Overrule", base.getName());

		return sqTransform.apply();
	}

	/**
	 * Builds a qualifier for PowerConnect-style sources through the plugin factory, which supplies
	 * a source already carrying the meta extensions defined for that connection type.
	 */
	private OutputSet createPowerConnectSourceQualifier(Datasource base,
			SourceOperator srcOp) throws Exception {
		PowerConnectSourceFactory sourceFactory = PowerConnectSourceFactory
				.getInstance();
		PowerConnectSource src = sourceFactory.getPowerConnectSourceInstance(
				base.getConnectionType().toString(),
				base.getNameWithPrefix(), base.getName(), base
						.getDescription(), base.getNameWithPrefix() + "_"
						+ counter.getAndIncrement());
		// Fields are placed in a single group when the datasource declares one; otherwise a null
		// group is passed to createField.
		SourceGroup pcSourceGroup = null;

		if (base.getSourceGroup() != null) {
			pcSourceGroup = new SourceGroup(base.getSourceGroup().getName(),
					null);
		}

		List<MetaExtension> metaExtList = src.getMetaExtensions();
		// Only extensions the plugin source already defines are updated; a datasource extension
		// whose name has no match is dropped.
		for (Iterator<MetaExtension> j = metaExtList.iterator(); j.hasNext();) {

			MetaExtension metaExt = j.next();

			DataSourceMetaExtension dsMetaExt = base
					.getDataSourceMetaExtension(metaExt.getExtensionName());

			if (dsMetaExt != null) {
				metaExt.setValue(dsMetaExt.getValue());
				metaExt.setDataType(dsMetaExt.getDataType());
				metaExt.setPrec(dsMetaExt.getPrecision());
				metaExt.setReusable(dsMetaExt.isReusable());
			}

		}
		List<ConnectionInfo> connInfos = src.getConnInfos();

		for (int i = 0; i < connInfos.size(); i++) {
			PowerConnectConInfo connInfo = (PowerConnectConInfo) connInfos
					.get(i);

			// Properties.setProperty rejects null values, so CONNECTIONNAME and DBDNAME must both
			// be present in the datasource's connection properties.
			connInfo.getConnProps().setProperty("CONNECTIONNAME",
					base.getConnectionProperties().getProperty("CONNECTIONNAME"));
			connInfo.getConnProps().setProperty("DBDNAME",
					base.getConnectionProperties().getProperty("DBDNAME"));
			 
			// The session-level attributes are rebuilt for each connection info; Map Name Override
			// is always cleared, while the schema and SQL query overrides are set only when a
			// value exists.
			Properties connAttributes = new Properties();
			String propValue = ""; 
			if((propValue = base.getConnectionProperties().getProperty(
					"Schema Name Override")) != null )
				connAttributes.setProperty("Schema Name Override",propValue );
			
			
			connAttributes.setProperty("Map Name Override", "");
			if((propValue = srcOp.getSourceVertex().xmlSource.getSQLQUERY()) != null)
				connAttributes.setProperty("Sql Query Override", propValue);
			connInfo.setCustSessionExtAttr(connAttributes);
		}

		// Every field is copied here, including those flagged as bad, and the field attributes map
		// is attached only when the datasource supplies one.
		for (SourceField f : base.getFields()) {

			Field field = src.createField(f.getName(), pcSourceGroup, f
					.getBusinessName(), "", f.getDataType(), String
					.valueOf(f.getPrecision()), String
					.valueOf(f.getScale()), FieldKeyType.NOT_A_KEY,
					FieldType.SOURCE, true);

			if (f.getSourceFieldAttributes() != null) {

				field.setFieldAttributes(f.getSourceFieldAttributes());
			}
		}

		Transformation sqTransform = src.createASQTransform();
		mapping.addTransformation(sqTransform);
		// In masking context the sources feeding the new qualifier are also registered on the
		// mapping itself.
		if(MapgenGlobalConstants.cMaskContext)
		{
		List<Source> vSources = getTransformSources(sqTransform);
		
			for (Iterator<Source> iter = vSources.iterator(); iter.hasNext();) {
				Source src1 = iter.next();
				mapping.addSource(src1);
			}
		}
		return sqTransform.apply();
	}

	
	
	/**
	 * Multi-group variant: each datasource group becomes a framework SourceGroup keyed by name,
	 * and each field is routed to the group named by its table.
	 */
	private OutputSet createMultiGroupPowerConnectSourceQualifier(Datasource base,
			SourceOperator srcOp) throws Exception {
		PowerConnectSourceFactory sourceFactory = PowerConnectSourceFactory
				.getInstance();
		
		// PWX_SEQ sources are read as PWX_VSAM
		if (base.getConnectionType() == DataSourceType.PWX_SEQ) {
			// This changes the caller's datasource, so code that runs after this method sees
			// PWX_VSAM as its connection type.
			base.setConnectionType(DataSourceType.PWX_VSAM);
		}
		// Unlike the single-group builder, the plain name is used as the instance name without a
		// counter suffix.
		PowerConnectSource src = sourceFactory.getPowerConnectSourceInstance(
				base.getConnectionType().toString(),
				base.getName(), base.getName(), base
						.getDescription(), base.getName());
		
		// Group order is carried over from the datasource group, so ports keep the declared group
		// sequence.
		Map<String,SourceGroup> sourceNameToSourceGroup=new HashMap<String, SourceGroup>();

		if (base.getSourceGroups() != null) {
			for (com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceGroup grp : base
					.getSourceGroups()) {
				sourceNameToSourceGroup.put(grp.getName(),
						new SourceGroup(grp.getName(),
								grp.getOrder()));
			}
		}

		List<MetaExtension> metaExtList = src.getMetaExtensions();
		for (Iterator<MetaExtension> j = metaExtList.iterator(); j.hasNext();) {

			MetaExtension metaExt = j.next();

			DataSourceMetaExtension dsMetaExt = base
					.getDataSourceMetaExtension(metaExt.getExtensionName());

			if (dsMetaExt != null) {
				metaExt.setValue(dsMetaExt.getValue());
				metaExt.setDataType(dsMetaExt.getDataType());
				metaExt.setPrec(dsMetaExt.getPrecision());
				metaExt.setReusable(dsMetaExt.isReusable());
			}

		}
		List<ConnectionInfo> connInfos = src.getConnInfos();

		for (int i = 0; i < connInfos.size(); i++) {
			PowerConnectConInfo connInfo = (PowerConnectConInfo) connInfos
					.get(i);

			connInfo.getConnProps().setProperty("CONNECTIONNAME",
					base.getConnectionProperties().getProperty("CONNECTIONNAME"));
			connInfo.getConnProps().setProperty("DBDNAME",
					base.getConnectionProperties().getProperty("DBDNAME"));
			 
			Properties connAttributes = new Properties();
			String propValue = "";
			
			// Unload file and file name overrides default to empty strings when absent, so both
			// keys are always present in the attributes.
			if((propValue = base.getConnectionProperties().getProperty(
					"Schema Name Override")) != null )
				connAttributes.setProperty("Schema Name Override",propValue);
			
			connAttributes.setProperty("Map Name Override", "");
			
			connAttributes.setProperty("IMS Unload File Name", 
					base.getConnectionProperties().getProperty("IMS Unload File Name",""));
			connAttributes.setProperty("File Name Override", 
					base.getConnectionProperties().getProperty("File Name Override",""));
				
			connInfo.setCustSessionExtAttr(connAttributes);
		}

		for (SourceField f : base.getFields()) {
				// Strips the datasource name and colon from the field's table name: with base name
				// CUST, table name CUST:ORDERS gives ORDERS; a table name without that prefix
				// leaves a one-element array, so indexing [1] throws.
				String tableName=f.getTableName().split(Pattern.quote(base.getName()+":"))[1];
			// If no group matches the derived table name, the map lookup yields null and the field
			// is created without a group; the data type is upper-cased first.
			Field field = src.createField(f.getName(), sourceNameToSourceGroup.get(tableName), f
					.getBusinessName(), "", f.getDataType().toUpperCase(), String
					.valueOf(f.getPrecision()), String
					.valueOf(f.getScale()), FieldKeyType.NOT_A_KEY,
					FieldType.SOURCE, true);

				if (f.getSourceFieldAttributes() != null) {
				field.setFieldAttributes(f.getSourceFieldAttributes());

				// copy selected field attributes explicitly
				field.setAttributeValues("column_name", f.getSourceFieldAttributes().get("column_name"));
				field.setAttributeValues("base_fld", f.getSourceFieldAttributes().get("base_fld"));
				field.setAttributeValues("base_rec", f.getSourceFieldAttributes().get("base_rec"));
				field.setAttributeValues("base_fld_tpe", f.getSourceFieldAttributes().get("base_fld_tpe"));
				field.setAttributeValues("base_fld_offset", f.getSourceFieldAttributes().get("base_fld_offset"));
				}

		}

		Transformation sqTransform = src.createASQTransform();
		mapping.addTransformation(sqTransform);

		return sqTransform.apply();
	}

	/**
	 * Builds an application qualifier for SAP_R3 tables, typed as transparent tables, with an
	 * optional where clause turned into a dynamic filter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private OutputSet createApplicationsourceQualifier(Datasource ds,
			SourceOperator srcOp) throws Exception {
		ConnectionInfo info = PowerCenterUtils
				.createConnectionInfo(srcOp.getSourceName(),ds);
		Source src = new Source(ds.getName(), ds.getBusinessName(), ds
				.getDescription(), ds.getName() + "_"
				+ counter.getAndIncrement(),info);
		src.setDatabaseSubtype("SAP Transparent Table");
		// Without a connection name on the operator, the connection info keeps whatever
		// createConnectionInfo put there.
		if (srcOp.getConnectionName() != null)
			info.getConnProps().setProperty("CONNECTIONNAME",
					srcOp.getConnectionName());
		for (SourceField f : ds.getFields()) {
			if (f.isBadField()) {
				continue;
			}
			Field field = PowerCenterUtils.createPCSourceField(ds
					.getConnectionType(), f);
			src.addField(field);
		}
			
		SAPASQTransformation asqTransform = (SAPASQTransformation) src
				.createASQTransform();

		List<SAPProgramFlowObject> lst = new ArrayList<SAPProgramFlowObject>();
		// The where clause becomes a dynamic filter on a program flow entry wrapping the source;
		// with no clause, no program flow objects are set on the qualifier.
		if (srcOp.getDSQWhereClause() != null) {
			SAPProgramFlowSource sapflowsrc = new SAPProgramFlowSource(src);
			sapflowsrc.setDynamicFilter(srcOp.getDSQWhereClause());
			
			((List) lst).add(sapflowsrc);
			
			asqTransform.setProgramFlowObjects(lst);
		}
		mapping.addTransformation(asqTransform);
		return asqTransform.apply();
	}

	/**
	 * Builds a DSQ for an SQL view; the business name and description are left empty and the query
	 * is supplied as a session property rather than read from a table.
	 */
	private OutputSet createSQLViewSourceQualifier(ViewSource sqlv,
			SourceOperator srcOp) throws Exception {
		ConnectionInfo cInfo = PowerCenterUtils
				.createConnectionInfo(srcOp.getSourceName(),sqlv);
		Source src = new Source(sqlv.getName(), "", "", sqlv.getName()
				+ "_" + counter.getAndIncrement(),cInfo);

		// A connection name starting with $ is treated as a connection variable and any other name
		// as a fixed connection; a null name sets neither.
		if (sqlv.getConnectionName() != null
				&& !sqlv.getConnectionName().startsWith("$")) {

			cInfo.getConnProps().setProperty("CONNECTIONNAME",
					sqlv.getConnectionName());
		} else if (sqlv.getConnectionName() != null
				&& sqlv.getConnectionName().startsWith("$")) {
			cInfo.setConnectionVariable(sqlv
					.getConnectionName());
		}

		if (sqlv.getConnectionProperties().get("Owner Name") != null) {

			src.setSessionTransformInstanceProperty("Owner Name",
					(String) sqlv.getConnectionProperties().get("Owner Name"));
		}

		for (SourceField f : sqlv.getFields()) {
			Field field = PowerCenterUtils.createPCSourceField(sqlv
					.getConnectionType(), f);
			src.addField(field);
		}
		Properties dsqProps = new Properties();

		// An explicit Sql Query connection property takes precedence over the SQL text the view
		// itself holds.
		if (sqlv.getConnectionProperties().getProperty("Sql Query") != null) {
			dsqProps.setProperty("Sql Query", sqlv
					.getConnectionProperties().getProperty(
							"Sql Query"));
		} else {
			dsqProps.setProperty("Sql Query", sqlv.getSQL());
		}

		String propVal;
		// Pre and Post SQL are passed on only when present, unlike the datasource path, which
		// always sets them, defaulting to empty strings.
		if ((propVal = sqlv.getConnectionProperties().getProperty("Pre SQL")) != null) {
			dsqProps.setProperty("Pre SQL", propVal);
		} 

		if ((propVal = sqlv.getConnectionProperties()
				.getProperty("Post SQL")) != null) {
			dsqProps.setProperty("Post SQL", propVal);
		} 

		return createSourceQualifierImpl(src, dsqProps, srcOp);
    }

    /**
     * Generic DSQ builder for table and flat-file datasources; the cast below means the datasource
     * must be a TableSource or a ClassCastException follows.
     */
    private OutputSet createDatasourceSourceQualifier(Datasource ds, SourceOperator srcOp) throws Exception
    {
        ConnectionInfo cInfo = PowerCenterUtils.createConnectionInfo(srcOp.getSourceName(), ds);

        Source src = new Source(ds.getNameWithPrefix(), ds.getBusinessName(), ds.getDescription(), ds.getNameWithPrefix() + "_" + counter.getAndIncrement(), cInfo);

        if (srcOp.getConnectionName() != null) {
            cInfo.getConnProps().setProperty("CONNECTIONNAME", srcOp.getConnectionName());
        }
        
        if(((TableSource) ds).getConnectionVariable() != null)
        {
        	cInfo.setConnectionVariable(((TableSource) ds).getConnectionVariable());
        }

		// A blank or whitespace-only owner name is ignored, so no Owner Name property is set.
		if (srcOp.getOwnerName() != null
				&& srcOp.getOwnerName().trim().length() > 0) {
			src.setSessionTransformInstanceProperty("Owner Name", srcOp
					.getOwnerName());
		}
		if (srcOp.getFlatfileSourceDir() != null) {
			cInfo.getConnProps().setProperty("Source file directory",
                    srcOp.getFlatfileSourceDir());
        }
        // The multi-delimiter flag is written only when a source filename is given and the target
        // repository's version equals kEightPointSix.
        if (srcOp.getFlatfileSourceName() != null) {
            cInfo.getConnProps().setProperty("Source filename", srcOp.getFlatfileSourceName());
            logger.debug("Target repository PC version is : " + ctx.getTargetRepository().getPowerCenterVersion());
            if(ctx.getTargetRepository().getPowerCenterVersion().equals(PowerCenterVersion.kEightPointSix))
            {
            	logger.debug("Target repository PC major version equal to 8.6" );
            	logger.debug("Setting the FLATFILE_MULTIDELIMITERSASAND property to YES");
                cInfo.getConnProps().setProperty("FLATFILE_MULTIDELIMITERSASAND","YES");            	
            }
        }

        // Bad fields are skipped, so the qualifier only exposes fields that passed validation.
        for (SourceField f : ds.getFields()) {
            if (f.isBadField()) continue;
            Field field = PowerCenterUtils.createPCSourceField(ds.getConnectionType(), f);
            src.addField(field);
        }
            Properties dsqProps = new Properties();
            if (srcOp.getDSQWhereClause() != null) {
                dsqProps.setProperty("Source Filter", srcOp.getDSQWhereClause());
            }
            //assign connection properties using the connection properties object
        	if(ds.getConnectionProperties() != null)
			{
				// Every datasource connection property is copied onto the connection info,
				// overwriting any of the same name set above, including CONNECTIONNAME and the
				// flat-file settings.
				for (Object propKey : ds.getConnectionProperties().keySet()) {
					cInfo.getConnProps().setProperty( (String)propKey, (String)ds.getConnectionProperties().get(propKey));
				}
			}
            dsqProps.setProperty("Pre SQL", ds.getConnectionProperties().getProperty("Pre SQL", ""));

            dsqProps.setProperty("Post SQL", ds.getConnectionProperties().getProperty("Post SQL", ""));

            return createSourceQualifierImpl(src, dsqProps, srcOp);
    }

	/**
	 * Shared final step for the DSQ builders: creates and registers the qualifier, applies session
	 * properties and partition details, and attaches a Teradata PT connection when needed.
	 */
	private OutputSet createSourceQualifierImpl(Source src, Properties dsqProps, SourceOperator sOp) 
		throws Exception {
		// The DSQ is built from the fields already added to src, so callers must add all fields
		// before calling this method.
		Transformation dsq = src.createDSQTransform();
		
		mapping.addTransformation(dsq);
		
		// in masking context, add the qualifier's sources to the mapping
		if(MapgenGlobalConstants.cMaskContext)
		{
		List<Source> vSources = getTransformSources(dsq);
		
			for (Iterator<Source> iter = vSources.iterator(); iter.hasNext();) {
				Source src1 = iter.next();
				
				mapping.addSource(src1);
			}
		}

		// propertyNames also lists default entries, so any defaults in dsqProps are applied too.
		for (Enumeration<?> names = dsqProps.propertyNames(); names
				.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = dsqProps.getProperty(name);
			dsq.setSessionTransformInstanceProperty(name, value);
		}

		//assign partitioning points info
		dsq.setPartitionPointDetails(PartitioningFactory.createPartitioningPoint(
				sOp.getSourceVertex().xmlPartition));
		
		//assign 'Teradata PT Connection' properties supporting connectivity
		if(sOp.getSource().getConnectionSubType() != null && 
				sOp.getSource().getConnectionSubType().equalsIgnoreCase("Teradata PT Connection"))
		{
			// A separate connection info of type Teradata_PT_Connection is built from the
			// operator's source and attached to this qualifier in the session, alongside the
			// source's own connection.
			ConnectionInfo cInfo = PowerCenterUtils
				.createConnectionInfo(sOp.getSourceName(), sOp.getSource());
			cInfo.setConnType(SourceTargetType.Teradata_PT_Connection);
			this.session.addConnectionInfoObject(dsq, cInfo);
		}
		
		// apply() yields the qualifier's output set, which the caller links to the next
		// transformation.
		return dsq.apply();
	}
	
	/**
	 * Collects, in input-set order, the sources behind each input set marked as coming from a
	 * source; an input set fed by another transformation is skipped, and none found gives an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	private List<Source> getTransformSources(
		Transformation dsq) {
		List<InputSet> inputSets = dsq.getTransContext().getInputSets();
		Iterator<InputSet> iter = inputSets.iterator();
		List<Source> vSource = new ArrayList<Source>();
		while (iter.hasNext()) {
			InputSet inputSet = iter.next();
			if (inputSet.isFromSource()) {
				Source source = inputSet.getSource( );
				vSource.add(source);
			}
		}
		return vSource;
	}
	public boolean hasSAP() {
		return hasSAPSource;
	}

}
