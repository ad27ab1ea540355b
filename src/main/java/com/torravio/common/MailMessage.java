/*
 * Builds a multipart MIME message, made of a text part of the given subtype followed by one part
 * per added file, and sends it over SMTP with JavaMail. Settings are read at send time. Each falls
 * back to a built-in value when the email settings file or key is missing or blank. The password
 * decides both whether SMTP authentication is switched on and whether Transport.send gets
 * credentials. Attachments are kept in the order they were added and read from disk only when
 * sending.
 */
package com.torravio.common;

import com.torravio.common.properties.PropertiesHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A mail with attachments sent over SMTP. Server, port, sender (usuario) and password come from
 * email.properties (host, port, usuario, password); login only when a password is set.
 */
public class MailMessage {

    private final String subject;
    private final String body;
    private final String to;
    private final String subtype;
    /**
     * Each entry is {displayed file name, path on disk}.
     */
    private final List<String[]> attachments = new ArrayList<String[]>();

    public MailMessage(String subject, String htmlBody, String to) {
        this(subject, htmlBody, to, "html");
    }

    /**
     * Lets code in this package choose the text subtype, such as "plain".
     */
    MailMessage(String subject, String body, String to, String subtype) {
        this.subject = subject;
        this.body = body;
        this.to = to;
        this.subtype = subtype;
    }

    public void addAttachment(String fileName, String path) {
        attachments.add(new String[] { fileName, path });
    }

    public void send() throws Exception {
        PropertiesHandler ph = null;
        try {
            // A missing settings file leaves ph null, so every setting takes its default.
            ph = new PropertiesHandler("email");
        } catch (RuntimeException e) {
            // no settings file: the defaults below
        }
        String host = setting(ph, "host", "127.0.0.1");
        String port = setting(ph, "port", "3025");
        String user = setting(ph, "usuario", "torravio@localhost");
        String password = setting(ph, "password", "");

        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // "true" only when a password is set.
        props.put("mail.smtp.auth", String.valueOf(!password.isEmpty()));
        // A new mail session for each send, built from these properties.
        Session session = Session.getInstance(props);

        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(user));
        // parse accepts a comma-separated list of addresses.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        // A null body is sent as an empty text part.
        text.setText(body == null ? "" : body, "UTF-8", subtype);
        content.addBodyPart(text);
        for (String[] a : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            // attachFile reads the file from that path.
            part.attachFile(new File(a[1]));
            // The name shown in the mail replaces the file's own name.
            part.setFileName(a[0]);
            content.addBodyPart(part);
        }
        msg.setContent(content);
        if (password.isEmpty()) {
            Transport.send(msg);
        } else {
            Transport.send(msg, user, password);
        }
    }

    /**
     * A null handler or a failing lookup gives the default; any value found is trimmed.
     */
    private static String setting(PropertiesHandler ph, String key, String def) {
        String value = null;
        try {
            value = ph == null ? null : ph.getStringValue(key);
        } catch (Exception e) {
            // key not set: the default
        }
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }
}
