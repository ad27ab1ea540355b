/*
 * Builds an XML snapshot of each person touched by a maintenance transaction and saves it as a new
 * Tpersoninterfase row. executeNormal gathers person codes through findPersonCode, which reads
 * writable tables, the detail's CPERSONA_VINCULADA field and, after certain status changes,
 * persons that reference the changed one. For each code, managePerson loads the current Tperson,
 * skips unsupported identification types, and builds a PERSONA node plus a natural or juridical
 * root. Every add method queries rows for the code held in the cpersona field, converts each row
 * with BeanToXML, and appends an imported copy to the parent it is given. The fields cpersona,
 * natural, node and detail are shared per-person state, so the order of calls inside managePerson
 * and formatPersonData matters.
 */
package com.torravio.person;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.beanutils.BeanToXML;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XmlHelper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.inter.Tpersoninterfase;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tawaitedamountperson;
import com.torravio.hb.persistence.person.Tbankingreferenceperson;
import com.torravio.hb.persistence.person.Tcommentperson;
import com.torravio.hb.persistence.person.Tdateverificationperson;
import com.torravio.hb.persistence.person.Tdocumentperson;
import com.torravio.hb.persistence.person.Teconomicstatusperson;
import com.torravio.hb.persistence.person.Tincomesourceid;
import com.torravio.hb.persistence.person.Tlegallinkingperson;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.Tpatrimonyperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonalreferenceperson;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.Tlaboralsituationjurical;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tcomercialreferencenatural;
import com.torravio.hb.persistence.person.natural.Testatenatural;
import com.torravio.hb.persistence.person.natural.Tlifelevelnatural;
import com.torravio.hb.persistence.person.natural.TlifelevelnaturalKey;
import com.torravio.hb.persistence.person.natural.Tvehiclenatural;
import com.torravio.hb.persistence.person.natural.Tworknatural;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Clob;
import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;
import org.w3c.dom.Node;

/**
 * Runs as the normal step of a maintenance command; the reverse step does nothing, and the only
 * lasting effect is the interface rows saved by managePerson.
 */
public class PersonXMLDataGenerator extends MaintenanceCommand {
  
    private static final long serialVersionUID = 1L;
    /**
     * Code of the person being processed. managePerson sets it before any query runs, and every
     * query method binds it as the :cpersona parameter, so these methods only give meaningful
     * output while it is set.
     */
    private Integer cpersona = null;

	/**
	 * Root element (PERSONA_NATURAL or PERSONA_JURIDICA) built by managePerson for the current
	 * person; the PERSONA node is inserted as its first child before the tree is serialised.
	 */
	private Node node = null;
	/**
	 * Set by formatPersonData when CTIPOPERSONA equals "NAT", and read immediately afterwards by
	 * managePerson to choose between formatNaturalData and formatJuridicData.
	 */
	private boolean natural = false;
	private static final String UNCHECKED = "unchecked";
    private static final String CPERSONA="cpersona";
	private static final String CPERSONA_VINCULADA = "CPERSONA_VINCULADA";
	/**
	 * Name of the query parameter that every query binds to
	 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, the validity end that marks a row version as
	 * current.
	 */
	private static final String FHASTA = "fhasta";
	/**
	 * Key property path included in most BeanToXML field lists, so each emitted element carries
	 * the validity end of its row.
	 */
	private static final String PK_FHASTA = "pk.FHASTA";
	private static final String FINGRESO = "FINGRESO";
	private static final String OBSERVACIONES = "OBSERVACIONES";

    /**
     * Add address to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void addAddress(Node pPerson) throws Exception{
		  // Selects rows whose key fhasta equals the default expiry timestamp, plus rows whose
		  // fhasta equals their own fdesde; every list query in this class uses this same pair of
		  // conditions.
		  String hql = "from com.torravio.hb.persistence.person.Taddressperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      // A TorravioException from the query or conversion is caught silently, and pPerson keeps
	      // any elements already appended before the failure.
	      try{
	          List<Taddressperson> l = util.getList();
	          for(Taddressperson taddressperson:l){
	        	  // The string array names the properties that become child elements of DIRECCION;
	        	  // names starting with "pk." read properties of the entity's composite key.
	        	  BeanToXML bx=new BeanToXML(taddressperson,"DIRECCION",false,new String[]{"pk.numerodireccion","CTIPODIRECCION","CPAIS","CPROVINCIA","CCIUDAD","CBARRIO","DIRECCIONPRINCIPAL","INMUEBLE","URBANIZACION","CALLE","DIRECCION","CODIGOZIP5","CODIGOZIP4","CODIGOBARRAS","FINGRESORESIDENCIA","CERTIFICADA","OBSERVACIONES",PK_FHASTA});
	        	  // The aliases emit the CERTIFICADA and OBSERVACIONES properties under the
	        	  // element names CERTIFICACION and COMENTARIOS.
	        	  bx.addAlias("CERTIFICADA", "CERTIFICACION");
	        	  bx.addAlias("OBSERVACIONES", "COMENTARIOS");
	        	  Node dir=bx.toNode();
	        	  // importNode makes a deep copy owned by pPerson's document, because DOM rejects
	        	  // appending a node that belongs to a different document.
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(dir,true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add commentary to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void addComments(Node pPerson) throws Exception{
		  // Loads the person's current comment rows, one PERSONA_COMENTARIO element per row.
		  String hql = "from com.torravio.hb.persistence.person.Tcommentperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tcommentperson> l = util.getList();
	          for(Tcommentperson tcommentperson:l){
	        	  BeanToXML bx=new BeanToXML(tcommentperson,"PERSONA_COMENTARIO",false,
	        			                     new String[]{"CTIPOCOMENTARIO",
	        			                    		      "CCODIGOCOMENTARIO",
	        			                    		      "COMENTARIO",
	        			                    		      "CUSUARIO",
	        			                    		      "FINGRESO",
	        			                    		      "FCADUCIDAD",
	        			                    		      PK_FHASTA});
	        	  // These aliases emit the comment's type, user and entry date as
	        	  // TIPOCOMENTARIOCOM, CUSUARIOCOMENTARIO and FINGRESOCOMENTARIO.
	        	  bx.addAlias("CTIPOCOMENTARIO", "TIPOCOMENTARIOCOM");
	        	  bx.addAlias("CUSUARIO", "CUSUARIOCOMENTARIO");
	        	  bx.addAlias("FINGRESO", "FINGRESOCOMENTARIO");
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add document to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void addDocument(Node pPerson) throws Exception{
		  // Loads the person's identity documents; each becomes a PERSONA_DOCUMENTOS element keyed
		  // by pk.SDOCUMENTOPERSONA.
		  String hql = "from com.torravio.hb.persistence.person.Tdocumentperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tdocumentperson> l = util.getList();
	          for(Tdocumentperson bean:l){
	        	  BeanToXML bx=new BeanToXML(bean,"PERSONA_DOCUMENTOS",false,new String[]{"CTIPODOCUMENTOPERSONA","FEMISION","FCADUCIDAD","COMENTARIOS","pk.SDOCUMENTOPERSONA","NUMERODOCUMENTO",PK_FHASTA});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));

	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add EconomicStatus to the person (only the first record found)
     * @param pPerson
     * @throws Exception
     */
    
	protected void addEconomicStatusPerson(Node pPerson) throws Exception{
		 // Same current-row filter as the other queries, but only one economic-status element is
		 // emitted.
		 String hql = "from com.torravio.hb.persistence.person.Teconomicstatusperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Teconomicstatusperson> l = util.getList();
	          Iterator<Teconomicstatusperson> it = l.iterator();
	          // Only the first row is used. The HQL has no order by, so when several rows match,
	          // the one chosen is whichever the database returns first. With no rows, nothing is
	          // appended.
	          if(it.hasNext()){
	        	 Teconomicstatusperson teconomicstatusperson = it.next();
	        	 BeanToXML bx=new BeanToXML(teconomicstatusperson,"PERSONA_ESTATUS_ECONOMICO",false,
	        			                    new String[]{"CESTATUSECONOMICO"});
	        	 pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	            }   
	      }catch(TorravioException e){}
	}

    /**
     * Add expenses data to the person
     * @param pNaturalPerson
     * @throws Exception
     */
    
	protected void addExpendituresData(Node pNaturalPerson) throws Exception{
              // Reads the company parameter RENTA for the company of the detail, which
              // executeNormal must store beforehand. Its value is bound as :cie to pick out one
              // income/expense type.
              Integer ie= ParameterHelper.getInstance().obtainParameterNumber("RENTA",detail.getCompany());  
              TorravioLogger.getLogger().debug("ESTEESELPARAMETRO "+ie);
		  // The first branch returns one row per ingresoegreso value, holding the sum of
		  // montomensual. The second branch adds a row tagged 'R' that holds the sum of only the
		  // 'E' rows whose type equals :cie. Because coalesce turns an empty sum into 0 and that
		  // branch has no group by, the 'R' row is always present. For example, 'E' rows of 300
		  // (type cie) and 200 give ('E',500) and ('R',300).
		  String sql = "select cp.ingresoegreso ie,sum(cp.montomensual) monto from TNATURALINGRESOSEGRESOS cp where cp.cpersona=:cpersona and cp.fhasta=:fhasta group by cp.ingresoegreso union select 'R' ie,coalesce(sum(cp.montomensual),0) monto from TNATURALINGRESOSEGRESOS cp where cp.cpersona=:cpersona and cp.fhasta=:fhasta and ctipoingresoegreso=:cie and ingresoegreso='E'";
	      SQLQuery q = Helper.createSQLQuery(sql);
              // Declaring both scalars makes q.list() return an Object[] per row, with ie at index
              // 0 and monto at index 1, which is the order the addAditional calls below rely on.
              q.addScalar("ie");
              q.addScalar("monto");
              q.setInteger(CPERSONA, this.cpersona);
              q.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
              q.setInteger("cie",ie);
	      try{
	          List<Object> l = q.list();
                  TorravioLogger.getLogger().debug("size: "+l.size());
                  for(Object texpendituresrevenuesnatural:l){
	        	  Object [] val = (Object [])texpendituresrevenuesnatural;
	        	  // The field list is empty, so the element holds only the positional values
	        	  // mapped by addAditional: index 0 becomes INGRESOEGRESO and index 1 becomes
	        	  // MONTOMENSUAL.
	        	  BeanToXML bx=new BeanToXML(val,"PN_INGRESOS_EGRESOS",false,new String[]{});
	        	  bx.addAditional(0, "INGRESOEGRESO");
	        	  bx.addAditional(1, "MONTOMENSUAL");
	        	  pNaturalPerson.appendChild(pNaturalPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add the generlBalance to the person
     * @param pNaturalPerson 
     * @throws Exception
     */
    
	protected void addGeneralBalance(Node pNaturalPerson) throws Exception{
              // Sums the balance-sheet columns of the person's current rows dated at the latest
              // fbalancegeneral. Null columns count as 0, and DEPRECIACIONACUMULADA,
              // PROVISIONINVENTARIO and RESERVAINCOBRABLES are subtracted from activo. For
              // example, CAJABANCOS 100 and DEPRECIACIONACUMULADA 30, with all else null, give
              // activo 70. Because the rows are filtered to one date and grouped by it, the query
              // returns at most one row.
              String sql="select a.FBALANCEGENERAL fecha, sum(coalesce(CAJABANCOS,0)+coalesce(CARTERAPORVENCER,0)+coalesce(CARTERAVENCIDA,0)+coalesce(COBRARACCIONISTAS,0)+coalesce(COBRARLARGOPLAZO,0)+coalesce(CONSTRUCCIONES,0)+coalesce(DEPRECIACIONACUMULADA*-1,0)+coalesce(DIFERIDOEINTANGIBLES,0)+coalesce(DOCUMENTOSLARGOPLAZO,0)+coalesce(GASTOSANTICIPADOS,0)+coalesce(INSTALACIONES,0)+coalesce(INVERSIONESLARGOPLAZO,0)+coalesce(INVERSIONESTEMPORALES,0)+coalesce(MAQUINARIA,0)+coalesce(MATERIAPRIMA,0)+coalesce(OTRASCUENTASPORCOBRAR,0)+coalesce(OTROSACTIVOS,0)+coalesce(OTROSACTIVOSFIJOS,0)+coalesce(PRODUCTOSMERCADO,0)+coalesce(PRODUCTOSPROCESO,0)+coalesce(PRODUCTOSTERMINADOS,0)+coalesce(PROVISIONINVENTARIO*-1,0)+coalesce(RESERVAINCOBRABLES*-1,0)+coalesce(TERRENOS,0)) activo, sum(coalesce(ANTICIPOCLIENTES,0)+coalesce(CUENTASPORPAGARACCIONISTAS,0)+coalesce(CUENTASPORPAGARLARGOPLAZO,0)+coalesce(DEUDABANCARIA,0)+coalesce(DEUDABANCARIALARGOPLAZO,0)+coalesce(GASTOSPORPAGAR,0)+coalesce(IMPUESTOPOR_PAGAR,0)+coalesce(OTRASCUENTASPORPAGAR,0)+coalesce(PASIVODIFERIDO,0)+coalesce(PRESTAMOSACCIONISTAS,0)+coalesce(PRESTAMOSLARGOPLAZO,0)+coalesce(PROVEEDORES,0)+coalesce(PROVISIONJUBILACION,0)) pasivo, sum(coalesce(APORTECAPITALIZACIONES,0)+coalesce(CAPITALSOCIAL,0)+coalesce(REEXPRESIONMONETARIA,0)+coalesce(RESERVAS,0)+coalesce(RESERVASCAPITAL,0)+coalesce(UTILIDADACUMULADA,0)+coalesce(UTILIDADEJERCICIO,0)) patrimonio, sum(coalesce(AMORTIZACIONESINTANGIBLES,0)+coalesce(COSTOVENTAS,0)+coalesce(DEPRECIACION,0)+coalesce(DEPRECIACIONES,0)+coalesce(GASTOADMINISTRATIVOS,0)+coalesce(GASTODEVENTAS,0)+coalesce(GASTOSFINANCIEROS,0)+coalesce(IMPUESTOS,0)+coalesce(OTROSEGRESOS,0)+coalesce(PARTICIPACIONEMPLEADOS,0)+coalesce(PROVISIONJUBILACIONPATRONAL,0)) gasto, sum(coalesce(OTROSINGRESOS,0)+coalesce(VENTASNETAS,0)) ingreso from TJURIDICOBALANCEGENERAL a where a.cpersona=:cpersona and a.FHASTA=:fhasta and fbalancegeneral = (select max(fbalancegeneral) from TJURIDICOBALANCEGENERAL b where b.cpersona=a.cpersona and b.fhasta=a.FHASTA) group by fbalancegeneral ";                                             
              SQLQuery q = Helper.createSQLQuery(sql);
              // The scalar order fecha, activo, pasivo, patrimonio, gasto, ingreso defines array
              // indexes 0 to 5, which must match the addAditional indexes below.
              q.addScalar("fecha");
              q.addScalar("activo");
              q.addScalar("pasivo");
              q.addScalar("patrimonio");
              q.addScalar("gasto");
              q.addScalar("ingreso");
              q.setInteger(CPERSONA, this.cpersona);
              q.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
              try{
	          List<Object> l = q.list();
                  TorravioLogger.getLogger().debug("size: "+l.size());
                  for(Object Tgeneralbalancejuridical:l){
	        	  Object [] val = (Object [])Tgeneralbalancejuridical;
	        	  // Each value of the row array is emitted under the element name mapped to its
	        	  // index; the BALANCEGENERAL element is appended to the juridical node passed in.
	        	  BeanToXML bx=new BeanToXML(val,"BALANCEGENERAL",false,new String[]{});
	        	  bx.addAditional(0, "FECHA");
                          bx.addAditional(1, "ACTIVO");
                          bx.addAditional(2, "PASIVO");
                          bx.addAditional(3, "PATRIMONIO");
                          bx.addAditional(4, "GASTO");
                          bx.addAditional(5, "INGRESO");
                          pNaturalPerson.appendChild(pNaturalPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add Laboral data to the person
     * @param pJuridicalPerson
     * @throws Exception
     */
    
	protected void addLaboralData(Node pJuridicalPerson) throws Exception{
		   // Loads the person's current labour rows (position and number of employees) as
		   // PERSONA_JURIDICA_LABORAL elements.
		   String hql = "from com.torravio.hb.persistence.person.juri.Tlaboralsituationjurical cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tlaboralsituationjurical> l = util.getList();
	          for(Tlaboralsituationjurical tlaboralsituationjurical:l){
	        	  
	        	  BeanToXML bx=new BeanToXML(tlaboralsituationjurical,"PERSONA_JURIDICA_LABORAL",false,new String[]{"pk.CCARGOPERSONA","CANTIDADEMPLEADOS",PK_FHASTA});
	              pJuridicalPerson.appendChild(pJuridicalPerson.getOwnerDocument().importNode(bx.toNode(),true));

	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add linkings person to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void addLinkings(Node pPerson) throws Exception{
		 // The first branch returns current link rows whose linked person has a current row with
		 // the same fhasta. The second branch returns link rows whose fhasta equals fdesde, for
		 // linked persons that are current, except where a current link with the same linked
		 // person and link type exists. A pair therefore appears once even when both versions
		 // exist. The {cp.*} placeholder lets Hibernate map the link columns, and tp is the linked
		 // person's ctipopersona.
		 String sql="select {cp.*},p.ctipopersona tp from  tpersonavinculaciones cp,tpersona p where cp.cpersona=:cpersona and cp.fhasta=:fhasta and cp.cpersona_vinculada=p.cpersona and cp.fhasta=p.fhasta union select {cp.*},p.ctipopersona tp from  tpersonavinculaciones cp , tpersona p where cp.cpersona=:cpersona and cp.fhasta=cp.fdesde  and cp.cpersona_vinculada=p.cpersona and p.fhasta=:fhasta and not exists (select 1 from  tpersonavinculaciones cp1 where cp1.cpersona=:cpersona and cp1.fhasta=:fhasta and cp1.cpersona_vinculada=cp.cpersona_vinculada and cp1.ctipovinculacion=cp.ctipovinculacion)"; 
		
	      SQLQuery q=Helper.createSQLQuery(sql);
	      // With one entity and one scalar declared, each result row is Object[]{Tlinkingperson,
	      // tp}, so index 1 holds the linked person's type.
	      q.addEntity("cp", Tlinkingperson.class);
	      q.addScalar("tp");
	      q.setInteger(CPERSONA, this.cpersona);
	      q.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Object> l = q.list();
	          for(Object tlinkingperson:l){
	        	  Object [] val = (Object [])tlinkingperson;
	        	  // The property names are read from the Tlinkingperson in the row, and
	        	  // addAditional emits the scalar at index 1 as CTIPOPERSONA.
	        	  BeanToXML bx=new BeanToXML(val,"PERSONA_VINCULACIONES",false,new String[]{"pk.CPERSONA_VINCULADA","pk.CTIPOVINCULACION","CIMAGEN","SEPARACIONBIENES","PARTICIPACIONCAPITALSOCIAL","CMONEDA","MONTOAPORTACIONES","FVINCULACION","REPRESENTANTELEGAL","LIMITEENDEUDAMIENTO","FSEPARACION","FINGRESO","FACTORINTEGRACION","ESTADOINTEGRACION",PK_FHASTA});
	        	  bx.addAditional(1, "CTIPOPERSONA");
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add the phones of the given address to the person
     * @param pPerson
     * @param pAddress
     * @throws Exception
     */
    
	protected void addPhone(Node pPerson,Integer pAddress) throws Exception{
		  // Same query as addPhone(Node), further restricted to phones of one address number; its
		  // field list leaves out CODIGOTELEFONO and NUMERODIRECCION.
		  String hql = "from com.torravio.hb.persistence.person.Ttelephoneperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde) and cp.numerodireccion=:numerodireccion";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      util.setInteger("numerodireccion", pAddress);
	      try{
	          List<Ttelephoneperson> l = util.getList();
	          for(Ttelephoneperson ttelephoneperson:l){
	        	  BeanToXML bx=new BeanToXML(ttelephoneperson,"TELEFONO",false,new String[]{"pk.STELEFONO","CTIPOTELEFONO","CODIGOAREA","NUMEROTELEFONO","EXTENSION","CTIPOUBICACION",PK_FHASTA});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add all the phones to the person
     * @param pPerson 
     * @throws Exception
     */
    
	protected void addPhone(Node pPerson) throws Exception{
		  // Loads all current phones of the person; unlike the address-filtered overload, the
		  // output includes NUMERODIRECCION and CODIGOTELEFONO.
		  String hql = "from com.torravio.hb.persistence.person.Ttelephoneperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Ttelephoneperson> l = util.getList();
	          for(Ttelephoneperson ttelephoneperson:l){
	        	  BeanToXML bx=new BeanToXML(ttelephoneperson,"TELEFONO",false,new String[]{"pk.STELEFONO","CTIPOTELEFONO","CODIGOAREA","CODIGOTELEFONO","NUMEROTELEFONO","EXTENSION","CTIPOUBICACION","NUMERODIRECCION",PK_FHASTA});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add the patrimony to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void addPatrimony(Node pPerson) throws Exception{
		  // Emits one PERSONA_PATRIMONIO element per current row, with the patrimony value and its
		  // update date.
		  String hql = "from com.torravio.hb.persistence.person.Tpatrimonyperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tpatrimonyperson> l = util.getList();
	          for(Tpatrimonyperson bean:l){
	        	  BeanToXML bx=new BeanToXML(bean,"PERSONA_PATRIMONIO",false,new String[]{PK_FHASTA,"PATRIMONIO","FACTUALIZACION"});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add work data to the person
     * @param pNaturalPerson 
     * @throws Exception
     */
    
	protected void addWorkData(Node pNaturalPerson) throws Exception{
		    // Loads the natural person's current jobs; each TRABAJO element carries employer,
		    // dates, position and salary properties.
		    String hql = "from com.torravio.hb.persistence.person.natural.Tworknatural cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
		      UtilHB util = new UtilHB(hql);
		      util.setInteger(CPERSONA, this.cpersona);
		      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		      try{
		          List<Tworknatural> l = util.getList();
		          for(Tworknatural tworknatural:l){
		        	  BeanToXML bx=new BeanToXML(tworknatural,"PERSONA_NATURAL_TRABAJO",false,new String[]{"pk.STRABAJO","FINGRESOTRABAJO","FSALIDA","FREVISIONSALARIAL","CCARGOPERSONA","CPERSONA_EMPLEADORA",PK_FHASTA,"NOMBREEMPLEADOR","PROPIETARIO","CARGOPUBLICO","SUELDO"});
		        	  bx.addAlias("FINGRESO", "FINGRESOTRABAJO");
		        	  pNaturalPerson.appendChild(pNaturalPerson.getOwnerDocument().importNode(bx.toNode(),true));
		          }
		      }catch(TorravioException e){}
		
		
	}
    
	/**
	 * Appends one VEHICULOS element per current vehicle row of the person to the natural-person
	 * node, using the same current-row filter and silent TorravioException handling as the other
	 * add methods.
	 */
	protected void addVehicles(Node pNaturalPerson) throws Exception{
	    String hql = "from com.torravio.hb.persistence.person.natural.Tvehiclenatural cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tvehiclenatural> l = util.getList();
	          for(Tvehiclenatural tworknatural:l){
	        	  BeanToXML bx=new BeanToXML(tworknatural,"VEHICULOS",false,new String[]{"pk.SVEHICULO",PK_FHASTA,"TIPOVEHICULO","CMARCAVEHICULO","MARCA","MODELO","ANIO","DETALLE","AVALUO","PLACAS","COLOR","PRENDADOA"});
	        	  pNaturalPerson.appendChild(pNaturalPerson.getOwnerDocument().importNode(bx.toNode(),true));
                       
	          }
	      }catch(TorravioException e){}
	
	
}     


	/**
	 * Appends one INMUEBLES element per current real-estate row, including valuation, location and
	 * mortgage properties, to the natural-person node.
	 */
	protected void addEstate(Node pNaturalPerson) throws Exception{
	    String hql = "from com.torravio.hb.persistence.person.natural.Testatenatural cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Testatenatural> l = util.getList();
	          for(Testatenatural tworknatural:l){
	        	  BeanToXML bx=new BeanToXML(tworknatural,"INMUEBLES",false,new String[]{"pk.SINMUEBLE",PK_FHASTA,"CTIPOINMUEBLE","AVALUO","FAVALUO","UBICACION","CPAIS","CPROVINCIA","CCIUDAD","MONTOHIPOTECA","SALDOHIPOTECA","CBARRIO","OBSERVACIONES","CPERSONA_POSEEDORHIPOTECA"});
	        	  pNaturalPerson.appendChild(pNaturalPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	
	
}    




    /**
     * Add the awaited amounts to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void awaitedamount(Node pPerson) throws Exception{
		  // Emits the person's current expected amounts as PERSONA_MONTO_ESPERADO elements, each
		  // carrying its amount and fdesde.
		  String hql = "from com.torravio.hb.persistence.person.Tawaitedamountperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tawaitedamountperson> l = util.getList();
	          for(Tawaitedamountperson tawaitedamountperson:l){
	        	  BeanToXML bx=new BeanToXML(tawaitedamountperson,"PERSONA_MONTO_ESPERADO",false,new String[]{"pk.CPERSONA","MONTOESPERADO","FDESDE",PK_FHASTA});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	      }catch(TorravioException e){}
	}

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	Helper.flushTransaction();
    	TorravioLogger.getLogger().debug("Detail " + pDetail.toErrorXml());
    	// The detail must be stored before managePerson runs, because formatPersonData reads its
    	// user and addExpendituresData reads its company.
    	this.detail = pDetail;
        // The set has no duplicates, so each person is processed at most once per call. It is
        // backed by a HashMap, so the processing order is not defined.
        Set<Integer> per = findPersonCode(pDetail);
        TorravioLogger.getLogger().info("Personas " + per);
        for (Integer cper : per) {
	        TorravioLogger.getLogger().info("Persona en proceso " + cper);
	        // Codes below 1, such as 0 or negative values found in the detail, are skipped without
	        // building a snapshot.
	        if (cper < 1){
	        	continue;
	        }
	        managePerson(cper);
        }

        // The detail is returned unchanged; the only output of this step is the interface rows
        // saved for each person.
        return pDetail;
    }
    /**
     * Detail of the transaction being executed; set at the start of executeNormal and read while
     * building the XML.
     */
    private Detail detail;

	private void managePerson(Integer pCperson) throws Exception {
        // Set first, because every query method called below reads this field.
        this.cpersona = pCperson;
        TpersonKey k = new TpersonKey(pCperson,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Loads the current version of the person; if there is none, no snapshot is saved.
        Tperson p = (Tperson) Helper.getBean(Tperson.class, k);                    
        if (p==null){
        	return;
        }
        // Only the identification types CED, RUC, PAS and GEC continue; a person with any other
        // type gets no interface row.
        if ((p.getCtipoidentificacion().compareTo("CED") != 0)
                && (p.getCtipoidentificacion().compareTo("RUC") != 0)
                && (p.getCtipoidentificacion().compareTo("PAS") != 0)
                && (p.getCtipoidentificacion().compareTo("GEC") != 0)) {
            return;
        }
        // formatPersonData must run before the branch below, because it sets the natural flag that
        // the branch tests.
        Node person = formatPersonData();
                if (natural) {
                    this.node = formatNaturalData();
                } else {
                    this.node = formatJuridicData();
                }
        // Places a copy of the PERSONA node as the first child of the natural or juridical root.
        // If that root is empty, getFirstChild returns null, and insertBefore with a null
        // reference appends the node.
        this.node.insertBefore(this.node.getOwnerDocument().importNode(person, true), this.node.getFirstChild());
        String sXML = XmlHelper.nodeToString(this.node);
        // The new interface row takes its primary key from the value Helper.nextLongValue returns
        // for "STRAMPRO".
        Long pk = Helper.nextLongValue("STRAMPRO");
        Tpersoninterfase personData = new Tpersoninterfase();
        personData.setPk(pk);
        personData.setCpersona(this.cpersona);
        personData.setFregistro(ApplicationDates.getDBTimestamp());
        // The modification time is copied from the registration time, so both are equal on a newly
        // created row.
        personData.setFmodificacion(personData.getFregistro());
        personData.setOrigen("F");
        // The serialised XML is converted to a Clob by BeanManager and stored as the row's data
        // before it is saved.
        Clob clob = (Clob) BeanManager.convertObject(sXML, Clob.class);
        personData.setDatos(clob);
        Helper.save(personData);

    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversing does nothing: interface rows saved by executeNormal are not removed.
        return pDetail;
    }
    /**
     * Method parser the tables and obtain cpersona
     * 
     * @param tables
     *            table inside the detail
     * @param m
     *            map where every person code found is stored
     * @return the last cpersona found, or null
     * @throws Exception
     *             if any exception happens
     */
    private Integer findCpersonaInTables(Iterable<Table> tables, Map<Integer, Integer> m) throws Exception {
        // Holds the most recent cpersona parsed. Each later match overwrites it, so the last one
        // in table and record order is returned.
        Integer cperson = null;
        for (Table table : tables) {
            // Read-only tables are skipped, so only codes from tables being changed are collected.
            if (table.isReadonly()) {
                continue;
            }
            Iterable<Record> records = table.getRecords();
            for (Record record : records) {
                if (record.findFieldByName(CPERSONA) != null) {
                	try {
	                	// Concatenating with "" turns a value of 15 into "15" and a null into
	                	// "null". The second fails to parse, is logged as a warning and is
	                	// skipped.
	                	Integer cpersona = Integer.parseInt("" + record.findFieldByName(CPERSONA).getValue());
	                	cperson = cpersona;
	                	// The map serves as a set, and a repeated code just overwrites its own
	                	// entry.
	                	m.put(cpersona, cpersona);
                	} catch (NumberFormatException e) {
                		TorravioLogger.getLogger().warn(e,e);
                	}
                }
                // Linked person codes are added to the set for processing but do not affect the
                // returned cpersona.
                if (record.findFieldByName(CPERSONA_VINCULADA) != null) {
                	try {
	                	Integer cpersona = Integer.parseInt("" + record.findFieldByName(CPERSONA_VINCULADA).getValue());
	                	m.put(cpersona, cpersona);
                	} catch (NumberFormatException e) {
                		TorravioLogger.getLogger().warn(e,e);
                	}
                }

            }
        }
        return cperson;
    }

    /**
     * Method parser the tables inside the detail and obtain cpersona code
     * 
     * @param pDetail
     *            of the transaction obtain of the front
     * @return the set of person codes found
     * @throws Exception
     *             if any exception happens
     */
    private Set<Integer> findPersonCode(Detail pDetail) throws Exception {
        Iterable<Table> tables = pDetail.getTables();
        Map<Integer, Integer> m = new HashMap<>();
        // The detail's own CPERSONA_VINCULADA field is added when it has a value; any failure to
        // read or parse it is ignored.
        if (pDetail.findFieldByNameCreate(CPERSONA_VINCULADA).getValue() != null) {
        	try {
		        Integer cVinculada = Integer.valueOf(pDetail.findFieldByNameCreate(CPERSONA_VINCULADA).getStringValue());
		        m.put(cVinculada, cVinculada);
        	} catch (Exception e) {}
        }
        // Only the last cpersona found in the tables is passed to manageLinking, which decides
        // whether referencing persons are added.
        Integer cperson = findCpersonaInTables(tables, m);
        if (cperson != null) {
        	List<Integer> vin = manageLinking(pDetail, cperson);
        	for (Integer integer : vin) {
        		m.put(integer, integer);
			}
        }
        // Returns a live key view of the map; duplicate codes from the different sources have
        // already collapsed into one entry.
        return m.keySet();
    }

	/**
	 * Null-safe equality by string form: two nulls are equal, one null is unequal, and otherwise
	 * the toString values are compared, so compare(3, "3") is true.
	 */
	private boolean compare(Object a, Object b) throws Exception {
		if (a == null && b == null){
			return true;
		}
		if (a != null && b == null){
			return false;
		}
		if (a == null && b != null){
			return false;
		}
		String sA = a.toString();
		String sB = b.toString();		
		return sA.compareTo(sB) == 0;
	}

    /**
     * Handle link persons
     * 
     * @param pDetail
     * @param pPerson
     * @throws Exception
     */
    @SuppressWarnings(UNCHECKED)
	private List<Integer> manageLinking(Detail pDetail, Integer pPerson) throws Exception {
    	// Empty by default, so callers always get a list, even when no linking work applies.
    	List<Integer> data =  new ArrayList<Integer>();
        // Without a TPERSONA table in the detail, no status change can be seen, and the empty list
        // is returned.
        Table t = pDetail.findTableByName("TPERSONA");
        if (t == null) {
            return data;
        }
        Field fstatus = null;
        // Uses the first TPERSONA record that carries a CESTATUSPERSONA field; later records are
        // not examined.
        for (Record r : t.getRecords()) {
        	fstatus = r.findFieldByName("CESTATUSPERSONA");
        	if (fstatus != null) {
        		break;
        	}
        }
        if (fstatus == null) {
            return data;
        }
        // Continues only when the status value changed and its old value is the string "003".
        // compare works on string forms, so an old value whose toString is "003" also qualifies.
        if (fstatus != null && !compare(fstatus.getOldValue(), fstatus.getValue()) && compare(fstatus.getOldValue(), "003")) {
        	// Collects current persons that link to this person, name it as a personal reference,
        	// or name it as a commercial-reference company; the union removes duplicate codes.
        	SQLQuery q = Helper.createSQLQuery("select cpersona from tpersonavinculaciones where cpersona_vinculada=:cpersona and fhasta=:fhasta " +
                               "union select cpersona from TPERSONAREFERENCIASPERSONALES p where p.CPERSONA_REFERENCIA=:cpersona and fhasta=:fhasta " +
                               "union select cpersona from TNATURALREFERENCIASCOMERCIALES p1 where p1.CPERSONA_EMPRESA=:cpersona and fhasta=:fhasta");
        	q.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        	q.setInteger(CPERSONA, pPerson);
        	// IntegerType makes list() return Integer values, which the unchecked assignment below
        	// relies on.
        	q.addScalar("cpersona", new IntegerType());
        	
        	data = q.list();
	        
        }
        return data;
    }

    /**
     * Method that gets the juri data
     * @return a Node with the juri data
     * @throws Exception Error in general
     */
    
    private Node formatJuridicData() throws Exception {
    // Reads the person's basic juridical row; getObject is expected to yield a single row or null.
    String hql = "from com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
    UtilHB util = new UtilHB(hql);
    util.setInteger(CPERSONA, this.cpersona);
    util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbasicinformationjuridical person = (Tbasicinformationjuridical) util.getObject();
        if (person == null) {
            // With no basic row, an empty PERSONA_JURIDICA element is returned, and no balance or
            // labour data is added.
            return XmlHelper.createNode("PERSONA_JURIDICA");
        }
        BeanToXML bx = new BeanToXML(person, "PERSONA_JURIDICA", false, new String[]{"CTIPOEMPRESA","CCLASEEMPRESA","REGISTROMERCANTIL","NUMEROPATRONAL","VENTASESTIMADAS","FCONSTITUCION","CTIPOINSTITUCION","CAPITALSUSCRITO","CESTATUSESTADOFINANCIERO","PERCEPCIONNEGOCIO","PERCEPCIONADMINISTRACION","SINDICATO","OBJETIVOSOCIAL","FINICIONEGOCIO"});
        Node nod=bx.toNode();
        // The balance and labour elements are appended inside the juridical element, in that
        // order.
        addGeneralBalance(nod);  
        addLaboralData(nod);
        return nod;
    }

    /**
     * Method that gets the natural data
     * @return a Node with the natural data
     * @throws Exception General Error
     */
    
    private Node formatNaturalData() throws Exception {
        TbasicinformationnaturalKey k = new TbasicinformationnaturalKey(this.cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Loads the current basic and life-level rows directly by composite key rather than
        // through an HQL list.
        Tbasicinformationnatural person = (Tbasicinformationnatural) Helper.getSession().get(Tbasicinformationnatural.class, k);      
        TlifelevelnaturalKey key= new TlifelevelnaturalKey(this.cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TorravioLogger.getLogger().debug("ESTAESLACPERSONA"+this.cpersona);
        Tlifelevelnatural tnaturalnivelvida = (Tlifelevelnatural)Helper.getBean(Tlifelevelnatural.class, key);
        if (person == null) {
            // With no basic row, an empty PERSONA_NATURAL element is returned, so no additional
            // info, work, expense, vehicle or estate data appears.
            return XmlHelper.createNode("PERSONA_NATURAL");
        }
        BeanToXML bx = new BeanToXML(person, "PERSONA_NATURAL", false, new String[]{"APELLIDOPATERNO","APELLIDOMATERNO","PRIMERNOMBRE","SEGUNDONOMBRE","GENERO","CESTADOCIVIL","FNACIMIENTO","TIPODOMICILIO"});
        // Counts the user rows of this person flagged esoficial='1'; BeanManager converts the
        // count to an Integer.
        String sql="select count(esoficial) from tusuarios where cpersona=:cpersona and fhasta=:fhasta and esoficial='1'";
        SQLQuery q = Helper.createSQLQuery(sql);
        q.setInteger(CPERSONA,this.cpersona);
        q.setTimestamp(FHASTA,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Integer cuenta = (Integer) BeanManager.convertObject(q.uniqueResult(), Integer.class);
        Node nod=bx.toNode();
        // ESOFICIALCUENTA is "1" when at least one such user row exists, otherwise "0".
        if(cuenta>0){
        XmlHelper.appendChild(nod, "ESOFICIALCUENTA", "1");   
        }else {XmlHelper.appendChild(nod, "ESOFICIALCUENTA", "0");   }
         // CTIPOHABITACION is added only when a current life-level row exists.
         if(tnaturalnivelvida!=null){
         TorravioLogger.getLogger().debug("ESTESERIAELNODO"+tnaturalnivelvida);
          XmlHelper.appendChild(nod, "CTIPOHABITACION",tnaturalnivelvida.getCtipohabitacion());
        }
        TadditionalinformationnaturalKey k1 = new TadditionalinformationnaturalKey(this.cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tadditionalinformationnatural person1 = (Tadditionalinformationnatural) Helper.getSession().get(Tadditionalinformationnatural.class, k1);
        // Accounting date of the request detail, used as the reference point for years of
        // residence.
        Date fcontable=RequestData.getDetail().getAccountingDate();
        Date fresidencia=person.getFresidencia();
        GregorianCalendar cal=new GregorianCalendar();
        cal.setTime(fcontable);
        if(fresidencia!=null){
        GregorianCalendar cal2=new GregorianCalendar();
        cal2.setTime(fresidencia);
        // Subtracts calendar years only, ignoring month and day: a residence date in December of
        // one year and an accounting date in January of the next give 1. When fresidencia is null,
        // ANIOSRESIDENCIA is omitted.
        Integer numanios=cal.get(GregorianCalendar.YEAR)-cal2.get(GregorianCalendar.YEAR);
        XmlHelper.appendChild(nod, "ANIOSRESIDENCIA", numanios);
      
       }
        // The additional-information element is added only when that row exists.
        if (person1 != null) {
           if(person1.getCfuenteingreso()!=null){
            // When an income-source code is set, its Tincomesourceid is loaded. CFUENTEINGRESO is
            // taken from that source's origeningreso, falling back to the raw code when
            // origeningreso is null.
            Tincomesourceid incpk= (Tincomesourceid)Helper.getBean(Tincomesourceid.class, person1.getCfuenteingreso());
            // Element 0 supplies the named properties and element 1 supplies the CFUENTEINGRESO
            // value, which is why CFUENTEINGRESO is absent from this field list and mapped with
            // addAditional(1, ...).
            Object [] data ={person1,incpk.getOrigeningreso()!=null?incpk.getOrigeningreso(): person1.getCfuenteingreso()};
            BeanToXML bx1 = new BeanToXML(data, "PERSONA_NATURAL_ADICIONAL", false, new String[]{"CNIVELEDUCACION","CPROFESION","SEGUROSOCIAL","LICENCIACONDUCIR","CTIPOIDENTIFICACION_ADICIONAL","IDENTIFICACIONADICIONAL","CPAIS_EMISIONDOCUMENTO","CIMAGEN_FOTO","CIMAGEN_FIRMA","NUMEROCARGAS","CANTIDADEMPLEADOS","MONTOVENTASESPERADO","CPAIS_NACIMIENTO","CPROVINCIA_NACIMIENTO","CCIUDAD_NACIMIENTO","COCUPACION"});
            bx1.addAditional(1, "CFUENTEINGRESO");
            nod.appendChild(nod.getOwnerDocument().importNode(bx1.toNode(),true));
            }else{
                // Without an income-source code, CFUENTEINGRESO is read directly from the row as
                // an ordinary property.
                BeanToXML bx1 = new BeanToXML(person1, "PERSONA_NATURAL_ADICIONAL", false, new String[]{"CNIVELEDUCACION","CPROFESION","CFUENTEINGRESO","SEGUROSOCIAL","LICENCIACONDUCIR","CTIPOIDENTIFICACION_ADICIONAL","IDENTIFICACIONADICIONAL","CPAIS_EMISIONDOCUMENTO","CIMAGEN_FOTO","CIMAGEN_FIRMA","NUMEROCARGAS","CANTIDADEMPLEADOS","MONTOVENTASESPERADO","CPAIS_NACIMIENTO","CPROVINCIA_NACIMIENTO","CCIUDAD_NACIMIENTO","COCUPACION"});
                nod.appendChild(nod.getOwnerDocument().importNode(bx1.toNode(),true));
            } 
            
            
        }
        // These children are appended after the additional-information element, which fixes their
        // order in the output.
        addWorkData(nod); 
        addExpendituresData(nod);
        addVehicles(nod);
        addEstate(nod);
        return nod;
    }

    /**
     * Method that gets the data of the person
     * @return a node with the data of the person in a XML format
     * @throws Exception An error in the entity
     */
    
    private Node formatPersonData() throws Exception {
        TpersonKey k = new TpersonKey(this.cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Reads the same current person that managePerson already loaded, keyed by the cpersona
        // field.
        Tperson person = (Tperson) Helper.getSession().get(Tperson.class, k);
        BeanToXML bx = new BeanToXML(person, "PERSONA", false, new String[]{"pk.CPERSONA","CSECTORECONOMICO","CTIPOPERSONA","CTIPOIDENTIFICACION","IDENTIFICACION"
        		,"NOMBREPREFERIDO","NOMBRELEGAL","FINGRESO","OBSERVACIONES","CUSUARIO_OFICIALPERSONA","CTIPOSEGMENTO","CESTATUSPERSONA","CSUCURSAL_INGRESO","CCATEGORIATRATO","CRESIDENCIA","CPAIS","CACTIVIDAD","CRAZONAPERTURA","ESTADOGRUPO","CODIGOACTIVIDAD","CODIGOACTIVIDAD_SECUNDARIA","CODIGOINDUSTRIA","CODIGOINDUSTRIA_SECUNDARIA","CODIGOSECTOR","CODIGOSECTOR_SECUNDARIO"});
        // Sets the natural flag that managePerson reads right after this method returns.
        this.natural = person.getCtipopersona().compareTo("NAT") == 0;
        Node nod=bx.toNode();
        // Records the user of the transaction as the modifier; this.detail must already be set by
        // executeNormal.
        XmlHelper.appendChild(nod, "CUSUARIO_MODIFICACION", this.detail.getUser());        
        // The calls below fix the order of the child elements under PERSONA: comments, links,
        // legal links, economic status, references, addresses, phones, expected amounts,
        // verifications, patrimony and documents.
        addComments(nod);
        addLinkings(nod);
        legallinking(nod);
        addEconomicStatusPerson(nod);
        personalReferences(nod);
        bankReferences(nod);
        commercialReferences(nod);
        addAddress(nod);
        addPhone(nod);
        awaitedamount(nod);
        // With a null filter, every verification row of the person is added directly under
        // PERSONA.
        verifyData(nod, null);
        addPatrimony(nod);
        addDocument(nod);
        return nod;        
    }

    /**
     * Add legal linking to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void legallinking(Node pPerson) throws Exception{
		// Emits current legal links of the person, with type and linking date, as
		// PERSONA_VINCULACIONES_LEGALES elements.
		String hql = "from com.torravio.hb.persistence.person.Tlegallinkingperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tlegallinkingperson> l = util.getList();
	          for(Tlegallinkingperson tlegallinkingperson:l){
	        	  BeanToXML bx=new BeanToXML(tlegallinkingperson,"PERSONA_VINCULACIONES_LEGALES",false,new String[]{PK_FHASTA,"CTIPOVINCULACIONLEGAL","FVINCULACION"});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	          }
	       }catch(TorravioException e){}
	}

    /**
     * Add the personal references, with their verifications, to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void personalReferences(Node pPerson) throws Exception{
		// Loads the person's current personal references; each one gets its matching verifications
		// as nested elements.
		String hql = "from com.torravio.hb.persistence.person.Tpersonalreferenceperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tpersonalreferenceperson> l = util.getList();
	          for(Tpersonalreferenceperson tlegallinkingperson:l){
	        	  BeanToXML bx=new BeanToXML(tlegallinkingperson,"REFERENCIAS_PERSONALES",false,new String[]{"pk.SREFERENCIAPERSONAL","NOMBREPERSONA","DETALLE","DIRECCION","TELEFONO",PK_FHASTA,"CPERSONA_REFERENCIA"});
	        	  // The reference is imported into pPerson's document first, so verifyData appends
	        	  // verification nodes that belong to the same document before the reference is
	        	  // attached.
	        	  Node reff = pPerson.getOwnerDocument().importNode(bx.toNode(),true);
	        	  // Limits verifications to information level 20 and to the sequence of this
	        	  // reference, so each REFERENCIAS_PERSONALES element holds only its own
	        	  // verifications.
	        	  verifyData(reff, " and cp.pk.cnivelinformacion=20 and cp.secuenciaregistro="+tlegallinkingperson.getPk().getSreferenciapersonal());
	        	  pPerson.appendChild(reff);
	          }
	      }catch(TorravioException e){}
	}

	/**
	 * Loads the person's current bank references; each one gets the verifications for information
	 * level 6 and its own sequence nested inside it.
	 */
	protected void bankReferences(Node pPerson) throws Exception{
		String hql = "from com.torravio.hb.persistence.person.Tbankingreferenceperson cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tbankingreferenceperson> l = util.getList();
	          for(Tbankingreferenceperson tlegallinkingperson:l){
	        	  BeanToXML bx=new BeanToXML(tlegallinkingperson,"REFERENCIAS_BANCARIAS",false,new String[]{"pk.SREFERENCIABANCARIA","CTIPOCUENTAREFERENCIA","NOMBREINSTITUCION","CCUENTA","CMONEDA",PK_FHASTA,"CPERSONA_EMPRESABANCARIA","FAPERTURA","CCIFRASALDO","NUMEROCIFRAS"});
	        	  Node reff = pPerson.getOwnerDocument().importNode(bx.toNode(),true);
	        	  verifyData(reff, " and cp.pk.cnivelinformacion=6 and cp.secuenciaregistro="+tlegallinkingperson.getPk().getSreferenciabancaria());
	        	  pPerson.appendChild(reff);	        	 
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add the commercial references, with their verifications, to the person
     * @param pPerson
     * @throws Exception
     */
    
	protected void commercialReferences(Node pPerson) throws Exception{
		// Loads current commercial-reference rows for the person and nests the verifications for
		// information level 7 and the matching sequence under each one.
		String hql = "from com.torravio.hb.persistence.person.natural.Tcomercialreferencenatural cp where cp.pk.cpersona=:cpersona and (cp.pk.fhasta=:fhasta or cp.pk.fhasta=cp.fdesde)";
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tcomercialreferencenatural> l = util.getList();
	          for(Tcomercialreferencenatural tlegallinkingperson:l){
	        	  BeanToXML bx=new BeanToXML(tlegallinkingperson,"REFERENCIAS_COMERCIALES",false,new String[]{"pk.SREFERENCIACOMERCIAL","NOMBREEMPRESA","TELEFONOEMPRESA",PK_FHASTA,"CPERSONA_EMPRESA","VALORCUOTA","DIRECCIONEMPRESA"});
	        	  Node reff = pPerson.getOwnerDocument().importNode(bx.toNode(),true);
	        	  verifyData(reff, " and cp.pk.cnivelinformacion=7 and cp.secuenciaregistro="+tlegallinkingperson.getPk().getSreferenciacomercial());
	        	  pPerson.appendChild(reff);	        	  	        	  
	          }
	      }catch(TorravioException e){}
	}

    /**
     * Add the data verifications to the given node
     * @param pPerson
     * @param pWhere extra condition appended to the query, may be null
     * @throws Exception
     */
    
	protected void verifyData(Node pPerson,String pWhere) throws Exception{
		// This base query filters only on cpersona, with no fhasta condition, so every
		// verification row of the person matches unless pWhere narrows it.
		String hql = "from com.torravio.hb.persistence.person.Tdateverificationperson cp where cp.pk.cpersona=:cpersona ";
		// pWhere is appended verbatim, so it must begin with a space and "and", as the reference
		// methods pass it.
		if(pWhere!=null)
			hql+=pWhere;
	      UtilHB util = new UtilHB(hql);
	      util.setInteger(CPERSONA, this.cpersona);
	      util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	      try{
	          List<Tdateverificationperson> l = util.getList();
	          for(Tdateverificationperson t:l){
	        	  // Each verification is emitted with its key parts, user, remarks, result flags
	        	  // and rating as a VERIFICACION element under the node passed in.
	        	  BeanToXML bx=new BeanToXML(t,"VERIFICACION",false,new String[]{"pk.CPERSONA","pk.CNIVELINFORMACION","pk.SPERSONAVERIFICADATOS","pk.FVERIFICACION","CUSUARIO","OBSERVACIONES","CONFORME","SECUENCIAREGISTRO","ULTIMAVERIFICACION","CALIFICACIONVERIFICACION"});
	        	  pPerson.appendChild(pPerson.getOwnerDocument().importNode(bx.toNode(),true));
	        	 
	          }
	      }catch(TorravioException e){}
	}	

   

}
