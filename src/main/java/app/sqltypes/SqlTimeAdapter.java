/*
 * Gson adapter that writes java.sql.Time as 12-hour text in the pattern "hh:mm:ss a" and parses it
 * back, with JSON null mapped to a Java null both ways. Its constructor is private, so FACTORY is
 * the only source of instances and creates one per matching create call.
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
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SqlTimeAdapter extends TypeAdapter<Time> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Only the exact raw type java.sql.Time matches; for any other type null is returned, so
      // Gson keeps searching.
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
    }
  };

  /**
   * The a field is the AM/PM marker; without it, hh alone cannot separate morning from afternoon.
   * The shared formatter is used only under synchronized(this).
   */
  private final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeAdapter() {
  }

  @Override public Time read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    String s = in.nextString();
    try {
      synchronized (this) {
        Date date = format.parse(s);
        // Text holds no date part, so SimpleDateFormat fills in the epoch day; only the resulting
        // milliseconds go into the Time.
        return new Time(date.getTime());
      }
    } catch (ParseException e) {
      // Names the failing text and reader path, keeping the ParseException as the cause.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path "
          + in.getPreviousPath(), e);
    }
  }

  @Override public void write(JsonWriter out, Time value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    String timeFormatAsString;
    synchronized (this) {
      timeFormatAsString = format.format(value);
    }
    out.value(timeFormatAsString);
  }
}
