/*
 * Lazily builds one default-configured Gson on first request and returns that same instance to
 * every later caller.
 */
package exam;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
	private static Gson lGson;

	private GsonFactory() {

	}

	public static Gson getGsonInstance() {
		if (lGson == null) {
			lGson = new GsonBuilder().create();
		}

		return lGson;
	}
}
