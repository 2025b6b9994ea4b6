/*
 * Lets the user pick a place for a post, either from places near a starting coordinate or by
 * typing a keyword, and hands the chosen PostLocation to the previous PostFragment before closing.
 * The shared isDomesticSearch flag on PostInfoManager picks the backend for every search. Domestic
 * items arrive with coordinates, while overseas results must be completed by a place-details
 * request. One LocationAdapter shows whichever list is current, and searchMode tells each late
 * response whether it still belongs on screen. Nearby results are cached per mode, and overseas
 * mode lists the places the user added earlier, kept by PostLocationManager, ahead of the nearby
 * ones.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLocationSearchFragment extends BaseFragment {
    private FontSettableEditText locationEdit;
    private ListView locationList;
    private View noResultLayout;
    private FontSettableTextView noResultText;
    private FontSettableTextView locationInHeaderText;
    private LocationAdapter resultAdapter;
    /**
     * Cached nearby results for each mode. showCachedResults and loadNearbyPlaces refill the
     * adapter from these without a new request. The overseas list also starts with the user's
     * added locations, so deleting an added row must remove it here too.
     */
    private ArrayList<PostLocation> domesticPlaces, overseaPlaces;
    /**
     * Filled once in onCreateView and read by isExcluded for every parsed result.
     */
    private ArrayList<String> excludedKeywords;
    private final String logTag = "PostSearchLocation";
    
    private PostLocationManager locationHelper;
    private View addLocationView, bottomDividerView, footerView;
    private FontSettableTextView selectLocationButton;
    
    /**
     * Starting coordinate from the arguments. 200 is the default when a key is missing, and
     * loadInitialResults treats either value equal to 200 as having no location.
     */
    private double initialLatitude, initialLongitude;
    private boolean hasInitialLocation;
    /**
     * True for one second after a list tap, so a quick second tap cannot start a second selection
     * or details request.
     */
    private boolean itemClickLocked;
    /**
     * initialAddress is shown in the header and is required for the overseas Add Location row.
     * initialNearbyAddress replaces a null vicinity in overseas nearby results.
     */
    private String initialAddress, initialNearbyAddress;
    
    /**
     * The two values searchMode takes. Nearby parsers return early unless the mode is modeNearby,
     * and keyword parsers return early unless it is modeAutocomplete, so a slow response from the
     * other kind of search is dropped.
     */
    private int modeNearby = 0, modeAutocomplete = 1;
    private int searchMode;
    /**
     * Set only when a nearby response arrives while still in nearby mode. Once true,
     * loadNearbyPlaces reuses the cached list instead of requesting again.
     */
    private boolean domesticNearbyLoaded, overseaNearbyLoaded;
    
    /**
     * Drives both the keyword debounce and the click-lock reset. onDestroy removes the pending
     * searchRunnable so no search fires after the fragment is gone.
     */
    private Handler handler = new Handler();

    public PostLocationSearchFragment() {
        isMainScreen = false;
        fragmentTag = "PostSearchLocation";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are reset on every view creation so a recreated view fetches nearby places
        // again. readArguments must run before the header detail text below reads initialAddress.
        View layout = inflater.inflate(R.layout.fragment_post_search_location, null);
        
        overseaNearbyLoaded = false;
        domesticNearbyLoaded = false;
        
        readArguments();
        excludedKeywords = buildExcludedKeywords();
        
        // Close button
        layout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.LOCATION_PRE);
                activity.hideSoftKeyboard(locationEdit);
                activity.closeFragment(true);
            }
        });
        
        // Layout for "NO LOCATION", "SEARCH GUIDE"
        noResultLayout = layout.findViewById(R.id.noResultLayout);
        noResultText = (FontSettableTextView) layout.findViewById(R.id.noResult);

        // Location Edit Text
        locationEdit = (FontSettableEditText) layout.findViewById(R.id.editLocation);
        locationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text returns to the cached nearby list and resets the mode.
                if (locationEdit.getText().length() == 0) {
                    showCachedResults();
                    
                } else {
                    // The Add Location row appears only in overseas mode and only when a starting
                    // address is known.
                    if (StringUtils.isNotEmpty(initialAddress) && !PostInfoManager.getInstance().isDomesticSearch) {
                        // If an initial address is known, show "Add Location" option for overseas search
                        showAddLocation();
                    } else {
                        hideAddLocation();
                    }
                    
                    // Add location direction
                    SpannableStringBuilder locationText = new SpannableStringBuilder(locationEdit.getText());
                    String addLocation = getString(R.string.add_location);
                    if ("ko".equalsIgnoreCase(LocaleSettings.getLanguageOrDefault())) {
                        locationText.append(" " + addLocation);
                        locationText.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), locationText.length()-addLocation.length(), locationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        locationText.insert(0, addLocation + " ");
                        locationText.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, addLocation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    locationInHeaderText.setText(locationText);
                    
                    // For overseas the request only queues here, and Volley delivers the response
                    // later on the main thread, so searchMode is already modeAutocomplete when
                    // parseAutocomplete checks it.
                    requestAutocomplete();
                    searchMode = modeAutocomplete;
                }
            }
        });
        
        // Must exist before loadInitialResults below, because overseas nearby loading reads its
        // added locations.
        locationHelper = new PostLocationManager(activity, this);
        
        addLocationView = layout.findViewById(R.id.addLoc);
        bottomDividerView = layout.findViewById(R.id.bottomDivider);
        locationInHeaderText = (FontSettableTextView) layout.findViewById(R.id.txtLocationInHdr);
        
        FontSettableTextView detail = (FontSettableTextView) layout.findViewById(R.id.txtDetailInHdr);
        detail.setText(initialAddress);

        // "Add Location"
        hideAddLocation();
        // Blank text shows an alert instead of searching. Otherwise the callback is registered
        // before requestPlaceId so the result is caught, and the place found near the starting
        // coordinate is treated as a user-added location.
        addLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(locationEdit.getText())) {
                    showEmptyLocationAlert();
                    return;
                }
                
                locationHelper.setLocationListener(new PostLocationManager.LocationCallback() {
                    @Override
                    public void onCurrentLocationChanged(Location currentLocation) {}

                    @Override
                    public void onLocationSelected(double latitude, double longitude, String placeName, String formattedAddress, String placeId) {
                        PostLocation loc = new PostLocation();
                        loc.isAdded = true;
                        loc.latitude = latitude;
                        loc.longitude = longitude;
                        loc.name = placeName;
                        loc.placeId = placeId;
                        loc.address = formattedAddress;
                        // "UM" marks user-added places; list taps on search results set "FM"
                        // instead.
                        loc.locationType = "UM";
                        onPlaceSelected(loc);
                    }
                });
                String keyword = locationEdit.getText().toString().trim();
                locationHelper.requestPlaceId(initialLatitude, initialLongitude, keyword, initialAddress);
            }
        });
        
        // "Select Location Provider"
        selectLocationButton = (FontSettableTextView) layout.findViewById(R.id.post_search_location_select_location);
        selectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSearchDialog dialog = new LocationSearchDialog(activity);
                dialog.setListener(new LocationSearchDialog.OnSearchTypeListener() {
                    @Override
                    public void onSearchTypeSelected(int which) {
                        // Index 0 selects domestic and index 1 overseas. The footer is removed
                        // before being added so it is never attached twice, and domestic mode
                        // keeps no footer.
                        switch (which) {
                        case 0:
                            PostInfoManager.getInstance().isDomesticSearch = true;
                            StatLogger.logClick(NClicks.WRITING_LOCATION_DOMESTIC);
                            selectLocationButton.setText(getString(R.string.post_search_select_domestic));
                            locationEdit.setHint(R.string.post_search_location_domestic);
                            locationList.removeFooterView(footerView);
                            break;
                        case 1:
                            StatLogger.logClick(NClicks.WRITING_LOCATION_OVERSEA);
                            PostInfoManager.getInstance().isDomesticSearch = false;
                            selectLocationButton.setText(getString(R.string.post_search_select_oversea));
                            locationEdit.setHint(R.string.post_search_location_oversea);
                            locationList.removeFooterView(footerView);
                            locationList.addFooterView(footerView, null, false);
                        default:
                            break;
                        }
                        
                        // After switching, the old rows are dropped and nearby places load for the
                        // new mode. Setting the same non-empty text again fires the TextWatcher,
                        // so the typed keyword is searched again with the new backend.
                        resultAdapter.clear();
                        loadInitialResults();
                        if (locationEdit.getText().length() > 0) {
                            locationEdit.setText(locationEdit.getText());
                        }
                    }
                });
                dialog.show();
            }
        });
        
        // init list view
        initListView(layout, inflater);
        
        // Created before loadInitialResults because loadNearbyPlaces appends to them.
        domesticPlaces = new ArrayList<>();
        overseaPlaces = new ArrayList<>();
        loadInitialResults();
        
        // The footer is attached only in overseas mode, matching the search-type dialog.
        if (PostInfoManager.getInstance().isDomesticSearch) {
            selectLocationButton.setText(getString(R.string.post_search_select_domestic));
            locationEdit.setHint(R.string.post_search_location_domestic);
            
        } else {
            selectLocationButton.setText(getString(R.string.post_search_select_oversea));
            locationEdit.setHint(R.string.post_search_location_oversea);
            footerView.setVisibility(View.VISIBLE);
            locationList.addFooterView(footerView, null, false);
        }
        
        return layout;
    }
    
    private void showEmptyLocationAlert() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.empty_location_name_alert)
                .positiveText(R.string.confirm)
                .show();
    }
    
    /**
     * Shows the cached nearby list for the current mode, or the search guide when that cache is
     * empty. Switching back to modeNearby makes any late keyword response be ignored.
     */
    private void showCachedResults() {
        hideAddLocation();
        
        if (PostInfoManager.getInstance().isDomesticSearch) {
            if (domesticPlaces == null || domesticPlaces.size() == 0) {
                showSearchGuide();
                hideResultList();
                
            } else {
                resultAdapter.clear();
                for (PostLocation poi : domesticPlaces) {
                    resultAdapter.add(poi);
                }
                resultAdapter.notifyDataSetChanged();
                showResultList();
            }

        } else {
            if (overseaPlaces == null || overseaPlaces.size() == 0) {
                showSearchGuide();
                hideResultList();
                
            } else {
                resultAdapter.clear();
                for (PostLocation poi : overseaPlaces) {
                    resultAdapter.add(poi);
                }
                resultAdapter.notifyDataSetChanged();
                showResultList();
            }
        }
        
        searchMode = modeNearby;
    }
    
    @Override
    public void onDestroy() {
        // Added locations are saved before teardown so edits made here, such as deleted rows,
        // persist.
        if (locationHelper != null)
            locationHelper.saveAddedLocations();
        handler.removeCallbacks(searchRunnable);
        
        // Posts an event map to the app event bus with key "event" set to "epsk" and "show" set to
        // true.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", "epsk");
        map.put("show", true);
        MainApplication.getInstance().getEventBus().post(map);
        super.onDestroy();
    }
    
    private void showAddLocation() {
        addLocationView.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
    }
    
    private void hideAddLocation() {
        addLocationView.setVisibility(View.GONE);
        bottomDividerView.setVisibility(View.GONE);
    }
    
    /**
     * Keeps the list visible but drops the footer, so the guide text shows without the footer row.
     */
    private void showSearchGuide() {
        noResultText.setText(getString(R.string.search_guide));
        noResultLayout.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.VISIBLE);
        locationList.removeFooterView(footerView);
    }
    
    /**
     * Unlike showSearchGuide, this hides the list entirely.
     */
    private void showNoResult() {
        noResultText.setText(activity.getString(R.string.search_location_noresult));
        noResultLayout.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.GONE);
    }
    
    private void showResultList() {
        noResultLayout.setVisibility(View.GONE);
        locationList.setVisibility(View.VISIBLE);
    }
    
    private void hideResultList() {
        noResultLayout.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.GONE);
    }
    
    /**
     * @return array list of keywords whose places are left out of the results
     */
    private ArrayList<String> buildExcludedKeywords() {
        // isExcluded matches these as case-insensitive substrings of a place name, in nearby,
        // autocomplete and domestic keyword results alike.
        ArrayList<String> keywords = new ArrayList<>();
        keywords.add("다케시마");
        keywords.add("타케시마");
        keywords.add("takeshima");
        keywords.add("일본해");
        keywords.add("japanese sea");
        keywords.add("리앙쿠르 암초");
        keywords.add("Le Liancourt");
        
        return keywords;
    }
    
    private void initListView(View layout, LayoutInflater inflater) {
        // footerView is created here and attached only by the mode-switch code.
        footerView = inflater.inflate(R.layout.search_location_footer, null, false);

        locationList = (ListView) layout.findViewById(R.id.listLocation);
        resultAdapter = new LocationAdapter(activity, R.layout.location_item, new ArrayList<PostLocation>());
        locationList.setAdapter(resultAdapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lock is released by a delayed post after 1000 ms, so taps in that window are
                // ignored.
                if (itemClickLocked) {
                    return;
                }
                
                itemClickLocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
                
                PostLocation loc = resultAdapter.getItem(position);
                
                // Added rows become "UM" and search results "FM". The type is written onto the
                // adapter's own object.
                if (loc.isAdded) {
                    StatLogger.logClick(NClicks.WRITING_LOCATION_RECENT);
                    loc.locationType = "UM";
                    
                } else {
                    StatLogger.logClick(NClicks.WRITING_SEARCH);
                    loc.locationType = "FM";
                }
                
                // Domestic items already carry coordinates from the search response, so they leave
                // at once. Overseas items go through onPlaceSelected to fetch coordinates.
                if (PostInfoManager.getInstance().isDomesticSearch) {
                    leaveWithLocation(loc);
                } else {
                    onPlaceSelected(loc);
                }
            }
        });
        locationList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the list hides the keyboard only while the search text is empty. The
                // listener returns true for ACTION_DOWN and false for all other actions.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (locationEdit != null && locationEdit.getText().length() == 0)
                        activity.hideSoftKeyboard(locationEdit);
                    return true;
                }
                return false;
            }
        });

        showResultList();
    }
    
    private void readArguments() {
        // Photo coordinates take precedence over the current location. A missing coordinate key
        // yields 200, which loadInitialResults treats as no location.
        Bundle args = getArguments();
        hasInitialLocation = false;
        
        if (args == null)
            return;

        // has location information 
        if (args.getBoolean("hasLocFromPic")) {
            hasInitialLocation = true;
            initialLatitude = args.getDouble("latitudeFromPic", 200);
            initialLongitude = args.getDouble("longitudeFromPic", 200);
            initialAddress = args.getString("addressFromPic", "");
            initialNearbyAddress = args.getString("nearByAddressFromPic", "");
            
        } else if (args.getBoolean("hasLocFromCurrentLoc")) {
            hasInitialLocation = true;
            initialLatitude = args.getDouble("latitudeFromCurrentLoc", 200);
            initialLongitude = args.getDouble("longitudeFromCurrentLoc", 200);
            initialAddress = args.getString("addressFromCurrentLoc", "");
            initialNearbyAddress = args.getString("nearByAddressFromCurrentLoc", "");
            
        } else {
            // none
            hasInitialLocation = false;
        }
    }

    /**
     * List up nearby places
     */
    private void loadInitialResults() {
        // Either coordinate still at 200 counts as unknown, so the search guide shows instead of a
        // request.
        searchMode = modeNearby;
        if (!hasInitialLocation || initialLatitude == 200 || initialLongitude == 200) {
            showSearchGuide();
            
        } else {
            loadNearbyPlaces(initialLatitude, initialLongitude);
        }
    }
    
    private void loadNearbyPlaces(double latitude, double longitude) {

        // Cached branches append without clearing; callers such as the mode switch clear the
        // adapter first.
        if (PostInfoManager.getInstance().isDomesticSearch) {
            if (domesticNearbyLoaded) {
                for (PostLocation loc : domesticPlaces) {
                    resultAdapter.add(loc);
                }
                resultAdapter.notifyDataSetChanged();
                
            } else {
                // Asks for nearby domestic places with 20 and no keyword. The result is cached in
                // domesticPlaces by parseDomesticNearby.
                final String url = PholarApiUrls.searchPlaceUrl(latitude, longitude, 20, null);
                JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseDomesticNearby(response);
                        if (searchMode == modeNearby) {
                            domesticNearbyLoaded = true;
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        showNoResult();
                        e.printStackTrace();
                    }
                });
                
                req.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
                VolleyManager.getRequestQueue().add(req);
            }
            
        } else {
            if (overseaNearbyLoaded) {
                for (PostLocation loc : overseaPlaces) {
                    resultAdapter.add(loc);
                }
                resultAdapter.notifyDataSetChanged();
                
            } else {
                // Added locations come first in both the cache and the adapter, and the bottom
                // divider marks the last one. With 3 added places the index is 2; with none it is
                // −1, which no row matches.
                ArrayList<PostLocation> recentLocs = locationHelper.getAddedLocations();
                overseaPlaces.clear();
                for (PostLocation loc : recentLocs) {
                    overseaPlaces.add(loc);
                    resultAdapter.add(loc);
                }
                resultAdapter.setBottomDividerIndex(overseaPlaces.size() - 1);
                
                final String url = PholarApiUrls.nearbySearchUrl(latitude, longitude);
                JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseGoogleNearby(response);
                        if (searchMode == modeNearby) {
                            overseaNearbyLoaded = true;
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Added locations are already on screen, so a failed nearby request shows
                        // the no-result message only when there are none.
                        if (overseaPlaces.isEmpty()) {
                            showNoResult();
                        }
                        e.printStackTrace();
                    }
                });
                
                req.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
                VolleyManager.getRequestQueue().add(req);
                
            }
        }
    }
    
    private void parseGoogleNearby(JSONObject response) {
        // Results arriving after the user started typing are dropped, and the loaded flag stays
        // false so they are fetched again later.
        if (searchMode != modeNearby) {
            return;
        }
        
        try {
            String status = response.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                JSONArray results = response.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject obj = results.getJSONObject(i);
                    PostLocation loc = new PostLocation();
                    loc.name = obj.getString("name");
                    loc.placeId = obj.getString("place_id");
                    // These results carry a name, place id and address but no coordinates. A null
                    // vicinity falls back to the starting nearby address.
                    loc.address = obj.isNull("vicinity")? initialNearbyAddress : obj.getString("vicinity");
                    if (!isExcluded(loc.name)) {
                        resultAdapter.add(loc);
                        overseaPlaces.add(loc);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                
            } else if (overseaPlaces.isEmpty()) {
                showNoResult();
            }
        } catch (JSONException e) {
            showNoResult();
            e.printStackTrace();
        }
    }
    
    private void parseDomesticNearby(JSONObject response) {
        if (searchMode != modeNearby) {
            return;
        }
        
        try {
            // The result sits under "message" then "result". A missing "result" shows the
            // no-result message, and any missing field aborts the whole parse through the catch.
            JSONObject m = response.getJSONObject("message");
            if (m.has("result")) {
                m = m.getJSONObject("result");
                JSONArray items = m.getJSONArray("items");
                
                for (int i=0; i<items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    
                    PostLocation loc = new PostLocation();
                    loc.placeId = obj.getString("code");
                    loc.name = obj.getString("name");
                    loc.address = obj.getString("address");
                    loc.latitude = obj.getDouble("latitude");
                    loc.longitude = obj.getDouble("longitude");
                    
                    if (!isExcluded(loc.name)) {
                        resultAdapter.add(loc);
                        domesticPlaces.add(loc);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                
            } else {
                showNoResult();
            }
        } catch (JSONException e) {
            showNoResult();
            e.printStackTrace();
        }
    }
    
    private void onPlaceSelected(PostLocation loc) {
        // check if the location has added
        int idx = locationHelper.indexOfLocation(loc);
        // A place already in the added list reuses the stored copy with its known coordinates and
        // is re-added through addLocation, so no details request is made.
        if (idx >= 0) {
            // just update the location and leave
            loc = locationHelper.getLocation(idx);
            locationHelper.addLocation(loc);
            leaveWithLocation(loc);
            return;
        }
        
        // Copied to a final variable for the anonymous listener. isAdded decides whether
        // parsePlaceDetails stores the place as an added location.
        final PostLocation cLoc = loc;
        locationHelper.loadPlaceDetails(loc, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parsePlaceDetails(response, cLoc, cLoc.isAdded);
            }
        });
    }
    
    private void parsePlaceDetails(JSONObject response, final PostLocation loc, boolean addNewLoc) {
        // Fills in the name, coordinates and formatted address the list items lacked. A non-OK
        // status or a JSON error leaves the screen open with nothing chosen.
        try {
            String status = response.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                JSONObject result = response.getJSONObject("result");
                JSONObject geometry = result.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");   // lat, lng
                loc.name = result.getString("name");
                loc.latitude = location.getDouble("lat");
                loc.longitude = location.getDouble("lng");
                loc.address = result.getString("formatted_address");
                
                if (addNewLoc) {
                    locationHelper.addLocation(loc);
                }
                leaveWithLocation(loc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isExcluded(String loc) {
        // A blank name is never excluded. Otherwise, both sides are lower-cased and any keyword
        // found anywhere in the name excludes it.
        if (StringUtils.isBlank(loc)) {
            return false;
        }
        
        String l = loc.toLowerCase();
        for (String exclude : excludedKeywords) {
            if (l.contains(exclude.toLowerCase()))
                return true;
        }
        
        return false;
    }
    
    private void leaveWithLocation(PostLocation loc) {
        Log.d(logTag, "leaveWithLocation: getActivity > " + getActivity());
        
        // The location is handed over only when the previous fragment is a PostFragment, but the
        // screen closes either way when loc is non-null.
        if (loc != null) {
            BaseFragment fragment = activity.getPreviousFragment();
            if (fragment != null && fragment instanceof PostFragment) {
                ((PostFragment) fragment).setLocation(loc);
            }
            activity.closeFragment(true);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom bar each time this screen resumes.
        activity.setBottomBarVisible(false);
    }
    
    private void requestAutocomplete() {
        final String url;
        // Domestic search is debounced: each change cancels the pending runnable and schedules it
        // 500 ms later. For example, three keystrokes 100 ms apart produce one request, for the
        // full text, 500 ms after the last key.
        if (PostInfoManager.getInstance().isDomesticSearch) {
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 500);
            
        } else {
            // Overseas search sends a request on every change, passing the text, "500" and the
            // starting coordinate as strings.
            url = PholarApiUrls.placeAutocompleteUrl(locationEdit.getText().toString(), "500", 
                    String.valueOf(initialLatitude), String.valueOf(initialLongitude), false);
            
            JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseAutocomplete(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                }
            });
            
            req.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
            VolleyManager.getRequestQueue().add(req);
        }
    }

    /**
     * Parse place autocomplete API result 
     * @param response the result
     */
    private void parseAutocomplete(JSONObject response) {
        // Nearby responses belong to modeNearby, so an autocomplete reply arriving after the text
        // was cleared is ignored.
        if (searchMode != modeAutocomplete) {
            return;
        }
        
        try {
            String status = response.getString("status");
            
            if ("OK".equalsIgnoreCase(status)) {
                showResultList();
                
                JSONArray predictions = response.getJSONArray("predictions");
                // Autocomplete results replace the list and are not cached. Each item takes its
                // name from the first term, its address from the full description, and has no
                // coordinates until details load.
                resultAdapter.clear();
                
                for (int i=0; i<predictions.length(); i++) {
                    JSONObject p = predictions.getJSONObject(i);
                    JSONArray terms = p.getJSONArray("terms");
                    JSONObject firstTerm = terms.getJSONObject(0);
                    
                    PostLocation loc = new PostLocation();
                    loc.name = firstTerm.getString("value");
                    loc.placeId = p.getString("place_id");
                    loc.address = p.getString("description");
                    
                    if (!isExcluded(loc.name)) {
                        resultAdapter.add(loc);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                
            } else {
                showNoResult();
            }
        } catch (JSONException e) {
            showNoResult();
            e.printStackTrace();
        }
    }

    private void parseDomesticSearch(JSONObject response) {
        // Stale replies are ignored when the text was cleared before the debounced search
        // answered.
        if (searchMode != modeAutocomplete) {
            return;
        }
        
        // The list is cleared before parsing, so a failed or empty response leaves no old rows
        // behind. These results are not cached in domesticPlaces.
        showResultList();
        resultAdapter.clear();
        
        try {
            JSONObject m = response.getJSONObject("message");
            if (m.has("result")) {
                m = m.getJSONObject("result");
                JSONArray items = m.getJSONArray("items");
                
                for (int i=0; i<items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    
                    PostLocation loc = new PostLocation();
                    loc.placeId = obj.getString("code");
                    loc.name = obj.getString("name");
                    loc.address = obj.getString("address");
                    loc.latitude = obj.getDouble("latitude");
                    loc.longitude = obj.getDouble("longitude");
                    
                    if (!isExcluded(loc.name)) {
                        resultAdapter.add(loc);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                
            } else {
                showNoResult();
            }
        } catch (JSONException e) {
            showNoResult();
            e.printStackTrace();
        }
    }
    
    /**
     * Each row is inflated fresh because the two item kinds use different layouts, so a recycled
     * view may not match. bottomDividerIndex marks the last added location in the list.
     */
    public class LocationAdapter extends ArrayAdapter<PostLocation> {
        private int bottomDividerIndex;

        public LocationAdapter(Context context, int textViewResourceId, List<PostLocation> objects) {
            super(context, textViewResourceId, objects);
        }

        public void setBottomDividerIndex(int index) {
            bottomDividerIndex = index;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PostLocation location = getItem(position);
            if (location.isAdded) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_location_item, parent, false);
                FontSettableTextView location_text = (FontSettableTextView) convertView
                        .findViewById(R.id.txtLocationInHdr);
                location_text.setText(location.name);
                FontSettableTextView detail_text = (FontSettableTextView) convertView.findViewById(R.id.txtDetailInHdr);
                detail_text.setText(location.address);
                
                // The top divider shows only on row 0 and the bottom divider only at
                // bottomDividerIndex, framing the block of added places.
                if (position == 0) {
                    convertView.findViewById(R.id.topDivider).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.topDivider).setVisibility(View.GONE);
                }
                
                if (bottomDividerIndex == position) {
                    convertView.findViewById(R.id.bottomDivider).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.bottomDivider).setVisibility(View.GONE);
                }
                convertView.findViewById(R.id.btnDeleteTag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the place from the adapter, the overseas cache and the
                        // helper, then saves at once. Decrementing the index keeps the divider
                        // under the last added row: with index 2, deleting one makes it 1.
                        resultAdapter.remove(location);
                        bottomDividerIndex--;
                        resultAdapter.notifyDataSetChanged();
                        overseaPlaces.remove(location);
                        locationHelper.removeLocation(location);
                        locationHelper.saveAddedLocations();
                    }
                });
                
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
                FontSettableTextView location_text = (FontSettableTextView) convertView.findViewById(R.id.txtLocation);
                location_text.setText(location.name);
                FontSettableTextView detail_text = (FontSettableTextView) convertView.findViewById(R.id.txtDetail);
                detail_text.setText(location.address);
            }
            
            return convertView;
        }
    }
    
    // Debounced keyword search for domestic places
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the text when the runnable fires, so the request uses the latest keyword. It
            // passes the 200 value this class uses for a missing coordinate, and the same 20 as
            // the nearby request.
            String url = PholarApiUrls.searchPlaceUrl(200, 200, 20, locationEdit.getText().toString());
            JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseDomesticSearch(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    showNoResult();
                }
            });
            
            req.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
            VolleyManager.getRequestQueue().add(req);
        }
    };
}
