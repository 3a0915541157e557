// Stand-in for DataFixerUpper's PrimitiveCodec, written for this mod's calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.util.function.Function;

public interface PrimitiveCodec<A> extends Codec<A> {
    /** Host side: a number codec; anything but a JSON number fails like DFU's "Not a number". */
    static <A extends Number> PrimitiveCodec<A> of(Function<A, JsonElement> encoder, Function<Number, A> decoder) {
        return new PrimitiveCodec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJson(JsonElement json) {
                if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
                    // Throws here, where DFU gives a DataResult error instead.
                    throw new IllegalArgumentException("Not a number: " + json);
                }
                return decoder.apply(json.getAsNumber());
            }
        };
    }
}
