/*
 * A Hashtable whose toString masks the values of password-like keys. It checks a fixed word list
 * and also a comma-separated list read from the global variable UNPRINTED_PASSWORDS.
 */
package com.fs.bean.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class THashtable<K,V> extends Hashtable<K,V> {
	public static final String[] RESERVE_WORDS = new String[]{ "password", "fspassword", "userpassword", "securepassword" };

	public THashtable() {
		super();
	}

	public THashtable(int initialCapacity) {
		super(initialCapacity);
	}

	public THashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public static boolean isReserveWord(Object keyObject) {
		if (keyObject == null) {
			return false;
		} else {
			// The key is lowercased, so the contains test against the lowercase fixed words also
			// catches keys like "DB_PASSWORD". A null or empty key is never reserved.
			String key = keyObject.toString().toLowerCase();
			if (key.length() <= 0) {
				return false;
			}
			String[] reserves = null;
			Object words = GlobalVariable.getVariable("UNPRINTED_PASSWORDS");
			if (words != null) {
				// Entries are used as split, without trimming, so "a, b" gives " b". A configured
				// word matches the whole key or "_" plus the word. A fixed word matches the whole
				// key, or matches when it appears after an underscore anywhere, as in
				// "db_password_old".
				reserves = words.toString().split(",");
			}
			if (reserves != null) {
				for (String word : reserves) {
					if(word == null || word.length() <= 0) {
						continue;
					}
					
					if (word.equalsIgnoreCase(key)) {
						return true;
					}
				}

				for (String word : reserves) {			
					if(word == null || word.length() <= 0) {
						continue;
					}
					if (key.equalsIgnoreCase("_".concat(word))) {
						return true;
					}
				}
				
			}
			
			for (String word : RESERVE_WORDS) {
				if (word.equalsIgnoreCase(key)) {
					return true;
				}
			}
		
			for (String word : RESERVE_WORDS) {
				if (key.indexOf("_".concat(word)) >= 0) {
					return true;
				}
			}
		
			
			return false;
			
		}
	}

	public static Object parseReserveWord(Object key, Object value) {
		if (isReserveWord(key)) {
			// A reserved key prints "null" when its value is null and "unprinted" otherwise; the
			// stored value is left as it is.
			return (value == null) ? "null" : "unprinted";
		} else {
			return value;
		}
	}

	/**
	 * Same "{k=v, k2=v2}" layout as Hashtable, with masked values and "(this Map)" for a
	 * self-reference. It is synchronized, so size() and the iteration see the same contents.
	 */
	public synchronized String toString(){
        int max = size() - 1;
        StringBuilder buf = new StringBuilder();
        Iterator<Map.Entry<K,V>> it = entrySet().iterator();

        buf.append("{");
        for (int i = 0; i <= max; i++) {
        	Map.Entry<K,V> e = it.next();
        	K key = e.getKey();
        	V value = e.getValue();
        	String valueStr = (value == this ? "(this Map)" : parseReserveWord(key, value)+ "");
        	String keyStr = (key == this ? "(this Map)" : key + "");
        	buf.append(keyStr).append("=").append(valueStr);
        	if (i < max){
        		buf.append(", ");
            }
        }
        buf.append("}");
        return buf.toString();
	}

}
