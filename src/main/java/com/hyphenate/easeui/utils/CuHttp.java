/*
 * Sends JSON requests through a shared Volley queue and passes the outcome to an ActionCallback.
 * Both HttpRequest overloads build a CuJsonRequest against the root-prefixed URL, with the same
 * retry policy and error handling. The first overload also shows a progress dialog that cannot be
 * dismissed by touching outside it, until an answer arrives. A successful body goes to the
 * callback, a 401 logs the chat client out and ends the process, and other failures show a toast
 * without calling the callback.
 */
package com.hyphenate.easeui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CuHttp {
    Context context;

    public CuHttp(Context context){
        this.context=context;
    }
    /**
     * pd must be non-null, because it is configured and shown before the request is queued and
     * then dismissed by whichever listener runs.
     */
    public void HttpRequest(int method, JSONObject object, String url, final ActionCallback<JSONObject> cb, final ProgressDialog pd){
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(context.getString(R.string.processing));
            pd.show();
            // A server that stalls fails the request after 10 s, and after 20 s more on the one
            // retry (backoff 1 doubles the timeout).
            MySingleton.getInstance(context).addToRequestQueue(new CuJsonRequest(context,method, URL.getUrlWithRoot(url), object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(pd != null && pd.isShowing())
                        pd.dismiss();
                    cb.ok(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(pd != null && pd.isShowing())
                        pd.dismiss();
                    try {
                        // If the error carries no network response, as with a timeout, reading its
                        // status throws and the catch shows the generic failure toast instead.
                        if (error.networkResponse.statusCode == 200) {
                            // A 200 that reaches the error path is passed on as a null result, so
                            // callbacks must handle null.
                            cb.ok(null);
                        }
                        else if (error.networkResponse.statusCode == 401) {
                            // An unauthorized reply logs the chat client out and terminates the
                            // app process, and the callback is never called.
                            EMClient.getInstance().logout(false);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        else{
                            // Any other status expects a JSON error body with a "description"
                            // string, shown as a long toast; a non-JSON body or a missing key
                            // falls to the catch.
                            JSONObject json= new JSONObject(new String(error.networkResponse.data));
                            String description = json.getString("description");
                            Toast.makeText(context,description, Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(context,context.getString(R.string.failed_to_load_data), Toast.LENGTH_LONG).show();
                    }finally {
                        pd.dismiss();
                    }
                }
            }).setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    /**
     * Same flow as the overload above, but with no progress dialog, so nothing blocks the screen
     * while the request runs.
     */
    public void HttpRequest(int method, JSONObject object, String url, final ActionCallback<JSONObject> cb){
        MySingleton.getInstance(context).addToRequestQueue(new CuJsonRequest(context,method, URL.getUrlWithRoot(url), object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cb.ok(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse.statusCode == 200)
                        cb.ok(null);
                    else if (error.networkResponse.statusCode == 401) {
                        EMClient.getInstance().logout(false);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else{
                        JSONObject json= new JSONObject(new String(error.networkResponse.data));
                        String description = json.getString("description");
                        Toast.makeText(context,description, Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    Toast.makeText(context,context.getString(R.string.failed_to_load_data), Toast.LENGTH_LONG).show();
                }
            }
        }).setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    /**
     * Shows a short toast when the response has a non-zero integer "saps" value, e.g. saps 3 shows
     * the fixed prefix followed by 3; a null object, a missing key or zero shows nothing.
     */
    public static void showSAP(JSONObject object, Context context){
        try {
            if (object != null && object.has("saps") && object.getInt("saps") != 0 ) {
                Toast.makeText(context, "社交活跃度+" + object.getInt("saps"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
