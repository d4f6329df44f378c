/*
 * One row of the LOCAL table; a new instance holds fixed defaults used as a fallback.
 */
package com.kd.SmartTok.sqlite;

public class Local {

	public int seq;
	
	public String region;
	
	public String state;
	
	public String city;
	
	public Local() {
		seq = 1;
		region = "10000";
		state = "서울";
		city = "서울";
	}
}
