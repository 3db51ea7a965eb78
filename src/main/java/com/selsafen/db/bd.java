/*
 * Wraps one pooled connection and the last PreparedStatement made on it. The connection is taken
 * from PoolManager by name in the constructor. An unknown pool name and a failed getConnection
 * both become GvtException. Callers go through prepareStatement, executeQuery, then commit or
 * rollback, then free.
 */
package com.selsafen.db;

import com.selsafen.GvtException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Acesso ao banco por um pool do PoolManager: guarda a conexao e o
 * ultimo PreparedStatement criado. A conexao volta ao pool em free().
 */
public class bd {

    private GvtPoolImplementation pool;
    private Connection conn;
    private PreparedStatement ps;

    public bd(String database) throws GvtException {
        pool = PoolManager.getPool(database);
        if (pool == null) {
            throw new GvtException("Pool nao encontrado: " + database);
        }
        try {
            conn = pool.getConnection();
        } catch (SQLException e) {
            throw new GvtException(e);
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Each call replaces ps, so executeQuery always runs the statement prepared most recently.
        ps = conn.prepareStatement(sql);
        return ps;
    }

    public ResultSet executeQuery() throws SQLException {
        return ps.executeQuery();
    }

    public void commit() {
        try {
            // Under auto-commit each statement is already committed, so commit and rollback act
            // only when it is off; a SQLException is printed, not thrown.
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void rollback() {
        try {
            if (!conn.getAutoCommit())
                conn.rollback();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void free() {
        if (conn != null) {
            pool.releaseConnection(conn);
            // Clearing conn makes a second free do nothing.
            conn = null;
        }
    }
}
