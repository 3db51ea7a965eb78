/*
 * Checks a customer's credit standing with a remote approval service over a plain TCP socket, and
 * records the outcome in a Siebel credit record. The constructor reads the server, port and
 * timeout from configuration. Callers fill the person, document and address fields through the
 * setters, call searchSalesApproval, then read the results back through the getters. The search
 * builds a pipe-separated request line from those fields and parses the pipe-separated reply back
 * into the same fields. storeSalesApproval writes the current field values to Siebel, updating by
 * document and falling back to an insert.
 */
package com.selsafen.serasa;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.siebel.Field;
import com.selsafen.siebel.SiebelInsert;
import com.selsafen.siebel.SiebelUpdate;
import com.selsafen.util.GvtStringTokenizer;
import com.selsafen.util.GvtTimedSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * One instance carries one request's inputs and its results, since the search overwrites the name
 * and credit fields in place.
 */
public class SalesApprovalClient {
	static Category logger;

	private ConfigManager config;

	private String server;
	private int port;
	private int timeout;

	/**
	 * Holds the first three characters of the reply's first field, as set by searchSalesApproval
	 * and storeSalesApprovalOld.
	 */
	private String returnedStatus;
	/**
	 * Set only when the status is "000", from the two characters that follow it.
	 */
	private int returnedClientSituation;

	
	/**
	 * Serve as request inputs and, after a search that returns true, as results; init starts each
	 * one as "" so an unset field goes out as empty text rather than "null".
	 */
	private String nomeSerasa;
	private String document;
	private String creditComment;
	private String rank;
	private String creditClass;	
	private String personType;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	private String estado;
	private String cep;
	private String logradouro;
	
	/**
	 * Situation codes read from the reply; only 32, 42, 52 and 62 make searchSalesApproval return
	 * true and fill the result fields.
	 */
	private final int GVT_SALES_APPROVAL_CPF = 32;
	private final int GVT_SALES_APPROVAL_CNPJ = 42;
	private final int WHITELIST = 10;
	private final int BLACKLIST = 52;
	private final int ADDR_DEBTOR = 62;
	private final int DOC_CPF = 151;
	private final int DOC_CNPJ = 161;
		
	private final int RETAIL_SCORE = 7;
	private final int CORPORATE_SCORE = 6;
	
	/**
	 * Only "000" counts as success in both search methods; every other status leads to false.
	 */
	private final String SUCESSCODE = "000";
	private final String FAILURECODE = "999";
	private final String INVALID_RETAIL_SCORE = "12";
	private final String INVALID_CORPORATE_SCORE = "6S";
	private final String DOCNOTFOUNDCODE = "001";
	

	static {
		logger = Category.getInstance(SalesApprovalClient.class.getName());
	}

	/**
	 * Runs two samples: the first searches and prints its results, the second stores preset credit
	 * values; any exception is printed.
	 */
	public static void main(String[] args) {
		try {
			SalesApprovalClient sac = new SalesApprovalClient();
			
			sac.setPersonType("F");
			sac.setDocument("123456879");
			sac.setNomeSerasa("fdsa");
			sac.setLogradouro("RUA EXEMPLO");
			sac.setNumero("1000");
			sac.setComplemento("");
			sac.setCidade("CIDADE EXEMPLO");
			sac.setCep("00000000");
			sac.setBairro("CENTRO");
			
			System.out.println(sac.searchSalesApproval());
			System.out.println(sac.getNomeSerasa());
			System.out.println(sac.getCreditClass());
			System.out.println(sac.getCreditComment());
			System.out.println(sac.getRank());
			sac = null;

			SalesApprovalClient sac2 = new SalesApprovalClient();
			
			sac2.setPersonType("F");
			sac2.setDocument("00011122233");
			sac2.setNomeSerasa("FULANO BELTRANO");
			sac2.setCreditClass("1");
			sac2.setCreditComment("");
			sac2.setRank("000809");	
			sac2.setLogradouro("RUA EXEMPLO");
			sac2.setNumero("1000");
			sac2.setComplemento("");
			sac2.setCidade("CIDADE EXEMPLO");
			sac2.setEstado("PR");
			sac2.setCep("00000000");
				
			System.out.println(sac2.storeSalesApproval());
			sac2 = null;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init () {
		this.nomeSerasa = "";
		this.document = "";
		this.creditComment = "";
		this.rank = "";
		this.creditClass = "";	
		this.personType = "";
		this.numero = "";
		this.complemento = "";
		this.bairro = "";
		this.cidade = "";
		this.estado = "";
		this.cep = "";
		this.logradouro = "";
	}

	/**
	 * A missing or non-numeric port or timeout makes Integer.parseInt throw NumberFormatException,
	 * which is unchecked and not wrapped in GvtException.
	 */
	public SalesApprovalClient() throws GvtException {
		config = ConfigManager.getInstance();
		server = config.getString("/gvt/serasa/sales_approval/server");
		port = Integer.parseInt(config.getString("/gvt/serasa/sales_approval/port"));
		timeout = Integer.parseInt(config.getString("/gvt/serasa/sales_approval/timeout"));
		
		init();
	}

	/**
	 * Returns true only if a socket opens within the timeout. When opening fails, s stays null and
	 * the close in finally throws, but the empty catch swallows that.
	 */
	public boolean checkService() {
		Socket s = null;
		boolean response = true;
		try {
			s = GvtTimedSocket.getSocket(server, port, timeout);
		} catch (IOException ioe) {
			response = false;
		} catch (Exception e) {
			response = false;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}

		return response;
	}

	/**
	 * Sends "WEB1|" followed by the name, then " |" before each of document, type, street, number,
	 * complement, city, state, zip and district. For example, the name "fdsa" and document "123"
	 * start the line as "WEB1|fdsa |123 |". Network failures are logged and rethrown as
	 * GvtException.
	 */
	public boolean searchSalesApproval() throws GvtException {
		StringBuffer sb = new StringBuffer();
		String dados = "";
		Socket s = null;
		try {
			s = GvtTimedSocket.getSocket(server, port, timeout);

			sb.append("WEB1|" + getNomeSerasa());
			sb.append(" |" + getDocument());
			sb.append(" |" + getPersonType());
			sb.append(" |" + getLogradouro());
			sb.append(" |" + getNumero());
			sb.append(" |" + getComplemento());
			sb.append(" |" + getCidade());
			sb.append(" |" + getEstado());		
			sb.append(" |" + getCep());
			sb.append(" |" + getBairro());

			
			System.out.println("OUT>>"+sb.toString());
			
			PrintWriter out = new PrintWriter(s.getOutputStream());

			// println ends the request with a line separator, and flush pushes it onto the socket
			// before the reply is read.
			out.println(sb.toString());
			out.flush();

			InputStream input = s.getInputStream();

			// The reply is read to its end, 80 bytes at a time, so a long or split reply is whole.
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buf = new byte[80];

			int size;
			// The loop ends only when read returns -1, which happens once the server closes its
			// side of the connection.
			while ((size = input.read(buf)) > 0)
				resposta.write(buf, 0, size);

			dados = resposta.toString();
			// trim drops the trailing line break and padding, so the status starts at index 0.
			dados = dados.trim();

			System.out.println("IN<< "+dados);

			// With s set to null afterwards, the finally block does not close the socket a second
			// time; it closes only on the error path.
			s.close();
			out.close();
			out = null;
			s = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("ERRO AO ACESSAR SALES APPROVAL SERVICE");
			System.out.println("*********ERRO******** "+e.getMessage());
			throw new GvtException (e.getMessage());
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
			}
		}

		// Delimiters are returned as tokens here, and each value is pulled in reply order through
		// GvtStringTokenizer.getValue.
		StringTokenizer st = new StringTokenizer(dados, "|", true);

		String statusField = GvtStringTokenizer.getValue(st, "|");
		
		// An empty reply or a first field shorter than three characters throws
		// StringIndexOutOfBoundsException outside the try, so it is not wrapped in GvtException.
		this.returnedStatus = statusField.substring(0, 3);

		if (this.returnedStatus.equalsIgnoreCase(this.SUCESSCODE)) {
			//Recupera a situacao do cliente
			returnedClientSituation = Integer.parseInt(statusField.substring(3, 5));

			//Se o cliente estiver na black list, aprovado (CPF/CNPJ) ou for devedor no endereco entao retorna como true
			if (returnedClientSituation == this.BLACKLIST 
					|| returnedClientSituation == this.GVT_SALES_APPROVAL_CPF 
					|| returnedClientSituation == this.GVT_SALES_APPROVAL_CNPJ 
					|| returnedClientSituation == this.ADDR_DEBTOR) {
				
				// After the first field, the reply order is name, credit class, comment and rank;
				// the name overwrites the one that was sent.
				this.setNomeSerasa (GvtStringTokenizer.getValue(st, "|"));
				this.setCreditClass (GvtStringTokenizer.getValue(st, "|"));
				String comment = GvtStringTokenizer.getValue(st, "|");
				
				//Se for cliente blacklist entao seta o comentario como BL
				if (returnedClientSituation == this.BLACKLIST) {
					// The comment token is still read for codes 52 and 62, so the rank remains the
					// next value.
					this.setCreditComment ("BL");
				} else if (returnedClientSituation == this.ADDR_DEBTOR) {
					//Se a situacao for endereco debtor entao comentario é setado como AD
					this.setCreditComment ("AD");
				} else {
					this.setCreditComment (comment);
				}
				this.setRank (GvtStringTokenizer.getValue(st, "|"));
				return true;
			} else {
				// Other situations, such as 10, return false and leave the name and credit fields
				// as they were.
				return false;
			}
		} else if (returnedStatus == this.FAILURECODE) {
			// Every status other than "000" returns false whichever branch is taken; only
			// returnedStatus changes.
			return false;
		} else if (returnedStatus == this.DOCNOTFOUNDCODE) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Sends "WEB2" with document, type, credit class, comment, rank, name and address but no
	 * district. It returns true only on status "000". The plain tokenizer's nextToken throws
	 * NoSuchElementException on an empty reply.
	 */
	public boolean storeSalesApprovalOld() throws GvtException {
		StringBuffer sb = new StringBuffer();
		String dados = "";
		Socket s = null;

		try {
			s = GvtTimedSocket.getSocket(server, port, timeout);

			sb.append("WEB2");
			sb.append(" |" + getDocument());
			sb.append(" |" + getPersonType());
			sb.append(" |" + getCreditClass());
			sb.append(" |" + getCreditComment());
			sb.append(" |" + getRank());
			sb.append(" |" + getNomeSerasa());
			sb.append(" |" + getLogradouro());
			sb.append(" |" + getNumero());
			sb.append(" |" + getComplemento());
			sb.append(" |" + getCidade());
			sb.append(" |" + getEstado());		
			sb.append(" |" + getCep());

			PrintWriter out = new PrintWriter(s.getOutputStream());

			out.println(sb.toString());
			out.flush();
			

			System.out.println("OUT>>"+sb.toString());			


			
			InputStream input = s.getInputStream();
			
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buf = new byte[80];

			int size;
			while ((size = input.read(buf)) > 0)
				resposta.write(buf, 0, size);

			dados = resposta.toString();
			dados= dados.trim();
			
			System.out.println("IN<< "+dados);


			s.close();
			out.close();
			out = null;
			s = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("ERRO AO ACESSAR SALES APPROVAL SERVICE");
			throw new GvtException (e.getMessage());
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
			}
		}

		StringTokenizer st = new StringTokenizer(dados, "|");

		String statusField = st.nextToken();

		this.returnedStatus = statusField.substring(0, 3);

		if (this.returnedStatus.equalsIgnoreCase(this.SUCESSCODE)) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Needs no socket: it writes the current credit fields to the Siebel "Account"/"GVT Credit"
	 * record, keyed by document number and type, with a fixed validity of 60 days. It returns true
	 * whenever it completes.
	 */
	public boolean storeSalesApproval() throws GvtException {
		// Dates are formatted as month/day/year with a 24-hour time; the two date fields come from
		// separate new Date() calls, so they can differ by a second.
		SimpleDateFormat fmt = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
		SiebelUpdate upd = new SiebelUpdate ("Account", "GVT Credit");
		
		upd.addSearchField("GVT Num Doc", this.getDocument ());
		
		// "F" selects CPF; any other value, including the initial "", selects CNPJ, and a null
		// person type throws NullPointerException.
		if (this.getPersonType ().equals("F")) {
			upd.addSearchField("GVT Tipo Doc", "CPF");
		} else {
			upd.addSearchField("GVT Tipo Doc", "CNPJ");
		}
				
		upd.addField("GVT Classe Credito", this.getCreditClass ());
		upd.addField("GVT Comentario Credito", this.getCreditComment ());
		upd.addField("GVT Rank", this.getRank ());
		upd.addField("GVT Grafia Serasa", this.getNomeSerasa ());
		upd.addField("GVT Data Consulta", fmt.format (new Date ()));
		upd.addField("GVT Data Retorno", fmt.format (new Date ()));
		upd.addField("GVT Num Dias Validade", "60");
			
		upd.update ();
		
		// When the update matched nothing, the same field list is reused for an insert so the
		// record is created with identical values.
		if (!upd.isUpdated ()) {
			SiebelInsert ins = new SiebelInsert("Account", "GVT Credit");
			
			// Os campos de busca passam a ser gravados no insert
			List<Field> fields = upd.getFields ();
			// Indexes 0 and 1 are the two addSearchField calls only if getFields keeps call order.
			// Switching search off and write on makes the insert store the document number and
			// type as ordinary values.
			fields.get(0).search = false;
			fields.get(0).write = true;
			fields.get(1).search = false;
			fields.get(1).write = true;
			
			ins.setFields (fields);
			ins.insert ();
		}
		return true;
	}
	
	
	
	public void setNomeSerasa(String newNomeSerasa) {
		nomeSerasa = newNomeSerasa;
	}

	public String getNomeSerasa() {
		return nomeSerasa;
	}

	public void setDocument(String newDocument) {
		document = newDocument;
	}

	public String getDocument() {
		return document;
	}

	public void setCreditComment(String newCreditComment) {
		creditComment = newCreditComment;
	}

	public String getCreditComment() {
		return creditComment;
	}

	public void setRank(String newRank) {
		rank = newRank;
	}

	public String getRank() {
		return rank;
	}

	public void setCreditClass(String newCreditClass) {
		creditClass = newCreditClass;
	}

	public String getCreditClass() {
		return creditClass;
	}

	/**
	 * Lets a caller overwrite the status left by the last search or old store call.
	 */
	public void setReturnedStatus(String newReturnedStatus) {
		returnedStatus = newReturnedStatus;
	}

	public String getReturnedStatus() {
		return returnedStatus;
	}

	public void setReturnedClientSituation(int newReturnedClientSituation) {
		returnedClientSituation = newReturnedClientSituation;
	}

	public int getReturnedClientSituation() {
		return returnedClientSituation;
	}

	/**
	 * Sent as-is in both requests; storeSalesApproval maps only "F" to CPF.
	 */
	public void setPersonType(String newPersonType) {
		personType = newPersonType;
	}

	public String getPersonType() {
		return personType;
	}

	public void setNumero(String newNumero) {
		numero = newNumero;
	}

	public String getNumero() {
		return numero;
	}

	public void setComplemento(String newComplemento) {
		complemento = newComplemento;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setBairro(String newBairro) {
		bairro = newBairro;
	}

	public String getBairro() {
		return bairro;
	}

	public void setCidade(String newCidade) {
		cidade = newCidade;
	}

	public String getCidade() {
		return cidade;
	}

	/**
	 * main's first sample never sets this, so it is sent as the "" from init.
	 */
	public void setEstado(String newEstado) {
		estado = newEstado;
	}

	public String getEstado() {
		return estado;
	}

	public void setCep(String newCep) {
		cep = newCep;
	}

	public String getCep() {
		return cep;
	}

	/**
	 * The street goes fourth in the WEB1 request and seventh in the WEB2 request.
	 */
	public void setLogradouro(String newLogradouro) {
		logradouro = newLogradouro;
	}

	public String getLogradouro() {
		return logradouro;
	}

	
}
