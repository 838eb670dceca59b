/*
 * Stand-in for the outside mapping SDK's InputSet: a small working replacement,
 * written from the project's callers. An upstream row set taken into a new instance: the
 * propagation context picks the ports (default all), the link context maps them onto the new
 * instance's ports (default by name). The links resolved here become the mapping's connectors.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContextFactory;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContextFactory;

public class InputSet {
	private final RowSet inRowSet;
	private final PortPropagationContext propagationContext;
	private final PortLinkContext linkContext;
	/** Resolved links: upstream port name and the new port, in order. */
	private List<String> fromPorts;
	private List<Field> ports;
	private List<TransformField> outputFields;
	private Transformation owner;

	public InputSet(RowSet rowSet) {
		this(rowSet, PortPropagationContextFactory.getContextForAllIncludeCols(),
				PortLinkContextFactory.getPortLinkContextByName());
	}

	public InputSet(RowSet rowSet, PortLinkContext linkContext) {
		this(rowSet, PortPropagationContextFactory.getContextForAllIncludeCols(), linkContext);
	}

	public InputSet(RowSet rowSet, PortPropagationContext propagationContext) {
		this(rowSet, propagationContext, PortLinkContextFactory.getPortLinkContextByName());
	}

	public InputSet(RowSet rowSet, PortPropagationContext propagationContext, PortLinkContext linkContext) {
		this.inRowSet = rowSet;
		this.propagationContext = propagationContext == null
				? PortPropagationContextFactory.getContextForAllIncludeCols() : propagationContext;
		this.linkContext = linkContext == null ? PortLinkContextFactory.getPortLinkContextByName() : linkContext;
	}

	private void resolve() {
		if (ports != null)
			return;
		fromPorts = new ArrayList<String>();
		ports = new ArrayList<Field>();
		for (Field[] pair : linkContext.link(propagationContext.propagate(inRowSet.getFields()))) {
			fromPorts.add(pair[0].getName());
			ports.add(pair[1].newPort());
		}
	}

	/** The upstream row set. */
	public RowSet getInRowSet() {
		return inRowSet;
	}

	public PortPropagationContext getPortPropagationContext() {
		return propagationContext;
	}

	public PortLinkContext getPortLinkContext() {
		return linkContext;
	}

	/** The new instance's ports fed by this input set (live Field objects). */
	public List<Field> getPorts() {
		resolve();
		return Collections.unmodifiableList(ports);
	}

	/** Names of the upstream ports, parallel to getPorts(). */
	public List<String> getFromPortNames() {
		resolve();
		return Collections.unmodifiableList(fromPorts);
	}

	/** The ports as seen by the consuming instance after propagation and linking. */
	public RowSet getOutRowSet() {
		resolve();
		RowSet rs = new RowSet(owner != null ? owner.getName() : inRowSet.getName(), inRowSet.getGroupName(),
				owner != null ? RowSet.TRANSFORMATION_INSTANCE : inRowSet.getInstanceType());
		rs.getFields().addAll(ports);
		return rs;
	}

	/** The same ports as TransformFields (DataMaskFields for a data masking transformation). */
	public List<TransformField> getOutputFields() {
		resolve();
		if (outputFields == null) {
			outputFields = new ArrayList<TransformField>();
			for (Field p : ports)
				outputFields.add(owner instanceof DataMaskTransformation ? new DataMaskField(p) : new TransformField(p));
		}
		return outputFields;
	}

	/** True when the upstream row set is a source instance's columns. */
	public boolean isFromSource() {
		return inRowSet.getSource() != null;
	}

	public Source getSource() {
		return inRowSet.getSource();
	}

	public Transformation getOwner() {
		return owner;
	}

	void setOwner(Transformation owner) {
		this.owner = owner;
		if (owner instanceof DataMaskTransformation)
			outputFields = null;
	}
}
