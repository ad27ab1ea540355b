/*
 * Reloads the publicly exposed persons list from a configured text file on its own thread. run
 * binds the request detail and opens a new Hibernate session. Only when the file named by PEP_PATH
 * and PEP_MAIN exists does it optionally empty TPERSONASEXPOSICIONPUBLICA, record the database
 * date and commit, then feed each non-empty line to LoadRecordPep through loadMainFile. All steps
 * share that session, which is closed when run ends, so the other methods rely on run having set
 * it.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.person.validate.ProcessOfacPepConsep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Date;

import org.hibernate.SQLQuery;

public class PepUploadRunner extends Thread {

    private static final String SQL_DELETE_TPERSONASEXPOSICIONPUBLICA = "delete from TPERSONASEXPOSICIONPUBLICA";

    private Detail pDetail;
    private final static String PEP_PATH = "PEP_PATH";
    private final static String PEP_MAIN = "PEP_MAIN";
    /**
     * Database date taken once before loading and passed to LoadRecordPep with every line.
     */
    private Date fIngresoDesde;

    /**
     * Processes one line synchronously: run is called directly, so no further thread is started.
     */
    private void addLoteRecordProcesor(String rs) throws Exception {
        LoadRecordPep recordConsep = new LoadRecordPep(rs, fIngresoDesde);
        recordConsep.run();

    }

    public PepUploadRunner(Detail pDetail) {
        this.pDetail = pDetail;
    }

    public void clearTables() throws Exception {

        // Deletes every row with no condition; run calls this only when ELIMINAR_LN is absent.
        SQLQuery sqlu = Helper.getSession().createSQLQuery(SQL_DELETE_TPERSONASEXPOSICIONPUBLICA);
        sqlu.executeUpdate();

        Helper.getSession().flush();
    }

    public void loadMainFile() {
        try {
            String pathAndName = ParameterHelper.getInstance().obtainParameterText(PEP_PATH, pDetail.getCompany())
                    + File.separator + ParameterHelper.getInstance().obtainParameterText(PEP_MAIN, pDetail.getCompany());

            // The file is first passed through transformEncoding and read with the charset
            // FileHelper reports for the result.
            File f = ProcessOfacPepConsep.transformEncoding(pathAndName);
            FileInputStream in = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(in, FileHelper.getCharset(f));
            BufferedReader d = new BufferedReader(isr);
            try {
                String record = null;
                int counter = 0;
                do {
                    record = d.readLine();
                    if (record != null && !record.isEmpty()) {
                        addLoteRecordProcesor(record);
                    }
                    // The counter also counts empty lines and the final null read, so a flush
                    // happens every 100 lines read, not every 100 records loaded.
                    counter++;
                    if (counter % 100 == 0) {
                        Helper.getSession().flush();
                    }
                } while (record != null);
                Helper.getSession().flush();
            } finally {
                in.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked, reaching run's catch, which rolls back.
            throw new RuntimeException(e);
        }
    }

    public void fIngresoDesde() throws Exception {

        fIngresoDesde = ApplicationDates.getDBDate();
    }

    @Override
    public void run() {
        try {
            // The request context and a new session are set first because every later Helper and
            // parameter call uses them on this thread.
            RequestData.setSession(pDetail);

            Helper.setSession(HbSession.getInstance().openSession());

            Integer compania = pDetail.getCompany();

            String pathAndName = ParameterHelper.getInstance().obtainParameterText(PEP_PATH, compania)
                    + File.separator + ParameterHelper.getInstance().obtainParameterText(PEP_MAIN, compania);

            File fileExist = new File(pathAndName);
            // With no file present nothing is deleted or loaded.
            if (fileExist.exists()) {

                // si parametro ELIMINAR_LN existe no eliminar registros
                Object parametro_e = ParameterHelper.getInstance().obtainParameterObjectWithOutError("ELIMINAR_LN",
                        compania);
                // Presence of ELIMINAR_LN, whatever its value, keeps the existing rows; only its
                // absence clears them.
                Boolean eliminar = parametro_e == null;
                if (eliminar) {
                    clearTables();
                }

                this.fIngresoDesde();

                Helper.getSession().flush();
                // The explicit commit ends the work done so far, including any delete, before a
                // new transaction is begun for the load.
                Helper.getSession().createSQLQuery("commit").executeUpdate();
                Helper.getSession().beginTransaction();

                this.loadMainFile();

                Helper.getSession().createSQLQuery("commit").executeUpdate();

            }

        } catch (Exception e) {
            e.printStackTrace();
            // After rollback the error is only printed, so the thread's starter gets no signal of
            // failure.
            Helper.rollbackTransaction();
            return;
        } finally {
            Helper.closeSession();
        }

    }

}
