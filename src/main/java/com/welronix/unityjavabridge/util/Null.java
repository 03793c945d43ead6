package com.welronix.unityjavabridge.util;

/**
 * Sentinel stored in place of a null value; {@link Dictionary#get(Object)} returns {@code null} for it.
 */
public class Null {
	/**
	 * The only instance; compare with == since equals is not overridden.
	 */
	public static final Null NULL = new Null();
	
	private Null()
	{
		// Nothing here.  This is just a sentinel class.
	}
}
