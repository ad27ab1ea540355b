/*
 * Reads a delimited text file one line at a time and splits each line into fields. The caller
 * builds the parser, optionally sets field names, calls initProcess to open the file, and then
 * loops on next(). Each call to next() replaces the shared current line. After next() returns
 * true, readLine or readLineByName parses that line with opencsv's CSVParser, using the configured
 * delimiter and quote character. The reader closes itself at end of file or when a read fails, and
 * next() returns false from then on.
 */
package com.torravio.person.maintenance;

import au.com.bytecode.opencsv.CSVParser;

import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelimitedFileParser {
	private final String fileName;
	private final char delimiter;
	private final char quotation;
	private final int numberOfFields;
	private String[] fieldNames;

	private BufferedReader bufferedReader;
	private String line;

	/**
	 * Uses the double quote as the quotation character.
	 */
	public DelimitedFileParser(String fileName, char delimiter, int numberOfFields) {
		this(fileName, delimiter, numberOfFields, '"');
	}

	public DelimitedFileParser(String fileName, char delimiter, int numberOfFields,
			char quotation) {
		this.fileName = fileName;
		this.delimiter = delimiter;
		this.numberOfFields = numberOfFields;
		this.quotation = quotation;
	}

	public void setFieldNames(final String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * Must be called before next(), since until then bufferedReader is null and next() returns
	 * false straight away. A missing file raises a TorravioException with code "1".
	 */
	public void initProcess() throws Exception {
		File file = new File(this.fileName);
		if (!file.exists()) {
			throw new TorravioException("1", "File not found: " + this.fileName, new Object[] {});
		}
		FileInputStream fis = new FileInputStream(file);
		try {
			InputStreamReader isr = new InputStreamReader(fis, FileHelper.getCharset(file));
			this.bufferedReader = new BufferedReader(isr);
			// Marking one character and reading it lets a leading byte order mark U+FEFF be
			// skipped, while reset puts any other first character back so it stays part of the
			// first line.
			this.bufferedReader.mark(1);
			if (this.bufferedReader.read() != '\uFEFF') {
				this.bufferedReader.reset();
			}
		} catch (Exception e) {
			fis.close();
			throw e;
		}
	}

	private void closeReader() {
		try {
			this.bufferedReader.close();
		} catch (IOException ignored) {
			// nothing more can be done with the stream
		}
		this.bufferedReader = null;
	}

	/**
	 * At end of file the reader is closed and set to null, so this and later calls return false
	 * and leave line null.
	 */
	public boolean next() throws Exception {
		if (this.bufferedReader == null) {
			this.line = null;
			return false;
		}
		try {
			this.line = this.bufferedReader.readLine();
		} catch (Exception e) {
			this.closeReader();
			throw e;
		}
		if (this.line == null) {
			this.closeReader();
		}
		return this.line != null;
	}
	
	public List<String> readLinexx() throws Exception {
		List<String> fieldList = new ArrayList<String>();

		if (this.line != null) {
			TorravioLogger.getLogger().debug("line: " + this.line);
			String[] fieldsRead = this.line.split(String.valueOf(this.delimiter));
			fieldList = Arrays.asList(fieldsRead);
		}
        
        CSVParser parser = new CSVParser(this.delimiter, this.quotation);
        parser.parseLine(this.line);
        return fieldList;
	}	
	
	
	/**
	 * Returns an empty list when there is no current line, either before next() or after the end.
	 * CSVParser keeps delimiters inside quoted values, so with ',' the line a,"b,c" gives [a,
	 * b,c].
	 */
	public List<String> readLine() throws Exception {
		List<String> fieldList = new ArrayList<String>();
		if (this.line != null) {
			TorravioLogger.getLogger().debug("line: " + this.line);
	        
	        CSVParser parser = new CSVParser(this.delimiter, this.quotation);
	        String[] fieldsRead = parser.parseLine(this.line);
			fieldList = Arrays.asList(fieldsRead);
		}
		return fieldList;
	}

	public List<String> readLinex() {
		List<String> fieldList = new ArrayList<String>();

		if (this.line != null) {
			TorravioLogger.getLogger().debug("line: " + this.line);

			StringBuilder curField = new StringBuilder("");
			boolean fieldEnd = false;
			for (int curIndex = 0; curIndex < this.line.length(); curIndex++) {
				if (this.line.charAt(curIndex) == this.delimiter && fieldEnd) {
					fieldList.add(curField.toString());
				} else {
					curField.append(this.line.charAt(curIndex));
				}
			}
			String[] fieldsRead = this.line.split(String.valueOf(this.delimiter));
			fieldList = Arrays.asList(fieldsRead);
		}
		return fieldList;
	}

	/**
	 * Throws unless fieldNames holds exactly numberOfFields entries. Each parsed field is stored
	 * under the name at the same position, and a repeated name keeps the later field.
	 */
	public Map<String, String> readLineByName() throws Exception {
		Map<String, String> fieldsByName;
		if ((this.fieldNames == null) || (this.fieldNames.length != this.numberOfFields)) {
			throw new TorravioException("1", "Number of fields does not match field names list",
					new Object[] {});
		} else {
			fieldsByName = new HashMap<String, String>();
			List<String> fieldsRead = this.readLine();
			int nameCounter = 0;
			for (String field : fieldsRead) {
				fieldsByName.put(this.fieldNames[nameCounter], field);
				nameCounter++;
			}
		}
		return fieldsByName;
	}

	/**
	 * The comparison is case-sensitive, so ("NULL","NULL") gives null but ("null","NULL") gives
	 * "null". A null in either argument returns value unchanged.
	 */
	public static String nullIfValue(final String value, final String nullEquivalence) {
		String returnValue = value;
		if ((value != null) && (nullEquivalence != null)
				&& (value.compareTo(nullEquivalence) == 0)) {
			returnValue = null;
		}
		return returnValue;
	}

	/**
	 * Holds the line last read by next(), or null once the file is exhausted.
	 */
	public String getLine() {
		return this.line;
	}
}
