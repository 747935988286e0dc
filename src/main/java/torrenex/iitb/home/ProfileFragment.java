/*
 * Shows the signed-in user's profile from a cached JSON string and lets them edit it, change the
 * photo or log out; a guest gets a login screen instead. onCreateView checks the CacheManager:
 * with no roll number it shows the guest layout, otherwise renderProfile fills the views and wires
 * every button. Edits and photo uploads go out as Volley POSTs through one shared RequestQueue,
 * and on success the cached "profile" entry is replaced and HomeActivity.updateProfileFragment is
 * called. The fields hostel, year, dialogView and bitmap carry state between dialog widgets,
 * activity results and request callbacks that run later. The progress bar is shown when a request
 * is queued and hidden again by that request's callbacks.
 */
package torrenex.iitb.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import torrenex.iitb.LoginActivity;
import torrenex.iitb.R;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.supportclasses.MyPicasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by HomeActivity; onResume casts its activity to that type, so any other host
 * would fail there.
 */
public class ProfileFragment extends Fragment {

    /**
     * Root view of whichever layout onCreateView inflated; the listeners and Volley callbacks
     * below look up the progress bar, photo and Toast context through it after onCreateView has
     * returned.
     */
    private View view;
    /**
     * One queue per view creation; every request in this fragment goes through it, so they share
     * its worker threads.
     */
    private RequestQueue requestQueue;
    private CacheManager cache;
    /**
     * Hostel and year chosen in the edit dialog; seeded from the profile JSON, overwritten by the
     * spinner listeners, and read when the update request builds its params.
     */
    private String hostel;
    private String year;
    /**
     * Inflated edit form; the UPDATE click handler reads the entered values back from it, so it
     * must still be the dialog's content when that button is pressed.
     */
    private View dialogView;
    /**
     * Image picked in onActivityResult; uploadImage encodes it when Volley builds the body and the
     * success callback shows it in the photo view.
     */
    private Bitmap bitmap;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public ProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cache and queue are built before either branch, since the guest and profile paths both
        // use them.
        cache = new CacheManager(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());

        // A missing roll number is what marks the user as a guest; the stored profile is only read
        // in the other branch.
        if(cache.get("rollno") == null) {

            view = inflater.inflate(R.layout.profile_guest, container, false);

            Button login_btn = view.findViewById(R.id.guest_profile_login);
            login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the same four keys as logout, so LoginActivity starts from an empty
                    // session; the activity is then finished so back does not return here.
                    cache.delete("username");
                    cache.delete("rollno");
                    cache.delete("name");
                    cache.delete("profile");
                    startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            });
        } else {

            Log.e("PROFILE", cache.get("profile"));

            // The profile layout must be inflated before renderProfile, because every findViewById
            // there goes through the view field.
            view = inflater.inflate(R.layout.profile, container, false);

            // renderProfile stops at the first missing key with a JSONException; whatever it set
            // before that stays on screen and the view is still returned.
            try {
                renderProfile(new JSONObject(cache.get("profile")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * Fills the profile layout from one profile object and attaches the logout, photo and edit
     * handlers; the same object is captured by the edit dialog to prefill its form. Every field is
     * read with getString, so a missing key throws and aborts the rest of the rendering.
     */
    private void renderProfile(final JSONObject jsonObject) throws JSONException {

        // An empty pic_url skips the load, leaving whatever image the layout defines.
        if(!jsonObject.getString("pic_url").equals("")) {
            MyPicasso.getImageLoader(getActivity().getApplicationContext())
                    .load(jsonObject.getString("pic_url"))
                    .into((ImageView) view.findViewById(R.id.profile_photo));
        }

        ((TextView) view.findViewById(R.id.profile_name)).setText(jsonObject.getString("name"));

        // Empty nickname hides its view; otherwise it is wrapped in brackets, e.g. "Sam" shows as
        // "(Sam)".
        if(jsonObject.getString("nickname").equals("")) {
            view.findViewById(R.id.profile_nickname).setVisibility(View.GONE);
        } else {
            String nickname = "(" + jsonObject.getString("nickname") + ")";
            ((TextView) view.findViewById(R.id.profile_nickname)).setText(nickname);

        }

        ((TextView) view.findViewById(R.id.profile_rollno)).setText(jsonObject.getString("rollno"));

        // An empty intro shows a prompt text instead of a blank line.
        if(jsonObject.getString("intro").equals("")) {
            ((TextView) view.findViewById(R.id.profile_intro)).setText("Add an intro to your profile");
        } else {
            ((TextView) view.findViewById(R.id.profile_intro)).setText(jsonObject.getString("intro"));

        }

        // Logout asks for confirmation first; only the positive button acts, so "No" just closes
        // the dialog.
        ImageButton logout_button = view.findViewById(R.id.logout_button);
        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // logout() reads the roll number before the deletes below clear
                                // it, then the session keys are wiped and LoginActivity replaces
                                // this activity.
                                logout();
                                cache.delete("username");
                                cache.delete("rollno");
                                cache.delete("name");
                                cache.delete("profile");
                                startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                                getActivity().finish();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        ((TextView) view.findViewById(R.id.profile_hostel)).setText(jsonObject.getString("hostel"));
        ((TextView) view.findViewById(R.id.profile_year)).setText(jsonObject.getString("year"));
        ((TextView) view.findViewById(R.id.profile_mobile)).setText(jsonObject.getString("mobile"));
        ((TextView) view.findViewById(R.id.profile_email)).setText(jsonObject.getString("email"));

        // Club flags count only when exactly "yes"; the update form sends "yes" or an empty
        // string, so the two sides agree.
        GridView profile_clubs_grid = view.findViewById(R.id.profile_clubs_grid);

        List<String> clubs_list = new ArrayList<>();
        if(jsonObject.getString("pixels").equals("yes")) clubs_list.add("Pixels");
        if(jsonObject.getString("rang").equals("yes")) clubs_list.add("Rang");
        if(jsonObject.getString("silverscreen").equals("yes")) clubs_list.add("Silverscreen");
        if(jsonObject.getString("symphony").equals("yes")) clubs_list.add("Symphony");
        if(jsonObject.getString("insync").equals("yes")) clubs_list.add("Insync");
        if(jsonObject.getString("fourthwall").equals("yes")) clubs_list.add("Fourthwall");
        if(jsonObject.getString("wespeak").equals("yes")) clubs_list.add("We Speak");
        if(jsonObject.getString("comedycons").equals("yes")) clubs_list.add("Comedy Cons");
        if(jsonObject.getString("vaani").equals("yes")) clubs_list.add("Vaani");
        if(jsonObject.getString("literati").equals("yes")) clubs_list.add("Literati");
        if(jsonObject.getString("roots").equals("yes")) clubs_list.add("Roots");
        if(jsonObject.getString("design").equals("yes")) clubs_list.add("Design");
        if(jsonObject.getString("lifestyle").equals("yes")) clubs_list.add("Lifestyle");

        ArrayAdapter<String> clubs_adapter = new ArrayAdapter<>(getActivity(),
                 android.R.layout.simple_list_item_1, clubs_list);

        profile_clubs_grid.setAdapter(clubs_adapter);
        // Sizes the grid at two columns so it shows every club without scrolling inside the page;
        // e.g. three clubs give two rows of height.
        setGridViewHeightBasedOnChildren(profile_clubs_grid, 2);

        // The achievements value is itself a string holding a JSON array, so it is read as text
        // and parsed a second time.
        JSONArray achievements_array = new JSONArray(jsonObject.getString("achievements"));
        LinearLayout achievements_container = view.findViewById(R.id.profile_achievements);
        int total_points = 0;
        // One row is inflated per achievement while its points are summed; e.g. points "10" and
        // "5" give a total of 15 XP.
        for(int i = 0; i<achievements_array.length(); i++) {
            JSONObject achievement = achievements_array.getJSONObject(i);
            // Points arrive as text and are parsed to int for the sum, while the row shows the
            // original text.
            total_points += Integer.parseInt(achievement.getString("points"));

            LinearLayout achievement_item = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.profile_achievement_item, achievements_container, false);

            ((TextView) achievement_item.findViewById(R.id.achievement_name)).setText(achievement.getString("name"));
            ((TextView) achievement_item.findViewById(R.id.achievement_points)).setText(achievement.getString("points"));
            achievements_container.addView(achievement_item);
        }
        // With no achievements a single hint row with blank points is shown instead, and the XP
        // total stays 0.
        if(achievements_array.length() == 0) {
            LinearLayout achievement_item = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.profile_achievement_item, achievements_container, false);

                ((TextView) achievement_item.findViewById(R.id.achievement_name)).setText("Participate and Achieve to get Cult XP!");
                ((TextView) achievement_item.findViewById(R.id.achievement_points)).setText("");
                achievements_container.addView(achievement_item);
        }

        ((TextView) view.findViewById(R.id.profile_xp)).setText(total_points + "");

        // Tapping the photo asks for confirmation, then opens a chooser for any image; the result
        // comes back in onActivityResult under request code 999.
        view.findViewById(R.id.profile_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // 999 must match the request code checked in onActivityResult.
                                startActivityForResult(Intent.createChooser(intent, "Select Image"), 999);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Change profile picture?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        // The edit dialog reuses the create-profile form, retitled and with its button relabelled
        // to UPDATE.
        ImageButton edit_button = view.findViewById(R.id.profile_edit_button);
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialogView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.create_profile_activity, null);

                ((TextView) dialogView.findViewById(R.id.profile_form_title)).setText("Edit Profile");
                // Each field is filled in its own try, so a missing key leaves only that field
                // empty and the rest still get prefilled.
                try {
                    ((TextView) dialogView.findViewById(R.id.create_profile_name)).setText(jsonObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    ((TextView) dialogView.findViewById(R.id.create_profile_rollno)).setText(jsonObject.getString("rollno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    ((EditText) dialogView.findViewById(R.id.create_profile_nickname)).setText(jsonObject.getString("nickname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    ((EditText) dialogView.findViewById(R.id.create_profile_intro)).setText(jsonObject.getString("intro"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    ((EditText) dialogView.findViewById(R.id.create_profile_email)).setText(jsonObject.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    ((EditText) dialogView.findViewById(R.id.create_profile_mobile)).setText(jsonObject.getString("mobile"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The profile's hostel is stored first, so the spinner can start on it and the
                // update still sends a value if the user never touches the spinner.
                try {
                    hostel = jsonObject.getString("hostel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Spinner hostels_spinner = dialogView.findViewById(R.id.create_profile_hostel);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.hostels, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                hostels_spinner.setAdapter(adapter);
                // Starts the spinner on the item whose text equals the stored hostel; matching is
                // by exact string, so a value not in the hostels array finds no position.
                hostels_spinner.setSelection(adapter.getPosition(hostel));
                // Each selection overwrites the hostel field that getParams reads when the update
                // is sent.
                hostels_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        hostel = parentView.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                // Same pattern as the hostel spinner, applied to the year field and the years
                // array.
                try {
                    year = jsonObject.getString("year");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Spinner years_spinner = dialogView.findViewById(R.id.create_profile_year);
                ArrayAdapter<CharSequence> years_adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.years, android.R.layout.simple_spinner_item);
                years_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                years_spinner.setAdapter(years_adapter);
                years_spinner.setSelection(years_adapter.getPosition(year));
                years_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        year = parentView.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                // All checkboxes share one try, so the first missing club key leaves that box and
                // every box after it unchecked.
                try {
                    ((CheckBox) dialogView.findViewById(R.id.check_pixels)).setChecked(jsonObject.getString("pixels").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_rang)).setChecked(jsonObject.getString("rang").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_silverscreen)).setChecked(jsonObject.getString("silverscreen").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_symphony)).setChecked(jsonObject.getString("symphony").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_insync)).setChecked(jsonObject.getString("insync").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_fourthwall)).setChecked(jsonObject.getString("fourthwall").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_wespeak)).setChecked(jsonObject.getString("wespeak").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_comedycons)).setChecked(jsonObject.getString("comedycons").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_vaani)).setChecked(jsonObject.getString("vaani").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_literati)).setChecked(jsonObject.getString("literati").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_roots)).setChecked(jsonObject.getString("roots").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_design)).setChecked(jsonObject.getString("design").equals("yes"));
                    ((CheckBox) dialogView.findViewById(R.id.check_lifestyle)).setChecked(jsonObject.getString("lifestyle").equals("yes"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((Button) dialogView.findViewById(R.id.create_profile_button)).setText("UPDATE");
                dialogView.findViewById(R.id.create_profile_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Values are read when UPDATE is pressed and captured as finals, since
                        // getParams runs later on Volley's side.
                        final String nickname = ((EditText) dialogView.findViewById(R.id.create_profile_nickname)).getText().toString();
                        final String intro = ((EditText) dialogView.findViewById(R.id.create_profile_intro)).getText().toString();
                        final String mobile = ((EditText) dialogView.findViewById(R.id.create_profile_mobile)).getText().toString();
                        final String email = ((EditText) dialogView.findViewById(R.id.create_profile_email)).getText().toString();

                        // Only emptiness is checked, first mobile, then email; the first empty one
                        // shows a Toast and nothing is sent.
                        if (mobile.equals("")) {
                            Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
                        } else if (email.equals("")) {
                            Toast.makeText(getActivity(), "Please enter email ID", Toast.LENGTH_SHORT).show();
                        } else {

                            // Each checkbox becomes "yes" or an empty string, the same encoding
                            // renderProfile tests for.
                            final String pixels = ((CheckBox) dialogView.findViewById(R.id.check_pixels)).isChecked() ? "yes" : "";
                            final String rang = ((CheckBox) dialogView.findViewById(R.id.check_rang)).isChecked() ? "yes" : "";
                            final String silverscreen = ((CheckBox) dialogView.findViewById(R.id.check_silverscreen)).isChecked() ? "yes" : "";
                            final String symphony = ((CheckBox) dialogView.findViewById(R.id.check_symphony)).isChecked() ? "yes" : "";
                            final String insync = ((CheckBox) dialogView.findViewById(R.id.check_insync)).isChecked() ? "yes" : "";
                            final String fourthwall = ((CheckBox) dialogView.findViewById(R.id.check_fourthwall)).isChecked() ? "yes" : "";
                            final String wespeak = ((CheckBox) dialogView.findViewById(R.id.check_wespeak)).isChecked() ? "yes" : "";
                            final String comedycons = ((CheckBox) dialogView.findViewById(R.id.check_comedycons)).isChecked() ? "yes" : "";
                            final String vaani = ((CheckBox) dialogView.findViewById(R.id.check_vaani)).isChecked() ? "yes" : "";
                            final String literati = ((CheckBox) dialogView.findViewById(R.id.check_literati)).isChecked() ? "yes" : "";
                            final String roots = ((CheckBox) dialogView.findViewById(R.id.check_roots)).isChecked() ? "yes" : "";
                            final String design = ((CheckBox) dialogView.findViewById(R.id.check_design)).isChecked() ? "yes" : "";
                            final String lifestyle = ((CheckBox) dialogView.findViewById(R.id.check_lifestyle)).isChecked() ? "yes" : "";

                            StringRequest create_form_request = new StringRequest(
                                    Request.Method.POST,
                                    "https://profile-api.example/api/profile_update.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                            Log.e("UPDATE PROFILE RESPONSE", response);
                                            // Hides the progress bar that was shown right after
                                            // queueing; it is hidden on both the success and error
                                            // paths.
                                            view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);

                                            try {
                                                JSONObject response_json = new JSONObject(response);
                                                // Any response carrying an "error" key counts as
                                                // failure and the cache is left unchanged.
                                                if(response_json.has("error")) {
                                                    Toast.makeText(view.getContext(), "Unable to submit. Please try again", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(view.getContext(), "Successfully updated", Toast.LENGTH_SHORT).show();


                                                    // The response body itself becomes the new cached
                                                    // profile, so the server must return the full
                                                    // profile JSON that renderProfile reads.
                                                    cache.delete("profile");
                                                    cache.save("profile", response);
                                                    // Called only after the cache holds the new JSON, so
                                                    // a re-render picks up the updated profile.
                                                    HomeActivity.updateProfileFragment();

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A body that is not JSON is treated as a failed
                                                // submit.
                                                Toast.makeText(view.getContext(), "Unable to submit. Please try again", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);
                                            Log.e("UPDATE PROFILE ERROR", error.toString());
                                            // A timeout gets its own message; every other Volley
                                            // error gets the generic one.
                                            if (error instanceof TimeoutError) {
                                                Toast.makeText(view.getContext(), "Request timed out", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(view.getContext(), "Unable to submit. Please try again", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("rollno", cache.get("rollno"));
                                    params.put("username", cache.get("username"));
                                    // The name comes from the cache, not the form, and is
                                    // lowercased and title-cased, e.g. "JOHN SMITH" becomes "John
                                    // Smith".
                                    params.put("name", capitalize(cache.get("name").toLowerCase()));
                                    params.put("nickname", nickname);
                                    params.put("intro", intro);
                                    params.put("hostel", hostel);
                                    params.put("year", year);
                                    params.put("mobile", mobile);
                                    params.put("email", email);
                                    params.put("pixels", pixels);
                                    params.put("rang", rang);
                                    params.put("silverscreen", silverscreen);
                                    params.put("symphony", symphony);
                                    params.put("insync", insync);
                                    params.put("fourthwall", fourthwall);
                                    params.put("wespeak", wespeak);
                                    params.put("comedycons", comedycons);
                                    params.put("vaani", vaani);
                                    params.put("literati", literati);
                                    params.put("roots", roots);
                                    params.put("design", design);
                                    params.put("lifestyle", lifestyle);

                                    return params;
                                }
                            };
                            // With a multiplier of 1 the retry waits twice as long: 10000 ms for
                            // the first try, then 20000 ms for the retry.
                            create_form_request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f)); // 10000 milliseconds timeout, one retry
                            requestQueue.add(create_form_request);
                            // The dialog closes as soon as the request is queued; the outcome is
                            // only reported by Toast.
                            dialog.dismiss();
                            view.findViewById(R.id.profile_progress_bar).setVisibility(View.VISIBLE);

                        }
                    }
                });

                dialog.setContentView(dialogView);
                dialog.show();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity can be null once detached, so the title is only set while attached.
        if(getActivity() != null) {
            ((HomeActivity) getActivity()).setActionBarTitle("Profile");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the chooser started with code 999, a successful pick, and non-null data.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK && data != null) {
            Uri filePath = data.getData();
            try {
                // Decodes the full-size image from its content URI; a read failure shows a Toast
                // and nothing is uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                uploadImage();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unable to upload image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text for a form field;
     * Base64.DEFAULT wraps the output in lines.
     */
    private String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Posts the picked bitmap with the roll number and shows the progress bar until a callback
     * runs. On success the progress bar stays up, because updateProfile hides it once the fresh
     * profile has been loaded.
     */
    private void uploadImage(){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://profile-api.example/api/profile_image_upload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("IMAGE_UPLOAD RES", s);
                        // Success is the literal body "success" in any letter case; any other text
                        // counts as an error.
                        if(s.equalsIgnoreCase("success")){
                            Toast.makeText(view.getContext(), "Successfully uploaded",
                                    Toast.LENGTH_SHORT).show();
                            ((ImageView)view.findViewById(R.id.profile_photo)).setImageBitmap(bitmap);
                            updateProfile();
                        } else {
                            // On failure the progress bar is hidden here, since updateProfile is
                            // not called.
                            view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);
                            Toast.makeText(view.getContext(), "Some error occurred. Please try again",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("IMAGE_UPLOAD ERROR", volleyError.toString());
                        view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);

                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(view.getContext(), "Request timed out while uploading image",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(view.getContext(), "Unable to upload image",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The image is encoded here, when Volley builds the request body, so bitmap must
                // still hold the picked image at that time.
                String rollno = cache.get("rollno");
                String image = getStringImage(bitmap);
                Map<String,String> params = new HashMap<String, String>();
                params.put("rollno", rollno);
                params.put("image", image);
                Log.e("Image", image);
                return params;
            }
        };

        requestQueue.add(stringRequest);
        view.findViewById(R.id.profile_progress_bar).setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the profile by roll number and stores the returned object as the cached "profile"
     * string, then calls HomeActivity.updateProfileFragment. On error it only hides the progress
     * bar and logs, leaving the old cache in place.
     */
    private void updateProfile() {
        JsonObjectRequest profile_request =
                new JsonObjectRequest(Request.Method.GET,
                        "https://profile-api.example/api/profile.php?rollno=" + cache.get("rollno"),
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);
                                cache.delete("profile");
                                cache.save("profile", jsonObject.toString());
                                HomeActivity.updateProfileFragment();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                view.findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);
                                Log.e("PROFILE ERROR", error.toString());
                            }
                        }
                );
        // The retry waits twice as long: 5000 ms for the first try, then 10000 ms for the retry.
        profile_request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f)); // 5000 milliseconds timeout, one retry
        requestQueue.add(profile_request);
    }

    /**
     * Sets the grid's height to fit all rows, assuming every row is as tall as the first item and
     * ignoring spacing and padding. Rows are the ceiling of items divided by columns, e.g. 5 items
     * in 2 columns give (5 + 1) / 2 = 3 rows; up to columns items use a single row.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter or no items the height is left as it was.
        if (listAdapter == null || listAdapter.isEmpty())
            return;

        int items = listAdapter.getCount();

        // the height of the first item stands for every row
        View view = listAdapter.getView(0, null, gridView);
        // A measure spec of 0 is UNSPECIFIED in both directions, so the item reports its natural
        // size.
        view.measure(0, 0);
        int totalHeight = view.getMeasuredHeight();

        if (items > columns) {
            totalHeight *= (items + columns - 1) / columns;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);

    }

    /**
     * Uppercases the first letter of each run of letters and lowercases the rest, leaving any
     * other characters as they are; e.g. "mary-ann doe" becomes "Mary-Ann Doe".
     */
    private String capitalize(String line)
    {
        StringBuffer buffer = new StringBuffer();
        // CASE_INSENSITIVE lets [a-z] match uppercase letters too, so mixed-case input is
        // normalised as well.
        Pattern pat = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(line);
        while (matcher.find()) {
            matcher.appendReplacement(
                    buffer,
                    matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase()
            );
        }
        // appendTail adds whatever follows the last match, such as trailing spaces or digits.
        return matcher.appendTail(buffer).toString();
    }

    /**
     * Tells the server the user logged out and does not wait: both callbacks are empty, so the
     * result is never shown and the local logout goes ahead either way.
     */
    private void logout() {
        // Read now: the cache is cleared before Volley builds the request's params.
        final String rollno = cache.get("rollno");
        StringRequest logout_request = new StringRequest(
                Request.Method.POST,
                "https://profile-api.example/api/logout.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Concatenating with an empty string turns a null roll number into the text
                // "null".
                params.put("rollno", rollno+"");
                return params;
            }
        };
        logout_request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        requestQueue.add(logout_request);
    }
}
