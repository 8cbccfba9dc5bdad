package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps AuthorityBean to its data class com.fs.bean.AuthorityData.
 */
public class AuthorityBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming AuthorityData means changing this text too.
        mapClass("com.fs.bean.AuthorityData");
    }
}
