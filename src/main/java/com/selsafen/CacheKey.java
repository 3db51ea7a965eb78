/*
 * Makes a hash key from a command string and its parameter array, comparing the command, the array
 * length and each parameter in order. Every parameter must be non-null, because hashCode and
 * equals are called on each one.
 */
package com.selsafen;

public class CacheKey
{
	public String command;
	public Object[] params;
	private int hashcode;

	public CacheKey(String p_command, Object[] p_param)
	{
		this.command = p_command;
		this.params = p_param;
		// The hash is a sum, so the same parameters in a different order hash alike, but equals
		// still tells them apart.
		hashcode = command.hashCode();
		for (int i=0;i<params.length;i++)
		{
			hashcode += params[i].hashCode();
		}
	}

	public int hashCode()
	{
		return hashcode;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof CacheKey))
			return false;

		CacheKey otherKey = (CacheKey)other;
		if (! this.command.equals(otherKey.command))
		{
			return false;
		}

		if (this.params.length != otherKey.params.length)
		{
			return false;
		}

		for (int i=0;i<this.params.length;i++)
		{
			if (! this.params[i].equals(otherKey.params[i]))
			{
				return false;
			}
		}

		return true;
	}
}
