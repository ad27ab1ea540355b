/*
 * Copies an object by serializing it into an in-memory byte array and reading a new graph back.
 * Every object reachable from the source must therefore be Serializable.
 */
package com.torravio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.torravio.common.exception.TorravioException;

/** Deep copy of a Serializable object graph, by serializing it and reading it back. */
public class Clonador {

    private Clonador() {
    }

    public static Object clonar(Object source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            // Closing flushes the stream's buffered data before toByteArray reads the bytes.
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Any failure is rethrown as unchecked CLN001 with the cause and the source's text.
            throw new TorravioException("CLN001", "NO SE PUDO COPIAR EL OBJETO {0}", e, String.valueOf(source));
        }
    }
}
