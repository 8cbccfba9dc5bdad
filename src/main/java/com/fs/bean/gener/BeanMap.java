/*
 * Keeps two independent lists, one of class names and one of Class objects. mapElements resolves
 * the names through GlobalMapping when it is called, so a name can be swapped for a mapped class
 * name without changing the code that registered it. Null arguments are ignored and duplicates are
 * kept.
 */
package com.fs.bean.gener;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalMapping;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.Vector;

public class BeanMap extends VersionAdapter implements BeanMapInterface, Serializable {

    /**
     * Registered names in insertion order; stays null until the first mapClass(String) call.
     */
    private Vector<String> maplist = null;

    private Vector<Class> mapclass = null;

    public BeanMap() {
        super();
        initialize();
    }

    /**
     * Sample run that registers two names and prints their mapped forms.
     */
    public static void main(String[] args) {
        BeanMap b = new BeanMap();
        b.mapClass("com.fs.bean.LogonData");
        b.mapClass("com.fs.bean.AuthorityData");
        System.out.println(b.mapElements());
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    protected void initialize() {
    }

    /**
     * Clears and drops the name list only; registered Class objects remain.
     */
    public void dispose() {
        if (maplist != null) {
            maplist.clear();
        }
        maplist = null;
        super.dispose();
    }

    public String fetchVersion() {
        return new StringBuilder().append(super.fetchVersion()).append(BeanMap.class).append("=$Revision: 1.5 $\n").toString();
    }

    public void mapClass(final Class clazz) {
        if (clazz == null) return;
        if (mapclass == null) {
            mapclass = new Vector<Class>();
        }
        mapclass.addElement(clazz);
    }

    public void mapClass(final String className) {
        if (className == null) return;
        if (maplist == null) {
            maplist = new Vector<String>();
        }
        maplist.addElement(className);
    }

    /**
     * Returns the live vector, or null before any Class was registered.
     */
    public Vector<Class> mapClasses() {
        return mapclass;
    }

    /**
     * Builds a new list on each call, looking up every name with itself as the default, so an
     * unmapped name or an empty mapping keeps the name itself. Returns null when no names are
     * registered, and the raw registered list if a lookup throws.
     */
    public Vector<String> mapElements() {
        try {
            Vector<String> result = null;
            if ((maplist != null) && (maplist.size() > 0)) {
                String className, mapClassName;
                result = new Vector<String>();
                for (int i = 0, isz = maplist.size(); i < isz; i++) {
                    className = maplist.elementAt(i);
                    mapClassName = GlobalMapping.getProperty(className, className);
                    Trace.debug(this, "map class "+className+" to "+mapClassName);
                    if ((mapClassName == null) || mapClassName.equals("")) {
                        // no map class and map to itself
                        mapClassName = className;
                    }
                    result.addElement(mapClassName);
                }
            }
            return result;
        } catch (Exception e) {
            return maplist;
        }
    }

    public void removeAllMaps() {
        if (maplist != null) {
            maplist.removeAllElements();
        }
        if (mapclass != null) {
            mapclass.removeAllElements();
        }
    }

    public void removeMap(final Class clazz) {
        if (clazz == null) return;
        if (mapclass != null) {
            mapclass.remove(clazz);
        }
    }

    /**
     * Vector.remove drops only the first equal entry, so a name added twice needs two calls.
     */
    public void removeMap(final String className) {
        if (className == null) return;
        if (maplist == null) return;
        maplist.remove(className);
    }
}
