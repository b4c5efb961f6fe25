/*
 * Jackson serializer that writes any value it is given as an empty JSON string.
 */
package com.brirenia.MVP.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class NullObjectSerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object value, JsonGenerator generator, SerializerProvider provider)
            throws IOException {
        // The value is ignored, so every property using this serializer comes out as "".
        generator.writeString("");
    }
}
