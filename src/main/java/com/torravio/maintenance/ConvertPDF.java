/*
 * Turns PDF content arriving in TIMAGENES records into one JPG image per page and stores each page
 * as an image row. executeNormal walks the records, requires CIMAGEN and IMAGEN, gets raw bytes
 * from IMAGEN (a byte array or Base64 text) and passes them to convert. convert renders the pages
 * and hands each one to insertImage, which saves it through Hibernate and, if that save throws,
 * writes the row with native SQL into TIMAGENES_S. The detail and expireOnce fields are set at the
 * start of executeNormal and read by insertImage, so insertImage depends on executeNormal having
 * run first.
 */
package com.torravio.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timagefit1;
import com.torravio.hb.persistence.gene.Timagefit1Key;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.PDFHeader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;

public class ConvertPDF extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Detail being processed; insertImage reads the user, company and origin branch from it.
     */
    private Detail detail;

    /**
     * Set to true on each executeNormal call; the fallback path in insertImage expires existing
     * TIMAGENES_S rows at most once per call and then sets it to false.
     */
    private boolean expireOnce;

    /*
     * (non-Javadoc)
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com
     * .torravio.dto.management.Detail)
     */
    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {

        // Stored before any conversion because insertImage takes no detail parameter.
        this.detail = pDetail;

        this.expireOnce = true;

        // Only tables named TIMAGENES are processed; all other tables pass through untouched.
        for (Table table : pDetail.getTables()) {
            if (table.getName().equals("TIMAGENES")) {
                for (Record record : table.getRecords()) {

                    Field cimagen = record.findFieldByName("CIMAGEN");

                    // A missing CIMAGEN field or value stops the whole command with an exception,
                    // so earlier records of the same call may already have stored their pages.
                    if (cimagen == null) {
                        throw new TorravioException("PDF001", "Se requiere un cimagen para sincronizar", new Object[0]);
                    }

                    if (cimagen.getValue() == null) {
                        throw new TorravioException("PDF002", "Se requiere un cimagen con valor para sincronizar",
                                new Object[0]);
                    }

                    Field imagen = record.findFieldByName("IMAGEN");
                    if (imagen == null) {
                        throw new TorravioException("PDF003", "Se requiere una imagen para sincronizar", new Object[0]);
                    }

                    if (cimagen.getValue() == null) {
                        throw new TorravioException("PDF004", "Se requiere una imagen con contenido para sincronizar",
                                new Object[0]);
                    }

                    // IMAGEN may hold a byte array or a Base64 string; any other non-null type
                    // passes verifyImage, but getImageBytes returns null for it, so nothing is
                    // converted.
                    Object imgObject = imagen.getValue();

                    byte[] imgBytes = null;

                    if (this.verifyImage(imgObject)) {
                        imgBytes = this.getImageBytes(imgObject);
                    }

                    if (imgBytes != null) {
                        // getLongValue gives the root id under which every page of this record is
                        // stored.
                        this.convert(cimagen.getLongValue(), imgBytes);
                    }

                    // Runs for every record, converted or not, so each record leaves with an empty
                    // IMAGEN value.
                    record.findFieldByName("IMAGEN").setValue("");
                }
            }
        }
        return pDetail;
    }

    /**
     * Indica si el objeto contiene una imagen (no nulo y, si es un arreglo de
     * bytes, no vacio).
     */
    public boolean verifyImage(Object imgObject) {
        // Null means no image; an empty byte array also counts as none, but an empty String is
        // accepted here.
        if (imgObject == null) {
            return false;
        }

        if (imgObject instanceof byte[] && ((byte[]) imgObject).length < 1) {
            return false;
        }

        return true;
    }

    /**
     * Obtiene los bytes de la imagen, decodificando Base64 si viene como texto.
     */
    public byte[] getImageBytes(Object imgObject) {
        byte[] imgBytes = null;

        if (imgObject instanceof byte[]) {
            imgBytes = (byte[]) imgObject;
        } else if (imgObject instanceof String) {
            String img = (String) imgObject;
            // Base64 text is decoded with commons-codec; any object that is neither byte[] nor
            // String yields null.
            imgBytes = Base64.decodeBase64(img);
        }

        return imgBytes;
    }

    /**
     * Si el contenido es un PDF, guarda cada pagina como una imagen JPG.
     */
    public void convert(Long cimagen, byte[] imagen) throws Exception {

        if (imagen == null)
            return;

        // Encodes to Base64 only to compare the start of the text with PDFHeader.BASE64; content
        // whose text does not start with it is not treated as a PDF and is skipped without error.
        String imageString = Base64.encodeBase64String(imagen);
        if (!imageString.startsWith(PDFHeader.BASE64)) {
            return;
        }

        // Decodes the text back into bytes for PDFBox to load.
        byte[] bytes = Base64.decodeBase64(String.valueOf(imageString));

        try {
            PDDocument doc = PDDocument.load(new ByteArrayInputStream(bytes));
            // Zero-based page counter; page 0 keeps the incoming cimagen, and later pages get new
            // ids in insertImage.
            Integer numeroPagina = 0;
            for (Object object : doc.getDocumentCatalog().getAllPages()) {
                PDPage page = (PDPage) object;
                // Each page is rendered with PDFBox and encoded as JPG in memory before it is
                // stored.
                BufferedImage image = page.convertToImage();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", baos);
                this.insertImage(baos, numeroPagina, cimagen);
                numeroPagina++;
            }
        } catch (IOException ex) {
            // Only IOException is wrapped as PDF005; other exceptions, including those from
            // insertImage, propagate unchanged.
            throw new TorravioException("PDF005", "No se pudo leer el documento pdf", ex, new Object[0]);
        }
    }

    /**
     * Guarda la imagen de una pagina; si falla el guardado por Hibernate, la
     * inserta directamente en TIMAGENES_S.
     */
    public void insertImage(ByteArrayOutputStream baos, Integer numeroPagina, Long cimagen) throws Exception {

        // Example: cimagen 500 with three pages stores page 0 as 500 and pages 1 and 2 under two
        // new SIMAGEN sequence values, all with root 500.
        Long newCimagen = numeroPagina > 0 ? Helper.nextLongValue("SIMAGEN") : cimagen;

        // The key uses the default expiry timestamp, which marks the row as the current version.
        Timagefit1Key timgKey = new Timagefit1Key(newCimagen, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Timagefit1 timg1 = new Timagefit1();

        timg1.setPk(timgKey);

        timg1.setImagen(Hibernate.getLobCreator(Helper.getSession()).createBlob(baos.toByteArray()));

        timg1.setCtipoimagen("T");

        // The stored size is the JPG byte count.
        timg1.setTamanio(baos.toByteArray() != null ? baos.toByteArray().length : 0);

        timg1.setNombrearchivo("FIT" + newCimagen);

        timg1.setCsucursal(this.detail.getOriginBranch());

        timg1.setCpersona_compania(this.detail.getCompany());

        timg1.setTipoarchivo("JPG");

        timg1.setFcaptura(ApplicationDates.getDBDate());

        timg1.setCusuario_modifica(this.detail.getUser());

        timg1.setCimagen_raiz(cimagen);

        try {

            // Any exception here switches to the native SQL path below instead of failing.
            Helper.saveOrUpdate(timg1);

        } catch (Exception e) {

            try {

                // Checks whether the id is already registered in TIMAGENESID_S.
                String sqlver = "SELECT * FROM TIMAGENESID_S WHERE CIMAGEN = :cimagen";

                SQLQuery selectid = Helper.getSession().createSQLQuery(sqlver);

                selectid.setLong("cimagen", newCimagen);

                List<Object> cimagenver = selectid.list();

                if (cimagenver.isEmpty()) {

                    // New id: registers it, then inserts the row without touching older rows.
                    String sqlid = "INSERT INTO TIMAGENESID_S (CIMAGEN) values (?)";

                    SQLQuery insertId = Helper.getSession().createSQLQuery(sqlid);

                    insertId.setLong(0, newCimagen);

                    insertId.executeUpdate();

                } else {

                    // Known id: on the first such case in this call, closes every open row sharing
                    // this root (FHASTA equal to the default expiry) by setting FHASTA to the
                    // current DB timestamp.
                    if (this.expireOnce) {

                        String sqlexp = "UPDATE TIMAGENES_S SET FHASTA = ? WHERE CIMAGEN_RAIZ = ? AND FHASTA = ?";

                        SQLQuery expire = Helper.getSession().createSQLQuery(sqlexp);

                        expire.setTimestamp(0, ApplicationDates.getDBTimestamp());

                        expire.setLong(1, cimagen);

                        expire.setTimestamp(2, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                        expire.executeUpdate();

                    }

                    // Cleared even when no update ran, so later pages of this call do not expire
                    // the open rows that earlier pages just inserted under the same root.
                    this.expireOnce = false;

                }

                // Positional parameters 0 to 14 follow the column list order; NUMEROPAGINA gets
                // the zero-based page index.
                String sql = "INSERT INTO TIMAGENES_S (CIMAGEN,FHASTA,FDESDE,CTIPOIMAGEN,TAMANIO,FCAPTURA,CUSUARIO_INGRESO,CUSUARIO_MODIFICA,CPERSONA_COMPANIA,CSUCURSAL,IMAGEN,NOMBREARCHIVO,NUMEROPAGINA,CIMAGEN_RAIZ,TIPOARCHIVO) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                SQLQuery insert = Helper.getSession().createSQLQuery(sql);

                insert.setLong(0, newCimagen);

                insert.setTimestamp(1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                insert.setTimestamp(2, ApplicationDates.getDBTimestamp());

                insert.setString(3, "T");

                insert.setInteger(4, baos.toByteArray() != null ? baos.toByteArray().length : 0);

                insert.setDate(5, ApplicationDates.getDBDate());

                insert.setString(6, this.detail.getUser());

                insert.setString(7, this.detail.getUser());

                insert.setInteger(8, this.detail.getCompany());

                insert.setInteger(9, this.detail.getOriginBranch());

                insert.setBinary(10, baos.toByteArray());

                insert.setString(11, "FIT" + newCimagen);

                insert.setInteger(12, numeroPagina);

                insert.setLong(13, cimagen);

                insert.setString(14, "JPG");

                insert.executeUpdate();

            } catch (Exception ex) {

                // Any failure in the fallback is wrapped as PDF006, with the table name and the
                // cause as message arguments.
                throw new TorravioException("PDF006",
                        "Se requiere una tabla [ {0} ] vinculada a otro esquema",
                        new Object[] { "TIMAGENES_S", ex, null });
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com
     * .torravio.dto.management.Detail)
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        // Reversal does nothing; the detail is returned as received.
        return pDetail;
    }

}
