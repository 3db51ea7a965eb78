/*
 * Application exception whose message-taking constructors increment one shared static counter and
 * log the message, prefixed with that number, at level 3 through LogWriter.
 */
package com.selsafen;

import com.selsafen.util.LogWriter;

public class GvtException extends Exception
{
	private static int id = 0;
    private Exception originalException;
    
	public GvtException(String desc)
	{
		super(desc);
		id++;
		LogWriter.getInstance().log("<" + id + "> " + desc,3);
	}

	public GvtException(Exception e)
	{
		super(e.getMessage());
        originalException = e;
		id++;
		LogWriter.getInstance().log("<" + id + "> " + e.getMessage(),3);
	}

	public GvtException(Throwable e)
	{
		super(e.toString());
		id++;
		LogWriter.getInstance().log("<" + id + "> " + e.getMessage(),3);
	}

	public GvtException() {}

	public int getId()
	{
		// Returns the current shared counter, not the number this instance was logged with.
		return id;
	}
    
}
