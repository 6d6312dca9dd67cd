/*
 * Builds a gson JsonObject member by member. Each add overload turns its value into a JsonElement
 * and passes it to the first add, which stores it and returns the same builder so calls can be
 * chained.
 */
package com.st.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.vavr.collection.List;
import io.vavr.control.Option;

/**
 * Chainable builder of a gson JsonObject.
 */
public class JsonBuilder {
    /**
     * The object being built, read directly by callers once the chain is done.
     */
    public final JsonObject json = new JsonObject();

    public JsonBuilder add(String name, JsonElement value) {
        json.add(name, value);
        return this;
    }

    public JsonBuilder add(String name, String value) {
        return add(name, new JsonPrimitive(value));
    }

    /**
     * None is written as null.
     */
    public JsonBuilder add(String name, Option<String> value) {
        // Option.none() becomes a JSON null member, so the name is still written.
        return add(name, value.<JsonElement>map(JsonPrimitive::new).getOrElse(JsonNull.INSTANCE));
    }

    public JsonBuilder add(String name, List<String> values) {
        final JsonArray array = new JsonArray();
        // The array keeps the list's order.
        values.forEach(array::add);
        return add(name, array);
    }

    public JsonBuilder add(String name, JsonBuilder value) {
        return add(name, value.json);
    }
}
