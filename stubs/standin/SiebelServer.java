/*
 * Stand-in for the Siebel intranet servlets and the two Siebel sockets, all served from one
 * in-memory store of records (per business object and component) seeded from stubs/siebel.txt:
 *  - HTTP (intranet): POST /servlet/BCQuery, /servlet/BCInsert, /servlet/BCUpdate (Java-serialized
 *    bo, bc, "" and List of Field; reply int code and Object) and /servlet/ClientVerifier (form).
 *  - client-verify socket (command 251): is the document an Account?
 *  - Sales Approval socket (WEB1 search, WEB2 store) on the Account / GVT Credit records.
 */
package standin;

import com.selsafen.siebel.Field;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SiebelServer {

	public static final int OK = 0;
	public static final int NOT_FOUND = 1;
	public static final int ERROR = 99;

	/** "bo|bc" to its records; a record maps field name to value, with its "Id". */
	private Map<String, List<Map<String, String>>> store = new HashMap<String, List<Map<String, String>>>();
	private int proximoId = 1;

	public SiebelServer(String arquivo) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(arquivo));
		String linha;
		while ((linha = in.readLine()) != null) {
			if (linha.startsWith("#") || linha.trim().length() == 0)
				continue;
			String[] campos = linha.split("\t");
			Map<String, String> rec = new LinkedHashMap<String, String>();
			for (int i = 2; i < campos.length; i++) {
				int p = campos[i].indexOf('=');
				rec.put(campos[i].substring(0, p), campos[i].substring(p + 1));
			}
			registros(campos[0], campos[1]).add(rec);
		}
		in.close();
	}

	private List<Map<String, String>> registros(String bo, String bc) {
		List<Map<String, String>> l = store.get(bo + "|" + bc);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			store.put(bo + "|" + bc, l);
		}
		return l;
	}

	/** Records matching every search field; a value ending in '*' matches a prefix. */
	synchronized List<Map<String, String>> procura(String bo, String bc, List<Field> fields) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : registros(bo, bc)) {
			boolean ok = true;
			for (Field f : fields) {
				if (!f.search)
					continue;
				String v = rec.get(f.name) == null ? "" : rec.get(f.name);
				if (f.value.endsWith("*") ? !v.startsWith(f.value.substring(0, f.value.length() - 1)) : !v.equals(f.value))
					ok = false;
			}
			if (ok)
				r.add(rec);
		}
		return r;
	}

	synchronized ArrayList<Map<String, Field>> query(String bo, String bc, List<Field> fields) {
		ArrayList<Map<String, Field>> linhas = new ArrayList<Map<String, Field>>();
		for (Map<String, String> rec : procura(bo, bc, fields))
			linhas.add(linha(bo, rec, fields));
		return linhas;
	}

	private Map<String, Field> linha(String bo, Map<String, String> rec, List<Field> fields) {
		Map<String, Field> linha = new HashMap<String, Field>();
		for (Field f : fields) {
			if (!f.read)
				continue;
			Field c = new Field(f.name, rec.get(f.name) == null ? "" : rec.get(f.name), f.search, true, false, f.drillDown, f.mvg, f.pickField);
			if (f.drillDown) {
				c.drillDownList = new ArrayList();
				List<Field> filhos = new ArrayList<Field>(f.drillDownList);
				filhos.add(new Field("Parent Id", rec.get("Id"), true, false, false, null));
				for (Map<String, String> filho : procura(bo, f.name, filhos))
					c.drillDownList.add(linha(bo, filho, (List<Field>) f.drillDownList));
			}
			linha.put(f.name, c);
		}
		return linha;
	}

	synchronized String insert(String bo, String bc, List<Field> fields) {
		Map<String, String> rec = new LinkedHashMap<String, String>();
		rec.put("Id", "1-NEW" + proximoId++);
		for (Field f : fields) {
			if (f.value != null && f.value.length() > 0)
				rec.put(f.name, f.value);
		}
		registros(bo, bc).add(rec);
		return rec.get("Id");
	}

	synchronized int update(String bo, String bc, List<Field> fields) {
		List<Map<String, String>> recs = procura(bo, bc, fields);
		for (Map<String, String> rec : recs) {
			for (Field f : fields) {
				if (f.write)
					rec.put(f.name, f.value);
			}
		}
		return recs.size();
	}

	// ------------------------------------------------------------ HTTP (intranet)

	public void startHttp(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		http.createContext("/servlet/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String servlet = ex.getRequestURI().getPath().substring("/servlet/".length());
				if (servlet.equals("ClientVerifier"))
					clientVerifier(ex);
				else
					businessComponent(servlet, ex);
			}
		});
		http.start();
	}

	private void businessComponent(String servlet, HttpExchange ex) throws IOException {
		int code = OK;
		Object data;
		try {
			ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
			String bo = (String) in.readObject();
			String bc = (String) in.readObject();
			in.readObject();
			List<Field> fields = (List<Field>) in.readObject();
			if (servlet.equals("BCQuery")) {
				data = query(bo, bc, fields);
			} else if (servlet.equals("BCInsert")) {
				data = insert(bo, bc, fields);
			} else if (servlet.equals("BCUpdate")) {
				data = null;
				if (update(bo, bc, fields) == 0) {
					code = NOT_FOUND;
					data = "Registro nao encontrado em " + bo + "/" + bc;
				}
			} else {
				code = ERROR;
				data = "Servlet desconhecido: " + servlet;
			}
		} catch (Exception e) {
			code = ERROR;
			data = e.toString();
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buf);
		out.writeInt(code);
		out.writeObject(data);
		out.close();
		responde(ex, buf.toByteArray());
	}

	private void clientVerifier(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String corpo = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1").trim();
		for (String par : corpo.split("&")) {
			int p = par.indexOf('=');
			if (p > 0)
				form.put(par.substring(0, p), URLDecoder.decode(par.substring(p + 1), "ISO-8859-1"));
		}
		List<Field> busca = new ArrayList<Field>();
		busca.add(Field.createSearchField("Documento", "" + form.get("docNum")));
		if (form.get("accountType") != null)
			busca.add(Field.createSearchField("Account Type", form.get("accountType")));
		if ("yes".equals(form.get("filterAddress")) && form.get("addressCode") != null)
			busca.add(Field.createSearchField("Address Code", form.get("addressCode")));
		List<Map<String, String>> contas = procura("Account", "Account", busca);

		boolean pendente = false;
		Map<String, String> conta = null;
		int contasPai = 0;
		for (Map<String, String> c : contas) {
			if (!"yes".equals(form.get("ignorePending")) && "Y".equals(c.get("GVT Pendente")))
				pendente = true;
			if (c.get("Parent Account Id") == null || c.get("Parent Account Id").length() == 0) {
				contasPai++;
				if (conta == null)
					conta = c;
			}
		}
		if (conta == null && !contas.isEmpty())
			conta = contas.get(0);
		StringBuilder r = new StringBuilder();
		r.append(conta != null).append('\n').append(pendente).append('\n');
		if (conta != null) {
			r.append(conta.get("Id")).append('\n');
			r.append(valor(conta, "Address Code")).append('\n');
			r.append(valor(conta, "Parent Account Id")).append('\n');
			r.append(contasPai).append('\n');
		}
		responde(ex, r.toString().getBytes("ISO-8859-1"));
	}

	private static String valor(Map<String, String> rec, String campo) {
		return rec.get(campo) == null ? "" : rec.get(campo);
	}

	private static void responde(HttpExchange ex, byte[] b) throws IOException {
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	// ------------------------------------------------------------ sockets

	/** Client-verify (251) on one port, Sales Approval (WEB1/WEB2) on the other. */
	public void startSockets(int clientVerifyPort, int salesApprovalPort) throws IOException {
		escuta(new ServerSocket(clientVerifyPort, 50, InetAddress.getByName("localhost")), false);
		escuta(new ServerSocket(salesApprovalPort, 50, InetAddress.getByName("localhost")), true);
	}

	private void escuta(final ServerSocket ss, final boolean salesApproval) {
		new Servidor() {
			{
				server = ss;
			}

			protected void atende(Socket s) {
				try {
					if (salesApproval)
						salesApproval(s);
					else
						clientVerify(s);
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** "251<TAB>CPF|CNPJ<TAB>document", with no line end: read until the sender pauses. */
	private void clientVerify(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		s.setSoTimeout(300);
		StringBuilder pedido = new StringBuilder();
		byte[] buf = new byte[256];
		try {
			int n;
			while ((n = in.read(buf)) > 0)
				pedido.append(new String(buf, 0, n, "ISO-8859-1"));
		} catch (java.net.SocketTimeoutException fim) {
		}
		String[] campos = pedido.toString().split("\t");
		PrintWriter out = new PrintWriter(s.getOutputStream());
		if (campos.length < 3 || !campos[0].equals("251")) {
			out.print("999 COMANDO INVALIDO\n\n251\tN\n");
		} else {
			List<Field> busca = new ArrayList<Field>();
			busca.add(Field.createSearchField("Documento", campos[2].trim()));
			String situacao = "N";
			for (Map<String, String> c : procura("Account", "Account", busca))
				situacao = "Y".equals(c.get("GVT SR Aberta")) ? "A" : "Y";
			out.print("000 OK\n" + campos[1] + "\t" + campos[2] + "\n251\t" + situacao + "\n");
		}
		out.flush();
	}

	private void salesApproval(Socket s) throws IOException {
		String linha = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
		String[] p = linha == null ? new String[0] : linha.split("\\|", -1);
		for (int i = 0; i < p.length; i++)
			p[i] = p[i].trim();
		String resposta = "999";
		if (p.length > 3 && p[0].equals("WEB1")) {
			resposta = "001";
			List<Map<String, String>> recs = procura("Account", "GVT Credit", chave(p[2], p[3]));
			if (!recs.isEmpty()) {
				Map<String, String> c = recs.get(0);
				String situacao = valor(c, "GVT Situacao");
				if (situacao.length() == 0)
					situacao = p[3].equals("F") ? "32" : "42";
				resposta = "000" + situacao + "|" + valor(c, "GVT Grafia Serasa") + "|" + valor(c, "GVT Classe Credito")
						+ "|" + valor(c, "GVT Comentario Credito") + "|" + valor(c, "GVT Rank");
			}
		} else if (p.length > 6 && p[0].equals("WEB2")) {
			List<Field> fields = chave(p[1], p[2]);
			fields.add(Field.createWriteField("GVT Classe Credito", p[3]));
			fields.add(Field.createWriteField("GVT Comentario Credito", p[4]));
			fields.add(Field.createWriteField("GVT Rank", p[5]));
			fields.add(Field.createWriteField("GVT Grafia Serasa", p[6]));
			if (update("Account", "GVT Credit", fields) == 0) {
				fields.get(0).write = true;
				fields.get(1).write = true;
				insert("Account", "GVT Credit", fields);
			}
			resposta = "000";
		}
		OutputStream out = s.getOutputStream();
		out.write(resposta.getBytes("ISO-8859-1"));
		out.flush();
	}

	private static List<Field> chave(String documento, String tipo) {
		List<Field> fields = new ArrayList<Field>();
		fields.add(Field.createSearchField("GVT Num Doc", documento));
		fields.add(Field.createSearchField("GVT Tipo Doc", tipo.equals("F") ? "CPF" : "CNPJ"));
		return fields;
	}
}
