package com.rentavik.lib.util.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.RequestData;

import java.util.List;

/**
 * Gives the JSON processor of the library, backed by Gson. Beans map by field name.
 */
public final class JsonProcessorFactory {

    private JsonProcessorFactory() {
    }

    public static IJsonProcessor getCurrentJsonProcessor() {
        return new GsonProcessor();
    }

    private static final class GsonProcessor implements IJsonProcessor {

        /** The request keeps a reference back to its RequestData, which must not be written. */
        private final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(final FieldAttributes f) {
                return f.getDeclaredClass() == RequestData.class;
            }

            @Override
            public boolean shouldSkipClass(final Class<?> clazz) {
                return false;
            }
        }).create();

        @Override
        public Object fromJson(final String json, final Class classOfT) {
            return mGson.fromJson(json, classOfT);
        }

        @Override
        public ResponseObject fromJson(final String json) {
            return mGson.fromJson(json, ResponseObject.class);
        }

        @Override
        public List fromJsonToListOfStrings(final String json) {
            return mGson.fromJson(json, new TypeToken<List<String>>() { }.getType());
        }

        @Override
        public String toJson(final Object object) {
            return mGson.toJson(object);
        }
    }
}
