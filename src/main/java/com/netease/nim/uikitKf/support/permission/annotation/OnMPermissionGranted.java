/*
 * Kept at runtime for MPermission's reflective lookup. The marked method takes no arguments and
 * also runs straight from request() when nothing is missing.
 */
package com.netease.nim.uikitKf.support.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method MPermission calls when the request with this code ends with every permission granted.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionGranted {
    int value();
}
