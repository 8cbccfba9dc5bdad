package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps ExecuteBean to its data class com.fs.bean.ExecuteData.
 */
public class ExecuteBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming ExecuteData means changing this text too.
        mapClass("com.fs.bean.ExecuteData");
    }
}
