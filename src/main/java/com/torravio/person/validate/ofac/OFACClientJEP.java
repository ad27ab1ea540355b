/*
 * Scores people against black lists through a SOAP service configured under "ofacJEP". When NUEVO
 * holds a value other than "0", executeNormal scores the person in the detail's identification
 * fields and writes the result to PERSON_SCORE and PUBLIC_SCORE. Otherwise it scores the people
 * coded in CPERSONAC and CPERSONAS. setDatosOFAC loads each person into instance fields that the
 * next busquedaIDVerification call reads, so each load must come right before its lookup. Error
 * replies also trigger a notification mail before the exception is thrown.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.common.soap.SOAPClient;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.person.mail.MensajesGenerico;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Consultar si pertenece a listas negras
 */
public class OFACClientJEP extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private Detail detail = null;

    /**
     * This field and the four below are shared between setDatosOFAC and the lookup, and are
     * overwritten on every call.
     */
    private String idType = null;

    private String id = null;

    private String name = null;

    private String lastName = null;

    private String personType = null;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        detail = pDetail;
        String nuevo = detail.findFieldByNameCreate("NUEVO").getStringValue();
        // A null NUEVO does not run the direct lookup; null and "0" both take the
        // CPERSONAC/CPERSONAS branch.
        if (nuevo != null && !"0".equals(nuevo)) {

            idType = detail.findFieldByNameCreate("TIPO_IDENTIFICACION").getStringValue();
            id = detail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
            name = detail.findFieldByNameCreate("NOMBRES").getStringValue();
            lastName = detail.findFieldByNameCreate("APELLIDOS").getStringValue();
            personType = detail.findFieldByNameCreate("TIPO_PERSONA").getStringValue();

            Long score = busquedaIDVerification(personType, name, lastName, idType, id);
            detail.findFieldByNameCreate("PERSON_SCORE").setValue(score);
            // The same value is stored under both names.
            detail.findFieldByNameCreate("PUBLIC_SCORE").setValue(score);

        } else {

            // Either code may be absent; each code that is present is scored into its own field.
            Integer cPersonaConductor = (detail.findFieldByName("CPERSONAC") != null) ? detail
                    .findFieldByName("CPERSONAC").getIntegerValue() : null;
            Integer cPersonaSocio = (detail.findFieldByName("CPERSONAS") != null) ? detail
                    .findFieldByName("CPERSONAS").getIntegerValue() : null;

            if (cPersonaConductor != null) {
                // This overwrites the shared identification and name fields with the "C"-suffixed
                // data that the next line sends.
                setDatosOFAC(cPersonaConductor, "C");

                detail.findFieldByNameCreate("PERSON_SCORE_CONDUCTOR").setValue(
                        busquedaIDVerification(personType, name, lastName, idType, id));
            }

            // When both codes name the same person, only PERSON_SCORE_CONDUCTOR is written, so one
            // person is not queried twice.
            if (cPersonaSocio != null
                    && (cPersonaConductor == null || cPersonaSocio.compareTo(cPersonaConductor) != 0)) {
                setDatosOFAC(cPersonaSocio, "S");

                detail.findFieldByNameCreate("PERSON_SCORE_SOCIO").setValue(
                        busquedaIDVerification(personType, name, lastName, idType, id));
            }

        }
        return pDetail;
    }

    private Long busquedaIDVerification(String pPersonType, String pName, String pLastName,
            String pIdType, String pId) throws Exception {

        // A new handler is built on each call, here and in sendRequest, rather than using the
        // shared OFACProperties instance.
        PropertiesHandler prop = new PropertiesHandler("ofacJEP");

        if (!prop.getBooleanValue("ws.ofac.enable")) {
            return 0L;
        }

        String type = (pIdType.compareTo("CED") == 0) ? "1"
                : "2";

        String licence = prop.getStringValue("ws.ofac.licence");
        String policy = prop.getStringValue("ws.ofac.policy");
        String template = prop.getStringValue("ws.ofac.method");
        // User and profile come from configuration, not from the detail as in the other clients.
        String user = prop.getStringValue("ws.ofac.user");
        String profile = prop.getStringValue("ws.ofac.profile");
        String defaulValues = prop.getStringValue("ws.ofac.default");
        // This envelope uses the soap prefix, declares the XML Schema namespaces and has no
        // header.
        String reqEnv = "<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                + template + "</soap:Body></soap:Envelope>";

        reqEnv = reqEnv.replaceAll("\\{USER\\}", user);
        reqEnv = reqEnv.replaceAll("\\{PROFILE\\}", profile);
        reqEnv = reqEnv.replaceAll("\\{LIC\\}", licence);
        reqEnv = reqEnv.replaceAll("\\{TYPE\\}",
                (pPersonType.compareTo("NAT") == 0) ? "I"
                        : "O");
        reqEnv = reqEnv.replaceAll("\\{NAME\\}", xmlValue(pName));
        if (pLastName != null)
            reqEnv = reqEnv.replaceAll("\\{LAST\\}", xmlValue(pLastName));
        else
            reqEnv = reqEnv.replaceAll("\\{LAST\\}", "");
        reqEnv = reqEnv.replaceAll("\\{T_ID\\}", type);
        reqEnv = reqEnv.replaceAll("\\{ID\\}", xmlValue(pId));
        reqEnv = reqEnv.replaceAll("\\{POLICY\\}", policy);
        // {DEFAULTVALUES} receives the configured text without escaping, so it must not contain $
        // or a backslash.
        reqEnv = reqEnv.replaceAll("\\{DEFAULTVALUES\\}", defaulValues);

        TorravioLogger.getLogger().debug(licence.isEmpty() ? reqEnv : reqEnv.replace(licence, "****"));

        String resp = sendRequest(reqEnv);

        return findScore(resp);
    }

    /**
     * Escapa el valor para el XML y para el reemplazo de replaceAll.
     */
    private static String xmlValue(String pValue) {
        String escaped = pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return Matcher.quoteReplacement(escaped);
    }

    public Tbasicinformationnatural consultarInformacionBasica(Integer cpersona) throws Exception {
        Tbasicinformationnatural tbasicinformationnatural = null;

        String HQL = "SELECT t FROM Tbasicinformationnatural t where "
                + "t.pk.cpersona = :cpersona and t.pk.fhasta= :fhasta";

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // The query is read-only, and the lookup expects at most one row for the person and expiry
        // timestamp.
        utilHB.setReadonly(true);

        tbasicinformationnatural = (Tbasicinformationnatural) utilHB.getObject();

        return tbasicinformationnatural;
    }

    public void setDatosOFAC(Integer cpersona, String sufijo) throws Exception {
        // Each suffixed field must exist in the detail, since findFieldByName is dereferenced
        // directly.
        idType = detail.findFieldByName("CTIPOIDENTIFICACION" + sufijo).getStringValue();
        id = detail.findFieldByName("IDENTIFICACION" + sufijo).getStringValue();
        personType = detail.findFieldByName("CTIPOPERSONA" + sufijo).getStringValue();

        // Natural persons ("NAT") take their names from Tbasicinformationnatural. Others take the
        // suffixed NOMBRE as the name and send no last name.
        if (personType.compareTo("NAT") == 0) {
            Tbasicinformationnatural tbasicinformationnatural = consultarInformacionBasica(cpersona);
            // The second name is added after a space only when present: "ANA" and "MARIA" give
            // "ANA MARIA", while "ANA" alone stays "ANA". Surnames are joined the same way.
            name = tbasicinformationnatural.getPrimernombre() + ""
                    + (tbasicinformationnatural.getSegundonombre() != null ? " "
                            + tbasicinformationnatural.getSegundonombre() : "");
            lastName = tbasicinformationnatural.getApellidopaterno() + ""
                    + (tbasicinformationnatural.getApellidomaterno() != null ? " "
                            + tbasicinformationnatural.getApellidomaterno() : "");
        } else {
            name = detail.findFieldByName("NOMBRE" + sufijo).getStringValue(); lastName = null;
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    private Long findScore(String pResp) throws Exception {
        manageServerError(pResp);
        // Sorting and reversing leaves the highest score first; parseScore guarantees at least one
        // value.
        List<Long> scores = parseScore(pResp);
        Collections.sort(scores);
        Collections.reverse(scores);

        return scores.iterator().next();
    }

    private void manageServerError(String data) throws Exception {
        String codError = "";
        try {
            // A reply without a closing codError tag, or a null reply, makes substring throw and
            // becomes OFAC-000.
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

                // The mail is sent only once descripcionError has been read. Any failure, from a
                // missing tag or from the mail itself, is swallowed so that the service error
                // below is still thrown.
                new MensajesGenerico().crearMailErrorServidor(codError + ": " + descError, detail);

            } catch (Exception e) {
            }
            // The <error> text is used when non-empty, otherwise descripcionError, which stays
            // empty if its tag was not found.
            throw new TorravioException("OFAC-" + codError, "ERROR SERVICIO OFAC: "
                    + ((error.compareTo("") == 0) ? descError : error));
        }
    }

    private List<Long> parseScore(String pData) throws Exception {
        List<Long> data = new ArrayList<Long>();
        // With no Score tag the reply counts as a score of 0.
        if (pData.indexOf("<Score>") < 0) {
            data.add(0L);
        } else {
            String aux = pData;
            String val = "";
            while (aux.indexOf("<Score>") >= 0) {
                // Each loop reads one score and then cuts the text after its 8-character closing
                // tag, so "<Score>3</Score><Score>7</Score>" yields 3 and 7.
                val = aux.substring(aux.indexOf("<Score>") + 7,
                        aux.indexOf("</Score>"));
                data.add(Long.valueOf(val));
                aux = aux.substring(aux.indexOf("</Score>") + 8);
            }
        }
        return data;
    }

    private String sendRequest(String pRequest) throws Exception {

        PropertiesHandler prop = new PropertiesHandler("ofacJEP");

        String resp = "";
        // Test mode reads the reply from the configured file instead of calling the endpoint.
        if (!prop.getBooleanValue("ws.ofac.test")) {
            String endpoint = prop.getStringValue("ws.ofac.endpoint");
            resp = SOAPClient.getInstance().soapSend(endpoint, pRequest, prop);

        } else {
            resp = FileHelper.readFile(prop.getStringValue("ws.ofac.test.file"));
        }
        return resp;
    }

}
