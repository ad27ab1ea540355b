package com.torravio.common;

/** Field names the framework itself puts in a record: row version and history expiry. */
public enum KnownCommonFields {
    FHASTA,
    VERSIONCONTROL
}
