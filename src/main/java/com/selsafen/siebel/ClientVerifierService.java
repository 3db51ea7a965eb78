package com.selsafen.siebel;

import com.selsafen.GvtException;
import com.selsafen.config.GvtConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ClientVerifierService
{
  //Document Number
  private String docNum;

  //Tipo do Documento
  private String type;

  // Url do servlet a ser chamado
  private String servletUrl;

   // Gerenciador do arquivo de configuração
  GvtConfigManager config;

   //Endereço da instancia
  private String addressCode;

   //Indicam se o documento é cliente e se a instancia está pendente
  private boolean isClient;
  private boolean isPending;

  private String accountType;

  private String parentId;

  private String accountId;

  private Integer nmbrParentAccount;
  
  private boolean ignorePending;

  /*
   * Filtrar por endereço ou não na verificação de cliente
   */
  private boolean bFilterAddress;

  public ClientVerifierService() throws GvtException
  {
      try
      {
        config = GvtConfigManager.getInstance();
        servletUrl = config.getValue("/gvt/intranet/url").toString();
        servletUrl += "/servlet/ClientVerifier";
      }
    catch (GvtException e)
      {
        e.printStackTrace();
        throw new GvtException(e);
      }

  }

  public void doService() throws GvtException
  {
    String commandLine="";
    String inputLine="";
    BufferedReader in = null;

    try
    {
      URL urlObj = new URL(servletUrl);

      URLConnection connection = urlObj.openConnection();
      connection.setDoOutput(true);

      if(type!=null){
         type = URLEncoder.encode(type);
         commandLine+="type="+type;
      }

      if(docNum!=null){
        docNum = URLEncoder.encode(docNum);
        commandLine+="&docNum="+docNum;
      }

      if(addressCode!=null){
          addressCode = URLEncoder.encode(addressCode);
          commandLine+="&addressCode=" +addressCode;
      }

      if(accountType!=null){
          accountType = URLEncoder.encode(accountType);
          commandLine+="&accountType=" +accountType;
      }

      if(ignorePending)
      {
          commandLine+="&ignorePending=yes";
      }
      
      if(bFilterAddress)
      {
    	  commandLine+="&filterAddress=yes";
      }
      
      PrintWriter out = new PrintWriter(connection.getOutputStream());

      System.out.println(commandLine);
      out.print(commandLine);

      out.flush();
      out.close();
      out = null;

      // Prepara um Stream para ler os resultados da consulta
      in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

      // Ler os resultados do servidor, uma linha por vez

      if ((inputLine = in.readLine()) != null) {
        String strIsClient = inputLine.trim();

        inputLine = in.readLine();
        String strIsPending = inputLine.trim();

        if(strIsClient.equalsIgnoreCase("true")){
         inputLine = in.readLine();
         accountId = inputLine.trim();

         inputLine = in.readLine();
         addressCode = inputLine.trim();

         inputLine = in.readLine();
         parentId = inputLine.trim();

         inputLine = in.readLine();
         String num = inputLine.trim();

         System.out.println("*** " + num);

         if(num != null && !"".equalsIgnoreCase(num)){
          nmbrParentAccount = new Integer(num);
         }

         System.out.println("accountId "  + accountId);
         System.out.println("addressCode "  + addressCode);
         System.out.println("parentId "  + parentId);
         System.out.println("nº de contas Pai --> "  + nmbrParentAccount);
         isClient = true;
         System.out.println("é cliente acme");
        }
        else{
         isClient = false;
         accountId = "";
         addressCode = "";
         parentId = "";
         nmbrParentAccount = new Integer(0);
         System.out.println("não é cliente acme");
        }


        if(strIsPending.equalsIgnoreCase("false")){
          isPending = false;
          System.out.println("instancia não pendente");
        }
        else{
          isPending = true;
          System.out.println("instancia pendente");
        }
      }

      in.close();
      in = null;

    }
    catch (Exception e)
    {
      // A failed or short reply is an error, not a client check with the old values.
      e.printStackTrace();
      throw new GvtException(e);
    }
    finally
    {
      try
      {
        if (in != null) in.close();
      }
      catch (Exception e) {}
    }

  }

  /**
   * Método responsável por recuperar o numero do documento a ser enviado para
   * a consulta
   * @return String Numero do Documento
   */
  public String getDocNum()
  {
    return docNum;
  }

  /**
   * Método responsável por setar o numero do documento a ser enviado para
   * a consulta
   * @param newDocNum String Numero do Documento
   */
  public void setDocNum(String newDocNum)
  {
    docNum = newDocNum;
  }

  /**
   * Método responsável por setar o tipo de documento a ser enviado na consulta
   * @param newType String Tipo de Documento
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

  /**
   * Método responsável por recuperar o tipo de documento a ser enviado na consulta
   * return type String Tipo de Documento, CPF ou CNPJ
   */
  public String getType()
  {
    return type;
  }

  public static void main(String[] args) {
    try{
      ClientVerifierService service = new ClientVerifierService();
      service.setDocNum("11222333000181");
      service.setType("CNPJ");
      service.setAccountType("Cliente");
      service.doService();
      System.out.println("Service done.");
      System.out.println("PARENT ID--> " + service.getParentId());
      System.out.println("Account Id--> " + service.getAccountId());
      System.out.println("addr Code--> "+ service.addressCode);
      System.out.println("numero de contas-->" + service.getNmbrParentAccount());
    }
    catch (GvtException e)
      {
        e.printStackTrace();
      }
  }

  /**
  * Método responsável por setar o endereço correspondente
  * a instância da consulta.
  */
  public void setAddressCode(String newAddressCode)
  {
    addressCode = newAddressCode;
  }


  /**
  * Método responsável por recuperar o endereço correspondente
  * a instância da consulta.
  */
  public String getAddressCode()
  {
    return addressCode;
  }

  /**
   * Método responsável por retornar se o Documento
   * é cliente ou não;
   * @return boolean
   */
  public boolean getIsClient()
  {
    return isClient;
  }

  /**
   * Método responsável por retornar se a instância
   * é Pendente ou não;
   * @return boolean
   */
  public boolean getIsPending()
  {
    return isPending;
  }

  public void setAccountType(String newAccountType)
  {
    accountType = newAccountType;
  }

  public String getAccountType()
  {
    return accountType;
  }

  public void setParentId(String newParentId)
  {
    parentId = newParentId;
  }

  public String getParentId()
  {
    return parentId;
  }

  public void setAccountId(String newAccountId)
  {
    accountId = newAccountId;
  }

  public String getAccountId()
  {
    return accountId;
  }

  public Integer getNmbrParentAccount()
  {
    return nmbrParentAccount;
  }

  public void setNmbrParentAccount(Integer newNmbrParentAccount)
  {
    nmbrParentAccount = newNmbrParentAccount;
  }
  
  public void setFilterAddress(boolean b)
  {
	  bFilterAddress = b;
  }
  
  public boolean getFilterAddress()
  {
	  return this.bFilterAddress;
  }

public void setIgnorePending(boolean ignorePending) 
{
	this.ignorePending = ignorePending;
}

}
