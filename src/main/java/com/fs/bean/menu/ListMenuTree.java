/*
 * Builds a menu tree whose items are ListMenuItem objects and renders it as nested HTML lists
 * inside a UL of class dropdown. The createMenuItem overloads are the item factory, and each item
 * they make is bound to this tree as owner. main is a command-line driver: it collects options,
 * opens a database connection when a section is named, and loads a favourites file. It then loads
 * the XML menu files with the group filters, or builds a fixed sample tree when no XML file is
 * given. Finally it saves the tree as XML and writes an HTML page around transform's output.
 */
package com.fs.bean.menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Element;

public class ListMenuTree extends MenuTree {
/**
 * ListMenuTree constructor comment.
 */
public ListMenuTree() {
  super();
}
/**
 * ListMenuTree constructor comment.
 * @param root Element
 */
public ListMenuTree(Element root) {
  super(root);
}
/**
 * ListMenuTree constructor comment.
 * @param description java.lang.String
 */
public ListMenuTree(String description) {
  super(description);
}
/**
 * main entrypoint - starts the part when it is run as an application
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
  try {
    if (args.length > 0) {
      String title = "Program Listing";
      String htmlfile = null;  
      String outfile = null;
      String favorfile = null;
      Vector flist = new Vector();
      Vector glist = new Vector();
      ListMenuTree tree = new ListMenuTree();
      // A PermitItemReader is the default permit source; a -prm class name replaces it.
      tree.setPermitItemInterface(new PermitItemReader());
      tree.setFurnished(true);
      // All options are read before anything is loaded, so their order does not matter; repeated
      // -xml or -g options add to a list, while other repeated options keep the last value.
      for (int i = 0, isz = args.length; i < isz; i++) {
        String para = args[i];
        if (para.equalsIgnoreCase("-xml")) {
          if (args.length > i + 1) {
            flist.addElement(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-html")) {
          if (args.length > i + 1) {
            htmlfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-favor")) {
          if (args.length > i + 1) {
            favorfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-s")) {
          if (args.length > i + 1) {
            outfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-u")) {
          if (args.length > i + 1) {
            tree.setUser(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-g")) {
          if (args.length > i + 1) {
            glist.addElement(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-title")) {
          if (args.length > i + 1) {
            title = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-ms")) {
          if (args.length > i + 1) {
            tree.setSection(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-prm")) {
          if (args.length > i + 1) {
            tree.setPermitItemInterface(args[i + 1]);
          }
        } else if (para.equalsIgnoreCase("-mnu")) {
          if (args.length > i + 1) {
            tree.setMenuInitializerInterface(args[i + 1]);
          }
        }
      }
      // A -ms section is turned into a database connection held by the tree before loading starts.
      if (tree.getSection() != null) {
        tree.setConnection(getNewConnection(tree.getSection()));
      }
      // The favourites file is loaded first, for the user given by -u; a missing file is skipped
      // silently.
      if (favorfile != null) {
        File mf = new File(favorfile);
        if (mf.exists()) {
          FileInputStream fin = new FileInputStream(mf);
          tree.load(fin, tree.getUser());
        }
      }
      if (flist.size() > 0) {
        Vector ilist = new Vector();
        // Group names from -g are passed as an array; with none given it is empty, not null.
        String[] groups =  new String[glist.size()];
        glist.toArray(groups);
        for (int i = 0, isz = flist.size(); i < isz; i++) {
          String xmlfile = (String) flist.elementAt(i);
          File file = new File(xmlfile);
          // Missing XML files are skipped, so the stream array may be shorter than the -xml list,
          // or empty.
          if (file.exists()) {
            ilist.addElement(new FileInputStream(file));
          }
        }
        InputStream[] is = new InputStream[ilist.size()];
        ilist.toArray(is);
        // All opened streams are loaded in one call together with the title and the group names.
        tree.load(is, title, groups);
      } else {
        // Without -xml files a fixed sample tree is built: AAAA holds two programs and a nested
        // NNN branch, followed by two top-level programs.
        MenuItemInterface it1 = tree.addItem(tree.createMenuItem("AAAA"));
        it1.addItem(tree.createMenuItem("MMM", "prg001"));
        it1.addItem(tree.createMenuItem("OOO", "prg005"));
        MenuItemInterface it2 = it1.addItem(tree.createMenuItem("NNN"));
        MenuItemInterface it3 = it2.addItem(tree.createMenuItem("PPP", "prg002"));
        it3.addItem(tree.createMenuItem("QQQ", "prg006"));
        tree.addItem(tree.createMenuItem("BBBB", "prg003"));
        tree.addItem(tree.createMenuItem("CCCC", "prg004"));
      }
      // The XML save runs before the HTML output, so both reflect the same tree.
      if (outfile != null) {
        tree.save(outfile);
      }
      if (htmlfile != null) {
        System.out.println("saving as ".concat(htmlfile));
        FileOutputStream fout = new FileOutputStream(htmlfile);
        PrintWriter out = new PrintWriter(fout);
        // The page wraps transform's output; selectedClick is defined empty because leaf items
        // written by ListMenuItem call it from onclick.
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Menu Tree</title>");
        out.println("<link rel=\"STYLESHEET\" type=\"text/css\" href=\"../CSS/fstree.css\">");
        out.println("<script>");
        out.println("function itemDoubleClick(src) {");
        out.println("}");
        out.println("function selectedClick(src) {");
        out.println("}");
        out.println("</script>");
        out.println("</head>");
        out.println("<body style=\"background-color: #E7EFFF;\">");
        out.println("<div id=\"treeboxbox_tree\" style=\"width:100%;height:100%;background-color: #E7EFFF;border :1px solid Silver; overflow:auto;\">");
        tree.transform(out);
        out.println("</div>");
        out.println("</body>");
        out.println("</html>");
        // The PrintWriter is closed first so its buffer is flushed before the file stream closes.
        out.close();
        fout.close();
      }
    } else {
      System.out.println("USAGE : " + ListMenuTree.class);
      System.out.println("\t-xml xml menu file");
      System.out.println("\t-html out put to html file");
      System.out.println("\t-s save xml tree to file");
      System.out.println("\t-ms main section to data base connection");
      System.out.println("\t-u user");
      System.out.println("\t-g group name");
      System.out.println("\t-prm permit interface class");
      System.out.println("\t-mnu menu initializer interface");
      System.out.println("\t-title title");
      System.out.println("\t-favor favourite");
    }
  } catch (Exception ex) {
    ex.printStackTrace();
  }
}
/**
 * Returns menu item without root.
 */
public MenuItemInterface createMenuItem() {
  // Every factory returns a ListMenuItem owned by this tree, so items get ListMenuItem's LI/A
  // rendering and can reach the tree to compose their URL.
  return new ListMenuItem(this);
}
/**
 * Returns menu item with root.
 */
public MenuItemInterface createMenuItem(Element root) {
  return new ListMenuItem(this, root);
}
/**
 * Returns menu item with root and itemname.
 */
public MenuItemInterface createMenuItem(Element root, String itemname) {
  return new ListMenuItem(this, root, itemname);
}
/**
 * Returns menu item with description.
 */
public MenuItemInterface createMenuItem(String description) {
  return new ListMenuItem(this, description);
}
/**
 * Returns menu item with description and itemname.
 */
public MenuItemInterface createMenuItem(String description, String itemname) {
  return new ListMenuItem(this, description, itemname);
}
/**
 * Write out HTML 
 */
public void transform(Writer out) throws IOException {
  // A null writer produces no output.
  if (out == null) return;
  out.write("<UL ");
  // The id attribute is written only when the tag id has non-blank text; otherwise the UL carries
  // just the class.
  out.write(getTagid() != null && getTagid().trim().length() > 0 ? "id=\"".concat(getTagid()).concat("\"") : "");
  out.write(" class=\"dropdown\">");out.write(LF);
  // The root's content is written between the opening and closing UL tags.
  getRoot().transform(out);
  out.write("</UL>"); out.write(LF);
}
}
