/*
 * Asks a remote application to expire the current session by calling a URL built from the
 * remoteApp property remote.expire.url and the detail's session id. The response body is read line
 * by line and only logged at debug level. If the property is missing, the error is logged and the
 * detail is returned without any call.
 */
package com.torravio.person.maintenance;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class ExpireRemoteSessions extends MaintenanceCommand {
    public static final Logger LOGGER = TorravioLogger.getLogger();

    public Detail executeNormal(Detail pDetail) throws Exception {
	PropertiesHandler ph=new PropertiesHandler("remoteApp");
	String expireUrl="";
	try{
	    expireUrl=ph.getStringValue("remote.expire.url");
	}catch(Exception e){
	    LOGGER.error("Propiedad no encontrada en remoteApp",e);
	    return pDetail;
	}
	// MessageFormat puts the session id in place of {0} in the template, so a template ending in
	// ?sid={0} with session 42 becomes ?sid=42.
	String expireString=MessageFormat.format(expireUrl,pDetail.getSessionid());
	// The session id is kept out of the log; only the URL template is shown
	LOGGER.info("Caducando sesion remota: "+expireUrl+" ...");
	URL remote=new URL(expireString);
	URLConnection conn=remote.openConnection();
	BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
	String inputLine;
	while ((inputLine=in.readLine())!=null){
	    LOGGER.debug(inputLine);
	}
	in.close();
	return pDetail;
	}

    public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
    }
}
