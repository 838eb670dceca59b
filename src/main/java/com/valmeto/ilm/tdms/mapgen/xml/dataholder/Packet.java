package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

/* Wrapper entity for a message. Contains the type of 
 * the message along with the message object. */
public class Packet {
	/**
	 * Tells the receiver how to read the object in the packet.
	 */
	public enum TYPE {
		INFO, DONE, ERROR
	}

	private Object object;
	private TYPE type;

	public Packet(Object object, TYPE type) {
		this.object = object;
		this.type = type;
	}

	public TYPE getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
