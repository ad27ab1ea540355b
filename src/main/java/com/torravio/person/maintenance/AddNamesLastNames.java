/*
 * Splits the names and surnames given in NOMBRESCONTROL and APELLIDOSCONTROL into a first and a
 * second part. It writes these parts into every record of TNATURALINFORMACIONBASICA and builds
 * NOMBRELEGAL in every TPERSONA record as the surnames followed by the names. Nothing happens
 * unless both control fields have a value. separarCampos does the split and the length check, and
 * its exception stops the command before any field is written.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * PRIMERO 20, SEGUNDO 30, PRIMERO 25, SEGUNDO 25
 */
public class AddNamesLastNames extends MaintenanceCommand
{

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {

        String nombres = pDetail.findFieldByNameCreate("NOMBRESCONTROL").getStringValue();
        String apellidos = pDetail.findFieldByNameCreate("APELLIDOSCONTROL").getStringValue();
        if (nombres != null && apellidos != null)
        {

            // Names are limited to 20 and 30 for the first and second part, and surnames to 25 for
            // each part.
            List<String> arregloNombres = separarCampos(nombres, 20, 30);
            List<String> arregloApellidos = separarCampos(apellidos, 25, 25);
            String pNombre = "";
            String sNombre = "";
            String pApellido = "";
            String sApellido = "";
            String nomLegal = "";
            Boolean sN = false;
            Boolean sA = false;

            Table tbl = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
            Table tblPersona = pDetail.findTableByName("TPERSONA");
            if (tbl != null)
            {
                for (Record r : tbl.getRecords())
                {
                    r.findFieldByNameCreate("PRIMERNOMBRE").setValue(arregloNombres.get(0));
                    // When there is no second part, the second field is set to an empty string
                    // rather than left as it was.
                    if (arregloNombres.size() != 1)
                    {
                        r.findFieldByNameCreate("SEGUNDONOMBRE").setValue(arregloNombres.get(1));
                        sN = true;
                    }
                    else
                        r.findFieldByNameCreate("SEGUNDONOMBRE").setValue("");

                   

                    r.findFieldByNameCreate("APELLIDOPATERNO").setValue(arregloApellidos.get(0));
                    if (arregloApellidos.size() != 1)
                    {
                        r.findFieldByNameCreate("APELLIDOMATERNO").setValue(arregloApellidos.get(1));
                        sA = true;
                    }
                    else
                        r.findFieldByNameCreate("APELLIDOMATERNO").setValue("");
                }
            }
            pNombre = arregloNombres.get(0);
            pApellido = arregloApellidos.get(0);

            // The size check alone decides here, so sNombre is filled even when
            // TNATURALINFORMACIONBASICA is missing or has no records.
            if (sN == true || arregloNombres.size() != 1)
                sNombre = arregloNombres.get(1);

            if (sA == true || arregloApellidos.size() != 1)
                sApellido = arregloApellidos.get(1);

            if (tblPersona != null)
            {
                for (Record r : tblPersona.getRecords())
                {
                    // With both second parts empty, Perez and Juan give Perez, two spaces, Juan
                    // and a trailing space. trim removes the trailing space and replaceAll turns
                    // the double space into one, which leaves Perez Juan.
                    nomLegal = pApellido + " " + sApellido + " " + pNombre + " "
                            + sNombre;
                    nomLegal=nomLegal.trim();
                    nomLegal = nomLegal.replaceAll("  ", " ");
                    r.findFieldByNameCreate("NOMBRELEGAL").setValue(nomLegal);
                }
            }
        }

        return pDetail;
    }

    /**
     * Splits at the first space only: the text before it is the first part, and everything after
     * it, trimmed, is the second. So Juan Carlos Andres yields Juan and Carlos Andres, and text
     * without a space gives a one-element list. A part is rejected with DVI999 when its length is
     * at least the given limit, so with a limit of 20 a part may hold at most 19 characters.
     */
    public List<String> separarCampos(String cadena, Integer longitud1,
            Integer longitudDos)
    {
        List<String> arreglo = new ArrayList<String>();
        Integer indiceEspacio = cadena.indexOf(' ');
        String nom1 = null;
        String nom2 = null;

        if (indiceEspacio.compareTo(-1) != 0)
        {
            nom1 = cadena.substring(0, indiceEspacio).trim();
            nom2 = cadena.substring(indiceEspacio + 1, cadena.length()).trim();
        }
        else
        {
            nom1 = cadena.trim();
        }

        if (nom1.length() > longitud1 - 1)
        {
            throw new TorravioException("DVI999", "LA PALABRA {0} DEBE CONTENER MÁXIMO {1} CARACTERES", new Object[]
                    {
                        nom1, longitud1
                    });
        }
        else
        {
            arreglo.add(nom1);
        }
        if (indiceEspacio.compareTo(-1) != 0)
        {
            if (nom2.length() > longitudDos - 1)
            {
                throw new TorravioException("DVI999", "LA PALABRA {0} DEBE CONTENER MÁXIMO {1} CARACTERES", new Object[]
                        {
                            nom2, longitudDos
                        });
            }
            else
            {
                arreglo.add(nom2);
            }
        }
        return arreglo;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
