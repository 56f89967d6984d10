/*
 * Holds app-wide state in one instance created when the class loads: an address string, a
 * connection flag and a list of Response objects. Each is read and written through plain accessors
 * with no locking or copying, so callers share the stored list reference itself.
 */
package com.cyribex.util;

import com.cyribex.rest.Response;

import java.io.Serializable;
import java.util.List;

public class GlobalVar implements Serializable {

    private static final long serialVersionUID = 4209785791151665560L;

    private String alamatIp;
    /**
     * Stays false until setKonek changes it.
     */
    private boolean isKonek = false;
    private List<Response> responseList;

    private static GlobalVar instance = new GlobalVar();

    /**
     * Being private, it keeps other code from making a second instance.
     */
    private GlobalVar() {
    }

    public static GlobalVar getInstance() {
        return instance;
    }

    public String getAlamatIp() {
        return alamatIp;
    }

    public void setAlamatIp(String alamatIp) {
        this.alamatIp = alamatIp;
    }

    public boolean isKonek() {
        return isKonek;
    }

    public void setKonek(boolean isKonek) {
        this.isKonek = isKonek;
    }

    public List<Response> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<Response> responseList) {
        this.responseList = responseList;
    }

}
