package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps EntityBean to its data class com.fs.bean.EntityData.
 */
public class EntityBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming EntityData means changing this text too.
        mapClass("com.fs.bean.EntityData");
    }
}
