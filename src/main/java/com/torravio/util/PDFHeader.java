package com.torravio.util;

/** Start of every PDF file ("%PDF") in Base64. */
public class PDFHeader {

    public static final String BASE64 = "JVBERi";

    private PDFHeader() {
    }
}
