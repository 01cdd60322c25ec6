/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package com.daltanor.phonecooler.model;

public enum EnumSettings {

}
