/*
 * Holds one row of the RECITER table: a Long key, a reciter number, name, tag, bookmark flag and
 * url, read and written through plain getters and setters.
 */
package com.valvirex.quranin.db;

/**
 * Entity mapped to table RECITER.
 */
public class Reciter {

    private Long id;
    /**
     * Stays 0 for the no-argument and id-only constructors. The full constructor overwrites it,
     * with null included.
     */
    private Integer reciter_id = 0;
    private String name;
    private String tag;
    private Integer is_bookmarked;
    private String url;

    public Reciter() {
    }

    public Reciter(Long id) {
        this.id = id;
    }

    public Reciter(Long id, Integer reciter_id, String name, String tag, Integer is_bookmarked, String url) {
        this.id = id;
        this.reciter_id = reciter_id;
        this.name = name;
        this.tag = tag;
        this.is_bookmarked = is_bookmarked;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getReciter_id() {
        return reciter_id;
    }

    public void setReciter_id(Integer reciter_id) {
        this.reciter_id = reciter_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A null flag reads as 0, so callers can compare without a null check. For example, a fresh
     * Reciter() returns 0 here while the field itself stays null.
     */
    public Integer getIs_bookmarked() {
        return is_bookmarked == null ? Integer.valueOf(0) : is_bookmarked;
    }

    public void setIs_bookmarked(Integer is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
