// Part of the ERP back-end replacement: classes, attendance and reservations.
package com.lornedor.erp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClassesApi {

	private final ErpServer server;

	ClassesApi(ErpServer server) {
		this.server = server;
	}

	/** Gives each seeded lesson its date ("yyyyMMdd"), counted in days from today. */
	void reset() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		for (JsonElement e : server.data.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, lesson.get("day").getAsInt());
			lesson.addProperty("date", format.format(day.getTime()));
		}
	}
}
