/*
 * String identifiers for the supported database types, kept as constants so callers share one
 * spelling.
 */
package monitor.common;

/* Data Base Types */
public class CmonConstants
{
  public static final String DB_TYPE_MSSQL     = "mssql";
  public static final String DB_TYPE_POSTGRES  = "postgresql";
  public static final String DB_TYPE_MYSQL     = "mysql";
  public static final String DB_TYPE_ORACLE    = "oracle";
  public static final String DB_TYPE_DB2       = "ibmdb2";
}
