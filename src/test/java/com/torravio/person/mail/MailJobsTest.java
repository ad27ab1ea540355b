/*
 * Runs the mail jobs, the zipping of document images and the welcome letter, then checks what
 * reached a GreenMail server or what was written into a zip file. One GreenMail instance serves
 * the whole class, and every mailbox is emptied before each test. to, only and attachments read
 * received messages; image inserts image rows, and zipped unpacks the zip a job reports. welcome
 * creates the attachment files in a temporary folder by pointing the shared "reports"
 * configuration at it, so both welcome tests restore that path in finally. ServerErrorMail wraps a
 * MensajesGenerico call in a MaintenanceCommand so CommandRunner can run it.
 */
package com.torravio.person.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.person.reports.WelcomeLetter;
import com.torravio.processor.CommandRunner;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** The person/mail jobs and the welcome letter, run through CommandRunner; mail is read back from GreenMail. */
public class MailJobsTest extends JobTestSupport {

    static GreenMail mail;

    @BeforeAll
    static void startMail() {
        mail = greenMail();
    }

    @AfterAll
    static void stopMail() {
        mail.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        // Purging before every test makes each message count reflect only that test's mail.
        mail.purgeEmailFromAllMailboxes();
    }

    /** the copies received for the address (other tests' mail may reach the same server) */
    static List<MimeMessage> to(String address) throws Exception {
        List<MimeMessage> l = new ArrayList<MimeMessage>();
        for (MimeMessage m : mail.getReceivedMessagesForDomain(address)) {
            l.add(m);
        }
        return l;
    }

    static MimeMessage only(String address) throws Exception {
        List<MimeMessage> m = to(address);
        assertEquals(1, m.size());
        return m.get(0);
    }

    static List<String> attachments(MimeMessage m) throws Exception {
        List<String> names = new ArrayList<String>();
        Multipart mp = (Multipart) m.getContent();
        // Starts at 1 because part 0 is the body; the cast to Multipart assumes the message has
        // attachments.
        for (int i = 1; i < mp.getCount(); i++) {
            names.add(mp.getBodyPart(i).getFileName());
        }
        return names;
    }

    @Test
    public void mensajesBitacoraMailsEachLogEntryToTheDepartmentContacts() throws Exception {
        // Person 8101 gets a principal address, an MA address holding the e-mail, a mobile phone,
        // two D08 contacts, and user U08 with an alias.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA) VALUES (8101, " + EXPIRY + ", '0800000101', 'Rita Ocho', 'NAT')",
                "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCIONPRINCIPAL, CALLE, TRANSVERSAL, OBSERVACIONES) VALUES (8101, 1, " + EXPIRY + ", 'DO', '1', 'Av 8 ', 'y Calle 9', 'junto al parque')",
                "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (8101, 2, " + EXPIRY + ", 'MA', 'rita@ocho.example')",
                "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, CTIPOTELEFONO, NUMEROTELEFONO) VALUES (8101, 1, " + EXPIRY + ", 'CEL', '0998000101')",
                "INSERT INTO TDEPARTAMENTOSCONTACTOS VALUES ('D08', " + EXPIRY + ", 'jefe.d08@banco.example')",
                "INSERT INTO TDEPARTAMENTOSCONTACTOS VALUES ('D08', " + EXPIRY + ", 'asistente.d08@banco.example')",
                "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, ALIAS) VALUES ('U08', " + EXPIRY + ", 'ALIAS OCHO')");
        Detail d = detail();
        // U08 is the user whose alias ALIAS OCHO must appear in the body.
        d.setUser("U08");
        for (String f : new String[] { "DESEVENTO", "DESDEPARTAMENTO", "DESOFICINA", "NOMCAUSANTE", "IDECAUSANTE", "DESRECLAMO" }) {
            d.findFieldByNameCreate(f).setValue(f.toLowerCase() + " 8");
        }
        // The angle brackets in DETALLE come back escaped as &lt;doble&gt;, and FORMARECLAMO T
        // shows as TELEFONICO.
        table(d, "TBITACORADEPARTAMENTAL", "tbd1", "CPERSONA", 8101, "CDEPARTAMENTO", "D08", "FORMARECLAMO", "T",
                "DETALLE", "cobro <doble>", "OBSERVACION", "ninguna", "SOLUCION", "reverso");
        run(MensajesBitacora.class, d);
        List<MimeMessage> copies = to("d08@banco.example");
        // One message addressed to both contacts yields two stored copies, one per mailbox.
        assertEquals(2, copies.size());
        MimeMessage m = copies.get(0);
        assertEquals("Registro de bitacora departamental.", m.getSubject());
        assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
        String body = (String) m.getContent();
        // Values appear upper-cased, and the street 'Av 8 ' joined with 'y Calle 9' gives AV 8 Y
        // CALLE 9.
        for (String s : new String[] { "RITA OCHO", "0800000101", "rita@ocho.example", "AV 8 Y CALLE 9", "JUNTO AL PARQUE",
            "0998000101", "TELEFONICO", "cobro &lt;doble&gt;", "ALIAS OCHO", "NATURAL" }) {
            assertTrue(body.contains(s), s + " in " + body);
        }
    }

    @Test
    public void mensajesBitacoraMailsAPersonWithoutAPrincipalAddress() throws Exception {
        // Person 8191 has no addresses or phones; the mail must still go out with the name.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA) VALUES (8191, " + EXPIRY + ", '0800000191', 'Eva Ocho', 'NAT')",
                "INSERT INTO TDEPARTAMENTOSCONTACTOS VALUES ('D19', " + EXPIRY + ", 'jefe.d19@banco.example')");
        Detail d = detail();
        for (String f : new String[] { "DESEVENTO", "DESDEPARTAMENTO", "DESOFICINA", "NOMCAUSANTE", "IDECAUSANTE", "DESRECLAMO" }) {
            d.findFieldByNameCreate(f).setValue(f.toLowerCase() + " 19");
        }
        table(d, "TBITACORADEPARTAMENTAL", "tbd1", "CPERSONA", 8191, "CDEPARTAMENTO", "D19", "FORMARECLAMO", "P",
                "DETALLE", "cobro", "OBSERVACION", "ninguna", "SOLUCION", "reverso");
        run(MensajesBitacora.class, d);
        assertTrue(((String) only("jefe.d19@banco.example").getContent()).contains("EVA OCHO"));
    }

    /** OFACClientJEP's use of MensajesGenerico: the server-error mail */
    public static class ServerErrorMail extends MaintenanceCommand {
        @Override
        public Detail executeNormal(Detail d) throws Exception {
            // The text "RCS caido" passed here is expected in the body.
            new MensajesGenerico().crearMailErrorServidor("RCS caido", d);
            return d;
        }

        @Override
        public Detail executeReverse(Detail d) throws Exception {
            return d;
        }
    }

    @Test
    public void mensajesGenericoMailsServerErrorsToComplianceAndTheBranch() throws Exception {
        // Branch 808 gets a contact address and, through TCOMISIONCREDITO, the person JEFE OCHO
        // whose name the mail must carry.
        sql("INSERT INTO TSUCURSALOFICINACONTACTOS VALUES (808, " + EXPIRY + ", 'sucursal808@banco.example')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (8102, " + EXPIRY + ", 'JEFE OCHO')",
                "INSERT INTO TCOMISIONCREDITO VALUES (808, 'JA', 8102, " + EXPIRY + ")");
        Detail d = detail();
        // The origin branch selects the contact and the TCOMISIONCREDITO row inserted above.
        d.setOriginBranch(808);
        for (String f : new String[] { "TIPO_PERSONA", "NOMBRES", "APELLIDOS", "TIPO_IDENTIFICACION", "IDENTIFICACION" }) {
            d.findFieldByNameCreate(f).setValue(f + "8");
        }
        run(ServerErrorMail.class, d);
        MimeMessage m = only("sucursal808@banco.example");
        assertEquals("Error en el Servidor de Validacion OFAC", m.getSubject());
        String body = (String) m.getContent();
        assertTrue(body.contains("RCS caido") && body.contains("JEFE OCHO") && body.contains("IDENTIFICACION8") && body.contains("10/12/2026"), body);
    }

    static byte[] image(long cimagen, String tipo) {
        // "IMG" plus the code makes each image's bytes distinct, so the zip entries can be matched
        // to them.
        byte[] b = ("IMG" + cimagen).getBytes();
        // The first byte, 'I', is not zero, so %x of the positive BigInteger keeps every byte,
        // written as a hex literal for the IMAGEN column.
        sql("INSERT INTO TIMAGENES (CIMAGEN, FHASTA, TIPOARCHIVO, IMAGEN) VALUES (" + cimagen + ", " + EXPIRY + ", '" + tipo + "', X'"
                + String.format("%x", new java.math.BigInteger(1, b)) + "')");
        return b;
    }

    static List<Object> zipped(Detail d) throws Exception {
        List<Object> out = new ArrayList<Object>();
        // PATHZIP and NOMBREZIP come from the job, and the name must equal the file name of the
        // path.
        String path = d.findFieldByName("PATHZIP").getStringValue();
        assertEquals(new File(path).getName(), d.findFieldByName("NOMBREZIP").getValue());
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(path))) {
            // Entries are flattened as name, bytes, name, bytes; IOUtils.toByteArray reads only to
            // the end of the current entry.
            for (ZipEntry e = z.getNextEntry(); e != null; e = z.getNextEntry()) {
                out.add(e.getName());
                out.add(IOUtils.toByteArray(z));
            }
        }
        return out;
    }

    @Test
    public void sendDocumentsPersonZipsTheImagesOfTheDocuments() throws Exception {
        byte[] a = image(8111, "PDF");
        byte[] b = image(8112, "JPG");
        Detail d = detail();
        table(d, "E-TPERSONADOCUMENTOS", "tpd1", "CIMAGEN", 8111);
        // No image row exists for 8119, and the code 8112 is passed as a string.
        table(d, "E-TPERSONADOCUMENTOS", "tpd1", "CIMAGEN", 8119);
        table(d, "E-TPERSONADOCUMENTOS", "tpd1", "CIMAGEN", "8112");
        List<Object> z = zipped(run(SendDocumentsPerson.class, d));
        // Four items means two entries: 8119 is skipped, numbering stays 1 and 2, and the
        // extension is TIPOARCHIVO in lower case.
        assertEquals(4, z.size());
        assertEquals("Imagen1.pdf", z.get(0));
        assertArrayEquals(a, (byte[]) z.get(1));
        assertEquals("Imagen2.jpg", z.get(2));
        assertArrayEquals(b, (byte[]) z.get(3));

        Detail bad = detail();
        // A record without CIMAGEN raises FIT012.
        table(bad, "E-TPERSONADOCUMENTOS", "tpd1", "NOMBRE", "x");
        assertEquals("FIT012", assertThrows(TorravioException.class, () -> run(SendDocumentsPerson.class, bad)).getCode());
    }

    @Test
    public void sendDocumentsAccountZipIsMailedToTheClientBySendDocumentsToClientByMail() throws Exception {
        byte[] a = image(8113, "JPG");
        Detail d = detail();
        table(d, "E-TCUENTADOCUMENTOS", "tcd1", "CIMAGEN", 8113);
        run(SendDocumentsAccount.class, d);
        // Item 1 holds the bytes of the first entry.
        assertArrayEquals(a, (byte[]) zipped(d).get(1));
        d.findFieldByNameCreate("CORREO").setValue("cliente8@ocho.example");
        d.findFieldByNameCreate("ASUNTO").setValue("Sus documentos");
        d.findFieldByNameCreate("MENSAJE").setValue("Adjuntamos sus documentos");
        run(SendDocumentsToClientByMail.class, d);
        // Polls up to 100 times every 100 ms, about 10 seconds, because the message may arrive
        // after run returns.
        for (int i = 0; i < 100 && to("cliente8@ocho.example").isEmpty(); i++) {
            Thread.sleep(100);
        }
        MimeMessage m = only("cliente8@ocho.example");
        assertEquals("Sus documentos", m.getSubject());
        // The only attachment carries the zip's NOMBREZIP name.
        assertEquals(List.of(d.findFieldByName("NOMBREZIP").getValue()), attachments(m));
    }

    /**
     * The four instruction files; their order matters, since the attachment names are compared as
     * a list.
     */
    static final String[] FILES = { "Instrucciones para Transferencia de Fondos F 05 2010.doc",
        "Instructivo afiliacion al servicio ONLINE BANKING.doc", "Instrucciones Para Transferencia INTERNAS de Fondos (interna).doc",
        "Instructivo para llenar la orden de transferencia de fondos 05 2010.pdf" };

    /** the attachments in a folder of the test, named by the reports settings */
    static Detail welcome(Path dir, String correo) throws Exception {
        Configuration c = PropertiesHandler.getConfig("reports");
        // Changes the shared reports path; callers put the saved value back.
        c.setProperty("rutaReportes", dir + "/");
        // carpetaOtros is joined to file names without a separator, so it must end with one, as
        // "otros/" does.
        Files.createDirectories(dir.resolve(c.getString("carpetaOtros")));
        for (String f : FILES) {
            Files.write(dir.resolve(c.getString("carpetaOtros") + f), f.getBytes());
        }
        // The T08 in the letter's name matches the terminal set below.
        Files.write(dir.resolve(c.getString("carpetaOtros") + "USR_T08_CARTABIENVENIDA.pdf"), "carta".getBytes());
        Detail d = detail();
        d.setTerminal("T08");
        d.findFieldByNameCreate("CORREO").setValue(correo);
        d.findFieldByNameCreate("NOMBRECLIENTE").setValue("Juan Ocho");
        return d;
    }

    @Test
    public void sendWelcomeMessageMailsTheLetterAndInstructionsOnlyWhenThereIsAnAddress(@TempDir Path dir) throws Exception {
        String saved = PropertiesHandler.getConfig("reports").getString("rutaReportes");
        try {
            // With an empty address nothing is sent, so no mail reaches the domain.
            run(SendWelcomeMessage.class, welcome(dir, ""));
            assertEquals(0, to("ocho.example").size());
            run(SendWelcomeMessage.class, welcome(dir, "Juan.Ocho@Ocho.Example"));
            MimeMessage m = only("juan.ocho@ocho.example");
            // The subject carries the client name in upper case.
            assertEquals("Bienvenido a Entidad Financiera Ejemplo. JUAN OCHO", m.getSubject());
            List<String> expected = new ArrayList<String>(List.of(FILES));
            expected.add("Carta de Bienvenida al Cliente.pdf");
            // The four instruction files come first, then the letter as body part 5.
            assertEquals(expected, attachments(m));
            assertEquals("carta", GreenMailUtil.getBody(((Multipart) m.getContent()).getBodyPart(5)));
        } finally {
            PropertiesHandler.getConfig("reports").setProperty("rutaReportes", saved);
        }
    }

    @Test
    public void welcomeLetterSendsTheWelcomeMailAfterTheReport(@TempDir Path dir) throws Exception {
        String saved = PropertiesHandler.getConfig("reports").getString("rutaReportes");
        try {
            Detail d = welcome(dir, "ana@ocho.example");
            // Removing the ready-made letter ensures the attached one is produced by this run.
            Files.delete(dir.resolve("otros/USR_T08_CARTABIENVENIDA.pdf"));
            // the report engine's stand-in writes the letter between preReport and postReport
            CommandRunner.run(WelcomeLetter.class.getName(), null, false, "CARTABIENVENIDA", d);
            MimeMessage m = only("ana@ocho.example");
            // Five attachments: the four instruction files and the letter.
            assertEquals(5, attachments(m).size());
            try (PDDocument letter = PDDocument.load(((Multipart) m.getContent()).getBodyPart(5).getInputStream())) {
                assertEquals(1, letter.getNumberOfPages());
                // The letter part is a one-page PDF whose text includes the client name field.
                assertTrue(new PDFTextStripper().getText(letter).contains("NOMBRECLIENTE: Juan Ocho"));
            }
        } finally {
            PropertiesHandler.getConfig("reports").setProperty("rutaReportes", saved);
        }
    }
}
