/*
 * Rewrites a plan graph into semantically equivalent forms through a fixed sequence of stages.
 * Each stage builds its own PlanTransformer, fills it with transformations tagged by the stage
 * name, and applies it to the whole graph before the next stage starts. Every stage except t6
 * pairs its rewrite with ReduceIntersectionBetweenSubsetsTransformation. The call order in
 * transform decides which rewritten shapes each later stage sees.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.PlanTransformer;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

/**
 * Basic collection of transformations.
 */
public class BasicTransformation {
    
    /**
     * Apply transformations to the plan that generate semantically equivalent plans.
     * 
     * @param pGraph the plan
     * @throws SystemException 
     */
    public static void transform(final PlanGraph pGraph) 
    throws SystemException  {
        // apply transformations stage wise...
        t1(pGraph);
        // Each stage works on the graph exactly as the previous stage left it, so reordering these
        // calls changes which patterns later rules can match.
        t2(pGraph);
        t3(pGraph);
        // t3_1 and t3_2 run after t3 and before t4, so they see t3's output, and t4 sees theirs.
        t3_1(pGraph);
        t3_2(pGraph);
        t4(pGraph);
        // t6 runs before t5 even though it is declared after it, so its rule sees the plan before
        // the t5 stage's rules are applied.
        t6(pGraph);
        t5(pGraph);
    }
    
    // transformations 
    
    private static void t1(final PlanGraph pGraph) 
    throws SystemException{
        // A new transformer per stage keeps each stage's rules separate; the string passed to each
        // rule matches the method name.
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new DistributeJoinOverSetOperationTransformation("t1"));
        // The intersection reduction is registered in the same transformer, so it is applied in
        // this stage together with the stage's main rewrite.
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t1"));
        pt.apply(pGraph);
    }
    
    private static void t2(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new ReduceASemiJoinBSemiJoinATransformation("t2"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t2"));
        pt.apply(pGraph);
    }
    
    private static void t3(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new ReduceUnionSubsumptionTransformation("t3"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t3"));
        pt.apply(pGraph);
    }
    
    private static void t3_1(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new ExpandSetIntersectToSemiJoinTransformation("t3_1"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t3_1"));
        pt.apply(pGraph);
    }
    
    private static void t4(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new RewriteASemiJoinBIntoAJoinBWithDistinctTransformation("t4"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t4"));
        pt.apply(pGraph);
    }
    
    private static void t5(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new ExpandSetUnionToBagUnionTransformation("t5"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t5"));
        pt.apply(pGraph);
    }
    
    private static void t6(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        // This stage registers a single rule and no intersection reduction.
        pt.getTransformations().add(new ReduceDistinctToProjectionForSetOpUnionTransformation("t6"));
        pt.apply(pGraph);
    }
    
    private static void t3_2(final PlanGraph pGraph) 
    throws SystemException{
        PlanTransformer pt = new PlanTransformer();
        pt.getTransformations().add(new ReduceASemiJoinBSemiJoinSubsetATransformation("t3_2"));
        pt.getTransformations().add(new ReduceIntersectionBetweenSubsetsTransformation("t3_2"));
        pt.apply(pGraph);
    }
}
