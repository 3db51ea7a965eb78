package com.selsafen.serasa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Category;

/**
 * Faz a chamada HTTPS ao Serasa em uma thread separada, para que o
 * chamador possa esperar apenas o tempo limite (join). O corpo da
 * resposta fica em getRet; sem resposta, getRet continua null.
 */
public class CallingThread extends Thread {

	static Category logger = Category.getInstance(CallingThread.class.getName());

	private String host;
	private int port;
	private String msg;
	private String ret;

	public void run() {
		SSLSocket socket = null;
		try {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			socket = (SSLSocket) factory.createSocket(host, port);
			// o certificado do servidor deve trazer o nome do host chamado
			SSLParameters params = socket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			socket.setSSLParameters(params);
			socket.startHandshake();

			OutputStream out = socket.getOutputStream();
			out.write(msg.getBytes());
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String inputLine;
			boolean chunck = false;
			// remove o header
			while ((inputLine = in.readLine()) != null) {
				if (inputLine.equals("")) {
					chunck = true;
					break;
				}
			}
			if (chunck) {
				in.readLine(); // tamanho do bloco em hexadecimal
				ret = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			logger.error("ERRO NA CHAMADA AO SERASA " + e);
			e.printStackTrace();
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRet() {
		return ret;
	}
}
