/*
 * Abstract base for calls to a servlet on the configured intranet host. Subclasses name the
 * servlet, and callers set the business object, component and fields. run sends these as
 * serialized Java objects, then reads back a return code and data into returnCode, returnData and
 * lastError for subclasses to use. run ends by calling the inherited run, whether or not the call
 * succeeded.
 */
package com.selsafen.siebel;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.util.TimeOutRunnable;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SiebelConnection extends TimeOutRunnable{

  /**
   * OK is the only code that clears lastError. With any other code, the returned data is taken as
   * the error text.
   */
  public final int ERROR_Generic  = 99;
  public final int ERROR_NotFound = 1;
  public final int OK             = 0;


  private ConfigManager config;
  private int rowNum;
  private Map data;
  protected int returnCode;
  protected Object returnData;
  protected String bo;
  protected String bc;
  protected List fields = new ArrayList();
  protected String lastError;

  public SiebelConnection()throws GvtException {
    init();
  }

  public SiebelConnection(String bo, String bc) throws GvtException{
    this.bo = bo;
    this.bc = bc;
    init();
  }

  protected void init() throws GvtException{
    config = ConfigManager.getInstance();
  }

  /**
   * If the configuration lookup throws, the fixed default base URL is used.
   */
  protected String getUrl(){
    try{
      return config.getString("/gvt/intranet/url");
    }
    catch (Exception e){
      return "http://intranet.example:8889";
    }
  }

  /**
   * Adiciona um campo para ser utilizado na procura
   * @param n String Nome o campo
   * @param v String Valor do campo
   */
  public void addSearchField(String n, String v){
    fields.add(Field.createSearchField(n,v));
  }

  /**
   * The default of 20000 is used when the setting is missing or not a number.
   */
  protected int getTimeout(){
    try{
      return Integer.parseInt(config.getString("/gvt/intranet/timeout"));
    }
    catch (Exception e){
      return 20000;
    }
  }

  public String getBc() {
    return bc;
  }
  public String getBo() {
    return bo;
  }
  public List getFields() {
    return fields;
  }
  public String getLastError() {
    return lastError;
  }
  public void setBc(String bc) {
    this.bc = bc;
  }
  public void setBo(String bo) {
    this.bo = bo;
  }
  public void setFields(List fields) {
    this.fields = fields;
  }
  public void setLastError(String lastError) {
    this.lastError = lastError;
  }

  public static void main(String[] args) throws Exception{
    SiebelQuery q = new SiebelQuery("Account","Account");
    q.addSearchField("Documento","12345678900*");
    q.addField("Name");
    q.query();
    while (q.next())
      System.out.println(q.get("Name"));
  }

  public void run(){
    ObjectOutputStream out = null;
    ObjectInputStream in = null;
    try{
      long t = System.currentTimeMillis();
      // The base URL and getServlet() are joined directly, with no separator added between them.
      URL url = new URL(getUrl() + getServlet());
      URLConnection conn = url.openConnection();
      conn.setDoOutput(true);
      out = new ObjectOutputStream(conn.getOutputStream());
      // The order bo, bc, an empty string, then fields is the order the servlet reads them in, so
      // these writes must stay in this order.
      out.writeObject(bo);
      out.writeObject(bc);
      out.writeObject("");
      out.writeObject(fields);
      out.close();
      in = new ObjectInputStream(conn.getInputStream());
      // The reply may only carry the code, a message or id, and rows of fields.
      in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;java.util.ArrayList;java.util.HashMap;java.util.Map$Entry;com.selsafen.siebel.Field;!*"));
      returnCode = in.readInt();
      returnData = in.readObject();
      // The row position and data held from any earlier result are reset before the new result is
      // used.
      rowNum = -1;
      data = null;
      if (returnCode == OK)
        lastError = null;
      else
        lastError = (String) returnData;
      in.close();
      System.out.println(System.currentTimeMillis()-t);
    }
    catch(Exception e){
      // On failure only lastError changes. returnCode and returnData keep whatever they held from
      // an earlier call.
      lastError = e.toString();
      e.printStackTrace();
    }
    finally{
      try{
        if (out != null) out.close();
        if (in != null) in.close();
      }
      catch (Exception e){}
    }
    // The inherited run is reached after the finally block, on success and on failure alike.
    super.run();
  }

  public abstract String getServlet();

}
