/*
 * Yields every ordering of a word list by permuting positions rather than words, stepping through
 * index arrays in lexicographic order. n words give n! lists, and repeated words produce repeated
 * equal lists. Each call to iterator starts over from the original order.
 */
package com.torravio.person.maintenance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Recorre todas las permutaciones de una lista de palabras (la primera es el orden original).
 */
public class IteratorPermutationsList implements Iterable<LinkedList<String>> {

    private final LinkedList<String> palabras;

    public IteratorPermutationsList(LinkedList<String> palabras) {
        // This copy isolates iteration from later changes to the caller's list.
        this.palabras = new LinkedList<String>(palabras);
    }

    public Iterator<LinkedList<String>> iterator() {
        return new Iterator<LinkedList<String>>() {
            // posiciones de la permutacion siguiente, en orden lexicografico; null al terminar
            private int[] indices = inicio();

            private int[] inicio() {
                // An empty list gives a single empty permutation, because siguiente starts at
                // index −2 and returns null right away.
                int[] ind = new int[palabras.size()];
                for (int i = 0; i < ind.length; i++) {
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
                int i = ind.length - 2;
                // Finds the rightmost i with ind[i] < ind[i+1]. It then swaps ind[i] with the
                // rightmost larger value and reverses the tail. For example, [0,2,1] has i = 0 and
                // j = 2; the swap gives [1,2,0] and reversing the tail gives [1,0,2].
                while (i >= 0 && ind[i] > ind[i + 1]) {
                    i--;
                }
                if (i < 0) {
                    return null;
                }
                int j = ind.length - 1;
                // Since ind[i+1] > ind[i], this scan always stops at or after i + 1.
                while (ind[j] < ind[i]) {
                    j--;
                }
                int[] sig = ind.clone();
                sig[i] = ind[j];
                sig[j] = ind[i];
                for (int a = i + 1, b = sig.length - 1; a < b; a++, b--) {
                    int t = sig[a];
                    sig[a] = sig[b];
                    sig[b] = t;
                }
                return sig;
            }
        };
    }
}
