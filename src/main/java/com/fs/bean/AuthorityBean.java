/*
 * Schema bean holding three string members, agent, authname and authlevel. initialize registers
 * them by name, and the accessors read and write them through getMember and setMember. getXML
 * wraps the xmlData output in a root element, while xml returns it bare. main exercises the bean:
 * it sets values, prints both XML forms, reloads values from an XML fragment, and sends the bean
 * through TheTransportor with a GlobalBean naming the section, program, user and action.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.sql.Types;
import java.util.Enumeration;

public class AuthorityBean extends BeanSchema {
    public String fetchVersion() {
        return super.fetchVersion()
            + AuthorityBean.class + "=$Revision: 1.1 $\n";
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getAgent() {
        // The member name must match a name registered in initialize, and the matching setter uses
        // the same string.
        return getMember("agent");
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getAuthlevel() {
        return getMember("authlevel");
    }
    /**
     * @return java.lang.String
     */
    public java.lang.String getAuthname() {
        return getMember("authname");
    }
    /**
     * Returns the xml of class.
     * @return java.lang.String
     */
    public String getXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<root>");
        buf.append(xmlData());
        buf.append("</root>");
        return buf.toString();
    }
    /**
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        try {
            AuthorityBean bean = new AuthorityBean();
            bean.setAgent("sampleuser");
            bean.setAuthname("TESTER");
            bean.setAuthlevel("5");
            System.out.println("--------- toXML ----------");
            System.out.println(bean.toXML());
            System.out.println("--------- xmlData ----------");
            System.out.println(bean.xmlData());
            StringBuffer buf = new StringBuffer();
            buf.append("<datas>");
            buf.append("<agent>sampleagent</agent>");
            buf.append("<authname>APPROVER</authname>");
            buf.append("<authlevel>9</authlevel>");
            buf.append("</datas>");
            // Element names in the fragment are the registered member names agent, authname and
            // authlevel.
            bean.loadXML(buf.toString());
            System.out.println("--------- toXML ----------");
            System.out.println(bean.toXML());
            System.out.println("--------- xmlData ----------");
            System.out.println(bean.xmlData());
            // The GlobalBean carries the section, program, user variable and action that are
            // handed to TheTransportor together with this bean. Afterwards the bean reports its
            // affected row count and is enumerated.
            GlobalBean fsGlobalBean = new GlobalBean();
            fsGlobalBean.setFsSection("REFDB");
            fsGlobalBean.setFsProg("tso001");
            fsGlobalBean.setFsVar("fsUser", "tso");
            fsGlobalBean.setFsAction("insert");
            fsGlobalBean.setFsAction("collect");
            TheTransportor.transport(fsGlobalBean, bean);
            int rows = bean.effectedTransactions();
            System.out.println("effected " + rows + " rows.");
            System.out.println("this : " + bean);
            Enumeration fsElements = bean.elements();
            if (fsElements != null) {
                while(fsElements.hasMoreElements()) {
                    System.out.println(fsElements.nextElement());
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // System.exit runs whether or not the demo threw, after any stack trace has been printed.
        System.exit(0);
    }
    /**
     * Initializes schema of beans.
     */
    protected void initialize() {
        // The parent's schema is set up first, and then the three members are added, each typed
        // VARCHAR.
        super.initialize();
        addSchema("agent", Types.VARCHAR,
            "Agent");
        addSchema("authname", Types.VARCHAR,
            "authname");
        addSchema("authlevel", Types.VARCHAR,
            "authlevel");
    }
    /**
     * @param newAgent java.lang.String
     */
    public void setAgent(java.lang.String newAgent) {
        setMember("agent", newAgent);
    }
    /**
     * @param newAuthlevel java.lang.String
     */
    public void setAuthlevel(java.lang.String newAuthlevel) {
        setMember("authlevel", newAuthlevel);
    }
    /**
     * @param newAuthname java.lang.String
     */
    public void setAuthname(java.lang.String newAuthname) {
        setMember("authname", newAuthname);
    }
    /**
     * Return xml without root. 
     * @return java.lang.String
     */
    public String xml() {
        return xmlData();
    }
}
