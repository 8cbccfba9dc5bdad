/*
 * Looks up statement objects defined as beans in a Spring XML file. Each lookup locates the file
 * through getInputStream, copies it into memory and builds a fresh XmlBeanFactory. It then returns
 * the bean under a primary or an alternative name, linking it back to this factory when the bean
 * accepts a relatable parent. main runs the same lookup from the command line with -file and
 * -name.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.StreamUtils;

public class QueryFactory extends VersionAdapter {

    /**
     * The default bean file name, kept unless setConfigFile or the query.file property changes it.
     */
    private static String QUERY_CONFIG = "query_config.xml";
    private String configFile = QUERY_CONFIG;
    /**
     * Read only by main, which looks up the bean under this name.
     */
    private String configName = null;

    public QueryFactory() {
    }

    /**
     * Only this constructor applies the query.file property; the no-argument constructor keeps the
     * default file name.
     */
    public QueryFactory(RelatableInterface parent) {
        super(parent);
        initialize();
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                QueryFactory factory = new QueryFactory();
                // Each flag takes the following argument as its value. A flag at the end with no
                // value is ignored, and each value is also scanned as a possible flag.
                for (int i = 0, isz = args.length; i < isz; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-file")) {
                        if (args.length > i + 1) {
                            factory.setConfigFile(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-name")) {
                        if (args.length > i + 1) {
                            factory.setConfigName(args[i + 1]);
                        }
                    }
                }
                // Without -name nothing is looked up or printed.
                if (factory.getConfigName() != null) {
                    ExecuteStatement sql = factory.getExecuteStatementInterface(factory.getConfigName());
                    System.out.println(new StringBuilder("result = ").append(sql).toString());
                    System.out.println(new StringBuilder("sql = ").append(sql == null ? "" : sql.getSQL()).toString());
                }
            } else {
                System.out.println(new StringBuilder("USAGE : ").append(QueryFactory.class).toString());
                System.out.println("\t-file\tconfig file name");
                System.out.println("\t-name\tconfig bean name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void initialize() {
        String configfile = System.getProperty("query.file");
        // A missing or blank property keeps the current file name.
        if (configfile != null && !configfile.trim().equals("")) {
            setConfigFile(configfile);
        }
    }

    protected void finalize() throws Throwable {
        this.configFile = null;
        this.configName = null;
        super.finalize();
    }

    /**
     * The property query.config is fixed here. A directory gets the file name appended, an
     * existing file is opened directly, and otherwise GlobalConfig is asked for the file name with
     * the given url. If opening a named file throws, the error is printed and the GlobalConfig
     * route is used instead.
     */
    protected InputStream getInputStream(URL url) {
        String filename = this.getConfigFile();
        //here we try to read root configuration from the specified 
        //property, if not found, read from the config file
        //through the global configuration.
        String propname = "query.config";
        String filedir = System.getProperty(propname);
        try {
            if (filedir != null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = new StringBuilder(String.valueOf(filedir)).append(System.getProperty("file.separator")).append(filename).toString();
                        System.out.println(new StringBuilder("loading ").append(fullfilename).toString());
                        return new FileInputStream(fullfilename);
                    } else {
                        System.out.println(new StringBuilder("loading ").append(filedir).toString());
                        return new FileInputStream(filedir);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return GlobalConfig.getInputStream(filename, url);
    }

    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(StatementAdapter.class).append("=$Revision: 1.0 $\n").toString();
    }

    public String getConfigFile() {
        return this.configFile;
    }

    public String getConfigName() {
        return this.configName;
    }

    public EnquiryStatement getEnquiryStatementInterface(String name) throws Exception {
        return getEnquiryStatementInterface(name, null);
    }

    /**
     * A null name is replaced by alter, so at least one of them must be non-null. The stream is
     * read fully and closed in the finally block, even if copying fails. The bean factory is
     * rebuilt on every call, so every lookup re-reads and re-parses the file.
     */
    public EnquiryStatement getEnquiryStatementInterface(String name, String alter) throws Exception {
        if (name == null && alter == null) {
            return null;
        }
        if (name == null) {
            name = alter;
        }
        InputStream is = getInputStream(null);
        if (is == null) {
            return null;
        }
        ByteArrayResource resource;
        try {
            resource = new ByteArrayResource(StreamUtils.copyToByteArray(is));
        } finally {
            is.close();
        }
        BeanFactory factory = new XmlBeanFactory(resource);
        if (factory.containsBean(name)) {
            Object object = factory.getBean(name);
            // Gives the bean this factory as its relatable parent before it is returned.
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface) object).setRelatable(this);
            }
            // A bean of another type under this name makes the cast throw ClassCastException.
            return (EnquiryStatement) object;
        }
        if (alter != null && factory.containsBean(alter)) {
            Object object = factory.getBean(alter);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface) object).setRelatable(this);
            }
            return (EnquiryStatement) object;
        }
        return null;
    }

    public ExecuteStatement getExecuteStatementInterface(String name) throws Exception {
        return getExecuteStatementInterface(name, null);
    }

    /**
     * Works the same way as getEnquiryStatementInterface: the name is tried first, then alter, and
     * the result is cast to ExecuteStatement.
     */
    public ExecuteStatement getExecuteStatementInterface(String name, String alter) throws Exception {
        if (name == null && alter == null) {
            return null;
        }
        if (name == null) {
            name = alter;
        }
        // Returns null when neither the property path nor GlobalConfig yields a stream.
        InputStream is = getInputStream(null);
        if (is == null) {
            return null;
        }
        ByteArrayResource resource;
        try {
            resource = new ByteArrayResource(StreamUtils.copyToByteArray(is));
        } finally {
            is.close();
        }
        BeanFactory factory = new XmlBeanFactory(resource);
        if (factory.containsBean(name)) {
            Object object = factory.getBean(name);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface) object).setRelatable(this);
            }
            return (ExecuteStatement) object;
        }
        if (alter != null && factory.containsBean(alter)) {
            Object object = factory.getBean(alter);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface) object).setRelatable(this);
            }
            return (ExecuteStatement) object;
        }
        return null;
    }

    public void setConfigFile(String filename) {
        configFile = filename;
    }

    public void setConfigName(String name) {
        this.configName = name;
    }
}
