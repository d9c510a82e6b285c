/*
 * A single enum instance that sends a push token, together with device, app, purchase and install
 * details, as a JSON POST through Volley. The address is a base URL from a string resource with
 * "push/api-user/" appended. The outcome goes to a RegistrationCallback as text.
 * cancelRegistration stops the queue of the latest send and cancels its requests, which TinglWdvth
 * calls after either outcome.
 */
package jewish.bible.in.english.offline.fewerstirred;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;

import app.bible.storage.AppSettings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public enum PushRegistrar {
    INSTANCE;

    /**
     * Replaced by a new queue on every send, so cancelRegistration only reaches the most recent
     * one.
     */
    private static RequestQueue requestQueue = null;

    /**
     * Does nothing before the first send. Stopping the queue does not block later sends, because
     * each send builds its own queue.
     */
    public void cancelRegistration() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue.cancelAll(PushRegistrar.class);
        }
    }

    /**
     * The task constructor does all the work at once; the created object is not kept.
     */
    void sendRegistration(String authToken, RegistrationCallback callback) {
        new PushRegisterTask(authToken, callback);
    }

    private static class PushRegisterTask {
        /**
         * Written from each network response in parseNetworkResponse before the normal JSON
         * parsing runs.
         */
        int statusCode;

        PushRegisterTask(String DeviceToken, final RegistrationCallback callback) {
            final AppSettings settings = AppSettings.INSTANCE;
            Context context = BreadOxp.getAppContext();
            // Lies outside the try block, so if BreadOxp has not set its application Context yet,
            // the exception reaches the caller instead of onError.
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String purchaseInfo = prefs.getString("purchaseInfo", "");
            // Defaults to 0 when no value is stored, and is sent as the "ads" field.
            int adsFree = prefs.getInt("removeAds", 0);

            String urlAddress = context.getResources().getString(R.string.nbecauDobrath) + "push/";
            JSONObject joSend = new JSONObject();
            try {
                joSend.put("gcm_regid", DeviceToken);
                joSend.put("name", settings.getAppName());
                joSend.put("package", context.getPackageName());
                joSend.put("version", settings.getVersion());
                joSend.put("language", Locale.getDefault().toString());
                joSend.put("country", settings.getCountry(context));
                joSend.put("ver_code", settings.getVersionCode(context));
                joSend.put("ver_name", settings.getVersionName(context));
                joSend.put("source", settings.getInstallSource(context));
                joSend.put("billing", purchaseInfo);

                // Sends one status per social key, asking AppSettings with the fixed indexes 1 to
                // 5 in the order fb, tw, ig, wa, ch.
                joSend.put("fb", settings.getSocialStatus(1, context));
                joSend.put("tw", settings.getSocialStatus(2, context));
                joSend.put("ig", settings.getSocialStatus(3, context));
                joSend.put("wa", settings.getSocialStatus(4, context));
                joSend.put("ch", settings.getSocialStatus(5, context));

                joSend.put("ads", adsFree);
                joSend.put("uid", settings.getUserId(context));
                // Sends "*" when no install referrer has been stored.
                joSend.put("ref", prefs.getString("installReferer", "*"));
                // Boolean checks are sent as 1 or 0 rather than as JSON booleans.
                joSend.put("debug", settings.isDebug(context) ? 1 : 0);
                joSend.put("emulator", settings.isEmulator(context) ? 1 : 0);

                String url = urlAddress + "api-user/";
                // Volley method code 1 is POST. A null JSON reply is still reported as success,
                // with the text "Volley Ok".
                Request<JSONObject> request = new JsonObjectRequest(1, url, joSend,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject json) {
                                if (json != null) {
                                    callback.onSuccess(json.toString());
                                } else {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null error into the text "null" instead of
                        // throwing.
                        callback.onError(String.valueOf(error));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                };
                int DEFAULT_TIMEOUT_MS = 12500;
                // Each attempt waits 12,500 ms and up to 3 retries follow. A backoff multiplier of
                // 0 keeps every timeout at 12.5 s, so at most 4 attempts take about 50 s.
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 3, 0f));
                // The class-object tag is what cancelRegistration uses to find and cancel this
                // request.
                request.setTag(PushRegistrar.class);
                requestQueue = Volley.newRequestQueue(BreadOxp.getAppContext());
                requestQueue.add(request);
            } catch (Exception e) {
                callback.onError(e.toString());
            }
        }
    }
}
