// Stand-in for Minecraft's CompoundTag: named strings, ints, int arrays and nested tags. Its file form is the
// stand-in's own JSON, not NBT.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    /**
     * This stub stores a copy, while Minecraft keeps the caller's array, so later writes to that
     * array show in the tag.
     */
    public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }
    public void put(String key, CompoundTag value) { values.put(key, value); }
    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> getAllKeys() { return values.keySet(); }

    /** A missing key, or one holding another kind of value, reads as the empty value. */
    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }
    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }
    /**
     * This stub returns a copy, while Minecraft hands back the array the tag holds, so writes to
     * the result change the tag.
     */
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] value ? value.clone() : new int[0]; }
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public CompoundTag copy() {
        return new CompoundTag().merge(this);
    }

    /** Copies the other tag's values in; nested tags found in both are merged. */
    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((key, value) -> values.put(key, switch (value) {
            case CompoundTag tag -> values.get(key) instanceof CompoundTag mine ? mine.merge(tag) : tag.copy();
            case int[] array -> array.clone();
            default -> value;
        }));
        return this;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, switch (value) {
            case CompoundTag tag -> tag.toJson();
            case int[] array -> {
                JsonArray list = new JsonArray();
                for (int number : array) list.add(number);
                yield list;
            }
            case Integer number -> new JsonPrimitive(number);
            default -> new JsonPrimitive((String) value);
        }));
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        json.entrySet().forEach(entry -> {
            var value = entry.getValue();
            if (value.isJsonObject()) tag.put(entry.getKey(), fromJson(value.getAsJsonObject()));
            else if (value.isJsonArray()) tag.values.put(entry.getKey(), value.getAsJsonArray().asList().stream()
                    .mapToInt(number -> number.getAsInt()).toArray());
            else if (value.getAsJsonPrimitive().isString()) tag.putString(entry.getKey(), value.getAsString());
            else tag.putInt(entry.getKey(), value.getAsInt());
        });
        return tag;
    }
}
