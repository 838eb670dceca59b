/*
 * Stand-in for the outside mapping SDK's PortLinkContext: a small working replacement,
 * written from the project's callers. Maps the propagated upstream ports onto the ports of the
 * new instance: by name (same port), by position onto a Field list, or by a Field map whose
 * values (a Field or a List of Fields) give the new ports' names and types.
 */
package com.valmeto.powercenter.sdk.mapfwk.portpropagation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valmeto.powercenter.sdk.mapfwk.core.Field;

public class PortLinkContext {
	public enum Kind {
		BY_NAME, BY_POSITION, BY_MAP
	}

	private final Kind kind;
	private final List<Field> positionFields;
	private final Map<Field, Object> linkMap;

	PortLinkContext(Kind kind, List<Field> positionFields, Map<Field, Object> linkMap) {
		this.kind = kind;
		this.positionFields = positionFields;
		this.linkMap = linkMap;
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * Pairs {upstream port, template of the new port} for the given propagated upstream ports.
	 * The new port is built from the template (its name, type, precision and scale).
	 */
	public List<Field[]> link(List<Field> upstream) {
		List<Field[]> pairs = new ArrayList<Field[]>();
		switch (kind) {
		case BY_POSITION:
			for (int i = 0; i < upstream.size() && i < positionFields.size(); i++)
				pairs.add(new Field[] { upstream.get(i), positionFields.get(i) });
			break;
		case BY_MAP:
			for (Field u : upstream) {
				Object target = lookup(u);
				if (target instanceof Field) {
					pairs.add(new Field[] { u, (Field) target });
				} else if (target instanceof List) {
					for (Object t : (List<?>) target)
						if (t instanceof Field)
							pairs.add(new Field[] { u, (Field) t });
				}
			}
			break;
		default:
			for (Field u : upstream)
				pairs.add(new Field[] { u, u });
		}
		return pairs;
	}

	/** The map value for an upstream port: by identity first, else by port name. */
	private Object lookup(Field u) {
		for (Map.Entry<Field, Object> e : linkMap.entrySet())
			if (e.getKey() == u)
				return e.getValue();
		for (Map.Entry<Field, Object> e : linkMap.entrySet())
			if (e.getKey() != null && e.getKey().getName() != null && e.getKey().getName().equals(u.getName()))
				return e.getValue();
		return null;
	}
}
