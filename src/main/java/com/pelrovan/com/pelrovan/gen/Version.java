/*
 * Holds the library version and release label as public static mutable strings.
 */
package com.pelrovan.com.pelrovan.gen;

public class Version {
    public static String version="1.6";
    public static String release_date="94_4_22";
}
