/*
 * Declares a fixed set of seven data type constants without behavior.
 */
package com.valbetor.governor.data;

public enum DbJdbcDataType {
    DECIMAL, CHAR, STRING, INTEGER, DATE, BLOB, TIMESTAMP
}
