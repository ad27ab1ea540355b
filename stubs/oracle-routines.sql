-- H2 aliases standing in for the bank's Oracle routines (code in stubs/OracleRoutines.java).
-- A schema named like the PL/SQL package holds its functions.
CREATE ALIAS IF NOT EXISTS FNCFHASTA FOR "OracleRoutines.fncfhasta";
-- fncfhasta written without parentheses ("fhasta = fncfhasta") reads this constant
CREATE CONSTANT IF NOT EXISTS FNCFHASTA VALUE TIMESTAMP '2999-12-31 00:00:00';
CREATE SCHEMA IF NOT EXISTS PCKSTRINGFUNCTIONS;
CREATE ALIAS IF NOT EXISTS PCKSTRINGFUNCTIONS.FPORCENTAJECOINCIDENCIA FOR "OracleRoutines.porcentajeCoincidencia";
CREATE ALIAS IF NOT EXISTS CONTAINS FOR "OracleRoutines.contains";
CREATE SCHEMA IF NOT EXISTS PKG_INTEGRACION_SIFCO;
CREATE ALIAS IF NOT EXISTS PKG_INTEGRACION_SIFCO.FN_VERIFICA_CLIENTE FOR "OracleRoutines.verificaCliente";
-- Oracle's LENGTH returns a NUMBER (n/length(col) keeps its decimals); the database URL needs BUILTIN_ALIAS_OVERRIDE=TRUE to reopen
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE ALIAS IF NOT EXISTS LENGTH FOR "OracleRoutines.length";
