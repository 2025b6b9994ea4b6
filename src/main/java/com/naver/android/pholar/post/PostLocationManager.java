/*
 * Keeps a most-recent-first list of at most five user-added post locations, stored in preferences
 * as newline-separated, comma-joined records, and sends place requests for them. The constructor
 * loads the saved list. addLocation moves an entry with the same name and address to the front, or
 * inserts the new one there and drops the oldest when the list is full. saveAddedLocations writes
 * the list back. requestPlaceId posts a new place to the server and passes the returned place_id,
 * with the original values, to the LocationCallback. As a Google API client callback, it reports
 * the last known location on connect when a listener is set.
 */
package com.naver.android.pholar.post;

import android.location.Location;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private BaseFragment           context;


    private LocationCallback       locationListener;
    private ArrayList<PostLocation> addedLocations;

    /**
     * Cap on the saved list; addLocation removes the last entry when a new location would go past
     * it.
     */
    private final int maxLocationCount = 5;

    private BaseActivity writeItem;


    private GoogleApiClient googleApiClient;



    public PostLocationManager(BaseActivity item, BaseFragment context) {
        this.context = context;
        this.writeItem = item;
        loadAddedLocations();
    }



    public interface LocationCallback {

        public void onCurrentLocationChanged(Location location);

        public void onLocationSelected(double latitude, double longitude, String name, String address, String placeId);
    }

    public void setLocationListener(LocationCallback callback) {
        this.locationListener = callback;
    }



    /**
     * Fetches details for the item's placeId through the activity's JSON request helper; the
     * listener receives the raw response.
     */
    public void loadPlaceDetails(final PostLocation locationItem, Response.Listener<JSONObject> listener) {
        String url = PholarApiUrls.placeDetailsUrl(locationItem.placeId);
        writeItem.requestJson(url, listener);
    }

    public void requestPlaceId( final double latitude, final double longitude, final String name, final String address) {

        // 200 marks an unknown coordinate
        if (name == null || address == null || latitude == 200 || longitude == 200) {
            return;
        }

        String url = PholarApiUrls.placeAddUrl();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                buildPlaceRequestBody(latitude, longitude, name, address),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // The callback gets the arguments unchanged plus the server's
                            // place_id. A missing place_id throws JSONException, which is only
                            // logged, so no callback runs in that case.
                            if (locationListener != null)
                                locationListener.onLocationSelected(latitude, longitude, name, address,
                                        response.getString("place_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Request errors go to the activity's shared Volley error handling.
                        writeItem.handleVolleyError(error);
                    }
                });

        // The project's no-retry policy is applied before the request joins the shared Volley
        // queue.
        request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Builds the place-add body: a location object with lat and lng, then name, address, language
     * ko and a types array holding other. Returns null if building fails, as JSONObject.put does
     * for NaN or infinite coordinates.
     */
    JSONObject buildPlaceRequestBody(double latitude, double longitude, String name, String address) {
        try {
            JSONObject jo = new JSONObject();
            JSONObject jsonLocation = new JSONObject();
            jsonLocation.put("lat", latitude);
            jsonLocation.put("lng", longitude);
            jo.put("location", jsonLocation);
            jo.put("name", name);
            jo.put("address", address);
            jo.put("language", "ko");
            JSONArray ja = new JSONArray();
            ja.put("other");
            jo.put("types", ja);
            return jo;
        } catch ( JSONException exception ) {
            exception.printStackTrace();
        }
        return null;
    }

    public ArrayList<PostLocation> getAddedLocations() {
        return addedLocations;
    }

    public void removeLocation(PostLocation location) {
        if ( addedLocations != null && addedLocations.size() > 0 )
            addedLocations.remove(location);
    }


    public void saveAddedLocations() {

        // A null list leaves the stored value untouched, while an empty list stores an empty
        // string.
        if (addedLocations == null) {
            return;
        }

        StringBuilder locBuilder = new StringBuilder();

        if (addedLocations.size() > 0) {
            for(PostLocation loc : addedLocations) {
                // Each record is these seven comma-separated fields in this order, followed by a
                // newline; loadAddedLocations splits on commas and expects exactly seven fields.
                locBuilder.append(loc.placeId+",");
                locBuilder.append(loc.name+",");
                locBuilder.append(loc.address +",");
                locBuilder.append(loc.latitude +",");
                locBuilder.append(loc.longitude+",");
                locBuilder.append(loc.category+",");
                locBuilder.append(loc.enabled+"\n");
            }

            // Removes the newline after the last record.
            locBuilder.deleteCharAt(locBuilder.length() - 1);
        }

        PreferenceStore.putString( "addedLocs", locBuilder.toString() );
    }

    public void loadAddedLocations() {

        // Clearing instead of replacing keeps the same list object that getAddedLocations may
        // already have returned.
        if ( addedLocations == null )
            addedLocations = new ArrayList<PostLocation>();
        else
            addedLocations.clear();

        String locationString = PreferenceStore.getString("addedLocs");

        if(locationString != null && locationString.length()>0){
            String[] items = locationString.split("\n");

            // Records are read last to first because addLocation inserts at the front. Example:
            // saved A, B, C are read as C, B, A and end up as A, B, C again.
            for(int i = (items.length - 1); i>=0 ; i--){
                String item = items[i];
                String[] itemAttr = item.split(",");
                PostLocation locItem = new PostLocation();

                // Lines without exactly seven fields are skipped. Empty text fields become "",
                // empty coordinates become 200 (unknown), and an empty enabled field becomes true.
                if(itemAttr!=null && itemAttr.length==7) {
                    /** parse placeId **/
                    locItem.placeId = (StringUtils.isNotEmpty( itemAttr[0] ))? itemAttr[0] : "";
                    /** parse name **/
                    locItem.name = (StringUtils.isNotEmpty( itemAttr[1] ))?itemAttr[1] : "";
                    /** parse  address **/
                    locItem.address = (StringUtils.isNotEmpty( itemAttr[2] ))?itemAttr[2] : "";
                    /** parse  latitude **/
                    locItem.latitude = ( StringUtils.isNotEmpty( itemAttr[3] ))? Double.valueOf(itemAttr[3]).doubleValue() : 200 ;
                    /** parse longitude **/
                    locItem.longitude = (StringUtils.isNotEmpty( itemAttr[4] ))? Double.valueOf(itemAttr[4]).doubleValue() : 200 ;
                    /** parse category **/
                    locItem.category = (StringUtils.isNotEmpty( itemAttr[5] ))? itemAttr[5] : "" ;
                    /** parse enabled **/
                    locItem.enabled = (StringUtils.isNotEmpty( itemAttr[6] ))? Boolean.valueOf(itemAttr[6]) : true ;
                    // Marks the entry as coming from the saved list.
                    locItem.isAdded = true;

                    addLocation( locItem );
                }
            }
        }
    }

    public void addLocation( PostLocation location ) {


        if( addedLocations == null ) {
            addedLocations = new ArrayList<PostLocation>();
        }

        // A match means the same name and address; coordinates and placeId are not compared.
        int foundIndex = indexOfLocation(location);

        if( foundIndex >= 0 ) {
            // A match moves to the front and keeps its stored fields, and the passed object is not
            // added. Example: adding B' that matches B turns A, B, C into B, A, C.
            PostLocation tmp = addedLocations.get( foundIndex );
            addedLocations.remove( tmp );
            addedLocations.add( 0,tmp );
        } else {

            if ( addedLocations.size() < maxLocationCount ) {
                addedLocations.add(0, location);
            } else {
                // When the list is full, the last (oldest) entry is removed first. Example: five
                // saved entries plus a new one leave the new one followed by the first four.
                addedLocations.remove( addedLocations.size()-1 );
                addedLocations.add(0, location);
            }
        }


    }

    public PostLocation getLocation( int pos  ) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return addedLocations.get( pos );
    }

    public int indexOfLocation(PostLocation locationItem )
    {

        if(locationItem!=null && addedLocations!= null && addedLocations.size()>0)
            for( int i =0 ; i< addedLocations.size() ; i++  ) {

                PostLocation savediItem = addedLocations.get(i);

                // Saved entries with a null name or address never match, and a null field in the
                // searched location simply fails equals.
                if ( savediItem.address != null && savediItem.name != null
                     && savediItem.address.equals(locationItem.address) &&
                        savediItem.name.equals(locationItem.name) ) {
                    return i;
                }
            }

        return -1;
    }

    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation may return null, and that null is passed to the callback as it is.
        if(locationListener!=null) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            locationListener.onCurrentLocationChanged(location);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
