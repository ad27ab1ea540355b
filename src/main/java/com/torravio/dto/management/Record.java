/*
 * A row stored as an insertion-ordered map from field name to Field, plus an optional position
 * number. Table.addRecord fills in the number when it is missing. Adding a field whose name
 * already exists replaces it in place, so each name appears at most once and keeps its first
 * position.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torravio.util.Clonador;

/** One row of a Table: fields by name, and its 0-based position. */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public Record() {
    }

    public Record(Integer number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Field findFieldByName(String name) {
        return fields.get(name);
    }

    public Field findFieldByNameCreate(String name) {
        // An empty field is created and stored on the first lookup, so later reads of the same
        // name find it instead of null.
        Field f = fields.get(name);
        if (f == null) {
            f = new Field(name, null);
            fields.put(name, f);
        }
        return f;
    }

    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public Collection<Field> getFields() {
        // A live view of the map: a removal through it removes the field from the record.
        return fields.values();
    }

    public Record cloneMe() {
        return (Record) Clonador.clonar(this);
    }
}
