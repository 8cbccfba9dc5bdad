/*
 * Runtime-retained, type-only annotation naming a class's creator.
 */
package com.fs.dev.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Creator of an annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CreateInfo {
	/**
	 * No element has a default, so each use must set all three.
	 */
	String author();
	String created();
	String email();
}
