/*
 * Computes a risk value as the sum of seven integer factor fields, times three, divided by
 * twenty-one, and stores it in _VALUE_RISK.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calcula el valor de riesgo: (suma de los factores * 3) / 21
 */
public class AssessRisk extends MaintenanceCommand
{

    /**
     * Divisor applied to the weighted sum.
     */
    private BigDecimal totalPonderacion = new BigDecimal("21");

    /**
     * Multiplier applied to the factor sum before dividing.
     */
    private BigDecimal valorTotalPonteracion = new BigDecimal(3);

    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {

        detail.findFieldByNameCreate("_GENERAR_RIESGO").getValue();

        // Each of the seven factor fields is read with findFieldByNameCreate and added as an
        // integer.
        Integer sumaRiesgo = detail.findFieldByNameCreate("_VALUE_OFAC").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_CONSEP").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_PEP").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_ECONOMIC").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_RELATION").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_PROVINCE").getIntegerValue()
                + detail.findFieldByNameCreate("_VALUE_NATIONALITY").getIntegerValue();

        BigDecimal sumaTotal = (BigDecimal) BeanManager.convertObject(
                sumaRiesgo, BigDecimal.class);

        BigDecimal valorRiesgoM = sumaTotal.multiply(valorTotalPonteracion);

        // The quotient keeps two decimals, with halves rounded up. A factor sum of 10 gives 30 /
        // 21 = 1.428..., stored as 1.43, and a sum of 7 gives exactly 1.00.
        BigDecimal valorRiesgo = valorRiesgoM.divide(totalPonderacion, 2,
                RoundingMode.HALF_UP);

        detail.findFieldByNameCreate("_VALUE_RISK").setValue(valorRiesgo);

        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        return detail;
    }
}
