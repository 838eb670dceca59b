/*
 * Turns compiler Datasource objects into PowerCenter Target definitions for one Session, and
 * records each table in the MapgenResultSet first. createTargetDefinition picks a builder from the
 * source kind and connection type: relational or flat-file, SAS, single-group PowerConnect, or
 * multi-group PowerConnect. The relational path can also attach extra Teradata connection info to
 * the session. A static counter and name set are shared by every instance and deduplicate
 * relational target names until refresh() is called.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataSourceMetaExtension;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceGroup;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.TargetGroup;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidInputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkException;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTargetException;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectConInfo;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSource;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectSourceFactory;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectTarget;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectTargetFactory;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class TargetDefinitionFactory {

    /**
     * Suffix source for duplicate relational target names. It only advances on a collision and is
     * not per name: "A", "A", "A", "B", "B" yield "A", "A_0", "A_1", "B", "B_2".
     */
    private static int counter = 0;

    /**
     * Names already handed out, including suffixed ones, shared across all instances so duplicates
     * are caught across sessions.
     */
    private static Set<String> tableNames = new LinkedHashSet<String>();

    private Session session;

    private MapgenResultSet resultSet;

    /**
     * Resets the shared naming state; until this runs, names issued earlier keep forcing suffixes
     * on later targets.
     */
    public static void refresh() {
        counter = 0;
        tableNames.clear();
    }

    public TargetDefinitionFactory(Session session, MapgenResultSet resultSet) {
        this.session = session;
        this.resultSet = resultSet;
    }

    public Target createTargetDefinition(Datasource base, String name) throws Exception {
        // The table is recorded before dispatch, so it stays recorded even if building the target
        // then throws.
        resultSet.addTableForSession(session.getName(), base.getName(), name);

        switch (base.getSourceKind()) {
        case DATASOURCE:
            DataSourceType ds = base.getConnectionType();
            switch (ds) {
            case Flat_File:
                return createDatasourceTargetDefinition(base, name);

            // SAS and the PowerConnect types below receive the datasource's own name instead of
            // the caller's name argument.
            case SAS:
                return createSASApplicationTargetDefinition(base, base.getName());

            // These PowerExchange and Salesforce types all share the single-group PowerConnect
            // builder.
            case PWX_SEQ_NRDB2:

            case PWX_VSAM_NRDB2:
            case PWX_IMS_NRDB2:
            case PWX_MSSQL_CDC:
            case PWX_ADABAS_NRDB2:

            case PWX_NRDB_Batch:

            case PWX_DATACOM_NRDB2:
            case PWX_IDMS_NRDB2:
            case PWX_DB2zOS:

            case PWX_ORACLE:
            case PWX_SYBASE:
            case Salesforce:
            case PWX_SEQ:

            case PWX_VSAM:

                return createPowerConnectTargetDefinition(base, base.getName());

            default:

                break;
            }

            // Any other connection type falls through to the same relational builder as Flat_File.
            return createDatasourceTargetDefinition(base, name);

        case MULTI_GROUP_TARGET:
            return createMultiGroupTargetDefinition(base, name);

        default:
            // Source kinds other than DATASOURCE and MULTI_GROUP_TARGET throw, with no message.
            throw new IllegalStateException();
        }

    }

    private Target createDatasourceTargetDefinition(Datasource base, String name) throws InvalidInputException {
        // The datasource must be a TableSource here; anything else fails the cast with
        // ClassCastException.
        TableSource tDS = (TableSource) base;

        // Create DBConnection Info

        ConnectionInfo cInfo = PowerCenterUtils.createConnectionInfo("TDM_TARGET", tDS);
        PowerCenterUtils.addExtentionsToConnectionInfo(cInfo, tDS);

        // Colons become underscores, e.g. "SCH:T1" becomes "SCH_T1", before the duplicate check.
        String tableName = tDS.getName().replaceAll(":", "_");
        if (tableNames.contains(tableName)) {
            tableName += "_" + (counter++);
        }

        tableNames.add(tableName);
        // The set holds the name after ':' is replaced, so the duplicate check compares target
        // names.
        Target target = new Target(tableName.replaceAll(":", "_"), tDS.getBusinessName(), tDS.getDescription(), name,
                cInfo);


        // A connection variable of only whitespace is ignored, the same as a null one.
        if (tDS.getConnectionVariable() != null && !tDS.getConnectionVariable().trim().isEmpty()) {
            cInfo.setConnectionVariable(tDS.getConnectionVariable());
        }

        for (SourceField f : tDS.getFields()) {

            String fType = f.getDataType();
            Field tf = null;

            // Key fields become PRIMARY_KEY with the last flag true; other fields use NOT_A_KEY
            // and false. Precision and scale are passed as strings.
            if (f.getKey()) {

                tf = new Field(f.getName(), f.getBusinessName(), f.getName(), fType, String.valueOf(f.getPrecision()),
                        String.valueOf(f.getScale()), FieldKeyType.PRIMARY_KEY, FieldType.TARGET, true);
            } else {

                tf = new Field(f.getName(), f.getBusinessName(), f.getName(), fType, String.valueOf(f.getPrecision()),
                        String.valueOf(f.getScale()), FieldKeyType.NOT_A_KEY, FieldType.TARGET, false);
            }
            target.addField(tf);
        }

        String propValue = "";

        // Table Name Prefix and Update Override are set only when the connection properties hold
        // them.
        if ((propValue = base.getConnectionProperties().getProperty("Table Name Prefix")) != null) {
            target.setSessionTransformInstanceProperty("Table Name Prefix",
                    propValue);
        }

        if ((propValue = base.getConnectionProperties().getProperty("Update Override")) != null) {
            target.setSessionTransformInstanceProperty("Update Override",
                    propValue);
        }

        // add "Pre SQL" and "Post SQL" values to session.
        target.setSessionTransformInstanceProperty("Pre SQL",
                base.getConnectionProperties().getProperty("Pre SQL", ""));

        // Pre SQL and Post SQL are always set, as an empty string when absent. The Target Table
        // Name set next uses the raw datasource name, which can differ from the deduplicated
        // target name.
        target.setSessionTransformInstanceProperty("Post SQL",
                base.getConnectionProperties().getProperty("Post SQL", ""));

        // Add target name
        target.setSessionTransformInstanceProperty("Target Table Name", base.getName());

        // add additional connection information specific to a connectionType
        // e.g. Teradata ODBC for Teradata_PT_Connection.

        addAdditionalConnectionInfoToSession(tDS, target);

        return target;
    }

    private Target createSASApplicationTargetDefinition (Datasource base, String name) throws InvalidInputException {
        // Builds an ordinary relational target first, then adds the SAS overrides to its
        // connection properties.
        Target target = createDatasourceTargetDefinition(base, name);
        String libNameString = "LibraryName";
        String libNameValue= "";
        // Takes the first meta extension named LibraryName, matched case-insensitively; when none
        // exists the library override is an empty string.
        for(DataSourceMetaExtension dsMetaExt : base.getDataSourceMetaExtensions()){
            if(libNameString.equalsIgnoreCase(dsMetaExt.getName())){
                libNameValue = dsMetaExt.getValue();
                break;
            }
        }
        target.getConnInfo().getConnProps().put("Libname Overrule", libNameValue);
        // The table override is the deduplicated target name, e.g. "SCH_T1_0", not the datasource
        // name.
        target.getConnInfo().getConnProps().put("Tablename Overrule", target.getName());
        return target;
    }

    /**
     * If Datasource is of type TableSource and ConnectionSubType equals to
     * Teradata_PT_Connection then the session is updated with a additional
     * ConnectionInfo object to represent ODBC connection information used by
     * PowerCenter.
     *
     * @param tDS
     *            TableSource that could contain Teradata_PT_Connection
     * @param target
     * @throws InvalidInputException
     */
    private void addAdditionalConnectionInfoToSession(TableSource tDS, Target target) throws InvalidInputException {
        if (tDS.getConnectionSubType() != null
                && tDS.getConnectionSubType().equalsIgnoreCase(DataSourceType.Teradata_PT_Connection.toString())) {
            // A second ConnectionInfo is built from the same TableSource and registered on the
            // session alongside the ODBC entry.
            ConnectionInfo cInfo = PowerCenterUtils.createConnectionInfo("TDM_TARGET", tDS);
            PowerCenterUtils.addExtentionsToConnectionInfo(cInfo, tDS);
            session.addConnectionInfoObject(target, cInfo);

            ConnectionInfo odbcConInfo = new ConnectionInfo(SourceTargetType.Teradata);
            odbcConInfo.getConnProps().setProperty("CNXREFNAME", "Teradata ODBC");
            // The TERADATA_ODBC connection property must be present, because Properties rejects a
            // null value.
            odbcConInfo.getConnProps().setProperty("CONNECTIONNAME",
                    tDS.getConnectionProperties().getProperty(WorkflowAttributes.TERADATA_ODBC.getName()));
            session.addConnectionInfoObject(target, odbcConInfo);
        }
    }

    private Target createMultiGroupTargetDefinition(Datasource base, String name)
            throws RepoOperationException, UnsupportedTargetException, MapFwkException {

        PowerConnectTargetFactory targetFactory = PowerConnectTargetFactory.getInstance();
        boolean SEQ_tgt = false;

        // PWX_SEQ datasources are sequential targets. So are PWX_VSAM datasources whose "Access
        // Method" extension is exactly "S", matched case-sensitively; for those the datasource's
        // connection type is changed to PWX_SEQ and stays changed.
        if (base.getConnectionType() == DataSourceType.PWX_SEQ) {
            SEQ_tgt = true;

        } else if (base.getConnectionType() == DataSourceType.PWX_VSAM) {
            for (Object element : base.getMetaExtensions()) {
                // Each entry of getMetaExtensions must be a DataSourceMetaExtension, or the cast
                // throws.
                DataSourceMetaExtension metaExtension = (DataSourceMetaExtension) element;
                if (metaExtension.getName().equals("Access Method")
                        && metaExtension.getValue().equals("S")) {
                            base.setConnectionType(DataSourceType.PWX_SEQ);
                            SEQ_tgt = true;
                            break;
                        }
            }
        }


        // Metadata extensions are taken from a dummy source object
        // corresponding to the connection type; their values are then
        // populated from the metadata extensions of the datasource.

        String writerName = "PowerExchange Batch Writer for IMS";
        // PWX_VSAM gets the VSAM writer and PWX_SEQ, including VSAM switched above, the sequential
        // writer. Every other type gets the IMS writer.
        if (base.getConnectionType() == DataSourceType.PWX_VSAM)
            writerName = "PowerExchange Batch Writer for VSAM files";
        else if (base.getConnectionType() == DataSourceType.PWX_SEQ)
            writerName = "PowerExchange Batch Writer for Sequential files";

        PowerConnectTarget target = targetFactory.getPowerConnectTargetInstance(base.getConnectionType().toString(),
                base.getName(), base.getName(), base.getDescription(), name, writerName);


        // Create target groups per source group.
        Map<String, TargetGroup> targetNameToSourceGroup = new HashMap<String, TargetGroup>();

        // One group per source group, keyed by name; a repeated name keeps only the last group.
        // With no source groups the map stays empty and every field gets a null group.
        if (base.getSourceGroups() != null) {

            for (SourceGroup grp : base.getSourceGroups()) {
                targetNameToSourceGroup.put(grp.getName(), new TargetGroup(grp.getName(), grp.getOrder()));
            }
        }

        List<MetaExtension> metaExtList = null;

        PowerConnectSourceFactory sourceFactory = PowerConnectSourceFactory.getInstance();
        // Sequential targets request the dummy source as PWX_VSAM, then the type is set back to
        // PWX_SEQ. If the source factory throws, the datasource is left as PWX_VSAM.
        if (SEQ_tgt) {
            base.setConnectionType(DataSourceType.PWX_VSAM);
        }
        PowerConnectSource src = sourceFactory.getPowerConnectSourceInstance(base.getConnectionType().toString(),
                base.getName(), base.getName(), base.getDescription(), base.getName());

        metaExtList = src.getMetaExtensions();
        if (SEQ_tgt) {
            base.setConnectionType(DataSourceType.PWX_SEQ);
        }

        // The target's own meta extensions are replaced wholesale by the dummy source's list.
        target.getMetaExtensions().clear();
        target.setMetaExtensions(metaExtList);

        // Each extension takes its value, type, precision and reusability from the datasource
        // extension of the same name. "File Name" is blanked, and extensions without a match keep
        // the dummy's defaults.
        for (MetaExtension metaExt : metaExtList) {

            DataSourceMetaExtension dsMetaExt = base.getDataSourceMetaExtension(metaExt.getExtensionName());

            if (dsMetaExt != null) {

                if (!dsMetaExt.getName().equalsIgnoreCase("File Name")) {
                    metaExt.setValue(dsMetaExt.getValue());
                } else {

                    metaExt.setValue("");
                }
                metaExt.setDataType(dsMetaExt.getDataType());
                metaExt.setPrec(dsMetaExt.getPrecision());
                metaExt.setReusable(dsMetaExt.isReusable());

                // sequential targets use the PWX_SEQ domain
                if (SEQ_tgt) {
                    metaExt.setDomainName("PWX_SEQ");
                }
            }

        }

        // update connection info with connection name and dbdname
        List<ConnectionInfo> connInfos = target.getConnInfos();
        for (int i = 0; i < connInfos.size(); i++) {
            // Each connection info must be a PowerConnectConInfo. CONNECTIONNAME and DBDNAME must
            // both exist in the connection properties, because Properties rejects null values.
            PowerConnectConInfo connInfo = (PowerConnectConInfo) connInfos.get(i);

            connInfo.getConnProps().setProperty("CONNECTIONNAME",
                    base.getConnectionProperties().getProperty("CONNECTIONNAME"));
            connInfo.getConnProps().setProperty("DBDNAME",
                    base.getConnectionProperties().getProperty("DBDNAME"));

            Properties connAttributes = new Properties();

            String propValue = "";

            // Schema, IMS unload file and file name overrides are copied only when present.
            if ((propValue = base.getConnectionProperties()
                    .getProperty("Schema Name Override")) != null) {
                connAttributes.setProperty("Schema Name Override",
                        propValue);
            }

            if ((propValue = base.getConnectionProperties()
                    .getProperty("IMS Unload File Name")) != null) {
                connAttributes.setProperty("IMS Unload File Name",
                        propValue);
            }

            if ((propValue = base.getConnectionProperties().getProperty(
                    "File Name Override")) != null) {
                connAttributes.setProperty("File Name Override", propValue);
            }

            connAttributes.setProperty("Map Name Override", "");

            // Boolean.valueOf accepts only "true" in any case, so "TRUE" gives YES, while "yes",
            // another value or a missing property gives NO. Map Name Override is always empty and
            // Insert only is always YES.
            propValue = Boolean.valueOf(base.getConnectionProperties().getProperty(
                    "Truncate target option")).booleanValue() ? "YES" : "NO";
            connAttributes.setProperty("Truncate target option", propValue);

            connAttributes.setProperty("Insert only", "YES");
            connInfo.setCustSessionExtAttr(connAttributes);

        }

        for (SourceField f : base.getFields()) {
            Field field = null;
            // Field table names are expected as "<datasource name>:<group>", e.g. "CUST:ORDERS"
            // gives "ORDERS". The prefix is matched literally, and with no such prefix index 1 does
            // not exist and this throws. A group missing from the map yields a null group.
            String tableName = f.getTableName().split(Pattern.quote(base.getName() + ":"))[1];

            // Both branches pass true as the final flag, unlike the relational builder, which
            // passes false for non-key fields.
            if (f.getKey()) {
                field = target.createField(f.getName(), targetNameToSourceGroup.get(tableName), f.getBusinessName(), "",
                        f.getDataType(), String.valueOf(f.getPrecision()), String.valueOf(f.getScale()),
                        FieldKeyType.PRIMARY_KEY, FieldType.TARGET, true);

            } else {
                field = target.createField(f.getName(), targetNameToSourceGroup.get(tableName), f.getBusinessName(), "",
                        f.getDataType(), String.valueOf(f.getPrecision()), String.valueOf(f.getScale()),
                        FieldKeyType.NOT_A_KEY, FieldType.TARGET, true);
            }

            // Field attributes are copied only when the source field has them.
            if (f.getSourceFieldAttributes() != null)
                field.setFieldAttributes(f.getSourceFieldAttributes());

        }

        return target;
    }

    private Target createPowerConnectTargetDefinition(Datasource base, String name)
            throws RepoOperationException, UnsupportedTargetException, MapFwkException {

        PowerConnectTargetFactory targetFactory = PowerConnectTargetFactory.getInstance();
        // The factory is called without a writer name, and the meta extensions used below are the
        // target's own, not those of a dummy source.
        PowerConnectTarget target = targetFactory.getPowerConnectTargetInstance(base.getConnectionType().toString(),
                base.getName(), base.getName(), base.getDescription(), name);

        TargetGroup targetGroup = null;
        // All fields share one group named "tgt_" plus the source group's name, e.g. "tgt_ORDERS".
        // Without a source group every field gets a null group.
        if (base.getSourceGroup() != null) {

            targetGroup = new TargetGroup(
                    "tgt_" + base.getSourceGroup().getName(),
                    null);
        }

        List<MetaExtension> metaExtList = target.getMetaExtensions();

        // Values are copied from same-named datasource extensions as in the multi-group path, with
        // "File Name" blanked, but no PWX_SEQ domain is set.
        for (MetaExtension metaExt : metaExtList) {

            DataSourceMetaExtension dsMetaExt = base.getDataSourceMetaExtension(metaExt.getExtensionName());

            if (dsMetaExt != null) {

                if (!dsMetaExt.getName().equalsIgnoreCase("File Name")) {
                    metaExt.setValue(dsMetaExt.getValue());
                } else {

                    metaExt.setValue("");
                }
                metaExt.setDataType(dsMetaExt.getDataType());
                metaExt.setPrec(dsMetaExt.getPrecision());
                metaExt.setReusable(dsMetaExt.isReusable());

            }

        }

        // update connection info with connection name and dbdname
        List<ConnectionInfo> connInfos = target.getConnInfos();
        for (int i = 0; i < connInfos.size(); i++) {
            // CONNECTIONNAME and DBDNAME are required here just as in the multi-group builder.
            // Only the schema override is copied; no unload file or file name override is copied.
            PowerConnectConInfo connInfo = (PowerConnectConInfo) connInfos.get(i);

            connInfo.getConnProps().setProperty("CONNECTIONNAME",
                    base.getConnectionProperties().getProperty("CONNECTIONNAME"));
            connInfo.getConnProps().setProperty("DBDNAME",
                    base.getConnectionProperties().getProperty("DBDNAME"));

            Properties connAttributes = new Properties();

            String propValue = "";

            if ((propValue = base.getConnectionProperties()
                    .getProperty("Schema Name Override")) != null) {
                connAttributes.setProperty("Schema Name Override",
                        propValue);
            }

            connAttributes.setProperty("Map Name Override", "");

            // Truncation maps "true" in any case to YES and anything else, including absence, to
            // NO.
            propValue = Boolean.valueOf(base.getConnectionProperties().getProperty(
                    "Truncate target option")).booleanValue() ? "YES" : "NO";
            connAttributes.setProperty("Truncate target option", propValue);

            connAttributes.setProperty("Insert only", "YES");

            // Upsert and the two Salesforce bulk settings are passed through only when the
            // connection properties define them.
            if ((propValue = base.getConnectionProperties().getProperty("Upsert")) != null) {
                connAttributes.setProperty("Upsert", propValue);
            }

            if ((propValue = base.getConnectionProperties().getProperty(
                    WorkflowAttributes.USE_SFDC_BULK_API.getName())) != null) {
                connAttributes.setProperty(WorkflowAttributes.USE_SFDC_BULK_API.getName(), propValue);
            }

            if ((propValue = base.getConnectionProperties().getProperty(
                    WorkflowAttributes.MONITOR_BULK_JOB.getName())) != null) {
                connAttributes.setProperty(WorkflowAttributes.MONITOR_BULK_JOB.getName(), propValue);
            }

            connInfo.setCustSessionExtAttr(connAttributes);
        }

        for (SourceField f : base.getFields()) {
            Field field = null;
            // Key fields are PRIMARY_KEY and others NOT_A_KEY; every field here, key or not, gets
            // true as the final flag.
            if (f.getKey()) {
                field = target.createField(f.getName(), targetGroup, f.getBusinessName(), "", f.getDataType(),
                        String.valueOf(f.getPrecision()), String.valueOf(f.getScale()), FieldKeyType.PRIMARY_KEY,
                        FieldType.TARGET, true);

            } else {
                field = target.createField(f.getName(), targetGroup, f.getBusinessName(), "", f.getDataType(),
                        String.valueOf(f.getPrecision()), String.valueOf(f.getScale()), FieldKeyType.NOT_A_KEY,
                        FieldType.TARGET, true);
            }

            // Source field attributes carry over to the target field only when they are not null.
            if (f.getSourceFieldAttributes() != null)
                field.setFieldAttributes(f.getSourceFieldAttributes());

        }

        return target;
    }

}
