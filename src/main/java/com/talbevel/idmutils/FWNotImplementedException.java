/*
 * Unchecked exception that carries only a message, for features not yet implemented.
 */
package com.talbevel.idmutils;

public class FWNotImplementedException
		extends RuntimeException
{
	private static final long serialVersionUID = -5274973723402872676L;

	public FWNotImplementedException(String message)
	{
		super(message);
	}
}
