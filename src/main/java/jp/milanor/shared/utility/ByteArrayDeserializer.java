/*
 * Lets Jackson read a JSON value into a byte array by handing the current token to the parser's
 * binary reader.
 */
package jp.milanor.shared.utility;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ByteArrayDeserializer extends JsonDeserializer<byte[]> {

    @Override
    public byte[] deserialize(JsonParser jsonParser,
            DeserializationContext context) throws IOException,
            JsonProcessingException {
        // A Base64 string is decoded with Jackson's default Base64 variant, while an embedded
        // binary token is returned as is.
        return jsonParser.getBinaryValue();
    }

}
