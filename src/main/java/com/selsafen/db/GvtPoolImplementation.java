package com.selsafen.db;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import org.apache.log4j.Category;

/**
 * Pool de Conexões Oracle.
 */

public class GvtPoolImplementation implements GvtConnectionFactory{

    /**
     * Each PoolInstance is in either activeconns or inactiveconns. openConns counts open physical
     * connections and is changed under the inactiveconns lock.
     */
    private ConnectionPoolDataSource ds;
    private Vector inactiveconns = new Vector();
    private Vector activeconns = new Vector();
    private int openConns = 0;
    private int maxConnections = 10;
    /**
     * Active connections older than this, in milliseconds, are reclaimed by releaseOldConnections.
     */
    private int timeout = 3*60*1000; //3 minutos
    /**
     * Each wait or retry sleep lasts waitTime/maxTries, which is 4000 ms.
     */
    private int waitTime = 20*1000; //20 segundos
    private int maxTries = 5;
    private Coordinator myCoordinator = new Coordinator();
    private String url;
    private String dbInstance;
    private String user;
    private String password;


    private String dataSourceClass = "oracle.jdbc.pool.OracleConnectionPoolDataSource";
    private Category log;


    /**
     * Instancia o pool de conexão
     * */

    public GvtPoolImplementation() {
        log = Category.getInstance(getClass());
    }

    /**
     * Método para liberar conexões ativas que excederam o tempo definido
     * @return true caso libere alguma conexão
     */
    private boolean releaseOldConnections() {
        debug("ReleaseOldConnections called");
        boolean resp = false;
        // Instances whose lastUseTime is before now minus timeout are moved back to the inactive
        // list. The logical connection handed out earlier is not closed.
        long time = System.currentTimeMillis() - timeout;
        // Scans a copy, since other threads may close connections while it runs.
        Object[] ativas = activeconns.toArray();
        for (int i = 0; i < ativas.length; i++) {
            PoolInstance pi = (PoolInstance) ativas[i];
            if (pi.lastUseTime < time) {
                debug("REMOVENDO CONEXAO ANTIGA!!" + pi + "\n" + pi.stack);
                resp = true;
                pi.connectionClosed(null);//tratar como se a conexao estivesse fechada
            }
        }
        return resp;
    }

    /**
     * Inicia a conexão
     * @exception java.sql.SQLException
     * */
    public void initDataSource() throws SQLException {
        try {
            ds = (ConnectionPoolDataSource)Class.forName(dataSourceClass).newInstance();
            java.beans.PropertyDescriptor prop;
            java.lang.reflect.Method set;
            try {
                // Uses the "uRL" bean property (setURL) when the data source has one. If it does
                // not, the URL is passed to setDatabaseName instead.
                prop = new java.beans.PropertyDescriptor("uRL",
                                                         ds.getClass());
                set = prop.getWriteMethod();
                set.invoke(ds, new Object[] {url});
            }
            catch (java.beans.IntrospectionException ex) {
                prop = new java.beans.PropertyDescriptor("databaseName",
                    ds.getClass());
                set = prop.getWriteMethod();
                set.invoke(ds, new Object[] {url});

            }

            prop = new java.beans.PropertyDescriptor("user", ds.getClass());
            set = prop.getWriteMethod();
            set.invoke(ds, new Object[] {user});

            // The password descriptor has no read method, so only a setPassword setter is
            // required.
            prop = new java.beans.PropertyDescriptor("password", ds.getClass(), null, "setPassword");

            set = prop.getWriteMethod();
            set.invoke(ds, new Object[] {password});

            log.info("Conectado em:"+url+ " wait "+waitTime+ " timeout "+timeout);
        }
        catch (Exception e) {
            log.error("Erro ao conetcar",e);
            // The cause is reduced to its message text.
            throw new SQLException(e.toString());
        }
		System.out.println("------> URL: " + url );
		System.out.println("------> User: " + user );
    }

    /**
     * Adiciona uma nova conexão
     * Não é sincronizado, para nao prender as demais conexões
     * */
    public PoolInstance addNewConnection() throws SQLException {
        // Callers must hold the inactiveconns lock, as getConnection does, so that the openConns
        // check and increment stay consistent. The new instance goes straight to the active list.
        PooledConnection pc = ds.getPooledConnection();
        PoolInstance pi = new PoolInstance(pc);
        activeconns.addElement(pi);
        openConns++;
        info("NOVA CONEXAO "+openConns);
        return pi;
    }

    /**
     * Reaproveita uma conexão inativa
     * */
    public PoolInstance reuseConnection() throws SQLException {
        PoolInstance pi;
        synchronized (inactiveconns) {
            if (inactiveconns.isEmpty()) {
                SQLException e = new SQLException("Pool Esgotado.");
                error("Pool Esgotado",e);
                throw e;
            }
            // Takes the oldest inactive instance, then resets its age so it is not reclaimed at
            // once.
            pi = (PoolInstance) inactiveconns.elementAt(0);
            inactiveconns.removeElementAt(0);
        }
        activeconns.addElement(pi);
        pi.lastUseTime = System.currentTimeMillis();
        
        return pi;
    }

    /**
     * Retorna uma conexão
     * @exception java.sql.SQLException
     * @return Connection Connection
     */
    public Connection getConnection() throws SQLException {
        Connection c = null;
        try {

        // The data source is created lazily, and again after reset.
        synchronized (this) {
            if (ds == null) {
                initDataSource();
            }
        }

        String msg="";
        int tentativa=0;
        // The overall deadline is waitTime plus 500 ms, so 20500 ms from the first attempt.
        long timeto = System.currentTimeMillis()+waitTime+500;
        boolean done=false;
        PoolInstance pi = null;

        while(!done) {
            tentativa++;
            if (timeto < System.currentTimeMillis()) {
                SQLException e = new SQLException(msg+"Não foi possível obter conexão. "+(System.currentTimeMillis()-timeto));
                error("Não foi possível conectar",e);
                throw e;
            }
            try{
                //sincronizando evita adicionar 2 novas conexoes
                //se ninguem estava esperando
                boolean vazio;
                boolean lotado;
                synchronized (inactiveconns) {
                    vazio = inactiveconns.isEmpty();
                    lotado = (openConns >= maxConnections);
                    if (vazio && !lotado) {
                        pi = addNewConnection(); //tendo uma chamada sincronizada eh aceitavel
                    }
                }
                // When the pool is full, stale connections are reclaimed first. Only if none are
                // reclaimed does the thread wait for connectionClosed.
                if (vazio && lotado) {
                    msg = "Pool esgotado.";
                    if (!releaseOldConnections()) {
                        myCoordinator.espera(waitTime/maxTries); //espera alguma conexao ficar disponivel
                    }
                } else {
                    if (!vazio) {
                        // Another thread may empty the list after the check. reuseConnection then
                        // throws, and the catch below retries.
                        pi = reuseConnection(); //eh sincronizado
                    }
                    PooledConnection pc = pi.pc;
                    // Returns a logical handle. Closing it fires connectionClosed, which puts the
                    // instance back in the inactive list.
                    c = pc.getConnection();
                    done =true;
                }
            }catch (SQLException e) {
                debug("Tenta conectar novamente: "+tentativa+ " "+e);
                // An instance whose handle could not be had leaves the pool and frees its slot.
                if (pi != null) {
                    pi.connectionErrorOccurred(null);
                    pi = null;
                }
                // An error with code 17008 does not count toward maxTries and is retried without
                // sleeping, so only the deadline limits it.
                if (tentativa == maxTries) {
                    error("Não foi possível conectar",e);
                    throw e;
                }
                if (e.getErrorCode() == 17008) {
                    //conexão ja foi fechada...tenta  novamente
                    tentativa--;
                } else {
                    Thread.sleep(waitTime/maxTries);
                }
            }
        }
        } catch (InterruptedException e) {
            // The interrupt is kept, and the caller gets an error instead of null.
            Thread.currentThread().interrupt();
            throw new SQLException("interrupted");
        }
        return c;
    }

    /**
     * Atualiza a url do banco de dados
     * @param newUrl String
     */
    public void setUrl(String newUrl) {
        url = newUrl;
        // The text after the last ':' becomes the log prefix. For example,
        // "jdbc:oracle:thin:@h:1521:X" gives "X". url must be non-null. Without a ':' the previous
        // prefix is kept.
        int p = url.lastIndexOf(':');
        if (p > 0) {
            dbInstance = url.substring(p+1);
        }
    }

    /**
     * Obtém a url do banco de dados
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * Atualiza o usuário da conexão
     * @param newUser String
     */
    public void setUser(String newUser) {
        user = newUser;
    }

    /**
     * Obtém o usuário da conexão
     * @return String
     */
    public String getUser() {
        return user;
    }

    /**
     * Atualiza a senha de conexão
     * @param newPassword String
     */
    public void setPassword(String newPassword) {
        password = newPassword;
    }

    /**
     * Obtém a senha da conexão
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Atualiza o número máximo de conexões
     * @param newmaxConnections int
     */
    public void setmaxConnections(int newmaxConnections) {
        maxConnections = newmaxConnections;
    }

    /**
     * Obtém o número máximo de conexões
     * @return int
     */
    public int getmaxConnections() {
        return maxConnections;
    }

    /**
     * Atualiza o tempo máximo de uso de uma conexão ativa
     * @param newTimeout int
     */
    public void setTimeout(int newTimeout) {
        // Given in milliseconds.
        timeout = newTimeout;
    }

    /**
     * Obtém o tempo máximo de uso de uma conexão ativa
     * @return int
     */
    public int getTimeout() {
        return timeout;
    }
    
    /**
     *  Obtem o numero de conexoes abertas
     */
    public int getNumConexoesAbertas() {
        return openConns;  
    }
    
    /**
     * Obtem tempo de uso das conexoes ativas
     */
    public long[] getTimeAtivas() {
        // These are lastUseTime timestamps in epoch milliseconds, not elapsed durations.
        long resp[] = new long[activeconns.size()];
        for (int i=0; i<activeconns.size(); i++) {
            resp[i] = ((PoolInstance)activeconns.elementAt(i)).lastUseTime;
        }
        return resp;
    }

    /**
     * Obtem tempo de uso das conexoes inativas
     */
    public long[] getTimeInativas() {
        long resp[] = new long[inactiveconns.size()];
        for (int i=0; i<inactiveconns.size(); i++) {
            resp[i] = ((PoolInstance)inactiveconns.elementAt(i)).lastUseTime;
        }
        return resp;
    }
    
    /**
     * Reinicia o pool de conexoes apagando todas as conexoes atuais.
     */
    public void reset() {
        // Closes every pooled connection, active or inactive, and clears the bookkeeping. The next
        // getConnection creates a new data source.
        synchronized (activeconns) {
            fecha(activeconns);
            activeconns = new Vector();
        }
        synchronized (inactiveconns) {
            fecha(inactiveconns);
            inactiveconns = new Vector();
        }
        openConns = 0;
        ds = null;
    }
 
    /**
     * Fecha as conexoes fisicas da lista, sem que voltem ao pool pelos listeners.
     */
    private void fecha(Vector conns) {
        for (int i = 0; i < conns.size(); i++) {
            PoolInstance pi = (PoolInstance) conns.elementAt(i);
            pi.pc.removeConnectionEventListener(pi);
            try {
                pi.pc.close();
            } catch (SQLException e) {
                error("Erro ao fechar conexão", e);
            }
        }
    }

    /**
     * Libera uma conexão dado seu objeto de conexão
     * @param connection Connection
     */
    public void releaseConnection(Connection connection) {
        try {
            // Closing the logical handle returns the instance to the pool. The physical connection
            // stays open.
            connection.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            error("Erro ao liberar conexão",e);
        }
    }
    public void setDataSourceClass(String newDataSourceClass) {
        dataSourceClass = newDataSourceClass;
    }
    public String getDataSourceClass() {
        return dataSourceClass;
    }

    public void error(String msg) {
        log.error(dbInstance+": "+msg);
    }
    public void error(String msg, Exception e) {
        log.error(dbInstance+": "+msg,e);
    }
    public void info(String msg) {
        log.info(dbInstance+": "+msg);
    }
    public void debug(String msg) {
        log.debug(dbInstance+": "+msg);
    }

    /** Class to hold the information of the pooled connections */
    private class PoolInstance implements ConnectionEventListener {
      PooledConnection pc;
      long lastUseTime;
      /**
       * Stack trace captured at creation. It is logged when the connection is reclaimed as stale.
       */
      String stack;

      public PoolInstance(PooledConnection p_pc) {
        pc = p_pc;
        pc.addConnectionEventListener(this);
        lastUseTime = System.currentTimeMillis();
        try{
            StringWriter sw = new StringWriter();
            Throwable t = new Throwable("Connection Stack");
            t.printStackTrace( new PrintWriter(sw) );
            sw.close();
            stack = sw.toString();
        }catch(IOException e) {
           e.printStackTrace();
        }
      }
      public void connectionErrorOccurred(ConnectionEvent ce){
        boolean ok1,ok2;
        synchronized (activeconns) {
            ok1 = activeconns.removeElement(this);
        }
        synchronized (inactiveconns) {
            ok2 = inactiveconns.removeElement(this);
        }
        debug("ERRO NA CONEXAO, REMOVENDO DO POOL. "+ok1+ok2);
        // Counts down and closes the physical connection only if the instance was still in a list,
        // so a repeated error event is not counted twice.
        if (ok1 || ok2) {
            synchronized (inactiveconns) {
                openConns--;
            }
            try {
                pc.close();
            }catch(Exception e){}
        }
      }
      public void connectionClosed(ConnectionEvent ce) {
        boolean ativa;
        synchronized (activeconns) {
            ativa = activeconns.removeElement(this);
        }
        // An instance already reclaimed as stale is in the inactive list once, and stays so.
        if (ativa) {
            synchronized (inactiveconns) {
                inactiveconns.addElement(this);
            }
        }
        // Wakes one thread waiting in getConnection.
        myCoordinator.libera();
      }
    }
}
