/*
 * Builds identifier strings in two forms: a decimal concatenation of random numbers, a host hash
 * and the clock re-encoded as dash-grouped hex, or four fixed-width hex fields. Both forms read
 * the host hash computed once at class load.
 */
package com.talbevel.idmutils;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class GUIDGenerator
{
	private static int hostID;
	private static Random random = new Random();
	/**
	 * Runs once at class load; if the local host can't be resolved or the lookup isn't permitted,
	 * a fixed fallback value is used.
	 */
	static
	{
		try
		{
			InetAddress inet = InetAddress.getLocalHost();
			hostID = inet.hashCode();
		}
		catch ( UnknownHostException uhe )
		{
			hostID = 127001;
		}
		catch ( SecurityException se )
		{
			hostID = 127001;
		}
	}

	/**
	 * @return hex String split into groups of 8 characters by dashes
	 */
	public static String getGUID()
	{
		String raw = genGUID();
		StringBuffer sb = new StringBuffer();
		int j = raw.length();
		// Puts a dash after each full group except the last, so 20 hex digits come out as 8-8-4
		// with no trailing dash.
		for ( int i=0; i<raw.length(); i+=8 )
		{
			if ( i+8 < j )
			{
				sb.append( raw.substring(i, i+8) );
				sb.append("-");
			}
			else
				sb.append( raw.substring(i, j) );
		}
		return sb.toString();
	}

	private static String genGUID()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( Math.round(Math.random() * Integer.MAX_VALUE) );
		sb.append( Math.abs(hostID) );
		sb.append( System.currentTimeMillis() );
		sb.append( Math.round(Math.random() * Short.MAX_VALUE) );
		// The appended parts form one decimal number that BigInteger re-encodes in base 16, so the
		// length varies with each part's digit count.
		return new BigInteger(sb.toString()).toString(16);
	}

	public static String getGUID(Object object)
	{
		StringBuffer sb = new StringBuffer();
		// time
		sb.append( hexFormat( (int)System.currentTimeMillis() & ~0 ) );
		sb.append("-");
		// host
		sb.append( hexFormat( Math.abs(hostID) ) );
		sb.append("-");
		// object hash
		sb.append( hexFormat( System.identityHashCode(object) ) );
		sb.append("-");
		// random number
		sb.append( hexFormat( random.nextInt() ) );
		return sb.toString();
	}

	private static String hexFormat(int integer)
	{
		String s = Integer.toHexString(integer);
		int length = 8;
		StringBuffer tmpBuffer = new StringBuffer(8);
		// Left-pads to eight digits, e.g. 255 gives 000000ff; negative ints already give eight
		// digits.
		if (s.length() < length)
		{
			for (int j = 0; j < length - s.length(); j++)
			{
				tmpBuffer.append('0');
			}
		}
		tmpBuffer.append(s);
		return tmpBuffer.toString();
	}

	public static void main(String[] args)
	{
		for (int i=0; i<10; i++)
		{
			System.out.println( getGUID() );
			System.out.println( getGUID( new GUIDGenerator() ) );
		}
	}
}
