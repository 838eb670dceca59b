/*
 * Composite criteria node whose type comes from a boolean operator and whose children are criteria
 * or further composites. create mirrors a parsed BooleanExpression tree into this structure.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CombiningEntityCriteriaComponent extends EntityCriteriaComponent {

	private EntityCriteriaComponent.EntityCriteriaComponentType type;
	private final List<EntityCriteriaComponent> children;

	public CombiningEntityCriteriaComponent(
			EntityCriteriaComponent.EntityCriteriaComponentType type) {
		this.type = type;
		children = new ArrayList<EntityCriteriaComponent>();
	}

	@Override
	public EntityCriteriaComponent.EntityCriteriaComponentType getType() {
		return type;
	}

	public void setType(EntityCriteriaComponent.EntityCriteriaComponentType type) {
		this.type = type;
	}

	/**
	 * Returns the live list, so changes made by callers alter this component.
	 */
	public List<EntityCriteriaComponent> getChildren() {
		return children;
	}

	public void addChild(EntityCriteriaComponent ecc) {
		children.add(ecc);
	}

	/**
	 * Name operands are looked up in cMap, and a name missing from it adds a null child. Nested
	 * expressions recurse. Example: (A AND (B OR C)) yields an AND component holding A's criteria
	 * and an OR component for B and C.
	 */
	public static CombiningEntityCriteriaComponent create(
			BooleanExpression exp, Map<String, Criteria> cMap) {

		CombiningEntityCriteriaComponent c = new CombiningEntityCriteriaComponent(
				EntityCriteriaComponent.EntityCriteriaComponentType.getEnumForName(exp.operator.name()));

		for (Object ob : exp.operands) {

			if (ob instanceof String) {
				c.addChild(cMap.get((String) ob));
			} else if (ob instanceof BooleanExpression) {
				c.addChild(create((BooleanExpression) ob, cMap));
			}
		}

		return c;
	}
}
