package com.torravio.common;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reading text files whose charset is not known beforehand (list uploads, test responses). */
public class FileHelper {

    /** the charset of a file: from its byte-order mark, else UTF-8 when its bytes are valid UTF-8, else ISO-8859-1 */
    public static String getCharset(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "ISO-8859-1";
        }
    }

    /** the whole file as text */
    public static String readFile(String path) throws Exception {
        File f = new File(path);
        return new String(Files.readAllBytes(f.toPath()), getCharset(f)).replaceFirst("^\uFEFF", "");
    }
}
