/*
 * Shows a paged, scrollable list of events fetched as JSON arrays over Volley, and keeps the first
 * page in a cache so it can be drawn at once when the view opens. Page numbers are tracked in
 * requestCount: getData asks for the current page and advances the counter, a failed page request
 * steps it back, and a pull-to-refresh reloads page one and sets the counter to two. Every
 * response goes through parseData, which appends Event objects to eventsList. The adapter reads
 * that same list, so a single change notification redraws the rows. Tapping a card opens a
 * full-screen dialog with the event's description and contact.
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
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import torrenex.iitb.R;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.supportclasses.MyPicasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the events page. It owns the request queue, the page counter, the cached first page
 * and the list that backs the RecyclerView.
 */
public class EventsFragment extends Fragment {
    private View view;
    private RequestQueue requestQueue;
    private List<Event> eventsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page number to request. It starts at 1, getData adds one per request, and it is stepped
     * back when a page request fails.
     */
    private int requestCount;
    private RecyclerView.Adapter adapter;
    private CacheManager cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per view and captured by the listeners below, which look up the progress
        // bar, swipe layout and buttons through it.
        view = inflater.inflate(R.layout.home_events_fragment, container, false);

        // Progress bar
        view.findViewById(R.id.events_progress_bar).setVisibility(View.GONE);

        cache = new CacheManager(getActivity());

        // Page number
        requestCount = 1;

        // Initialise recycler data holders
        eventsList = new ArrayList<>();

        // Initialise recycler view
        RecyclerView recyclerView = view.findViewById(R.id.events_recycler_view);
        // The RecyclerView's own size does not depend on how many rows the adapter holds, so
        // adding rows does not force a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Queue for requests
        requestQueue = Volley.newRequestQueue(getActivity());

        // OnScrollListener (for infinite scrolling)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the content moved up, which is the user scrolling down. The
                // button group is hidden then and shown again on any upward or zero scroll.
                if (dy > 0)
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.GONE);
                else
                    view.findViewById(R.id.events_fab_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move down any more, which
                // includes a list shorter than the screen. A scroll that comes to rest in that
                // position requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1))
                    getData(view);
            }
        });

        // Set Adapter
        adapter = new EventAdapter(eventsList, getActivity());
        // The adapter holds the same list object as eventsList, so parseData only has to append to
        // it and notify.
        recyclerView.setAdapter(adapter);

        // FABs
        FloatingActionButton pastButton = view.findViewById(R.id.events_fab_1);
        pastButton.setFabText("PAST EVENTS");
        view.findViewById(R.id.events_fab_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the past or online events page is handled by HomeActivity through a
                // static call; the fragment keeps no reference to the activity for it.
                HomeActivity.switchToPast();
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

        // Read data from cache
        if (cache.get("events") != null) {
            try {
                // Draws the cached copy of page one right away. The getData call below still
                // fetches page one, and its response clears the list before parsing, so the cached
                // rows are replaced and not doubled.
                parseData(new JSONArray(cache.get("events")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // requestCount is still 1 here, so this asks for page one and leaves the counter at 2 for
        // the first scroll-to-end fetch.
        getData(view);

        // Setup SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.events_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until either listener in getRefreshDataFromServer switches
                // it off.
                swipeRefreshLayout.setRefreshing(true);
                requestQueue.add(getRefreshDataFromServer(view));
            }
        });
        // The spinner cycles through these four colours while a refresh is in progress.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            ((HomeActivity) getActivity()).setActionBarTitle("Events");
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
     * Builds one request for page tempRequestCount. The page is passed in as a fixed value because
     * requestCount has already moved on by the time the response arrives.
     */
    private JsonArrayRequest getDataFromServer(final View view, final int tempRequestCount) {
        final ProgressBar progressBar = view.findViewById(R.id.events_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.example/events.php?page=" + tempRequestCount, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Page one replaces the stored copy and empties the list before its rows are
                // appended. Later pages only append. For example, page 3 adds its events after
                // those of pages 1 and 2.
                if (tempRequestCount == 1) {
                    cache.delete("events");
                    cache.save("events", response.toString());
                    eventsList.clear();
                }
                parseData(response);
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("RESPONSE", error.toString());
                progressBar.setVisibility(View.GONE);
                // Undoes the increment made in getData. If page 4 was requested, the counter went
                // from 4 to 5; it goes back to 4, and the next scroll to the end asks for page 4
                // again.
                requestCount -= 1;
                // A ParseError means the reply could not be read as a JSON array, and the user is
                // told it as the end of the list. A timeout and every other error get their own
                // messages.
                if (error instanceof ParseError)
                    Toast.makeText(getActivity(), "No more events available", Toast.LENGTH_SHORT).show();
                else if (error instanceof TimeoutError)
                    Toast.makeText(getActivity(), "Request timed out while fetching events", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "Unable to fetch events", Toast.LENGTH_SHORT).show();
            }
        });

        // Each attempt waits 5000 ms and is retried once. With a backoff multiplier of 1, the
        // retry also waits 5000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        return jsonArrayRequest;
    }

    /**
     * Used only by pull-to-refresh. It always asks for page one and does not touch the progress
     * bar.
     */
    private JsonArrayRequest getRefreshDataFromServer(final View view) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.example/events.php?page=1", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ((SwipeRefreshLayout) view.findViewById(R.id.events_swipe_refresh)).setRefreshing(false);
                cache.delete("events");
                cache.save("events", response.toString());
                eventsList.clear();
                // Page one is now loaded, so the next scroll to the end must ask for page two
                // whatever the counter held before. On error the counter is left unchanged.
                requestCount = 2;
                parseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((SwipeRefreshLayout) view.findViewById(R.id.events_swipe_refresh)).setRefreshing(false);
                Log.e("RESPONSE", error.toString());
                if (error instanceof ParseError)
                    Toast.makeText(getActivity(), "No more events available", Toast.LENGTH_SHORT).show();
                else if (error instanceof TimeoutError)
                    Toast.makeText(getActivity(), "Request timed out while fetching events", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "Unable to fetch events", Toast.LENGTH_SHORT).show();
            }
        });

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        return jsonArrayRequest;
    }

    /**
     * Queues a request for the current page, then advances the counter at once, before any
     * response. Requests sent close together therefore ask for consecutive pages, not the same
     * page twice.
     */
    private void getData(View view) {
        Log.e("Events", "Get Data");
        JsonArrayRequest jsonArrayRequest = getDataFromServer(view, requestCount);
        requestQueue.add(jsonArrayRequest);
        requestCount++;
    }

    /**
     * Appends one Event per element of arr to the shared list, in array order. An empty array adds
     * nothing but still triggers a redraw.
     */
    private void parseData(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                // All nine keys must be present as values that can be read as strings. An element
                // missing any key throws here, is skipped, and the rest of the array is still
                // parsed.
                Event element = new Event(obj.getString("imageURL"), obj.getString("name"), obj.getString("date"), obj.getString("day"), obj.getString("time"), obj.getString("venue"), obj.getString("textColor"), obj.getString("description"), obj.getString("contact"));
                eventsList.add(element);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Redraws every row, because appended rows and a cleared-and-refilled list are handled the
        // same way.
        adapter.notifyDataSetChanged();
    }

    /**
     * One row's data, held exactly as strings from the server. textColor is only turned into a
     * colour when the row is bound.
     */
    class Event {
        private String imageURL;
        private String name;
        private String date;
        private String day;
        private String time;
        private String venue;
        private String textColor;
        private String description;
        private String contact;

        Event(String imageURL, String name, String date, String day, String time, String venue, String textColor, String description, String contact) {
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

        public String getVenue() {
            return venue;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getDescription() {
            return description;
        }

        public String getContact() {
            return contact;
        }
    }

    /**
     * Binds Event rows to card views. The events list is not copied, so it always matches what the
     * fragment has parsed.
     */
    class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
        private Context context;
        List<Event> events;

        public EventAdapter(List<Event> events, Context context) {
            this.events = events;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_event_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Event event = events.get(position);
            // Loads the event image into the card through the image loader from MyPicasso. It is
            // built from the application context rather than the fragment.
            MyPicasso.getImageLoader(EventsFragment.this.getActivity().getApplicationContext()).load(event.getImageURL()).into(holder.imageView);
            holder.textViewName.setText(event.getName());
            holder.textViewDate.setText(event.getDate());
            holder.textViewDay.setText(event.getDay());
            holder.textViewTime.setText(event.getTime());
            holder.textViewVenue.setText(event.getVenue());
            int color;
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on
                // text it cannot read. For example, "#FF0000" gives red, while an empty or
                // misspelt value falls back to dark gray.
                color = Color.parseColor(event.getTextColor());
            } catch (Exception e) {
                color = Color.DKGRAY;
            }
            // Copied into a final local so the click listener below can use the same colour for
            // the dialog text.
            final int finalTextColor = color;
            holder.textViewName.setTextColor(color);
            holder.textViewDate.setTextColor(color);
            holder.textViewDay.setTextColor(color);
            holder.textViewTime.setTextColor(color);
            holder.textViewVenue.setTextColor(color);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full-screen light dialog without a title bar. It is built again on every
                    // tap, so it always shows the tapped event's current fields.
                    final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
                    View view = LayoutInflater.from(context).inflate(R.layout.home_event_item_full, null);
                    MyPicasso.getImageLoader(EventsFragment.this.getActivity().getApplicationContext()).load(event.getImageURL()).into(((ImageView) view.findViewById(R.id.full_event_image)));
                    ((TextView) view.findViewById(R.id.full_event_name)).setText(event.getName());
                    ((TextView) view.findViewById(R.id.full_event_date)).setText(event.getDate());
                    ((TextView) view.findViewById(R.id.full_event_day)).setText(event.getDay());
                    ((TextView) view.findViewById(R.id.full_event_time)).setText(event.getTime());
                    ((TextView) view.findViewById(R.id.full_event_venue)).setText(event.getVenue());
                    ((TextView) view.findViewById(R.id.full_event_description)).setText(event.getDescription());
                    ((TextView) view.findViewById(R.id.full_event_contact)).setText("Contact:\n" + event.getContact());
                    ((TextView) view.findViewById(R.id.full_event_name)).setTextColor(finalTextColor);
                    ((TextView) view.findViewById(R.id.full_event_date)).setTextColor(finalTextColor);
                    ((TextView) view.findViewById(R.id.full_event_day)).setTextColor(finalTextColor);
                    ((TextView) view.findViewById(R.id.full_event_time)).setTextColor(finalTextColor);
                    ((TextView) view.findViewById(R.id.full_event_venue)).setTextColor(finalTextColor);
                    dialog.setContentView(view);
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count comes straight from the shared list, so it follows parseData's appends and
            // clears.
            return events.size();
        }

        /**
         * Looks up each row view once when the row is inflated, so binding a recycled row does no
         * further view searches.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView imageView;
            public TextView textViewName;
            public TextView textViewDate;
            public TextView textViewDay;
            public TextView textViewTime;
            public TextView textViewVenue;

            public ViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.event_card);
                imageView = view.findViewById(R.id.event_image);
                textViewName = view.findViewById(R.id.event_name);
                textViewDate = view.findViewById(R.id.event_date);
                textViewDay = view.findViewById(R.id.event_day);
                textViewTime = view.findViewById(R.id.event_time);
                textViewVenue = view.findViewById(R.id.event_venue);
            }
        }
    }
}
