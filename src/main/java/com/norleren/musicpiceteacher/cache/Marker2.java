/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package com.norleren.musicpiceteacher.cache;

public class Marker2 {

}
