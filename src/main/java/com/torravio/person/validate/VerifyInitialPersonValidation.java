/*
 * Builds a message about a person's missing documents and stores it, together with the person code
 * and type, in the GTDatosPersonaCaja table. execute lists the missing documents for CCPERS and
 * CCTPERS in the request's language. When any exist, it counts the person's live alerts and reads
 * the MAXNUMALEDOCFAL company parameter to build a header. It then picks "Bloquear" once the alert
 * limit is reached, or the header plus a numbered document list otherwise. With no missing
 * documents an empty message is still stored, and manageInsertTemporaryTable either updates
 * existing rows or inserts the first one.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Esta clase se dedica a validar los documentos faltantes que tuviera el cliente
 */
public class VerifyInitialPersonValidation  extends QueryCommand {

	private String HQL_DOCFAL = " select tipdoc.descripcion, docfal.comentarios " +
	                            " from  com.torravio.hb.persistence.person.Tfaildocumentperson docfal, " +
		                        "      com.torravio.hb.persistence.person.Tpersondocumentype tipdoc " +
		                        " where docfal.pk.cpersona= :cpersona " +
		                        " and docfal.ctipopersona= :ctipopersona " +
		                        " and tipdoc.pk.cidioma= :cidioma " +
		                        " and tipdoc.pk.ctipopersona=docfal.ctipopersona " +
		                        " and tipdoc.pk.ctipodocumentopersona=docfal.ctipodocumentopersona " +
		                        " and docfal.pk.fhasta= :fhasta " +
		                        " and tipdoc.pk.fhasta= :fhasta ";

	/**
	 * Reads the alert counter from the person's internal comment with code 9997 that is still
	 * unexpired at the database date; getNumAlertaVigente reads the result as a single Integer.
	 */
	private String HQL_NUMALERTS = " select a.contadoralerta " +
	                               " from com.torravio.hb.persistence.person.Tcommentperson a " +
	                               " where a.pk.cpersona = :cpersona " +
	                               " and a.ctipocomentario = 'I' " +
	                               " and a.ccodigocomentario = '9997' " +
	                               " and a.fcaducidad >= :fcaducidad " +
	                               " and a.pk.fhasta = :fhasta ";

	/**
	 * Only tests whether the table holds any row; the selected constant itself is ignored.
	 */
	private String SQL_QUERYTEMPORARY=" select '1' " +
	                              " from gtdatospersonacaja ";

	/**
	 * Has no WHERE clause, so every row in the table is overwritten with the latest person and
	 * message.
	 */
	private String SQL_UPDATETEMPORARY=" update GTDatosPersonaCaja set " +
	                                   " CPERSONA_DOCUMENTO = :cperdoc, " +
	                                   " CTIPOPERSONA_DOCUMENTO = :ctipoperdoc, " +
	                                   " MENSAJEDOCUMENTO = :msgdoc ";

	private String SQL_INSERTTEMPORARY=" insert into GTDatosPersonaCaja " +
	                                   "  (CPERSONA_DOCUMENTO, " +
	                                   "CTIPOPERSONA_DOCUMENTO, " +
	                                   "MENSAJEDOCUMENTO) " +
	                                   " values " +
	                                   "  (:cperdoc, " +
	                                   ":ctipoperdoc, " +
	                                   ":msgdoc) ";

	public Detail execute(Detail detail) throws Exception {
		String sMsgUsuario= "";
		String sComentario= "Faltan los siguientes documentos: ";
		Integer cpersona = detail.findFieldByNameCreate("CCPERS").getIntegerValue();
		String ctipopersona = detail.findFieldByNameCreate("CCTPERS").getStringValue();
		List docComments = this.getDocFaltantes(cpersona,ctipopersona,detail.getLanguage());
		// Alerts and the limit are read only when documents are missing; otherwise sMsgUsuario
		// stays empty.
		if(docComments.size()>0){
			//Obtengo el numero de alertas vigentes
			Integer numAlertas = new Integer(0);
			numAlertas = getNumAlertaVigente(cpersona);
			//Obtengo el maximo de alertas permitidas
			TsystemparametercompanyKey ciaparamkey = new TsystemparametercompanyKey(detail.getCompany(),"MAXNUMALEDOCFAL",ApplicationDates.getDefaultExpiryTimestamp());
			// The parameter is read for this company with the default expiry timestamp as its
			// fhasta. Its numeric value fills the header, for example "( 2 de 3 Alertas )" with 2
			// live alerts and a limit of 3. esAlertaFinal repeats this read and the alert count.
			Tsystemparametercompany ciaparam = (Tsystemparametercompany)Helper.getSession().get(Tsystemparametercompany.class,ciaparamkey);
			BigDecimal maxNumAlert = new BigDecimal(0);
			maxNumAlert = ciaparam.getValornumerico();
			//Seteo el mensaje
			sComentario=sComentario+"( "+numAlertas+" de "+maxNumAlert+ " Alertas )";
		    //Si ya se alcanzo el limite de alertas, debe mandar como mensaje 'Bloquear'
			if(this.esAlertaFinal(cpersona,detail.getCompany())){
				// With 3 live alerts and a limit of 3, esAlertaFinal is true and the message is
				// just "Bloquear", without the header or the document list.
				sMsgUsuario = "Bloquear";
			}
			//Caso contrario debe colocar 'Comentario' y los documentos faltantes
			else{
				sMsgUsuario="Comentario";
				for(int i=0 ; i<docComments.size() ; i++){
	    		Object[] obj =new Object[2];
	    		obj = (Object[])docComments.get(i);
	    		// Each row adds " ^ n.- description,comments", numbered from 1, so the first
	    		// document appears as " ^ 1.- X,Y".
	    		sComentario=sComentario+" ^ "+(i+1)+".- "+obj[0]+","+obj[1];
				}
				// The stored message is the header plus the list, which replaces the word
				// "Comentario" assigned above.
				sMsgUsuario=sComentario;
			}
		}
    //Inserto los valores en la tabla temporal
    this.manageInsertTemporaryTable(cpersona,ctipopersona,sMsgUsuario);

		return detail;
	}

	private List getDocFaltantes(Integer pCpersona, String pTipoPersona,String pIdioma) throws Exception{
		List docComments = new ArrayList();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_DOCFAL);
		utilHB.setInteger("cpersona" , pCpersona);
		utilHB.setString("ctipopersona",pTipoPersona);
		utilHB.setString("cidioma", pIdioma);
    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());		
		try {
			// Any exception from the query is caught and the empty list is kept, so execute treats
			// a failed query as no missing documents.
			docComments = utilHB.getList();
			}
		catch (Exception ex) {
		}
		return docComments;
	}
	
	/**
	 * Obtengo el numero actual de alertas
	 * return = Integer
	 * */
	public Integer getNumAlertaVigente(Integer pCpersona) throws Exception{
		UtilHB
		utilHB=new UtilHB();
		utilHB.setSentence(this.HQL_NUMALERTS);
		utilHB.setInteger("cpersona",pCpersona);
		utilHB.setDate("fcaducidad",ApplicationDates.getInstance().getDataBaseDate());
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		Integer numAlerta = new Integer(0);
		try{
			numAlerta = (Integer)utilHB.getObject();
			}
		catch(Exception e){
			numAlerta = new Integer(0);
			}
		// A null result, when no comment row matches, and a failed query both give 0.
		return numAlerta == null ? 0 : numAlerta;
	}
	
	/**
	 * Returns true once live alerts reach the MAXNUMALEDOCFAL value: 3 of 3 or 4 of 3 give true,
	 * while 2 of 3 gives false.
	 */
	public boolean esAlertaFinal(Integer pCpersona,Integer pCperCompania) throws Exception{
		boolean alertaFinal = false;
		Integer numAlertas = 0;
		//Obtengo el numero de Alertas
		numAlertas = getNumAlertaVigente(pCpersona);
    //Obtengo el maximo de alertas permitidas
    TsystemparametercompanyKey ciaparamkey = new TsystemparametercompanyKey(pCperCompania,"MAXNUMALEDOCFAL",ApplicationDates.getDefaultExpiryTimestamp());
    Tsystemparametercompany ciaparam = (Tsystemparametercompany)Helper.getSession().get(Tsystemparametercompany.class,ciaparamkey);
    BigDecimal maxNumAlert = new BigDecimal(0);
    maxNumAlert = ciaparam.getValornumerico();
    //Si es la primera vez la alerta entonces el resultado sera 'false'
    if(numAlertas.intValue()==0)
    	alertaFinal=false;
    //Si ya se llego al limite de alertas entonces el resultado sera 'true' caso contrario 'false'
    if(numAlertas.compareTo(maxNumAlert.intValue())>=0)
    	alertaFinal=true;
		return alertaFinal;
	}
	
	private void manageInsertTemporaryTable(Integer cpersona, String ctipopersona,String smsgusuario) throws Exception{
    // Decides between the two statements below: any existing row leads to the UPDATE, and an empty
    // table leads to an INSERT of one row.
    SQLQuery sqlq = Helper.getSession().createSQLQuery(this.SQL_QUERYTEMPORARY);
    List temporal = new ArrayList();
    temporal = sqlq.list();
    if(temporal.size()>0){
       //Hago el UPDATE
       SQLQuery sqlu = Helper.getSession().createSQLQuery(this.SQL_UPDATETEMPORARY);
       sqlu.setInteger("cperdoc",cpersona);
       sqlu.setString("ctipoperdoc",ctipopersona);
       sqlu.setString("msgdoc",smsgusuario);
       sqlu.executeUpdate();
    }
    else{
       //Hago el INSERT
       SQLQuery sqli = Helper.getSession().createSQLQuery(this.SQL_INSERTTEMPORARY);
       sqli.setInteger("cperdoc",cpersona);
       sqli.setString("ctipoperdoc",ctipopersona);
       sqli.setString("msgdoc",smsgusuario);
       sqli.executeUpdate();
    }
  }

}
