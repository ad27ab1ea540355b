package com.torravio.view.maintenance;

import com.torravio.common.MailMessage;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.general.maintenance.BuildNotificationMessage;

/**
 * Runs the platform's notification transaction (04/7430): mails the Detail's notification (subject
 * _NOTIFICATION_, body _MENSAJE_MAIL_, see BuildNotificationMessage) to the mailbox that email.properties names
 * (key notificacion.destino, else usuario).
 */
public class ExecuteTransactionCancel {

    public Detail execute(Detail detail, String subsystem, String transaction, String version) throws Exception {
        new BuildNotificationMessage().fillMessage(detail, null);
        PropertiesHandler email = new PropertiesHandler("email");
        String to = email.getStringValue("notificacion.destino");
        if (to == null || to.trim().isEmpty()) {
            to = email.getStringValue("usuario");
        }
        Object subject = detail.getFieldValue("_NOTIFICATION_", "NOTIFICACION");
        new MailMessage(subject.toString(), detail.getFieldValue("_MENSAJE_MAIL_", "").toString(), to).send();
        return detail;
    }
}
