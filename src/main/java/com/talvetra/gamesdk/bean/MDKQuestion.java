/*
 * Holds a question's id, title and tag as three mutable strings, all null until set; accessors
 * store and return values without checks or conversion.
 */
package com.talvetra.gamesdk.bean;

public class MDKQuestion {

    private String id = null;
    private String title = null;
    private String tag = null;

    public void setId (String id) {
        this.id = id;
    }

    public String getId () {
        return this.id;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public String getTitle () {
        return this.title;
    }
    public void setTag(String tag) {
       this.tag = tag;
    }

    public String getTag() {
       return this.tag;
    }

}
