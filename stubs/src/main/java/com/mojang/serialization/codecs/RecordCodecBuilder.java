// Stand-in for DataFixerUpper's RecordCodecBuilder, written for this mod's calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Part of a record codec: writes its fields of an O into a JSON object and reads an F back. A field
 * gives F = its value; the grouped fields applied to a constructor give F = O.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final BiConsumer<O, JsonObject> encoder;
    private final Function<JsonObject, F> decoder;

    private RecordCodecBuilder(BiConsumer<O, JsonObject> encoder, Function<JsonObject, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** Host side (MapCodec.forGetter): the field, read from the record with getter. */
    public static <O, F> RecordCodecBuilder<O, F> of(MapCodec<F> field, Function<O, F> getter) {
        // DFU's of takes the getter first, then the field.
        return new RecordCodecBuilder<>((value, map) -> field.encodeInto(getter.apply(value), map), field::decodeFrom);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        return Codec.of(value -> {
            JsonObject map = new JsonObject();
            record.encoder.accept(value, map);
            return map;
        }, json -> {
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("Not a map: " + json);
            }
            return record.decoder.apply(json.getAsJsonObject());
        });
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        /**
         * Only the five-field group exists here; DFU's Instance offers group for one to sixteen
         * fields.
         */
        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> values,
                Function<Object[], R> function) {
            List<RecordCodecBuilder<O, ?>> fields = values.stream().<RecordCodecBuilder<O, ?>>map(
                    field -> (RecordCodecBuilder<O, ?>) field).toList();
            // The first field that fails throws and later fields go unread, whereas DFU gathers
            // every field's error in its result.
            return new RecordCodecBuilder<>((value, map) -> fields.forEach(field -> field.encoder.accept(value, map)),
                    map -> function.apply(fields.stream().map(field -> field.decoder.apply(map)).toArray()));
        }
    }
}
