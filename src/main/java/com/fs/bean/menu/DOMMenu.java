/*
 * Adds one program entry to an XML menu document held as a DOM tree, reading and writing the
 * document through one lazily created DOMWriter. The document is loaded once into the doc field,
 * either by open() or by the first process call. Later process calls reuse it and do not read
 * their input stream. process(InputStream, OutputStream) finds or creates the group element,
 * rejects a program id already present as an itemname, appends a new item with derived id and
 * permission flags, and writes the tree if an output stream is given. The String overloads chain
 * to it and then save through saveAs.
 */
package com.fs.bean.menu;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMMenu extends VersionAdapter implements Serializable {
  /**
   * Path of the source menu file; open(), process() and process(String) read from it.
   */
  private String filename = null;
  private Document doc = null;
  /**
   * Program id, program name and group text for the entry to add; process adds nothing unless both
   * progid and progname are set.
   */
  private String progid = null;
  private String progname = null;
  private String groupname = null;
  /**
   * Permission flags copied as "true"/"false" strings onto the new item's insert, update, delete,
   * retrieve and alls attributes; all start as true.
   */
  private boolean insert = true;
  private boolean update = true;
  private boolean delete = true;
  private boolean retrieve = true;
  private boolean alls = true;
  /**
   * One writer is shared by loading and saving; each write first replaces its output stream.
   */
  private DOMWriter writer = null;

public DOMMenu() {
  super();
}
/**
 * main entrypoint - starts the part when it is run as an application
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
  try {
    // Each flag takes the following argument as its value; that value is also examined as a flag
    // on the next pass, so a value spelled like a flag is read as one.
    if (args.length > 0) {
      String asfile = null;
      DOMMenu f = new DOMMenu();
      for (int i = 0, isz = args.length; i < isz; i++) {
        String para = args[i];
        if (para.equalsIgnoreCase("-f")) {
          if (args.length > i + 1) {
            f.setFilename(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-s")) {
          if (args.length > i + 1) {
            asfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-id")) {
          if (args.length > i + 1) {
            f.setProgid(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-n")) {
          if (args.length > i + 1) {
            f.setProgname(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-g")) {
          if (args.length > i + 1) {
            f.setGroupname(args[i + 1]);
          }
        }
      }
      // Without -s nothing is loaded or written; with it, process(String) reads the -f file, adds
      // the entry and saves to the -s path.
      if (asfile != null) {
        f.process(asfile);
      }
    } else {
      System.out.println("USAGE : " + DOMMenu.class);
      System.out.println("-f file-name");
      System.out.println("-s save as");
    }
  } catch (Exception ex) {
    ex.printStackTrace();
  }
}

protected void finalize() throws Throwable {
    filename = null;
    doc = null;
    progid = null;
    progname = null;
    groupname = null;
    writer = null;
    super.finalize();
}

protected Document loadXML(InputStream is) throws Exception {
    // Parsing goes through the same writer instance that is later used for output.
    return getWriter().loadXML(is);
}

public String fetchVersion(){
	// Appends this class's revision line to the version text collected by the superclass.
	return super.fetchVersion() 
	+ DOMMenu.class + "=$Revision: 1.2 $\n";
}

/**
 * Depth-first, pre-order search: the element itself is tested before its children, and the first
 * match in document order is returned, or null when nothing matches or root is null. atrValue must
 * not be null because equals is called on it.
 */
public Element findElement(Element root, String atrName, String atrValue) {
  if (root == null) {
    return null;
  }
  Element result = null;
  {
    String value = root.getAttribute(atrName);
    if (atrValue.equals(value)) {
      return root;
    }
  }
  NodeList list = root.getChildNodes();
  for (int i = 0, isz = list.getLength(); i < isz; i++) {
    Node node = list.item(i);
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      result = findElement((Element) node, atrName, atrValue);
      if (result != null) {
        return result;
      }
    }
  }
  return result;
}
/**
 * @return java.lang.String
 */
public String getFilename() {
  return filename;
}
/**
 * @return java.lang.String
 */
public String getGroupname() {
  return groupname;
}

/**
 * Get the Id max.
 * @param root menu tree root
 */
public int getId(Element root) {
  // Returns a number larger than every numeric suffix after the last underscore among the direct
  // child elements' ids, and at least the count of child elements. Example: children i0_0 and i0_5
  // give maxid 0 then 1, then 5 then 6, so 6.
  int maxid = 0;
  NodeList list = root.getChildNodes();
  for (int i = 0, isz = list.getLength(); i < isz; i++) {
    Node node = list.item(i);
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      Element e = (Element) node;
      String id = e.getAttribute("id");
      if (id != null) {
        int idx = id.lastIndexOf("_");
        // idx > 0 needs text before the underscore; ids without one, and suffixes that are not
        // integers, are skipped but still counted by the increment below.
        if (idx > 0) {
          String val = id.substring(idx+1);
          try {
            int curid = Integer.parseInt(val);
            if (curid > maxid) {
              maxid = curid;
            }
          } catch (Exception e1) {}
        }
      }
      // Incremented for every element child, so after this step maxid exceeds each suffix seen so
      // far.
      maxid++;
    }
  }
  return maxid;
}

/**
 * @return java.lang.String
 */
public String getProgid() {
  return progid;
}
/**
 * @return java.lang.String
 */
public String getProgname() {
  return progname;
}
/**
 * @return com.fs.dom.DOMWriter
 */
public DOMWriter getWriter() {
  // Created on first use and kept for all later loads and writes.
  if (writer == null) {
    writer = new DOMWriter();
  }
  return writer;
}
/**
 * @return boolean
 */
public boolean isAlls() {
  return alls;
}
/**
 * @return boolean
 */
public boolean isDelete() {
  return delete;
}
/**
 * @return boolean
 */
public boolean isInsert() {
  return insert;
}
/**
 * @return boolean
 */
public boolean isRetrieve() {
  return retrieve;
}
/**
 * @return boolean
 */
public boolean isUpdate() {
  return update;
}

public void open() throws Exception {
  // Loads the file into doc so that later process calls reuse it instead of reading their input.
  doc = loadXML(new FileInputStream(getFilename()));
}

public void process() throws Exception {
  OutputStream output = null;
  // The file stream is opened even when doc is already loaded, and is then ignored by process. A
  // null output leaves the change in memory only.
  process(new FileInputStream(getFilename()), output);
}

public void process(InputStream input) throws Exception {
  OutputStream output = null;
  process(input, output);
}

public void process(InputStream input, OutputStream output) throws Exception {
  // Only the first load counts; once doc is set, later input streams are not read.
  if (doc == null) {
    doc = loadXML(input);
  }
  if (doc != null) {
    // Without both id and name the document is left unchanged, but it is still written when an
    // output stream is given.
    if (getProgid() != null && getProgname() != null) {
	Element ge = null;
	// check group
	if (getGroupname() != null) {
	  // The group is searched by its text attribute anywhere in the tree, including nested items.
	  ge = findElement(doc.getDocumentElement(), "text", getGroupname());
	}
	// check existence
	Element elm = findElement(doc.getDocumentElement(), "itemname", getProgid());
	if (elm != null) {
	  throw new Exception(getProgname().concat("(").concat(getProgid()).concat(") is already existed"));
	}
	// A group that is not found is created as a new top-level item under the document element.
	if (ge == null) {
	  ge = doc.createElement("item");
	  doc.getDocumentElement().appendChild(ge);
	  ge.setAttribute("text", getGroupname());
	}
	// The group's id is recomputed from its parent here even when the group already existed.
	Element pge = (Element) ge.getParentNode();
	// set group id
	{
	  // Example: a parent with id i0_2 whose children are i0_2_0 and a new group without id gives
	  // getId 2 (0 then 1, then the idless child adds 1), so the group id becomes i0_2_2.
	  int gmaxid = getId(pge);
	  String gid = pge.getAttribute("id");
	  if (gid != null && gid.length() > 0) {
            ge.setAttribute("id", gid.concat("_").concat(String.valueOf(gmaxid)));
	  } else {
            // A parent without an id gives the prefix i0_.
            ge.setAttribute("id", "i0_".concat(String.valueOf(gmaxid)));
          }
	}
	// The item is appended before its id is derived, so getId counts it; in a group with no other
	// child elements the first item gets suffix 1.
	elm = doc.createElement("item");
	ge.appendChild(elm);
	// set element id
	{
	  int pmaxid = getId(ge);
	  String pid = ge.getAttribute("id");
	  if (pid != null && pid.length() > 0) {
            elm.setAttribute("id", pid.concat("_").concat(String.valueOf(pmaxid)));
	  } else {
            elm.setAttribute("id", "i0_".concat(String.valueOf(pmaxid)));
          }
	}
	// set item parameters
	elm.setAttribute("text", getProgname());
	elm.setAttribute("itemname", getProgid());
	elm.setAttribute("insert", String.valueOf(isInsert()));
	elm.setAttribute("update", String.valueOf(isUpdate()));
	elm.setAttribute("delete", String.valueOf(isDelete()));
	elm.setAttribute("retrieve", String.valueOf(isRetrieve()));
	elm.setAttribute("alls", String.valueOf(isAlls()));
    }
    // Writing happens only when a stream is given; the String overloads pass null here and save
    // through saveAs instead.
    if (output != null) {
      getWriter().setOutputStream(output);
      getWriter().write(doc);
    }
  }
}

public void process(InputStream input, String outfile) throws Exception {
  // Adds the entry in memory, then writes the whole document to outfile.
  process(input);
  saveAs(outfile);
}

public void process(String outfile) throws Exception {
  process(new FileInputStream(getFilename()), outfile);
}

public void saveAs(String asfilename) throws Exception {
  // saveAs needs a loaded document, which only open() or a process call sets.
  if (doc == null) {
    throw new Exception("Document is null");
  }
  System.out.println("save as ".concat(asfilename));
  // A new file stream replaces the writer's output before the write.
  getWriter().setOutputStream(new FileOutputStream(asfilename));
  getWriter().write(doc);
}
/**
 * @param alls boolean
 */
public void setAlls(boolean alls) {
  this.alls = alls;
}
/**
 * @param delete boolean
 */
public void setDelete(boolean delete) {
  this.delete = delete;
}
/**
 * @param newFilename java.lang.String
 */
public void setFilename(java.lang.String newFilename) {
  filename = newFilename;
}
/**
 * @param newGroupname java.lang.String
 */
public void setGroupname(java.lang.String newGroupname) {
  groupname = newGroupname;
}
/**
 * @param insert boolean
 */
public void setInsert(boolean insert) {
  this.insert = insert;
}
/**
 * @param newProgid java.lang.String
 */
public void setProgid(java.lang.String newProgid) {
  progid = newProgid;
}
/**
 * @param newProgname java.lang.String
 */
public void setProgname(java.lang.String newProgname) {
  progname = newProgname;
}
/**
 * @param retrieve boolean
 */
public void setRetrieve(boolean retrieve) {
  this.retrieve = retrieve;
}
/**
 * @param update boolean
 */
public void setUpdate(boolean update) {
  this.update = update;
}
}
