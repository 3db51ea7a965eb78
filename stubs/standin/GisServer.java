/*
 * Stand-in for the GIS coverage server (TCP, command 101), answering from stubs/gis.txt.
 * A request is "101<TAB>locality<TAB>street code<TAB> <TAB> <TAB> <TAB>number<TAB> <TAB>" with no
 * line end; the reply is "status<TAB>result<TAB>operation code<TAB>" followed, for a covered or
 * full address, by technology, station, cabinet and terminal box, each field ended by a tab.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GisServer extends Servidor {

	private List<String[]> enderecos = new ArrayList<String[]>();

	public GisServer(int port, String arquivo) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(arquivo));
		String linha;
		while ((linha = in.readLine()) != null) {
			if (!linha.startsWith("#") && linha.trim().length() > 0)
				enderecos.add(linha.split("\t", -1));
		}
		in.close();
		server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
	}

	protected void atende(Socket s) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder pedido = new StringBuilder();
			int tabs = 0, c;
			while (tabs < 8 && (c = in.read()) >= 0) {
				pedido.append((char) c);
				if (c == '\t')
					tabs++;
			}
			String[] campos = pedido.toString().split("\t", -1);
			String resposta = "999\t0\t0";
			if (campos.length > 6 && campos[0].equals("101"))
				resposta = consulta(campos[1], campos[2], campos[6]);
			OutputStream out = s.getOutputStream();
			out.write(resposta.getBytes());
			out.flush();
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	String consulta(String localidade, String logradouro, String numero) {
		for (String[] e : enderecos) {
			if (e[0].equals(localidade) && e[1].equals(logradouro)
					&& (e[2].equals("*") || e[2].equalsIgnoreCase(numero.trim()))) {
				StringBuilder r = new StringBuilder(e[3]);
				for (int i = 4; i < e.length; i++)
					r.append('\t').append(e[i]);
				return r.append('\t').toString();
			}
		}
		return "000\t1\t16\t";
	}
}
