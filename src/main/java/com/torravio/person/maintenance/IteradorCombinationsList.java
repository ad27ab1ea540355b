/*
 * Produces every choice of depth words from a list, as lists that keep the source order, in
 * lexicographic order of positions. Each call to iterator starts a fresh, independent walk over
 * the list copied at construction.
 */
package com.torravio.person.maintenance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Recorre las combinaciones de "depth" palabras de una lista, conservando el orden de la lista.
 */
public class IteradorCombinationsList implements Iterable<LinkedList<String>> {

    private final List<String> palabras;
    private final int depth;

    public IteradorCombinationsList(List<String> palabras, int depth) {
        // Copying the list means later changes to the caller's list do not affect iteration.
        this.palabras = new ArrayList<String>(palabras);
        this.depth = depth;
    }

    public Iterator<LinkedList<String>> iterator() {
        return new Iterator<LinkedList<String>>() {
            // posiciones de la combinacion siguiente; null al terminar
            private int[] indices = inicio();

            private int[] inicio() {
                // A depth outside 0..size gives no combinations at all. A depth of 0 gives exactly
                // one empty list, since siguiente finds no position to advance.
                if (depth < 0 || depth > palabras.size()) {
                    return null;
                }
                int[] ind = new int[depth];
                for (int i = 0; i < depth; i++) {
                    ind[i] = i;
                }
                return ind;
            }

            public boolean hasNext() {
                return indices != null;
            }

            public LinkedList<String> next() {
                if (indices == null) {
                    throw new NoSuchElementException();
                }
                LinkedList<String> resultado = new LinkedList<String>();
                for (int i : indices) {
                    resultado.add(palabras.get(i));
                }
                indices = siguiente(indices);
                return resultado;
            }

            private int[] siguiente(int[] ind) {
                int n = palabras.size();
                int i = ind.length - 1;
                // Finds the rightmost position not yet at its highest allowed value, n − depth +
                // i. That position is advanced and every later one is reset to the next
                // consecutive index. With n = 4 and depth 2, [0,3] becomes [1,2], and the full run
                // is [0,1] [0,2] [0,3] [1,2] [1,3] [2,3].
                while (i >= 0 && ind[i] == n - ind.length + i) {
                    i--;
                }
                if (i < 0) {
                    return null;
                }
                int[] sig = ind.clone();
                sig[i]++;
                for (int j = i + 1; j < sig.length; j++) {
                    sig[j] = sig[j - 1] + 1;
                }
                return sig;
            }
        };
    }
}
