/*
 * Looks up a company's credit data by its CNPJ. It first asks SalesApprovalClient for a stored
 * answer. Failing that, it sends a hand-built HTTPS GET over a raw TLS socket to a configured host
 * and reads one line of the response body. It parses the company name, credit class and comment
 * from that line at fixed offsets, logs the call to a database table and stores the result back
 * through SalesApprovalClient. A static counter guarded by waitter limits concurrent remote calls
 * across all instances. Callers set the document and address fields, call callSerasa, then read
 * the result getters and getErrorCode.
 */
package com.selsafen.serasa;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.db.PoolManager;
import com.selsafen.util.TimerControl;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Category;

public class SerasaPJVerifier {

	static Category       logger = Category.getInstance(SerasaPJVerifier.class.getName());
	private String        strCNPJ;
	private String        strNomeEmpresa;
	private String        strCreditClass;               
	private String        strComentCredito;
	/**
	 * Becomes true only when the stored-answer path supplied the result; it stays false after a
	 * remote query.
	 */
	private boolean       returnedBySalesApproval = false;
	private TimerControl  timer;
	private long          lngSerCode;
	static int            contAtivos = 0;
	private static Object waitter    = new Object(); 
	/**
	 * 0 means no failure; callSerasa sets 1 for socket errors or an interrupted wait, 2 for
	 * connect or host-lookup errors and 3 for anything else.
	 */
	private int           errorCode;
	
	private ConfigManager config = ConfigManager.getInstance();
	
	private String Documento;
	private String Logradouro;
	private String Numero;
	private String Complemento;
	private String Cidade;
	private String Cep;
	private String Bairro;
	private String strRanking; 

	public SerasaPJVerifier() throws GvtException {
		// The timeout is read once here, so each instance keeps the value configured when it was
		// built.
		timer     = new TimerControl(getTimeout());
		errorCode = 0;
	}

	/**
	 * Takes one of two paths: a stored answer from SalesApprovalClient, or a remote query whose
	 * parsed fields replace strNomeEmpresa, strCreditClass and strComentCredito. Failures are
	 * recorded in errorCode and never thrown.
	 */
	public void callSerasa()
	{
		try
 		{						 
			SalesApprovalClient sac = new SalesApprovalClient();
	
			
			// Verificando disponibilidade do Sales Approval
			sac.setPersonType("J");
			sac.setDocument(getStrCNPJ());
			sac.setNomeSerasa(getStrNomeEmpresa());
			
			sac.setLogradouro(getLogradouro());
			sac.setNumero(getNumero());
			sac.setComplemento(getComplemento());
			sac.setCidade(getCidade());
			sac.setCep(getCep());
			sac.setBairro(getBairro());
			
			boolean salesApprovalAvailable = sac.checkService();

			if (salesApprovalAvailable == false)
			{
				logger.error("SALES APPROVAL indisponível");
				System.out.println("SALES APPROVAL indisponível");
			}

			if (salesApprovalAvailable)
			{
				// Verificando se existe busca disponível no Sales Approval
				if (sac.searchSalesApproval())
				{
					// A stored hit returns before the timer starts and before a slot is taken, so
					// there is nothing to release.
					strNomeEmpresa       = sac.getNomeSerasa();
					strComentCredito     = sac.getCreditComment();
					strCreditClass       = sac.getCreditClass();
					strRanking           = sac.getRank();
					returnedBySalesApproval = true;

					logger.info(">>RETORNADO POR SALES APPROVAL" + this.getStrCNPJ());
					System.out.println(">>RETORNADO POR SALES APPROVAL" + this.getStrCNPJ());
					return;
				}
			}
 		}			
		catch (Exception e)
		{
			// Any failure on the stored-answer path is only printed, and control falls through to
			// the remote query.
			e.printStackTrace();
 		}
    
		// The timer is started only for the remote path and is given this thread, which it may
		// interrupt.
		timer.setCurrent(Thread.currentThread());
		timer.start();
	
		// Caps concurrent live queries at getThreads(), which defaults to 5. An extra caller waits
		// on waitter until a finishing call notifies it in the finally block. The count is read
		// and changed only under waitter. A caller interrupted while waiting, as by the timer,
		// gives up with errorCode 1.
		synchronized (waitter)
		{
			while (contAtivos >= getThreads())
			{
				try
				{
					System.out.println("***************************** espera");
					waitter.wait();
					System.out.println("***************************** libera");
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					timer.setOk(true);
					errorCode = 1;
					// Returning here skips both contAtivos++ and the finally block below, so the
					// count stays balanced.
					return;
 				}
			}

			contAtivos++;
		}
		
		SSLSocket        socket    = null;
		BufferedReader   in        = null;
		PrintWriter      out       = null;   
		String           data      = "";   
		
		try 
		{
			SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			socket = (SSLSocket)factory.createSocket(getURL(), 443);
			// The server's certificate must name the host it was reached by.
			SSLParameters sslParams = socket.getSSLParameters();
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			socket.setSSLParameters(sslParams);

			System.out.println("Sockets ok...");   

			// Aguarda confirmação de conexão SSL
			System.out.println("Handshake...");
			socket.startHandshake();  
			System.out.println("Handshake ok...");
 
			// Envia o request para o server
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
 		  
			// Método utilizado para envio da requisição
			String method = "GET"; 
           
			// Path da requisição
			String path = getCommand()+encode(getLogon()+getPassword()+"        PR63CGVT")+encode(strCNPJ);
   
			// Header da requisição
			String header = "HTTP/1.1\r\n" + "Host: "+getURL()+"\r\n" + 
			"Connection: close\r\n" + 
			"\r\n";
			
			// Credenciais ocultadas na saída do console
			System.out.println("\n<------------- header ------------>");
			System.out.println(method+" "+getCommand()+"****"+encode(strCNPJ)+" "+header);
			System.out.println("<----------- end header ---------->\n");
			
			out.println(method+" "+path+" "+header);
			out.println();
  
			// The measured time starts before insertLog, so it includes the log insert as well as
			// sending and reading.
			long time              = System.currentTimeMillis();
			// A database failure here jumps to the generic catch with errorCode 3 before any
			// response is read.
			insertLog();
	   
			out.flush();

			if (out.checkError())
				System.out.println("SSLSocketClient: java.io.PrintWriter error");

			/* Lê resultado */
			InputStream inpStream  = socket.getInputStream(); 
			in = new BufferedReader(new InputStreamReader(inpStream));
  
			// The timer gets the reader while the read is in progress, and finally clears it again
			// before closing.
			timer.setReader(in);
   
			boolean chunck    = false;
			int     count     = 0;
         
			String inputLine  = "";
         
			// <------------  remove header ---------------->
			while ((inputLine = in.readLine())!=null) 
			{
				// Header lines are discarded up to the first empty line. If the stream ends first,
				// chunck stays false and data stays "".
				if (inputLine.equals(""))
				{
					chunck = true;  // fim do header encontrado
					break;
				}
			}   
   
			// <------------------------------------------->

			if (chunck)
			{
				// The body is read as chunked: the size line is dropped and only the next line is
				// kept as the whole response.
				inputLine = in.readLine();           // pega o tamanho do bloco em hexadecimal
				data      = in.readLine();
			}

			// Imprime conteúdo do response
			System.out.println(data); 
               
			// With an empty data string, the parse below throws StringIndexOutOfBoundsException,
			// which ends in errorCode 3.
			data = data.trim();

			obtemInformacoesRetornoSerasa(data);

			time = System.currentTimeMillis() - time;
			// Fills in the row that insertLog created, using the lngSerCode it stored.
			updateLog(time,data);
           
			SalesApprovalClient sac2 = new SalesApprovalClient();

			// Salvando informação no Sales Approval
			sac2.setPersonType("J");
			sac2.setDocument(getStrCNPJ());
			sac2.setNomeSerasa(getStrNomeEmpresa());  
			sac2.setCreditClass(getStrCreditClass());
			sac2.setCreditComment(getStrComentCredito());
			// The stored rank is always "000000", whatever strRanking holds.
			sac2.setRank("000000"); //adiciona rank zerado
			sac2.setLogradouro(getLogradouro());
			sac2.setNumero(getNumero());
			sac2.setComplemento(getComplemento());
			sac2.setCidade(getCidade());
			sac2.setCep(getCep());

			// If storing throws, errorCode becomes 3 even though the result fields were already
			// filled.
			if (sac2.checkService())
			{ 
				sac2.storeSalesApproval();
			} 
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
			try 
			{
				// Timer clean-up runs only when the reader was created. Failures before that point
				// skip setOk and notify.
				if (in != null)
				{
					timer.setReader(null);
					in.close();

					timer.setOk(true);

					// Clears the interrupt status the timer may have set.
					Thread.interrupted();
  
					synchronized(timer) 
					{
						// notify needs the monitor of timer, which is why it is called inside the
						// synchronized block.
						timer.notify();			   
					}
				}
			}
			catch (Exception e1) {}

			try 
			{
				if (out != null)
					out.close();
			}
			catch (Exception e1) {} 

			try 
			{
				if (socket != null)
					socket.close();
			}
			catch (Exception e1) {} 

			// Runs for every call that incremented contAtivos. The woken waiter rechecks the count
			// in its while loop.
			synchronized (waitter) 
			{
				contAtivos--;
				waitter.notify();
			}
 		}
	}
  
	/**
	 * Finds the third '#', then starts the name 21 characters later. Example: a third '#' at index
	 * 10 leaves x at 11, so the name starts at 31. The name ends before the first pair of spaces.
	 * The class is the two characters at start+114 and start+115 (145 and 146 here). The comment
	 * runs from start+116 up to the next space. Fewer than three '#' or a line that is too short
	 * throws StringIndexOutOfBoundsException.
	 */
	private void obtemInformacoesRetornoSerasa(String data)
	{
	   int     x                   = 0;
	   int     comecoNome          = 0;
	   int     fimNome             = 0;
	   int     contCerquilha       = 0;
	   int     contOcorr           = 0;
	   boolean loop                = true;
	 
	   for (x    = 0;loop;x++)
	   {
		  char c = data.charAt(x);
	
		  if (c == '#')
			 contCerquilha++;	   
	
		  if (contCerquilha == 3)
			 loop = false;
	   }

	   // After the loop, x is one past the third '#', because x++ still runs once loop turns
	   // false.
	   comecoNome = x + 20;
	   loop       = true;

	   for (x = comecoNome;loop;x++)
	   {
		  if ((data.charAt(x)         == ' ')   && (data.charAt(x+1) == ' '))
		  {
			 fimNome = x;
		  	 loop = false;
		  }
	   }

	   strNomeEmpresa = data.substring(comecoNome,fimNome);
		  
	   System.out.println(strNomeEmpresa);
	   loop        = true;
	   x           = comecoNome + 114;
	   strCreditClass = ""+data.charAt(x++)+""+data.charAt(x);
	   System.out.println(strCreditClass);
	   loop          = true;
	   strComentCredito = "";

	   while (loop)
	   {
		  x++;
	
		  if (data.charAt(x) != ' ')
		     strComentCredito += data.charAt(x);
		  else
		     loop = false;
	   }

	   System.out.println(strComentCredito);
	}

	// Recupera URL
	private String getURL()
	{
		String url = "";

		try
		{
			// Any failure to read the setting, including a missing key, falls back to the built-in
			// host.
			url = ConfigManager.getInstance().getString("/gvt/serasa/url");
  		}
		catch (Exception e)
		{
		   url = "sitenet06.serasa.com.br";
		}

		return url;
	}

	// Recupera quantidade de threads para uso simultâneo
	private int getThreads()
	{
		int threads = 0;

		try
		{
			// A missing or non-numeric value gives 5. A value of 0 or less makes every caller wait
			// at the gate.
			threads = Integer.parseInt(ConfigManager.getInstance().getString("/gvt/serasa/threads"));
  		}
		catch (Exception e)
		{
			threads = 5;
		}

		return threads;
	}

	private String getCommand()
	{
		String command = "";

		try
		{
			command = ConfigManager.getInstance().getString("/gvt/serasa/command");
  		}
		catch (Exception e)
		{
			command = "/Homologa/gvthttps?p=";
		}

		return command;
	}

	private String getLogon()
	{
		String logon = "";

		try
		{
			logon = ConfigManager.getInstance().getString("/gvt/serasa/logon");
  		}
		catch (Exception e)
		{
			logon = "YOUR_LOGON";
		}

		return logon;
	}

	private String getPassword()
	{
		String password = "";

		try
		{
			password = ConfigManager.getInstance().getString("/gvt/serasa/password");
  		}
		catch (Exception e)
		{
			password = "YOUR_PASSWORD";
		}

		return password;
	} 
 
	
	/**
	 * Letters and digits are kept as they are. Every other char becomes '%' plus two hex digits of
	 * its low 8 bits: a space gives "%20", 'é' (0xE9) gives "%E9", and 0x20AC gives "%AC". A null
	 * msg throws NullPointerException.
	 */
	public String encode (String msg) 
	{
		StringBuffer resp = new StringBuffer(2048);
		String       hex  = "0123456789ABCDEF";
   
		for (int i = 0; i < msg.length(); i++) 
		{
			char c = msg.charAt (i);
        
			if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')))
				resp.append (c);
			else 
			{
				resp.append ('%');
	        	 
				int b  = c;
				int b1 = (b / 16) & 0xF;
				int b2 = b & 0xF;

				resp.append (hex.charAt ( b1));
				resp.append (hex.charAt (b2));
			}
		}
		return resp.toString();
	}


	public static void main(String[] args)
	{
		try
		{
			// addProvider returns the position the provider was added at, or -1 if it was already
			// installed.
			System.out.println("Provider registrado no indice:"+Security.addProvider(new Provider()));
			
			for (int i=0;i<1;i++)
			{
				SerasaPJVerifier pj = new SerasaPJVerifier();
				pj.setCNPJ("11222333000181");
				pj.callSerasa();
				System.out.println(pj.getStrCreditClass());
			}
        	
        } 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Takes the next sequence value into lngSerCode, which updateLog needs later, so this must run
	 * first on the same instance. It then inserts a row with the CNPJ, type "J" and the database
	 * time.
	 */
	public void insertLog() throws Exception
	{
		Connection        conn = null;
		PreparedStatement pst  = null;
		ResultSet         rs   = null;

		conn = PoolManager.getPool("portal").getConnection();
		try
		{
			pst  = conn.prepareStatement("SELECT SQ_WBTBSERLOG_CODE.NEXTVAL from dual");
			rs   = pst.executeQuery();
			rs.next();
			lngSerCode = rs.getLong(1);
			rs.close();
			pst.close();
			pst  = conn.prepareStatement("INSERT INTO WBSERLOG_SERASA_LOG (SERLOG_CODE, SERLOG_NMBR_DOC, SERLOG_IDEN_TYPE_DOC, SERLOG_DATE) VALUES (?,?,?,sysdate)");
			pst.setLong(1,lngSerCode);
			pst.setString(2,strCNPJ);
			pst.setString(3,"J");
			pst.executeUpdate();
		}
		finally
		{
			if (pst != null)
				pst.close();
			// Closing returns the connection to the "portal" pool even when a statement fails.
			conn.close();
		}
	}	


	/**
	 * Writes the elapsed milliseconds and the response text as a character stream of its exact
	 * length. A null sResposta throws NullPointerException.
	 */
	public void updateLog(long lngTime,String sResposta) throws Exception
	{
		Connection        conn = null;
		PreparedStatement pst  = null;

		conn = PoolManager.getPool("portal").getConnection();
		try
		{
	        pst  = conn.prepareStatement ("UPDATE WBSERLOG_SERASA_LOG SET SERLOG_NMBR_MILLIS_TIME=?, SERLOG_RESPOSTA = ?"+
				                          "WHERE SERLOG_CODE = ?");

			pst.setLong(1,lngTime);
			pst.setCharacterStream(2,new StringReader(sResposta),sResposta.length());
			pst.setLong(3,lngSerCode);
			
			pst.executeUpdate();
		}
		finally
		{
			if (pst != null)
				pst.close();
			conn.close();
		}
	}			
		
	
	// Recebe o CNPJ a ser pesquisado
	public void setCNPJ(String newStrCNPJ)
	{
		strCNPJ = newStrCNPJ;
	}
	
	
	// Retorna o CNPJ pesquisado
	public String getStrCNPJ()
	{
		return strCNPJ;
	}
	
	// Retorna nome da empresa
	public String getStrNomeEmpresa()
	{
		return strNomeEmpresa;
	}
	
	// Retorna classe de crédito
	public String getStrCreditClass()
	{
		return strCreditClass;
	}

	// Retorna comentário de crédito
	public String getStrComentCredito()
	{
		return strComentCredito;
	}

	// Recebe código de erro
	public void setErrorCode(int newErrorCode)
	{
		errorCode = newErrorCode;
	}
	
	// Retorna código de erro
	public int getErrorCode()
	{
		return errorCode;
	}

	public int getTimeout()
	{
		int timeout = 0;

		try
		{
			timeout = Integer.parseInt(config.getString("/gvt/serasa/timeout"));
		}
		catch (Exception e)
		{
			// 45000 is used when the setting is missing or is not an integer.
			timeout = 45000;
		}
		return timeout;
	}

public void setDocumento(String newDocumento){
	Documento = newDocumento;
}
public String getDocumento(){
	return Documento;
}

public void setLogradouro(String newLogradouro){
	Logradouro = newLogradouro;
}
public String getLogradouro(){
	return Logradouro;
}

public void setNumero(String newNumero){
	Numero = newNumero;
}
public String getNumero(){
	return Numero;
}

public void setComplemento(String newComplemento){
	Complemento = newComplemento;
}
public String getComplemento(){
	return Complemento;
}

public void setCidade(String newCidade){
	Cidade = newCidade;
}
public String getCidade(){
	return Cidade;
}

public void setCep(String newCep){
	Cep = newCep;
}
public String getCep(){
	return Cep;
}

public void setBairro(String newBairro) {
	Bairro = newBairro;
}
public String getBairro() {
	return Bairro;
}
public void setStrRanking(String newStrRanking) {
	strRanking = newStrRanking;
}
public String getStrRanking() {
	return strRanking;
}
}
