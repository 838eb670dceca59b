/*
 * Describes one criterion of a source within a DBD of an entity, optionally carrying an expression
 * or a limit value k with a criteria type, and reports itself as the CRITERIA kind of
 * EntityCriteriaComponent. Each of the three constructors sets the four names and then at most one
 * optional group, leaving the other optional fields null. The qualified-name methods build the
 * same dotted string from the four names. equals and hashCode compare all seven fields, so
 * hash-based sets such as CriteriaGroup's treat two criteria as one only when every field matches.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.constants.CriteriaTypeEnum;

public class Criteria extends EntityCriteriaComponent {
	private String entityName;
	private String dbdName;
	private String sourceName; 
	private String criteriaName;
	private String expression;
	private Double k;
	private CriteriaTypeEnum criteriaType;

	public Criteria(String entityName, String dbdName, String sourceName, String criteriaName) {
		super();
		this.entityName = entityName;
		this.sourceName = sourceName;
		this.criteriaName = criteriaName;
		this.dbdName = dbdName;
	}
	
	public Criteria(String entityName, String dbdName, String sourceName, String criteriaName, String expression) {
		super();
		this.entityName = entityName;
		this.sourceName = sourceName;
		this.criteriaName = criteriaName;
		this.dbdName = dbdName;
		this.expression = expression;
	}
	
	/**
	 * Used for limit-based criteria: expression stays null, so such a criterion never equals one
	 * built with an expression, even when all four names match.
	 */
	public Criteria(String entityName, String dbdName, String sourceName, String criteriaName, Double k, CriteriaTypeEnum cType) {
		super();
		this.entityName = entityName;
		this.sourceName = sourceName;
		this.criteriaName = criteriaName;
		this.dbdName = dbdName;
		this.k = k;
		this.criteriaType = cType;
	}

	@Override
	public EntityCriteriaComponentType getType() {
		return EntityCriteriaComponentType.CRITERIA;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCriteriaName() {
		return criteriaName;
	}

	public void setCriteriaName(String criteriaName) {
		this.criteriaName = criteriaName;
	}

	public void setCriteriaType(CriteriaTypeEnum criteriaType) {
		this.criteriaType = criteriaType;
	}
	
	public CriteriaTypeEnum getCriteriaType() {
		return criteriaType;
	}

	public Double getLimitK() {
		return k;
	}
	
	public void setLimitK(Double k) {
		this.k = k;
	}
	
	/**
	 * Null names print as the text null, as StringBuilder.append does for a null String; for
	 * example names E, D, S and C give Entity::E.DBD::D.Source::S.Criteria::C.
	 */
	public String getQualifiedCriteriaName() {
		StringBuilder qName = new StringBuilder();
		qName.append("Entity::").append(entityName).append(".DBD::").append(dbdName).append(".Source::").
		append(sourceName).append(".Criteria::").append(criteriaName);
		return qName.toString();
	}
	
	/**
	 * Gives the same string as the instance method for the same four values, so callers can build
	 * a lookup key without a Criteria object.
	 */
	public static String getQualifiedCriteriaName(String entityName, String dbdName, String sourceName, String critName) {
		StringBuilder qName = new StringBuilder();
		qName.append("Entity::").append(entityName).append(".DBD::").append(dbdName).append(".Source::").
		append(sourceName).append(".Criteria::").append(critName);
		return qName.toString();
	}

	/**
	 * Uses the same seven fields as equals; since every setter changes one of them, a criterion
	 * changed after it was put in a hash-based set will no longer be found there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((criteriaName == null) ? 0 : criteriaName.hashCode());
		result = prime * result + ((criteriaType == null) ? 0 : criteriaType.hashCode());
		result = prime * result + ((dbdName == null) ? 0 : dbdName.hashCode());
		result = prime * result + ((entityName == null) ? 0 : entityName.hashCode());
		result = prime * result + ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + ((k == null) ? 0 : k.hashCode());
		result = prime * result + ((sourceName == null) ? 0 : sourceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Criteria other = (Criteria) obj;
		if (criteriaName == null) {
			if (other.criteriaName != null) {
				return false;
			}
		} else if (!criteriaName.equals(other.criteriaName)) {
			return false;
		}
		// Enum constants are singletons, so reference comparison is enough and also handles null
		// on either side.
		if (criteriaType != other.criteriaType) {
			return false;
		}
		if (dbdName == null) {
			if (other.dbdName != null) {
				return false;
			}
		} else if (!dbdName.equals(other.dbdName)) {
			return false;
		}
		if (entityName == null) {
			if (other.entityName != null) {
				return false;
			}
		} else if (!entityName.equals(other.entityName)) {
			return false;
		}
		if (expression == null) {
			if (other.expression != null) {
				return false;
			}
		} else if (!expression.equals(other.expression)) {
			return false;
		}
		// Double.equals is used, so two NaN limits are equal while 0.0 and -0.0 are not.
		if (k == null) {
			if (other.k != null) {
				return false;
			}
		} else if (!k.equals(other.k)) {
			return false;
		}
		if (sourceName == null) {
			if (other.sourceName != null) {
				return false;
			}
		} else if (!sourceName.equals(other.sourceName)) {
			return false;
		}
		return true;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getDbdName() {
		return dbdName;
	}

	public void setDbdName(String dbdName) {
		this.dbdName = dbdName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
