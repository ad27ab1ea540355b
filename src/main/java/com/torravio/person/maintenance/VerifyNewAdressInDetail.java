package com.torravio.person.maintenance;

import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Verifica si en el detalle se registro una nueva direccion principal.
 */
public final class VerifyNewAdressInDetail {

    private static VerifyNewAdressInDetail instance = null;
    
    private VerifyNewAdressInDetail(){     }

    /**
     * 
     * @return VerifyNewAdressInDetail 
     */
    public static VerifyNewAdressInDetail getInstance(){
       // The null check and the creation share one lock, so concurrent callers get a single
       // instance.
       synchronized(VerifyNewAdressInDetail.class){
        if(instance == null){
            instance = new VerifyNewAdressInDetail();
        }
        }
       return instance;
    }
    
    /**
     * Incrementa el contador si el registro es una direccion principal distinta de numDir.
     *
     * @return Integer contNuevos
     */
    public Integer countNewAddres(Object versionControl1, String dirprincipal, Integer contNuevos,
                                  Integer numDireccion, Integer numDir) {

        // Only a String "-1" excludes the record. An Integer -1 in VERSIONCONTROL fails equals and
        // is still counted.
        if (!"-1".equals(versionControl1) && "1".equals(dirprincipal)) {
            if (!numDireccion.equals(numDir)) {
                contNuevos += 1;
            }
        }
        return contNuevos;

    }

    /**
     * Devuelve el numero de la nueva direccion principal, o 0 si no hay ninguna.
     *
     * @return Integer contNuevos
     */
    public Integer verificaNuevaDireccionPrincipal(Table tbl, Integer numDir) {
        Integer contNuevos = 0;
        Integer nuevaDireccion = 0;
        for (Record r : tbl.getRecords()) {
            Integer numDireccion = r.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue();
            String dirprincipal = r.findFieldByNameCreate("DIRECCIONPRINCIPAL").getStringValue();
            Object versionControl1 = r.findFieldByNameCreate("VERSIONCONTROL").getValue();
            contNuevos = countNewAddres(versionControl1, dirprincipal, contNuevos, numDireccion, numDir);
            // The number is kept when the count first reaches 1, so with several new principal
            // addresses the first one in record order is returned.
            if (contNuevos == 1) {
                nuevaDireccion = numDireccion;
            }
        }
        if (contNuevos > 0) {
            return nuevaDireccion;
        }

        // Here the count is 0, so a new principal address numbered 0 cannot be told apart from
        // none.
        return contNuevos;
    }

}
