package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps TreeBean to its data class com.fs.bean.TreeData.
 */
public class TreeBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming TreeData means changing this text too.
        mapClass("com.fs.bean.TreeData");
    }
}
