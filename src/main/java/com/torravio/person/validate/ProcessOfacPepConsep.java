/*
 * Starts the OFAC, CONSEP and PEP upload runners on the incoming Detail, then reports the batch as
 * in progress through an exception rather than a normal return. The static helpers support the
 * list loads. transformEncoding rewrites a file in place through a generated shell script.
 * getDelimiter and getQuotation read per-list separator and quote characters from the "blacklists"
 * configuration.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.person.maintenance.ConsepUploadRunner;
import com.torravio.person.maintenance.OfacLoadBatchRunner;
import com.torravio.person.maintenance.PepUploadRunner;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ProcessOfacPepConsep extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail pDetail) throws Exception {
        this.process(pDetail);
        return pDetail;

    }

    /**
     * Each runner is built with the same pDetail and started in the order OFAC, CONSEP, PEP.
     * Nothing after the three start calls can return, so executeNormal reaches its return only if
     * this method does, and this method ends by throwing LOT-0.
     */
    public void process(Detail pDetail) throws Exception {

        OfacLoadBatchRunner uploaderOfac = new OfacLoadBatchRunner(pDetail);
        uploaderOfac.start();

        ConsepUploadRunner uploaderConsep = new ConsepUploadRunner(pDetail);
        uploaderConsep.start();

        PepUploadRunner uploader = new PepUploadRunner(pDetail);
        uploader.start();

        // The LOT-0 response is stored on pDetail before the throw, so the Detail carries the same
        // code and message that the exception reports.
        GeneralResponse generalResponse = new GeneralResponse("LOT-0", "LOTE EN PROCESO ....");
        pDetail.setResponse(generalResponse);
        throw new TorravioException("LOT-0", "LOTE EN PROCESO ....");
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Writes pathAndName.sh with three commands: move the file to a .bk copy, have vi read that
     * copy into a new file at the original path and save it, then delete the copy. If the .sh file
     * already exists, createNewFile returns false, no script runs, and the file is returned
     * untouched.
     */
    public static File transformEncoding(String pathAndName) {
        String pathAndNameForBk = pathAndName + ".bk";

        try {            
           File runFile = new File(pathAndName + ".sh");
            boolean created = runFile.createNewFile();

            if(created){

                BufferedWriter bw=new BufferedWriter(new FileWriter(runFile));
  
                bw.write("mv " + pathAndName + " "+ pathAndNameForBk);
                bw.newLine();
                bw.write("vi -n " + pathAndName + " -c ':r "+ pathAndNameForBk+"' -c ':wq'");
                bw.newLine();
                bw.write("rm "+pathAndNameForBk);
                bw.close();

                // waitFor blocks until the script ends, so the returned File points at the
                // rewritten content. The later rm of the script is not waited on.
                Process pr = Runtime.getRuntime().exec("sh "+runFile.getPath());
                pr.waitFor();
                Runtime.getRuntime().exec("rm "+runFile.getPath());                
            }
                      
        } catch (IOException ioe) {
            throw new TorravioException("PER098", "PROBLEMAS AL TRANSFORMAR EL ENCODING DE " + pathAndName, ioe);
        } catch (InterruptedException ie) {
            throw new TorravioException("PER098", "PROBLEMAS AL TRANSFORMAR EL ENCODING DE " + pathAndName, ie);
        } 

        return new File(pathAndName);
    }

    /**
     * Reads "<list>.file.delimiter". An all-digit value is treated as a character code, otherwise
     * its first character is used. For example, "9" gives a tab (code 9) rather than the digit,
     * "44" gives ',' and ";" gives ';'. An empty value throws at charAt(0).
     */
    public static char getDelimiter(String list) {
        String value = PropertiesHandler.getConfig("blacklists").getString(list.concat(".file.delimiter"));
        char c = value.charAt(0);
        if(StringUtils.isNumeric(value))c=(char)Integer.valueOf(value).intValue();
        return c;
    }

    /**
     * Uses the same rule on "<list>.file.quotation", so "34" yields the double-quote character.
     */
    public static char getQuotation(String list) {
        String value = PropertiesHandler.getConfig("blacklists").getString(list.concat(".file.quotation"));
        char c = value.charAt(0);
        if(StringUtils.isNumeric(value))c=(char)Integer.valueOf(value).intValue();
        return c;
    }

    public static String getStringDelimiter(String list) {
        char c = getDelimiter(list);
        return String.valueOf(c);
    }

    public static String getStringQuotation(String list) {
        char c = getQuotation(list);
        return String.valueOf(c);
    }

    /**
     * The no-argument forms read the entries of the list named "default".
     */
    public static char getDelimiter() {
        return getDelimiter("default");
    }

    public static char getQuotation() {
        return getQuotation("default");
    }
}
