package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps XMLBean to its data class com.fs.bean.XMLData.
 */
public class XMLBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming XMLData means changing this text too.
        mapClass("com.fs.bean.XMLData");
    }
}
