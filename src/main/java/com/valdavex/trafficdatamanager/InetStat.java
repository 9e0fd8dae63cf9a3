/*
 * Holds total, mobile and wifi byte counts for one time slot, together with that slot's display
 * label.
 */
package com.valdavex.trafficdatamanager;

public class InetStat {
	private long total;
	private long mobile;
	private long wifi;
	private String date;
	public InetStat(long total, long mobile, long wifi, String date){
		this.total = total;
		this.mobile = mobile;
		this.wifi = wifi;
		this.date = date;
	}
	public long getTotal() {
		return total;
	}
	public long getMobile() {
		return mobile;
	}
	public long getWifi() {
		return wifi;
	}
	public String getDate() {
		return date;
	}
}
