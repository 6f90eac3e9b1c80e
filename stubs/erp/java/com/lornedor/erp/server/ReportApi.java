// Part of the ERP back-end replacement: the report screens' data.
package com.lornedor.erp.server;

public class ReportApi {

	private final ErpServer server;

	ReportApi(ErpServer server) {
		this.server = server;
	}

	void reset() {
	}
}
