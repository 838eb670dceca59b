/*
 * Describes a column type as a base type plus precision and scale, and combines types into one
 * that covers them all. maximalBaseType ranks two base types, the pair form of maximalType uses it
 * to check that they fit together and then picks or builds a covering QualifiedType, and the list
 * form folds that over a list from left to right. Instances have no setters and so never change
 * after construction, which lets the shared constants and returned values be passed around freely
 * and compared by value through equals and hashCode.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.List;

/**
 * Represents a qualified base type.
 */
public class QualifiedType {

	/**
	 * Shared instances for the fixed-size base types; because equals compares base type, precision
	 * and scale, a type built elsewhere with the same three values is equal to these.
	 */
	public final static QualifiedType SMALLINT_TYPE = new QualifiedType(Type.SMALLINT, 5, 0);
	public final static QualifiedType INTEGER_TYPE = new QualifiedType(Type.INTEGER, 10, 0);
	public final static QualifiedType BIGINT_TYPE = new QualifiedType(Type.BIGINT, 19, 0);
	public final static QualifiedType DOUBLE_TYPE = new QualifiedType(Type.DOUBLE, 15, 0);
	public final static QualifiedType DATETIME_TYPE = new QualifiedType(Type.DATETIME, 19, 0);

	private Type baseType;
	private int prec;
	private int scale;

	public QualifiedType(Type baseType, int prec, int scale) {
		this.baseType = baseType;
		this.prec = prec;
		this.scale = scale;
	}
	
	/**
	 * Creates a string type with the given precision and a scale of 0.
	 */
	public static QualifiedType stringType(int prec) {
		return new QualifiedType(Type.STRING, prec, 0);
	}

	public Type getBaseType() {
		return baseType;
	}

	public int getPrec() {
		return prec;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Folds the pair form over the list from the first element: for [a, b, c] it computes
	 * maximalType(maximalType(a, b), c). A one-element list returns that element, an empty list
	 * fails in get(0) with IndexOutOfBoundsException, and any incompatible pair stops the fold
	 * with a SystemException.
	 */
	public static QualifiedType maximalType(List<QualifiedType> types)
			throws SystemException {
		QualifiedType t0 = types.get(0);
		for (int i = 1; i < types.size(); i++) {
			t0 = maximalType(t0, types.get(i));
		}
		return t0;
	}
	
	@Override
	public String toString() {
		return "(" + baseType + ", " + prec + ", " + scale + ")";
	}

	/**
	 * Returns a type covering both given types. If one type has at least the
	 * precision and scale of the other, it is returned as is; otherwise the
	 * maximal base type is combined with the larger precision and scale.
	 * Throws if the base types have no maximal type.
	 */
	public static QualifiedType maximalType(QualifiedType t0, QualifiedType t1)
			throws SystemException {
		Type t0Base = t0.getBaseType();
		Type t1Base = t1.getBaseType();
		// The base type is computed first, so incompatible base types throw even when one
		// argument's precision and scale already cover the other's.
		Type base = maximalBaseType(t0Base, t1Base);
		// Ties go to t0. Example: (SMALLINT, 5, 0) with (INTEGER, 10, 0) returns the INTEGER
		// argument itself, while (INTEGER, 10, 0) with (DECIMAL, 8, 2) has neither side covering
		// the other, so a new (DECIMAL, 10, 2) is built.
		if (t0.getPrec() >= t1.getPrec() && t0.getScale() >= t1.getScale()) {
			return t0;
		} else if (t1.getPrec() >= t0.getPrec()
				&& t1.getScale() >= t0.getScale()) {
			return t1;
		}
		return new QualifiedType(base, Math.max(t0.getPrec(), t1.getPrec()),
				Math.max(t0.getScale(), t1.getScale()));
	}
	
	/**
	 * Type system from PowerCenter.
	 */
	public static Type maximalBaseType(Type t0Base, Type t1Base)
			throws SystemException {
		// The outer switch selects on the second argument and each inner switch on the first;
		// every pair not given a result throws a SystemException naming both types.
		switch (t1Base) {
                // Any two character types combine to TEXT, even two STRING values; character types
                // never combine with numbers, dates or binary.
                case TEXT:
                case NTEXT:
                case STRING:
                case NSTRING:
                    switch (t0Base) {
                        case TEXT:
                        case NTEXT:
                        case STRING:
                        case NSTRING:
                            return Type.TEXT;
                        case BINARY:
                        case DATETIME:
                        case BIGINT:
                        case DECIMAL:
                        case DOUBLE:
                        case INTEGER:
                        case REAL:
                        case SMALLINT:
                        default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                    }
                // DATETIME combines only with itself.
                case DATETIME:
                    switch (t0Base) {
                        case DATETIME:
                            return Type.DATETIME;
                        case BINARY:
                        case BIGINT:
                        case DECIMAL:
                        case DOUBLE:
                        case INTEGER:
                        case REAL:
                        case SMALLINT:
                        case STRING:
                        case NSTRING:
                        case TEXT:
                        case NTEXT:
                        default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                    }
                // BIGINT outranks SMALLINT and INTEGER but gives way to REAL, DOUBLE and DECIMAL,
                // so BIGINT with DECIMAL yields DECIMAL.
                case BIGINT:
                    switch (t0Base) {
                    	case SMALLINT:
                    		return Type.BIGINT;
                        case INTEGER:
                        	return Type.BIGINT;
                        case REAL:
                        	return Type.REAL;
                        case DOUBLE:
                        	return Type.DOUBLE;
                        case DECIMAL:
                        	return Type.DECIMAL;
                        case BIGINT:
                            return Type.BIGINT;
                        case DATETIME:
                        case STRING:
                        case NSTRING:
                        case TEXT:
                        case NTEXT:
                        case BINARY:
                        default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                    }
                // INTEGER is widened to whichever of the two ranks higher, e.g. INTEGER with
                // BIGINT gives BIGINT.
                case INTEGER:
                    switch (t0Base) {
	                    case SMALLINT:
	                    	return Type.INTEGER;
	                    case INTEGER:
	                    	return Type.INTEGER;
	                    case BIGINT:
	                    	return Type.BIGINT;
	                    case DECIMAL:
	                    	return Type.DECIMAL;
	                    case REAL:
	                    	return Type.REAL;
	                    case DOUBLE:
	                    	return Type.DOUBLE;
	                    case NSTRING:
	                    case STRING:
	                    case NTEXT:
	                    case TEXT:
	                    case BINARY:
	                    case DATETIME:
	                    default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                    }                   
                // SMALLINT is the lowest numeric kind, so the other numeric type is returned
                // unchanged.
                case SMALLINT:
                	switch (t0Base) {
                		case SMALLINT:
                			return Type.SMALLINT;
                		case INTEGER:
                			return Type.INTEGER;
                		case REAL:
                			return Type.REAL;
                		case DOUBLE:
                			return Type.DOUBLE;
                		case DECIMAL:
                			return Type.DECIMAL;
                		case BIGINT:
                			return Type.BIGINT;
                		case NSTRING:
                    	case STRING:
                    	case NTEXT:
                    	case TEXT:
                    	case BINARY:
                    	case DATETIME:
                        default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                	}
                // REAL absorbs every integer kind and DECIMAL; only DOUBLE ranks above it.
                case REAL:
                	switch (t0Base) {
                		case SMALLINT:
                			return Type.REAL;
                		case INTEGER:
                			return Type.REAL;
                		case REAL:
                			return Type.REAL;
                		case BIGINT:
                			return Type.REAL;
                		case DECIMAL:
                			return Type.REAL;
                		case DOUBLE:
                			return Type.DOUBLE;
                	}
                // DECIMAL absorbs the integer kinds but gives way to REAL and DOUBLE.
                case DECIMAL:
                	switch (t0Base) {
                		case SMALLINT:
                			return Type.DECIMAL;
                		case INTEGER:
                			return Type.DECIMAL;
                		case REAL:
                			return Type.REAL;
                		case BIGINT:
                			return Type.DECIMAL;
                		case DECIMAL:
                			return Type.DECIMAL;
                		case DOUBLE:
                			return Type.DOUBLE;
                }  
                // DOUBLE is the widest numeric kind, so any numeric partner yields DOUBLE.
                case DOUBLE:
                	switch (t0Base) {
                		// all numbers
                		case SMALLINT:
                		case INTEGER:
                		case REAL:
                		case BIGINT:
                		case DECIMAL:
                		case DOUBLE:
                			return Type.DOUBLE;
                		case NSTRING:
                    	case STRING:
                    	case NTEXT:
                    	case TEXT:
                    	case BINARY:
                    	case DATETIME:
                        default:
                            throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
                	}
                // BINARY never combines, not even with itself.
                case BINARY:
                	throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
		default:
			throw new SystemException(t0Base + " and " + t1Base + " do not have a maximal type.");
		}
	}

	/**
	 * Get the maximal precision of a list of qualified types.
	 */
	public static int maximalPrecision(List<QualifiedType> argTypes) {
		// Looks only at precision, ignoring scale and base type. An empty list fails in get(0),
		// and a one-element list returns its own precision.
		int prec = argTypes.get(0).getPrec();
		for (int i = 1; i < argTypes.size(); i++) {
			int temp = argTypes.get(i).getPrec();
			if (temp > prec) {
				prec = temp;
			}
		}
		return prec;
	}
	
	/**
	 * Returns if the Type is a float in PowerCenter
	 */
	public boolean isDoubleInPowerCenter() {
		// DOUBLE and REAL always count as floating point; DECIMAL counts only when its precision
		// exceeds the supported high-precision limit, and scale plays no part. Every other base
		// type returns false.
		switch (baseType) {
			case DECIMAL: if (prec > MapgenGlobalConstants.PC_SUPPORTED_HIGH_PRECISION) { return true; } else { return false; }
			case DOUBLE: return true;
			case REAL: return true;
			default: return false;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false rather than throwing.
		if (!(o instanceof QualifiedType)) {
			return false;
		}
		QualifiedType ot = (QualifiedType) o;
		if (baseType.equals(ot.baseType) && prec == ot.prec && scale == ot.scale) {
			return true;
		}
		return false;
	}
	
	@Override
    public int hashCode() {
        // Sums the same three fields that equals compares, so equal objects hash alike; different
        // types can still collide, e.g. precision 5 with scale 2 and precision 6 with scale 1 on
        // the same base type.
        return baseType.hashCode() + prec + scale;
    }
}
