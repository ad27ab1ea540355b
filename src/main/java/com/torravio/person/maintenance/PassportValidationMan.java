/*
 * Runs passport validation in the maintenance flow by constructing PassportValidation with the
 * detail and the MAN mode; the created object is discarded, so only its construction has effect,
 * and reversal does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.person.query.PassportValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PassportValidationMan extends MaintenanceCommand {
   
    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail detail) throws Exception {

        new PassportValidation(detail,"MAN");
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
       return detail;
    }
}
