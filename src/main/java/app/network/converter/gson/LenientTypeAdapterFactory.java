/*
 * Wraps the adapter of every type except JsonElement types. Reading first takes the whole value as
 * a tree and then converts it, and a conversion failure gives null; writing is passed straight
 * through.
 */
package app.network.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A value whose json does not fit its field (for example "" or [] where an object is expected)
 * becomes null instead of failing the whole reply.
 */
public class LenientTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null leaves JsonElement types to Gson's own adapter, which elementAdapter
        // below uses to read the raw tree.
        if (JsonElement.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapper gets the next adapter in line
        // instead of wrapping itself without end.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole value is read before conversion, so even when conversion fails the
                // reader already sits after it and the rest of the reply goes on; json that is not
                // well formed still throws here.
                JsonElement tree = elementAdapter.read(in);
                try {
                    return delegate.fromJsonTree(tree);
                } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                    // For example "" where an object is expected fails in the delegate and becomes
                    // null, and only that field is affected.
                    return null;
                }
            }
        };
    }
}
