/*
 * Stores a person's tax-form declarations, either parsed from an uploaded XML form or typed in box
 * by box. executeNormal does nothing unless the delete flag is "0", then branches on whether
 * MANUAL is null. The automatic path walks each record of the tpdbalance table: it resolves the
 * form's definition sequence, checks that the catalog has boxes for it, writes the header and then
 * writes one detail row per recognised box in the XML. The manual path writes the header only if
 * none exists yet, then inserts, updates or expires detail rows from the
 * TPERSONADECLARACIONDETALLE table. Every key and query here uses the default expiry timestamp as
 * its fhasta value.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tformslockersdetail;
import com.torravio.hb.persistence.gene.TformslockersdetailKey;
import com.torravio.hb.persistence.gene.Tlockersforms;
import com.torravio.hb.persistence.gene.TlockersformsKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonbalancesstatement;
import com.torravio.hb.persistence.person.TpersonbalancesstatementKey;
import com.torravio.hb.persistence.person.Tpersonstatementdetail;
import com.torravio.hb.persistence.person.TpersonstatementdetailKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.serializador.xml.ParserGeneral;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.hibernate.SQLQuery;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as a maintenance command; executeNormal does the work and calls the public helpers below in
 * the order it describes.
 */
public class InsertSRIForms extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Counts catalog boxes for one form code and definition sequence, limited to rows whose fhasta
	 * is the default expiry; verificaTieneRubros treats any count above zero as having boxes.
	 */
	private static final String HQL_RUBROS = "select count(*) from com.torravio.hb.persistence.gene.Tlockersforms rubro where rubro.pk.ccodigoformulario=:codigoformulario and rubro.pk.fhasta=:fhasta and rubro.pk.scodigoformulario=:secuenciaformulario";
	/**
	 * Native SQL that returns the highest definition sequence whose validity window fully contains
	 * the declaration period, or 0 when none matches because of coalesce;
	 * obtenerSecuenciaFormulario may append the tax-code and own-business clauses to its end.
	 */
	private static final String SQL_FORMULARIOS = "select coalesce(max(scodigoformulario),0) from TCODIGOSFORMULARIODEFINICION where fhasta=:fhasta and :fvigenciadesde>=fvigenciadesde and :fvigenciahasta<=fvigenciahasta and ccodigoformulario=:ccodigoformulario AND ctipopersona=:ctipopersona ";
	private static final String HQL_FORMULARIOEXISTENTE = "from com.torravio.hb.persistence.person.Tpersonbalancesstatement tpb where tpb.pk.fhasta=:fhasta and tpb.pk.cpersona=:cpersona and tpb.pk.ccodigoformulario=:ccodigoformulario and tpb.pk.scodigoformulario=:scodigoformulario and tpb.pk.fdeclaracion=:fdeclaracion";
	private static final String HQL_FORMULARIOEXISTENTEDET = "from com.torravio.hb.persistence.person.Tpersonstatementdetail tpb where tpb.pk.fhasta=:fhasta and tpb.pk.cpersona=:cpersona and tpb.pk.ccodigoformulario=:ccodigoformulario and tpb.pk.scodigoformulario=:scodigoformulario and tpb.pk.aniomes=:aniomes";
	/**
	 * Parameter name shared by the count query and the sequence query for the expiry column.
	 */
	private static final String FHASTA = "fhasta";

	@Override
    public Detail executeNormal(Detail pDetail) throws Exception {

		//Solo se procesa cuando el formulario no esta marcado para eliminar
		String bandera =  pDetail.findFieldByNameCreate("BANDERAELIMINAR").getStringValue();
		pDetail.findFieldByNameCreate("BANDERAMODIFICA").getStringValue();
	
				
		// Any other flag value, null included, skips all processing and the detail is returned as
		// received.
		if ("0".equals(bandera))
		{
			
			Object manual = pDetail.findFieldByNameCreate("MANUAL").getValue();
			//En manual viene si es automatico(null) o manual(algun valor cualquiera)
			if(manual==null){//Es por carga automatica
				// The automatic path needs the tpdbalance table; when it is absent nothing is
				// stored at all.
				Table tabla = pDetail.findTableByAlias("tpdbalance");
	
				if (tabla != null){//si tiene el fichero, sino no
					pDetail.findFieldByNameCreate("_SRI_RUBRO_VALOR_CERO");
					
					// These three values come from the detail, not from each record, so every
					// record's sequence lookup is narrowed by the same person type, tax code and
					// own-business flag.
					String ctipopersona = pDetail.findFieldByNameCreate("CTIPOPERSONA").getStringValue();
					String codigotributacion = pDetail.findFieldByNameCreate("CODIGOTRIBUTACION").getStringValue();
					String negociopropio = pDetail.findFieldByNameCreate("NEGOCIOPROPIO").getStringValue();
					
					for (Record rec : tabla.getRecords()) {//toma le el rubro principal mas el fichero
						Integer cpersona = (Integer)BeanManager.convertObject(rec.findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
						String codigoformulario = rec.findFieldByNameCreate("CCODIGOFORMULARIO").getStringValue();								
						Date fvigenciadesde=(Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACIONDESDE").getValue(), Date.class);
						Date fvigenciahasta=(Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACIONHASTA").getValue(), Date.class);
						Object tipoDeclaracion = rec.findFieldByNameCreate("TIPODECLRACION").getValue();
						// The sequence can come back as 0 when no definition covers the dates; the
						// catalog check below then decides whether the record is rejected.
						Integer secuenciaformulario=obtenerSecuenciaFormulario(codigoformulario,fvigenciadesde,fvigenciahasta,ctipopersona,codigotributacion,negociopropio);	
						String cperiodo = rec.findFieldByNameCreate("CPERIODO").getStringValue().trim();			
						Object diaMes = rec.findFieldByNameCreate("DIAMES").getValue();
						// A form with no catalog boxes for its sequence stops the whole run with
						// PER107, after earlier records in the loop have already been passed to
						// saveOrUpdate.
						boolean sitienerubros=verificaTieneRubros(
								rec.findFieldByNameCreate("CCODIGOFORMULARIO").getStringValue(),
								secuenciaformulario);
						
						if(sitienerubros){
							// The header is written before the box values, and both take the
							// FDECLARACION date, so the detail rows share the header's person,
							// date, form code and sequence.
							String numeroformulario=rec.findFieldByNameCreate("NUMEROFORMULARIO").getStringValue();
							//insertamos la cabecera general
							insertaCabecera(codigoformulario,
									cpersona,
									(Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACION").getValue(), Date.class),
									fvigenciadesde,
									fvigenciahasta,
									numeroformulario, 
									cperiodo,rec.findFieldByNameCreate("FORMULARIO").getValue(),
									secuenciaformulario,tipoDeclaracion, diaMes);
							//leemos el xml y sacamos los valores de los rubros de los cuadros
							insertaValoresSri(rec.findFieldByNameCreate("FORMULARIO").getValue(),pDetail,codigoformulario,cpersona,(Date) BeanManager.convertObject(rec.findFieldByNameCreate("FDECLARACION").getValue(), Date.class),
									secuenciaformulario);
						}else{
							throw new TorravioException("PER107", "EL FORMULARIO {0}, PARA EL PERÍODO {1}, NO TIENE RUBROS PARAMETRIZADOS ", new Object[]{codigoformulario,cperiodo});
						}
				 
					}
				}
			}else{//Caso de declaracion de rubros manual
			  
				// Manual path: values come from the detail itself rather than from table records,
				// so one form is handled per call.
				String codigoformulario = pDetail.findFieldByNameCreate("CODFORMULARIO").getStringValue();
				Integer cpersona = pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue();
				// The declaration date used in every key here is FDECLARACIONDESDE, the same value
				// as fvigenciadesde.
				Date fdeclaracion = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FDECLARACIONDESDE").getValue(), Date.class);
				Date fvigenciadesde = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FDECLARACIONDESDE").getValue(), Date.class);
				Date fvigenciahasta = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FDECLARACIONHASTA").getValue(), Date.class);
				String numeroformulario = pDetail.findFieldByNameCreate("NUMEROFORMULARIO").getStringValue();
				String cperiodo = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();
				// The sequence is taken as supplied instead of being looked up with
				// obtenerSecuenciaFormulario, and no catalog check runs on this path.
				Integer secuenciaformulario = pDetail.findFieldByNameCreate("SECUENCIA").getIntegerValue();
				String anioMes = pDetail.findFieldByNameCreate("ANIOMES").getStringValue();
				Object tipoDeclaracion = pDetail.findFieldByNameCreate("TIPODECLRACION").getValue();
				Object fechaCorte = pDetail.findFieldByNameCreate("FECHACORTE").getValue();
				
				// The header is created only when missing, so saving a manual form again keeps its
				// first header and only changes the box rows.
				insertaCabeceraManual(codigoformulario,cpersona,fdeclaracion, fvigenciadesde, fvigenciahasta, numeroformulario, cperiodo,
						secuenciaformulario,tipoDeclaracion, fechaCorte, pDetail);
				
				insertarDetalleManual(pDetail, codigoformulario, cpersona, fdeclaracion, secuenciaformulario, anioMes);
			}
	   
		}
		 
		return pDetail ;
    }
	
	/**
	 * Decodes the form payload, parses it as XML and looks at every attribute of each child of
	 * each "detalle" element. Only a "numero" attribute that names a known box yields a box code,
	 * and the child's text becomes that box's amount. The period key aniomes is derived once from
	 * fdeclaracion, so all rows from one form share it.
	 */
	public void insertaValoresSri(Object xml,
			Detail pDetail,
			String codigoformulario,
			Integer cpersona,
			Date fdeclaracion,
			Integer secuenciaformulario) throws Exception
	{
		byte[] bytes = getBytes(xml);			
		String contenido = new String(bytes, "UTF-8");
		Document d = ParserGeneral.parseStringDoc(contenido);
		XMLParser xmlp = new XMLParser(d);		
		NodeList n = d.getElementsByTagName("detalle");
		Map<Integer,Integer> rubros = new HashMap<Integer,Integer>();
		String aniomes=obtenerAniomes(fdeclaracion);
			  for (int s=0; s<n.getLength(); s++)
			  {    
				  Node primerNodo = n.item(s);//Cadena de elementos
				  List<Node> listanodos=xmlp.getChildNodes(primerNodo);
				  ListIterator<Node> nodoscampos = listanodos.listIterator(); 
				  
				  //A continuación se recorren los nodos que contiene cada cuadro
				  while(nodoscampos.hasNext()){
					  Node nod=(Node)nodoscampos.next();
					  NamedNodeMap nnm = nod.getAttributes();
				 
					  // Example: a child with numero="301" and text "150.25", where box 301 is in
					  // the catalog, gets 301 back from verificarRubro, keeps 301 through
					  // validaIdentificacion and is saved as box 301 with amount 150.25.
					  for (int i = 0; i < nnm.getLength(); i++) {
						Node nodeAttribute=nnm.item(i);
						String attributeName=nodeAttribute.getNodeName();																	 					  
						Integer rubroformulario=verificarRubro(
								attributeName,
								nodeAttribute,
								pDetail.getLanguage(),
								codigoformulario,
								secuenciaformulario); //Se verifica que el rubro 
						//este definido en el catalogo de rubros
						rubroformulario
						=validaIdentificacion(rubroformulario,
								cpersona,
								nod);//Se valida si el rubro es el campo identificacion 
						// -1 marks attributes that are not a box number, boxes missing from the
						// catalog, and box 201 after its identity check, so none of those produce
						// a row.
						if (rubroformulario>-1){
							// Empty text, including a child with no text node at all, means
							// nothing is saved for that box.
							if ((primerNodo.getNodeType() == Node.ELEMENT_NODE) && !"".equals(getTagValue(nod,rubroformulario)))
							{
								Object valornodo=getTagValue(nod,rubroformulario);
								BigDecimal valorrubro=(BigDecimal)BeanManager.convertObject(valornodo,BigDecimal.class);
								// The key includes the box code and aniomes, so two children with
								// the same box number in one form map to the same key and the
								// later one is written last.
								TpersonstatementdetailKey registrorubossrikey= new TpersonstatementdetailKey(cpersona,fdeclaracion,
										                        codigoformulario,
										                        secuenciaformulario,
										                        rubroformulario,
										                        aniomes,
										                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
								
								Tpersonstatementdetail registrorubrosri=new Tpersonstatementdetail(registrorubossrikey,
										                                                 ApplicationDates.getDBTimestamp(),
										                                                 valorrubro);
								Helper.saveOrUpdate(registrorubrosri);
								
								//si el rubro permite valor cero se marca en el detalle
								if(validaRubroCero(rubroformulario,codigoformulario,secuenciaformulario)){
									pDetail.findFieldByNameCreate("_SRI_RUBRO_VALOR_CERO").setValue(true);
									rubros.put(rubroformulario, rubroformulario);
								}
							}
						}
					  }	  
				  }//finde la lectura de los nodos del cuadro respectivo
			  } 					
	}
	/**
	 * Box 201 carries the filer's identification, and its text must contain the identificacion
	 * stored on the person, otherwise PER112 aborts the load. Containment rather than equality is
	 * checked, so a stored value that appears inside a longer text passes. The box is then turned
	 * into -1 so it is checked but never saved as an amount; any other code passes through
	 * unchanged.
	 */
	public Integer validaIdentificacion(Integer rubroformulario, Integer cpersona, Node nod){
		
		//Si el rubro es identificación se chequea la identificaciòn con la identificacion del xml
		if (rubroformulario.compareTo(201)==0){
			String rubroidentificacion=getTagValueString(nod,rubroformulario);
			TpersonKey tpkey =new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 				
			Tperson persona=(Tperson)
			Helper.getBean(Tperson.class,
				tpkey);
			String identificacion=persona.getIdentificacion();
			if (!rubroidentificacion.contains(identificacion)){ 
				throw new TorravioException("PER112", "EL FORMULARIO CARGADO NO CORRESPONDIENTE A LA PERSONA CON IDENTIFICACIÓN {0} ", new Object[]{identificacion});
			} 
			rubroformulario=-1;
        }
		return rubroformulario;
			
	}
	/**
	 * Returns the first child's value, or "" when the node has no children; insertaValoresSri
	 * treats "" as no declared value.
	 */
	public Object getTagValue(Node nodocampo, Integer codigorubro){
		
		try{
		  Node nodo=nodocampo.getFirstChild();
		  if (nodo==null) return "";
	 	  return nodo.getNodeValue();
		}catch(Error e){
			TorravioLogger.getLogger().debug("NO ES UN VALOR NUMERICO",e);
			throw new TorravioException("PER109", "EL VALOR CORRESPONDIENTE AL RUBRO {0}, NO ES UN VALOR NUMÉRICO ", new Object[]{codigorubro});
		}
	} 
	
	/**
	 * Called only for box 201; it reads the first child's text directly, so that node is expected
	 * to hold text.
	 */
	public String getTagValueString(Node nodocampo, Integer codigorubro){ 		
		String contenidonodo = nodocampo.getFirstChild().getNodeValue();
		return (String)BeanManager.convertObject(contenidonodo,String.class);
	}
	
	/**
	 * Only an attribute named "numero" is looked at, and its value is the box code. The code is
	 * returned when the box exists in the catalog for the language, form and sequence, or when it
	 * is 201 even if not catalogued, so the identity check always gets its chance; otherwise -1.
	 */
	public Integer verificarRubro(String attributeName,
			Node nodeAttribute,
			String language, 
			String codigoformulario,
			Integer secuenciaformulario)
	{
		if (attributeName.compareTo("numero")==0)
		{    							
			Integer valoratributo=
				(Integer)BeanManager.convertObject(nodeAttribute.getNodeValue(),
					                        Integer.class);
			
			TlockersformsKey rubrokey =new TlockersformsKey(language,
					                        codigoformulario,
					                        secuenciaformulario,
                                            valoratributo,
                                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 				
			Tlockersforms rubro=(Tlockersforms)
			Helper.getBean(Tlockersforms.class,
				rubrokey);
            //sino existe el rubro no se chequea o no se crea el registro 
			//salvo que sea el rubro 201, donde si se debe validar que la persona conincida con el cargado
			if (rubro!=null || valoratributo.compareTo(201)==0)
			
			{
				
				return valoratributo;
			}	  		  		 
		}
		return -1;
	}
	
	/**
	 * The payload arrives either as raw bytes or as a Base64 string; null, an empty array and any
	 * other type all yield null.
	 */
	private byte[] getBytes(Object objeto) {

		byte[] bytes=null;
		if (objeto==null) return null;
		if (objeto instanceof byte[]) {
			if (((byte[])objeto).length<1)
				return null;
			bytes=(byte[])objeto;
		}
		else if (objeto instanceof String) {
			String objString=(String)objeto;
			bytes=Base64.decodeBase64(objString);
		}
		return bytes;
	}
	
	public boolean verificaTieneRubros(String codigoformulario, Integer secuenciaformulario){		
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_RUBROS);
		utilHB.setString("codigoformulario", codigoformulario);
		utilHB.setInteger("secuenciaformulario",
				secuenciaformulario);
		utilHB.setTimestamp(FHASTA,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);				
		// The count goes through BeanManager before the comparison so that whatever numeric type
		// the query returns is turned into an Integer first.
		Integer cuentaregistros = (Integer) BeanManager.convertObject(utilHB.getObject(),
				Integer.class);	
		if (cuentaregistros>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Writes the header for an automatically loaded form with validation status "V" and the
	 * original payload kept as a Blob. Declaration type and cut-off day are set only when
	 * supplied. Unlike insertaCabeceraManual, it writes whether or not a header already exists for
	 * the key.
	 */
	public void insertaCabecera(String codigoformulario,
			Integer cpersona,
			Date fdeclaracion,
			Date fdeclaraciondesde,
			Date fdeclaracionhasta,
			String numeroformulario,
			String cperiodo,
			Object formulario,
			Integer secuenciaformulario,
			Object tipoDeclaracion,
			Object diaMes) throws Exception
	{	
		TpersonbalancesstatementKey tpdbkey=
		new TpersonbalancesstatementKey(cpersona,
				                        codigoformulario,
		                                secuenciaformulario,
		                                fdeclaracion,
		                                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		
		
		Tpersonbalancesstatement tpdb=
			new Tpersonbalancesstatement(tpdbkey,
					                     ApplicationDates.getDBTimestamp(),		
					                     fdeclaraciondesde,		
					                     fdeclaracionhasta);	   		

		tpdb.setCperiodo(cperiodo);
		tpdb.setNumeroformulario(numeroformulario);
		tpdb.setEstatusvalidacion("V");
		tpdb.setFormulario(
				(Blob) BeanManager.convertObject(formulario,
					                      Blob.class));
		if (tipoDeclaracion!= null)
			tpdb.setTipodeclaracion((String)BeanManager.convertObject(tipoDeclaracion, String.class));
		
		if (diaMes != null)
			tpdb.setDiames((String)BeanManager.convertObject(diaMes, String.class));
		Helper.saveOrUpdate(tpdb);	  	
	}
	
	/**
	 * Same key shape as insertaCabecera; the existing header is fetched first so that a manual
	 * form already on record is not rewritten.
	 */
	public void insertaCabeceraManual(String codigoformulario,
			Integer cpersona, Date fdeclaracion, Date fdeclaraciondesde,
			Date fdeclaracionhasta, String numeroformulario, String cperiodo,
			Integer secuenciaformulario,Object tipoDeclaracion,
			Object fechaCorte, Detail pDetail)throws Exception{
		
		TpersonbalancesstatementKey tpdbkey = new TpersonbalancesstatementKey(cpersona,
                codigoformulario,
                secuenciaformulario,
                fdeclaracion,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);	//validaciones si ya existe la cabecera de la declaracion para no volver a caragar todo
		
		Tpersonbalancesstatement bean =
		(Tpersonbalancesstatement) Helper.getBean(Tpersonbalancesstatement.class, tpdbkey);
		
		if(bean == null){//si no existe la cabecera la inserta en el caso de que exista solo inserta el detalle

			Tpersonbalancesstatement tpdb =
			new Tpersonbalancesstatement(tpdbkey, ApplicationDates.getDBTimestamp(),		
                   fdeclaraciondesde, fdeclaracionhasta);		
			tpdb.setCperiodo(cperiodo);
			tpdb.setNumeroformulario(numeroformulario);
			// Any non-null VALIDADO marks the header "V"; a missing value marks it "I".
			if (pDetail.findFieldByNameCreate("VALIDADO").getValue()!=null)
				tpdb.setEstatusvalidacion("V");
			else                                                //diferencia los que son manuales de su id en tpersonbalancestatement
				tpdb.setEstatusvalidacion("I");
			if (tipoDeclaracion != null)
				tpdb.setTipodeclaracion((String)BeanManager.convertObject(tipoDeclaracion, String.class));
			
			if (fechaCorte != null)
				tpdb.setDiames((String)BeanManager.convertObject(fechaCorte, String.class));
			
			Helper.saveOrUpdate(tpdb);
		}
		
	}
	/**
	 * Each record's box is matched to an existing detail row by key. A null VALOR on an existing
	 * row expires that row, a non-null VALOR updates its amount, and a box with no row is inserted
	 * with whatever value it has, null included.
	 */
	public void insertarDetalleManual(Detail detail,String codigoformulario,Integer cpersona,Date fdeclaracion,
			Integer secuenciaformulario, String anioMes) throws Exception {
	
		Boolean bandValor = false; 
		
		// Without this table no detail rows change, even though the header may already have been
		// written.
		Table tbl = detail.findTableByName("TPERSONADECLARACIONDETALLE");//tabla detalle de declaracion
		
		if (tbl!=null){
			for (Record r :tbl.getRecords()){
				
				Integer casillero = r.findFieldByNameCreate("CCASILLERO").getIntegerValue();
				BigDecimal valor = r.findFieldByNameCreate("VALOR").getBigDecimalValue();
				
				//se verifica si antes tenia un valor y despues se lo borro
				bandValor = (valor==null);
				
				TpersonstatementdetailKey pk = new TpersonstatementdetailKey(cpersona,fdeclaracion,codigoformulario,
		                                secuenciaformulario,casillero,anioMes,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				
				Tpersonstatementdetail bean =(Tpersonstatementdetail) Helper.getBean(Tpersonstatementdetail.class ,pk);
				
				if (bean!=null && bandValor){
					Helper.expire(bean);
					
				}else{
					
					if (bean!=null){
						bean.setValor(valor);
						Helper.saveOrUpdate(bean);
					}else{
						
						Tpersonstatementdetail detalle = new Tpersonstatementdetail(pk,ApplicationDates.getDBTimestamp(),valor);
						Helper.saveOrUpdate(detalle);
					}
				}
			}
		}
	}
	
	/**
	 * True only when the catalog entry for the form, sequence and box exists and its
	 * permitevalorcero is exactly "1"; a missing entry counts as not allowed.
	 */
	public boolean validaRubroCero(Integer rubro, String codigoformulario, Integer secuenciaformulario){

		TformslockersdetailKey tfcdkey = new TformslockersdetailKey(codigoformulario,
																	secuenciaformulario,
																	rubro,
																	ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tformslockersdetail tfcd =  (Tformslockersdetail) Helper.getBean(Tformslockersdetail.class, tfcdkey);
		
		if(tfcd != null && "1".equals(tfcd.getPermitevalorcero())){
			return true;
		}
		return false;
		
	}
	
	/**
	 * The optional clauses and their bindings follow the same rule: addCondition appends a clause
	 * only for a non-null value and setParameter binds only non-null values, so neither of those
	 * placeholders is left unbound. For example, codigotributacion "X" with negociopropio null
	 * adds and binds only the codigotributacion clause.
	 */
	public Integer obtenerSecuenciaFormulario(String ccodigoformulario,
			Date fvigenciadesde,
			Date fvigenciahasta,
			String ctipopersona,
			String codigotributacion,
			String negociopropio) throws Exception {
		
		String condicioncodigotributacion=" and codigotributacion=:codigotributacion ";
		String condicionnegociopropio=" and negociopropio=:negociopropio ";
		String sqlfinal=SQL_FORMULARIOS;
		
		sqlfinal=this.addCondition(sqlfinal, condicioncodigotributacion, codigotributacion);
		sqlfinal=this.addCondition(sqlfinal, condicionnegociopropio, negociopropio);
       
        SQLQuery util = Helper.createSQLQuery(sqlfinal);
        this.setParameter(util, "ccodigoformulario", ccodigoformulario);
        this.setParameter(util, "ctipopersona", ctipopersona);
        this.setParameter(util, "codigotributacion", codigotributacion);
        this.setParameter(util, "negociopropio", negociopropio);
	    
        // The date bounds and fhasta belong to the base SQL, so they are always bound.
        util.setDate("fvigenciadesde", fvigenciadesde);
        util.setDate("fvigenciahasta", fvigenciahasta);
	    util.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

	    util.setReadOnly(true);

		// The max comes back in whatever numeric type the driver returns, so it is converted to
		// Integer; because of coalesce, no match gives 0.
		return (Integer)BeanManager.convertObject(util.uniqueResult(),Integer.class);
    }
	
	private String addCondition(String sql,String condicion,String param){
    	if(param!=null){
    		sql+=condicion;
    	}
    	return sql;
    }
	
    private void setParameter(SQLQuery util,String pName,String pValue) throws Exception{
    	if (pValue != null){
	     util.setString(pName,
	    		             pValue);
    	}
    }
    
    /**
     * Builds the yyyyMM period key. Calendar months start at 0, so a March date gives index 2,
     * which becomes 3, is padded to "03" and is appended after the four-digit year.
     */
    public String obtenerAniomes(Date fdeclaracion)
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(fdeclaracion);
    	Integer mes=calendar.get(Calendar.MONTH)+1;
    	String mescadena=(mes.compareTo(10)<0)?"0"+mes:mes.toString();
    	return calendar.get(Calendar.YEAR)+""+mescadena;
    }
	
	/**
	 * Nothing is undone on reversal; the detail is returned as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
	   return pDetail;
	}
}
