package com.quadevan.libary.util.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that create a new Gson instance on every call.
 */
public class GsonUtil {

	public static <T> T BeanFormToJson(String json,Class<T> cla) {
		Gson gson = new Gson();
		return gson.fromJson(json,cla);
	} 

	public static  String JsonFormToBean(Object ob) {
		Gson gson = new Gson();
		return gson.toJson(ob);
	}

	
	/**
	 * Parses json as a JSON array and converts each element to cla. Any failure, including input
	 * that is not an array, is logged and yields the items parsed so far, often an empty list. The
	 * method never returns null.
	 */
	public static <T> List<T> gsonToList(String json, Class<T> cla) {
		List<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(json).getAsJsonArray();
			for (JsonElement element : array) {
				list.add(gson.fromJson(element, cla));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
