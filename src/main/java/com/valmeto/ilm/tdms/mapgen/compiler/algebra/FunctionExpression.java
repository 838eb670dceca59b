/*
 * Represents a call as a function name plus its argument expressions and reports the FUNCTION
 * expcode so callers can dispatch on it. Equality and hashing combine the name with the argument
 * list, so two calls match only when their names are equal and their lists hold equal arguments in
 * the same order.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.List;

/**
 * Application of a named function to a list of argument expressions.
 */
public class FunctionExpression extends Expression {

    /**
     * Function name
     */
    private String name;

    /**
     * Arguments; the list is kept as given.
     */
    private List<Expression> arguments;

    /**
     * Constructor
     * 
     * @param name
     *            Function name
     * @param arguments
     *            Argument expressions
     */
    public FunctionExpression(String name, List<Expression> arguments) {
        this.name = name;
        // Later changes to the caller's list alter this expression's hash code and equality, which
        // matters once it is stored in a hash-based set or map.
        this.arguments = arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.FUNCTION;
    }

    public String getName() {
        return name;
    }

    public List<Expression> getArguments() {
        return arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The list's own string form follows the name directly, with no separator.
        return name + arguments;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // A null name or null list adds 0, in line with equals, which treats two nulls as equal.
        result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass, not instanceof, means an instance never equals an instance of a
        // subclass, which keeps equality symmetric.
        if (getClass() != obj.getClass())
            return false;
        FunctionExpression other = (FunctionExpression) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (arguments == null) {
            if (other.arguments != null)
                return false;
        } else if (!arguments.equals(other.arguments))
            return false;
        return true;
    }
}
