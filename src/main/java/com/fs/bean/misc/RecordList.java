/*
 * A Vector of records, usually maps, that can render itself as JSON through JSONUtility or as
 * simple XML. An optional tag names the wrapping element. Optional schemas fix which keys appear
 * in the XML and in what order. Both renderers first copy the elements while holding the list's
 * monitor, then work on the copy.
 */
package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.JSONUtility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class RecordList extends Vector {

    /**
     * Tag used when toJSON or toXML is called without one; null lets each renderer use its own
     * default.
     */
    private String tag = null;
    /**
     * Ordered keys for XML output; null or empty means every key of each map.
     */
    private String[] schemas = null;

    public RecordList() {
    }

    public RecordList(int initialCapacity) {
        super(initialCapacity);
    }

    public RecordList(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public RecordList(Collection c) {
        super(c);
    }

    public RecordList(String[] schemas) {
        this.schemas = schemas;
    }

    protected void finalize() throws Throwable {
        tag = null;
        schemas = null;
        super.finalize();
    }

    protected String getTag() {
        return tag;
    }

    public String[] getSchemas() {
        return schemas;
    }

    public void setSchemas(String[] schemas) {
        this.schemas = schemas;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String toJSON() {
        return toJSON(getTag());
    }

    public String toJSON(String tag) {
        return toJSON(tag, true);
    }

    /**
     * A null tag becomes "root". Vector's own methods synchronize on this object, so copying under
     * the same lock gives a consistent snapshot while other threads modify the list.
     */
    public String toJSON(String tag, boolean returnString) {
        if (tag == null) {
            tag = "root";
        }
        Vector vector = new Vector();
        try {
            synchronized (this) {
                vector.addAll(this);
            }
            return JSONUtility.parseJSON(tag, null, returnString, vector);
        } finally {
            vector.clear();
            vector = null;
        }
    }

    public String toXML() {
        return toXML(getTag());
    }

    public String toXML(String tag) {
        return toXML(tag, false);
    }

    /**
     * A null tag becomes "row". toXML(String) passes false, so values are written unescaped; only
     * with true is BeanUtility.preserveXML applied. Elements that are not Maps are skipped.
     */
    public String toXML(String tag, boolean isXML) {
        if (tag == null) {
            tag = "row";
        }
        StringBuilder buf = new StringBuilder();
        Vector vector = new Vector();
        try {
            synchronized (this) {
                vector.addAll(this);
            }
            for (int i = 0, isz = vector.size(); i < isz; i++) {
                Object object = vector.elementAt(i);
                if (object instanceof Map) {
                    Map map = (Map) object;
                    if (map != null) {
                        buf.append("<").append(tag).append(">\n");
                        if (schemas != null && schemas.length > 0) {
                            // A missing value is retried with the lower-cased key, which then also
                            // names the element, and a value still missing gives an empty element.
                            // For example, schemas {"EMPNO"} and map {empno=7} give a <row> line,
                            // <empno>7</empno>, then a </row> line.
                            for (int k = 0; k < schemas.length; k++) {
                                String key = schemas[k];
                                Object value = map.get(key);
                                if (value == null) {
                                    key = key.toLowerCase();
                                    value = map.get(key);
                                }
                                if (value == null) {
                                    value = "";
                                }
                                if (isXML) {
                                    value = BeanUtility.preserveXML(value.toString());
                                }
                                buf.append("<").append(key).append(">");
                                buf.append(value);
                                buf.append("</").append(key).append(">");
                            }
                        } else {
                            // Without schemas, keys come out in the map's own iteration order.
                            Iterator it = map.keySet().iterator();
                            while (it.hasNext()) {
                                Object key = it.next();
                                Object value = map.get(key);
                                if (value == null) {
                                    value = "";
                                }
                                if (isXML) {
                                    value = BeanUtility.preserveXML(value.toString());
                                }
                                buf.append("<").append(key).append(">");
                                buf.append(value);
                                buf.append("</").append(key).append(">");
                            }
                        }
                        buf.append("</").append(tag).append(">\n");
                    }
                }
            }
        } finally {
            vector.clear();
            vector = null;
        }
        return buf.toString();
    }
}
