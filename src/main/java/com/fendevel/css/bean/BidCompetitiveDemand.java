/*
 * Holds the counts a bid requires, one int per kind, plus a required level. Values are stored and
 * returned unchanged and are printed by toString. Being Serializable, it can be written out on its
 * own or as part of a serializable holder.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

/**
 * 投标需要的材料
 * 
 */
public class BidCompetitiveDemand implements Serializable {
	private int level;// 需要的资质等级
	private int zly_num;
	private int jd_num;// 监督数量
	private int aq_num;// 安全证
	private int sn_num;// 市内
	private int other_num;// 其他
	private int jl_num;
	private int tj_num;

	/**
	 * This constructor leaves the level and each count at 0.
	 */
	public BidCompetitiveDemand() {
		super();
	}

	/**
	 * Takes the eight values in declaration order with no range checks, so negative counts are
	 * accepted. All eight are ints, so a swapped pair compiles without any warning.
	 */
	public BidCompetitiveDemand(int level, int zly_num, int jd_num, int aq_num,
			int sn_num, int other_num, int jl_num, int tj_num) {
		super();
		this.level = level;
		this.zly_num = zly_num;
		this.jd_num = jd_num;
		this.aq_num = aq_num;
		this.sn_num = sn_num;
		this.other_num = other_num;
		this.jl_num = jl_num;
		this.tj_num = tj_num;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getZly_num() {
		return zly_num;
	}

	public void setZly_num(int zly_num) {
		this.zly_num = zly_num;
	}

	public int getJd_num() {
		return jd_num;
	}

	public void setJd_num(int jd_num) {
		this.jd_num = jd_num;
	}

	public int getAq_num() {
		return aq_num;
	}

	public void setAq_num(int aq_num) {
		this.aq_num = aq_num;
	}

	public int getSn_num() {
		return sn_num;
	}

	public void setSn_num(int sn_num) {
		this.sn_num = sn_num;
	}

	public int getOther_num() {
		return other_num;
	}

	public void setOther_num(int other_num) {
		this.other_num = other_num;
	}

	public int getJl_num() {
		return jl_num;
	}

	public void setJl_num(int jl_num) {
		this.jl_num = jl_num;
	}

	public int getTj_num() {
		return tj_num;
	}

	public void setTj_num(int tj_num) {
		this.tj_num = tj_num;
	}

	/**
	 * Prints the level and then each count; for example, level=2 and zly_num=1 give
	 * "BidCompetitiveDemand [level=2, zly_num=1, ...]". BidCompetitive.toString embeds this text.
	 */
	@Override
	public String toString() {
		return "BidCompetitiveDemand [level=" + level + ", zly_num=" + zly_num
				+ ", jd_num=" + jd_num + ", aq_num=" + aq_num + ", sn_num="
				+ sn_num + ", other_num=" + other_num + ", jl_num=" + jl_num
				+ ", tj_num=" + tj_num + "]";
	}

}
