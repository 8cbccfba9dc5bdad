/*
 * Exposes the resolved class names and the registered Class objects.
 */
package com.fs.bean.gener;

import java.util.Vector;

public interface BeanMapInterface {
    public Vector<String> mapElements();
    public Vector<Class> mapClasses();
}
