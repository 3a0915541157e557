// Stand-in for DataFixerUpper's Codec, written for this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.PrimitiveCodec;

import java.util.function.Function;

/**
 * Turns values into JSON and back (DFU works over any format; the host only needs JSON). Bad input
 * throws IllegalArgumentException where DFU would return an error result.
 */
public interface Codec<A> {
    PrimitiveCodec<Float> FLOAT = PrimitiveCodec.of(JsonPrimitive::new, Number::floatValue);
    PrimitiveCodec<Integer> INT = PrimitiveCodec.of(JsonPrimitive::new, Number::intValue);

    /** Host side. */
    JsonElement encodeJson(A value);

    /** Host side. */
    A decodeJson(JsonElement json);

    /** Host side: a codec made of an encoding and a decoding function. */
    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
