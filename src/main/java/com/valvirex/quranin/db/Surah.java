/*
 * Holds one row of the SURAH table: the surah's id, number and name, the reciter's id and name
 * copied onto the row, and its download and listen urls. Every field is a boxed type that may be
 * null, since no getter supplies a default.
 */
package com.valvirex.quranin.db;

/**
 * Entity mapped to table SURAH.
 */
public class Surah {

    private Long id;
    /**
     * DownloaderTask turns this into its id string with String.valueOf, so a null here becomes
     * "null" there.
     */
    private Integer surah_id;
    private Integer reciter_id;
    /**
     * DownloaderTask names the download folder after this value and calls length() on it. It must
     * therefore be non-null before a download of this Surah is built.
     */
    private String reciter_name;
    private Integer number;
    /**
     * The same holds for name, which becomes the mp3 file name.
     */
    private String name;
    private String download_url;
    private String listen_url;

    public Surah() {
    }

    public Surah(Long id) {
        this.id = id;
    }

    public Surah(Long id, Integer surah_id, Integer reciter_id, String reciter_name, Integer number, String name, String download_url, String listen_url) {
        this.id = id;
        this.surah_id = surah_id;
        this.reciter_id = reciter_id;
        this.reciter_name = reciter_name;
        this.number = number;
        this.name = name;
        this.download_url = download_url;
        this.listen_url = listen_url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSurah_id() {
        return surah_id;
    }

    public void setSurah_id(Integer surah_id) {
        this.surah_id = surah_id;
    }

    public Integer getReciter_id() {
        return reciter_id;
    }

    public void setReciter_id(Integer reciter_id) {
        this.reciter_id = reciter_id;
    }

    public String getReciter_name() {
        return reciter_name;
    }

    public void setReciter_name(String reciter_name) {
        this.reciter_name = reciter_name;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getListen_url() {
        return listen_url;
    }

    public void setListen_url(String listen_url) {
        this.listen_url = listen_url;
    }

}
