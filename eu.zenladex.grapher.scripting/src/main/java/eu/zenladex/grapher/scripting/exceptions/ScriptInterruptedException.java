/*
 * Unchecked signal used to stop script calls once an interrupt is requested.
 */
package eu.zenladex.grapher.scripting.exceptions;

public class ScriptInterruptedException extends RuntimeException {

	private static final long serialVersionUID = 7519489656978845030L;
	
	
}
