/*
 * Accepts an entity graph and returns without reading or changing it.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;

public class RuleOrderEvaluator {

    public static void order(EntityGraph entityGraph){
    }
}
