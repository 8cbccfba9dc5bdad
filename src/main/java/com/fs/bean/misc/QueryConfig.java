/*
 * Loads an XML file of named SQL texts into an in-memory table and hands them out as
 * ExecuteStatement objects. The first getStatement call triggers reload. reload picks the file
 * from a system property or falls back to GlobalConfig, and reload(InputStream) parses it and
 * passes the root element to initConfig, which fills varhat through setStatement. Each direct
 * child of the root becomes one entry: either a plain string, or a map of alternative texts keyed
 * by sub-element name. Lookups then select an entry by root key and by one or two alter keys.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryConfig extends VersionAdapter implements Serializable {

    /**
     * Maps each top-level element name to either its text (a String) or a Map from sub-element
     * name to text.
     */
    private Hashtable varhat = new Hashtable();
    /**
     * Set by reload(InputStream) once a non-null stream arrives, so getStatement keeps calling
     * reload only until a stream has been found.
     */
    private boolean loaded = false;
    /**
     * The default file name, and below it the system property that may name a directory or a file
     * holding it.
     */
    private String configFile = "sql_config.xml";
    private String configProp = "sql.config";

    public QueryConfig() {

    }

    public QueryConfig(String filename) {
        configFile = filename;
    }

    public QueryConfig(String filename, String property) {
        configFile = filename;
        configProp = property;
    }

    /**
     * Maps each element child's name to the value of its first child node; for example,
     * <list>select 1</list> under the given element yields {"list": "select 1"}. Empty elements
     * have no first child and are skipped, and text nodes between elements fail the type check.
     */
    protected static Map getMap(Element root) {
        Map result = new HashMap();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Node node = child.getFirstChild();
                if (node != null) {
                    result.put(child.getNodeName(), node.getNodeValue());
                }
            }
        }
        return result;
    }

    private String getConfigFile() {
        return configFile;
    }

    private String getConfigProperty() {
        return configProp;
    }

    private boolean isLoaded() {
        return loaded;
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    protected void finalize() throws Throwable {
        if (varhat != null) {
            varhat.clear();
        }
        varhat = null;
        configFile = null;
        configProp = null;
        super.finalize();
    }

    protected void initConfig(Element root) {
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                Map map = getMap(element);
                if (!map.isEmpty()) {
                    setStatement(child.getNodeName(), map);
                } else {
                    Node node = child.getFirstChild();
                    if (node != null && !node.getNodeValue().trim().equals("")) {
                        setStatement(child.getNodeName(), node.getNodeValue());
                    }
                }
            }
        }
    }

    /**
     * Null keys or values are dropped because Hashtable.put throws NullPointerException on them.
     */
    protected void setStatement(String key, Object val) {
        if (key != null && val != null) {
            varhat.put(key, val);
        }
    }

    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(QueryConfig.class).append("=$Revision: 1.0 $\n").toString();
    }

    public ExecuteStatement getStatement(String root, String alter) {
        return getStatement(root, alter, null);
    }

    public ExecuteStatement getStatement(String root, String alter, ExecuteStatement defaultStatement) {
        return getStatement(root, alter, null, defaultStatement);
    }

    /**
     * A plain string entry is returned whatever the alter keys are, while a map entry is searched
     * for alter and then alter1. When defaultStatement is given, its SQL is overwritten and the
     * same object is returned; otherwise a new KnSQL is built. Any miss returns defaultStatement,
     * which may be null.
     */
    public ExecuteStatement getStatement(String root, String alter, String alter1, ExecuteStatement defaultStatement) {
        if (root == null) {
            return null;
        }
        if (!isLoaded()) {
            reload();
        }
        Object obj = varhat.get(root);
        if (obj != null) {
            if (!(obj instanceof Map)) {
                if (defaultStatement != null) {
                    defaultStatement.setSQL(obj.toString());
                    return defaultStatement;
                } else {
                    return new KnSQL(obj.toString());
                }
            }
            // With a null alter, a map entry never matches, even when alter1 is set.
            if (alter != null) {
                String result = (String) ((Map) obj).get(alter);
                if (result != null) {
                    if (defaultStatement == null) {
                        return new KnSQL(result.toString());
                    } else {
                        defaultStatement.setSQL(result.toString());
                        return defaultStatement;
                    }
                } else if (alter1 != null) {
                    result = (String) ((Map) obj).get(alter1);
                    if (result != null) {
                        if (defaultStatement == null) {
                            return new KnSQL(result.toString());
                        } else {
                            defaultStatement.setSQL(result.toString());
                            return defaultStatement;
                        }
                    }
                }
            }
        }
        return defaultStatement;
    }

    public void reload() {
        // Null fields left by the one- and two-argument constructors fall back to the defaults
        // here.
        String filename = getConfigFile() == null ? "sql_config.xml" : getConfigFile();
        String propname = getConfigProperty() == null ? "sql.config" : getConfigProperty();
        String filedir = System.getProperty(propname);
        Trace.debug(this, new StringBuilder("loading ").append(getConfigFile()).toString());
        try {
            //here we try to read root configuration from the specified 
            //property, if not found, read from the config file
            //specified in the constructor. 
            boolean found = false;
            // Example: with sql.config set to an existing directory /opt/conf, the file
            // /opt/conf/sql_config.xml is read. If the property names an existing file, that file
            // is read as is. A path that does not exist falls through to GlobalConfig.
            if (filedir != null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = new StringBuilder(String.valueOf(filedir)).append(System.getProperty("file.separator")).append(filename).toString();
                        System.out.println(new StringBuilder("loading ").append(fullfilename).toString());

                        reload(new FileInputStream(fullfilename));
                        found = true;
                    } else {
                        System.out.println(new StringBuilder("loading ").append(filedir).toString());

                        reload(new FileInputStream(filedir));
                        found = true;
                    }
                }
            }
            if (!found) {
                reload(GlobalConfig.getInputStream(filename, null));
            }
        } catch (Exception ex) {
            // A missing file inside an existing directory makes FileInputStream throw before found
            // is set, so it ends here without the GlobalConfig fallback; errors are only printed.
            System.out.println(ex.getMessage());
        }
    }

    public void reload(InputStream input) {
        if (input == null) {
            return;
        }
        // The flag is set before parsing, so a failed parse still counts as loaded and
        // getStatement does not retry. Entries are added to the existing table without clearing
        // it, so a second load merges over earlier entries.
        this.setLoaded(true);
        try {
            DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
            dbf.setNamespaceAware(true);
            DocumentBuilder db;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return;
            }
            Document doc = db.parse(input);
            Element root = doc.getDocumentElement();
            initConfig(root);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
