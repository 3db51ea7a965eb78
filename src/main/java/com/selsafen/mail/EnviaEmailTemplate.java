package com.selsafen.mail;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Usagem:
 * 
 * Desenvolva um arquivo template *.html com os campos devidamente formatados:
 * 
 * ex:
 * ...
 * <html>
 * <body>In&iacute;cio do e-mail.<br><br>
 * Os dados atualizados s&atilde;o: <br><br>
 * $a
 * ...
 * 
 * Cada campo $a, $b, ... e substituido pela mensagem adicionada na
 * mesma ordem com addMensagem.
 */
public class EnviaEmailTemplate extends EnviaEmail {

    private String arquivoTemplate;
    private String remetente;
    private String subject;

    private Vector recipients = new Vector();
    private Vector recipientsCC = new Vector();
    private Vector recipientsBCC = new Vector();

    private Vector mensagens = new Vector();

	public Vector getMensagens() {
		return mensagens;
	}

	public void setMensagens(Vector mensagens) {
		this.mensagens = mensagens;
	}

	public Vector getRecipients() {
		return recipients;
	}

	public Vector getRecipientsBCC() {
		return recipientsBCC;
	}

	public Vector getRecipientsCC() {
		return recipientsCC;
	}

	public void setRecipients(Vector vector) {
		recipients = vector;
	}

	public void setRecipientsBCC(Vector vector) {
		recipientsBCC = vector;
	}

	public void setRecipientsCC(Vector vector) {
		recipientsCC = vector;
	}

	/**
	 * Monta uma tabela HTML com os nomes dos campos (sem o prefixo ate o
	 * primeiro '_', com '-' trocado por espaco) e seus valores.
	 */
	public String montaTabelaDados ( Vector nomeCampos, Hashtable dadosCampos )
	{
		String tabela;
		
		tabela = "";
		tabela += "<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"0\">\n";
		// The caller's vector is sorted in place, so its order is changed after the call.
		Collections.sort(nomeCampos);
		// One row per name, while i is below both sizes.
		for ( int i = 0; i < nomeCampos.size() && i < dadosCampos.size(); i++ )
		{
            String nome = (String)nomeCampos.get(i);
			String dados = (String)dadosCampos.get(nome);
			// With no '_' the index stays 0 and the whole name is kept; otherwise everything up to
			// and including the first '_' is dropped, e.g. "01_Nome-Cliente" becomes "Nome
			// Cliente".
			int indice = 0;
			for(int j = 0 ; j < nome.length() ; j++){
				if(nome.charAt(j) == '_'){
					indice = j+1;
					break;
				}
			}
			nome = nome.substring(indice).replace('-', ' '); 
			tabela += "<tr>\n";
			tabela += "<td width=\"30%\" align=\"left\" valign=\"top\" bgcolor=\"#EEEEEE\"><font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"2\"><b>"+escapeHtml(nome)+"</b></font></td>\n";
			tabela += "<td width=\"70%\" align=\"left\" valign=\"middle\"><font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"2\">"+escapeHtml(dados)+"</font></td>\n";
			tabela += "</tr>\n";
			
		}
		tabela += "</table>\n";
		return tabela;
	}

	/**
	 * A null value comes back as null, which string concatenation then writes as "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public EnviaEmailTemplate() throws Exception {
        super();
	}

	/**
	 * Le o template e substitui cada $x pela mensagem de indice x - 'a'.
	 */
	public void send() throws Exception {
		// The whole file is read at once, sized by available().
		FileInputStream fis = new FileInputStream(new File(arquivoTemplate));
		byte[] b = new byte[fis.available()];
		int lidos = fis.read( b, 0, fis.available() );
		fis.close();
		StringBuffer strBuf = new StringBuffer();
		for ( int i = 0; i < lidos; i++ )
		{
			if(b[i] == '$' && i + 1 < lidos && b[i + 1] >= 'a' && b[i + 1] <= 'z'){
				// The byte after '$' selects the message: "$a" takes index 0 and "$b" takes
				// index 1. Each placeholder needs that many messages already added.
				// A '$' not followed by a lowercase letter, as in "R$ 10", is copied as it is.
				int id = b[i + 1] - 'a';

				strBuf.append((String)mensagens.get(id));
				
				// Skips the letter, so it is never copied to the output.
				i++;
			}else{
				strBuf.append((char)(b[i] & 0xff));
			}
		}
		// Sent as HTML to the TO, CC and BCC lists in one message.
		send(remetente, recipients, recipientsBCC, recipientsCC, subject, strBuf.toString(), "text/html");
        System.out.println("enviou e-mail com sucesso");
    }

    public String getArquivoTemplate() {
        return arquivoTemplate;
    }

    public String getRemetente() {
        return remetente;
    }

    public String getSubject() {
        return subject;
    }

    public void setArquivoTemplate(String string) {
        arquivoTemplate = string;
    }

    public void setRemetente(String string) {
        remetente = string;
    }

    public void  setRemetente(String alias, String email){
        // Gives "alias<email>", which InternetAddress reads as a display name and an address.
        this.remetente = alias + "<" + email + ">";
    }

    public void setSubject(String string) {
        subject = string;
    }

    public void addMensagem(String msg) {
    	mensagens.add(msg);
    }
    
    public void addRecipient(String rec) {
        recipients.add(rec);
    }

    public void addRecipient(String alias, String rec) {
        recipients.add(alias + "<" + rec + ">");
    }

    /**
     * CCO (com copia oculta) is the blind copy, so this adds to the BCC list.
     */
    public void addRecipientCCO(String rec) {
        recipientsBCC.add(rec);
    }

    public void addRecipientCCO(String alias, String rec) {
        recipientsBCC.add(alias + "<" + rec + ">");
    }
    
    public void addRecipientBCC(String rec) {
        recipientsBCC.add(rec);
    }

    public void addRecipientBCC(String alias, String rec) {
        recipientsBCC.add(alias + "<" + rec + ">");
    }

	static public void main(String [] args) throws Exception {
        EnviaEmailTemplate mail = new EnviaEmailTemplate();
        mail.setRemetente("Viability", "remetente@empresa.example");

        mail.setSubject("Abertura de Cotacao");
        mail.setArquivoTemplate("/iws/mail_template/aviso_viability.html");
        mail.addMensagem("TESTE CLIENTE");
        mail.addMensagem("1-PDD");
        mail.addRecipient("eu", "usuario@empresa.example");
        mail.addRecipient("nois", "usuario@empresa.example");
        mail.send();
    }
}
