/*
 * Holds a reservation response: errno and error, plus a data part carrying the service id, the
 * item id and a list of ReserveInfo cards.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class ReserveResultInfo extends BaseInfo {
    public int errno;
    public String error;
    public ReserveResultData data;

    public class ReserveResultData {
        public String service_id;
        public String item_id;
        public List<ReserveInfo.Card> cards;
    }
}
