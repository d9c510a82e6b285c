package jewish.bible.in.english.offline.fewerstirred;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;

import app.bible.storage.AppSettings;

import l1.e_2;
import l1.n_2;
import l1.o_2;
import l1.p_2;
import l1.u_2;

import m1.j_2;

import org.json.JSONObject;

/**
 * Single-instance enum that posts the device registration details as JSON to the backend.
 */
public enum PushRegistrar {
    INSTANCE;

    /**
     * Queue from the most recent send; null until the first request is queued.
     */
    private static o_2 requestQueue = null;

    public void cancelRegistration() {
        // Cancels requests by the PushRegistrar.class tag, which matches the tag set on each
        // request.
        if (requestQueue != null) {
            requestQueue.j();
            requestQueue.c(PushRegistrar.class);
        }
    }

    void sendRegistration(String authToken, RegistrationCallback callback) {
        // The constructor does all the work, and the created object is not kept.
        new PushRegisterTask(authToken, callback);
    }

    private static class PushRegisterTask {
        int statusCode;

        PushRegisterTask(String DeviceToken, final RegistrationCallback callback) {
            final AppSettings settings = AppSettings.INSTANCE;
            // Needs BreadOxp.onCreate to have set the app context first.
            Context context = BreadOxp.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String purchaseInfo = prefs.getString("purchaseInfo", "");
            // removeAds defaults to 0 when unset and is sent under the key ads.
            int adsFree = prefs.getInt("removeAds", 0);

            // The final URL is the configured base string followed by push/api-user/.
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

                // Social status codes 1 to 5 map to the keys fb, tw, ig, wa and ch, in that order.
                joSend.put("fb", settings.getSocialStatus(1, context));
                joSend.put("tw", settings.getSocialStatus(2, context));
                joSend.put("ig", settings.getSocialStatus(3, context));
                joSend.put("wa", settings.getSocialStatus(4, context));
                joSend.put("ch", settings.getSocialStatus(5, context));

                joSend.put("ads", adsFree);
                joSend.put("uid", settings.getUserId(context));
                // A missing referrer is sent as *.
                joSend.put("ref", prefs.getString("installReferer", "*"));
                // Booleans are sent as 1 or 0.
                joSend.put("debug", settings.isDebug(context) ? 1 : 0);
                joSend.put("emulator", settings.isEmulator(context) ? 1 : 0);

                String url = urlAddress + "api-user/";
                n_2<JSONObject> request = new j_2(1, url, joSend,
                        new p_2.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject json) {
                                // A null body still counts as success and is reported as Volley
                                // Ok.
                                if (json != null) {
                                    callback.onSuccess(json.toString());
                                } else {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        }, new p_2.a_2() {
                    public void a(u_2 error) {
                    }
                }) {
                    @Override
                    public Map<String, String> q() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String n() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    protected p_2<JSONObject> J(l1.k_2 response) {
                        statusCode = response.a;
                        return super.J(response);
                    }

                };
                // 12500 ms is 12.5 seconds.
                int DEFAULT_TIMEOUT_MS = 12500;
                request.O(new e_2(DEFAULT_TIMEOUT_MS, 3, 0f));
                // This tag is what cancelRegistration uses to find and cancel the request.
                request.Q(PushRegistrar.class);
                // Every send replaces the shared queue reference.
                requestQueue = m1.o_2.a(BreadOxp.getAppContext());
                requestQueue.a(request);
            } catch (Exception e) {
                // An exception while building the JSON or queueing the request goes to onError as
                // its text.
                callback.onError(e.toString());
            }
        }
    }
}
