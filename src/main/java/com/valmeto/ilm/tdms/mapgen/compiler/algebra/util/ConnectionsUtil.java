/*
 * Attaches database connections to the transformations of a PowerCenter session, using the values
 * in a mask unit's session properties map. updateMappletConnections passes each transformation of
 * a mapplet to addConnectionsToSession. That method picks connection attributes by transformation
 * kind and calls one create method per connection role. Each create method converts a database
 * type string into a source/target type and builds a ConnectionInfo only for relational types. The
 * connection is named either as a connection variable or through its CONNECTIONNAME property.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.graph.CustomDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionProperties;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.LookupTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.SQLTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.StoredProcTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.core.UnconnectedLookup;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidInputException;

import java.util.Map;
import java.util.Properties;

public class ConnectionsUtil {

    /**
     * Reads the properties map once and reuses it for every transformation; the connections are
     * added to the given session, not to the mapplet.
     */
    public static void updateMappletConnections(Mapplet mapplet, Session session, CustomDataMaskUnit maskUnit) throws InvalidInputException {
        final Map<WorkflowAttributes, String> sessionPropertiesMap = maskUnit.getSessionPropertiesMap();
        for (Transformation transformation : mapplet.getTransformations()) {
            addConnectionsToSession(transformation, session, sessionPropertiesMap);
        }
    }

    /**
     * Dispatches on transformation kind; each *_CONNECTION_TYPE value is compared
     * case-insensitively with "variable", so "Variable" selects a connection variable and any
     * other value, such as "relational", selects a named connection.
     */
    public static void addConnectionsToSession(Transformation transformation, Session session, Map<WorkflowAttributes, String> sessionPropertiesMap) throws InvalidInputException {
        // Lookups, unconnected lookups and stored procedures all share the lookup connection
        // attributes; the null check on the connection name happens inside createLookupConnection.
        if (transformation instanceof LookupTransformation || transformation instanceof UnconnectedLookup || transformation instanceof StoredProcTransformation) {
            createLookupConnection(sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION),
                    sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION_DATABASE_TYPE),
                    sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION_TYPE).equalsIgnoreCase("variable"),
                    session, transformation);
        }
        if (transformation instanceof SQLTransformation) {
            // The SQL connection attributes take precedence, and the lookup attributes are used
            // only when no SQL connection name is set; in both cases the result carries the
            // SQL_Transform reference name.
            if (sessionPropertiesMap.get(WorkflowAttributes.SQL_TRANSFORMATION_CONNECTION) != null) {
                final ConnectionInfo connectionInfo = createSQLTransformationConnection(sessionPropertiesMap.get(WorkflowAttributes.SQL_TRANSFORMATION_CONNECTION),
                        sessionPropertiesMap.get(WorkflowAttributes.SQL_TRANSFORMATION_CONNECTION_DATABASE_TYPE),
                        sessionPropertiesMap.get(WorkflowAttributes.SQL_TRANSFORMATION_CONNECTION_TYPE).equalsIgnoreCase("variable"));
                // A null result means the database type was not relational, so nothing is
                // attached.
                if (connectionInfo != null)
                    session.addConnectionInfoObject(transformation, connectionInfo);
            } else if (sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION) != null) {
                final ConnectionInfo connectionInfo = createSQLTransformationConnection(sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION),
                        sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION_DATABASE_TYPE),
                        sessionPropertiesMap.get(WorkflowAttributes.LOOKUP_CONNECTION_TYPE).equalsIgnoreCase("variable"));
                if (connectionInfo != null)
                    session.addConnectionInfoObject(transformation, connectionInfo);
            }
        }
        // A data masking transformation can receive up to three connections (storage, dictionary
        // and email dictionary), each added on its own when its name is present; their connection
        // numbers 2, 1 and 3 keep them apart on the same transformation.
        if (transformation instanceof DataMaskTransformation) {
            if (sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION) != null) {
                final ConnectionInfo connectionInfo = createStorageConnection(sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION),
                        sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE),
                        sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION_TYPE).equalsIgnoreCase("variable"));
                if (connectionInfo != null)
                    session.addConnectionInfoObject(transformation, connectionInfo);
            }
            if (sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION) != null) {
                final ConnectionInfo connectionInfo = createDictionaryConnection(sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION),
                        sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE),
                        sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION_TYPE).equalsIgnoreCase("variable"));
                if (connectionInfo != null)
                    session.addConnectionInfoObject(transformation, connectionInfo);
            }
            if (sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION) != null) {
                final ConnectionInfo connectionInfo = createEmailDictionaryConnection(sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION),
                        sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE),
                        sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_TYPE).equalsIgnoreCase("variable"));
                if (connectionInfo != null)
                    session.addConnectionInfoObject(transformation, connectionInfo);
            }
        }

    }

    /**
     * Unlike the other create methods, this one attaches to the session itself and returns
     * nothing, and a null connName skips all work. connType is the database type string, while the
     * choice between variable and named connection comes from isVariable.
     */
    public static void createLookupConnection(String connName, String connType, boolean
            isVariable, Session session, Transformation transformation) throws InvalidInputException {
        ConnectionInfo connInfo;
        ConnectionProperties cprops;
        if (connName != null) {
            // The database type string is mapped to a source/target type first, and only
            // relational types get the relational connection below.
            final SourceTargetType objType = PowerCenterUtils.getSourceTargetTypeFromString(connType);
            // For relational types it attaches the connection and also records connName under the
            // session instance property Connection Information, whether connName is a variable or
            // a named connection.
            if (SourceTargetType.isRelationalDBtype(objType)) {
                connInfo = new ConnectionInfo(objType);
                cprops = connInfo.getConnProps();
                // Only one of the two is set here: either the connection variable or the
                // CONNECTIONNAME property.
                if (isVariable) {
                    connInfo.setConnectionVariable(connName);
                } else {
                    cprops.setProperty("CONNECTIONNAME", connName);
                }
                session.addConnectionInfoObject(transformation, connInfo);
                Properties connectionProperties = new Properties();
                connectionProperties.setProperty("Connection Information", connName);
                session.addSessionTransformInstanceProperties(transformation, connectionProperties);
            }
            // this claause is for flat file base lookups
            if (transformation.getTransformationProperties().getProperty("Source Type") != null &&
                    transformation.getTransformationProperties().getProperty("Source Type").equalsIgnoreCase("Flat File")) {
                // Reached only when the transformation's Source Type is Flat File, compared
                // case-insensitively; the check does not depend on connType, so a relational type
                // can get this flat-file connection as well.
                String lookupSqlOverride;
                // A missing or empty Lookup Sql Override is replaced by a single space, so the
                // property holds a non-empty value afterwards; an existing non-empty override is
                // kept.
                if ((lookupSqlOverride = transformation.getTransformationProperties().getProperty("Lookup Sql Override")) == null || lookupSqlOverride.isEmpty()) {
                    transformation.getTransformationProperties().setProperty("Lookup Sql Override", " ");
                }
                // The flat-file connection ignores connType and uses the same choice between
                // variable and CONNECTIONNAME as the relational branch.
                connInfo = new ConnectionInfo(SourceTargetType.Flat_File);
                cprops = connInfo.getConnProps();
                if (isVariable) {
                    connInfo.setConnectionVariable(connName);
                } else {
                    cprops.setProperty("CONNECTIONNAME", connName);
                }
                session.addConnectionInfoObject(transformation, connInfo);
            }
        }
    }

    /**
     * Builds the SQL transformation connection but does not attach it; it returns null for
     * non-relational types, and callers attach a non-null result themselves.
     */
    public static ConnectionInfo createSQLTransformationConnection(String connName, String connType, boolean isVariable) {
        ConnectionInfo connInfo;
        ConnectionProperties cprops;
        final SourceTargetType objType = PowerCenterUtils.getSourceTargetTypeFromString(connType);
        if (SourceTargetType.isRelationalDBtype(objType)) {
            connInfo = new ConnectionInfo(objType);
            cprops = connInfo.getConnProps();

            // Reference name SQL_Transform with connection number 1 marks this slot; the same pair
            // is used whether the name came from the SQL attributes or the lookup attributes.
            cprops.setProperty("CNXREFNAME", "SQL_Transform");
            cprops.setProperty("CONNECTIONNUMBER", "1");

            if (isVariable) {
                connInfo.setConnectionVariable(connName);
            } else {
                cprops.setProperty("CONNECTIONNAME", connName);
            }
            return connInfo;
        }
        return null;
    }

    /**
     * Same shape as createSQLTransformationConnection, differing only in the reference name
     * IDM_Storage and connection number 2.
     */
    public static ConnectionInfo createStorageConnection(String connName, String connType, boolean isVariable) {
        ConnectionInfo connInfo;
        ConnectionProperties cprops;
        final SourceTargetType objType = PowerCenterUtils.getSourceTargetTypeFromString(connType);
        if (SourceTargetType.isRelationalDBtype(objType)) {
            connInfo = new ConnectionInfo(objType);
            cprops = connInfo.getConnProps();
            cprops.setProperty("CNXREFNAME", "IDM_Storage");
            cprops.setProperty("CONNECTIONNUMBER", "2");


            if (isVariable) {
                connInfo.setConnectionVariable(connName);
            } else {
                cprops.setProperty("CONNECTIONNAME", connName);
            }
            return connInfo;
        }
        return null;
    }

    /**
     * Dictionary slot: reference name IDM_Dictionary, connection number 1; returns null for
     * non-relational types.
     */
    public static ConnectionInfo createDictionaryConnection(String connName, String connType, boolean isVariable) {
        ConnectionInfo connInfo;
        ConnectionProperties cprops;
        final SourceTargetType objType = PowerCenterUtils.getSourceTargetTypeFromString(connType);
        if (SourceTargetType.isRelationalDBtype(objType)) {
            connInfo = new ConnectionInfo(objType);
            cprops = connInfo.getConnProps();
            cprops.setProperty("CNXREFNAME", "IDM_Dictionary");
            cprops.setProperty("CONNECTIONNUMBER", "1");


            if (isVariable) {
                connInfo.setConnectionVariable(connName);
            } else {
                cprops.setProperty("CONNECTIONNAME", connName);
            }
            return connInfo;
        }
        return null;
    }

    /**
     * Email dictionary slot: reference name IDM_Email_Dictionary, connection number 3; returns
     * null for non-relational types.
     */
    public static ConnectionInfo createEmailDictionaryConnection(String connName, String connType, boolean isVariable) {
        ConnectionInfo connInfo;
        ConnectionProperties cprops;
        final SourceTargetType objType = PowerCenterUtils.getSourceTargetTypeFromString(connType);
        if (SourceTargetType.isRelationalDBtype(objType)) {
            connInfo = new ConnectionInfo(objType);
            cprops = connInfo.getConnProps();
            cprops.setProperty("CNXREFNAME", "IDM_Email_Dictionary");
            cprops.setProperty("CONNECTIONNUMBER", "3");


            if (isVariable) {
                connInfo.setConnectionVariable(connName);
            } else {
                cprops.setProperty("CONNECTIONNAME", connName);
            }
            return connInfo;
        }
        return null;
    }
}
