/*
 * Request kinds; their ordinal is passed as the integer request type.
 */
package com.rensalor.request;

public enum RequestType {

	GET_WEATHER
	
}
