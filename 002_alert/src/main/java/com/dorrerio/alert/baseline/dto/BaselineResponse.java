/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.dorrerio.alert.baseline.dto;

public class BaselineResponse {
}
