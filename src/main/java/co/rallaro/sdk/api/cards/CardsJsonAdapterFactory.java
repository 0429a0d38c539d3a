/*
 * Turns JSON objects into Card instances by reading their "schema" field and handing the value to
 * the Moshi adapter of the type registered for that schema. A Builder collects schema-to-type
 * pairs and passes its map to the factory, and every adapter the factory creates uses that map.
 * create answers only for Card itself or its supertypes other than Object. Requests for the
 * concrete registered types therefore fall through to other factories, which lets buildFromType
 * fetch them without coming back here. Writing goes through the adapter for the card's runtime
 * class.
 */
package co.rallaro.sdk.api.cards;

import android.annotation.SuppressLint;

import co.rallaro.sdk.api.Card;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Generates {@link JsonAdapter} instances for any implemented subclass of {@link Card}.
 *
 * <p> A card schema and its type must be registered in order to use this. Registration can be done
 * with {@link Builder#addSchema(String, Type)}.
 */
@SuppressLint("UncheckedCast")
public class CardsJsonAdapterFactory implements JsonAdapter.Factory {

  /** Builds a {@link CardsJsonAdapterFactory}. */
  public static class Builder {

    /**
     * Maps a schema name to its concrete type; adding the same schema twice keeps the last type.
     * The map is handed to the factory as is, so schemas added to this builder after build are
     * seen by that factory too.
     */
    private final HashMap<String, Type> schemaTypes = new HashMap<>();

    public Builder addSchema(String schema, Type type) {
      schemaTypes.put(schema, type);
      return this;
    }

    public CardsJsonAdapterFactory build() {
      return new CardsJsonAdapterFactory(schemaTypes);
    }
  }

  private final HashMap<String, Type> registeredSchemaTypes;

  private CardsJsonAdapterFactory(HashMap<String, Type> registeredSchemaTypes) {
    this.registeredSchemaTypes = registeredSchemaTypes;
  }

  @Override
  public JsonAdapter<Card> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
    Class<?> rawType = Types.getRawType(type);

    if (!rawType.isAssignableFrom(Card.class) || rawType.isAssignableFrom(Object.class)) {
      // Not a Card or it's generic Object, leave it to other factories
      return null;
    }

    return new JsonAdapter<Card>() {

      // Logs and returns null when the schema has no registered type, so an unknown card decodes
      // to null instead of throwing.
      private Card buildFromSchema(String schema, Map<String, Object> json) {
        Type cardType = registeredSchemaTypes.get(schema);

        if (cardType == null) {
          Timber.e(new JsonDataException(
              "Can not parse the cards data. There is no registered type for the schema '"
                  + schema + "'. Please register one when building the type adapter."));
          return null;
        }

        return buildFromType(cardType, json);
      }

      private Card buildFromType(Type type, Map<String, Object> json) {
        JsonAdapter<Card> cardJsonAdapter = moshi.adapter(type);
        return cardJsonAdapter.fromJsonValue(json);
      }

      @Override
      public Card fromJson(JsonReader reader) throws IOException {
        // Reads the whole value into plain maps and lists so the schema can be checked before an
        // adapter is chosen; the cast expects a JSON object.
        Map<String, Object> json = (Map<String, Object>) reader.readJsonValue();

        if (json.get("schema") != null) {
          return buildFromSchema((String) json.get("schema"), json);
        }

        Timber.e(new JsonDataException(
            "Can not parse the cards data. The json does not contain a Card schema."
                + " Response: " + json.toString()));

        return null;
      }

      @Override
      public void toJson(JsonWriter writer, Card card) throws IOException {
        moshi.<Card>adapter((Type) card.getClass()).toJson(writer, card);
      }
    };
  }
}
