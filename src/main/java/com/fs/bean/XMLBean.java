/*
 * Carries a category name and an XML text as two VARCHAR members, and doubles as a command-line
 * tool that sends them through TheTransportor. With -f the tool reads a file into the xml member
 * and transports the bean under the action "update". Without -f it transports under "retrieve" and
 * prints the XML the bean then holds. The global bean passed to the transport carries the program
 * id and user, taken from -p and -u or from their defaults.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Types;

public class XMLBean extends BeanSchema {
  public String fetchVersion() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.fetchVersion());
    buf.append(XMLBean.class);
    buf.append("=$Revision: 1.1 $\n");
    return buf.toString();
  }
  public String getCategory() {
    return getMember("category");
  }
  public String getXml() {
    return getMember("xml");
  }
  protected void initialize() {
    super.initialize();

    // Registers the two members, each with a display label; no table name or column mapping is set
    // here.
    addSchema("category", Types.VARCHAR, "Category");
    addSchema("xml", Types.VARCHAR, "XML");
  }
  /**
   * Starts the application.
   */
  public static void main(String[] args) {
    try {
      if(args.length > 0) {
        String category = "TSOTEST";
        String user = "tso";
        String progid = "tso001";
        String xmlfile = null;

        // Flags match without regard to case and take the next argument as their value; a flag in
        // last position keeps its default. Values are scanned as flags too, so "-f a.xml -c CAT"
        // gives xmlfile a.xml and category CAT, while "-c -f" sets category to "-f" and then reads
        // "-f" as a flag.
        for(int i=0,isz=args.length;i<isz;i++){
          String para = args[i];
          if(para.equalsIgnoreCase("-f")) {
            if(args.length > i+1)
              xmlfile = args[i+1];
          } else if(para.equalsIgnoreCase("-c")) {
            if(args.length > i+1)
              category = args[i+1];
          } else if(para.equalsIgnoreCase("-u")) {
            if(args.length > i+1)
              user = args[i+1];
          } else if(para.equalsIgnoreCase("-p")) {
            if(args.length > i+1)
              progid = args[i+1];
          }
        }

        GlobalBean fsGlobalBean = new GlobalBean();
        fsGlobalBean.setFsProg(progid);
        fsGlobalBean.setFsVar("fsUser", user);
        int rows;

        if(xmlfile != null) {
          StringBuffer buf = new StringBuffer();
          File file = new File(xmlfile);
          if(file.exists()) { 
            FileInputStream    fin = new FileInputStream(file);
            BufferedReader      br = new BufferedReader(new InputStreamReader(fin));
            // A newline is appended after every line, the last one included, so the file's own
            // line endings all become single newlines.
            String line = br.readLine();
            while(line!=null) {
              buf.append(line);
              buf.append("\n");
              line = br.readLine();
            }
            br.close();
          } else {
            System.out.println(xmlfile + " does not existing");
            // Returning here leaves main before the System.exit call below.
            return;
          }
          fsGlobalBean.setFsAction("update");

          XMLBean bean = new XMLBean();
          bean.setCategory(category);
          bean.setXml(buf.toString());
          TheTransportor.transport(fsGlobalBean, bean);

          rows = bean.effectedTransactions();
          System.out.println("effected " + rows + " rows.");
        } else {
          fsGlobalBean.setFsAction("retrieve");

          XMLBean bean = new XMLBean();
          bean.setCategory(category);
          TheTransportor.transport(fsGlobalBean, bean);

          rows = bean.effectedTransactions();
          System.out.println("effected " + rows + " rows.");
          System.out.println(bean.getXml());
        }
      } else {
        System.out.println("USAGE : " + XMLBean.class);
        System.out.println("\t-f xml file name");
        System.out.println("\t-c category name");
        System.out.println("\t-u user id");
        System.out.println("\t-p program id");
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    // Reached after the usage text, after either transport path, or after a caught exception, so
    // the exit status is 0 in each of these cases.
    System.exit(0);
  }
  public void setCategory(String cat) {
    setMember("category", cat);
  }
  public void setXml(String xml) {
    setMember("xml", xml);
  }
}
