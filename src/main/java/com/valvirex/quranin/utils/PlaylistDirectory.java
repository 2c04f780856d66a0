/*
 * A playlist record (id, title, location, audio count and an Audio list) that can be passed
 * between Android components as a Parcelable. All four descriptive fields are held as Strings.
 * writeToParcel and CREATOR.createFromParcel use the same order: id, title, location, count. Only
 * those four strings cross the parcel, so an unparcelled copy's audio list is null until
 * setListAudio is called.
 */
package com.valvirex.quranin.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistDirectory implements Parcelable {
    
    private String idPlaylist;
    private String judulPlaylist;
    private String lokasiPlaylist;
    private String jumlahAudio;
    private ArrayList<Audio> listAudio;

    public PlaylistDirectory() {
    }

    /**
     * Stores the given list reference as is, so later changes to that list also show through
     * getListAudio; _jmlPosisi is not stored.
     */
    public PlaylistDirectory(String _idPlaylist, String _judulPlaylist, 
			String _lokasiPlaylist, String _jumlahAudio, int _jmlPosisi,
			ArrayList<Audio> _listAudio) {
		
    	this.idPlaylist = _idPlaylist;
		this.judulPlaylist = _judulPlaylist;
		this.lokasiPlaylist = _lokasiPlaylist;
		this.jumlahAudio = _jumlahAudio;
		this.listAudio = _listAudio;
	}

	/**
	 * Reads the four strings in the order writeToParcel writes them; a different order would swap
	 * field values.
	 */
	public PlaylistDirectory(Parcel in) {
        idPlaylist = in.readString();
        judulPlaylist = in.readString();
        lokasiPlaylist = in.readString();
        jumlahAudio = in.readString();
    }
    
      
    public String getIdPlaylist() {
		return idPlaylist;
	}

	public void setIdPlaylist(String idPlaylist) {
		this.idPlaylist = idPlaylist;
	}

	public String getJudulPlaylist() {
		return judulPlaylist;
	}

	public void setJudulPlaylist(String judulPlaylist) {
		this.judulPlaylist = judulPlaylist;
	}

	public String getLokasiPlaylist() {
		return lokasiPlaylist;
	}

	public void setLokasiPlaylist(String lokasiPlaylist) {
		this.lokasiPlaylist = lokasiPlaylist;
	}

	public String getJumlahAudio() {
		return jumlahAudio;
	}

	public void setJumlahAudio(String jumlahAudio) {
		this.jumlahAudio = jumlahAudio;
	}

	

	public ArrayList<Audio> getListAudio() {
		return listAudio;
	}

	public void setListAudio(ArrayList<Audio> listAudio) {
		this.listAudio = listAudio;
	}

	@Override
    public int describeContents() {
        return 0;
    }

	private void readFromParcel(Parcel in) {
		idPlaylist = in.readString();
		judulPlaylist = in.readString();
		lokasiPlaylist = in.readString();
		jumlahAudio = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the parcel format: id, title, location, count. Each reader must match it.
		dest.writeString(idPlaylist);
        dest.writeString(judulPlaylist);
        dest.writeString(lokasiPlaylist);
        dest.writeString(jumlahAudio);
		
	}
	
	/**
	 * Android uses this to rebuild instances from a parcel and to size typed arrays; it fills a
	 * blank instance field by field.
	 */
	public static final Parcelable.Creator<PlaylistDirectory> CREATOR = new Parcelable.Creator<PlaylistDirectory>() {
		@Override
		public PlaylistDirectory createFromParcel(Parcel in) {
			PlaylistDirectory playlistDir = new PlaylistDirectory();
			playlistDir.idPlaylist = in.readString();
			playlistDir.judulPlaylist = in.readString();
			playlistDir.lokasiPlaylist = in.readString();
			playlistDir.jumlahAudio = in.readString();
			return playlistDir;
		}

		@Override
		public PlaylistDirectory[] newArray(int size) {
			return new PlaylistDirectory[size];
		}
	};

}
