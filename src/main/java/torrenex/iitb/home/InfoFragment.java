/*
 * Builds the festival's info page: an intro paragraph, a set of genre tiles that each open a
 * dialog describing one or two clubs, and a council list whose entries can be dialled. When the
 * view is created, the shared `info` object is loaded from the cached "info" string if there is
 * one, otherwise from the bundled info.json asset. A GET request then replaces it, stores the new
 * copy in the cache and refreshes the intro. Every click handler reads `info` when it fires, so
 * dialogs opened after the response show server text. The request queue made in onCreateView is
 * cancelled and stopped in onDestroyView.
 */
package torrenex.iitb.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import torrenex.iitb.R;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.supportclasses.MyPicasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the Info page; its views are built and wired in onCreateView, and its network work
 * is torn down in onDestroyView.
 */
public class InfoFragment extends Fragment {
    /**
     * Current info data shared by the intro text, every tile dialog and the council list. It is
     * replaced as a whole when the server answers, and handlers read it at click time rather than
     * copying it.
     */
    private JSONObject info;
    /**
     * Storage for the last server response, kept as a JSON string under the key "info" and
     * preferred over the bundled asset on the next start.
     */
    private CacheManager cache;
    /**
     * Volley queue owned by this view; a new one is made for each onCreateView and stopped in
     * onDestroyView.
     */
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.home_info_fragment, container, false);
        cache = new CacheManager(getActivity());
        queue = Volley.newRequestQueue(getActivity());
        // Starts empty, so if either parse below throws, `info` stays an object with no keys;
        // every later getString then throws a caught JSONException and leaves its view unchanged.
        info = new JSONObject();
        // The cached server copy wins over the asset, so the most recent data already fetched is
        // shown even before the new request returns.
        if (cache.get("info") == null) {
            try {
                // The application context is enough for reading assets.
                info = new JSONObject(getJSONString(getActivity().getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // get is called a second time here rather than kept from the null check above.
                info = new JSONObject(cache.get("info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            TextView info_tv = rootView.findViewById(R.id.info_intro);
            // If "intro" is missing, the layout's default text stays.
            info_tv.setText(info.getString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // General Info Clickables
        rootView.findViewById(R.id.info_dance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog from the single-card layout. Its text is read from
                // `info` now, not when the listener was set.
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                // A null parent is used because the dialog supplies the window; the view is
                // attached via setContentView below.
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Dance");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_insync);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("InSync");
                // A missing key leaves this card's text at the layout default; the title, image
                // and name are already set.
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("insync"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The content must be set before show, or the dialog opens without this body.
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        // Same single-card pattern as the dance tile, reading the "fourthwall" key.
        rootView.findViewById(R.id.info_dram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Dramatics");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_fourthwall);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("FourthWall");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("fourthwall"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_fnm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-card tiles use the double layout, which has separate _1 and _2 image, name
                // and text views.
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_double, null);
                ((TextView) dialog_body.findViewById(R.id.genre_double_title)).setText("Film and Media");
                // First Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_1)).setImageResource(R.drawable.logo_silverscreen);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_1)).setText("SilverScreen");
                // Each card has its own try, so a missing "silverscreen" key still lets the second
                // card's text be filled.
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_1)).setText(info.getString("silverscreen"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Second Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_2)).setImageResource(R.drawable.logo_iitbbc);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_2)).setText("IIT BBC");
                // The second card's lookup runs even when the first lookup failed.
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_2)).setText(info.getString("iitbbc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_lit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-card pattern, keyed by "literati".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Literary Arts");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_literati);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Literati");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("literati"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-card pattern, keyed by "symphony".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Music");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_symphony);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Symphony");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("symphony"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_pfa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-card dialog; "pixels" and "rang" are looked up independently.
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_double, null);
                ((TextView) dialog_body.findViewById(R.id.genre_double_title)).setText("Photography and Fine Arts");
                // First Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_1)).setImageResource(R.drawable.logo_pixels);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_1)).setText("Pixels");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_1)).setText(info.getString("pixels"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Second Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_2)).setImageResource(R.drawable.logo_rang);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_2)).setText("Rang");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_2)).setText(info.getString("rang"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_sa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-card dialog; "wespeak" and "comedycons" are looked up independently.
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_double, null);
                ((TextView) dialog_body.findViewById(R.id.genre_double_title)).setText("Speaking Arts");
                // First Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_1)).setImageResource(R.drawable.logo_wespeak);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_1)).setText("We Speak");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_1)).setText(info.getString("wespeak"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Second Card
                ((ImageView) dialog_body.findViewById(R.id.genre_double_image_2)).setImageResource(R.drawable.logo_comedycons);
                ((TextView) dialog_body.findViewById(R.id.genre_double_name_2)).setText("Comedy Cons");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_double_text_2)).setText(info.getString("comedycons"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_cfa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-card dialog keyed by "roots".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Classical and Folk Arts");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_roots);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Roots");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("roots"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-card dialog keyed by "vaani".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Indian Languages");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_vaani);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Vaani");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("vaani"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_lifestyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-card dialog keyed by "lifestyle".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Lifestyle");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_lifestyle);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Lifestyle Club");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("lifestyle"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        rootView.findViewById(R.id.info_design).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-card dialog keyed by "design".
                Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_genre_single, null);
                ((TextView) dialog_body.findViewById(R.id.genre_single_title)).setText("Design");
                ((ImageView) dialog_body.findViewById(R.id.genre_single_image)).setImageResource(R.drawable.logo_design);
                ((TextView) dialog_body.findViewById(R.id.genre_single_name)).setText("Design Club");
                try {
                    ((TextView) dialog_body.findViewById(R.id.genre_single_text)).setText(info.getString("design"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        // Council Members
        rootView.findViewById(R.id.info_council_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                View dialog_body = LayoutInflater.from(getActivity()).inflate(R.layout.home_info_council, null);
                // The list is rebuilt from `info` on each open. It is final because the item-click
                // and dial listeners index into it by position.
                final ArrayList<CouncilMember> members = new ArrayList<>();
                // A single try wraps the whole loop, so the first member missing any of the five
                // keys ends parsing. Members already added are still shown. For example, with
                // three entries where the second lacks "phone", only the first is listed.
                try {
                    JSONArray info_council = info.getJSONArray("council");
                    for (int i = 0; i < info_council.length(); i++) {
                        JSONObject member = info_council.getJSONObject(i);
                        // Arguments follow the constructor order: photo URL, name, post, email,
                        // phone.
                        members.add(new CouncilMember(member.getString("photo_url"), member.getString("name"), member.getString("post"), member.getString("email"), member.getString("phone")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter and the click listener share the same list, so a row's position is
                // also its index in members.
                CouncilMemberAdapter adapter = new CouncilMemberAdapter(getActivity(), members);
                ListView list = dialog_body.findViewById(R.id.info_council_list);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // One listener serves both buttons of the confirm dialog and branches on
                        // which one was pressed.
                        DialogInterface.OnClickListener phone = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still places the call. A phone of "12345"
                                        // becomes the URI "tel:12345".
                                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + members.get(position).getPhone()));
                                        startActivity(call);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // "No" does nothing extra; the alert dismisses itself when
                                        // a button is pressed.
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The user is asked to confirm before the dialer opens, with the member's
                        // name in the prompt.
                        builder.setMessage("Call " + members.get(position).getName() + "?").setPositiveButton("Yes", phone).setNegativeButton("No", phone).show();
                    }
                });
                // The council dialog is shown after its list and listeners are set, so taps work
                // from the first frame.
                dialog.setContentView(dialog_body);
                dialog.show();
            }
        });
        // The request is queued only after the view is fully built. Until it answers, the cached
        // or asset data stays on screen; on success it overwrites `info` and the intro text.
        queue.add(getInfoFromServer(rootView));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host activity is a HomeActivity. The null check skips the title
        // update when the fragment is not attached.
        if (getActivity() != null)
            ((HomeActivity) getActivity()).setActionBarTitle("Info");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page is left: pending requests are cancelled, so no answer reaches it once it has
        // no activity, and the queue's threads are stopped. The next view starts a new queue.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Returning true matches every request in the queue, so all of them are cancelled.
                return true;
            }
        });
        queue.stop();
    }

    /**
     * Reads the bundled info.json into one string. On an IOException it returns whatever was read
     * before the failure, which may be nothing, and the caller's parse handles that.
     */
    private String getJSONString(Context context) {
        StringBuilder string = new StringBuilder();
        // try-with-resources closes the reader and the stream even when a read throws.
        try (InputStream in = context.getAssets().open("info.json");
             InputStreamReader inputStreamReader = new InputStreamReader(in)) {
            // Reads in 100-char chunks. The loop stops when read returns -1 at end of stream. For
            // a 250-char file, the chunks are 100, 100 and 50, then -1.
            char[] read = new char[100];
            int i;
            while ((i = inputStreamReader.read(read)) > 0)
                string.append(String.copyValueOf(read, 0, i));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return string.toString();
    }

    /**
     * Builds the GET request but does not send it; onCreateView adds it to the queue. rootView is
     * captured so the response can refresh the intro.
     */
    private JsonObjectRequest getInfoFromServer(final View rootView) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.festival.example/info.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The old entry is removed before the new string is saved under the same key.
                cache.delete("info");
                cache.save("info", response.toString());
                // Later dialogs and the council list read this object, so they show server data
                // from now on.
                info = response;
                try {
                    TextView info_tv = rootView.findViewById(R.id.info_intro);
                    // A response without "intro" leaves the intro text as it was, but the new
                    // object is already stored and in use.
                    info_tv.setText(info.getString("intro"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a log line is written; `info` and the cache keep their previous
                // contents.
                Log.e("RESPONSE", error.toString());
            }
        });
        int socketTimeout = 5000;//5 seconds
        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        return request;
    }

    /**
     * Adapter that fills one council row per member. Its getView inflates its own layout, so the
     * resource id passed to the parent is 0.
     */
    class CouncilMemberAdapter extends ArrayAdapter<CouncilMember> {
        public CouncilMemberAdapter(Context context, ArrayList<CouncilMember> members) {
            // ArrayAdapter keeps a reference to the members list, so positions match the list the
            // click listener reads.
            super(context, 0, members);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused; only a null convertView is inflated. Every field is then
            // overwritten, so no data from the row's previous member remains.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_info_council_member, parent, false);
            // getItem returns the member at this position in the shared list.
            CouncilMember member = getItem(position);
            // An empty photo_url skips the image load for that row, and clears a recycled row's photo.
            if (!member.getPhoto_url().equals(""))
                MyPicasso.getImageLoader(getActivity().getApplicationContext()).load(member.getPhoto_url()).into((ImageView) convertView.findViewById(R.id.council_member_photo));
            else
                MyPicasso.getImageLoader(getActivity().getApplicationContext()).load((String) null).into((ImageView) convertView.findViewById(R.id.council_member_photo));
            ((TextView) convertView.findViewById(R.id.council_member_name)).setText(member.getName());
            ((TextView) convertView.findViewById(R.id.council_member_post)).setText(member.getPost());
            ((TextView) convertView.findViewById(R.id.council_member_email)).setText(member.getEmail());
            ((TextView) convertView.findViewById(R.id.council_member_phone)).setText(member.getPhone());
            // The same view is returned so the ListView can recycle it for later rows.
            return convertView;
        }

    }

    /**
     * Holds one council entry as parsed from the "council" array. Its fields are private with no
     * setters, so they do not change after construction.
     */
    class CouncilMember {
        /**
         * Any of the five values may be an empty string if the JSON has one; the adapter checks
         * only photo_url for that.
         */
        private String photo_url, name, post, email, phone;

        public CouncilMember(String photo_url, String name, String post, String email, String phone) {
            this.photo_url = photo_url;
            this.name = name;
            this.post = post;
            this.email = email;
            this.phone = phone;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public String getName() {
            return name;
        }

        public String getPost() {
            return post;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            // Used both for the row text and for the "tel:" URI in the dial intent.
            return phone;
        }
    }
}
