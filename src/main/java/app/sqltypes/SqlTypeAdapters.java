/*
 * Checks once, during static initialization, whether java.sql.Date can be loaded, then exposes
 * this package's three adapter factories or sets all three to null. Callers must check a factory
 * for null before registering it with Gson.
 */
package app.sqltypes;

import com.google.gson.TypeAdapterFactory;

/**
 * Type adapter factories for the java.sql date/time types; the factories are null when
 * java.sql.Date is not available.
 */
public final class SqlTypeAdapters {
  public static final boolean HAS_SQL_DATE;

  static {
    boolean hasSqlDate;
    try {
      // Only a ClassNotFoundException from this load makes HAS_SQL_DATE false.
      Class.forName("java.sql.Date");
      hasSqlDate = true;
    } catch (ClassNotFoundException classNotFoundException) {
      hasSqlDate = false;
    }
    HAS_SQL_DATE = hasSqlDate;
  }

  public static TypeAdapterFactory DATE_FACTORY;
  public static TypeAdapterFactory TIME_FACTORY;
  public static TypeAdapterFactory TIMESTAMP_FACTORY;

  static {
    if (HAS_SQL_DATE) {
      DATE_FACTORY = SqlDateAdapter.FACTORY;
      TIME_FACTORY = SqlTimeAdapter.FACTORY;
      TIMESTAMP_FACTORY = SqlTimestampAdapter.FACTORY;
    } else {
      DATE_FACTORY = null;
      TIME_FACTORY = null;
      TIMESTAMP_FACTORY = null;
    }
  }
}
