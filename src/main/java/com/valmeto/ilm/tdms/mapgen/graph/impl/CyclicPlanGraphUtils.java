/*
 * Rewrites a query plan graph for cyclic extraction so that each source's rows, tagged with one
 * integer column per extra criteria, are written to a staging table. It then builds a second plan
 * that reads those staging rows back and joins them to the source for loading.
 * updatePlanGraphForCyclic walks the sources in iteration order and advances a shared index
 * through the graph's roots and root targets. The rebuilt roots and targets replace the old ones
 * only once every source is done. createStagingToTargetMapping expects stagingLoaderPlanGraph to
 * be the graph that updatePlanGraphForCyclic produced, so that its root targets line up by
 * position with the original source vertices. Both methods look up staging tables by the name the
 * RecExecUtil gives each source, and getSourceOperator finds the read operator below a subplan so
 * its connection type and output fields can be inspected.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.operator.ExpressionTranslator;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.recexec.util.RecExecUtil;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingField;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingFieldType;
import com.valmeto.ilm.tdms.recexec.sqlstore.StagingTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/*
 * This Class provides Utility methods for Cyclic Scenarios.
 */
public class CyclicPlanGraphUtils {	
        
    public static final String ORIG_TABLE_PREFIX = "O_"; // Prefix for original table
    
    /**
     * Each key maps to a list of vertices whose first entry is the original source and whose later
     * entries carry one extra criteria each. The graph's roots and root targets are read by a
     * running index, and every vertex uses one position, including the extra ones. So roots must
     * be ordered to match the iteration order of the map and its lists. Each source ends up with
     * one new root and one target retargeted to its staging table.
     */
    public static void updatePlanGraphForCyclic(PlanGraph planGraph,Map<String, List<SourceVertex>> sourceVertexMap, RecExecUtil recExecutor)throws SystemException, MapgenException{
        
        // These are gathered separately and swapped in at the end, because the loop still reads
        // the old roots by index while it runs.
        List<EquivalenceClassReference> newRoots = new ArrayList<EquivalenceClassReference>();
        List<Datasource> newTargets = new ArrayList<Datasource>();
        
        Map<String, StagingTable> stagingTables = recExecutor.getStagingTables();
        int count = 0;
        for(String sourceQualifiedName: sourceVertexMap.keySet()){
            int n = sourceVertexMap.get(sourceQualifiedName).size();
            SourceVertex originalSource = sourceVertexMap.get(sourceQualifiedName).get(0);
            
            // Index count points at this source's first vertex. The later vertices of the same
            // source are used or skipped below, so that count reaches the next source's first
            // root.
            EquivalenceClassReference curEcr = planGraph.getRoots().get(count);
            TableSource targetTable = (TableSource)(planGraph.getRootTargets().get(count));
            count++;
            List<SourceField> newFields = new ArrayList<SourceField>();
            
            // Index the original target fields by name.
            Map<String, SourceField> originalFieldMap = new HashMap<String, SourceField>();
            for(SourceField field:targetTable.getFields()){
                originalFieldMap.put(field.getName(), field);
            }
            
            Set<String> pkCols = new HashSet<String>();
            
            // Primary keys come from the original vertex only and are merged into a set, so a
            // column listed in several key lists is joined on only once.
            for(List<String> pkList:originalSource.pks){
              for(String pk : pkList){ 
                  pkCols.add(pk);
              }
            }
            
            // This is the integer column type used for the staging columns that are not source
            // fields. It is chosen by staging database type and falls back to "int" for any other
            // type.
            String dataType = "int";
            if(recExecutor.getStagingDbType() == DataSourceType.Oracle){                
                dataType = "number";
            }else if(recExecutor.getStagingDbType() == DataSourceType.DB2){
                dataType = "integer";
            }
            
            boolean extraSourceReadRequired=false;
            // Only the first criteria of each extra vertex is checked. For example, "ID IN (SELECT
            // ID FROM T)" matches case-insensitively and switches this source to the join path,
            // and so does a null expression. Any single match is enough.
            for(int i=1;i<n;i++) {
              
              SourceVertex source = sourceVertexMap.get(sourceQualifiedName).get(i);
              String expression = source.criterias.get(0).getExpression();

              if(expression == null||expression.matches("(?i).*IN\\s*\\(\\s*SELECT.*")) {
                extraSourceReadRequired=true;
                break;
              }
            }
            
            if(extraSourceReadRequired) {
              // Sorting before the join is added only when the read is relational and the original
              // vertex allows push-down. The same flag from the original vertex also governs each
              // extra vertex below.
              boolean pushSrc = DataSourceType.isRelational(getSourceOperator(curEcr).getSource().getConnectionType().toString()) && Boolean.valueOf(originalSource.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION));
              SortOperator srcSortOp = new SortOperator(curEcr);
              EquivalenceClass srcSortEc = TransformationUtils.ec(srcSortOp);
              EquivalenceClassReference srcSortEcr = TransformationUtils.ecr(srcSortEc);
              
              // The source sort wraps the root as it was before any join, so when it is used it
              // becomes the left input of the first join only.
              if(pushSrc)
                curEcr=srcSortEcr;
              
              for(int i=1;i<n;i++) {
                
                SourceVertex nextSource = sourceVertexMap.get(sourceQualifiedName).get(i);                
                EquivalenceClassReference nextEcr = planGraph.getRoots().get(count);
                count++;
                // Each extra vertex has its own root in the graph, taken at the next position, and
                // that root is joined to the running result.
                boolean pushNextSrc = DataSourceType.isRelational(getSourceOperator(nextEcr).getSource().getConnectionType().toString()) && Boolean.valueOf(originalSource.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION));
                SortOperator nextSortOp = new SortOperator(nextEcr);
                EquivalenceClass nextSortEc = TransformationUtils.ec(nextSortOp);
                EquivalenceClassReference nextSortEcr = TransformationUtils.ecr(nextSortEc);
              
                if(pushNextSrc)
                  nextEcr=nextSortEcr;
                
                // A left outer join keeps every row of the accumulated left side. Right-side
                // fields stay null when the extra vertex's read has no row with the same primary
                // key.
                JoinOperator joinOperator = new JoinOperator(curEcr, nextEcr);
                joinOperator.setPushdown(false);
                joinOperator.setJoinType(JoinType.LEFT_OUTER);
                // One pass over the key set fills the sort keys and the join conditions together,
                // so both sides are sorted on the same columns, in the same order, as the join
                // compares them. Index 0 refers to the left input and index 1 to the right.
                for(String pk:pkCols){
                  if(pushSrc)
                    srcSortOp.getSortExpressions().add(new FieldAccessExpression(0, pk));
                  if(pushNextSrc)
                    nextSortOp.getSortExpressions().add(new FieldAccessExpression(1, pk));
                  joinOperator.getJoinConditions().add(new Expression[]{new FieldAccessExpression(0, pk), new FieldAccessExpression(1, pk)});
                } 
                
                EquivalenceClass joinEc = TransformationUtils.ec(joinOperator);
                EquivalenceClassReference joinEcr = TransformationUtils.ecr(joinEc);
                ProjectOperator projectOperator = new ProjectOperator(joinEcr);
                // Every join output field is passed through unchanged by name, so the new criteria
                // column is added after all existing fields.
                for(FieldBinding fb:OutputFieldsComputer.computeOutputFields(joinOperator)){
                  projectOperator.getFields().add(new FieldBinding(fb.getName(), new Expression[]{ new OpaqueExpression(fb.getName(), fb.getType()) }, fb.getType()));
                }
                
                // Combine ISNULL checks on the fields of the right-hand join input.
                int nFb = projectOperator.getFields().size();
                // The width of the right input is taken from its underlying read operator, even
                // when a sort was placed above it.
                int rightStart = nFb - OutputFieldsComputer.computeOutputFields(getSourceOperator(nextEcr)).size();
                FunctionExpression curExp=null;
                // The last projected fields, as many as the right join input's read has, are the
                // right join input's fields. For example, 10 fields with 5 on the right gives
                // indexes 5 to 9, combined as ISNULL(f5) AND ISNULL(f6) AND ... AND ISNULL(f9).
                for(int x=rightStart;x<nFb;x++){
                  FunctionExpression isNullExp = new FunctionExpression("ISNULL", Arrays.asList(new Expression[] {
                    new ConstantExpression(projectOperator.getFields().get(x).getName(), QualifiedType.INTEGER_TYPE)}));
                  if(x==rightStart){
                    curExp = isNullExp;
                  } else{
                    curExp = new FunctionExpression("AND", Arrays.asList(new Expression[] {curExp, isNullExp}));
                   }                  
                }

                // The flag is NULL when every right-side field is null, meaning the extra vertex
                // had no matching row, and 1 otherwise. It is named "CR_" plus the criteria name,
                // so criteria "C1" gives column CR_C1.
                FunctionExpression funcExp = new FunctionExpression("cond", Arrays.asList(new Expression[] {
                      curExp,
                      new ConstantExpression("NULL", QualifiedType.INTEGER_TYPE),
                      new ConstantExpression("1", QualifiedType.INTEGER_TYPE)}));
                FieldBinding fb = new FieldBinding("CR_" + nextSource.criterias.get(0).getCriteriaName(), new Expression[] { funcExp} , QualifiedType.INTEGER_TYPE);
                projectOperator.getFields().add(fb);
                EquivalenceClass projEc = TransformationUtils.ec(projectOperator);
                EquivalenceClassReference projEcr = TransformationUtils.ecr(projEc);
                // The projection becomes the left side for the next extra vertex, so with three
                // vertices the plan is ((source ⋈ v1) ⋈ v2), with a projection after each join.
                curEcr = projEcr;
                
              }
            }
            else if(n>1) {
              
              // Without a subquery criteria no extra reads are joined. One projection over the
              // source computes every flag from the row itself.
              ProjectOperator projectOperator = new ProjectOperator(curEcr);
              
              for(FieldBinding fb:OutputFieldsComputer.computeOutputFields(getSourceOperator(curEcr))){
                projectOperator.getFields().add(new FieldBinding(fb.getName(), new Expression[]{ new OpaqueExpression(fb.getName(), fb.getType()) }, fb.getType()));
              }
              
              for(int i=1;i<n;i++) {
                
                SourceVertex nextSource = sourceVertexMap.get(sourceQualifiedName).get(i);                
                
                // The root of this extra vertex is skipped but still counted, so the index stays
                // in line for the next source.
                count++;
                
                Criteria criteria=nextSource.criterias.get(0);
                
                DataSourceType sourceDataSourceType = DataSourceType.fromSourceTargetTypeString(nextSource.xmlSource.getDATABASETYPE());
                // The criteria text is translated from the generic dialect into the extra vertex's
                // own database dialect. The translated text is written back into the Criteria
                // object, so later readers see the translated form.
                criteria.setExpression(new ExpressionTranslator().translateExpression(criteria.getExpression(), DataSourceType.Unknown, sourceDataSourceType));
                
                // This flag is 1 when the criteria expression holds for the row and 0 otherwise.
                // Unlike the join path, it is never NULL.
                FunctionExpression funcExp = new FunctionExpression("cond", Arrays.asList(new Expression[] {
                      new ConstantExpression(criteria.getExpression(), QualifiedType.INTEGER_TYPE),
                      new ConstantExpression("1", QualifiedType.INTEGER_TYPE),
                      new ConstantExpression("0", QualifiedType.INTEGER_TYPE)}));
                FieldBinding fb = new FieldBinding("CR_" + criteria.getCriteriaName(), new Expression[] { funcExp} , QualifiedType.INTEGER_TYPE);
                projectOperator.getFields().add(fb);
              }
              
              EquivalenceClass projEc = TransformationUtils.ec(projectOperator);
              EquivalenceClassReference projEcr = TransformationUtils.ecr(projEc);
              curEcr = projEcr;
                                
            }              
            // Target columns follow the staging table's column order. Source-field columns reuse
            // the original target field, with its type converted to the staging database's native
            // type, and every other column becomes a new integer field of precision 15 and scale
            // 0.
            StagingTable stagingTable = stagingTables.get(recExecutor.getStagingTableName(originalSource.xmlSource));                        
            for(StagingField stagingField:stagingTable.getColumns()){                  
                if(stagingField.getFieldType() == StagingFieldType.SOURCE_FIELD){
                    // This looks up the original target field with the same name as the staging
                    // column.
                    SourceField newField = originalFieldMap.get(stagingField.getFieldName());
                    newField.setDataType(getStagingDBdataType(recExecutor.getStagingDbType(), newField.getDataType()));
                    newFields.add(newField);
                }
                else
                    newFields.add( new SourceField(stagingField.getFieldName(), "", dataType, 15 , 0, false, MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER, false));
            }
            targetTable.setFields(newFields);
            // The target keeps its structure but is redirected to the staging connection, the
            // staging database type and the staging table's name.
            targetTable.setConnectionName(originalSource.properties.get(WorkflowAttributes.STAGING_CONNECTION));
            targetTable.setConnectionType(DataSourceType.fromSourceTargetTypeString(originalSource.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE)));
            Properties props=new Properties();
            props.setProperty("Target load type",originalSource.properties.get(WorkflowAttributes.TARGET_LOAD_TYPE));
            // Each run clears the staging table before loading it.
            props.setProperty("Truncate target table option","Yes");
            props.setProperty("Update as Update","Yes");
            
            targetTable.setConnectionProperties(props);
            targetTable.setName(stagingTable.getName());            
            newRoots.add(curEcr);            
            newTargets.add(targetTable);    
        
        }
        // The graph is updated in place, so callers holding this PlanGraph see the staging roots
        // and targets.
        planGraph.getRoots().clear();
        planGraph.getRoots().addAll(newRoots);
        planGraph.getRootTargets().clear();
        planGraph.getRootTargets().addAll(newTargets);
        
    }    
    
    /**
     * The conversion goes through the PowerCenter type of the lower-cased declared type, then maps
     * that to the native type of the staging database.
     */
    private static String getStagingDBdataType(DataSourceType stagingDbType, String dataType) {
        Type pcType = PowerCenterUtils.getPCType(dataType.toLowerCase());
        return PowerCenterUtils.getNativeType(stagingDbType, pcType);
    }
    
    /*
    * This method creates the building block for connecting the staging table to the loader.
    */
    
    public static PlanGraph createStagingToTargetMapping(RecExecUtil recursiveExecutor,
              List<SourceVertex> originalSourceVertices,
              List<Datasource> originalRootTargets,
              PlanGraph stagingLoaderPlanGraph,
              EntityGraph graph,
              Map<WorkflowAttributes,String> globalProperties            
             ) throws NumberFormatException, CaughtException, SystemException, MapgenException
    {
        // Each original vertex gets its own join of the source against its filtered staging rows.
        // Root targets take the original targets one per vertex, in order, while roots are added
        // only for vertices marked as targets.
        Map<String, StagingTable> stagingTablesMap = recursiveExecutor.getStagingTables();
        PlanGraph planGraph = new PlanGraph();
        
        Map<String,EquivalenceClass> vertexToEquivalenceClassMap = new LinkedHashMap<String,EquivalenceClass>();
        Map<String,SourceVertex> vertexNameToVertexMap = new HashMap<String,SourceVertex>();
        
        int indx=0;
        for(SourceVertex sv:originalSourceVertices)
        {
            // This is a fresh read of the original source, built from the vertex.
            SourceOperator sOp =  SourceOperator.fromXml(sv, false);            
            EquivalenceClass sEc = TransformationUtils.ec(sOp);
            EquivalenceClassReference sEcr = TransformationUtils.ecr(sEc);
            
            StagingTable stagingTable = stagingTablesMap.get(recursiveExecutor.getStagingTableName(sv.xmlSource));
            SourceOperator stagingOp = new SourceOperator();
            // The staging read uses the root target at the same index in the loader graph, which
            // is the staging table that vertex was loaded into.
            stagingOp.setSource(stagingLoaderPlanGraph.getRootTargets().get(indx));
            String stagingSourceName = "Staging";
            stagingOp.setSourceName(stagingSourceName);
            stagingOp.setSourceVertex(new SourceVertex(stagingSourceName, stagingOp.getSource().getName(), new XmlSource()));
            
            // If no connection name is set, the connection variable is used instead.
            String stagingConnectionName = ((TableSource) stagingOp.getSource()).getConnectionName();
            if(stagingConnectionName == null) {
              stagingConnectionName = ((TableSource) stagingOp.getSource()).getConnectionVariable();
            }
            stagingOp.setConnectionName(stagingConnectionName);

            boolean pushSrc = DataSourceType.isRelational(sOp.getSource().getConnectionType().toString()) && Boolean.valueOf(sv.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION));
            boolean pushStg = DataSourceType.isRelational(stagingOp.getSource().getConnectionType().toString()) && Boolean.valueOf(sv.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION));
            
            boolean isStagingConnectionSrc=false;
            
            // When source and staging share a connection name, ignoring case, the join can be
            // pushed to that database, if the vertex allows push-down. A null name on either side
            // rules this out.
            if(sOp.getConnectionName() != null && stagingOp.getConnectionName() != null && sOp.getConnectionName().equalsIgnoreCase(stagingOp.getConnectionName()))
              isStagingConnectionSrc=Boolean.valueOf(sv.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION));
            
            sOp.setPushdown(pushSrc);
            stagingOp.setPushdown(pushStg);
            
            EquivalenceClass stagingEc = TransformationUtils.ec(stagingOp);
            EquivalenceClassReference stagingEcr = TransformationUtils.ecr(stagingEc);                                    
          
            FilterOperator filterOperator = new FilterOperator(stagingEcr);
            List<String> flipCols = new ArrayList<String>();
            // Flag fields are the staging columns that hold the per-criteria flags.
            for(StagingField stagingField:stagingTable.getColumns())
            {
                if(stagingField.getFieldType() == StagingFieldType.FLAG_FIELD)
                {
                    flipCols.add(stagingField.getFieldName());
                }
            }
            
            // Keep only staging rows whose flag fields are all 1
            String condition = "FALSE";
            
            // For example, flag columns A and B give "A = 1 AND B = 1". With no flag columns the
            // condition stays the literal FALSE.
            if(flipCols.size() > 0)
            {
                condition = flipCols.get(0) + " = 1";
                for(int i=1;i<flipCols.size();i++)
                {
                    condition = condition + " AND " + flipCols.get(i) + " = 1";
                }
            }            
            
            filterOperator.setCondition(new OpaqueExpression(condition, QualifiedType.INTEGER_TYPE));            
            EquivalenceClass filterEc = TransformationUtils.ec(filterOperator);
            EquivalenceClassReference filterEcr = TransformationUtils.ecr(filterEc);
            
            // Join the source with the filtered staging rows on the primary keys.
            EquivalenceClass joinEc = null;
            
            // On a shared connection the join itself is pushed down, so no sort operators are
            // added.
            if(isStagingConnectionSrc) {
              JoinOperator joinOperator = new JoinOperator(sEcr, filterEcr);
              joinOperator.setJoinType(JoinType.INNER);
              joinOperator.setPushdown(true);
              
              Set<String> pks = new HashSet<String>();
              for(List<String> pkList:sv.pks){
                for(String pk : pkList){
                  pks.add(pk);
                }
              }
              
              for(String pk:pks){
                joinOperator.getJoinConditions().add(new Expression[]{new FieldAccessExpression(0, pk), new FieldAccessExpression(1, pk)});
              }
              joinEc = TransformationUtils.ec(joinOperator);
              TransformationUtils.ecr(joinEc);
            }
            else {
              // When the join runs outside the database, each relational input that allows
              // push-down is wrapped in a sort keyed on the primary keys.
              SortOperator srcSortOp = null;
              SortOperator stgSortOp = null;
              if(pushSrc) {
                srcSortOp = new SortOperator(sEcr);
                EquivalenceClass srcSortEc = TransformationUtils.ec(srcSortOp);
                sEcr = TransformationUtils.ecr(srcSortEc);
              }
              
              if(pushStg) {
                stgSortOp = new SortOperator(filterEcr);
                EquivalenceClass stgSortEc = TransformationUtils.ec(stgSortOp);
                filterEcr = TransformationUtils.ecr(stgSortEc);
              }
              
              JoinOperator joinOperator = new JoinOperator(sEcr, filterEcr);
              joinOperator.setJoinType(JoinType.INNER);
              joinOperator.setPushdown(false);
              
              Set<String> pks = new HashSet<String>();
              for(List<String> pkList:sv.pks){
                for(String pk : pkList){
                  pks.add(pk);
                }
              }
              
              // The join conditions and the sort keys are filled in the same pass, so both use the
              // same key order.
              for(String pk:pks){
                if(pushSrc)
                  srcSortOp.getSortExpressions().add(new FieldAccessExpression(0, pk));
                if(pushStg)
                  stgSortOp.getSortExpressions().add(new FieldAccessExpression(1, pk));
                joinOperator.getJoinConditions().add(new Expression[]{new FieldAccessExpression(0, pk), new FieldAccessExpression(1, pk)});
              }
              joinEc = TransformationUtils.ec(joinOperator);
              TransformationUtils.ecr(joinEc);
            }
            
            
            // The index moves forward here once per vertex. This keeps the original targets and
            // the loader's staging targets in line with originalSourceVertices.
            planGraph.getRootTargets().add(originalRootTargets.get(indx++));
            vertexToEquivalenceClassMap.put(sv.getQualifiedName(), joinEc);
            vertexNameToVertexMap.put(sv.getQualifiedName(), sv);
        }
        
        //Update map with corresponding masking component equivalence class
        PlanGraphMaskingHandler.addMaskingComponent(graph, vertexToEquivalenceClassMap, vertexNameToVertexMap, globalProperties);
        
        
        // The join classes are read back from the map after the masking step, so the roots use
        // whatever class that step left for each vertex name.
        for(SourceVertex v : originalSourceVertices) {
        
          EquivalenceClass ec=vertexToEquivalenceClassMap.get(v.getQualifiedName());
          if(ec != null && v.isTarget())
            planGraph.getRoots().add(TransformationUtils.ecr(ec));
          
        }
        
        return planGraph;        
    }
    
    /**
     * This searches depth-first for the first SOURCE operator. It checks each operator of the
     * class in order and, for any other operator, follows only its first child. It returns null
     * when the search finds no source.
     */
    private static SourceOperator getSourceOperator(EquivalenceClassReference ecr) {
      
      List<Operator> operators = ecr.getEquivalenceClass().getOperators();

      for(Operator op : operators) {
        
        if(op.getOpcode()==Opcode.SOURCE)
          return (SourceOperator)op;
        SourceOperator ret=getSourceOperator(op.getChildren().get(0));
        if(ret!=null)
          return ret;
      }
      return null;
      
    }

}
