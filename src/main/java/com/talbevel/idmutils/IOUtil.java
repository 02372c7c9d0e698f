/*
 * Copies an input stream to an output stream in 256-byte chunks until end of stream, closing
 * neither.
 */
package com.talbevel.idmutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[256];
		int c;

		while ((c = in.read(buffer)) != -1)
		{
			if (c > 0)
				out.write(buffer, 0, c);
		}
	}
}
