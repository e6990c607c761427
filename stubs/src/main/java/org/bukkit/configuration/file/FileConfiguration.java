// Stand-in of the Paper server's YAML configuration, not the server: dotted paths over a snakeyaml tree, UTF-8.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    public void load(Path file) {
        try {
            this.root = stringKeys(new Yaml().load(Files.readString(file)));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public void save(Path file) {
        try {
            Files.writeString(file, new Yaml().dump(this.root));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** YAML reads a key such as 60 as a number, and paths are strings. */
    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> inner ? stringKeys(inner) : value));
        return result;
    }

    private Object get(String path) {
        Object node = this.root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = this.root;
        for (int i = 0; i < parts.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(parts[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored as a null entry, which get then reads as missing; Bukkit's set
        // with null removes the key instead.
        node.put(parts[parts.length - 1], value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null ? fallback : String.valueOf(value);
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public List<Integer> getIntegerList(String path) {
        // A non-number entry throws ClassCastException here; Bukkit parses numeric strings and
        // skips other entries.
        return get(path) instanceof List<?> list ? list.stream().map(value -> ((Number) value).intValue()).toList() : List.of();
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
