package com.rentavik.lib.util.json;

import com.rentavik.lib.network.ResponseObject;

import java.util.List;

/**
 * JSON reading and writing of the library's beans.
 */
public interface IJsonProcessor {

    Object fromJson(String json, Class classOfT);

    ResponseObject fromJson(String json);

    List fromJsonToListOfStrings(String json);

    String toJson(Object object);
}
