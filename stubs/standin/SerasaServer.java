/*
 * Stand-in for Serasa's HTTPS credit service, answering from stubs/serasa.txt. Its key is
 * self-signed, made with the JDK's keytool the first time (target/serasa.p12, password
 * changeit), and the clients trust it through javax.net.ssl.trustStore. Logon and password are
 * not checked. Requests are "GET <command><%XX-encoded text> HTTP/1.1":
 *  - SerasaCreditVerifier: logon, password, blank (8 each) and the layout of LayoutConfig; the
 *    document and person type are found by the layout file's sizes (after H01 and H02).
 *  - SerasaPJVerifier: logon, password, "        PR63CGVT" and the CNPJ.
 * The reply body is one line, sent as a single chunk (Transfer-Encoding: chunked).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SerasaServer extends Servidor {

	public static final String KEYSTORE = "target/serasa.p12";

	private Map<String, String[]> documentos = new HashMap<String, String[]>();
	private int inicioDoc, tamDoc, tamTipo;

	public SerasaServer(int port, String layout, String dados) throws Exception {
		Properties p = new Properties();
		FileInputStream fis = new FileInputStream(layout);
		p.load(fis);
		fis.close();
		inicioDoc = 24 + tamanho(p, "H01_FILLER_01") + tamanho(p, "H02_FILLER_02");
		tamDoc = tamanho(p, "H03_NUM_DOC");
		tamTipo = tamanho(p, "H04_TIPO_PESSOA");

		BufferedReader in = new BufferedReader(new FileReader(dados));
		String linha;
		while ((linha = in.readLine()) != null) {
			if (!linha.startsWith("#") && linha.trim().length() > 0) {
				String[] d = Arrays.copyOf(linha.split("\t"), 6);
				documentos.put(semZeros(d[0]), d);
			}
		}
		in.close();

		SSLContext ctx = SSLContext.getInstance("TLS");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chave(), "changeit".toCharArray());
		ctx.init(kmf.getKeyManagers(), null, null);
		server = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("localhost"));
	}

	/** The self-signed key, made with keytool when it is not there yet. */
	private static KeyStore chave() throws Exception {
		if (!new File(KEYSTORE).exists()) {
			new File(KEYSTORE).getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "serasa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
					"-keystore", KEYSTORE, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0)
				throw new IOException("keytool falhou");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream fis = new FileInputStream(KEYSTORE);
		ks.load(fis, "changeit".toCharArray());
		fis.close();
		return ks;
	}

	private static int tamanho(Properties p, String campo) {
		return Integer.parseInt(p.getProperty(campo).trim().split("\t")[2].trim());
	}

	private static String semZeros(String doc) {
		return doc.trim().replaceFirst("^0+", "");
	}

	protected void atende(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			String pedido = in.readLine();
			String linha;
			while ((linha = in.readLine()) != null && linha.length() > 0)
				;
			String[] partes = pedido.split(" ");
			String texto = decode(partes[1].substring(partes[1].indexOf('=') + 1));
			String corpo = texto.indexOf("PR63CGVT") >= 0 ? respostaPJ(texto.substring(texto.indexOf("PR63CGVT") + 8))
					: resposta(texto.substring(inicioDoc, inicioDoc + tamDoc), texto.substring(inicioDoc + tamDoc, inicioDoc + tamDoc + tamTipo));
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
					+ Integer.toHexString(corpo.length()) + "\r\n" + corpo + "\r\n0\r\n\r\n").getBytes("ISO-8859-1"));
			out.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** SerasaCreditVerifier's reply: B001 (person) or B381 (company), B280, or B900 on error. */
	String resposta(String documento, String tipo) {
		String[] d = documentos.get(semZeros(documento));
		if (d == null || !d[1].equalsIgnoreCase(tipo.trim()))
			return registro("B900", 80, 4, "DOCUMENTO NAO ENCONTRADO");
		StringBuilder r = new StringBuilder();
		if (d[1].equals("F")) {
			// uma grafia antiga (flag N) e a atual (flag S)
			r.append(registro("B001", 115, 4, d[2].substring(0, d[2].indexOf(' ') + 1) + "ANTIGO", 87, "N", 111, "N"));
			r.append(registro("B001", 115, 4, d[2], 87, "S", 111, "N"));
		}
		r.append(registro("B280", 80, 8, d[3], 25, d[4], 29, d[5] == null ? "" : d[5]));
		if (d[1].equals("J"))
			r.append(registro("B381", 80, 4, d[2]));
		return r.toString();
	}

	/** SerasaPJVerifier's reply: name 20 after the third '#', class 114 after the name, comment. */
	String respostaPJ(String cnpj) {
		String[] d = documentos.get(semZeros(cnpj));
		if (d == null || !d[1].equals("J"))
			return "B900 DOCUMENTO NAO ENCONTRADO";
		return "PJ#" + cnpj + "#OK#" + repete('0', 20) + d[2] + repete(' ', 114 - d[2].length())
				+ (d[4] + "  ").substring(0, 2) + (d[5] == null ? "" : d[5]) + " FIM";
	}

	/** A record: tag, then each value at its offset, blank-filled to at least the given width. */
	private static String registro(String tag, int largura, Object... campos) {
		StringBuilder r = new StringBuilder(tag);
		for (int i = 0; i < campos.length; i += 2) {
			int pos = (Integer) campos[i];
			while (r.length() < pos)
				r.append(' ');
			r.append((String) campos[i + 1]);
		}
		while (r.length() < largura)
			r.append(' ');
		return r.toString();
	}

	private static String repete(char c, int n) {
		char[] a = new char[Math.max(n, 0)];
		Arrays.fill(a, c);
		return new String(a);
	}

	private static String decode(String s) {
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '%') {
				r.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				r.append(s.charAt(i));
			}
		}
		return r.toString();
	}
}
