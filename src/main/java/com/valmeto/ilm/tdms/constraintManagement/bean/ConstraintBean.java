/*
 * Holds one constraint's name, table, owner, integer type code and two further r-prefixed name and
 * owner fields. Ordering looks only at the type code and sorts higher codes first, while equals
 * and hashCode compare all six fields. Two beans with the same type code therefore compare as 0
 * without being equal, and a sorted set would keep only one of them.
 */
package com.valmeto.ilm.tdms.constraintManagement.bean;

/**
 * Bean class for Constraint operations
 */
public class ConstraintBean implements Comparable<ConstraintBean> {

	private String constraintName;
	private String constraintTableName;
	private String constraintOwner;

	/**
	 * Integer code used for ordering and included in equality; the code itself gives it no further
	 * meaning.
	 */
	private int constraintType;

	private String rConstaintName;
	private String rConstraintOwner;

	public String getConstraintName() {
		return constraintName;
	}

	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}

	public String getConstraintTableName() {
		return constraintTableName;
	}

	public void setConstraintTableName(String constraintTableName) {
		this.constraintTableName = constraintTableName;
	}

	public String getConstraintOwner() {
		return constraintOwner;
	}

	public void setConstraintOwner(String constraintOwner) {
		this.constraintOwner = constraintOwner;
	}

	public String getrConstaintName() {
		return rConstaintName;
	}

	public void setrConstaintName(String rConstaintName) {
		this.rConstaintName = rConstaintName;
	}

	public String getrConstraintOwner() {
		return rConstraintOwner;
	}

	public void setrConstraintOwner(String rConstraintOwner) {
		this.rConstraintOwner = rConstraintOwner;
	}

	public int getConstraintType() {
		return constraintType;
	}

	public void setConstraintType(int constraintType) {
		this.constraintType = constraintType;
	}

	@Override
	public int compareTo(ConstraintBean cb) {
		int constraintType = cb.getConstraintType();

		// Subtracting this bean's type from the other's reverses the natural order: with this type
		// 1 and the other 3 it returns 2, so the type-3 bean sorts first.
		return constraintType - this.constraintType; // sort all in descending
														// order
	}

	@Override
	public int hashCode() {
		// Folds all six fields with multiplier 31 in a fixed order, with null fields adding 0, so
		// beans that are equal always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((constraintName == null) ? 0 : constraintName.hashCode());
		result = prime
				* result
				+ ((constraintOwner == null) ? 0 : constraintOwner.hashCode());
		result = prime
				* result
				+ ((constraintTableName == null) ? 0 : constraintTableName
						.hashCode());
		result = prime * result + constraintType;
		result = prime * result
				+ ((rConstaintName == null) ? 0 : rConstaintName.hashCode());
		result = prime
				* result
				+ ((rConstraintOwner == null) ? 0 : rConstraintOwner.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain bean.
		if (getClass() != obj.getClass())
			return false;
		ConstraintBean other = (ConstraintBean) obj;
		// Each field is compared null-safely: two nulls match, and a null against a value does
		// not.
		if (constraintName == null) {
			if (other.constraintName != null)
				return false;
		} else if (!constraintName.equals(other.constraintName))
			return false;
		if (constraintOwner == null) {
			if (other.constraintOwner != null)
				return false;
		} else if (!constraintOwner.equals(other.constraintOwner))
			return false;
		if (constraintTableName == null) {
			if (other.constraintTableName != null)
				return false;
		} else if (!constraintTableName.equals(other.constraintTableName))
			return false;
		if (constraintType != other.constraintType)
			return false;
		if (rConstaintName == null) {
			if (other.rConstaintName != null)
				return false;
		} else if (!rConstaintName.equals(other.rConstaintName))
			return false;
		if (rConstraintOwner == null) {
			if (other.rConstraintOwner != null)
				return false;
		} else if (!rConstraintOwner.equals(other.rConstraintOwner))
			return false;
		return true;
	}
}
