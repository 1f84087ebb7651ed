/*
 * Bundles a bid's competitive information with a list of bidding units and a list of tenders. They
 * can be set together through the constructor or separately through setters. The lists are
 * assigned, not copied, so they remain the caller's own objects.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 
 * @类描述：投标信息
 * 
 */
public class InfoMsg {

    /** 竞标信息 */
    private BidCompetitive competitive;

    /** 竞标公司 */
    public List<BidUnits> units;

    /**
     * tenders is private and reached only through its accessors, whereas units above is public and
     * can also be read or replaced directly.
     */
    private List<BidTenders> tenders;

    public InfoMsg() {
        super();
    }

    public InfoMsg(BidCompetitive competitive, List<BidUnits> units, List<BidTenders> tenders) {
        super();
        this.competitive = competitive;
        this.units = units;
        this.tenders = tenders;
    }

    public List<BidTenders> getTenders() {
        return tenders;
    }

    public void setTenders(List<BidTenders> tenders) {
        this.tenders = tenders;
    }

    public BidCompetitive getCompetitive() {
        return competitive;
    }

    public void setCompetitive(BidCompetitive competitive) {
        this.competitive = competitive;
    }

    public List<BidUnits> getUnits() {
        return units;
    }

    public void setUnits(List<BidUnits> units) {
        this.units = units;
    }

    @Override
    public String toString() {
        return "InfoMsg [competitive=" + competitive + ", units=" + units + ", tenders=" + tenders + "]";
    }

}
