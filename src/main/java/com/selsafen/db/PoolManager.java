/*
 * Builds, once per process, a name-keyed table of connection pools from the configuration read
 * through ConfigManager, then hands pools out by name. setup creates one pool per /gvt/oracle
 * element, keyed by its id attribute, and one per child element of /gvt/database, keyed by the
 * element name. getPool runs setup lazily on first use.
 */
package com.selsafen.db;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Title: PoolManager</p>
 * <p>Description: 
 * Gerenciador do Pool de Conexoes.
 * Os pools sao definidos no arquivo de configuracoes, pelos elementos
 * /gvt/oracle (identificados pelo atributo id) e pelos filhos de
 * /gvt/database.
 * </p>
 */
public class PoolManager {

    /**
     * Stays null until setup finishes; then maps each configured id, and possibly "default", to
     * its pool.
     */
    private static Hashtable pools = null;

    /** Inicializa um grupo de pools conforme definido no arquivo
    * de configuracoes.
    */
    public static synchronized void setup() throws GvtException 
    {
		// Pools are built into newPools and assigned only at the end, so a setup that throws
		// leaves pools null and the next getPool tries again.
		if (pools == null)
		{
			System.out.println("SETUP");
			Hashtable newPools = new Hashtable();
			ConfigManager config = ConfigManager.getInstance();
			Vector poolList = config.getVector("gvt/oracle"); 
			Iterator i = poolList.iterator();
			while (i.hasNext())
			{
				String id = i.next().toString();
				GvtPoolImplementation pool = new GvtPoolImplementation();
				// getString rewrites the path, so id "prod" reads "/gvt/oracle[@id='prod']/url".
				pool.setUrl(config.getString("gvt/oracle." + id + "/url")); 
				pool.setUser(config.getString("gvt/oracle." + id + "/user")); 
				pool.setPassword(config.getString("gvt/oracle." + id + "/password")); 
				String limit = config.getString("gvt/oracle." + id + "/max");
				if (limit != null) {
					pool.setmaxConnections(Integer.parseInt(limit));
				}
				String dataSource = config.getString("gvt/oracle." + id + "/datasource");
				if (dataSource != null) {
					pool.setDataSourceClass(dataSource);
				}
				newPools.put(id, pool); 
				String isDefault = config.getString("gvt/oracle." + id + "/default");
				// Only the exact value "sim" marks a default; if several are marked, the last in
				// document order wins.
				if ("sim".equals(isDefault)) {
					newPools.put("default", pool); 
				}
			}
			
			Collection databases = config.getChildList("/gvt/database"); 
			i = databases.iterator();
			while (i.hasNext())
			{
				String id = i.next().toString();
				GvtPoolImplementation pool = new GvtPoolImplementation();
				pool.setUrl(config.getValue("/gvt/database/" + id + "/url")); 
				pool.setUser(config.getValue("/gvt/database/" + id + "/user")); 
				pool.setPassword(config.getValue("/gvt/database/" + id + "/password")); 
				// Database pools start at 30 connections instead of the pool's own 10, unless max
				// overrides it.
				pool.setmaxConnections(30);
				String limit = config.getString("/gvt/database/" + id + "/max");
				if (limit != null) {
					pool.setmaxConnections(Integer.parseInt(limit));
				}
				// A database id equal to an oracle id replaces that pool in the table.
				newPools.put(id, pool); 
			}
			
			pools = newPools;
		}
    }

    public static GvtPoolImplementation getPool(String name) {
		try {
			// setup repeats this check under its lock, so concurrent first calls build the table
			// once. Any failure is printed and returns null, as does an unknown name.
			if (pools == null) {
				setup();
			}
	  		return (GvtPoolImplementation)pools.get(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }

    public static void main(String[] argv) throws Exception {
		getPool("default").getConnection();
	}

}
