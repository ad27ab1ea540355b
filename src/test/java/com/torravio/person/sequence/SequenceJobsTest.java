package com.torravio.person.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;

/** The person/sequence jobs, run through CommandRunner. */
public class SequenceJobsTest extends JobTestSupport {

    @Test
    public void personSequenceGivesEveryEmptyCpersonaOneNewCode() throws Exception {
        Detail d = detail();
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "NOMBRELEGAL", "JUAN PEREZ");
        table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas1", "CPERSONA", null);
        table(d, "TPERSONADIRECCIONES", "tperdir1", "CPERSONA", 77);
        Detail r = run(PersonSequence.class, d);
        Object code = value(r, "TPERSONA", 0, "CPERSONA");
        assertEquals(((Number) first("SELECT SPERSONAID.CURRVAL FROM DUAL")).intValue(), code);
        assertEquals(code, value(r, "TNATURALINFORMACIONBASICA", 0, "CPERSONA"));
        assertEquals(77, value(r, "TPERSONADIRECCIONES", 0, "CPERSONA"));
    }
}
