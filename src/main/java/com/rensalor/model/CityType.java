/*
 * The city table stores these by ordinal, so their order fixes the values: CURRENT 0, OTHER 1,
 * NONE 2.
 */
package com.rensalor.model;

public enum CityType{CURRENT,OTHER,NONE}
