/*
 * Paged reservation list reply: errno and error report the outcome, data.list holds class entries
 * and data.pages holds paging numbers.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class ReserveInfo extends BaseInfo {
    public int errno;
    public String error;
    public ListData data;

    public class ListData {
        public List<ClassData> list;
        public PagesInfo pages;
    }

    /**
     * Two paging counters, page and pages, both plain ints.
     */
    public class PagesInfo {
        public int page;
        public int pages;
    }

    /**
     * Every field is a string, including dates, times and counts such as tolesson; each entry
     * carries its own list of cards.
     */
    public class ClassData {
        public String card_id;
        public String site;
        public String item_date;
        public String subject;
        public String organ_name;
        public String service_id;
        public String classroom;
        public String item_begine;
        public String item_finish;
        public String teacher;
        public String week;
        public String branch_id;
        public String cardname;
        public String tolesson;
        public String useto;
        public String item_id;
        public List<Card> cards;
    }

    /**
     * One card attached to a class entry; its dates, usage and class counts are also strings.
     */
    public class Card {
        public String subject;
        public String card_id;
        public String cardtype;
        public String enddate;
        public String usetime;
        public String classnum;
        public String crm_id;
        public String msg;
    }
}
