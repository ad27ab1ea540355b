/*
 * Checks a 10-digit cédula or a 13-digit RUC by its province prefix and weighted check digit. The
 * public validaCedula and validaRuc methods turn a false result into a TorravioException with code
 * PER0099. esRuc chooses a rule from the third digit. Below 6 it reuses esCedula on the first ten
 * digits; 6 and 9 use a modulo-11 sum with their own weight table. Any other third digit is
 * rejected.
 */
package com.torravio.person.helper;

import com.torravio.common.exception.TorravioException;

/**
 * Valida los digitos verificadores de la cedula y el RUC ecuatorianos; lanza PER0099 si no son validos.
 */
public class DocumentValidation {

    /**
     * Each weight table is multiplied digit by digit, starting at the first digit. Its length sets
     * how many leading digits enter the sum.
     */
    private static final int[] COEF_CEDULA = { 2, 1, 2, 1, 2, 1, 2, 1, 2 };
    private static final int[] COEF_PUBLICA = { 3, 2, 7, 6, 5, 4, 3, 2 };
    private static final int[] COEF_JURIDICA = { 4, 3, 2, 7, 6, 5, 4, 3, 2 };

    public DocumentValidation() {
    }

    public void validaCedula(String cedula) {
        if (!esCedula(cedula)) {
            // The number is passed as the message argument, presumably filling the {0}
            // placeholder; a null number is rejected and reported the same way.
            throw new TorravioException("PER0099", "EL {0} NO ES UNA CEDULA VALIDA", cedula);
        }
    }

    public void validaRuc(String ruc) {
        if (!esRuc(ruc)) {
            throw new TorravioException("PER0099", "EL {0} NO ES UN RUC VALIDO", ruc);
        }
    }

    private boolean esCedula(String cedula) {
        // The regex guarantees ten ASCII digits before digito and parseInt run. A third digit of 6
        // or more fails here, even though esRuc accepts 6 and 9 for RUCs.
        if (cedula == null || !cedula.matches("\\d{10}") || !provinciaValida(cedula) || digito(cedula, 2) >= 6) {
            return false;
        }
        int suma = 0;
        for (int i = 0; i < COEF_CEDULA.length; i++) {
            int producto = digito(cedula, i) * COEF_CEDULA[i];
            // A product above 9 counts as its digit sum: 6 × 2 = 12 adds 3.
            suma += producto > 9 ? producto - 9 : producto;
        }
        // The check digit is whatever brings the sum up to the next multiple of 10: a sum of 27
        // needs 3, and a sum of 30 needs 0.
        return (10 - suma % 10) % 10 == digito(cedula, 9);
    }

    private boolean esRuc(String ruc) {
        if (ruc == null || !ruc.matches("\\d{13}") || !provinciaValida(ruc)) {
            return false;
        }
        int tercero = digito(ruc, 2);
        if (tercero < 6) {
            // esCedula checks the province and third digit again on the first ten digits. The last
            // three digits must then be exactly 001.
            return esCedula(ruc.substring(0, 10)) && ruc.endsWith("001");
        } else if (tercero == 6) {
            // Eight weights cover digits 0–7, and the check digit is the ninth digit, index 8.
            return modulo11(ruc, COEF_PUBLICA) == digito(ruc, 8);
        } else if (tercero == 9) {
            // Nine weights cover digits 0–8, and the check digit is at index 9.
            return modulo11(ruc, COEF_JURIDICA) == digito(ruc, 9);
        }
        return false;
    }

    // Digito verificador modulo 11 sobre los primeros digitos; -1 cuando no existe (residuo 1)
    private int modulo11(String numero, int[] coeficientes) {
        int suma = 0;
        for (int i = 0; i < coeficientes.length; i++) {
            suma += digito(numero, i) * coeficientes[i];
        }
        int residuo = suma % 11;
        if (residuo == 0) {
            return 0;
        }
        // Remainder 4 gives check digit 7. The -1 returned for remainder 1 never equals a digit,
        // so such numbers always fail.
        return residuo == 1 ? -1 : 11 - residuo;
    }

    private boolean provinciaValida(String numero) {
        int provincia = Integer.parseInt(numero.substring(0, 2));
        return (provincia >= 1 && provincia <= 24) || provincia == 30;
    }

    private int digito(String numero, int posicion) {
        // This is the numeric value of an ASCII digit. Callers use it only after the regex has
        // checked the string.
        return numero.charAt(posicion) - '0';
    }
}
