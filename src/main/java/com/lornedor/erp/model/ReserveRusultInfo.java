package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class ReserveRusultInfo extends BaseInfo {
    public int errno;
    public String error;
    public ReserveRusulData data;

    public class ReserveRusulData {
        public String service_id;
        public String item_id;
        public List<ReserveInfo.Card> cards;
    }
}
