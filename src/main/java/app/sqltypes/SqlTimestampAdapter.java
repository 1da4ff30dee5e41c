/*
 * Gson adapter for java.sql.Timestamp that delegates to the adapter the same Gson holds for
 * java.util.Date, so text form and null handling follow that adapter. Reading converts the
 * delegate's result to a Timestamp by its millisecond value.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

final class SqlTimestampAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      if (typeToken.getRawType() == Timestamp.class) {
        // Looked up from the Gson passed to create, so a custom java.util.Date adapter registered
        // on it is used here too.
        TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(TypeToken.get(Date.class));
        return (TypeAdapter<T>) new SqlTimestampAdapter(dateTypeAdapter);
      }
      return null;
    }
  };

  private final TypeAdapter<Date> dateAdapter;

  SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
    this.dateAdapter = dateAdapter;
  }

  @Override public Timestamp read(JsonReader in) throws IOException {
    Date date = dateAdapter.read(in);
    // A null from the delegate stays null; otherwise its milliseconds become the Timestamp.
    return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override public void write(JsonWriter out, Timestamp value) throws IOException {
    // A Timestamp is a java.util.Date, so it is handed to the delegate without conversion.
    dateAdapter.write(out, value);
  }
}
