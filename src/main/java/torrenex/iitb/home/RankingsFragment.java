/*
 * Shows a ranked list of profiles that it gets as a JSON array from a rankings endpoint. It fills
 * the list from a cached copy first and then replaces it with the network answer. onCreateView
 * builds the list, parses any cached text through parseData and queues a first-load request; a
 * swipe gesture queues a second request that drives the refresh spinner instead of the progress
 * bar. Both requests store the raw response in the cache, clear the shared profile list and call
 * parseData, which appends Profile objects and notifies the adapter wrapping that same list.
 * Tapping a row opens a dialog with the full profile, sums its achievement points and, when the
 * sum differs from the stored XP, queues a recalculation request.
 */
package torrenex.iitb.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import torrenex.iitb.R;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.supportclasses.MyPicasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsFragment extends Fragment {

    /**
     * Root of the inflated layout. parseData looks up the unavailable message through it, so
     * parseData may only run after onCreateView has set this field.
     */
    private View view;
    /**
     * The adapter holds this same list object: parseData appends to it and the response handlers
     * clear it, so a notifyDataSetChanged call is enough to show each change.
     */
    private List<Profile> profilesList;
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A new queue is made for each view in onCreateView and stopped in onDestroyView; the row
     * dialog also queues its XP request here, so that request is cancelled with the rest.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the last rankings response as plain JSON text under the key "rankings", read back the
     * next time the view is built.
     */
    private CacheManager cache;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public RankingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment hands the view back and the framework
        // attaches it to the container.
        view = inflater.inflate(R.layout.home_rankings_fragment, container, false);
        final View progressBar = view.findViewById(R.id.rankings_progress_bar);
        // Hidden only briefly: getDataFromServer, called a few lines below, makes it visible again
        // while the first request runs.
        progressBar.setVisibility(View.GONE);

        final RecyclerView recyclerView = view.findViewById(R.id.rankings_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh list, cache handle, queue and adapter are made on every onCreateView, so nothing
        // is carried over from an earlier view except what the cache holds.
        profilesList = new ArrayList<>();
        cache = new CacheManager(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        adapter = new ProfileAdapter(profilesList, getActivity());
        recyclerView.setAdapter(adapter);

        // Cached rows are parsed first, into the still empty list, so the last known ranking shows
        // at once. The request queued below later clears and replaces them. Cached text that is
        // not a JSON array is only logged, and the list stays empty until the network answers.
        if (cache.get("rankings")!=null) {
            try {
                parseData(new JSONArray(cache.get("rankings")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestQueue.add(getDataFromServer(view));

        // The listener reads this field when a swipe starts, so it must be assigned before any
        // refresh can begin.
        swipeRefreshLayout = view.findViewById(R.id.rankings_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                requestQueue.add(getRefreshDataFromServer(view));
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null while the fragment is detached. The cast requires the host activity
        // to be a HomeActivity.
        if(getActivity()!=null) {
            ((HomeActivity) getActivity()).setActionBarTitle("Rankings");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page is left: pending requests are cancelled, so no answer reaches it once it has
        // no activity, and the queue's threads are stopped. The next view starts a new queue.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
    }

    /**
     * Builds the first-load request: it shows the progress bar straight away and hides it on
     * success or failure. It returns the request without queuing it, so the caller decides when it
     * runs.
     */
    private JsonArrayRequest getDataFromServer(View view) {
        // Showing the progress bar
        final ProgressBar progressBar = view.findViewById(R.id.rankings_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        /**
         * Creating the JsonArrayRequest class called jsonArrayRequest,
         * passing the required parameters as shown below
         */
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://server.example/api/rankings.php",
                // The second parameter Listener overrides the method onResponse() and passes JSONArray as a parameter
                new Response.Listener<JSONArray>() {
                    // Takes the response from the JSON REQUEST
                    @Override
                    public void onResponse(JSONArray response) {
                        // The stored copy is swapped for the raw response text, which onCreateView
                        // parses the next time the view is built.
                        cache.delete("rankings");
                        cache.save("rankings", response.toString());

                        // parseData only appends, so the list must be emptied first; without this
                        // the cached rows would stay and every profile would show twice.
                        profilesList.clear();
                        //Calling method parseData to parse the json response
                        parseData(response);

                        // Hiding the progress bar after all task complete.
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("RESPONSE", error.toString());

                        progressBar.setVisibility(View.GONE);
                        // A timeout and any other failure get different toasts. In both cases the
                        // list keeps whatever the cache had filled in.
                        if (error instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Request timed out while fetching rankings", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Unable to fetch rankings", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        // Each try waits 5000 ms and one retry is allowed; with a backoff multiplier of 1 the
        // timeout doubles, so the retry waits 5000 + 5000 × 1 = 10000 ms before the error listener
        // runs.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        return jsonArrayRequest;
    }

    /**
     * Builds the swipe-refresh request. It does not touch the progress bar; success and failure
     * both stop the swipe spinner by looking the layout up again through the captured view.
     */
    private JsonArrayRequest getRefreshDataFromServer(final View view) {
        /**
         * Creating the JsonArrayRequest class called jsonArrayRequest,
         * passing the required parameters as shown below
         */
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://server.example/api/rankings.php",
                // The second parameter Listener overrides the method onResponse() and passes JSONArray as a parameter
                new Response.Listener<JSONArray>() {
                    // Takes the response from the JSON REQUEST
                    @Override
                    public void onResponse(JSONArray response) {
                        ((SwipeRefreshLayout) view.findViewById(R.id.rankings_swipe_refresh)).setRefreshing(false);
                        // Same cache replacement as the first load, so whichever request answers
                        // last decides what is cached.
                        cache.delete("rankings");
                        cache.save("rankings", response.toString());

                        // Cleared only when a response arrives; a failed refresh leaves the shown
                        // rows as they were.
                        profilesList.clear();
                        //Calling method parseData to parse the json response
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((SwipeRefreshLayout) view.findViewById(R.id.rankings_swipe_refresh)).setRefreshing(false);
                        Log.e("RESPONSE", error.toString());

                        if (error instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Request timed out while fetching rankings", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Unable to fetch rankings", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        // Same retry policy as the first load: 5000 ms for the first try, then one retry of 10000
        // ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        return jsonArrayRequest;
    }

    /**
     * This method is used to parse JSON response.
     *
     * @param array --- This is a parameter instance of JSONArray by which JSON response is parsed.
     */
    private void parseData(JSONArray array) {
        // An empty array shows the unavailable message. Because the callers have already cleared
        // the list, the message then appears over an empty list.
        TextView rankingsUnavailable = view.findViewById(R.id.rankings_unavailable);
        if(array.length() == 0) {
            rankingsUnavailable.setVisibility(View.VISIBLE);
        } else {
            rankingsUnavailable.setVisibility(View.GONE);
        }

        // Each element becomes one row in array order. The rank is not read from the JSON: it is
        // the position plus one, so the first element is ranked "1".
        for (int i = 0; i < array.length(); i++) {
            try {
                // getJSONObject and getString throw when the element is not an object or any key
                // is missing, and the catch below skips that whole element. The rank still follows
                // the index, so if element 1 fails, the shown ranks are 1, 3, 4, and so on.
                JSONObject json = array.getJSONObject(i);
                String rank = String.valueOf(i + 1);
                String rollno = json.getString("rollno");
                String name = json.getString("name");
                String nickname = json.getString("nickname");
                String intro = json.getString("intro");
                String pic_url = json.getString("pic_url");
                String hostel = json.getString("hostel");
                String year = json.getString("year");
                String achievements = json.getString("achievements");
                String xp = json.getString("xp");
                String pixels = json.getString("pixels");
                String rang = json.getString("rang");
                String silverscreen = json.getString("silverscreen");
                String symphony = json.getString("symphony");
                String insync = json.getString("insync");
                String fourthwall = json.getString("fourthwall");
                String wespeak = json.getString("wespeak");
                String comedycons = json.getString("comedycons");
                String vaani = json.getString("vaani");
                String literati = json.getString("literati");
                String roots = json.getString("roots");
                String design = json.getString("design");
                String lifestyle = json.getString("lifestyle");

                Profile profile = new Profile(rank, rollno, name, nickname,
                        intro, pic_url, hostel, year, achievements, xp, pixels,rang,
                        silverscreen,symphony,insync,fourthwall,wespeak,comedycons,vaani,
                        literati,roots,design,lifestyle);

                profilesList.add(profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Called once after the loop, so the RecyclerView redraws once for the whole batch rather
        // than for each profile.
        adapter.notifyDataSetChanged();
    }

    /**
     * One ranked person, with every value kept as the string the server sent. The club fields
     * count as membership only when they equal "yes", which is what the row dialog checks, and
     * achievements holds a JSON array in text form that is parsed only when the dialog opens.
     */
    class Profile {
        String rank, rollno, name, nickname, intro, pic_url, hostel, year, achievements, xp,pixels,rang,silverscreen,symphony,insync,fourthwall
                ,wespeak,comedycons,vaani,literati,roots,design,lifestyle;

        /**
         * The argument order matches the call in parseData one for one; two swapped strings would
         * not cause a compile error and would silently land in the wrong fields.
         */
        Profile(String rank, String rollno, String name, String nickname, String intro, String pic_url,String hostel, String year, String achievements,
                String xp, String pixels, String rang, String silverscreen, String symphony, String insync,
                String fourthwall, String wespeak, String comedycons, String vaani, String literati,
                String roots, String design, String lifestyle) {
            this.rank = rank;
            this.rollno = rollno;
            this.name = name;
            this.nickname = nickname;
            this.intro = intro;
            this.pic_url = pic_url;
            this.hostel = hostel;
            this.year = year;
            this.achievements = achievements;
            this.xp = xp;
            this.pixels = pixels;
            this.rang = rang;
            this.silverscreen = silverscreen;
            this.symphony = symphony;
            this.insync = insync;
            this.fourthwall = fourthwall;
            this.wespeak = wespeak;
            this.comedycons = comedycons;
            this.vaani = vaani;
            this.literati = literati;
            this.roots = roots;
            this.design = design;
            this.lifestyle = lifestyle;
        }

        public String getRank() {
            return rank;
        }

        public String getRollno() {
            return rollno;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIntro() {
            return intro;
        }

        public String getPic_url() { return pic_url; }

        public String getHostel() {
            return hostel;
        }

        public String getYear() {
            return year;
        }

        public String getAchievements() {
            return achievements;
        }

        public String getXp() {
            return xp;
        }

        public String getPixels() { return pixels; }

        public String getRang() { return rang; }

        public String getSilverscreen() { return silverscreen; }

        public String getSymphony() { return symphony; }

        public String getInsync() { return insync; }

        public String getFourthwall() { return fourthwall; }

        public String getWespeak() { return wespeak; }

        public String getComedycons() { return comedycons; }

        public String getVaani() { return vaani; }

        public String getLiterati() { return literati; }

        public String getRoots() { return roots; }

        public String getDesign() { return design; }

        public String getLifestyle() { return lifestyle; }
    }

    /**
     * Binds each Profile to a compact row showing rank, name, roll number and XP, and opens a full
     * profile dialog when the row is tapped.
     */
    class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

        /**
         * This inner class holds the views of one ranking item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView textViewRank;
            public TextView textViewName;
            public TextView textViewRollNo;
            public TextView textViewXP;

            /**
             * The four text views and the clickable layout are looked up once per holder, so
             * binding does not search the view tree again.
             */
            public ViewHolder(View v) {
                super(v);
                layout = v.findViewById(R.id.ranking_layout);
                textViewRank = v.findViewById(R.id.ranking_rank);
                textViewName = v.findViewById(R.id.ranking_name);
                textViewRollNo = v.findViewById(R.id.ranking_rollno);
                textViewXP = v.findViewById(R.id.ranking_xp);
            }
        }

        List<Profile> profiles;
        Context context;

        /**
         * Stores the given list reference itself rather than a copy, which is why changes made
         * through profilesList appear after a notify call.
         */
        public ProfileAdapter(List<Profile> profiles, Context context) {
            super();
            this.profiles = profiles;
            this.context = context;
        }

        /**
         * This overrides the method onCreateViewHolder of class RecyclerView.Adapter.
         *
         * @param parent   This is the parameter for the class ViewGroup.
         * @param viewType This is the view Type of the parameter.
         * @return ----Here we are returning an object of Class ViewHolder.
         */
        @Override
        public ProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            // attachToRoot is false because the RecyclerView adds the returned view to its parent
            // itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_ranking_item, parent, false);

            return new ViewHolder(v);
        }

        /**
         * This overrides the method onBindViewHolder of class RecyclerView.Adapter.
         *
         * @param holder   -- Class ViewHolder
         * @param position -- Position of item.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Kept final so the click listener below reads the profile bound at this moment, not
            // whatever the holder shows after it is reused.
            final Profile profile = profiles.get(position);

            holder.textViewRank.setText(profile.getRank());
            holder.textViewName.setText(profile.getName());
            holder.textViewRollNo.setText(profile.getRollno());
            holder.textViewXP.setText(profile.getXp());

            // A new listener is set on every bind and replaces the old one, so a reused holder
            // never opens the dialog of the profile it showed before.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog and layout are built on every tap; nothing from an earlier
                    // dialog is reused.
                    final Dialog dialog = new Dialog(context, R.style.MyDialog);
                    View profileView = LayoutInflater.from(context).inflate(R.layout.profile, null);
                    profileView.findViewById(R.id.profile_title).setVisibility(View.VISIBLE);

                    ImageView profile_photo = profileView.findViewById(R.id.profile_photo);
                    // The default picture is set first, and an image is fetched only for a
                    // non-empty URL, so profiles without a URL keep the default picture.
                    profile_photo.setImageResource(R.drawable.icon_profile_pic);
                    if (!profile.getPic_url().equals("")) {
                        MyPicasso.getImageLoader(getActivity().getApplicationContext())
                                .load(profile.getPic_url())
                                .into((ImageView) profileView.findViewById(R.id.profile_photo));
                    }

                    TextView profile_name = profileView.findViewById(R.id.profile_name);
                    profile_name.setText(profile.getName());

                    // An empty nickname hides its view; otherwise it is wrapped in parentheses, so
                    // "Sam" is shown as "(Sam)". The same rule hides an empty intro below.
                    if (profile.getNickname().equals("")) {
                        profileView.findViewById(R.id.profile_nickname).setVisibility(View.GONE);
                    } else {
                        TextView profile_nickname = profileView.findViewById(R.id.profile_nickname);
                        profile_nickname.setText("(" + profile.getNickname() + ")");
                    }

                    TextView profile_rollno = profileView.findViewById(R.id.profile_rollno);
                    profile_rollno.setText(profile.getRollno());

                    if (profile.getIntro().equals("")) {
                        profileView.findViewById(R.id.profile_intro).setVisibility(View.GONE);
                    } else {
                        TextView profile_intro = profileView.findViewById(R.id.profile_intro);
                        profile_intro.setText(profile.getIntro());
                    }

                    // The logout button, the edit button and, further down, the contact card all
                    // belong to the shared profile layout and are hidden in this dialog.
                    profileView.findViewById(R.id.logout_button).setVisibility(View.GONE);
                    profileView.findViewById(R.id.profile_edit_button).setVisibility(View.GONE);

                    TextView profile_hostel = profileView.findViewById(R.id.profile_hostel);
                    profile_hostel.setText(profile.getHostel());

                    TextView profile_year = profileView.findViewById(R.id.profile_year);
                    profile_year.setText(profile.getYear());

                    profileView.findViewById(R.id.profile_contact_card).setVisibility(View.GONE);

                    // Thirteen club flags are checked in a fixed order, and only the exact string
                    // "yes" adds a name. For example, a profile with pixels "yes", vaani "yes" and
                    // every other flag "no" shows Pixels and Vaani, in that order.
                    GridView clubGrid = profileView.findViewById(R.id.profile_clubs_grid);
                    List<String> clublist = new ArrayList<>();
                    if (profile.getPixels().equals("yes")) {
                        clublist.add("Pixels");
                    }
                    if (profile.getRang().equals("yes")) {
                        clublist.add("Rang");
                    }
                    if (profile.getSilverscreen().equals("yes")) {
                        clublist.add("Silverscreen");
                    }
                    if (profile.getSymphony().equals("yes")) {
                        clublist.add("Symphony");
                    }
                    if (profile.getInsync().equals("yes")) {
                        clublist.add("Insync");
                    }
                    if (profile.getFourthwall().equals("yes")) {
                        clublist.add("Fourthwall");
                    }
                    if (profile.getWespeak().equals("yes")) {
                        clublist.add("We Speak");
                    }
                    if (profile.getComedycons().equals("yes")) {
                        clublist.add("Comedy Cons");
                    }
                    if (profile.getVaani().equals("yes")) {
                        clublist.add("Vaani");
                    }
                    if (profile.getLiterati().equals("yes")) {
                        clublist.add("Literati");
                    }
                    if (profile.getRoots().equals("yes")) {
                        clublist.add("Roots");
                    }
                    if (profile.getDesign().equals("yes")) {
                        clublist.add("Design");
                    }
                    if (profile.getLifestyle().equals("yes")) {
                        clublist.add("Lifestyle");
                    }
                    ArrayAdapter<String> clubAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_list_item_1, clublist);
                    clubGrid.setAdapter(clubAdapter);
                    ProfileFragment.setGridViewHeightBasedOnChildren(clubGrid, 2);

                    // If the achievements text is not a JSON array, the error is logged and this
                    // empty array is used instead, so the total becomes 0 and no rows are added.
                    JSONArray achievements = new JSONArray();
                    try {
                        achievements = new JSONArray(profile.getAchievements());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int total_points = 0;
                    LinearLayout achievementsList = profileView.findViewById(R.id.profile_achievements);
                    // Points are added to the total before the row views are built. An item with a
                    // numeric "points" but no "name" still counts toward the total but adds no
                    // row: [{"name":"Quiz","points":"10"},{"points":"5"}] gives a total of 15 with
                    // one row. Any item whose points are missing or not an integer is skipped
                    // entirely.
                    for (int i = 0; i < achievements.length(); i++) {
                        try {
                            JSONObject achievement = achievements.getJSONObject(i);
                            total_points += Integer.parseInt(achievement.getString("points"));
                            LinearLayout child = (LinearLayout)
                                    LayoutInflater.from(getContext()).inflate(R.layout.profile_achievement_item,
                                            achievementsList, false);
                            TextView achievementName = child.findViewById(R.id.achievement_name);
                            achievementName.setText(achievement.getString("name"));
                            TextView achievementPoints = child.findViewById(R.id.achievement_points);
                            achievementPoints.setText(achievement.getString("points"));
                            achievementsList.addView(child);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    TextView profile_xp = profileView.findViewById(R.id.profile_xp);
                    // The dialog shows the sum worked out from the achievements, not the xp from
                    // the list row. The check that follows parses xp with Integer.parseInt outside
                    // any try, so it expects xp to be a decimal integer string.
                    profile_xp.setText(total_points + "");

                    // XP discrepancy check
                    if (total_points != Integer.parseInt(profile.getXp())) {
                        //recalculating XP
                        StringRequest xpRequest = new StringRequest(Request.Method.GET, "https://server.example/api/profile_calc_xp.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //failed to recalculate XP, another attempt will be made next time.
                            }
                        });
                        // Sent every time a dialog opens while the sum and the stored xp differ,
                        // for example a sum of 15 against a stored "20". Both the answer and any
                        // error are ignored here, so the open dialog keeps the computed total.
                        requestQueue.add(xpRequest);
                    }

                    // The content has to be set before show so the dialog opens with the filled
                    // profile layout.
                    dialog.setContentView(profileView);
                    dialog.show();

                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count drops to 0 the moment a response handler
            // clears it and grows again as parseData appends.
            return profiles.size();
        }
    }

}
