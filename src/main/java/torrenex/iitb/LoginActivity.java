/*
 * Reads the username and password fields, refuses empty ones on the device, and otherwise queues a
 * form POST on a Volley queue made in onCreate. The answer is parsed as a JSON object. One with an
 * "error" key only shows that text. Any other is split into rollno and name, which are stored with
 * the username and the whole body through CacheManager; then the home screen starts and this one
 * finishes. A network failure and an unparsable answer both end in the same general toast, and the
 * screen stays open for another try.
 */
package torrenex.iitb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import torrenex.iitb.home.HomeActivity;
import torrenex.iitb.supportclasses.CacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with username and password; the answer is the user's profile, which is cached before
 * the home screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    private CacheManager cache;
    /**
     * Made once per activity, and every click adds to this same queue, so repeated clicks can each
     * send a request.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        cache = new CacheManager(this);
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so whatever the fields hold at that moment is sent.
                final String username = ((EditText) findViewById(R.id.login_username)).getText().toString();
                final String password = ((EditText) findViewById(R.id.login_password)).getText().toString();

                // Only fully empty fields are refused here; a field of spaces is not empty and
                // still goes to the server.
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter username and password", Toast.LENGTH_SHORT).show();
                } else {
                    requestQueue.add(getLoginRequest(username, password));
                }
            }
        });
    }

    private StringRequest getLoginRequest(final String username, final String password) {
        StringRequest login_request = new StringRequest(
                Request.Method.POST,
                "https://profile-api.example/api/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Throws JSONException for a body that is not a JSON object, which
                            // lands in the catch below.
                            JSONObject profile = new JSONObject(response);
                            // A refusal from the server carries its message under "error", and
                            // that message is shown as it stands.
                            if (profile.has("error")) {
                                Toast.makeText(LoginActivity.this, profile.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                cache.save("username", username);
                                // getString throws if rollno or name is absent, which also ends in
                                // the catch and keeps this screen open.
                                cache.save("rollno", profile.getString("rollno"));
                                cache.save("name", profile.getString("name"));
                                // The whole answer body is kept as well, not only the three fields
                                // taken from it.
                                cache.save("profile", response);
                                startActivity(new Intent().setClass(LoginActivity.this, HomeActivity.class));
                                // Finishing removes the login screen, so Back from the home screen
                                // does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Unable to log in. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LOGIN ERROR", error.toString());
                        Toast.makeText(LoginActivity.this, "Unable to log in. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Because the request is a POST, Volley sends these pairs as a form-encoded body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        // 10 s timeout with one retry. The multiplier of 1 adds the current timeout again, so the
        // retry waits 20 s.
        login_request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        return login_request;
    }
}
