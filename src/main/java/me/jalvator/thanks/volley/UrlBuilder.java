package me.jalvator.thanks.volley;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.jalvator.thanks.util.InternetUtils;

/**
 * Collects the parameters of one API call. build() gives the GET url on the API address;
 * mMap is posted as form parameters by CustomRequest. A null value is kept as "".
 */
public class UrlBuilder {

    public Map<String, String> mMap = new LinkedHashMap<String, String>();

    public UrlBuilder put(String key, String value) {
        mMap.put(key, value == null ? "" : value);
        return this;
    }

    public String build() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&");
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return InternetUtils.buildUrl(null) + query;
    }

    /**
     * MD5 (lower-case hex) of every parameter but sign, sorted by key, as key=value joined by &.
     */
    public String getSign() {
        List<String> keys = new ArrayList<String>(mMap.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(mMap.get(key));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
