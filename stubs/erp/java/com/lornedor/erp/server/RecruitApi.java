// Part of the ERP back-end replacement: jobs, résumés, job posting and uploads.
package com.lornedor.erp.server;

public class RecruitApi {

	private final ErpServer server;

	RecruitApi(ErpServer server) {
		this.server = server;
	}

	void reset() {
	}
}
