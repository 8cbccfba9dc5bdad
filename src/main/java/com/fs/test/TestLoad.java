/*
 * Holds an entry point whose main method takes arguments and does nothing.
 */
package com.fs.test;

public class TestLoad {
public static void main (String[] args) {
}
}
