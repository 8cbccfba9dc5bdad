package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps SignonBean to its data class com.fs.bean.SignonData.
 */
public class SignonBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming SignonData means changing this text too.
        mapClass("com.fs.bean.SignonData");
    }
}
