/*
 * Abstract base for database records keyed by a Long primaryKey. It draws new keys from a
 * sequence, loads one or many rows through parameterized SQL, and builds INSERT, UPDATE and DELETE
 * statements. Subclasses map rows in initializeFromResultSet and bind values in
 * setParametersToPreparedStatement. classeCriada is set by ejbCreateBase and cleared by the loads,
 * and it makes ejbStoreBase insert or update. When canUseCache allows, loads read and fill
 * CacheControl, while store and remove first clear the class's cached entries. Static counters
 * collect load times and object counts, split between cache hits and database reads.
 */
package com.selsafen;

import com.selsafen.db.bd;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public abstract class ejbBase implements Serializable,Comparable
{

	/**
	 * Package-private and false by default, so caching stays off until code in this package sets
	 * it.
	 */
	static boolean useCache = false;
	private boolean isUsingCache = false;

	/**
	 * tempoAcumulado sums milliseconds over all loads and tempoAcumuladoCache only those answered
	 * from cache. objetosOracle and objetosCache count loaded objects, not queries.
	 */
	public static long tempoAcumulado;
	public static long tempoAcumuladoCache;
	public static long objetosOracle;
	public static long objetosCache;

	/**
	 * Name handed to bd for every connection this object opens.
	 */
	protected String database = "default";
	/**
	 * True means the row does not exist yet and ejbStoreBase must INSERT, false means it must
	 * UPDATE.
	 */
	protected boolean classeCriada;
	protected Long primaryKey;

	/**
	 * Reads the next value of the given sequence into primaryKey. If no row comes back, primaryKey
	 * keeps its previous value. A failed query throws, and the object is not marked as new.
	 */
	protected Long ejbCreateBase(String sequencial) throws GvtException
	{

		bd banco = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		String query = null;
		try
		{
			// For a sequence named S this yields SELECT S.nextval AS seq FROM DUAL.
			query = "SELECT " + sequencial + ".nextval AS seq"
					+ " FROM DUAL";

			banco = new bd(database);
			ps = banco.prepareStatement(query);
			rset = ps.executeQuery();
			if (rset.next())
			{
				primaryKey = new Long(rset.getLong("seq"));
			}
			rset.close();
			ps.close();
			banco.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new GvtException(e);
		}
		finally
		{
			if (banco != null)
				banco.free();
		}
		// Reached only after the query succeeded, since any failure has already thrown.
		classeCriada = true;
		return primaryKey;
	}

	protected boolean ejbLoadBase(String sql, Object param)
			throws GvtException
	{
		Object[] fields =
		{ param };
		return ejbLoadBase(sql, fields);
	}

	protected boolean ejbLoadBase(String sql, Object param1, Object param2)
			throws GvtException
	{
		Object[] fields =
		{ param1, param2 };
		return ejbLoadBase(sql, fields);
	}

	/**
	 * Fills this object from the first row only and returns whether one was found; any further
	 * rows are ignored.
	 */
	protected boolean ejbLoadBase(String sql, Object[] fields)
			throws GvtException
	{
		long tempo = System.currentTimeMillis();
		bd banco = null;
		ResultSet rset = null;
		boolean found = false;
		try
		{
			CacheKey key = null;
			// The key is built only when caching is on; the same key later stores the fresh result
			// if the cache missed.
			if (canUseCache())
			{
				key = new CacheKey(sql, fields);
				Object cached = CacheControl.get(key);

				if (cached != null)
				{
					rset = (CacheResultSet) cached;
					// The cached result set is shared between callers, so its position is reset
					// with first() before reading.
					rset.first();
				}
			}

			if (rset == null)
			{
				banco = new bd(database);
				PreparedStatement st = banco.prepareStatement(sql);
				for (int i = 0; i < fields.length; i++)
				{
					st.setObject(i + 1, fields[i]);
				}
				ResultSet sqlRset = banco.executeQuery();
				if (canUseCache())
				{
					rset = new CacheResultSet(sqlRset);
					// Stored under this class's name, so limpaClasse for the class drops it.
					CacheControl.add(key, rset, this.getClass().getName());
				}
				else
				{
					rset = sqlRset;
				}
			}
			if (rset.next())
			{
				found = true;
				initializeFromResultSet(rset);
			}
			else
			{
				found = false;
			}
			// Set whether or not a row matched, so a later store on this object issues an UPDATE.
			classeCriada = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw new GvtException(e.getMessage());
		}
		finally
		{
			if (banco != null)
				banco.free();
		}
		tempo = System.currentTimeMillis() - tempo;
		tempoAcumulado += tempo;
		// banco is still null only when the cache answered, which is how the timing is attributed
		// to the cache.
		if (banco == null)
		{
			tempoAcumuladoCache += tempo;
			objetosCache++;
		}
		else
		{
			objetosOracle++;
		}
		return found;
	}

	protected Vector ejbLoadMultipleBase(String sql, Object param)
			throws GvtException
	{
		Object[] fields =
		{ param };
		return ejbLoadMultipleBase(sql, fields);
	}

	protected Vector ejbLoadMultipleBase(String sql, Object param1, Object param2)
			throws GvtException
	{
		Object[] fields =
		{ param1, param2 };
		return ejbLoadMultipleBase(sql, fields);
	}

	/**
	 * Each row becomes a new instance of the runtime class, so subclasses need an accessible
	 * no-argument constructor. No rows yield an empty Vector.
	 */
	protected Vector ejbLoadMultipleBase(String sql, Object[] fields)
			throws GvtException
	{
		long tempo = System.currentTimeMillis();
		bd banco = null;
		ResultSet rset = null;
		Vector resp = new Vector();
		try
		{
			CacheKey key = null;

			if (canUseCache())
			{
				key = new CacheKey(sql, fields);
				Object cached = CacheControl.get(key);

				if (cached != null)
				{
					rset = (CacheResultSet) cached;
					rset.first();
				}
			}

			if (rset == null)
			{
				banco = new bd(database);
				PreparedStatement st = banco.prepareStatement(sql);
				for (int i = 0; i < fields.length; i++)
				{
					st.setObject(i + 1, fields[i]);
				}
				ResultSet sqlRset = banco.executeQuery();
				if (canUseCache())
				{
					rset = new CacheResultSet(sqlRset);
					CacheControl.add(key, rset, this.getClass().getName());
				}
				else
				{
					rset = sqlRset;
				}
			}
			while (rset.next())
			{
				ejbBase obj = (ejbBase) this.getClass().newInstance();
				obj.initializeFromResultSet(rset);
				obj.classeCriada = false;
				resp.addElement(obj);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw new GvtException(e);
		}
		finally
		{
			if (banco != null)
				banco.free();
		}
		tempo = System.currentTimeMillis() - tempo;
		tempoAcumulado += tempo;
		if (banco == null)
		{
			tempoAcumuladoCache += tempo;
			// Adds one per object: a database query returning 3 rows adds 3 to objetosOracle.
			objetosCache += resp.size();
		}
		else
		{
			objetosOracle += resp.size();
		}
		return resp;
	}

	/**
	 * With tabela T and campos {A,B,ID}, an insert builds INSERT INTO T(A,B,ID) values (?,?,?) and
	 * an update builds UPDATE T SET A=?,B=? WHERE ID=?.
	 */
	public void ejbStoreBase(String tabela, String[] campos)
			throws GvtException
	{
		// Clearing before the write means later loads of this class read the database again.
		if (canUseCache())
		{
			CacheControl.limpaClasse(this.getClass().getName());
		}
		bd banco = new bd(database);
		String sql;
		if (classeCriada)
		{
			sql = "INSERT INTO " + tabela + "(";
			for (int i = 0; i < campos.length; i++)
			{
				sql += campos[i] + ",";
			}
			// Drops the trailing comma left by the loop.
			sql = sql.substring(0, sql.length() - 1);
			sql += ") values (";
			for (int i = 0; i < campos.length; i++)
			{
				sql += "?,";
			}
			sql = sql.substring(0, sql.length() - 1);
			sql += ")";
		}
		else
		{
			// the last field is the key used in the WHERE clause
			sql = "UPDATE " + tabela + " SET ";
			for (int i = 0; i < campos.length - 1; i++)
			{
				sql += campos[i] + "=?,";
			}
			sql = sql.substring(0, sql.length() - 1);
			sql += " WHERE " + campos[campos.length - 1] + "=?";
		}
		try
		{
			PreparedStatement st = banco.prepareStatement(sql);
			setParametersToPreparedStatement(st, tabela);
			st.executeUpdate();
		}
		catch (Exception e)
		{
			banco.rollback();
			System.out.println("sql = " + sql);
			System.out.println("message = " + e.getMessage());
			e.printStackTrace();
			throw new GvtException(e);
		}
		finally
		{
			banco.commit();
			banco.free();
		}
	}

	/**
	 * Deletes the row whose column chave equals this object's primaryKey.
	 */
	public void ejbRemoveBase(String tabela, String chave) throws GvtException
	{
		if (canUseCache())
		{
			CacheControl.limpaClasse(this.getClass().getName());
		}
		bd banco = new bd(database);
		String sql = "DELETE FROM " + tabela + " WHERE " + chave + " = ?";
		try
		{
			PreparedStatement st = banco.prepareStatement(sql);
			st.setObject(1, this.primaryKey);
			st.executeUpdate();
		}
		catch (Exception e)
		{
			banco.rollback();
			System.out.println("sql = " + sql);
			System.out.println("message = " + e.getMessage());
			throw new GvtException(e);
		}
		finally
		{
			banco.commit();
			banco.free();
		}
	}

	/**
	 * Reads the current row of rset into this object's fields.
	 */
	protected abstract void initializeFromResultSet(ResultSet rset)
			throws SQLException;

	/**
	 * Must bind values in the same order as the campos passed to ejbStoreBase, since the
	 * placeholders follow that order.
	 */
	protected abstract void setParametersToPreparedStatement(
			PreparedStatement st, String tabela) throws SQLException;

	// GETTERS...

	public Long getPrimaryKey()
	{
		return this.primaryKey;
	}

	public void setPrimaryKey(Long newprimaryKey)
	{ 
		primaryKey = newprimaryKey; 
	}

	public boolean getClasseCriada()
	{
		return this.classeCriada;
	}

	/**
	 * Keeps millisecond precision and maps null to null.
	 */
	public Timestamp sqlDate(Date data)
	{
		if (data == null)
			return null;
		return new Timestamp(data.getTime());
	}

	/**
	 * Returns null if the no-argument instance cannot be created, because the exception is caught.
	 */
	public Object clone()
	{
		ejbBase clone = null;
		try
		{
			clone = (ejbBase) this.getClass().newInstance();
			copyTo(clone);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * Copies each public non-static no-argument get or is method's value into the target's public
	 * setter whose single parameter type equals that getter's return type. getPrimaryKey pairs
	 * with setPrimaryKey, while getClasseCriada has no setter and is not copied.
	 */
	public void copyTo(ejbBase obj)
	{
		Method[] mtds = this.getClass().getMethods();
		for (int i = 0; i < mtds.length; i++)
		{
			Method mtd = mtds[i];
			//trata os modificadores
			int mod = mtd.getModifiers();
			if (((mod & Modifier.STATIC) != 0)
					|| (mtd.getParameterTypes().length > 0))
				continue;
			String name = mtd.getName();
			String setterName = "set";
			if (name.startsWith("get"))
				setterName += name.substring(3);
			else if (name.startsWith("is"))
				setterName += name.substring(2);
			// Method names not starting with get or is leave setterName as plain set, and they are
			// skipped here.
			if (setterName.length() == 3)
				continue;
			Method setter;
			try
			{
				// The parameter type must match exactly, so a getter returning boolean pairs only
				// with a setter taking boolean, not Boolean.
				setter = obj.getClass().getMethod(setterName, mtd.getReturnType());
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			if (setter != null)
			{
				try
				{
					Object ret = mtd.invoke(this);
					setter.invoke(obj, new Object[]
					{ ret });
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True only when the static useCache flag is set and the class name is under com.selsafen.tm. or
	 * starts with com.selsafen.intra2001.Usuario. A positive result is remembered per instance.
	 */
	public boolean canUseCache()
	{
		if (!useCache)
		{
			return false;
		}
		else if (isUsingCache)
		{
			return true;
		}
		else
		{
			String className = this.getClass().getName();
			if (className.startsWith("com.selsafen.tm.")
					|| className.startsWith("com.selsafen.intra2001.Usuario"))
			{
				isUsingCache = true;
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Equal only for the same runtime class with equal non-null primary keys; an object with a
	 * null key equals nothing, not even itself.
	 */
	public boolean equals(Object o)
	{
		try
		{
			if (o == null)
				return false;
			if (this.primaryKey == null)
				return false;
			if (!o.getClass().equals(this.getClass()))
				return false;
			ejbBase o2 = (ejbBase) o;
			if (!this.primaryKey.equals(o2.getPrimaryKey()))
				return false;

		}
		catch (Exception e)
		{
		}
		return true;
	}

	/**
	 * Consistent with equals: equal objects share their primaryKey's hash.
	 */
	public int hashCode()
	{
		if (this.primaryKey == null)
			return super.hashCode();
		return this.primaryKey.hashCode();
	}

	/**
	 * null and objects with a null key sort first and non-ejbBase arguments sort after this;
	 * otherwise order follows the Long keys, so keys 5 and 9 give a negative result.
	 */
	public int compareTo(Object o)
	{
		try
		{
			if (o == null)
				return 1;
			if (this.primaryKey == null)
				return -1;
			if (!(o instanceof ejbBase))
				return -1;
			ejbBase o2 = (ejbBase) o;
			if (o2.primaryKey == null)
				return 1;
			return primaryKey.compareTo(o2.primaryKey);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
