package com.fs.bean;

import com.fs.bean.gener.BeanMap;

/**
 * Maps ExampleBean to its data class com.fs.bean.ExampleData.
 */
public class ExampleBeanMapper extends BeanMap {

    protected void initialize() {
        // The class is named by a string, so renaming ExampleData means changing this text too.
        mapClass("com.fs.bean.ExampleData");
    }
}
