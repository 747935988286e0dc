/*
 * Fetches past events as a JSON array over Volley and lists them as cards in a RecyclerView; each
 * card opens a full-screen detail dialog. onCreateView builds the list and its adapter over the
 * single shared eventsList. It also sets up two buttons that switch pages through HomeActivity's
 * static methods, and starts the first fetch with the progress bar. A swipe queues the same fetch
 * without the bar. Either answer clears eventsList and refills it through parseData, which ends
 * with one adapter notification. onDestroyView cancels pending requests and stops the queue, so
 * each new view needs the fresh queue that onCreateView makes.
 */
package torrenex.iitb.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.android.volley.toolbox.Volley;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import torrenex.iitb.R;
import torrenex.iitb.supportclasses.MyPicasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The past events page, on the same layouts as the other events pages.
 */
public class EventsPastFragment extends Fragment {

    /**
     * Kept so that later callbacks, from scrolling and parsing, can find views in the page.
     */
    private View view;

    /**
     * Used by the refresh path of stopProgress; it is set in onCreateView before any swipe can
     * start a refresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One queue per view: created in onCreateView and stopped in onDestroyView.
     */
    private RequestQueue requestQueue;
    private RecyclerView.Adapter adapter;
    private List<EventPast> eventsList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.home_events_fragment, container, false);
        // Starts hidden, and is shown below just before the first request is queued.
        view.findViewById(R.id.events_progress_bar).setVisibility(View.GONE);

        // The adapter keeps this same list instance, so it is changed in place.
        eventsList = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.events_recycler_view);
        // The list's own size does not follow its contents, so adapter changes need no full
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        requestQueue = Volley.newRequestQueue(getActivity());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the FAB layout; any other movement shows it again.
                if(dy > 0) {
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new EventPastAdapter(eventsList, getActivity());
        recyclerView.setAdapter(adapter);

        // Set Upcoming and Online Event FABs
        FloatingActionButton upcomingButton = view.findViewById(R.id.events_fab_1);
        upcomingButton.setFabText("UPCOMING EVENTS");
        view.findViewById(R.id.events_fab_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this page in the home container, which destroys this view and so
                // cancels its requests in onDestroyView.
                HomeActivity.switchToUpcoming();
            }
        });

        FloatingActionButton onlineButton = view.findViewById(R.id.events_fab_2);
        onlineButton.setFabText("ONLINE EVENTS");
        view.findViewById(R.id.events_fab_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.switchToOnline();
            }
        });

        // Fetch data from server, showing the progress bar until it answers
        final ProgressBar progressBar = view.findViewById(R.id.events_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // Passing the bar selects first-load mode, in which stopProgress hides the bar instead of
        // the swipe indicator.
        requestQueue.add(getDataFromServer(progressBar));

        // Set up swipe to refresh
        swipeRefreshLayout = view.findViewById(R.id.events_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set on explicitly, so that stopProgress(null) has a matching state to clear.
                swipeRefreshLayout.setRefreshing(true);
                // null selects refresh mode; the swipe indicator stops when this request's answer
                // or error arrives.
                requestQueue.add(getDataFromServer(null));
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity is null once the fragment is detached; the cast assumes the host is
        // HomeActivity.
        if(getActivity() != null) {
            ((HomeActivity) getActivity()).setActionBarTitle("Past Events");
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
                // Every request matches, so all pending fetches of this page are dropped and their
                // listeners never run.
                return true;
            }
        });
        // Stops the queue's cache and network threads; HomeActivityTest counts them to check that
        // pages which are left free them.
        requestQueue.stop();
    }

    /**
     * Builds the first-load request (with the progress bar to hide) or, with no progress bar, the
     * refresh request, which stops the swipe indicator and replaces the cards.
     */
    private JsonArrayRequest getDataFromServer(final ProgressBar progressBar) {

        // A JsonArrayRequest given only a URL is a GET; a body that is not a JSON array reaches
        // the error listener instead.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://events-api.example/api/events_past.php",
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The indicator stops before parsing, so it ends even if parsing skips every
                    // item.
                    stopProgress(progressBar);
                    // Clearing first makes a refresh replace the cards; without it, each refresh
                    // would append another copy of the list.
                    eventsList.clear();
                    // parseData also sets the unavailable message and notifies the adapter.
                    parseData(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stopped on failure too, or the bar or the swipe indicator would keep
                    // spinning.
                    stopProgress(progressBar);
                    Log.e("RESPONSE", error.toString());

                    // A TimeoutError comes only after the retry has also timed out.
                    if(error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), "Request timed out while fetching events", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Unable to fetch events", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        // Set Volley Timeout
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // The policy set above gives 5 s for the first try and one retry at 10 s, since the
        // multiplier of 1 adds the current timeout again.
        return jsonArrayRequest;
    }

    /**
     * Undoes whichever indicator the request was built with: a non-null bar means first load, null
     * means a swipe refresh.
     */
    private void stopProgress(ProgressBar progressBar) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void parseData(JSONArray array) {

        // An empty response shows the unavailable message.
        view.findViewById(R.id.events_unavailable).setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);

        // Uses an index because JSONArray has no iterator, and each index is tried on its own.
        for(int i = 0; i < array.length(); i++) {
            try {
                // Throws for an element that is not an object; that element is skipped like one
                // with a missing key.
                JSONObject json = array.getJSONObject(i);
                // An object missing any of the nine keys is skipped; the rest are still added.
                eventsList.add(new EventPast(
                        json.getString("imageURL"),
                        json.getString("name"),
                        json.getString("date"),
                        json.getString("day"),
                        json.getString("time"),
                        json.getString("venue"),
                        json.getString("textColor"),
                        json.getString("description"),
                        json.getString("contact")));
            } catch (JSONException e) {
                // The failure is only logged; no toast is shown for a skipped item.
                e.printStackTrace();
            }
        }
        // One notification for the whole batch. The adapter reads eventsList directly, so the
        // cleared and refilled list shows at once.
        adapter.notifyDataSetChanged();
    }

    /*------------------------- Class defining structure for Event Card ---------------------------*/

    class EventPast {
        // Raw strings from the server JSON; textColor is parsed when the card is bound.
        String imageURL, name, date, day, time, venue, textColor, description, contact;

        EventPast(String imageURL, String name, String date, String day, String time, String venue, String textColor, String description, String contact) {
            this.imageURL = imageURL;
            this.name = name;
            this.date = date;
            this.day = day;
            this.time = time;
            this.venue = venue;
            this.textColor = textColor;
            this.description = description;
            this.contact = contact;
        }
    }

    /*------------------------- Using RecyclerView for displaying Event Card ------------------------*/

    class EventPastAdapter extends RecyclerView.Adapter<EventPastAdapter.ViewHolder> {

        /**
         * The same list instance as eventsList and never copied, so the fragment's edits are what
         * the adapter shows.
         */
        List<EventPast> events;
        /**
         * The activity passed in at creation, used to build and inflate the detail dialog.
         */
        private Context context;

        public EventPastAdapter(List<EventPast> events, Context context) {
            this.events = events;
            this.context = context;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView imageView;
            /**
             * Five views, matching the five values that fill writes by index.
             */
            public TextView[] texts;

            public ViewHolder(View cardView) {
                super(cardView);
                this.cardView = cardView.findViewById(R.id.event_card);
                this.imageView = cardView.findViewById(R.id.event_image);
                // name, date, day, time and venue, in the order that bind fills them
                this.texts = new TextView[] {
                        cardView.findViewById(R.id.event_name),
                        cardView.findViewById(R.id.event_date),
                        cardView.findViewById(R.id.event_day),
                        cardView.findViewById(R.id.event_time),
                        cardView.findViewById(R.id.event_venue)};
            }
        }

        @Override
        public EventPastAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent to get its layout params but not attached, because
            // RecyclerView attaches the view itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_event_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position indexes the same eventsList that the fragment fills.
            final EventPast event = events.get(position);

            // Picasso's into() on a recycled holder replaces any load still pending for that
            // ImageView, so an old image does not land on the new card.
            MyPicasso.getImageLoader(getActivity().getApplicationContext()).load(event.imageURL).into(holder.imageView);
            // Parsed once per bind, and the click listener captures it, so the dialog uses the
            // same colour as the card.
            final int textColor = parseColor(event.textColor);
            fill(holder.texts, event, textColor);

            // Each bind sets a new listener, which replaces the one left from the card's previous
            // event.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full-screen dialog with the event's details, venue and contact.
                    Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
                    // Inflated with no parent, so it gets no layout params; setContentView on the
                    // dialog places it.
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.home_event_item_full, null);

                    MyPicasso.getImageLoader(getActivity().getApplicationContext()).load(event.imageURL).into(((ImageView) dialogView.findViewById(R.id.full_event_image)));
                    // Same order as the card's five views, so fill puts name, date, day, time and
                    // venue in the matching fields.
                    fill(new TextView[] {
                            dialogView.findViewById(R.id.full_event_name),
                            dialogView.findViewById(R.id.full_event_date),
                            dialogView.findViewById(R.id.full_event_day),
                            dialogView.findViewById(R.id.full_event_time),
                            dialogView.findViewById(R.id.full_event_venue)}, event, textColor);
                    ((TextView) dialogView.findViewById(R.id.full_event_description)).setText(event.description);
                    ((TextView) dialogView.findViewById(R.id.full_event_contact)).setText("Contact:\n" + event.contact);

                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        /**
         * Writes values[i] to texts[i] in the order name, date, day, time, venue. texts must have
         * at most five entries, and both callers pass exactly five.
         */
        private void fill(TextView[] texts, EventPast event, int textColor) {
            String[] values = {event.name, event.date, event.day, event.time, event.venue};
            for(int i = 0; i < texts.length; i++) {
                texts[i].setText(values[i]);
                texts[i].setTextColor(textColor);
            }
        }

        // An unknown or missing colour falls back to grey, as on the other events pages.
        private int parseColor(String textColor) {
            try {
                // Accepts forms such as "#444444", "#80444444" or a known name such as "red";
                // anything else, null included, throws and is caught below.
                return Color.parseColor(textColor);
            } catch(Exception e) {
                return Color.DKGRAY;
            }
        }
    }
}
