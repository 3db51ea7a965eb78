/*
 * Sends mail through one SMTP connection that each instance opens in its constructor and keeps for
 * its whole life. The server name comes from the configuration key "/gvt/email/server", or a
 * default host if reading it fails. Each send overload builds a MimeMessage on the shared session,
 * fills sender, recipients, subject and body, and hands it to sendMail, which writes it on the
 * shared transport. The transport is closed only by finalize, when it is still connected.
 */
package com.selsafen.mail;

import com.selsafen.config.GvtConfigManager;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envia mensagens para um servidor SMTP em uma mesma sessão
 */
public class EnviaEmail
{
    protected Transport transport = null;

    protected Session session = null;

    protected Properties properties = null;

    /**
     * Field initializers run before the constructor body, so the server is resolved here before
     * the constructor connects to it.
     */
    protected String mailServer = getServer();

    /**
     * Construtor
     */
    public EnviaEmail() throws Exception
    {
        System.out.println("EnviaEmail!!!");
        if (transport == null)
        {
            try
            {
                properties = System.getProperties();
                // The session uses the JVM's system properties and has no authenticator.
                session = Session.getInstance(properties, null);
                transport = session.getTransport("smtp");
                System.out.println("Conectanto ao servidor de email: " + mailServer);
                // Connects with empty user and password strings, so a failure to reach the server
                // surfaces here at construction and not on the first send.
                transport.connect(mailServer, "", "");
            }
            catch (NoSuchProviderException e)
            {
                // Both catch blocks wrap the failure in a plain Exception that keeps only its
                // text, not the original exception as a cause.
                throw new Exception("Erro ao inicializar Mail : " + e.toString());
            }
            catch (MessagingException e)
            {
                throw new Exception("Erro ao inicializar Mail : " + e.toString());
            }
        }
    }

    /**
     * Failures here propagate to the caller. The overloads below print the stack trace and throw
     * the failure on as well.
     */
    public void send(String origem, Vector dest, Vector bccs, Vector ccs, String subject, String msg, String contentType) throws Exception
    {
        // The message is bound to the shared session created in the constructor.
        MimeMessage email = createMessage();
        email.setFrom(new InternetAddress(origem));

        // Each element must be a String address, or the cast throws. A malformed address makes the
        // InternetAddress constructor throw before anything is sent.
        for (int i = 0; i < dest.size(); i++)
            email.addRecipient(Message.RecipientType.TO, new InternetAddress((String) dest.get(i)));

        for (int i = 0; i < bccs.size(); i++)
            email.addRecipient(Message.RecipientType.BCC, new InternetAddress((String) bccs.get(i)));

        for (int i = 0; i < ccs.size(); i++)
            email.addRecipient(Message.RecipientType.CC, new InternetAddress((String) ccs.get(i)));

        email.setSubject(subject);

        // "text/plain" goes through setText; any other type, such as "text/html", is passed to
        // setContent. Both carry the iso-8859-1 charset.
        if (contentType.equals("text/plain"))
            email.setText(msg, "iso-8859-1");
        else
            email.setContent(msg, contentType + "; charset=iso-8859-1");

        // Because sendMail takes its envelope from getAllRecipients, TO, CC and BCC addresses all
        // receive the message.
        sendMail(email);

    }

    /**
     * Sends to TO recipients only, with the same plain-text versus other content-type choice as
     * the overload above.
     */
    public void send(String origem, Vector dest, String subject, String msg, String contentType) throws Exception
    {
        try
        {
            MimeMessage email = createMessage();
            email.setFrom(new InternetAddress(origem));

            for (int i = 0; i < dest.size(); i++)
                email.addRecipient(Message.RecipientType.TO, new InternetAddress((String) dest.get(i)));

            email.setSubject(subject);

            if (contentType.equals("text/plain"))
                email.setText(msg, "iso-8859-1");
            else
                email.setContent(msg, contentType + "; charset=iso-8859-1");

            sendMail(email);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public void send(String origem, Vector dest, String subject, String msg) throws Exception
    {
        // Defaults the content type to "text/plain", so the body goes through setText with
        // iso-8859-1.
        send(origem, dest, subject, msg, "text/plain");
    }

    public void send(String origem, Vector dest, Vector repliers, String subject, String msg) throws Exception
    {
        try
        {
            MimeMessage email = createMessage();
            email.setFrom(new InternetAddress(origem));
            for (int i = 0; i < dest.size(); i++)
            {
                email.addRecipient(Message.RecipientType.TO, new InternetAddress((String) dest.get(i)));
            }
            // Each replier becomes a Reply-To address. This overload always sends a plain-text
            // body.
            InternetAddress[] ia = new InternetAddress[repliers.size()];
            for (int i = 0; i < repliers.size(); i++)
            {
                ia[i] = new InternetAddress((String) repliers.get(i));
                System.out.println(ia[i]);
            }

            email.setReplyTo(ia);
            email.setSubject(subject);

            email.setText(msg, "iso-8859-1");

            sendMail(email);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds a two-part multipart body: the text first, then the file as an attachment.
     */
    public void send(String origem, Vector dest, String subject, String msg, File fil) throws Exception
    {
        try
        {
            Message email = createMessage();
            email.setFrom(new InternetAddress(origem));

            for (int i = 0; i < dest.size(); i++)
                email.addRecipient(Message.RecipientType.TO, new InternetAddress((String) dest.get(i)));

            email.setSubject(subject);

            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(msg, "iso-8859-1");
            
            MimeBodyPart mbp2=new MimeBodyPart();
            //cria o anexo a partir do arquivo
            FileDataSource fds=new FileDataSource(fil);
            mbp2.setDataHandler(new DataHandler(fds));
            // The attachment is named after the file's own name, without its directory.
            mbp2.setFileName(fds.getName());
            
            Multipart mp=new MimeMultipart();
            mp.addBodyPart(mbp1);
            mp.addBodyPart(mbp2);
            
            email.setContent(mp);
            sendMail(email);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    public void send(String origem, Vector dest, Vector repliers, String subject, String msg, File fil) throws Exception 
    {
                try
                {
                    Message email = createMessage();
                    email.setFrom(new InternetAddress(origem));

                    for (int i = 0; i < dest.size(); i++)
                        email.addRecipient(Message.RecipientType.TO, new InternetAddress((String) dest.get(i)));

                    InternetAddress[] intadd = new InternetAddress[repliers.size()];
                    for (int i = 0; i < repliers.size(); i++) {
                           intadd[i] = new InternetAddress((String) repliers.get(i));
                    }
                    // Reply-To is set only when at least one replier was given. With an empty
                    // list, the header is left as the message has it.
                    if (intadd.length > 0)
                        email.setReplyTo(intadd);
                    email.setSubject(subject);

                    MimeBodyPart mbp1 = new MimeBodyPart();
                    mbp1.setText(msg, "iso-8859-1");
                    
                    MimeBodyPart mbp2=new MimeBodyPart();
                    //cria o anexo a partir do arquivo
                    FileDataSource fds=new FileDataSource(fil);
                    mbp2.setDataHandler(new DataHandler(fds));
                    mbp2.setFileName(fds.getName());
                    
                    Multipart mp=new MimeMultipart();
                    mp.addBodyPart(mbp1);
                    mp.addBodyPart(mbp2);
                    
                    email.setContent(mp);
                    sendMail(email);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    throw e;
                }
    }
    
    /**
     * Closes the shared transport only if it is still connected. A close failure is wrapped the
     * same way as a connect failure.
     */
    protected void finalize() throws Exception
    {
        if (transport != null && transport.isConnected())
        {
            try
            {
                transport.close();
            }
            catch (MessagingException e)
            {
                throw new Exception("Erro ao finalizar Mail : " + e.toString());
            }
        }
    }

    protected MimeMessage createMessage()
    {
        return new MimeMessage(session);
    }

    /**
     * Synchronized so that concurrent sends on one instance take turns on the single shared
     * transport connection.
     */
    protected synchronized void sendMail(Message msg) throws Exception
    {
        transport.sendMessage(msg, msg.getAllRecipients());
    }

    /**
     * Reads the configured server twice, once to print it and once to return it. Any exception
     * thrown by either read, including one from getInstance, falls through to the default host.
     */
    public static String getServer()
    {
        try
        {
            System.out.println("Server used: " + GvtConfigManager.getInstance().getValue("/gvt/email/server"));
            return GvtConfigManager.getInstance().getValue("/gvt/email/server");
        }
        catch (Exception e)
        {
            System.out.println("Server default mailhost");
            return "mailhost.example";
        }
    }
}
