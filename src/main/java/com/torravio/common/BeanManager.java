/*
 * Converts loosely typed values (text, numbers, dates, LOBs, readers) to a requested class, and
 * finds or sets bean properties by name through reflection. convertObject is the entry point: it
 * returns values already of the target type and sends the rest to convert, which picks a branch by
 * target class. The branches share toText, toBigDecimal and toMillis as intermediate forms.
 * Failures other than TorravioException are wrapped in one with code CNV001. setBeanAttributeValue
 * finds a setter by name, ignoring case, and converts the value to the setter's parameter type
 * before invoking it.
 */
package com.torravio.common;

import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import com.torravio.common.exception.TorravioException;

/** Value conversions between the types a Detail, an entity and a query carry; bean property access. */
public class BeanManager {

    /** Text forms of dates accepted, tried in this order. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy HH:mm:ss",
        "dd-MM-yyyy", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};

    /**
     * Only static members; no instances.
     */
    private BeanManager() {
    }

    /** Converts the value to the target class; null stays null, and an empty text is null for non-text targets. */
    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object value, Class<T> target) {
        // isInstance lets subtypes pass unchanged, so a Timestamp asked for as java.util.Date is
        // returned as is.
        if (value == null || target.isInstance(value)) {
            return (T) value;
        }
        try {
            return (T) convert(value, target);
        } catch (TorravioException e) {
            // Rethrown as is, so a CNV002 from convert is not wrapped into CNV001.
            throw e;
        } catch (Exception e) {
            throw new TorravioException("CNV001", "NO SE PUEDE CONVERTIR {0} A {1}", e, value, target.getName());
        }
    }

    private static Object convert(Object value, Class<?> target) throws Exception {
        // Text targets take the text form before the blank check below, so an empty string stays
        // an empty string.
        if (target == String.class || target == Object.class) {
            return toText(value);
        }
        // Blank text is null for every other target, so "  " asked for as Integer gives null.
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        if (target == Integer.class) {
            // intValue drops the fraction, so "12.9" gives 12.
            return toBigDecimal(value).intValue();
        }
        if (target == Long.class) {
            return toBigDecimal(value).longValue();
        }
        if (target == BigDecimal.class) {
            return toBigDecimal(value);
        }
        if (target == Double.class) {
            return toBigDecimal(value).doubleValue();
        }
        if (target == Boolean.class) {
            if (value instanceof Number) {
                // Any nonzero number is true: 2 gives true, 0.0 gives false.
                return toBigDecimal(value).signum() != 0;
            }
            String s = value.toString().trim();
            // Only "true" in any case and "1" count as true; "yes" gives false.
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (target == java.sql.Date.class) {
            // The trip through LocalDate drops the time, so a value at 15:30 becomes that day's
            // midnight in the JVM's default time zone.
            return java.sql.Date.valueOf(new java.sql.Date(toMillis(value)).toLocalDate());
        }
        if (target == Timestamp.class) {
            return new Timestamp(toMillis(value));
        }
        if (target == java.util.Date.class) {
            // Text longer than ten characters (the length of the year-month-day form) is read as a
            // Timestamp; shorter text is read as a date.
            return convert(value, value.toString().trim().length() > 10 ? Timestamp.class : java.sql.Date.class);
        }
        if (target == Clob.class) {
            return new SerialClob(toText(value).toCharArray());
        }
        if (target == Blob.class) {
            // Byte arrays are kept as they are; any other value is stored as the UTF-8 bytes of
            // its text form.
            byte[] b = value instanceof byte[] ? (byte[]) value : toText(value).getBytes(StandardCharsets.UTF_8);
            return new SerialBlob(b);
        }
        // Thrown inside convertObject's try and passed on unchanged.
        throw new TorravioException("CNV002", "CONVERSION A {0} NO SOPORTADA", target.getName());
    }

    private static String toText(Object value) throws Exception {
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 gives "1000".
            return ((BigDecimal) value).toPlainString();
        }
        // Only a plain java.util.Date is reformatted, in Timestamp text form; the two SQL subtypes
        // keep their own toString.
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime()).toString();
        }
        if (value instanceof Clob) {
            Clob c = (Clob) value;
            // Clob positions start at 1, and the length is cast to int.
            return c.getSubString(1, (int) c.length());
        }
        if (value instanceof Reader) {
            StringBuilder sb = new StringBuilder();
            int ch;
            // Reads the reader to its end without closing it.
            while ((ch = ((Reader) value).read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString();
        }
        return value.toString();
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            // valueOf(double) goes through the double's shortest decimal text, so 0.1 gives 0.1
            // and not its binary expansion.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            // Other numbers go through longValue.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Non-numeric text throws NumberFormatException here, which convertObject wraps as CNV001.
        return new BigDecimal(value.toString().trim());
    }

    private static long toMillis(Object value) throws ParseException {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value instanceof Number) {
            // Numbers are taken as epoch milliseconds.
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        for (String p : DATE_PATTERNS) {
            // A new formatter is built for each attempt. Non-lenient parsing rejects out-of-range
            // fields, such as day 32.
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date d = f.parse(s, pos);
            // A pattern matches when it reads the text up to its end or up to a fraction of a second
            if (d != null && (pos.getIndex() == s.length() || s.charAt(pos.getIndex()) == '.')) {
                // The parse stopped at a fraction, so the whole text is read again by
                // Timestamp.valueOf to keep it. That method reads only the year-first form.
                if (pos.getIndex() < s.length()) {
                    return Timestamp.valueOf(s).getTime();
                }
                return d.getTime();
            }
        }
        // No pattern matched the text.
        throw new ParseException(s, 0);
    }

    /** The getter of the property (getX or isX), matched without regard to case. */
    public static Method getBeanGetterMethod(Object bean, String attribute) throws Exception {
        // The first method in getMethods order that matches either prefix wins.
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + attribute)
                    || m.getName().equalsIgnoreCase("is" + attribute))) {
                return m;
            }
        }
        throw new NoSuchMethodException(bean.getClass().getName() + ".get" + attribute);
    }

    /** Sets the property through its setter, converting the value to the setter's type. */
    public static void setBeanAttributeValue(Object bean, String attribute, Object value) throws Exception {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + attribute)) {
                Class<?> type = m.getParameterTypes()[0];
                // Primitive setters get the value unconverted, so it must already be the matching
                // wrapper type, or invoke throws.
                m.invoke(bean, type.isPrimitive() ? value : convertObject(value, type));
                return;
            }
        }
        throw new NoSuchMethodException(bean.getClass().getName() + ".set" + attribute);
    }
}
