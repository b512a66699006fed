/*
 * Mutable paging pair of a start position and a wanted count, both defaulting to zero.
 */
package com.seldavo.httpmsg;

public class HReqTag
{
	public int pos;
	public int wantcount;
	
	public HReqTag(){
		pos = 0;
		wantcount = 0;
	}
	
	public HReqTag(int pos, int wantcount){
		this.pos = pos;
		this.wantcount = wantcount;
	}
}
