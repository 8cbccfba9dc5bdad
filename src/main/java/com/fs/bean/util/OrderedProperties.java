package com.fs.bean.util;

import java.util.AbstractSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * A properties which always returns the keys in the order they were put in,
 * regardless it is existed or not.
 * 
 */
public class OrderedProperties extends Properties {
	/**
	 * A set of keys
	 */
	private class KeySet extends AbstractSet {
		/**
		 * View backed directly by _names, so iteration follows put order and sees the current
		 * keys.
		 */
		public void clear() {
			_names.clear();
		}

		public boolean contains(Object o) {
			return _names.contains(o);
		}

		public Iterator iterator() {
			return _names.iterator();
		}

		public boolean remove(Object o) {
			return _names.remove(o);
		}

		public int size() {
			return _names.size();
		}
	}

	/**
	 * Keys in put order, each held once. keys(), propertyNames() and keySet() all read from this
	 * list, not from the table.
	 */
	private Vector _names = new Vector();

	/**
	 * Clears this Properties object so that it contains no keys.
	 */
	public synchronized void clear() {
		// Both are cleared so the order list and the table stay in step.
		_names.clear();
		super.clear();
	}

	/**
	 * Prepares this object for garbage collection.
	 * 
	 * @throws Throwable
	 */
	protected void finalize() throws Throwable {
		if (_names != null) {
			_names.clear();
		}
		_names = null;
		super.finalize();
	}

	/**
	 * Returns an enumeration of the keys in this Properties object. The order
	 * is the order by which the key was put into the Properties object, not
	 * lexical ordering. The keys must be of type String and must be control by
	 * the caller.
	 * 
	 * @return an enumeration of the keys
	 */
	public Enumeration keys() {
		// Enumerates the live list in put order.
		return _names.elements();
	}

	/**
	 * Returns a Set of the keys in this Properties object. The order is the
	 * order by which the key was put into the Properties object, not lexical
	 * ordering. The keys must be of type String and must be control by the
	 * caller.
	 * 
	 * @return a set of keys
	 */
	public Set keySet() {
		return new KeySet();
	}

	/**
	 * Returns an enumeration of the keys in this Properties object. The order
	 * is the order by which the key was put into the Properties object, not
	 * lexical ordering. The keys must be of type String and must be control by
	 * the caller.
	 * 
	 * @return an enumeration of the keys
	 */
	public Enumeration propertyNames() {
		return _names.elements();
	}

	/**
	 * Associates the specific value with the specified key in this Properties.
	 * If the key already exists, the old value is replaced
	 * 
	 * @param key the hashtable key
	 * @param value the value
	 * @return the old value to which key was previously associated, or null if
	 *         none.
	 * @throws NullPointerException when key or value is null.
	 */
	public Object put(Object key, Object value) {
		// A repeated put moves the key to the end. The order follows the latest put of each key,
		// not the first.
		if (_names.contains(key)) {
			_names.remove(key);
		}
		_names.add(key);
		return super.put(key, value);
	}

	/**
	 * Copies all of the mappings from the specified Map to this Map. These
	 * mappings will replace any mappings that this Map had for any of the keys
	 * currently in the specified Map.
	 * 
	 * @param t - Mappings to be stored in this Map
	 * @exception NullPointerException - if the specified Map is null
	 */
	public synchronized void putAll(Map t) {
		Iterator itKeys = t.keySet().iterator();
		while (itKeys.hasNext()) {
			Object key = itKeys.next();

			// Goes through put, so keys are appended in the iteration order of the given map.
			this.put(key, t.get(key));
		}
	}

	/**
	 * Remove the hashtable key.
	 * 
	 * @param key the hashtable key
	 * @return the old value to which key was previously associated, or null if
	 *         none.
	 * @throws NullPointerException when key is null.
	 */
	public Object remove(Object key) {
		// Removing from both keeps an absent key out of the enumerations.
		_names.remove(key);
		return super.remove(key);
	}

	/**
	 * Testing
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		OrderedProperties op = new OrderedProperties();
		Integer k;
		String value;

		op.put(3, "333");
		op.put(1, "111");
		op.put(5, "555");

		System.out.println(op);

		for (Iterator it = op.keySet().iterator(); it.hasNext();) {
			k = (Integer) it.next();
			value = (String) op.get(k);

			System.out.println(k + " = " + value);
		}
	}
}
