/*
 * Shows a Google map and, when the private preferences file sessao holds a latitude and longitude
 * that both parse as numbers, drops one marker there and centres the camera on it. onCreate
 * registers the fragment as its own ready callback, so onMapReady runs only once a GoogleMap
 * object exists, and the position is read at that moment.
 */
package br.com.fenrator.arenago;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of the time-clock screens, marking the device's last known position (session latitude and
 * longitude).
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the map is delivered asynchronously to onMapReady;
        // nothing can be drawn before that callback fires.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        SharedPreferences sessao = requireContext().getSharedPreferences("sessao", Context.MODE_PRIVATE);
        try {
            // A missing key yields the empty default, which parseDouble rejects with
            // NumberFormatException, so an absent position ends in the catch below.
            LatLng posicao = new LatLng(Double.parseDouble(sessao.getString("latitude", "")),
                    Double.parseDouble(sessao.getString("longitude", "")));
            map.addMarker(new MarkerOptions().position(posicao));
            // Zoom level 16 is fixed; moveCamera jumps there without animating.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 16f));
        } catch (NumberFormatException e) {
            // No position yet: the map stays where it is.
        }
    }
}
