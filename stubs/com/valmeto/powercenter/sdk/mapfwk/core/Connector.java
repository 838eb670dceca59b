/*
 * Stand-in for the links between ports that the outside mapping SDK keeps in a mapping or
 * mapplet: a small working replacement, written from the project's callers. One link from a
 * port of one instance to a port of another, by instance and port names.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class Connector {
	private final String fromInstance;
	private final String fromGroup;
	private final String fromPort;
	private final int fromInstanceType;
	private final String toInstance;
	private final String toGroup;
	private final String toPort;
	private final int toInstanceType;

	public Connector(String fromInstance, String fromGroup, String fromPort, int fromInstanceType, String toInstance,
			String toGroup, String toPort, int toInstanceType) {
		this.fromInstance = fromInstance;
		this.fromGroup = fromGroup;
		this.fromPort = fromPort;
		this.fromInstanceType = fromInstanceType;
		this.toInstance = toInstance;
		this.toGroup = toGroup;
		this.toPort = toPort;
		this.toInstanceType = toInstanceType;
	}

	public String getFromInstance() {
		return fromInstance;
	}

	public String getFromGroup() {
		return fromGroup;
	}

	public String getFromPort() {
		return fromPort;
	}

	/** One of the RowSet.*_INSTANCE constants. */
	public int getFromInstanceType() {
		return fromInstanceType;
	}

	public String getToInstance() {
		return toInstance;
	}

	public String getToGroup() {
		return toGroup;
	}

	public String getToPort() {
		return toPort;
	}

	/** One of the RowSet.*_INSTANCE constants. */
	public int getToInstanceType() {
		return toInstanceType;
	}

	@Override
	public String toString() {
		return fromInstance + "." + fromPort + " -> " + toInstance + "." + toPort;
	}
}
