/*
 * Declares five constants; valueOf lookups must match their lowercase spelling exactly.
 */
package com.dorrerio.alert.diagnostic;

public enum DiagnosticEnum {

	threaddump,
	heapdump,
	tcpdump,
	jfr,
	cpuprofiling;
}
