/*
 * A test entity on ejbBase that maps table TM_PRODUTO with columns NOME and ID. Each public method
 * passes its SQL or table name to an ejbBase method. ejbBase calls back initializeFromResultSet
 * for every row it reads and setParametersToPreparedStatement for every row it writes. primaryKey,
 * inherited from ejbBase, links the two callbacks.
 */
package com.selsafen.tm;

import com.selsafen.GvtException;
import com.selsafen.ejbBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** An entity of a caller, under com.selsafen.tm. so that the cache applies to it. */
public class Produto extends ejbBase {

	private String nome;

	/**
	 * The order must match the parameter indices in setParametersToPreparedStatement: NOME is 1
	 * and ID is 2.
	 */
	public static final String[] CAMPOS = {"NOME", "ID"};

	public Long criar() throws GvtException {
		return ejbCreateBase("SQ_TM_PRODUTO");
	}

	public boolean carrega(Long id) throws GvtException {
		return ejbLoadBase("SELECT NOME, ID FROM TM_PRODUTO WHERE ID = ?", id);
	}

	public Vector porPrefixo(String prefixo) throws GvtException {
		// Appending '%' makes LIKE match names that begin with the prefix. Any '%' or '_' inside
		// the prefix also acts as a wildcard.
		return ejbLoadMultipleBase("SELECT NOME, ID FROM TM_PRODUTO WHERE NOME LIKE ? ORDER BY ID", prefixo + "%");
	}

	public void grava() throws GvtException {
		ejbStoreBase("TM_PRODUTO", CAMPOS);
	}

	public void remove() throws GvtException {
		ejbRemoveBase("TM_PRODUTO", "ID");
	}

	protected void initializeFromResultSet(ResultSet rset) throws SQLException {
		nome = rset.getString("NOME");
		// Sets the inherited primaryKey from the ID column, which the write path reads back.
		primaryKey = Long.valueOf(rset.getLong("ID"));
	}

	protected void setParametersToPreparedStatement(PreparedStatement st, String tabela) throws SQLException {
		st.setString(1, nome);
		// primaryKey must be set before a store; if it is null, longValue() throws
		// NullPointerException.
		st.setLong(2, primaryKey.longValue());
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
