/*
 * Builds request URLs by appending a format pattern, filled with URL-encoded arguments, to a fixed
 * base address.
 */
package me.jalvator.thanks.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InternetUtils {

    private static final String UTF_8 = "UTF-8";
    /**
     * 生成Url
     */
    public static String buildUrl(String url, String... args) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("https://app.example/api/v3.8.0/index.php");
        try {
            if (url != null) {
                if (args != null) {
                    int len = args.length;
                    Object[] urlArgs = new Object[len];
                    for (int i = 0; i < len; i++) {
                        // A null argument becomes an empty string, and encoding turns a space into
                        // '+'; e.g. "?q=%s" with "a b" gives "?q=a+b".
                        if (args[i] == null) {
                            urlArgs[i] = URLEncoder.encode("", UTF_8);
                        } else {
                            urlArgs[i] = URLEncoder.encode(args[i], UTF_8);
                        }
                    }
                    // If formatting throws, the exception is printed and only the base address is
                    // returned.
                    url = String.format(url, urlArgs);
                }
                requestUrl.append(url);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestUrl.toString();
    }
}
