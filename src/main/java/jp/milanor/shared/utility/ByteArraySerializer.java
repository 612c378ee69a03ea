/*
 * A Jackson serializer that writes a byte array as Base64 text instead of a JSON number array.
 */
package jp.milanor.shared.utility;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/*
 * byte配列をBase64で書き出す（ByteArrayDeserializerで読み戻す）
 */
public class ByteArraySerializer extends JsonSerializer<byte[]> {

    @Override
    public void serialize(byte[] value, JsonGenerator jsonGenerator,
            SerializerProvider provider) throws IOException {
        // writeBinary encodes with the generator's default Base64 variant, so the reader must
        // decode with that same variant.
        jsonGenerator.writeBinary(value);
    }

}
