/*
 * Finds a mapper class by reflection and returns its mapElements() list, or null for null input.
 * The base name is the object's class name, the text itself for a String, or getWrapper() for a
 * BeanWrapInterface.
 */
package com.fs.bean.gener;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.Vector;

public class BeanMapping extends VersionAdapter implements Serializable {

	public String fetchVersion() {
		return super.fetchVersion() + BeanMapping.class + "=$Revision: 1.1 $\n";
	}

	public static Vector<String> requestMapElements(Object object) throws Exception {
		if (object == null) {
			return null;
		}

		try {
			String mapClass = object.getClass().getName();

			if (object instanceof String) {
				mapClass = object.toString();
			}

			if (object instanceof BeanWrapInterface) {
				mapClass = ((BeanWrapInterface) object).getWrapper();
			}

			// Appends "Mapper", so "a.Order" loads a.OrderMapper; a class that cannot be found
			// throws ClassNotFoundException to the caller.
			Class cls = Class.forName( mapClass + "Mapper");

			if (cls == null) {
				return null;
			}

			Object tmp = cls.newInstance();

			if (! (tmp instanceof BeanMapInterface)) {
				throw new Exception(tmp + " is not implement " + BeanMapInterface.class);
			}

			return ((BeanMapInterface) tmp).mapElements();

		} catch (Exception ex) {
			throw ex;
		}
	}
}
