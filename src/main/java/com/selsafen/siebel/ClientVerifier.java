package com.selsafen.siebel;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.util.TimerControl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class ClientVerifier
{

  boolean isClient;
  boolean openedSS;

  private String name;
  private String numDoc;
  private String type;

  private ConfigManager config = ConfigManager.getInstance();
  private TimerControl timer = new TimerControl(getTimeout());

  private int errorCode = 0;

  /**
   * Default constructor
   */
  public ClientVerifier() throws GvtException
    {
    }

    private String getSiebelHost()
    {
      try
      {
        return config.getString("/gvt/clientVerify/host");
      }
    catch (Exception e)
      {
        return "siebel-host.example";
      }
    }

    private int getSiebelPort()
    {
      try
      {
        String ret = config.getString("/gvt/clientVerify/port");
        return Integer.valueOf(ret).intValue();
      }
    catch (Exception e)
      {
        return 5000;
      }
    }

    public void callSiebel() throws GvtException
    {
      Socket soc = null;
      try
      {
        timer.setCurrent(Thread.currentThread());
        timer.start();

        soc = new Socket(getSiebelHost(), getSiebelPort());
        OutputStream outStream = soc.getOutputStream();
        PrintWriter out = new PrintWriter(outStream);

        out.print("251\t" + type + "\t" + numDoc);
        long t = System.currentTimeMillis();
        out.flush();

        InputStream inStream = soc.getInputStream();
        timer.setIs(inStream);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        String status = reader.readLine();
        //Descartamos
        reader.readLine();
        String dados = reader.readLine();
        StringTokenizer st = new StringTokenizer(dados, "\t");
        st.nextToken();
        String situacao = st.nextToken();

        if (status.startsWith("000"))
        {
          isClient = situacao.startsWith("Y") || situacao.startsWith("A");
          openedSS = situacao.startsWith("A");
        }
      else
      {
        isClient = false;
        openedSS = false;
      }

      timer.setIs(null);
      System.out.println("Tempo de resposta: " + (System.currentTimeMillis() - t));

      inStream.close();
      timer.setOk(true);
      Thread.interrupted();
      synchronized(timer){
        timer.notify();
      }
      soc.close();
      errorCode = 0;
    }
    catch (ConnectException connExc)
    {
      connExc.printStackTrace();
      errorCode = 2;
    }
    catch (SocketException soExc)
    {
      soExc.printStackTrace();
      errorCode = 1;
    }
    catch (UnknownHostException unHstExc)
    {
      unHstExc.printStackTrace();
      errorCode = 2;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      errorCode = 3;
    }
    finally
    {
      // On an error too, the watchdog stops and the socket is closed.
      timer.setOk(true);
      synchronized(timer){
        timer.notify();
      }
      try
      {
        if (soc != null) soc.close();
      }
      catch (Exception e) {}
    }
  }

  /**
   * After callSiebel this method returns true if the document belongs to a client
   * and false if it does not
   */

  public boolean getIsClient()
  {
    return isClient;
  }

  public boolean getOpenedSS()
  {
    return openedSS;
  }

  /**
   * The String passed through this method must have the name refent to the type and number of documents
   * (CPF or CNPJ) already setted
   */

  public void setName(String newName)
  {
    name = newName;
  }

  public String getName()
  {
    return name;
  }

  /**
   * The String passed through this method must have the numeric part of the document
   * (CPF or CNPJ) already setted
   */

  public void setNumDoc(String newNumDoc)
  {
    numDoc = newNumDoc;
  }

  public String getNumDoc()
  {
    return numDoc;
  }

  /**
   * The String passed through this method must reffer to the type of document
   * (CPF or CNPJ) already setted
   */

  public void setType(String newType)
  {
    if (newType.equalsIgnoreCase("F"))
    {
      newType = "CPF";
    }
    if (newType.equalsIgnoreCase("J"))
    {
      newType = "CNPJ";
    }
    type = newType;
  }

  public String getType()
  {
    return type;
  }

  public static void main(String[] arg) throws Exception{
    ClientVerifier cv = new ClientVerifier();
    cv.setNumDoc("12345678909");
    cv.setType("F");
    cv.setName("FULANO");
    cv.callSiebel();
    System.out.println("***" + cv.getIsClient());
  }

  public void setErrorCode(int newErrorCode)
  {
    errorCode = newErrorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  private int getTimeout()
  {
      try
      {
        return Integer.parseInt(config.getString("/gvt/clientVerify/timeout"));
      }
      catch (Exception e)
      {
        return 15000;
      }
  }

}
