/*
 * Shows online events fetched as a JSON array from a web endpoint, as cards in a list, with
 * buttons to jump to the upcoming and past event pages. The view is built in onCreateView, which
 * creates the shared event list, the adapter over that same list and a Volley queue, then queues
 * the first load; a swipe queues a refresh. Both requests clear the shared list and hand their
 * array to parseData, which fills it and notifies the adapter. Tapping a card opens a detail
 * dialog whose button opens the event's page in WebViewActivity only when a roll number is cached.
 * Leaving the view cancels and stops the queue.
 */
package torrenex.iitb.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import torrenex.iitb.WebViewActivity;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.supportclasses.MyPicasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsOnlineFragment extends Fragment {

    /**
     * The inflated root view, kept so the scroll listener and parseData can look up child views
     * after onCreateView returns.
     */
    private View view;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue requestQueue;
    /**
     * Built over eventsList, so the adapter reads whatever the fragment adds to or clears from
     * that list.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Shared with the adapter by reference: it is filled and cleared in place, never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<EventOnline> eventsList;

    /**
     * Read only when the detail dialog's button is pressed, to get the cached roll number.
     */
    private CacheManager cache;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Set the view
        view = inflater.inflate(R.layout.home_events_fragment, container, false);

        // Hidden at first; getDataFromServer shows it again while the first load runs, and that
        // request's listeners hide it.
        view.findViewById(R.id.events_progress_bar).setVisibility(View.GONE);

        // Must exist before the adapter is made at the line that builds it, since the adapter
        // keeps this exact list.
        eventsList = new ArrayList<>();

        // Set cache
        cache = new CacheManager(getActivity());

        RecyclerView recyclerView = view.findViewById(R.id.events_recycler_view);
        // The list's own size is fixed by the layout, not by its item count, so adding or removing
        // cards does not resize the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Create request queue for JSON
        requestQueue = Volley.newRequestQueue(getActivity());

        // Hides the FAB layout while the list moves down and shows it on any other scroll, so the
        // buttons get out of the way while reading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A dy of zero, which a layout pass can report, falls to the else branch and shows
                // the buttons.
                if(dy > 0) {
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new EventOnlineAdapter(eventsList, getActivity());
        recyclerView.setAdapter(adapter);

        // Set Up and Past Event FABs
        FloatingActionButton upcomingButton = view.findViewById(R.id.events_fab_1);
        upcomingButton.setFabText("UPCOMING EVENTS");

        // The listeners call static HomeActivity methods, so no reference to the hosting activity
        // is needed here.
        view.findViewById(R.id.events_fab_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call switchToUpcoming method in HomeActivity to switch pages
                HomeActivity.switchToUpcoming();
            }
        });

        FloatingActionButton pastButton = view.findViewById(R.id.events_fab_2);
        pastButton.setFabText("PAST EVENTS");

        view.findViewById(R.id.events_fab_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call switchToPast method in HomeActivity to switch pages
                HomeActivity.switchToPast();
            }
        });

        // Fetch data from server
        requestQueue.add(getDataFromServer(view));

        // Set up swipe to refresh
        swipeRefreshLayout = view.findViewById(R.id.events_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Keeps the spinner shown until the refresh request's response or error listener
                // turns it off.
                swipeRefreshLayout.setRefreshing(true);
                // Fetch data from server
                requestQueue.add(getRefreshDataFromServer(view));
            }
        });
        // The spinner cycles through these four colors while a refresh runs.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        return view;
    }

    /**
     * Runs on each return to this page, so the title is set again after another page has changed
     * it.
     */
    @Override
    public void onResume() {

        // The cast below needs the host activity to be a HomeActivity; any other host would throw
        // ClassCastException.
        super.onResume();

        // Preventing NULL exceptions
        if(getActivity() != null) {
            // Set ActionBar Title
            ((HomeActivity) getActivity()).setActionBarTitle("Online Events");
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
                // Accepting every request cancels the first load and any refresh still in flight.
                return true;
            }
        });
        requestQueue.stop();
    }

    /*---------------- Creates a JSON Request and implements Async fetching of data ---------------*/

    private JsonArrayRequest getDataFromServer(View view) {

        // Looked up on the view passed in, which is the fragment's root at the only call site.
        final ProgressBar progressBar = view.findViewById(R.id.events_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // The retry policy below uses a 5000 ms timeout, 1 retry and a backoff multiplier of 1.0,
        // so the retry waits 10000 ms, roughly 15 s before the error listener runs.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://events-api.example/api/events_online.php",
            new Response.Listener<JSONArray>() {
                // Runs on the main thread, so clearing the list and notifying the adapter here do
                // not race with drawing.
                @Override
                public void onResponse(JSONArray response) {

                    // A refresh may have answered first: its cards are replaced, not repeated
                    eventsList.clear();
                    // Call method to parse response
                    parseData(response);
                    // Hide the progress bar
                    progressBar.setVisibility(View.GONE);
                }
            },
            new Response.ErrorListener() {
                // Errors also hide the progress bar, so it never stays visible after a failed
                // load.
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("RESPONSE", error.toString());
                    progressBar.setVisibility(View.GONE);

                    // A timeout gets its own message; any other failure, such as no network or a
                    // body that is not a JSON array, gets the generic one.
                    if(error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), "Request timed out while fetching events", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Unable to fetch events", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        // Set Volley Timeout
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        return jsonArrayRequest;
    }

    /**
     * Unlike the first load, it shows no progress bar, because the swipe spinner already shows the
     * request is running.
     */
    private JsonArrayRequest getRefreshDataFromServer(final View view) {

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://events-api.example/api/events_online.php",

                new Response.Listener<JSONArray>() {
                    // Like the first load, a refresh empties the shared list before parsing, so
                    // the new response replaces the cards instead of being appended to them.
                    @Override
                    public void onResponse(JSONArray response) {

                        // Stop refresh indicator
                        ((SwipeRefreshLayout) view.findViewById(R.id.events_swipe_refresh)).setRefreshing(false);

                        // Clear event list
                        eventsList.clear();
                        // Call method to parse response
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    // Clearing the spinner first means a failed refresh still ends the pull
                    // animation, and the cards already shown are left as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Stop refresh indicator
                        ((SwipeRefreshLayout) view.findViewById(R.id.events_swipe_refresh)).setRefreshing(false);

                        Log.e("RESPONSE", error.toString());

                        if(error instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Request timed out while fetching events", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Unable to fetch events", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Set Volley Timeout
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        return jsonArrayRequest;
    }

    /**
     * The caller must clear eventsList first, since this method only appends; both request
     * listeners do so before calling it.
     */
    private void parseData(JSONArray array) {

        // The empty-state message lives in the fragment layout, so this relies on view still being
        // the current root.
        TextView unavailable = view.findViewById(R.id.events_unavailable);

        // An empty array from the server shows the message; as the callers cleared the list, the
        // adapter then shows no cards.
        if(array.length() == 0) {

            // If array is empty, events are not available
            unavailable.setVisibility(View.VISIBLE);

            // Notify changes AFTER unavailability message has been changed
            adapter.notifyDataSetChanged();

        } else {

            // Hide unavailability message if event is present
            unavailable.setVisibility(View.GONE);

            // Entries are added in server order, so the card order follows the array order.
            for(int i = 0; i < array.length(); i++) {

                // Each entry is parsed on its own: a missing key or non-object entry throws
                // JSONException, only that entry is skipped, and the loop goes on.
                try {
                    JSONObject json = array.getJSONObject(i);
                    // The arguments follow the constructor's order, so the JSON key for each field
                    // must match its position here.
                    EventOnline event = new EventOnline(
                            json.getString("imageURL"),
                            json.getString("name"),
                            json.getString("date"),
                            json.getString("day"),
                            json.getString("time"),
                            json.getString("textColor"),
                            json.getString("description"),
                            json.getString("url"));
                    eventsList.add(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Notify changes AFTER message has been hidden
            adapter.notifyDataSetChanged();
        }
    }

    /*------------------------- Class defining structure for Event Card ---------------------------*/

    class EventOnline {

        /**
         * Every field is the raw string from the server; textColor is parsed only when a card is
         * bound.
         */
        private String imageURL;
        private String name;
        private String date;
        private String day;
        private String time;
        private String textColor;
        private String description;
        private String url;

        EventOnline(String imageURL, String name, String date, String day, String time, String textColor, String description, String url) {
            this.imageURL = imageURL;
            this.name = name;
            this.date = date;
            this.day = day;
            this.time = time;
            this.textColor = textColor;
            this.description = description;
            this.url = url;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public String getDay() {
            return day;
        }

        public String getTime() {
            return time;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }

    /*-----------------------------------------------------------------------------------------------*/
    /*------------------------- Using RecyclerView for displaying Event Card ------------------------*/

    class EventOnlineAdapter extends RecyclerView.Adapter<EventOnlineAdapter.ViewHolder> {

        /**
         * The same list object as the fragment's eventsList, so getItemCount and binding always
         * see its current contents.
         */
        List<EventOnline> events;
        /**
         * The fragment's activity; used to build the detail dialog and inflate its layout.
         */
        private Context context;

        public EventOnlineAdapter(List<EventOnline> events, Context context) {
            this.events = events;
            this.context = context;
        }

        /* ----- ViewHolder which acts as a container to hold individual views of the CardView ----- */

        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * The clickable card, found by id inside the inflated item, which opens the detail
             * dialog.
             */
            public CardView cardView;

            public ImageView imageView;

            public TextView textViewName;
            public TextView textViewDate;
            public TextView textViewDay;
            public TextView textViewTime;
            /**
             * Kept so it can be hidden and colored like the other labels, as online events show no
             * venue.
             */
            public TextView textViewVenue;

            public ViewHolder(View cardView) {

                super(cardView);

                this.cardView = cardView.findViewById(R.id.event_card);

                this.imageView = cardView.findViewById(R.id.event_image);

                this.textViewName = cardView.findViewById(R.id.event_name);
                this.textViewDate = cardView.findViewById(R.id.event_date);
                this.textViewDay = cardView.findViewById(R.id.event_day);
                this.textViewTime = cardView.findViewById(R.id.event_time);
                this.textViewVenue = cardView.findViewById(R.id.event_venue);
            }
        }

        @Override
        public EventOnlineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate the view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_event_item, parent, false);

            // Return the view in ViewHolder
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Position comes from the RecyclerView and is within 0 to getItemCount() - 1.
            final EventOnline event = events.get(position);

            // Set image using MyPicasso Singleton
            MyPicasso.getImageLoader(getActivity().getApplicationContext()).load(event.getImageURL()).into(holder.imageView);

            holder.textViewName.setText(event.getName());
            holder.textViewDate.setText(event.getDate());
            holder.textViewDay.setText(event.getDay());
            holder.textViewTime.setText(event.getTime());

            // Hidden on every bind, so a recycled holder never shows a stale venue.
            holder.textViewVenue.setVisibility(View.GONE);

            int finalTextColor;

            // Set Text Color
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named color, so "#FF0000" gives
                // red and "blue" gives blue; an unparseable value like "xyz" throws and falls back
                // to dark gray.
                finalTextColor = Color.parseColor(event.getTextColor());
            } catch(Exception e) {
                finalTextColor = Color.DKGRAY;
            }

            holder.textViewName.setTextColor(finalTextColor);
            holder.textViewDate.setTextColor(finalTextColor);
            holder.textViewDay.setTextColor(finalTextColor);
            holder.textViewTime.setTextColor(finalTextColor);
            holder.textViewVenue.setTextColor(finalTextColor);

            // finalTextColor is assigned on two paths so it is not effectively final; this copy
            // lets the click listener below capture the chosen color.
            final int textColor = finalTextColor;

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A light theme without a title bar, so the dialog content fills the window.
                    Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
                    // Inflated with no parent because the dialog window becomes its parent when it
                    // is set as content.
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.home_event_item_full, null);

                    // Load image using MyPicasso Singleton
                    MyPicasso.getImageLoader(getActivity().getApplicationContext()).load(event.getImageURL()).into(((ImageView) dialogView.findViewById(R.id.full_event_image)));

                    ((TextView) dialogView.findViewById(R.id.full_event_name)).setText(event.getName());
                    ((TextView) dialogView.findViewById(R.id.full_event_date)).setText(event.getDate());
                    ((TextView) dialogView.findViewById(R.id.full_event_day)).setText(event.getDay());
                    ((TextView) dialogView.findViewById(R.id.full_event_time)).setText(event.getTime());
                    // Venue and contact rows are hidden, as online events carry neither.
                    dialogView.findViewById(R.id.full_event_venue).setVisibility(View.GONE);
                    ((TextView) dialogView.findViewById(R.id.full_event_description)).setText(event.getDescription());

                    dialogView.findViewById(R.id.full_event_contact).setVisibility(View.GONE);

                    // Set Card Text Color
                    ((TextView) dialogView.findViewById(R.id.full_event_name)).setTextColor(textColor);
                    ((TextView) dialogView.findViewById(R.id.full_event_date)).setTextColor(textColor);
                    ((TextView) dialogView.findViewById(R.id.full_event_day)).setTextColor(textColor);
                    ((TextView) dialogView.findViewById(R.id.full_event_time)).setTextColor(textColor);
                    ((TextView) dialogView.findViewById(R.id.full_event_venue)).setTextColor(textColor);

                    // Made visible here, so the register button appears in this dialog.
                    dialogView.findViewById(R.id.full_event_button).setVisibility(View.VISIBLE);
                    dialogView.findViewById(R.id.full_event_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A user counts as logged in only when the cache holds a roll number;
                            // without one, no page is opened.
                            if(cache.get("rollno") == null) {
                                Toast.makeText(getActivity(), "You must be logged in to proceed", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent().setClass(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", event.getUrl() + "key=YOUR_APP_KEY&rollno=" + cache.get("rollno"));
                                startActivity(intent);
                            }
                        }
                    });

                    // Each tap builds a fresh dialog and view, so no state is carried between
                    // opens.
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {

            // Equals the number of entries parsed so far, and zero before the first response or
            // after an empty one.
            return events.size();
        }
    }

}
