// Stand-in for DataFixerUpper's MapCodec, written for this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** One named field of a JSON object. */
public record MapCodec<A>(String name, Codec<A> codec) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this, getter);
    }

    /** Host side: writes value as this field of map. */
    public void encodeInto(A value, JsonObject map) {
        map.add(name, codec.encodeJson(value));
    }

    /** Host side: reads this field of map; a missing one is an error, as in DFU. */
    public A decodeFrom(JsonObject map) {
        JsonElement value = map.get(name);
        if (value == null) {
            // Throws here, where DFU returns this as a DataResult error.
            throw new IllegalArgumentException("No key " + name + " in " + map);
        }
        return codec.decodeJson(value);
    }
}
