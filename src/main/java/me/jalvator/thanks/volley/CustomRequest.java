/*
 * A Volley request that sends mParams as its form parameters and turns the reply body into a
 * JSONObject for mListener. Replies that can't be decoded or parsed go to the error listener
 * instead. The body is parsed on Volley's worker thread, and the result is delivered later through
 * deliverResponse.
 */
package me.jalvator.thanks.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends params as a form (the signed POST calls) and answers the reply as a JSONObject.
 */
public class CustomRequest extends Request<JSONObject> {

    private Map<String, String> mParams;
    private Response.Listener<JSONObject> mListener;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls this to build the form body of POST and PUT requests.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object, for example "[]" or HTML, is delivered as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
