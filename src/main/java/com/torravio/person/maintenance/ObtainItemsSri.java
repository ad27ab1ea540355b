/*
 * Reads an uploaded form, given either as raw bytes or as Base64 text, parses it as UTF-8 XML, and
 * returns a map from item number to value. For each child of every detalle element, verificarRubro
 * checks the numero attribute against the Tlockersforms catalog for the language, form code and
 * sequence. Item 201 carries the identification text and is compared with the person's stored
 * identification instead of being returned. Non-empty values are converted to BigDecimal and empty
 * ones are kept as "".
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tlockersforms;
import com.torravio.hb.persistence.gene.TlockersformsKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.serializador.xml.ParserGeneral;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ObtainItemsSri {

	private static ObtainItemsSri instance = null;

	private ObtainItemsSri() {

	}

	public static ObtainItemsSri getInstance() {
		synchronized (ObtainItemsSri.class) {
			if (instance == null) {
			    instance = new ObtainItemsSri();
			}
		}
		return instance;
	}

    /**
     * Gathers the distinct CPERSONA values of all records into m, and logs and skips values that
     * do not parse.
     */
    public void getRubros(Iterable<Table> tables, Map<Integer,Integer> m) {
        for(Table table : tables) {
            for(Record rec : table.getRecords()) {
                if(rec.findFieldByName("CPERSONA") != null) {
                    try {
                        Integer cpersona = Integer.parseInt(""+rec.findFieldByName("CPERSONA").getValue());
                        m.put(cpersona, cpersona);
                    } catch (NumberFormatException e) {
                        TorravioLogger.getLogger().warn(e, e);
                    }
                }
            }
        }
    }

    
    
    
    @SuppressWarnings("unchecked")
	public Map<Integer, Object> findRubros(Object xml,String language, String codigoformulario, Integer secuenciaformulario, Integer cpersona) throws Exception {

        Map<Integer, Object> m = new HashMap<Integer, Object>();        

        // Byte arrays are used as given, while strings are treated as Base64 and decoded.
        byte[] bytes = getBytes(xml);      
		/*
		 *  Convierte el arreglo de bytes (decodificado de Base64 si era texto) a texto UTF-8.
		 */
		String contenido = new String(bytes,"UTF-8" );

        Document d = ParserGeneral.parseStringDoc(contenido);
        
		XMLParser xmlp = new XMLParser(d);
		
        //  Todos los detalles
        NodeList n = d.getElementsByTagName("detalle");
        
        for(int s=0;s<n.getLength();s++) {                      
        	Node primerNodo = n.item(s);            
        	List<Node>  listanodos = xmlp.getChildNodes(primerNodo);
        	
        	ListIterator<Node> nodoscampos = listanodos.listIterator();
        	Integer rubroformulario;
			while ( nodoscampos.hasNext())
			{
				Node nod = nodoscampos.next();
				//Verifica si tiene los atributos de numero y validar que sea un rubro.
				NamedNodeMap nnm = nod.getAttributes();		  
				//por cada atributo del tag campos obtengo el valor del atributo si es numero.
				for(int i = 0; i < nnm.getLength(); i++) 
				{
					Node nodeAttribute = nnm.item(i); 
					String attributeName = nodeAttribute.getNodeName(); 				
					// Returns the item number when the attribute is numero and the number is a
					// catalog item or 201, and -1 for every other attribute, so other attributes
					// are ignored.
					rubroformulario=verificarRubro(attributeName, nodeAttribute, language, codigoformulario, secuenciaformulario);
					if(rubroformulario.compareTo(201)==0) // RUBRO IDENTIFICACION
					{						
						String rubroidentificacion= getTagValueString(nod,rubroformulario );
						//verifica que la identificacion sea correcta con respecto al cpersona
						TpersonKey tpkey=  new TpersonKey(cpersona,  ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
						Tperson persona=(Tperson) Helper.getBean(Tperson.class, tpkey);
						String identificacion=persona.getIdentificacion();
						if (rubroidentificacion.contains( identificacion )==false)
							throw new TorravioException("PER112", "EL FORMULARIO CARGADO NO CORRESPONDIENTE A LA PERSONA CON IDENTIFICACIÓN {0} ", new Object[] { identificacion });
						// Setting -1 keeps the identification out of the returned map.
						rubroformulario=-1;
					}
					if (rubroformulario>-1)
					{
						if (primerNodo.getNodeType()==Node.ELEMENT_NODE)
						{
							Object valornodo=getTagValue(nod ,rubroformulario );					
							// An empty value is stored as "" and anything else becomes a
							// BigDecimal, for example "1250.50" becomes 1250.50. A repeated item
							// number keeps its last value.
							m.put(rubroformulario, (!"".equals(valornodo))?BeanManager.convertObject(valornodo, BigDecimal.class):valornodo);
						}
					}
				}									
			}
        }      
        return m;
    }
    
    public String getTagValueString(Node nodocampo, Integer codigorubro)
    {
    // auxiliar para obtener el valor que es texto.
    	String contenidonodo ="";
        // Returns the text of the field's first child, and codigorubro is not read.
        contenidonodo=nodocampo.getFirstChild().getNodeValue();        
        return (String) BeanManager.convertObject(contenidonodo, String.class);    	        
    }
    
    /**
     * Returns null for null input, for an empty array, or for any type other than byte[] and
     * String.
     */
    private byte[] getBytes(Object objeto)
	{
		byte[] bytes=null;
    	if (objeto != null) {
		      if (objeto instanceof byte[]) {
		        if (((byte[]) (byte[]) objeto).length < 1) {
		          return null;
		        }
		        bytes = (byte[]) (byte[]) objeto;
		      }
		      else if (objeto instanceof String) {
		        String objString = (String) objeto;
		        bytes = Base64.decodeBase64(objString);
		      }
		      
		    }
		    else {
		      return null;
		    }
		return bytes;
	}
    
    public Object getTagValue(Node nodocampo, Integer codigorubro)
    {
    	String contenidonodo ="";
    	
    	try{
    		
    	    Node nodo=nodocampo.getFirstChild();
    	    // A field with no child yields "", which findRubros stores as is rather than
    	    // converting.
    	    if (nodo==null) //cualquier rubro q no tenga un valor.
    	    	return "";
    		contenidonodo=nodo.getNodeValue();
            return contenidonodo; 
        }catch (Error e)
        {
        	TorravioLogger.getLogger().debug("NO ES UN VALOR NUMERICO", e);
			throw new TorravioException("PER109", "EL VALOR CORRESPONDIENTE AL RUBRO {0}, NO ES UN VALOR NUMÉRICO ", new Object[] { codigorubro });       
        }
    }
    
    // verifica la existencia del atributo como un rubro.
    public Integer verificarRubro( String attributeName, Node nodeAttribute, String language, String codigoformulario, Integer secuenciaformulario )
    {
    	//	 Obtiene valor de identificador del campo
        if (attributeName.compareTo("numero")==0)
        {
        	// The number from the numero attribute, together with language, form code, sequence
        	// and the default expiry timestamp, forms the catalog key.
        	Integer valoratributo = (Integer) BeanManager.convertObject(nodeAttribute.getNodeValue(), Integer.class);	       
        	//Obtiene rubro por el valor del atributo
        	TlockersformsKey rubrokey = new TlockersformsKey(language,codigoformulario,secuenciaformulario,valoratributo,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tlockersforms rubro = (Tlockersforms)Helper.getBean(Tlockersforms.class, rubrokey);
            Integer valor=201;
            // 201 is accepted even without a catalog row, so the identification check runs
            // whenever that item is present.
            if (rubro!=null || valoratributo.compareTo(valor)==0)
        	  return valoratributo; // es un rubro
        }
        return -1; // no es un rubro del formulario
    }
    
       
}
