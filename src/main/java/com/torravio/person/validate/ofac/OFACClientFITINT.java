/*
 * Runs the same black-list check as OFACClient as a query command. execute reads the
 * identification fields, builds a SOAP envelope from the configured template and sends it, or
 * reads a test file. It writes the highest Score of the reply into PERSON_SCORE, while error codes
 * in the reply become exceptions. Configuration comes from the shared OFACProperties instance, and
 * the detail field carries the caller's user and role into the request.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.soap.SOAPClient;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Consultar si pertenece a listas negras
 */
public class OFACClientFITINT extends QueryCommand {

    private static final long  serialVersionUID = 1L;

    /**
     * Assigned at the start of execute and read only in busquedaIDVerification for {USER} and
     * {PROFILE}.
     */
    private Detail             detail           = null;

    private Long busquedaIDVerification(String pPersonType, String pName,
            String pLastName, String pIdType, String pId) throws Exception {

        OFACProperties prop = OFACProperties.getInstance();

        // A disabled service returns 0 without touching the network or the template.
        if (!prop.getBooleanValue("ws.ofac.enable")) {
            return 0L;
        }

        // A null identification type throws NullPointerException here, since compareTo is called
        // on it.
        String type = (pIdType.compareTo("CED") == 0) ? "1"
                : "2";

        String licence = prop.getStringValue("ws.ofac.licence");
        String policy = prop.getStringValue("ws.ofac.policy");
        String template = prop.getStringValue("ws.ofac.method");
        String targetNS = prop.getStringValue("ws.ofac.targetNS");
        
        String reqEnv = "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'>"
                + "<env:Header/>" + "<env:Body>" + template + "</env:Body></env:Envelope>";

        // The role is turned into text by string concatenation, so a null role is sent as "null".
        reqEnv = reqEnv.replaceAll("\\{USER\\}", detail.getUser());
        reqEnv = reqEnv.replaceAll("\\{PROFILE\\}", detail.getRole() + "");
        reqEnv = reqEnv.replaceAll("\\{targetNS\\}", targetNS);
        reqEnv = reqEnv.replaceAll("\\{LIC\\}", licence);
        // "NAT" persons are sent as "I"; every other person type, including an empty one, is sent
        // as "O".
        reqEnv = reqEnv.replaceAll("\\{TYPE\\}",
                (pPersonType.compareTo("NAT") == 0) ? "I"
                        : "O");
        reqEnv = reqEnv.replaceAll("\\{NAME\\}", xmlValue(pName));
        // With no last name the placeholder is removed, so the service receives an empty value
        // there.
        if(pLastName!=null)
        	reqEnv = reqEnv.replaceAll("\\{LAST\\}", xmlValue(pLastName));
        else
        	reqEnv = reqEnv.replaceAll("\\{LAST\\}", "");
        reqEnv = reqEnv.replaceAll("\\{T_ID\\}", type);
        reqEnv = reqEnv.replaceAll("\\{ID\\}", xmlValue(pId));
        reqEnv = reqEnv.replaceAll("\\{POLICY\\}", policy);

        // The request is logged with the licence replaced by asterisks unless the licence is
        // empty.
        TorravioLogger.getLogger().debug(licence.isEmpty() ? reqEnv : reqEnv.replace(licence, "****"));
        String resp = sendRequest(reqEnv);

        return findScore(resp);
    }

    /**
     * Escapa el valor para el XML y para el reemplazo de replaceAll.
     */
    private static String xmlValue(String pValue) {
        // Ampersands go first; otherwise the & inside "&lt;" would later become "&amp;lt;".
        String escaped = pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        // Without quoteReplacement, a name such as "A$1" would be read by replaceAll as a group
        // reference and fail.
        return Matcher.quoteReplacement(escaped);
    }

    private Long findScore(String pResp) throws Exception {
        // Error checking runs before parsing, so an error reply never yields a score.
        manageServerError(pResp);
        List<Long> scores = parseScore(pResp);
        Collections.sort(scores);
        Collections.reverse(scores);

        // The list is never empty because parseScore always adds at least one value.
        return scores.iterator().next();
    }

    private void manageServerError(String data) throws Exception {
        String codError = "";
        try {
            // The start index skips the 10 characters of "<codError>"; if the tags are absent,
            // substring throws and the reply is reported as OFAC-000.
            codError = data.substring(data.indexOf("<codError>") + 10,
                    data.indexOf("</codError>"));
        } catch (Exception e) {
            throw new TorravioException("OFAC-000",
                    "NO SE HA PODIDO CONSULTAR LISTAS NEGRAS", e);
        }
        if (codError.compareTo("0") != 0) {
            String error = "";
            try {
                error = data.substring(data.indexOf("<error>") + 7,
                        data.indexOf("</error>"));
            } catch (Exception e) {
                error = "";
            }
            String descError = "";
            try {
                descError = data.substring(data.indexOf("<descripcionError>") + 18,
                        data.indexOf("</descripcionError>"));
            } catch (Exception e) {
                descError = "";
            }
            // The text of <error> is preferred; descripcionError is used only when <error> is
            // missing or empty.
            throw new TorravioException("OFAC-" + codError, "ERROR SERVICIO OFAC: "
                    + ((error.compareTo("") == 0) ? descError : error));
        }
    }

    private List<Long> parseScore(String pData) throws Exception {
        List<Long> data = new ArrayList<Long>();
        // A reply with no Score tag gives a score of 0 rather than an error.
        if (pData.indexOf("<Score>") < 0) {
            data.add(0L);
        } else {
            String aux = pData;
            String val = "";
            while (aux.indexOf("<Score>") >= 0) {
                val = aux.substring(aux.indexOf("<Score>") + 7,
                        aux.indexOf("</Score>"));
                data.add(Long.valueOf(val));
                // Cutting after the closing tag, which is 8 characters long, makes the next
                // indexOf find the following score.
                aux = aux.substring(aux.indexOf("</Score>") + 8);
            }
        }
        return data;
    }

    private String sendRequest(String pRequest) throws Exception {

        OFACProperties prop = OFACProperties.getInstance();
        
        String resp = "";
        // ws.ofac.test switches between the real endpoint and a stored reply file.
        if (!prop.getBooleanValue("ws.ofac.test")) {
            String endpoint = prop.getStringValue("ws.ofac.endpoint");
            
            resp = SOAPClient.getInstance().soapSend(endpoint, pRequest, prop);
        } else {
            resp = FileHelper.readFile(prop.getStringValue("ws.ofac.test.file"));
        }
        return resp;
    }

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        detail = pDetail;
        String nuevo = detail.findFieldByNameCreate("NUEVO").getStringValue();
        // A null NUEVO is treated as a new person; only a value other than "1" skips the lookup.
        if (nuevo == null || nuevo.compareTo("1") == 0) {
            String idType = detail.findFieldByNameCreate("TIPO_IDENTIFICACION").getStringValue();
            String id = detail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
            String name = detail.findFieldByNameCreate("NOMBRES").getStringValue();
            String lastName = detail.findFieldByNameCreate("APELLIDOS").getStringValue();
            String personType = detail.findFieldByNameCreate("TIPO_PERSONA").getStringValue();
            detail.findFieldByNameCreate("PERSON_SCORE").setValue(
                    busquedaIDVerification(personType, name, lastName, idType, id));
        }
        
        return pDetail;
    }

}
