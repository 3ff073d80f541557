/*
 * Converts between server JSON and DTOs with Gson. Only @Expose fields are read or written, and
 * static fields are skipped on reading. getResultObject expects an envelope with "root", "success"
 * and "resultCode" and builds a Result from them via getObject. For NimbusFile arrays, getObject
 * parses the JSON a second time with org.json to fill in lastUpdateDate by hand. main only prints
 * a sample UserEvent array as JSON.
 */
package tr.com.galvevo.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.dtos.ResultCode;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.enums.UserEventAction;
import tr.com.galvevo.model.NimbusFile;

public class JsonUtil {
	static Context ctx;

	/**
	 * A missing "root", "success" or "resultCode" key makes get return null, so the following call
	 * throws.
	 */
	public static Result getResultObject(Class<?> resultRootClass, String resultJson) {

		JsonObject jsonResult = getJsonObject(resultJson);
		Object resultRoot = getObject(resultRootClass, jsonResult.get("root")
				.toString());
		boolean success = jsonResult.get("success").getAsBoolean();
		ResultCode resultCode = (ResultCode) getObject(ResultCode.class,
				jsonResult.get("resultCode").toString());

		return new Result(resultRoot, success, resultCode);
	}

	public static Object getObject(Class<? extends Object> dtoClass, String json) {
		Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
				Modifier.STATIC).excludeFieldsWithoutExposeAnnotation()
				.create();
		Object object = null;
		if (dtoClass == NimbusFile[].class) {
			NimbusFile[] nf = (NimbusFile[]) gson.fromJson(json, dtoClass);
			object = nf;
			 Log.d("Json Obj(getObj)", json);
			try {
				JSONArray jsonDizi = new JSONArray(json);
				for (int i = 0; i < jsonDizi.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonDizi.get(i);
					// Array order matches the Gson result, so entry i updates nf[i]. A missing key
					// throws JSONException, which ends the loop with earlier dates already set.
					if (jsonObj.getString("lastUpdateDate") != null) {
						Date date = null;
						SimpleDateFormat df = new SimpleDateFormat(
								"MMM dd, yyyy h:mm:ss a", new Locale("en"));
						try {
							date = df.parse(jsonObj
									.getString("lastUpdateDate"));
						} catch (ParseException e) {
							Log.d("", "Tarih parse hata oluştu.");
						}
						// When the English "MMM dd, yyyy h:mm:ss a" parse fails, date stays null
						// and null is stored.
						nf[i].setLastUpdateDate(date);
					}
				}
			} catch (JSONException e) {
				Log.d("Tanıyamadım.", json);
			}

		} else
			object = gson.fromJson(json, dtoClass);
		return object;
	}

	/**
	 * serializeNulls writes null fields explicitly instead of omitting them.
	 */
	public static String getJson(Object dto) {
		Gson gson = new GsonBuilder().serializeNulls()
				.excludeFieldsWithoutExposeAnnotation().create();
		String str = gson.toJson(dto);
		Log.d("str getJson", str);
		return str;

	}

	public static JsonObject getJsonObject(String jsonStr) {
		JsonParser jParser = new JsonParser();
		return jParser.parse(jsonStr).getAsJsonObject();
	}

	/**
	 * Any parse error, non-object input or missing "success" key is caught, so false is returned.
	 */
	public static boolean isResultSuccess(String resultStr) {
		boolean success = false;
		try {
			JsonObject jsonResult = JsonUtil.getJsonObject(resultStr);
			Log.d("JsonResult : " , jsonResult.toString());
			success = jsonResult.get("success").getAsBoolean();
		} catch (Exception e) {
		}
		return success;
	}
	
	public static void main(String[] args){
		UserEvent[] eList = new UserEvent[3];
		
		eList[0] = new UserEvent();
		eList[0].setAction(UserEventAction.COPY_FILE);
		eList[0].setEventDate(new Date());
		eList[0].setFileName("hebele.txt");
		
		eList[1] = new UserEvent();
		eList[1].setAction(UserEventAction.RENAME_FILE);
		eList[1].setEventDate(new Date());
		eList[1].setFileName("gubele.txt");
		
		eList[2] = new UserEvent();
		eList[2].setAction(UserEventAction.DELETE_PERMANENTLY_FILE);
		eList[2].setEventDate(new Date());
		eList[2].setFileName("deneme.txt");
		
		String json = JsonUtil.getJson(eList);
		System.out.println(json);
	}

}
