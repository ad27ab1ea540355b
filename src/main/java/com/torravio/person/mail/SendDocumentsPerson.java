/*
 * Packs the image of each record in the "E-TPERSONADOCUMENTOS" table into one temporary zip file,
 * looking each image up by its CIMAGEN code at the current expiry timestamp. It then adds the
 * zip's file name and absolute path to the Detail as NOMBREZIP and PATHZIP for
 * SendDocumentsToClientByMail to attach. The reverse operation returns the Detail unchanged.
 */
package com.torravio.person.mail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class SendDocumentsPerson extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Genera un archivo zip temporal con las imagenes de los documentos y
	 * agrega su nombre y ruta al detalle.
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		Table tabla = detail.findTableByName("E-TPERSONADOCUMENTOS");

		// Deleted only at JVM exit, so the file outlives this command and stays available to the
		// asynchronous sender.
		File temporal = File.createTempFile("Documentos", ".zip");
		temporal.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temporal));

		// Increments only when an image is written, so the entry numbers have no gaps even when
		// some codes have no current image.
		int index = 1;
		for (Record reg : tabla.getRecords()) {
			Field fieldIma = reg.findFieldByName("CIMAGEN");
			// A record lacking CIMAGEN aborts the whole command with FIT012 before the name and
			// path fields are added.
			if (fieldIma == null) {
				throw new TorravioException("FIT012", "SE REQUIERE UN CIMAGEN", new Object[] {});
			}
			Long codIma = fieldIma.getLongValue();

			TimageKey timageKey = new TimageKey(codIma,
					ApplicationDates.getDefaultExpiryTimestamp());
			Timage timage = (Timage) Helper.getBean(Timage.class, timageKey);

			if (timage != null) {
				// Builds the entry name from the counter and the lower-cased file type, for
				// example "Imagen2.jpg" for type "JPG".
				ZipEntry entry = new ZipEntry("Imagen" + (index) + "."
						+ timage.getTipoarchivo().toLowerCase());
				
				InputStream imaBit = timage.getImagen().getBinaryStream();
				
				zip.putNextEntry(entry);
				// Copies the image bytes into the current entry; the next putNextEntry or the
				// close below ends that entry.
				IOUtils.copy(imaBit, zip);
				index++;
			}
		}
		zip.close();

		Field field = new Field("NOMBREZIP", temporal.getName());
		detail.addField(field);

		Field fieldPath = new Field("PATHZIP", temporal.getAbsolutePath());
		detail.addField(fieldPath);

		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
