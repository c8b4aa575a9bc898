/*
 * Volley JSON request used by CuHttp that adds the device language to each body, sends login
 * headers when a chat user is signed in, and accepts empty replies. The constructor rewrites the
 * body before Volley serializes it, and parseNetworkResponse turns the raw bytes back into a
 * JSONObject for the listeners.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hyphenate.chat.EMClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CuJsonRequest extends JsonObjectRequest {
    /**
     * Refers to the same object that was sent, so it includes the added "lang" key.
     */
    JSONObject jsonObject;
    private Context context;

    public CuJsonRequest(Context context,int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject>  listener, Response.ErrorListener errorListener) {
        // addLang runs before super receives the body, so the language goes out with it;
        // jsonRequest must not be null, because put on null throws out of the constructor.
        super(method, url, addLang(jsonRequest), listener, errorListener);
        this.jsonObject=jsonRequest;
        this.context=context;

    }

    private static JSONObject addLang(JSONObject jsonRequest){
        try {
            jsonRequest.put("lang", Locale.getDefault()
                    .getLanguage());
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonRequest;
    }
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body succeeds with a null object rather than a parse error, and the charset
            // falls back to UTF-8 when the headers name none.
            return Response.success(jsonString.length() > 0 ?new JSONObject(jsonString)
                    : null,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        try {
            headers.put("Content-Type","text/html");
            headers.put("charset", "utf-8");
            // Authorization and Username are sent only while a chat user is logged in; the token
            // comes from stored preferences and defaults to an empty string.
            if(!TextUtils.isEmpty(EMClient.getInstance().getCurrentUser())){
                headers.put("Authorization", SharedPreferenceUtils.getInstance(context).getStringValue("authToken",""));
                headers.put("Username",EMClient.getInstance().getCurrentUser());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return headers;
    }
}
