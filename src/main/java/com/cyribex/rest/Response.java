package com.cyribex.rest;

import java.io.Serializable;

/**
 * One row of the news sheet, columns 0 to 5: date, title, text, type, image URL, author. The
 * type is kept only as whether it is "Tips".
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private String time;
    private String judul;
    private String isi;
    private boolean tipe;
    private String url;
    private String penulis;

    public Response(String time, String judul, String isi, boolean tipe, String url, String penulis) {
        this.time = time;
        this.judul = judul;
        this.isi = isi;
        this.tipe = tipe;
        this.url = url;
        this.penulis = penulis;
    }

    public String getTime() {
        return time;
    }

    public String getJudul() {
        return judul;
    }

    public String getIsi() {
        return isi;
    }

    public boolean isTipe() {
        return tipe;
    }

    public String getUrl() {
        return url;
    }
}
