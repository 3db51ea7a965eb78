/*
 * Sends mail through EnviaEmail's send overloads and EnviaEmailTemplate to the GreenMail SMTP
 * server from StandIns, purged before each test. Each test reads back what arrived. GreenMail
 * stores one message per recipient, so a message count is a recipient count: one To, one BCC and
 * one CC give 3. It covers ISO-8859-1 text, HTML with copies, Reply-To, attachments, address
 * errors and template filling.
 */
package com.selsafen.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class MailTest {

	private static GreenMail smtp;

	@BeforeClass
	public static void servidor() {
		smtp = StandIns.smtp();
	}

	@Before
	public void limpa() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
	}

	/**
	 * send takes Vectors, so the varargs are wrapped.
	 */
	private static Vector v(String... s) {
		return new Vector(Arrays.asList(s));
	}

	/**
	 * Writes the text in ISO-8859-1 to a temp file deleted on exit; the template test then expects
	 * its accents intact in the sent body.
	 */
	private static File arquivo(String texto) throws Exception {
		File f = File.createTempFile("anexo", ".txt");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
		w.write(texto);
		w.close();
		return f;
	}

	@Test
	public void textAndHtmlWithCopies() throws Exception {
		EnviaEmail mail = new EnviaEmail();
		mail.send("origem@gvt.example", v("a@gvt.example"), "Assunto", "Olá");
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertTrue(m.getContentType().toLowerCase().contains("iso-8859-1"));
		assertEquals("Olá", m.getContent());

		smtp.purgeEmailFromAllMailboxes();
		// The third argument is the hidden-copy list and the fourth the CC list; CC shows as a
		// header and no Bcc header is sent.
		mail.send("origem@gvt.example", v("a@gvt.example"), v("oculto@gvt.example"), v("copia@gvt.example"), "Html", "<b>oi</b>", "text/html");
		MimeMessage[] r = smtp.getReceivedMessages();
		assertEquals(3, r.length);
		assertTrue(r[0].getContentType().startsWith("text/html"));
		assertEquals("copia@gvt.example", r[0].getRecipients(Message.RecipientType.CC)[0].toString());
		assertNull(r[0].getHeader("Bcc"));
	}

	@Test
	public void replyToAndAttachments() throws Exception {
		EnviaEmail mail = new EnviaEmail();
		// The third Vector here is the reply-to list. Empty, it gives no Reply-To header in this
		// form. In the attachment form, an empty list gives a Reply-To equal to the sender.
		mail.send("origem@gvt.example", v("a@gvt.example"), v("resp@gvt.example"), "R", "texto");
		assertEquals("resp@gvt.example", smtp.getReceivedMessages()[0].getReplyTo()[0].toString());
		smtp.purgeEmailFromAllMailboxes();
		mail.send("origem@gvt.example", v("a@gvt.example"), v(), "R", "texto");
		assertNull(smtp.getReceivedMessages()[0].getHeader("Reply-To"));

		smtp.purgeEmailFromAllMailboxes();
		File f = arquivo("conteudo do anexo");
		mail.send("origem@gvt.example", v("a@gvt.example"), "Anexo", "veja", f);
		mail.send("origem@gvt.example", v("b@gvt.example"), v("resp@gvt.example"), "Anexo", "veja", f);
		mail.send("origem@gvt.example", v("c@gvt.example"), v(), "Anexo", "veja", f);
		MimeMessage[] r = smtp.getReceivedMessages();
		assertEquals(3, r.length);
		// An attachment message is multipart: part 0 is the text and part 1 the file, named after
		// it.
		Multipart mp = (Multipart) r[0].getContent();
		assertEquals("veja", mp.getBodyPart(0).getContent());
		assertEquals(f.getName(), mp.getBodyPart(1).getFileName());
		assertEquals("conteudo do anexo", GreenMailUtil.getBody(mp.getBodyPart(1)).trim());
		Address[] resp = r[1].getReplyTo();
		assertEquals("resp@gvt.example", resp[0].toString());
		assertEquals("origem@gvt.example", r[2].getReplyTo()[0].toString());
	}

	@Test
	public void invalidAddressIsRaisedByEveryForm() throws Exception {
		EnviaEmail mail = new EnviaEmail();
		try {
			// An invalid address raises AddressException in both forms, and nothing is delivered.
			mail.send("origem@gvt.example", v("a b@@x"), "Assunto", "texto");
			fail();
		} catch (javax.mail.internet.AddressException e) {
		}
		try {
			mail.send("origem@gvt.example", v("a b@@x"), v(), v(), "Assunto", "texto", "text/plain");
			fail();
		} catch (javax.mail.internet.AddressException e) {
		}
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void templateIsFilledAndSentToEveryList() throws Exception {
		File t = arquivo("<html>Instalação: cliente $a, cotação $b, R$ 10,00.<br>$c</html>$");
		EnviaEmailTemplate mail = new EnviaEmailTemplate();
		mail.setArquivoTemplate(t.getPath());
		mail.setRemetente("Viability", "remetente@gvt.example");
		mail.setSubject("Cotacao");
		mail.addMensagem("JOÃO");
		mail.addMensagem("1-PDD");
		Hashtable dados = new Hashtable();
		// Keys are out of numeric order on purpose. The NN_ prefix is not shown and the hyphen
		// becomes a space. Values are HTML-escaped, so "<0>" becomes "&lt;0&gt;".
		Vector nomes = v("02_Nome-Cliente", "01_Plano", "03_Cidade", "97_a", "98_b", "99_c");
		for (int i = 0; i < nomes.size(); i++)
			dados.put(nomes.get(i), "<" + i + ">");
		String tabela = mail.montaTabelaDados(nomes, dados);
		assertTrue(tabela.contains("<b>Nome Cliente</b>"));
		assertTrue(tabela.contains("<b>Plano</b>"));
		assertTrue(tabela.contains("<b>Cidade</b>"));
		assertTrue(tabela.contains("&lt;0&gt;"));
		assertTrue(tabela.contains("<b>c</b>") && tabela.contains("&lt;5&gt;"));
		assertFalse(tabela.contains("97"));
		mail.addMensagem(tabela);
		mail.addRecipient("Eu", "eu@gvt.example");
		// getRecipientsCC returns the live list, so adding to it adds a CC.
		mail.getRecipientsCC().add("copia@gvt.example");
		mail.addRecipientCCO("oculto@gvt.example");
		mail.addRecipientBCC("Outro", "outro@gvt.example");
		mail.send();

		MimeMessage[] r = smtp.getReceivedMessages();
		// Four messages: To, CC, the address-only CCO and the named BCC.
		assertEquals(4, r.length);
		MimeMessage m = r[0];
		assertEquals("Viability <remetente@gvt.example>", m.getFrom()[0].toString());
		assertEquals(1, m.getRecipients(Message.RecipientType.CC).length);
		assertNull(m.getHeader("Bcc"));
		String corpo = (String) m.getContent();
		// $a and $b take the first two addMensagem values and $c the table. The "$" in "R$ 10,00"
		// and the final "$" stay as they are.
		assertTrue(corpo.startsWith("<html>Instalação: cliente JOÃO, cotação 1-PDD, R$ 10,00.<br><table"));
		// The table ends with CRLF before the closing tag.
		assertTrue(corpo.trim().endsWith("</table>\r\n</html>$"));
	}
}
