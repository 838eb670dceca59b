/*
 * Declares the tuning values a data-flow mapping needs, each returned as a String: a buffer size,
 * a default buffer block size, and cache sizes worked out from the lookup, join, group-by, sort or
 * distinct operator passed in.
 */
package com.valmeto.ilm.tdms.mapgen.performance;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LookupOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;

/**
 * Used to compute the efficient values for tuning parameters
 * based on the resource Operators being used in data flow. 
 *
 */

public interface MappingTuningParametersProvider {

	String getDTMBufferSize();

	String getLookupIndexCacheSize(LookupOperator resourceOp);

	String getLookupDataCacheSize(JoinOperator resourceOp);

	String getJoinerIndexCacheSize(JoinOperator resourceOp);

	String getJoinerDataCacheSize(JoinOperator resourceOp);

	String getAggregateIndexCacheSize(GroupbyOperator resourceOp);

	String getAggregateDataCacheSize(GroupbyOperator resourceOp);

	String getSorterCacheSize(SortOperator resourceOp);

	String getDistinctSorterCacheSize(DistinctOperator resourceOp);

	String getDefaultBufferBlockSize();

	/**
	 * The lookup cache getters have overloads for both LookupOperator and JoinOperator, and the
	 * argument's static type decides which one is called.
	 */
	String getLookupIndexCacheSize(JoinOperator resourceOp);

	String getLookupDataCacheSize(LookupOperator resourceOp);

}
