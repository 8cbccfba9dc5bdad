package com.fs.bean.lookup;

import com.fs.bean.gener.BeanMap;

/**
 * Maps BeanCustomLookup to its data class com.fs.bean.lookup.BeanDataLookup.
 */
public class BeanCustomLookupMapper extends BeanMap {

    protected void initialize() {
        // The data class is in the lookup package, not in com.fs.bean.
        mapClass("com.fs.bean.lookup.BeanDataLookup");
    }
}
