package com.valmeto.ilm.tdms.mapgen.utils;

/**
 * Two values held together. The fields are public and may be changed; equality and hash code
 * follow the current values of both, so a Pair serves as a map key or set element by value.
 */
public class Pair<A, B> {

	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public Pair(Pair<A, B> other) {
		this(other.first, other.second);
	}

	/* A new pair with the two values swapped. */
	public Pair<B, A> invertedPair() {
		return new Pair<B, A>(second, first);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
