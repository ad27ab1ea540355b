/*
 * Records a person comment listing the documents that are still missing. executeNormal reads the
 * person id and type from the first record of TPERSONADOCUMENTOSFALTANTES and calls
 * manageDocuments. That method loads the failed documents with their type descriptions in the
 * request language and builds a numbered text from them. Unless VerifyInitialPersonValidation
 * reports a final alert, it then writes the text into every current comment of type "I" and code
 * "9997". If no such comment exists, it inserts a new one with the next free sequence number.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tcommentperson;
import com.torravio.hb.persistence.person.TcommentpersonKey;
import com.torravio.person.validate.VerifyInitialPersonValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Colocar un comentario para la persona cuando no haya documentos completos.
 */
public class PersonManageDocument extends MaintenanceCommand {

    /**
     * Joins each failed document of the person to its document type row for the same person type
     * and language. Both rows must be current (fhasta equals the default expiry); only the
     * description column is used.
     */
    private final String HQLDOCUMENTS = "SELECT b.descripcion, a.comentarios " +
    		                            "FROM   Tfaildocumentperson a, Tpersondocumentype b " + 
                                        "WHERE  a.pk.cpersona = :cpersona " +
                                                "AND    a.ctipopersona = :ctipopersona " +
                                                "AND    b.pk.cidioma = :cidioma " +
                                                "AND    b.pk.ctipopersona = a.ctipopersona  " +
                                                "AND    b.pk.ctipodocumentopersona= a.ctipodocumentopersona " +
                                                "AND    a.pk.fhasta = :fhasta " +
                                                "AND    b.pk.fhasta = :fhasta ";
    
    /**
     * Selects the person's current comments carrying the fixed type and code, so repeated runs
     * update the same rows instead of adding new ones.
     */
    private final String HQLCOMMENTS =  "SELECT o " +
                                        "FROM Tcommentperson o "+
                                        "WHERE o.pk.cpersona = :cpersona " +
                                                "AND o.ctipocomentario = :tipocomentario " +
                                                "AND o.ccodigocomentario= :ccodigocomentario " +
                                                "AND o.pk.fhasta = :fhasta" ;
    
    /**
     * Takes the highest sequence among all the person's current comments of any type and code.
     */
    private final String  HQLSEQCOMMENTS =  "SELECT max(o.pk.scomentario) "+
                                            "FROM Tcommentperson o "+
                                            "WHERE o.pk.cpersona = :cpersona " +
                                                   "AND o.pk.fhasta = :fhasta" ;

    /**
     * Fixed type, code and status shared by the comment query and new comments.
     */
    private static String commentTYPE = "I";
    private static String commentCODE = "9997";
    private static String commentSTATUS = "ING";
    
    /* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    public Detail executeNormal(Detail detail) throws Exception {
        /* Establecer los parametros de entrada */
        Table table = detail.findTableByName("TPERSONADOCUMENTOSFALTANTES");
        table.setReadonly(true);
        // Only the first record supplies the person id and type.
        Record record = table.findRecordByNumber(0);
        Integer cpersona = record.findFieldByNameCreate("CPERSONA").getIntegerValue();
        String ctipopersona = record.findFieldByNameCreate("CTIPOPERSONA").getStringValue();
        Integer compania = detail.getCompany();
        String usuario = detail.getUser();

        /* Administrar los documentos incompletos de la persona */
        this.manageDocuments(cpersona, ctipopersona, compania, usuario,detail.getLanguage());          
        return detail;
    }
    

    public void manageDocuments(Integer cpersona, String ctipopersona, Integer compania, String usuario, String language)
    		throws Exception {

        /*Chequear si la persona posee documentos incompletos*/
        String comentario = "";
        // With no failed documents the method writes nothing, so any existing comment keeps its
        // old text.
        List documents = this.getDocuments(cpersona, ctipopersona,language);
        VerifyInitialPersonValidation personValidation = new VerifyInitialPersonValidation();
        if (!documents.isEmpty()) {
            /* Formar el string del comentario */
            for (int i = 0; i < documents.size(); i++)
                comentario += (i + 1) + ".- " + ((Object[]) documents.get(i))[0] + " ";
            
            // When the person is already at the final alert, no comment is created or changed.
            if (!personValidation.esAlertaFinal(cpersona, compania)) {
            	Integer numalerta = personValidation.getNumAlertaVigente(cpersona);
                administraComentariosPersona(cpersona, comentario, usuario,numalerta);
            }                
        }
    }    
                 
    /**
     * Devuelve una lista con los documentos incompletos de la persona
     * @param cpersona
     * @param ctipopersona
     * @return
     * @throws Exception 
     */
    private List getDocuments(Integer cpersona, String ctipopersona, String cidioma)
            throws Exception {
        List documents = new ArrayList();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLDOCUMENTS);
        utilHB.setInteger("CPERSONA", cpersona);
        utilHB.setString("CTIPOPERSONA", ctipopersona);
        utilHB.setString("CIDIOMA", cidioma);
        utilHB.setTimestamp("FHASTA", ApplicationDates.getDefaultExpiryTimestamp());
        // A failing query leaves the empty list, which manageDocuments treats as no missing
        // documents.
        try {
            documents = (List) utilHB.getList();
        } catch (Exception ex) {}
        return documents;
    }

     
    /**
     * Realiza una consulta a la tabla de comentarios de persona
     * @param cpersona
     * @return
     * @throws Exception 
     */
    private List<Tcommentperson> getComments(Integer cpersona)throws Exception {
        List<Tcommentperson> documents = new ArrayList<Tcommentperson>();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLCOMMENTS);
        utilHB.setInteger("CPERSONA", cpersona);
        utilHB.setString("TIPOCOMENTARIO", commentTYPE);
        utilHB.setString("CCODIGOCOMENTARIO", commentCODE);
        utilHB.setTimestamp("FHASTA", ApplicationDates.getDefaultExpiryTimestamp());
        // A failing query yields an empty list, which makes the caller insert a new comment.
        try {
            documents = (List<Tcommentperson>) utilHB.getList();
        }
        catch (Exception ex) {}
        return documents;
    }

    
    /**
     * Crea el comentario en la tabla de comentarios por persona
     * @param cpersona
     * @throws Exception 
     */
    private void administraComentariosPersona(Integer cpersona, String comentario, String usuario, Integer numalerta)
    		throws Exception {
        List<Tcommentperson> comments = getComments(cpersona);
        /* Si ya existe un comentario para esta persona, se lo actualiza, sino, se lo crea (se introduce el comentario) */
        if (!comments.isEmpty()) {
            for (Tcommentperson commentperson : comments){
                commentperson.setComentario(comentario);
                commentperson.setContadoralerta(numalerta);
                Helper.getSession().saveOrUpdate(commentperson);
            }
        } else {
            // New comments are keyed by person, the next sequence and the default expiry
            // timestamp, which marks them as current.
            TcommentpersonKey commentpersonKey = new TcommentpersonKey(cpersona, getSequenceComment(cpersona),
                    ApplicationDates.getDefaultExpiryTimestamp());
            Tcommentperson commentperson = new Tcommentperson(commentpersonKey,ApplicationDates.getInstance().getDataBaseTimestamp(),
                        commentTYPE, commentCODE, usuario,
                        ApplicationDates.getInstance().getDataBaseDate());
            commentperson.setComentario(comentario);
            commentperson.setCusuario(usuario);
            commentperson.setEstadocomentario(commentSTATUS);
            Helper.getSession().saveOrUpdate(commentperson);
        }
    }

    
    /**
     * Calcula la secuencia a utilizar en la tabla de comentarios por persona
     * @param cpersona
     * @return
     * @throws Exception 
     */
    public Integer getSequenceComment(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLSEQCOMMENTS);
        utilHB.setInteger("CPERSONA", cpersona);
        utilHB.setTimestamp("FHASTA", ApplicationDates.getDefaultExpiryTimestamp());
        // The maximum plus one: a maximum of 4 gives 5, and no comments at all gives 1.
        Integer sequence = (Integer) utilHB.getObject();
        if (sequence == null)
            sequence = 1;
        else
            sequence = sequence + 1;
        return sequence;
    }

    /**
     * No reverse action; the Detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
