package com.fs.dev.util;

/**
 * operating system enumeration.
 *
 */
public enum OS
{
    // all type(s) of OS

    AIX,
    /**
     * fixed list of operating system types.
     */
    ANDROID,
    IOS,
    LINUX,
    MAC,
    WINDOWS,
    UNKNOWN;
}
