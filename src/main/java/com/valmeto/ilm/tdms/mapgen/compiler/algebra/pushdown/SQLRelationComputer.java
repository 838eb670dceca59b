/*
 * Walks a plan graph from its roots and turns each equivalence class's representative operator
 * into an SQL relation when the subtree beneath it can be pushed down to one database source.
 * computeSQLRelations creates a shared memo map. lookupSQLRelation checks that map and otherwise
 * calls translate. translate first resolves the children through lookupSQLRelation, then builds a
 * SelectBlock over a table, set or join, or applies an SQLUtils step to a copy of the child
 * relation. A null result means the subtree stays outside SQL; nulls are never stored, so such
 * classes are translated again each time they are reached.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.bean.UDTObject;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.AbstractSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.JoinBlock;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLInfo;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLRelation;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SelectBlock;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SetBlock;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.Table;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.UDTUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SQLRelationComputer {
    
    /**
     * Every root is visited with the same map, so a subtree shared by several roots is built once
     * when it translates. The returned map holds only operators that produced SQL; untranslatable
     * classes have no entry.
     */
    public static Map<Operator, SQLInfo> computeSQLRelations(PlanGraph pGraph)
        throws SystemException 
    {
        List<EquivalenceClassReference> roots = pGraph.getRoots();
        Map<Operator, SQLInfo> srMap = new HashMap<Operator,SQLInfo>();
        for(EquivalenceClassReference ecr : roots)
        {
            lookupSQLRelation(ecr, srMap);
        }
        return srMap;
    }
    
    /**
     * Memoised entry point for one equivalence class, keyed by the class's first operator, so all
     * operators of a class share one SQLInfo.
     */
    private static SQLInfo lookupSQLRelation(EquivalenceClassReference ecr, Map<Operator, SQLInfo> srMap)
        throws SystemException
    {   
        EquivalenceClass ec = ecr.getEquivalenceClass();
        // The first operator of the equivalence class represents the whole class
        Operator op = ec.getOperators().get(0);
        SQLInfo info;
        // A cache hit returns the stored SQLInfo itself. Every translate case calls copy() on a
        // child's relation before extending it, rather than changing the cached object.
        if (srMap.containsKey(op))
        {
            info = srMap.get(op);
            return info;
        }
        info = translate(op,srMap);
        // A null result is not cached, so a later lookup of the same class runs translate again,
        // including its recursive child lookups.
        if (info != null)
            srMap.put(op,info);
        return info;
    }
    
    /**
     * Dispatches on the opcode. Each case returns null as soon as pushdown is impossible, and a
     * null from any child propagates up through every unary and binary case.
     */
    private static SQLInfo translate(Operator op, Map<Operator, SQLInfo> srMap) 
        throws SystemException 
    {
        SQLRelation reln;
        SQLRelation inputReln;
        SQLInfo inputInfo;
        switch (op.getOpcode()) 
        {
        case SOURCE:
            SourceOperator srcOp = (SourceOperator)op;
            // A source is only the leaf of a pushed relation when it is flagged for pushdown and
            // its source kind is DATASOURCE.
            if (!srcOp.getPushdown())
                return null;
            Datasource sBase = srcOp.getSource();
            if (sBase.getSourceKind() != AbstractSource.SourceKind.DATASOURCE)
                return null;
            Datasource src = sBase;
            Table table = new Table();
            table.setTable(src);
            table.setOwnerName(srcOp.getOwnerName());
            table.setOptimizerHint(
                    srcOp.getSourceVertex().properties.get(WorkflowAttributes.OPTIMIZER_HINT));
            SelectBlock sb = new SelectBlock();
            sb.setFrom(table);
            // A LinkedHashMap keeps the computed output-field order for the select list. A later
            // put with an existing name replaces the binding but keeps its original position.
            Map<String,FieldBinding> columns = new LinkedHashMap<String,FieldBinding>();                  
            for(FieldBinding fb : OutputFieldsComputer.computeOutputFields(srcOp))
            {
                columns.put(fb.getName(),fb);           
            }
            //add field binding for oracle inplace rowid
            addFieldBindingForOracleInplace(srcOp, columns);
            // Runs after the computed fields and the ROWID binding, so a UDT binding overrides any
            // computed column with the same field name.
            handleFieldBindingForUDT(srcOp, columns);
            sb.setProjection(columns);
            return new SQLInfo(sb, src, srcOp);
            
        // View and lookup operators never become SQL, and their children are not visited from
        // here.
        case VIEWOP:
        case LOOKUP:
            return null;
        case PROJECT:
            ProjectOperator pOp = (ProjectOperator)op;
            inputInfo = lookupSQLRelation(pOp.getChildren().get(0),srMap);
            if (inputInfo == null)
                return null;
            // The projection is applied to copy() of the child's relation, leaving the cached
            // child relation as it was.
            inputReln = inputInfo.relation.copy();
            reln = SQLUtils.applyProjection(inputReln,OutputFieldsComputer.computeOutputFields(pOp));
            if (reln == null)
                return null;
            // The datasource and source operator are inherited from the child, so set and join
            // checks higher up still compare the originating source.
            return new SQLInfo(reln, inputInfo.ds, inputInfo.src);
        case FILTER:
            FilterOperator fOp = (FilterOperator)op;
            inputInfo = lookupSQLRelation(fOp.getChildren().get(0),srMap);
            if (inputInfo == null)
                return null;
            // The child is looked up before the pushdown flag is checked, so it is still cached
            // even when this filter stays outside SQL.
            if (!fOp.getPushdown())
                return null;
            inputReln = inputInfo.relation.copy();
            reln = SQLUtils.applyFilterCondition(inputReln, fOp.getCondition());
            if (reln == null)
                return null;
            return new SQLInfo(reln, inputInfo.ds, inputInfo.src);
        case SETOP:
            SetOperator sOp = (SetOperator)op;
            // Both children are translated before the null test, so each side gets cached even
            // when the other side fails.
            SQLInfo c1Info = lookupSQLRelation(sOp.getChildren().get(0),srMap);
            SQLInfo c2Info = lookupSQLRelation(sOp.getChildren().get(1),srMap);
            if (c1Info == null || c2Info == null)
                return null;
            // Both sides must share the source name and the datasource name. Example: a union of
            // two inputs whose datasources have different names returns null.
            if (!c1Info.src.getSourceName().equals(c2Info.src.getSourceName())
                || !c1Info.ds.getName().equals(c2Info.ds.getName()))
                return null;
            SetBlock setBlock = new SetBlock();
            setBlock.setLeft(c1Info.relation.copy());
            setBlock.setRight(c2Info.relation.copy());
            setBlock.setSetOperation(sOp.getSetOperation());
            SelectBlock sBlock = new SelectBlock();
            sBlock.setFrom(setBlock);
            Map<String,FieldBinding> columns1 = new LinkedHashMap<String,FieldBinding>();                
            for(FieldBinding fb : OutputFieldsComputer.computeOutputFields(sOp))
                columns1.put(fb.getName(),fb);                  
            sBlock.setProjection(columns1);
            // The set result reports the left child's datasource and source operator.
            return new SQLInfo(sBlock, c1Info.ds, c1Info.src);
        case JOIN:
            JoinOperator jOp = (JoinOperator)op;            
            c1Info = lookupSQLRelation(jOp.getChildren().get(0),srMap);
            c2Info = lookupSQLRelation(jOp.getChildren().get(1),srMap);
            if (c1Info == null || c2Info == null)
                return null;
            // Both children's datasources are read as TableSource, and the join is only pushed
            // when their connection types are equal.
            if(!((TableSource)c1Info.ds).getConnectionType().equals(
            		((TableSource)c2Info.ds).getConnectionType()))
            {
            	return null;
            }
            
            if (!jOp.getPushdown())
                return null;
            
            JoinType jType = jOp.getJoinType();

            // Lookup right joins are not pushed down
            switch (jType)
            {
            // LOOKUP_RIGHT exits before the operator is changed below.
            case LOOKUP_RIGHT:
               return null;
            default:
                break;
                
            }
            
            // Overwrites the plan operator's own join type with SEMI. The block then reads it
            // back, so the block and any later reader of jOp see SEMI.
            jOp.setJoinType(JoinType.SEMI);
            JoinBlock jBlock = new JoinBlock();
            jBlock.setLeft(c1Info.relation.copy());
            jBlock.setRight(c2Info.relation.copy());
            jBlock.setJoinType(jOp.getJoinType());
            // Join conditions are passed through unchanged. Columns come from the join operator's
            // computed output fields, in order.
            jBlock.setJoinCondition(jOp.getJoinConditions());
            SelectBlock sBlock1 = new SelectBlock();
            sBlock1.setFrom(jBlock);
            Map<String,FieldBinding> columns0 = new LinkedHashMap<String,FieldBinding>();                
            for(FieldBinding fb : OutputFieldsComputer.computeOutputFields(jOp))
                columns0.put(fb.getName(),fb);                  
            sBlock1.setProjection(columns0);
            return new SQLInfo(sBlock1,c1Info.ds,c1Info.src);
            
        case MULTIGROUPSOURCE:
            // Not handled
            return null;
        case GROUPBY:
            GroupbyOperator gOp = (GroupbyOperator)op;
            inputInfo = lookupSQLRelation(gOp.getChildren().get(0),srMap);
            if (inputInfo == null)
                return null;
            inputReln = inputInfo.relation.copy();
            // Grouping uses the operator's group-by columns and its own output fields. A null from
            // SQLUtils means the grouping cannot be expressed on this input.
            reln = SQLUtils.applyGrouping(inputReln, gOp.getGroupbyColumns(),gOp.getOutputFields());
            if (reln == null)
                return null;
            return new SQLInfo(reln, inputInfo.ds, inputInfo.src);
        case SORT:
            SortOperator sortOp = (SortOperator)op;
            inputInfo = lookupSQLRelation(sortOp.getChildren().get(0),srMap);
            // inputInfo is null at this point, so this is the same as returning null.
            if (inputInfo == null)
                return inputInfo;
            if (!sortOp.getPushdown())
                return null;
            inputReln = inputInfo.relation.copy();
            reln = SQLUtils.applySort(inputReln,sortOp.getSortExpressions());
            if (reln == null)
                return null;
            return new SQLInfo(reln, inputInfo.ds, inputInfo.src);
        case DISTINCT:
            DistinctOperator dOp = (DistinctOperator)op;
            inputInfo = lookupSQLRelation(dOp.getChildren().get(0),srMap);
            if (inputInfo == null)
                return null;
            inputReln = inputInfo.relation.copy();
            // Distinct is keyed on the operator's key fields, and the result carries the child's
            // datasource and source.
            reln = SQLUtils.applyDistinct(inputReln, dOp.getKeyFields());
            return new SQLInfo(reln, inputInfo.ds, inputInfo.src);
        default:
            // Not translatable itself, but its children are still visited
            EquivalenceClassReference ecr = op.getChildren().get(0);
            lookupSQLRelation(ecr,srMap);
            // Requires at least one child. Only the first two children are visited, and their
            // results are discarded; the visit only fills the cache for those subtrees.
            if (op.getChildren().size() > 1)
            {
                ecr = op.getChildren().get(1);
                lookupSQLRelation(ecr,srMap);
            }
            return null;
        }
    }
    
    /**
     * For each source field whose datatype is in the UDT list for the source's connection type,
     * binds the field name to an opaque converter expression. The first "%port%" in the converter
     * template is replaced by the field name, so a template F(%port%) on field ADDR yields
     * F(ADDR).
     */
    private static void handleFieldBindingForUDT(SourceOperator srcOp, Map<String, FieldBinding> columns) {
		// For UDT support.
		for (XmlSourceField sf : srcOp.getSourceVertex().xmlSource.getSOURCEFIELD()) {
			if (UDTUtils.getSupportedDatatypes(srcOp.getSource().getConnectionType()).contains(sf.getDATATYPE())) {
				UDTObject obj = UDTUtils.getUDTObjectForDatatype(srcOp.getSource().getConnectionType(), sf.getDATATYPE());
				// The type maps the UDT datatype through PowerCenterUtils and takes precision from
				// the UDT object but scale from the source field.
				OpaqueExpression exp = new OpaqueExpression(
						obj.getSourceConverter().replaceFirst("%port%", sf.getNAME()),
						new QualifiedType(
								PowerCenterUtils.getPCType(obj.getDatatype()),
								Integer.valueOf(obj.getPrecision()),
								Integer.valueOf(sf.getSCALE())));

				FieldBinding fb = new FieldBinding(sf.getNAME(), new Expression[] { exp }, exp.getType());
				columns.put(sf.getNAME(), fb);
			}
		}
	}
    

	private static void addFieldBindingForOracleInplace(SourceOperator srcOp, Map<String, FieldBinding> columns) {
		String value = null;
		// All three checks must pass: the connection database type is Oracle, the masking type is
		// Inplace, and USE_ROWID is True, each compared case-insensitively. value is reused for
		// each property, and a missing property stops the chain without adding anything.
		if(((value = srcOp.getSourceVertex().properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE)))!=null
				&& value.equalsIgnoreCase(DataSourceType.Oracle.toString())
				&& (value = srcOp.getSourceVertex().globalProperties.get(WorkflowAttributes.MASKING_TYPE))!=null
				&& value.equalsIgnoreCase("Inplace") && (value = srcOp.getSourceVertex().globalProperties.get(WorkflowAttributes.USE_ROWID)) != null
				&& value.equalsIgnoreCase("True")){
			// The row id is exposed as text via ROWIDTOCHAR, typed as a string of precision 256
			// and scale 0.
			OpaqueExpression exp = new OpaqueExpression("ROWIDTOCHAR(ROWID)", new QualifiedType(Type.STRING, 256,0));
			FieldBinding fb = new FieldBinding("ROWID", new Expression[] { exp }, exp.getType());
			// Stored under the name ROWID, replacing any computed column of that name at its
			// existing position.
			columns.put("ROWID", fb);
		}
	}
}
