package com.selsafen;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

/**
 * Copia em memoria todas as linhas de um ResultSet, para ser guardado no
 * CacheControl e lido de novo depois.
 */
public class CacheResultSet extends SimpleResultSet
{
	public CacheResultSet(ResultSet rset) throws SQLException
	{
		ResultSetMetaData meta = rset.getMetaData();
		int cols = meta.getColumnCount();
		for (int i = 1; i <= cols; i++)
		{
			addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
		}
		while (rset.next())
		{
			Object[] row = new Object[cols];
			for (int i = 1; i <= cols; i++)
			{
				row[i - 1] = rset.getObject(i);
			}
			addRow(row);
		}
		rset.close();
		// mantem as linhas depois da ultima leitura, para reler do cache
		setAutoClose(false);
	}

	/**
	 * Volta para antes da primeira linha; o proximo next() le a primeira.
	 */
	public boolean first() throws SQLException
	{
		beforeFirst();
		return true;
	}
}
