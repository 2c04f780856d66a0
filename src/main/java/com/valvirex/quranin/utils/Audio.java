/*
 * A plain holder for one audio file's id, names, size, urls, local path and download date. Each
 * field has a getter and setter, with no checks or defaults.
 */
package com.valvirex.quranin.utils;

public class Audio {
	/**
	 * Boxed, so getAudio_id returns null until it is set.
	 */
	private Integer audio_id;
	private String name;
	private String reciter_name;
	/**
	 * Size and date are kept as strings, so no parsing happens here and any text is accepted.
	 */
	private String filesize;
	private String download_url;
	private String listen_url;
	private String filepath;
	private String downloaded_date;
	
	public Integer getAudio_id() {
		return audio_id;
	}
	public void setAudio_id(Integer audio_id) {
		this.audio_id = audio_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReciter_name() {
		return reciter_name;
	}
	public void setReciter_name(String reciter_name) {
		this.reciter_name = reciter_name;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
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
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getDownloaded_date() {
		return downloaded_date;
	}
	public void setDownloaded_date(String downloaded_date) {
		this.downloaded_date = downloaded_date;
	}

}
