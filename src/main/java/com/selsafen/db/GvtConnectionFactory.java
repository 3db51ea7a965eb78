package com.selsafen.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>Title: GvtConnectionFactory</p>
 * <p>Description: Interface para implementacao do pool de conexoes</p>
 */

public interface GvtConnectionFactory {

  /**
   * Every connection obtained here should be handed back through releaseConnection.
   */
  public Connection getConnection() throws SQLException;
  public void releaseConnection(Connection conn);

}
