/*
 * Empty final subclass of androidx.activity.result.b_2 that declares no fields, constructors or
 * methods.
 */
package app.sqltypes;

final class SqlTypeAdapters$ResultShell extends androidx.activity.result.b_2 {
}
