// Part of the ERP back-end replacement: classes, attendance and reservations.
package com.lornedor.erp.server;

public class ClassesApi {

	private final ErpServer server;

	ClassesApi(ErpServer server) {
		this.server = server;
	}

	void reset() {
	}
}
