/*
 * Builds the constraint and index management XML for a plan and queues the command tasks that act
 * on it. manageConstraints and manageIndexes each first call writeConstraintAndIndexManagementXml.
 * That method groups the entity graph's JDBC-backed vertices by connection and writes
 * <type>_<planName>.xml into the plan cache. Each manage method then registers two cmim
 * CommandTaskOperators that read that same file, one with ENABLE_CREATE and one with DISABLE_DROP,
 * each under its own TaskQueue list. All three methods are static and get everything through their
 * parameters.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.CommandTaskToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.JDBCConnection;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.JDBCConnections;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.ObjectFactory;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.Table;
import com.valmeto.ilm.tdms.mapgen.exceptions.DuplicateTaskRegisterationException;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.services.ObjXMLWriter;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

public class ConstraintsHandler extends MappingGeneratorDefaultHandler {
	
	
		public static void manageConstraints(PlanUnit planUnit,String planCache, Pair<String,String> unitXml,
				EntityGraph graph, TaskQueue queue) throws DuplicateTaskRegisterationException, IOException{
			// The XML has to be written under this name first: the file name built next must match
			// the planCache/CONSTRAINT_<unit>.xml path used by the writer, so unit "P1" gives
			// CONSTRAINT_P1.xml.
			writeConstraintAndIndexManagementXml(planUnit, planCache,unitXml.first, graph, "CONSTRAINT");
			String constraintsXml = "CONSTRAINT_"+unitXml.first+".xml";
			
			// Both tasks read the same XML and differ only in task name, mode argument and queue
			// list; the operator is built on the variable as it stands and then reused for the
			// second task.
			CommandTaskOperator disableConstraintscto = CommandTaskOperator.getCommandTaskOperator(
					"EnableConstraints", "cmim", planCache,planCache, constraintsXml,
					"ENABLE_CREATE");
			queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(disableConstraintscto),
					TaskQueue.TASKLIST.ENABLE_CONSTRAINTS);
			disableConstraintscto = CommandTaskOperator.getCommandTaskOperator("DisableConstraints", "cmim", planCache, planCache, constraintsXml, "DISABLE_DROP");
			queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(disableConstraintscto), TaskQueue.TASKLIST.DISABLE_CONSTRAINTS);
			
		}
		
		/**
		 * Same steps as manageConstraints, with type INDEX: one XML file, then CreateIndexes with
		 * ENABLE_CREATE and DropIndexes with DISABLE_DROP, each filed under its own list.
		 */
		public static void manageIndexes(PlanUnit planUnit, String planCache, Pair<String,String> unitXml,
				EntityGraph graph, TaskQueue queue) throws DuplicateTaskRegisterationException, IOException {
			writeConstraintAndIndexManagementXml(planUnit, planCache,unitXml.first, graph, "INDEX");
			String indexesXml = "INDEX_"+unitXml.first+".xml";
			   
			CommandTaskOperator indexrebuildcto = CommandTaskOperator.getCommandTaskOperator(
					"CreateIndexes", "cmim", planCache,planCache, indexesXml,
					"ENABLE_CREATE");
			queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(indexrebuildcto),
					TaskQueue.TASKLIST.CREATE_INDEXES);
			
			indexrebuildcto = CommandTaskOperator.getCommandTaskOperator(
					"DropIndexes", "cmim", planCache,planCache, indexesXml,
					"DISABLE_DROP");
			queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(indexrebuildcto),
					TaskQueue.TASKLIST.DROP_INDEXES);
			
		}
		
		/**
		 * Writes planCache/<type>_<planName>.xml with one JDBCConnection element per distinct
		 * connection on the graph, each listing its tables and a numbered SQL file name. When type
		 * is "CONSTRAINT" the constraintmanagement flag is set, and in every other case the
		 * indexmanagement flag is set.
		 */
		public static void writeConstraintAndIndexManagementXml(PlanUnit planUnit, String planCache, String planName, EntityGraph graph, String type) {
				
			  ObjectFactory objectFactory = new ObjectFactory();
				ObjXMLWriter writer = new ObjXMLWriter("com.valmeto.ilm.tdms.mapgen.constraintmanagement");
				XmlService  xmlService = new XmlService();
				JDBCConnections JDBCConnections = objectFactory.createJDBCConnections();
			   
			   if (type=="CONSTRAINT") {
				   JDBCConnections.setConstraintmanagement("True");;
			   }else {
				   JDBCConnections.setIndexmanagement("True");;
			   }
			   // Each vertex builds a fresh JDBCConnection, so vertices share a table list only
			   // when JDBCConnection's equals and hashCode treat their driver, schema, password,
			   // URL, user and database type as matching.
			   Map<JDBCConnection, ArrayList<String>> jdbcConnsMap=new HashMap<JDBCConnection, ArrayList<String>>();
			   
				for(SourceVertex sv : graph.getVertices()) {
					// Vertices with a missing or empty JDBC driver property get no connection
					// entry, and their tables are left out of the XML.
					if(sv.properties.get(WorkflowAttributes.JDBC_DRIVER)!=null && !sv.properties.get(WorkflowAttributes.JDBC_DRIVER).isEmpty()) {
						JDBCConnection jdbcConn = objectFactory.createJDBCConnection();
						jdbcConn.setDriver(sv.properties.get(WorkflowAttributes.JDBC_DRIVER));
						jdbcConn.setOwnername(sv.properties.get(WorkflowAttributes.JDBC_SCHEMA));
						jdbcConn.setPassword(sv.properties.get(WorkflowAttributes.JDBC_PASSWORD));
						jdbcConn.setUrl(sv.properties.get(WorkflowAttributes.JDBC_URL));
						jdbcConn.setUser(sv.properties.get(WorkflowAttributes.JDBC_USER_NAME));
						jdbcConn.setDbtype(sv.properties.get(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE));
						ArrayList<String> tableList=null;

						// The lookup and the insert share one condition: the first vertex for a
						// connection creates and stores the list, and later matching connections
						// append to it. The map keeps that first key object, so it is the instance
						// written out.
						if ((tableList=jdbcConnsMap.get(jdbcConn))==null) {
							tableList = new ArrayList<String>();
							jdbcConnsMap.put(jdbcConn, tableList );
						}
						tableList.add(sv.getSourceName());
															   
					}	
				}
				// Numbering starts at 1 and follows HashMap iteration order, not insertion order;
				// with type INDEX, plan P and two connections, the files are INDEX_P_1.sql and
				// INDEX_P_2.sql in whichever order the map yields the connections.
				int i=1;
				for (JDBCConnection jdbcConn : jdbcConnsMap.keySet()) {
					for (String tableName: jdbcConnsMap.get(jdbcConn)){
						Table table = objectFactory.createTable();
						table.setName(tableName);
						// Tables are added to the map's key instance itself, which then goes into
						// the root element, so the key object becomes part of the written tree.
						jdbcConn.getTable().add(table);
					}
					jdbcConn.setFilename(type+"_"+planName+"_"+(i++)+".sql");
			    	JDBCConnections.getJDBCConnection().add(jdbcConn);
				}
				

				// The inner finally closes the stream writers whether or not write succeeds. The
				// outer catches print the stack trace and return normally, so manageConstraints
				// and manageIndexes go on to queue their tasks either way.
				try {
					try {
						writer.write(JDBCConnections,
								xmlService.getXMLStreamWriter(planCache +
							    File.separatorChar+type+"_"+planName+".xml"));
					} finally {
						xmlService.closeStreamWriters();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JAXBException e) {
					e.printStackTrace();
				} catch (XMLStreamException e) {
					e.printStackTrace();
				}
			     
		}

}
