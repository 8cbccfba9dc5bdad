package com.fs.bean.menu;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ListMenuItem extends MenuItem {
/**
 * ListMenuItem constructor comment.
 */
public ListMenuItem() {
  super();
}
/**
 * ListMenuItem constructor comment.
 * @param owner MenuTree
 */
public ListMenuItem(MenuTree owner) {
  super(owner);
}
/**
 * ListMenuItem constructor comment.
 * @param owner MenuTree
 * @param description java.lang.String
 */
public ListMenuItem(MenuTree owner, String description) {
  super(owner, description);
}
/**
 * ListMenuItem constructor comment.
 * @param owner MenuTree
 * @param description java.lang.String
 * @param itemname java.lang.String
 */
public ListMenuItem(MenuTree owner, String description, String itemname) {
  super(owner, description, itemname);
}
/**
 * ListMenuItem constructor comment.
 * @param owner MenuTree
 * @param root Element
 */
public ListMenuItem(MenuTree owner, Element root) {
  super(owner, root);
}
/**
 * ListMenuItem constructor comment.
 * @param owner MenuTree
 * @param root Element
 * @param ptag java.lang.String
 */
public ListMenuItem(MenuTree owner, Element root, String ptag) {
  super(owner, root, ptag);
}
/**
 * ListMenuItem constructor comment.
 * @param description java.lang.String
 */
public ListMenuItem(String description) {
  super(description);
}
/**
 * ListMenuItem constructor comment.
 * @param description java.lang.String
 * @param itemname java.lang.String
 */
public ListMenuItem(String description, String itemname) {
  super(description, itemname);
}
/**
 * ListMenuItem constructor comment.
 * @param root Element
 */
public ListMenuItem(Element root) {
  super(root);
}
/**
 * ListMenuItem constructor comment.
 * @param root Element
 * @param ptag java.lang.String
 */
public ListMenuItem(Element root, String ptag) {
  super(root, ptag);
}
/**
 * Write out HTML 
 */
public void transform(Writer out, int level) throws IOException {
  addblank(out, level); out.write("<LI>"); out.write(LF);
  addblank(out, level+1); out.write("<A href=\"#\"");
  if (isLeap()) {
    out.write(" onclick=\"selectedClick(this)\" ");
  }
  if (getTitle() != null && !getTitle().equals("")) {
    out.write(" title=\""); out.write(getTitle()); out.write("\" ");
  }
  if (getItemname() != null && getItemname().length() > 0) {
    out.write(" pid=\""); out.write(getItemname()); out.write("\"");
  }
  if (getGroup() != null && getGroup().length() > 0) {
    out.write(" group=\""); out.write(getGroup()); out.write("\"");
  }
  if (getRole() != null && getRole().length() > 0) {
    out.write(" role=\""); out.write(getRole()); out.write("\"");
  }
  if (getURL() != null && !getURL().trim().equals("")) {
    out.write(" url=\""); out.write(getURL()); out.write("\"");
  } else if (isLeap() && getMenuTree() != null) {
      String aURL = getMenuTree().compose(this, null, getMenuTree().getQualifier());
      if (aURL != null && !aURL.trim().equals("")) {
          out.write(" url=\""); out.write(aURL); out.write("\"");
          setURL(aURL);
      }
  }
  // Permission and parameter attributes are written only for leaf items. Their order follows the
  // permits map's key order.
  if (isLeap()) {
    Iterator it = getPermits().keySet().iterator();
    while (it.hasNext()) {
      String action = (String) it.next();
      Object permit = getPermits().get(action);
      out.write(" "); out.write(action); out.write("=\""); out.write(String.valueOf(permit)); out.write("\"");
    }
    if (getParameters() != null && getParameters().length() > 0) {
      out.write(" parameters=\""); out.write(getParameters()); out.write("\"");
    }
  }
  out.write(">"); out.write(getDescription()); out.write("</A>"); out.write(LF);
  if (getItems() != null && getItems().size() > 0) {
    addblank(out, level+1); out.write("<UL class=\"sub_menu\">"); out.write(LF);
    for (int i = 0, isz = getItems().size(); i < isz; i++) {
      MenuItemInterface item = (MenuItemInterface) getItems().elementAt(i);
      // Children are written two levels deeper, one level past the enclosing UL. Null entries are
      // skipped.
      if (item != null) {item.transform(out, level+2);}
    }
    addblank(out, level+1); out.write("</UL>"); out.write(LF);
  }
  addblank(out, level); out.write("</LI>"); out.write(LF);
}
}
