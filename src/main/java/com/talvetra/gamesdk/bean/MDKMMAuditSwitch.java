/*
 * Groups three integer switches and an array of MDKToken values in a serializable holder; all
 * accessors assign or return directly.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.activity.MDKToken;

import java.io.Serializable;

/**
 * The audit switch.
 */
public class MDKMMAuditSwitch implements Serializable {

	private static final long serialVersionUID = 1738271649002847294L;

	private int editState;
	
	private int discussState;
	
	private int bigr;
	
	/**
	 * Serializing an instance also writes this array, so writeObject throws
	 * NotSerializableException if a non-null element is not serializable. The setter keeps the
	 * caller's array rather than a copy.
	 */
	private MDKToken[] others;

	public int getEditState() {
		return editState;
	}

	public void setEditState(int editState) {
		this.editState = editState;
	}

	public int getDiscussState() {
		return discussState;
	}

	public void setDiscussState(int discussState) {
		this.discussState = discussState;
	}

	public int getBigr() {
		return bigr;
	}

	public void setBigr(int bigr) {
		this.bigr = bigr;
	}

	public void setOthers(MDKToken[] others) {
        this.others = others;
    }

    public MDKToken[] getOthers() {
        return this.others;
    }
}
