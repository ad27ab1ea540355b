/*
 * Splits a natural person's full name into paternal, maternal and married surnames plus first and
 * second names, then writes them into the first record of the TNATURALINFORMACIONBASICA table.
 * executeNormal normalizes the widow marker. It uses casadaOviuda for married or widowed women
 * whose name holds the marker and a plain word split otherwise. Results pass between the two
 * through the instance fields.
 */
package com.torravio.person.lote;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Proceso para dividir el campo nombres de acuerdo a la tabla TNATURALINFORMACIONBASICA
 */

public class MigracionPersonaNatural extends MaintenanceCommand

{
    String apePaterno= "";
    String apeMaterno= "";
    String apeCasada="";
    String primerNombre="";
    String segundoNombre="";
    String viuda="VDA DE";
   /*
    * Proceso para separar Apellido Paterno, Apellido Materno, Apellido de Casada y nombres para mujeres casadas y viudas
    */ 
public void casadaOviuda( int pos, String viuda, String nombreCompleto) 
{
  
   
   String [] temp=null;
   String tempx= nombreCompleto.substring(0, pos);
   // The space before the marker adds no token, since split drops trailing empty strings; a
   // maternal surname is set only when exactly two words precede the marker.
   temp = tempx.split(" ");
   apePaterno=temp[0];
   if (temp.length==2){
    apeMaterno=temp[1];
   }
   // Skips the marker and the following space. Example: in PEREZ LOPEZ VDA DE GOMEZ ANA MARIA pos
   // is 12 and newPos 19, giving PEREZ, LOPEZ, married GOMEZ, first ANA and second MARIA.
   int newPos= pos+viuda.length()+1;
   tempx=nombreCompleto.substring(newPos, nombreCompleto.length());
   temp=null;
   temp = tempx.split(" ");
   apeCasada=temp[0];
   // At least two words must follow the marker, or this index fails.
   primerNombre=temp[1];
   tempx= temp.length>2 ? tempx.split(" ", 3)[2] : "";
   segundoNombre=tempx.trim();
   
}

    
    public Detail executeNormal(Detail det) throws Exception
    {
        
    int val=-1;
    // Reset first, because both split paths fill these fields and values would otherwise carry
    // over from the previous detail.
    apePaterno=""; apeMaterno=""; apeCasada=""; primerNombre=""; segundoNombre="";
    
    String nombreCompleto=det.findFieldByName("NOMBRE_COMPLETO").getValue().toString();
    String sexo=det.findFieldByName("SEXO").getValue().toString();
    String estadoCivil=det.findFieldByName("ESTADO_CIVIL").getValue().toString();
    
  
    val=nombreCompleto.indexOf("VDA DE");//Verifica si existe viudas con VDA DE
   
    if(val>0){
       nombreCompleto=nombreCompleto.replaceAll("VDA DE",viuda);  
        System.out.println("nombreCompleto  0 :"+nombreCompleto);
    } else{
        nombreCompleto=nombreCompleto.replaceAll("VDA ",viuda+" ");
        System.out.println("nombreCompleto  1 :"+nombreCompleto);
        // replaceAll takes a regex, so the dot matches any single character between VDA and DE.
        nombreCompleto=nombreCompleto.replaceAll("VDA.DE",viuda);
        System.out.println("nombreCompleto 2    :"+nombreCompleto);
    }
    
    if (sexo.equals("F") &&  (estadoCivil.equals("C") || estadoCivil.equals("V"))) //Para las mujeres casadas y viudas se asume caso especial.  
        {
           
            int posicion = nombreCompleto.indexOf(viuda);  //la viudas es el caso especial que  posee 6 caracteres
            if (posicion>-1)
            casadaOviuda(posicion,viuda,nombreCompleto); 


        }

    // Plain split: PEREZ LOPEZ ANA MARIA gives PEREZ, LOPEZ, ANA, MARIA; with two words, as in
    // PEREZ ANA, the maternal surname is empty and ANA is the first name.
    if(!sexo.equals("F") ||  (!estadoCivil.equals("C") && !estadoCivil.equals("V")) || nombreCompleto.indexOf(viuda)<0){
        
        String [] temp = nombreCompleto.split(" ");
       
        String tempx="";
           
        apePaterno=temp[0];
        apeMaterno=temp.length>2 ? temp[1] : "";
        primerNombre=temp.length>2 ? temp[2] : temp[1];
        tempx= temp.length>3 ? nombreCompleto.split(" ", 4)[3] : "";
        segundoNombre=tempx.trim();
    }
     
    Table table = det.findTableByName("TNATURALINFORMACIONBASICA");
    if(table!=null){
    Iterable<Record> ite = table.getRecords();
    Record reco=ite.iterator().next();
   
    
    reco.findFieldByNameCreate("APELLIDOPATERNO").setValue(apePaterno);
    reco.findFieldByNameCreate("APELLIDOMATERNO").setValue(apeMaterno);
    reco.findFieldByNameCreate("APELLIDOCASADA").setValue(apeCasada);
    reco.findFieldByNameCreate("PRIMERNOMBRE").setValue(primerNombre);
    reco.findFieldByNameCreate("SEGUNDONOMBRE").setValue(segundoNombre);
    
    }
            
        return det;
    }



    @Override
    public Detail executeReverse(Detail det) throws Exception
    {
        // Reversal returns null instead of the detail.
        return null;
    }

}
