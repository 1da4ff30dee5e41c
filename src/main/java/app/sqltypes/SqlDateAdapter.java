/*
 * Gson adapter that writes java.sql.Date as text in the pattern "MMM d, yyyy" and parses it back,
 * mapping JSON null to a Java null in both directions. The constructor is private, so instances
 * come only from FACTORY, which makes a new adapter on each matching create call.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends TypeAdapter<Date> {
  /**
   * Matches only the exact raw type java.sql.Date, so subclasses are not served; any other type
   * gets null, which lets Gson try its other factories.
   */
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
    }
  };

  /**
   * SimpleDateFormat keeps mutable state between calls, so every parse and format below runs
   * inside synchronized(this); the pattern uses the default locale and time zone.
   */
  private final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateAdapter() {
  }

  @Override public java.sql.Date read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    String s = in.nextString();
    try {
      synchronized (this) {
        // Only the parsed millisecond value is kept, wrapped in a new java.sql.Date.
        java.util.Date utilDate = format.parse(s);
        return new java.sql.Date(utilDate.getTime());
      }
    } catch (ParseException e) {
      // The message carries the rejected text and the reader path so the bad field can be found;
      // the ParseException stays attached as the cause.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path "
          + in.getPreviousPath(), e);
    }
  }

  @Override public void write(JsonWriter out, java.sql.Date value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    String dateFormatAsString;
    synchronized (this) {
      dateFormatAsString = format.format(value);
    }
    out.value(dateFormatAsString);
  }
}
