/*
 * Stores a security group's program rights and menu edits in table tgp, keyed by the group id.
 * insert first calls delete, which removes the group's stored DOM document and its tgp rows. It
 * then parses xmltext into a map of programs keyed by itemname, writes one tgp row per program and
 * saves the parsed document under the group id. Separately, it parses contents into a flat list
 * and writes one audit entry per item. ProgItem holds one "item" element. getMap/initElement and
 * getList/initList walk the item tree depth-first. The audit owner and process come from the
 * inherited global bean, which main sets through init before calling insert.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBAuditLogger;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMReader;
import com.fs.dom.DOMSaver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GroupData extends BeanData {
    public GroupData() {
        super();
    }
    @Override
    public int delete(Connection connection) throws Exception{
        DOMSaver saver=new DOMSaver();
        saver.setRelatable(this);
        saver.deleteDocument(getGroup(),connection);
        KnSQL knsql=new KnSQL(this);
        knsql.append("delete from tgp where ");
        knsql.append("groupid=?groupid ");
        knsql.setParameter("groupid",getGroup());
        return knsql.executeUpdate(connection);
    }
    @Override
    public void fetchResult(ResultSet resultset)throws SQLException{
        super.fetchResult(resultset);
    }
    @Override
    public String fetchVersion() {
        // Appends this class's revision line to the chain built by the superclass.
        return super.fetchVersion()+GroupData.class+"=$Revision: 1.5 $\n";
    }
    public String getContents() {
        return getString("contents");
    }
    public String getGroup() {
        return getString("group");
    }
    /**
     * Flattens the item tree in pre-order. The root is kept if it has a non-blank itemname, or,
     * when allflag is set, a non-blank text. For main's sample with allflag true this yields seven
     * items: i00, i0, i0_0 and the four leaves.
     */
    protected List getList(Element root,boolean allflag){
        Vector result=new Vector();
        if(root==null)
            return result;
        // The root has no parent and sequence number 0.
        ProgItem theOne=new ProgItem(null,0,root);
        boolean valid=(theOne.progid!=null && !theOne.progid.trim().equals(""));
        if(allflag)
            valid=valid || (theOne.title!=null && !theOne.title.trim().equals(""));
        if(valid){
            result.add(theOne);
        }
        int seqno=0;
        NodeList childnodes=root.getChildNodes();
        for(int i=0;i<childnodes.getLength();i++){
            Node node=childnodes.item(i);
            int nodetype=node.getNodeType();
            String nodename=node.getNodeName();
            // Only element children named "item" are visited and numbered, so whitespace text
            // nodes between tags do not use up sequence numbers.
            if(nodetype==Node.ELEMENT_NODE){
                if(nodename.equals("item")){
                    Element element=(Element)node;
                    initList(theOne.id,seqno++,element,result,allflag);
                }
            }
        }
        return result;
    }
    protected Map getMap(Element root){
        TreeMap result=new TreeMap();
        if(root==null)
            return result;
        // The map was just created, so the merge lookup below finds nothing for the root; the
        // merging only takes effect for descendants in initElement.
        ProgItem theOne=new ProgItem(null,0,root);
        boolean valid=(theOne.progid!=null && !theOne.progid.trim().equals(""));
        if(valid){
            ProgItem item=(ProgItem)result.get(theOne.progid);
            if(item!=null){
                theOne.insertflag=theOne.insertflag || item.insertflag;
                theOne.updateflag=theOne.updateflag || item.updateflag;
                theOne.deleteflag=theOne.deleteflag || item.deleteflag;
                theOne.retrieveflag=theOne.retrieveflag || item.retrieveflag;
            }
            result.remove(theOne.progid);
            result.put(theOne.progid,theOne);
        }
        int seqno=0;
        NodeList childnodes=root.getChildNodes();
        for(int i=0;i<childnodes.getLength();i++){
            Node node=childnodes.item(i);
            int nodetype=node.getNodeType();
            String nodename=node.getNodeName();
            if(nodetype==Node.ELEMENT_NODE){
                if(nodename.equals("item")){
                    Element element=(Element)node;
                    initElement(theOne.id,seqno++,element,result);
                }
            }
        }
        return result;
    }
    public String getXmltext() {
        return getString("xmltext");
    }
    /**
     * When the same itemname appears more than once, the flags are OR-ed with the earlier entry,
     * and then the later element replaces it. Example: tfs003 with update="false" and later
     * update="true" ends with updateflag true and the later element's id, title and parent.
     */
    protected void initElement(String parent,int seqno,Element root,Map map){
        ProgItem theOne=new ProgItem(parent,seqno,root);
        boolean valid=(theOne.progid!=null && !theOne.progid.trim().equals(""));
        if(valid) {
            ProgItem item=(ProgItem)map.get(theOne.progid);
            if(item!=null){
                theOne.insertflag=theOne.insertflag || item.insertflag;
                theOne.updateflag=theOne.updateflag || item.updateflag;
                theOne.deleteflag=theOne.deleteflag || item.deleteflag;
                theOne.retrieveflag=theOne.retrieveflag || item.retrieveflag;
            }
            map.remove(theOne.progid);
            map.put(theOne.progid,theOne);
        }
        // The parameter is reused as the counter for this element's children; the element's own
        // number is already stored in theOne.
        seqno=0;
        NodeList childnodes=root.getChildNodes();
        for(int i=0;i<childnodes.getLength();i++){
            Node node=childnodes.item(i);
            int nodetype=node.getNodeType();
            String nodename=node.getNodeName();
            if(nodetype==Node.ELEMENT_NODE){
                if(nodename.equals("item")){
                    Element element=(Element)node;
                    initElement(theOne.id,seqno++,element,map);
                }
            }
        } 
    }
    /**
     * Declares the three VARCHAR fields of table tgp under the same names that obtain looks up
     * through mapper.
     */
    protected void initialize() {
        super.initialize();
        setTable("tgp");
        addSchema("group", Types.VARCHAR);
        addSchema("xmltext", Types.VARCHAR);
        map("group", "group");
        map("xmltext","xmltext");
        addSchema("contents", Types.VARCHAR);
        map("contents","contents");
    }
    /**
     * Items failing the validity test are left out, but their children are still visited. The list
     * can therefore hold items whose parent id is not itself in the list.
     */
    protected void initList(String parent,int seqno,Element root,List list,boolean allflag){
        ProgItem theOne=new ProgItem(parent,seqno,root);
        boolean valid=(theOne.progid!=null && !theOne.progid.trim().equals(""));
        if(allflag)
            valid=valid || (theOne.title!=null && !theOne.title.trim().equals(""));
        if(valid){
            list.add(theOne);
        }
        seqno=0;
        NodeList childnodes=root.getChildNodes();
        for(int i=0;i<childnodes.getLength();i++){
            Node node=childnodes.item(i);
            int nodetype=node.getNodeType();
            String nodename=node.getNodeName();
            if(nodetype==Node.ELEMENT_NODE){
                if(nodename.equals("item")){
                    Element element=(Element)node;
                    initList(theOne.id,seqno++,element,list,allflag);
                }
            }
        }
    }
    /**
     * The statement is bound to the group id once; progid and the four flags are rebound for each
     * row.
     */
    public int insert(Connection connection)throws Exception{
        KnSQL knsql=new KnSQL(this);
        knsql.append("insert into tgp(groupid,progid,insertflag,updateflag,deleteflag,retrieveflag) ");
        knsql.append("values(?groupid,?progid,?insertflag,?updateflag,?deleteflag,?retrieveflag)");
        knsql.setParameter("groupid",getGroup());
        //initial result
        int result=delete(connection);        
        DocumentBuilderFactory documentbuilderfactory=null;
        DocumentBuilder documentbuilder=null;
        // With blank or null xmltext, no rows are written, so after the delete above the group is
        // left with no tgp rows.
        if(getXmltext()!=null && !getXmltext().trim().equals("")){
            documentbuilderfactory=DOMReader.getDocumentBuilderFactory();
            documentbuilderfactory.setNamespaceAware(true);
            try {
                documentbuilder=documentbuilderfactory.newDocumentBuilder();
            }catch(Exception ex){
                throw new org.xml.sax.SAXException("Error creating document builder",ex);
            }
            StringBuffer buf=new StringBuffer();
            // The declaration names the same encoding used to turn the text into bytes, so the
            // parser decodes the bytes the way they were encoded. The text must not carry its own
            // XML declaration, because XML allows one only at the very start.
            buf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
            buf.append(getXmltext());
            InputStream ins=new ByteArrayInputStream(buf.toString().getBytes(GlobalVariable.getEncoding()));        
            Document doc=documentbuilder.parse(ins);
            Element root=doc.getDocumentElement();
            // The TreeMap makes the rows be inserted in ascending progid order.
            Map map=getMap(root);
            if(!map.isEmpty()){
                Iterator it=map.keySet().iterator();
                while(it.hasNext()){
                    String pid=(String)it.next();
                    ProgItem item=(ProgItem)map.get(pid);
                    if(item!=null){
                        knsql.setParameter("progid",item.progid);
                        // Flags are stored as "1" or "0".
                        knsql.setParameter("insertflag",item.insertflag?"1":"0");
                        knsql.setParameter("updateflag",item.updateflag?"1":"0");
                        knsql.setParameter("deleteflag",item.deleteflag?"1":"0");
                        knsql.setParameter("retrieveflag",item.retrieveflag?"1":"0");
                        result+=knsql.executeUpdate(connection);                                
                    }
                }
            }
            DOMSaver saver=new DOMSaver(this);
            saver.deleteDocument(getGroup(),connection);
            // The whole parsed tree is saved under the group id, not just the programs that made
            // it into the map.
            saver.saveDocument(getGroup(),doc,connection);
        }
        // contents is handled independently of xmltext. A builder is created here only if the
        // xmltext branch did not already make one.
        if(getContents()!=null && !getContents().trim().equals("")){
            if(documentbuilderfactory==null){
                documentbuilderfactory=DOMReader.getDocumentBuilderFactory();
                documentbuilderfactory.setNamespaceAware(true);
                try {
                    documentbuilder=documentbuilderfactory.newDocumentBuilder();
                }catch(Exception ex){
                    throw new org.xml.sax.SAXException("Error creating document builder",ex);
                }
            }
            StringBuffer buf=new StringBuffer();
            buf.append("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>");
            buf.append(getContents());
            InputStream ins=new ByteArrayInputStream(buf.toString().getBytes(GlobalVariable.getEncoding()));                
            Document doc=documentbuilder.parse(ins);
            Element root=doc.getDocumentElement();
            // allflag is true, so menu nodes that have a title but no itemname are logged too.
            List list=getList(root,true);
            System.out.println(list);
            if(!list.isEmpty()){
                // Every entry from this call shares one timestamp and gets seqno 1, 2, 3… in list
                // order.
                long stamp=System.currentTimeMillis();
                int seqno=0;
                DBAuditLogger logger=new DBAuditLogger();
                logger.setRelatable(this);
                Iterator it=list.iterator();
                while(it.hasNext()){
                    ProgItem item=(ProgItem)it.next();
                    if(item!=null){
                        String action=item.action;
                        logger.setOwner(global.getFsUser());
                        logger.setProcess(global.getFsProg());
                        logger.setAction(action);
                        // For example:
                        // group=TSOTEST,title=TFS003,progid=tfs003,insert=false,update=true,delete=true,retrieve=true.
                        logger.setContent("group="+getGroup()+","+item.toString());
                        logger.setTime(stamp);
                        logger.setLogging(false);
                        logger.setSeqno(++seqno);
                        result+=logger.execute(connection);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Sets up a GlobalBean with a program and a user, then sets only contents, so only the audit
     * branch of insert runs. Two sample items share id i0_0_1; the list is not keyed by id, so
     * both are logged.
     */
    public static void main(String[] args) {
        try {
            StringBuffer buf=new StringBuffer();
            buf.append("<item action=\"A\" id=\"i00\" text=\"TESTER Programs Listing\">\n");
            buf.append("	<item action=\"A\" text=\"MenuTree\" id=\"i0\">\n");
            buf.append("		<item action=\"A\" text=\"Sample Program\" id=\"i0_0\">\n");
            buf.append("			<item action=\"A\" text=\"TFS001\" id=\"i0_0_1\" itemname=\"tfs001\" insert=\"false\" update=\"false\" delete=\"false\" retrieve=\"false\"></item>\n");
            buf.append("			<item action=\"A\" text=\"TFS002\" id=\"i0_0_1\" itemname=\"tfs002\" insert=\"false\" update=\"false\" delete=\"false\" retrieve=\"false\"></item>\n");
            buf.append("			<item action=\"A\" text=\"TFS003\" id=\"i0_0_2\" itemname=\"tfs003\" insert=\"false\" update=\"true\" delete=\"true\" retrieve=\"true\"></item>\n");
            buf.append("			<item action=\"A\" text=\"TFS004\" id=\"i0_0_3\" itemname=\"tfs004\" insert=\"false\" update=\"true\" delete=\"true\" retrieve=\"true\"></item>\n");
            buf.append("		</item>\n");
            buf.append("	</item>\n");
            buf.append("</item>");
            System.out.println(buf);
            GroupData gd=new GroupData();
            GlobalBean gb=new GlobalBean();
            gb.setFsProg("tso001");
            gb.setFsVar("fsUser","tso");
            gd.init(gb);
            gd.setGroup("TSOTEST");
            gd.setContents(buf.toString());
            Connection connection=DBConnection.getConnection();
            int rows=gd.insert(connection);
            System.out.println("effected "+rows+" rows.");    
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * With no schema, only the superclass runs. Otherwise the three fields are copied by their
     * mapped names before the superclass does its own work.
     */
    public boolean obtain(BeanSchemaInterface bsi)throws Exception{
        if(bsi==null)
            return super.obtain(bsi);
        setGroup(bsi.getFieldByName(mapper("group")).asString());
        setXmltext(bsi.getFieldByName(mapper("xmltext")).asString());
        setContents(bsi.getFieldByName(mapper("contents")).asString());
        return super.obtain(bsi);
    }
    public void setContents(String newContents) {
        setMember("contents",newContents);
    }
    public void setGroup(String newGroup) {
        setMember("group", newGroup);
    }
    public void setXmltext(String newXmltext) {
        setMember("xmltext",newXmltext);
    }
    /**
     * Inner class, so each instance needs an enclosing GroupData. A missing attribute reads as ""
     * under DOM getAttribute, so a missing itemname makes the item invalid while a missing flag
     * leaves it true.
     */
    public class ProgItem{
        public String action=null;
        public String progid=null;
        public String title=null;
        public String id=null;
        public String parent=null;
        public int seqno=0;
        public boolean insertflag=true;
        public boolean updateflag=true;
        public boolean deleteflag=true;
        public boolean retrieveflag=true;
        public ProgItem(String parent,int seqno,Element root){
            super();
            this.parent=parent;
            this.seqno=seqno;
            id=root.getAttribute("id");
            action=root.getAttribute("action");
            progid=root.getAttribute("itemname");
            title=root.getAttribute("text");
            String flag=root.getAttribute("insert");
            // Only "false" in any letter case, or "0", clears a flag. For example, "FALSE" gives
            // false, while "no" or an empty value keeps true.
            if(flag!=null && (flag.equalsIgnoreCase("false") || flag.equals("0")))
                insertflag=false;
            flag=root.getAttribute("update");
            if(flag!=null && (flag.equalsIgnoreCase("false") || flag.equals("0")))
                updateflag=false;
            flag=root.getAttribute("delete");
            if(flag!=null && (flag.equalsIgnoreCase("false") || flag.equals("0")))
                deleteflag=false;
            flag=root.getAttribute("retrieve");
            if(flag!=null && (flag.equalsIgnoreCase("false") || flag.equals("0")))
                retrieveflag=false;            
        }
        /**
         * The flags are printed only for items that name a program.
         */
        public String toString(){
            StringBuffer buf=new StringBuffer();
            buf.append("title="+title);
            if(progid!=null && !progid.trim().equals("")){
                buf.append(",progid="+progid);
                buf.append(",insert="+insertflag);
                buf.append(",update="+updateflag);
                buf.append(",delete="+deleteflag);
                buf.append(",retrieve="+retrieveflag);
            }
            return buf.toString();
        }
    }
}
