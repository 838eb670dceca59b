/*
 * Builds the foreign key dependency graph in the shared cache, which CyclicConstraintValidations
 * later checks for cycles. For each foreign key, it adds the constrained source and the referenced
 * source as vertices and adds a directed edge from the first to the second. Other constraint types
 * are ignored.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ConstructConstraintGraphRule extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(ConstructConstraintGraphRule.class);

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		String constraintType = (String)input[0];

		if(!constraintType.equalsIgnoreCase("Foreign Key"))
			return true;

		String dbdName = (String)input[1];
		String srcObjName = (String)input[2];
		// After the type come the database-definition and object names of the constrained source,
		// then those of the referenced source, then the cache.
		String srcDBDName=(String)input[3];
		String srcRefObjName=(String)input[4];
		ValidationCache validationCache = (ValidationCache)input[5];

		String qualifiedSourceName = dbdName + "." + srcObjName;
		String srcQualifiedName = srcDBDName + "." + srcRefObjName;

		setErrorMessage(defaultMsg);

		// Vertices keep their original case while edge endpoints are lowercased, so DB1.Orders
		// becomes vertex "DB1.Orders" but edge end "db1.orders". checkCycle later receives both
		// collections as they are.
		validationCache.constraintGraphVertices.add(qualifiedSourceName);
		validationCache.constraintGraphVertices.add(srcQualifiedName);

		//add edges to graph-(to source)
		validationCache.constraintGraphEdges.add(new Pair<String, String>(qualifiedSourceName.toLowerCase() ,srcQualifiedName.toLowerCase() ));

		//required for ruleCoverage
		if(validationCache.isRuleCoverageEnabled()){
			if(getUniqueIdentifier()!=null)
				validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put("Visited",true);
		}

		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ConstructConstraintGraphRule;
	}

}
