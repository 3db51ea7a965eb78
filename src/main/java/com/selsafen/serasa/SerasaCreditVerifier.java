/*
 * Runs a credit check for one person or company document and exposes the result through getters.
 * callSerasa first asks SalesApprovalClient for a stored result. Without one, it fills a
 * LayoutConfig request, sends it as an HTTP GET to port 443 on a CallingThread that it waits on
 * for a configured time, reads fixed-offset fields from the reply and stores any parsed credit
 * class back through SalesApprovalClient. Each remote query is written to a log table by insertLog
 * before sending and completed by updateLog afterwards, linked by lngSerCode, so the two must run
 * in that order on one instance. A static counter shared by all instances limits how many remote
 * queries run at once.
 */
package com.selsafen.serasa;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.db.GvtConnectionFactory;
import com.selsafen.db.PoolManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class SerasaCreditVerifier {

	/**
	 * Count of remote queries in flight across every instance; changed only inside entraConsulta
	 * and saiConsulta while holding the class lock.
	 */
	private	static int numSerasa = 0; //numero de consultas

	// PARAMETROS DE SAÍDA
	private String nomeSerasa, ranking, codigoMensagem,mensagemSerasa, classeCredito;

	// PARAMETROS DE ENTRADA
	private String numeroDoc, tipoDoc, centroCusto, grafia, 
	 sexo, dataNasc, estadoCivil, dependentes, telRes, telResDDD, 
	 telCom, telComDDD, logradouro, numero, complemento, bairro, cidade, estado, 
	 cep, renda, tipoTecnologia, canalVenda, profissao, user, password;
	/**
	 * Sent as R6_02_EMPRESA and R5_02_OCUPACAO by buildMessage; null when not set.
	 */
	private String empregador, ocupacao;	

	/**
	 * Both go into the request only; buildMessage sends them as R1_04_RG and R3_13_CELULAR.
	 */
	private String rg,celular ;	 
	/**
	 * Set true by callSerasa when the stored lookup supplied the outputs and no remote call was
	 * made; nothing here sets it back to false.
	 */
	private boolean returnedBySalesApproval;
	/**
	 * Source of the host, path prefix, logon, password, timeout and concurrency limit read by the
	 * private getters below.
	 */
	private	ConfigManager config;
	/**
	 * Filled on a timeout or an error reply and never cleared, so one instance reused for a second
	 * query keeps the earlier message.
	 */
	private String erro;
	
	/**
	 * Written to SERLOG_CODE_PERSON by insertLog; stays 0 unless setCodigoConta is called first.
	 */
	private long codigoConta;
	
	/**
	 * The "default" pool, from which insertLog takes and releases its connection.
	 */
	private GvtConnectionFactory factory;
	private	GvtConnectionFactory facSiebel;
	/**
	 * Key drawn from the sequence in insertLog and used by updateLog's WHERE clause to finish the
	 * same row.
	 */
	long lngSerCode;

	/**
	 * The argument is the cost centre that buildMessage sends in H08_CENTRO_CUST. Outputs start
	 * as "" so the getters return "" before any query.
	 */
	public SerasaCreditVerifier(String sCentroCusto) throws GvtException {
		centroCusto = sCentroCusto;
		// The pools and the configuration instance are looked up once here and kept for the
		// object's lifetime.
		factory = PoolManager.getPool("default");
		facSiebel = PoolManager.getPool("siebel");
		config = ConfigManager.getInstance();
		codigoMensagem = "";
		nomeSerasa = "";
		ranking = "";
		mensagemSerasa = "";		
		classeCredito = "";
	}

	/**
	 * Same as the other constructor with an empty cost centre.
	 */
	public SerasaCreditVerifier() throws GvtException {
		this("");
	}
	
	/**
	 * Checa se o HOST e PORTA de comunicação do Serasa está respondendo
	 * A conexão é dada como fechada imediatamente
	 * Caso não seja possível estabelecer uma conexão, retorna false
	 */
	public boolean checkSerasa() throws IOException
	{
		// Reachability is proven only by opening a TCP connection; no data is sent and no TLS
		// handshake is made.
		boolean ret;
		Socket s = null;
		try{
			// A second instance is built just to read the configured host; if building it fails,
			// the check reports false.
			SerasaCreditVerifier sa = new SerasaCreditVerifier("check");
			s = new Socket(sa.getURL(),443);	
			ret = true;
		}
		catch(IOException e)
		{
			ret = false;
		}
		catch(GvtException e)
		{
			ret = false;
		}
		finally
		{
			// The socket is closed on both outcomes; an IOException from close itself leaves this
			// method.
			if (s != null)
				s.close();			
		}
		return ret;
	}

	/**
	 * Faz a consulta ao Serasa
	 */
	public void callSerasa() {
		// Steps run in a fixed order: validate, stored lookup, build, send, parse, translate,
		// store back. Every exception is logged and swallowed here, so callers learn of failure
		// only through unchanged outputs or getErro.
		try {
			String msg, msgSerasa;

			// The GvtException thrown for a missing type or number is caught at the bottom of this
			// method and only logged; erro is not set in that case.
			if (getTipoDoc() == null || getTipoDoc().equals("") ||
				getNumeroDoc() == null || getNumeroDoc().equals("")) {
				throw new GvtException("Tipo de Documento e numero do documento são obrigatórios!");
			}

			// A hit from the stored lookup ends the call before the concurrency slot, the log rows
			// and the remote request.
			if(callSallesApproval())
			{
				returnedBySalesApproval = true;
				return;				
			}

			msg = buildMessage();
			msgSerasa = sendMessageSerasa(msg);

			// A null reply means a timeout or a send failure; sendMessageSerasa sets erro only for
			// the timeout case.
			if(msgSerasa ==null)
				return;
			
			// An error reply sets getErro and leaves the outputs unchanged.
			if (!trataRetornoSerasa(msgSerasa, getTipoDoc()))
			{
				setErro("Erro na consulta de crédito: inconsistência nos dados da mensagem.");
				return;
			}
			// Translation uses the code parsed from the reply, so a code not listed in
			// traduzMensagemSerasa gives "".
			setMensagemSerasa(traduzMensagemSerasa(getCodigoMensagem()));
			
			// The result is stored back only when a credit class was parsed.
			if ((getClasseCredito() != null) && (getClasseCredito() != ""))
				gravaSallesApproval();
		}
		catch(Exception e) {
			e.printStackTrace();
			logger.error("ERRO AO CONSULTAR O SERASA" + e.getMessage());
		}
	}

	/**
	 * Trata o retorno do Serasa, preenchendo ranking, classe de crédito,
	 * código da mensagem e grafia
	 * @return false se a mensagem retornada é de erro
	 */
	private boolean trataRetornoSerasa(String msgSerasa, String person)
	{
		//Checa se a mensagem é de erro
		if(getValor(msgSerasa, "B001", 111, 1).equalsIgnoreCase("S") || msgSerasa.indexOf("B900") >= 0)
		{				
			// The reply counts as an error when the character at offset 111 after the first B001
			// is S, or when B900 appears anywhere. With no B001, getValor returns "" and only the
			// B900 test decides.
			logger.error("ERRO DE CONSISTENCIA NOS DADOS NA MENSAGEM");
			return false;
		}

		// Offsets count from the first B280 and results are trimmed. If B280 starts at index 500,
		// ranking is the 6 characters at 508 to 513, the class is the 3 at 525 to 527 and the code
		// is the 45 starting at 529. With no B280 all three become "". A reply too short for an
		// offset throws, and callSerasa's catch ends the query.
		ranking = getValor(msgSerasa,"B280", 8, 6);
		classeCredito = getValor(msgSerasa, "B280", 25, 3);
		codigoMensagem = getValor(msgSerasa, "B280", 29, 45);

		//Pessoa FISICA
		if(tipoDoc.equalsIgnoreCase("J") == false)
		{
			// Any type other than "J" takes this path. It checks B001 occurrences 1, 2, 3 and so
			// on and takes the 45-character name at offset 4 of the first one flagged S at offset
			// 87. The loop stops when no occurrence is left or the flag trims to "", so nomeSerasa
			// keeps its earlier value when nothing is flagged.
			for(int i=1; ; i++){
				String flag = getValor(msgSerasa, "B001", i, 87, 1);
			
				//Checa o flag
				if(flag.equals(""))
					break;
			
				if(flag.equalsIgnoreCase("S"))
				{
					nomeSerasa = getValor(msgSerasa, "B001", i, 4,45);
					System.out.println("serasaCreditVerifier GRAFIA SERASA--> "+nomeSerasa);					
					break;
				}
				
			}
			return true;

		}//Pessoa JURIDICA
		else
		{				
			// For "J", the name is the 70 characters at offset 4 of the first B381, or "" when
			// that record is absent.
			nomeSerasa = getValor(msgSerasa, "B381", 4, 70);
			return true;
		}	

	}
	
	/**
	 * Grava os dados retornados pelo Serasa no serviço de Salles Approval
	 */
	private void gravaSallesApproval()
	{
		// Sends the document, the parsed outputs and the address. The set differs from
		// callSallesApproval's lookup: estado is sent here and bairro is not.
		SalesApprovalClient sac = null;
		try {
			sac = new SalesApprovalClient();
			sac.setPersonType(getTipoDoc());
			sac.setDocument(getNumeroDoc());
			sac.setNomeSerasa(nomeSerasa);
			sac.setCreditClass(getClasseCredito());
			sac.setCreditComment(getCodigoMensagem());
			sac.setRank(getRanking());
			sac.setLogradouro(getLogradouro());
			sac.setNumero(getNumero());
			sac.setComplemento(getComplemento());
			sac.setCidade(getCidade());
			sac.setEstado(getEstado());
			sac.setCep(getCep());
			
			// Storing happens only when checkService passes; otherwise nothing is written and
			// nothing is logged.
			if (sac.checkService()) {
				sac.storeSalesApproval();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error("ERRO AO GRAVAR NO SALES APPROVAL");
		} 
	}

	/**
	 * Chama o serviço de Salles Approval
	 * return true se a consulta foi bem sucedida, false caso contrário.
	 */
	private boolean callSallesApproval()
	{
		// Looks up a stored result by type, document, input spelling and address. A true return
		// means the class, rank, comment, name and message have already been copied into this
		// object.
		System.out.println("CHAMOU SALES APPROVAL");
		SalesApprovalClient sac = null;
		try {
			sac = new SalesApprovalClient();
			sac.setPersonType(getTipoDoc());
			sac.setDocument(getNumeroDoc());
			sac.setNomeSerasa(getGrafia());
			sac.setLogradouro(getLogradouro());
			sac.setNumero(getNumero());
			sac.setComplemento(getComplemento());
			sac.setCidade(getCidade());
			sac.setCep(getCep());	
			sac.setBairro(getBairro());
			// An unavailable service returns false, which makes callSerasa go on to the remote
			// query.
			boolean salesApprovalAvailable = sac.checkService();

			if (!salesApprovalAvailable)
			{
				logger.error("SALES APPROVAL indisponível");
				System.out.println("SALES APPROVAL indisponível");
				return false;
			}
			
			// On a hit, the message is translated from the stored comment; a null or blank comment
			// yields "".
			if (salesApprovalAvailable && sac.searchSalesApproval())
			{
				setClasseCredito(sac.getCreditClass());
				setRanking(sac.getRank());
				setCodigoMensagem(sac.getCreditComment());
				setGrafiaSerasa(sac.getNomeSerasa());
				if (sac.getCreditComment() != null && !sac.getCreditComment().trim().equals(""))
				{
					setMensagemSerasa (traduzMensagemSerasa(sac.getCreditComment()));
				}
				else
				{
					setMensagemSerasa("");
				}
			}
			else
				return false;
		}
		catch(Exception e)
		{
			// Any exception counts as no stored result, so the remote query runs instead.
			return false;
		} 
		logger.info(">>RETORNADO POR SALES APPROVAL"+getNumeroDoc());
		return true;
	}
		
	/**
	 * Retorna uma mensagem
	 * @param messageSerasa String com a mensagem
	 * @return String com o retorno da consulta OU null em caso de erro
	 */
	private String sendMessageSerasa(String messageSerasa)
	{
		// Prefixes the layout message with logon, password and a blank field, each padded to 8
		// characters by FormataString, then percent-encodes the whole string into the request
		// path.
		try {
			// INICIALIZA O CALL  
			CallingThread callT = new CallingThread();
			callT.setHost(getURL());
			callT.setPort(443);
			
			String msg = "";
			// FormataString upper-cases, so a logon "abc" is sent as "ABC" followed by five
			// spaces; longer values are cut to 8.
			msg += FormataString(0,getLogon(),8);
			msg += FormataString(0,getPassword(),8);
			msg += FormataString(0,"",8);
			msg += messageSerasa;

	  //HTTP Headers
	  String method  = "GET"  ;
	  String path    = getCommand() + encode(msg) ;
	  String version = "HTTP/1.1";
	  // "Connection: close" asks the server to end the connection after one reply.
	  String headers = ( ( version + "\r\n" ) +
						 "Host: "             + getURL() + "\r\n" +
						 "Connection: close\r\n" +
						 "\r\n" ) ;

			// O path contem logon e senha e nao e exibido
			System.out.println(method + " " + getCommand() + " " + headers);

			// CallingThread receives the complete request text, including the encoded credentials
			// in the path.
			callT.setMsg(method + " " + path + " " + headers);

			// Blocks until the concurrency limit lets this query through. The slot taken here is
			// given back by saiConsulta below, so code added between them must not throw past the
			// inner catch.
			entraConsulta();

			//Antes da chamada ==> INSERE UM LOG
			try {
				// A failed log insert is logged and does not stop the query.
				insertLog();
			}catch (Exception exx) {
				logger.error("ERRO:AO INSERIR LOG!");
				exx.printStackTrace();
			}
			
			//Inicia a contagem do tempo
			long time = System.currentTimeMillis();
			// The start time is taken before the thread starts, so the logged duration includes
			// thread startup.
			callT.start();

			String data = null;			
			// join returns after getTimeout seconds even if the call is still running, and the
			// reply is taken as it stands. A timeout of 45 gives join(45000); a configured 0 would
			// make join wait with no limit.
			try {
				 //Faz a chamada (usando sockets) ao serasa em outra thread
				 //Aguarda a chamada durante o tempo limite
				 callT.join(getTimeout() * 1000);
				 //Pega o retorno da chamada (ou null)
				 data = callT.getRet() ;

				 //Depois da chamada ==> UPDATE NO LOG
				 try {
					 // The elapsed milliseconds and the reply are written even when the reply is
					 // null.
					 updateLog(System.currentTimeMillis() - time, data);
				 }catch (Exception exx) { 
					 logger.error("ERRO:AO INSERIR LOG!");
					 exx.printStackTrace();
				 } 

				 System.out.println("RETORNO SERASA"+data);
				 logger.info("RETORNO SERASA"+data);

			} catch (InterruptedException ex)
			{
				logger.error("ERRO:TIMEOUT SERASA !"+ex.getMessage());
				ex.printStackTrace();
			} catch (Exception ex) {
				logger.error("ERRO:NA CONSULTA AO SERASA !" + ex.getMessage());
				ex.printStackTrace();
			}
			
			saiConsulta();

			//Nulo significa ERRO
			if(data == null)
			{
				// Null is the only timeout signal the caller gets, together with the erro text set
				// here.
				System.out.println("SERASA TIMEOUT");	
				setErro("Erro na consulta de crédito: não houve resposta no tempo esperado.");
				return null;
			}
			else
				return data;
			
		}
		catch(Exception e) {	
			// Failures before or around the call, such as a configuration read error, return null
			// without setting erro.
			logger.error("ERRO AO ENVIAR MENSAGEM AO SERASA" + e.getMessage());			
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Monta a mensagem de consulta ao Serasa a partir do layout configurado
	 * @return String com a mensagem, ou vazia em caso de erro
	 */
	public String buildMessage(){
		// Each value is put under a named LayoutConfig field and geraLayout produces the final
		// message text. The field names stand as they are used.
		String msg;
		try {
			LayoutConfig lc;
			lc = new LayoutConfig();
			lc.setValue("H03_NUM_DOC",getNumeroDoc());
			lc.setValue("H04_TIPO_PESSOA",getTipoDoc());
			lc.setValue("H08_CENTRO_CUST",getCentroCusto());
			lc.setValue("R1_02_GRAFIA",getGrafia());
			// Only type "F" also fills the CPF field. A null type throws here and the method
			// returns "".
			if(getTipoDoc().equals("F"))
				lc.setValue("R1_03_CPF",getNumeroDoc());
			lc.setValue("R1_04_RG",getRg());
			lc.setValue("R1_05_DATA_NASC",getDataNasc());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Today's date goes out as eight digits, year then month then day, the same form
			// setDataNasc stores.
			lc.setValue("R1_11_DT_ATUAL",sdf.format(new Date()));
			lc.setValue("R2_04_DATA_NASC",getDataNasc());
			lc.setValue("R2_06_SEXO",getSexo());
			String nomeTipoDoc = "";
			// Types other than "F" and "J" send an empty document-type name.
			if(getTipoDoc().equals("F"))
					nomeTipoDoc = "CPF";
			else if(getTipoDoc().equals("J"))
					nomeTipoDoc = "CNPJ";
			lc.setValue("R2_07_TIPO_DOC", nomeTipoDoc);
			lc.setValue("R2_08_NUM_DOC",getNumeroDoc());
			lc.setValue("R3_02_ESTADO_CIVIL",getEstadoCivil());
			lc.setValue("R3_03_DEPEND",getDependentes());
			lc.setValue("R3_08_DDD_RES",getTelResDDD());
			lc.setValue("R3_09_FONE_RES", getTelRes());
			lc.setValue("R3_10_DDD_COML", getTelComDDD());
			lc.setValue("R3_11_FONE_COML", getTelCom());
			lc.setValue("R3_13_CELULAR", getCelular());
			// The street is cut at its first "(" and followed by number and complement. "RUA
			// EXEMPLO (GVT:00000) DE 1 A 999" with number 1000 and empty complement gives "RUA
			// EXEMPLO  1000 ". A null number adds the text "null", and a null street sends "".
			String auxEndereco = "";
			if(getLogradouro()!=null) {
				StringTokenizer st = new StringTokenizer(getLogradouro(),"(");
				auxEndereco = getLogradouro();
				if(st.hasMoreTokens()) 
					auxEndereco = st.nextToken();
				auxEndereco += " "+getNumero();
				auxEndereco += " "+getComplemento();
			}
			lc.setValue("R4_05_ENDERECO", auxEndereco);
			lc.setValue("R4_06_BAIRRO", getBairro());		
			lc.setValue("R4_07_CIDADE", getCidade());
			lc.setValue("R4_08_UF", getEstado());
			lc.setValue("R4_09_CEP",getCep());			
			lc.setValue("R5_02_OCUPACAO",getOcupacao());
			lc.setValue("R5_03_RENDA", getRenda());
			lc.setValue("R5_12_TP_TECNOLOGIA",getTipoTecnologia());
			lc.setValue("R5_13_CANAL_VENDA", getCanalVenda());
			lc.setValue("R6_02_EMPRESA",getEmpregador());
			lc.setValue("R6_05_PROFISSAO", getProfissao());
			// Types other than "F" and "J" set no P002_02_COD1 value.
			if(getTipoDoc().equals("F"))
				lc.setValue("P002_02_COD1","CGV2");
			else if(getTipoDoc().equals("J"))
				lc.setValue("P002_02_COD1","CGVJ");
			msg = lc.geraLayout();
		}
		catch(Exception e){
			e.printStackTrace();
			logger.error("ERRO AO ENVIAR MENSAGEM AO SERASA:" + e.getMessage());
			// On failure the message is "", and callSerasa still sends it with only the credential
			// prefix.
			msg = "";
		}

		return msg;
	}

	/**
	 * Registra o log no banco de dados
	 */
	public void insertLog() throws Exception {
		// Draws a new key from SQ_WBTBSERLOG_CODE, keeps it in lngSerCode and inserts the row with
		// account, document, type and database time. Exceptions go to the caller, which logs them.
		Connection conn = factory.getConnection();
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement("SELECT SQ_WBTBSERLOG_CODE.NEXTVAL from dual");
			ResultSet rs = pst.executeQuery();
			// The sequence query is expected to return exactly one row.
			rs.next();
			lngSerCode = rs.getLong(1);
			rs.close();
			pst.close();
			pst = conn.prepareStatement("INSERT INTO WBSERLOG_SERASA_LOG (SERLOG_CODE, SERLOG_CODE_PERSON, SERLOG_NMBR_DOC, SERLOG_IDEN_TYPE_DOC, SERLOG_DATE) VALUES (?,?,?,?,sysdate)");
			pst.setLong(1,lngSerCode);
			pst.setLong(2,getCodigoConta());
			pst.setString(3,getNumeroDoc());
			pst.setString(4, getTipoDoc());
			pst.executeUpdate();
		} finally {
			if (pst != null)
				pst.close();
			// The connection goes back to the default pool even when the insert fails.
			factory.releaseConnection(conn);
		}
	}

	/**
	 * Atualiza o log no banco de dados
	 */
	public void updateLog(long lngTime,String sResposta) throws Exception{
		// The connection comes from the "portal" pool and is closed in the finally block.
		Connection conn = null;
		conn = PoolManager.getPool("portal").getConnection();
		PreparedStatement pst = null;
		try {
			// Only the row whose key matches lngSerCode is updated. If insertLog failed on this
			// instance, lngSerCode still holds its earlier value, which is 0 on a fresh instance.
			pst = conn.prepareStatement("UPDATE WBSERLOG_SERASA_LOG SET SERLOG_NMBR_MILLIS_TIME=?, SERLOG_RESPOSTA = ?" + 
															"WHERE SERLOG_CODE = ?");
			pst.setLong(1,lngTime);
			// No reply, as after a timeout, is logged as a null reply with its time.
			if (sResposta == null)
				pst.setNull(2, Types.CLOB);
			else
				pst.setCharacterStream(2, new StringReader(sResposta), sResposta.length());
			// Must be the key drawn by insertLog earlier in the same query.
			pst.setLong(3,lngSerCode);
			pst.executeUpdate();
		} finally {
			if (pst != null)
				pst.close();
			conn.close();
		}
	}

	/**
	* Formata um valor com tamanho fixo para a mensagem do serasa
	* Tipo: 0 String, 1 Numero
	*/
	private String FormataString(int iTipo,String sValorString,int iTamanho)
	{
		// Null becomes "". The value is then upper-cased and trimmed before its type picks how it
		// is fitted. Type 0 pads on the right with spaces; type 1 pads on the left with zeros. Any
		// other type returns "".
		if(sValorString == null)
		{
			sValorString = "";
		}
		
		sValorString = sValorString.toUpperCase();
		sValorString =sValorString.trim();

		StringBuffer sAux = new StringBuffer(iTamanho);

		sValorString = sValorString.trim();

		if(iTipo == 0) //String
		{
			// Upper-casing comes first, so lower-case accented letters have already become the
			// upper-case forms replaced here; for example "são" at width 5 becomes "SAO" plus two
			// spaces.
			sValorString = sValorString.replace('Á','A');
			sValorString = sValorString.replace('É','E');
			sValorString = sValorString.replace('Í','I');
			sValorString = sValorString.replace('Ó','O');
			sValorString = sValorString.replace('Ú','U');
			sValorString = sValorString.replace('Ã','A');
			sValorString = sValorString.replace('Õ','O');
			sValorString = sValorString.replace('Â','A');
			sValorString = sValorString.replace('Ê','E');
			sValorString = sValorString.replace('Î','I');
			sValorString = sValorString.replace('Ô','O');
			sValorString = sValorString.replace('Û','U');
			sValorString = sValorString.replace('Ç','C');
			sValorString = sValorString.replace('Ü','U');

			// Text longer than the width keeps its first iTamanho characters.
			if(sValorString.length()>iTamanho)
				sValorString = sValorString.substring(0,iTamanho);
			sAux.append(sValorString);

			for(int n = sValorString.length() ;n < iTamanho; n++)
			{
				sAux.append(' ');
			}
		}

		if(iTipo == 1) //Numero
		{
			// Numbers keep their rightmost digits: "123456" at width 4 becomes "3456", and "12"
			// becomes "0012".
			if(sValorString.length() > iTamanho)
				sValorString = sValorString.substring(sValorString.length() - iTamanho);

			for ( int n = sValorString.length(); n < iTamanho; n++ )
			{
				sAux.append('0');
			}

			sAux.append(sValorString);
		}

		return sAux.toString();
	}

	/**
	* Traduz a mensagem de retorno do serasa de acordo com o que foi informado
	* no documento Mensagens de crédito retornadas na tag B280
	*/
	public String traduzMensagemSerasa(String sMensagemSerasa)
	{
		// Codes are trimmed and compared ignoring case, so "rd " maps like "RD". Null, blank and
		// unlisted codes all give "".
		if((sMensagemSerasa==null) || sMensagemSerasa.trim().equalsIgnoreCase(""))
			return "";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("RD"))
			return "Titular de CPF < 21 anos";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("RA1"))
			return "CPF Cancelado";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("RA2"))
			return "CPF Suspenso";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("RA3"))
			return "CPF não confirmado";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("PT"))
			return "Pefin Telecom";
		else if(sMensagemSerasa.trim().equalsIgnoreCase("CE"))
			return "Capacidade de Atendimento Esgotada";
		else
			return "";
	}

	/* Codifica uma string a ser transmitida como URL a gerar um GET.
	* Os caracteres [A-Z][a-z][0-9] não são codificados
	*/
	public String encode( String msg )
	{
	  // Letters A to Z and a to z and digits 0 to 9 pass through; every other character becomes %
	  // and two hex digits. A space (32) gives 32/16 = 2 and 32&15 = 0, so "%20"; "=" (61) gives
	  // "%3D".
	  StringBuffer resp   = new StringBuffer(2048) ;
	  String       hex    = "0123456789ABCDEF"   ;

	  for ( int i = 0; i < msg.length( ); i ++ )
	  {
		 char    c  = msg.charAt( i ) ;
		 if ( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c>= '0' && c <= '9') ) {
			 resp.append( c ) ;
		 }
		 else {
			resp.append( '%'   ) ;
			int b  = c ;
			int b1 = (b/16)& 0x0000000f ; // Tradicional dança do módulo 16
			int b2 = (b   )& 0x0000000f ;
			resp.append( hex.charAt(b1) ) ;
			resp.append( hex.charAt(b2) ) ;
		 }
	  }
	  return ( resp.toString( ) ) ;
	}

	/**
	Setters	e Getters
	*/

	public String getNumeroDoc() 
	{ 
		return numeroDoc; 
	}
	
	public void setNumeroDoc(String newNumeroDoc) 
	{ 
		numeroDoc = newNumeroDoc; 
	}

	public void setTipoDoc(String newTipoDoc) 
	{ 
		 tipoDoc = newTipoDoc; 
	}

	public String getTipoDoc() 
	{ 
		 return tipoDoc; 
	}

	public void setCentroCusto(String newCentroCusto) 
	{ 
		centroCusto = newCentroCusto; 
	}
	
	public String getCentroCusto() 
	{ 
		return centroCusto; 
	}

	public void setGrafia(String newGrafia) 
	{ 
		grafia = newGrafia; 
	}

	public String getGrafia() 
	{ 
		return grafia; 
	}

	public void setSexo(String newSexo) 
	{ 
		sexo = newSexo; 
	}

	public String getSexo() 
	{ 
		return sexo; 
	}

	/**
	 * Stored as eight-digit year-month-day text, which buildMessage sends in both birth-date
	 * fields.
	 */
	public void setDataNasc(Date dataNasc) 
	{ 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		this.dataNasc = sdf.format(dataNasc);
	}

	public String getDataNasc() 
	{ 
		return dataNasc; 
	}

	public void setEstadoCivil(String newEstadoCivil) 
	{ 
		estadoCivil = newEstadoCivil; 
	}

	public String getEstadoCivil() 
	{ 
		return estadoCivil; 
	}

	public void setDependentes(String newDependentes) 
	{ 
		dependentes = newDependentes; 
	}

	public String getDependentes() 
	{ 
		return dependentes; 
	}

	public void setTelRes(String newTelRes) 
	{ 
		telRes = newTelRes; 
	}
		
	public String getTelRes() 
	{ 
		return telRes; 
	}

	public void setTelResDDD(String newTelResDDD) 
	{ 
		telResDDD = newTelResDDD; 
	}

	public String getTelResDDD() 
	{ 
		return telResDDD; 
	}

	public void setTelCom(String newTelCom) 
	{ 
		telCom = newTelCom; 
	}

	public String getTelCom() 
	{ 
		return telCom; 
	}
	
	public void setTelComDDD(String newTelComDDD) 
	{ 
		telComDDD = newTelComDDD; 
	}

	public String getTelComDDD() 
	{ 
		return telComDDD; 
	}

	public void setLogradouro(String newLogradouro) 
	{ 
		logradouro = newLogradouro; 
	}

	public String getLogradouro() 
	{ 
		return logradouro; 
	}

	public void setNumero(String newNumero) 
	{ 
		numero = newNumero; 
	}

	public String getNumero() 
	{ 
		return numero; 
	}

	public void setComplemento(String newComplemento) 
	{ 
		complemento = newComplemento; 
	}

	public String getComplemento() 
	{ 
		return complemento; 
	}

	public void setBairro(String newBairro) 
	{ 
		bairro = newBairro; 
	}

	public String getBairro() 
	{ 
		return bairro; 
	}

	public void setCidade(String newCidade) 
	{ 
		cidade = newCidade; 
	}

	public String getCidade() 
	{ 
		return cidade; 
	}

	public void setEstado(String newEstado) 
	{ 
		estado = newEstado; 
	}

	public String getEstado() 
	{ 
		return estado; 
	}

	public void setCep(String newCep) 
	{ 
		cep = newCep; 
	}

	public String getCep() 
	{ 
		return cep; 
	}	

	public void setRenda(String newRenda) 
	{ 
		renda= newRenda; 
	}

	public String getRenda() 
	{ 
		return renda; 
	}

	public void setTipoTecnologia(String newTipoTecnologia) 
	{ 
		tipoTecnologia = newTipoTecnologia; 
	}

	public String getTipoTecnologia() 
	{ 
		return tipoTecnologia; 
	}

	public void setCanalVenda(String newCanalVenda) 
	{ 
		canalVenda = newCanalVenda; 
	}

	public String getCanalVenda() 
	{ 
		return canalVenda; 
	}

	public void setProfissao(String newProfissao) 
	{ 
		profissao = newProfissao; 
	}

	public String getProfissao() 
	{ 
		return profissao; 
	}

	public String getUser() 
	{ 
		return user; 
	}
	
	/**
	 * Reads the password from configuration; any lookup failure returns a fixed literal instead.
	 */
	private String getPassword() {
		try {
			return config.getValue("/gvt/serasa/password");
		} catch(Exception ex) {
			return "PASSWORD"; 
		}
	}
	
	public void setEmpregador(String newEmpregador) 
	{ 
		empregador = newEmpregador; 
	}
	
	public String getEmpregador() 
	{ 
		return empregador; 
	}
	
	/** ========================= Retornados Serasa ============================ */
	
	public void setCodigoMensagem(String newCodigoMensagem) 
	{ 
		codigoMensagem = newCodigoMensagem; 
	}

	public String getCodigoMensagem() 
	{ 
		return codigoMensagem; 
	}

	/**
	 * Writes nomeSerasa, the name taken from the reply or the stored lookup, not the grafia input.
	 */
	public void setGrafiaSerasa(String newGrafiaSerasa) 
	{ 
		nomeSerasa = newGrafiaSerasa; 
	}

	public String getGrafiaSerasa() 
	{ 
		return nomeSerasa; 
	}

	public void setRanking(String newRanking) 
	{ 
		ranking = newRanking; 
	}

	public String getRanking() 
	{ 
		return ranking;
	}
	
	public void setMensagemSerasa(String newMensagemSerasa) 
	{ 
		mensagemSerasa = newMensagemSerasa; 
	}

	public String getMensagemSerasa() 
	{ 
		return mensagemSerasa; 
	}
		
	private void setErro(String erro) 
	{ 
		this.erro = erro; 
	}

	/**
	 * Path prefix to which the encoded message is appended; falls back to a fixed literal when the
	 * lookup fails.
	 */
	private String getCommand() 
	{ 
		try {
			return config.getValue("/gvt/serasa/command");
		} catch(Exception ex) {
			return "/Homologa/gvthttps?p=";
		}
	}
	
	/**
	 * Host for both the request and checkSerasa; falls back to a fixed literal when the lookup
	 * fails.
	 */
	private String getURL() 
	{ 
		try {
			return config.getValue("/gvt/serasa/url");
		} catch(Exception ex) {
			return "sitenet09.serasa.com.br";
		}
	}

	/**
	 * Sent as the first 8-character field of the request; falls back to a fixed literal when the
	 * lookup fails.
	 */
	private String getLogon() 
	{
		try {
			return config.getValue("/gvt/serasa/logon");
		} catch(Exception ex) {
			return "LOGON_ID";
		}
	}
	
	/**
	 * Retorna o timeout para chamada do Serasa, em segundos
	 * 
	 */
	private int getTimeout()
	{
		try {
			// Reads the setting with getString rather than getValue. A missing or non-numeric
			// value gives 45 seconds, and "30" gives a join of 30000 ms.
			return Integer.parseInt(config.getString("/gvt/serasa/timeout"));
		} catch(Exception ex)
		{
			//45 segundos de padrao
			return 45;
		}
	}
	
	public void setCodigoConta(long codigoConta) { this.codigoConta = codigoConta; }
	public long getCodigoConta() { return codigoConta; }
	public String getErro() { return erro; }

	public void setClasseCredito(String newClasseCredito) { classeCredito = newClasseCredito; }
	public String getClasseCredito() { return classeCredito; }
	public void setRg(String newRg) { rg = newRg; }
	public String getRg() { return rg; }
	public void setCelular(String newCelular) { celular = newCelular; }
	public String getCelular() { return celular; }
	public void setOcupacao(String newOcupacao) { ocupacao = newOcupacao; }
	public String getOcupacao() { return ocupacao; }

	/**
	 * Entra na consulta do Serasa
	 */
	private void entraConsulta() throws GvtException
	{
		// The limit is read from configuration on every entry. Callers block, polling every
		// second, while the shared count is greater than that limit. Only then do they take a
		// slot. The count is static, so it is guarded by the class's lock.
		int threads = Integer.valueOf(config.getValue("/gvt/serasa/threads")).intValue();  
		synchronized (SerasaCreditVerifier.class)
		{
			// With the setting at 2, a caller waits while 3 or more are in flight and proceeds at
			// 2, so the count can reach 3. A non-numeric setting throws NumberFormatException
			// above, which sendMessageSerasa turns into a null reply.
			while(SerasaCreditVerifier.numSerasa > threads)
			{
				try {			
					System.out.println("ESPERA");
					// wait releases the class lock, so saiConsulta can run. The caller wakes on
					// notifyAll or after one second to recheck the count; interrupts are ignored.
					SerasaCreditVerifier.class.wait(1000);
				} catch(InterruptedException exx) { } 
			}
			SerasaCreditVerifier.numSerasa++;
		}
	}

	/**
	 * Sai da consulta do Serasa
	 */
	private void saiConsulta()
	{
		synchronized (SerasaCreditVerifier.class)
		{
			// Wakes every waiter so each rechecks the count; only those that then pass the limit
			// proceed.
			SerasaCreditVerifier.numSerasa--;
			SerasaCreditVerifier.class.notifyAll();
		}
	}

	/**
	 * Pega o conteudo da posicao pos até pos + tam
	 */
	String getValor(String msg, int pos, int tam)
	{
		// Offsets are absolute; a range past the end throws StringIndexOutOfBoundsException.
		String ret = msg.substring(pos,pos+tam);
		ret = ret.trim();
		return ret;
	}

	//Pega a posicao posReg do primeiro reg encontrado
	public int ultPos;//Variavel que indica qual o registro encontrado
	String getValor(String msg, String reg, int posReg, int tam) 
	{
		// Only the first occurrence of reg is used, and posReg counts from where the tag starts; a
		// missing tag gives "".
		int posRegMsg =  msg.indexOf(reg);
		if(posRegMsg < 0)
			return "";
		
		// Records where the matched tag starts; none of the shown methods read this public field.
		this.ultPos = posRegMsg;
		
		String ret = msg.substring(posRegMsg + posReg,posRegMsg + posReg + tam);
		ret = ret.trim();
		
		return ret;			
	}
	
	//Pega a aparicao numReg do registro reg e pega o conteudo da posicao posReg até a posReg + tam
	String getValor(String msg, String reg, int numReg, int posReg, int tam)
	{
		int initPos = 0;
		int posRegMsg = 0;
		
		// Each search starts one past the previous match. With B001 at 10 and 300, numReg 2
		// resolves to 300 and reads from 387 for flag offset 87. Fewer than numReg occurrences
		// give "", and numReg 0 skips the loop and reads from the start of msg.
		for(int i=0;i < numReg;i++)
		{
			posRegMsg = msg.indexOf(reg,initPos);
			initPos = posRegMsg + 1;
			if(posRegMsg < 0)
				return "";

		}		

		this.ultPos = posRegMsg;
		
		String ret = msg.substring(posRegMsg + posReg,posRegMsg + posReg + tam);
		ret = ret.trim();
		
		return ret;	
		
	}
		
	/**
	 * log4j category named after the class; used for errors and reply logging throughout.
	 */
	static Category logger = Category.getInstance(SerasaCreditVerifier.class.getName());
	
	public static void main(String[] args) 
		throws Exception {
			
			// Registers the JSSE provider and prints the position it was given before any
			// connection is made.
			System.out.println ("Provider registrado no indice:" + Security.addProvider (new Provider ()));			
			
			
			// Starts one thread that queries a "J" document and prints the outputs. A higher loop
			// count runs queries in parallel through the entraConsulta limit.
			for (int i=0;i<1;i++)
				new Thread(new Runnable() {
				    public void run() {
				try {
					SerasaCreditVerifier ser = new SerasaCreditVerifier("Portal");
					ser.setGrafia("TESTE PORTAL");
					ser.setTipoDoc("J");
					ser.setTelComDDD("41");
					ser.setTelCom("30000000");
					ser.setLogradouro("RUA EXEMPLO (GVT:00000) DE 1 A 999");
					ser.setNumero("1000");
					ser.setComplemento("");
					ser.setBairro("CENTRO");
					ser.setCidade("CURITIBA");
					ser.setEstado("PR");
					ser.setCep("80000000");
					ser.setTipoTecnologia("CABO");
					ser.setCanalVenda("PORT");
					ser.setNumeroDoc("00000000000000");
					ser.callSerasa();
					System.out.println("CLASSE CREDITO:" + ser.getClasseCredito());
					System.out.println("RANKING:" + ser.getRanking());
					System.out.println("CODIGO MENSAGEM:" + ser.getCodigoMensagem());
					System.out.println("GRAFIA SERASA:" + ser.getGrafiaSerasa());
				}catch (Exception e) {
					e.printStackTrace();
				}
																									  
				    }
				}).start();
			
	}
	
}
