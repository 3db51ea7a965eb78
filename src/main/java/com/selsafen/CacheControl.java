/*
 * Keeps a process-wide cache of objects keyed by CacheKey, with each entry expiring one minute
 * after it is stored. Alongside it, an index maps a class name to the keys stored under that name,
 * so all of one class's entries can be dropped together. add writes both maps, and get evicts an
 * expired entry lazily when it is read. limpaClasse removes every key indexed for a class and then
 * that class's index.
 */
package com.selsafen;

import java.util.Hashtable;
import java.util.Vector;

public class CacheControl
{
	private static Hashtable cache = new Hashtable();
	private static Hashtable classCache = new Hashtable();

	private long time;
	private Object obj;

	public CacheControl(Object obj)
	{
		this.obj = obj;
		// time holds an absolute deadline: an entry stored at t milliseconds is served until the
		// clock passes t + 60000.
		this.time = System.currentTimeMillis() + (1000 * 60); //1 minuto de TTL
	}

	public static synchronized void add(CacheKey key, Object obj, String className)
	{
		cache.put(key, new CacheControl(obj));

		Vector vec = (Vector) CacheControl.classCache.get(className);
		if (vec == null)
			vec = new Vector();
		// A key cached again after expiry is indexed once.
		if (!vec.contains(key))
			vec.addElement(key);
		CacheControl.classCache.put(className, vec);
	}
	public static Object get(CacheKey key)
	{
		CacheControl row = (CacheControl) CacheControl.cache.get(key);
		if (row == null)
		{
			return null;
		}
		else
		{
			if (row.time < System.currentTimeMillis())
			{
				System.out.println("timed-out");
				CacheControl.cache.remove(key);
				return null;
			}
			else
			{
				return row.obj;
			}
		}
	}

	public static synchronized void limpaClasse(String className)
	{
		Vector vec = (Vector) classCache.get(className);
		if (vec == null)
			return;

		for (int i=0;i<vec.size();i++)
		{
			cache.remove(vec.elementAt(i));
		}

		CacheControl.classCache.remove(className);
	}
}
