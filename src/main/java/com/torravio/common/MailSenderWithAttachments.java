package com.torravio.common;

import com.torravio.common.exception.TorravioException;

/** A plain-text mail with one attachment; Send is unchecked because callers run it in a Thread. */
public class MailSenderWithAttachments {

    private final String subject;
    private final String text;
    private final String to;

    public MailSenderWithAttachments(String subject, String text, String to) {
        this.subject = subject;
        this.text = text;
        this.to = to;
    }

    public void Send(String fileName, String filePath) {
        MailMessage mail = new MailMessage(subject, text, to, "plain");
        mail.addAttachment(fileName, filePath);
        try {
            mail.send();
        } catch (Exception e) {
            throw new TorravioException("MAIL001", "NO SE PUDO ENVIAR EL CORREO A {0}", e, to);
        }
    }
}
