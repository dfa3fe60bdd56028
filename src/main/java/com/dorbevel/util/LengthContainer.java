package com.dorbevel.util;

import java.io.IOException;

/**
 * A container providing the length for a given id.
 */
public interface LengthContainer
{
	/**
	 * Declared to throw IOException, so finding a length may need I/O.
	 */
	public long getLength (String id) throws IOException;
}
