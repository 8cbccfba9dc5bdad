package com.fs.dev.util;

/**
 * web browser enumeration.
 *
 */
public enum Browser
{
    // all type(s) of browser

    CHROME,
    /**
     * fixed list of browser types.
     */
    FIREFOX,
    MSIE,
    OPERA,
    SAFARI,
    EDGE,
    UNKNOWN;
}
