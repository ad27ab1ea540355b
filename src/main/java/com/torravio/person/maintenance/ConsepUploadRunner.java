/*
 * Background thread that loads two CONSEP list files into TPERSONACONSEP. run opens its own
 * Hibernate session and checks that the main file named by CONSEP_PATH and CONSEP_MAIN exists,
 * then optionally empties the table. Next it sets the cut-off date and reads the field lengths.
 * Only then does it feed every non-empty line of the main file, followed by the secondary file, to
 * LoadRecordConsep, tagged SINDICADOS or HOMONIMOS with a separate running counter. The cut-off
 * date and lengths are instance state passed to each record, so those steps must come before
 * loading.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Date;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ConsepUploadRunner extends Thread {

	private static final String SQL_DELETE_TPERSONACONSEP = "delete from TPERSONACONSEP";
	private Detail pDetail;
	private static final String CONSEP_PATH = "CONSEP_PATH";
	private static final String CONSEP_MAIN = "CONSEP_MAIN";
	private static final String CONSEP_SEC_PATH = "CONSEP_SEC_PATH";
	private static final String CONSEP_SEC = "CONSEP_SEC";
	private static final Logger LOG = TorravioLogger.getLogger();
	private Date fcorte;
	/**
	 * Both counters start at 1 and are bumped before each read, so the first line gets 2, and
	 * blank lines and the final end-of-file read still use up a number.
	 */
	private Long counter = 1l;
	private Long counterHomonimos = 1l;
	/**
	 * Field lengths from TCAMPOSCONSULTABLESID; each stays 0 if getLengthFields finds no row for
	 * it or fails.
	 */
	private int lengthId;
	private int lengthFirtName;
	private int lengthLastName;
	private final static String SQL_LENGTH_TCONSEP = "SELECT campobase, longitud from TCAMPOSCONSULTABLESID "
			+ "WHERE TABLABASE = 'TPERSONACONSEP' "
			+ "AND (CAMPOBASE = 'IDENTIFICACION' OR CAMPOBASE='NOMBRES' OR CAMPOBASE='APELLIDOS')";

	/**
	 * Procesa un registro del archivo con LoadRecordConsep
	 * 
	 * @param rs
	 * @param tipo
	 * @throws Exception
	 */
	private void addLoteRecordProcesor(String rs, String tipo) throws Exception {
		Long contadorHS = 0l;
		// Any tipo other than SINDICADOS takes the homonym counter.
		if (tipo.compareTo("SINDICADOS") == 0) {
			contadorHS = counter;
		} else {
			contadorHS = counterHomonimos;
		}
		LoadRecordConsep recordConsep = new LoadRecordConsep(rs, contadorHS, fcorte, tipo,lengthFirtName, lengthLastName, lengthId);
		// Calling run() directly processes the record on this thread before the next line is read.
		recordConsep.run();
	}

	public ConsepUploadRunner(Detail pDetail) {
		this.pDetail = pDetail;
	}

	/**
	 * Borra los datos de las tablas de lista negra
	 * 
	 * @throws Exception
	 */
	public void clearTables() throws Exception {
		// Deletes every row of the table and flushes, so the delete is sent to the database before
		// new rows are written.
		SQLQuery sqlu = Helper.getSession().createSQLQuery(
				ConsepUploadRunner.SQL_DELETE_TPERSONACONSEP);
		sqlu.executeUpdate();
		Helper.getSession().flush();
	}

	/**
	 * Carga principal archivo lista negra
	 */
	public void loadMainFile() {
		try {
			String pathAndName = ParameterHelper.getInstance().obtainParameterText(
					ConsepUploadRunner.CONSEP_PATH, pDetail.getCompany())
					+ File.separator
					+ ParameterHelper.getInstance().obtainParameterText(
							ConsepUploadRunner.CONSEP_MAIN, pDetail.getCompany());
			// The file returned by transformEncoding is read with the charset FileHelper detects
			// on it.
			File f = ProcessOfacPepConsep.transformEncoding(pathAndName);
			FileInputStream in = new FileInputStream(f);
	        String charset = FileHelper.getCharset(f);
	        InputStreamReader isr = new InputStreamReader(in, charset);
			BufferedReader d = new BufferedReader(isr);
			try {
				String record = null;
				do {
					this.counter++;
					record = d.readLine();
					if (record != null && !record.isEmpty()) {
						this.addLoteRecordProcesor(record,"SINDICADOS");
					}
				} while ((record != null));
				// Flushing here writes the main-file rows before the secondary file starts.
				Helper.getSession().flush();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LOG.error(e);
			// A main-file failure is rethrown and reaches the rollback in run; the secondary load
			// below only logs its errors, so a bad secondary file still lets the main rows be
			// committed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Obtiene la fecha de corte
	 * 
	 * @throws Exception
	 */
	public void setfcorte() throws Exception {
		this.fcorte = ApplicationDates.getDBDate();
	}

	/**
	 * Carga secundaria archivo lista negra
	 */
	public void loadSecundaryFile() {
		try {
			String pathAndName = ParameterHelper.getInstance().obtainParameterText(
					ConsepUploadRunner.CONSEP_SEC_PATH, pDetail.getCompany())
					+ File.separator
					+ ParameterHelper.getInstance()
							.obtainParameterText(CONSEP_SEC, pDetail.getCompany());
			File f = ProcessOfacPepConsep.transformEncoding(pathAndName);
			FileInputStream in = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(in, FileHelper.getCharset(f));
			BufferedReader d = new BufferedReader(isr);
			try {
				String record = null;
				do {
					this.counterHomonimos++;
					record = d.readLine();
					if (record != null && !record.isEmpty()) {
						this.addLoteRecordProcesor(record,"HOMONIMOS");
					}
				} while ((record != null));
			} finally {
				in.close();
			}
			Helper.getSession().flush();
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Obtiene el tamaño de los campos
	 */
	public void getLengthFields() {
		ScrollableResults rs = null;
		try {
			org.hibernate.SQLQuery sqlQuery = null;
			sqlQuery = Helper.getSession().createSQLQuery(ConsepUploadRunner.SQL_LENGTH_TCONSEP)
					.addScalar("campobase", org.hibernate.type.StandardBasicTypes.STRING)
					.addScalar("longitud", org.hibernate.type.StandardBasicTypes.INTEGER);
			rs = sqlQuery.scroll();
			while (rs.next()) {
				String campo = (String) BeanManager.convertObject(rs.get(0), String.class);
				int longitud = (Integer) BeanManager.convertObject(rs.get(1), Integer.class);

				// If a field name appears in more than one row, the last one read wins.
				if (campo.compareTo("IDENTIFICACION") == 0) {
					this.lengthId = longitud;
				} else if (campo.compareTo("NOMBRES") == 0) {
					this.lengthFirtName = longitud;
				} else if (campo.compareTo("APELLIDOS") == 0) {
					this.lengthLastName = longitud;
				}
			}
		} catch (Exception e) {
			// Errors are only logged; loading continues with whatever lengths were already set.
			TorravioLogger.getLogger().info(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void run() {

		try {
			// The thread opens a session of its own, installed through Helper; the finally block
			// closes it on every path.
			Helper.setSession(HbSession.getInstance().openSession());
			Integer compania = this.pDetail.getCompany();
			String pathAndName = ParameterHelper.getInstance().obtainParameterText(
					ConsepUploadRunner.CONSEP_PATH, compania)
					+ File.separator
					+ ParameterHelper.getInstance().obtainParameterText(
							ConsepUploadRunner.CONSEP_MAIN, compania);
			// Only the main file's existence gates the load; the secondary file is not checked
			// here.
			File fileExist = new File(pathAndName);

			if (fileExist.exists()) {
				Object parametro_e = ParameterHelper.getInstance()
						.obtainParameterObjectWithOutError(
								"ELIMINAR_LN", compania);

				// The table is cleared only when ELIMINAR_LN is absent; any value for it keeps the
				// existing rows.
				Boolean eliminar = (parametro_e == null);
				Helper.beginTransaction();
				if (eliminar) {
					this.clearTables();
				}

				this.setfcorte();
				this.getLengthFields();				
				this.loadMainFile();
				this.loadSecundaryFile();

				// Commits by executing a literal commit statement through the session.
				Helper.getSession().createSQLQuery("commit").executeUpdate();
			}
		} catch (Exception e) {
			LOG.error(e);
			Helper.rollbackTransaction();
		} finally {
			Helper.closeSession();
		}
	}
}
