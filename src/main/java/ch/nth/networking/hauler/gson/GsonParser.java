package ch.nth.networking.hauler.gson;

import ch.nth.networking.hauler.Parser;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * A {@link Parser} which deserializes entity bodies to Java objects using a {@link Gson} instance.
 * <ul>
 * <li>Entity bodies are converted using {@link Gson#fromJson(Reader, Type)} or
 * {@link Gson#fromJson(Reader, Class)}.</li>
 * </ul>
 */
public class GsonParser<T>
    implements Parser<T> {

  /**
   * Create an instance using {@code type} and a new {@link Gson}.
   *
   * @param type Java {@link Type} for the body.
   */
  public static <T> GsonParser<T> create(Type type) {
    // Builds with default Gson settings; use the overload taking a Gson to get custom adapters or
    // naming policies.
    return new GsonParser<>(type, new Gson());
  }

  /**
   * A Type, for example one from Gson's TypeToken, keeps generic arguments such as List<Foo> that
   * a Class cannot carry.
   */
  public static <T> GsonParser<T> create(Type type, Gson gson) {
    return new GsonParser<>(type, gson);
  }

  public static <T> GsonParser<T> create(Class<T> clazz) {
    return new GsonParser<>(clazz, new Gson());
  }

  public static <T> GsonParser<T> create(Class<T> clazz, Gson gson) {
    return new GsonParser<>(clazz, gson);
  }

  private final Type mType;
  private final Class<T> mClazz;
  private final Gson mGson;

  /**
   * Exactly one of mType and mClazz is non-null after either constructor; parse relies on that to
   * choose the fromJson overload.
   */
  private GsonParser(Type type, Gson gson) {
    if (type == null) {
      throw new IllegalArgumentException("type == null");
    }
    if (gson == null) {
      throw new IllegalArgumentException("gson == null");
    }

    mType = type;
    mClazz = null;
    mGson = gson;
  }

  private GsonParser(Class<T> clazz, Gson gson) {
    if (clazz == null) {
      throw new IllegalArgumentException("clazz == null");
    }
    if (gson == null) {
      throw new IllegalArgumentException("gson == null");
    }

    mType = null;
    mClazz = clazz;
    mGson = gson;
  }

  @Override
  public T parse(InputStream input)
      throws Exception {

    if (mType != null) {
      // The reader uses the platform default charset, and the stream is left open for the caller.
      return mGson.fromJson(new InputStreamReader(input), mType);
    }
    return mGson.fromJson(new InputStreamReader(input), mClazz);
  }
}
