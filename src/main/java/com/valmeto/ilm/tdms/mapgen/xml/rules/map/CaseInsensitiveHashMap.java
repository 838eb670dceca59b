package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are stored lower-cased, like CaseInsensitiveSet: put, get, containsKey, remove and putAll
 * lower-case a String key, so a key matches in any case and keySet gives lower-case names.
 */
public class CaseInsensitiveHashMap<V> extends HashMap<String, V> {

	private static final long serialVersionUID = 1L;

	public CaseInsensitiveHashMap() {
		super();
	}

	private static Object lower(Object key) {
		return key instanceof String ? ((String) key).toLowerCase() : key;
	}

	@Override
	public V put(String key, V value) {
		return super.put((String) lower(key), value);
	}

	@Override
	public V get(Object key) {
		return super.get(lower(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(lower(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(lower(key));
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> m) {
		for (Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}
}
