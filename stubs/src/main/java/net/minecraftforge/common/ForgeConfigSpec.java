// Stand-in for Forge's ForgeConfigSpec, written for this mod's calls; backed by night-config TOML files.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.config.IConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private static final Logger LOGGER = LoggerFactory.getLogger("ForgeConfigSpec");

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file; absent entries, bad values and an absent file are written back with defaults. */
    @Override
    public synchronized void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
            boolean existed = Files.exists(file);
            boolean dirty = !existed;
            boolean warn = existed; // a fresh or unreadable file gets its defaults silently
            try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .preserveInsertionOrder().sync().build()) {
                if (existed) {
                    try {
                        config.load();
                    } catch (ParsingException e) {
                        Path backup = file.resolveSibling(file.getFileName() + ".bak");
                        LOGGER.warn("Config file {} is not valid TOML ({}); rewriting it with defaults, old file kept as {}",
                                file, e.getMessage(), backup);
                        Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                        config.clear();
                        warn = false;
                    }
                }
                for (ConfigValue<?> value : values) {
                    Object raw = config.get(value.path);
                    if (!value.accept(raw)) {
                        if (warn) {
                            LOGGER.warn("Config {}: {} {} was corrected to its default, {}", file.getFileName(),
                                    value.key(), raw == null ? "was missing and" : "had the invalid value " + raw + " and",
                                    value.defaultValue);
                        }
                        value.reset();
                        dirty = true;
                    }
                }
            }
            if (dirty) {
                save(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    /** Writes every entry in definition order, with its comment. */
    private void save(Path file) {
        try (CommentedFileConfig out = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            for (ConfigValue<?> value : values) {
                out.set(value.path, value.toFile(value.get()));
                if (value.comment != null) {
                    out.setComment(value.path, value.comment);
                }
            }
            out.save();
        }
    }

    @Override
    public synchronized void unload() {
        values.forEach(value -> value.value = null);
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        /** Turns a file value into T, or null when it has the wrong type or fails validation. */
        private final Function<Object, T> reader;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        /** The loaded value, or the default while the spec is not loaded. */
        @Override
        public T get() {
            // Before load this gives the default; Forge gives the default there only in production
            // and fails a state check in a development environment.
            T current = value;
            return current == null ? defaultValue : current;
        }

        private boolean accept(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            if (read != null) {
                value = read;
            }
            return read != null;
        }

        private void reset() {
            value = defaultValue;
        }

        /** The form written to TOML (enums as their names). */
        private Object toFile(Object v) {
            return v instanceof Enum<?> e ? e.name() : v instanceof List<?> l ? new ArrayList<>(l) : v;
        }

        private String key() {
            return String.join(".", path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, String comment) {
            super(path, def, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            // TOML integers arrive as Integer or Long; fractions are the wrong type.
            super(path, def, comment, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T def, String comment) {
            super(path, def, comment, raw -> Arrays.stream(def.getDeclaringClass().getEnumConstants())
                    .filter(c -> raw == c || raw instanceof String s && c.name().equalsIgnoreCase(s))
                    .findFirst().orElse(null));
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String path) {
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalArgumentException("pop() without a matching push()");
            }
            current.remove(current.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = new String[] { comment };
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(path(path), defaultValue, takeComment("Allowed Values: " + allowed)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // Elements failing the validator are dropped with a warning; a non-list falls back to the default.
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> reader = raw -> {
                if (!(raw instanceof List<?> list)) {
                    return null;
                }
                List<?> kept = list.stream().filter(elementValidator).toList();
                if (kept.size() < list.size()) {
                    LOGGER.warn("Config value {}: ignoring invalid entries {}", path,
                            list.stream().filter(elementValidator.negate()).toList());
                }
                // The filtered list counts as accepted, so the value is not marked dirty and the
                // file keeps its invalid entries; Forge's correction writes the filtered list back
                // to the file.
                return (List<? extends T>) kept;
            };
            return add(new ConfigValue<>(path(path), defaultValue, takeComment(null), reader));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            if (values.stream().anyMatch(v -> v.path.equals(added.path))) {
                throw new IllegalArgumentException("Config key " + added.key() + " defined twice");
            }
            values.add(added);
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        /** The pending comment lines plus an optional hint line; the comment applies to one entry only. */
        private String takeComment(String hint) {
            List<String> lines = new ArrayList<>(Arrays.asList(comment));
            if (hint != null) {
                lines.add(hint);
            }
            comment = new String[0];
            return lines.isEmpty() ? null : lines.stream().map(line -> " " + line).collect(Collectors.joining("\n"));
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }
}
