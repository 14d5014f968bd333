/*
 * Builds a Google Directions API URL for a metric driving route between two points, and decodes
 * strings in the public encoded polyline format into coordinates. getPolyPoints puts the points of
 * all given strings into one list in order.
 */
package com.jalvora.id_770933262200604040.application.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GoogleMapDirection
{

    public static String getDirectionURL(LatLng start, LatLng end)
    {
        String url = "https://maps.googleapis.com/maps/api/directions/json?";
        // Coordinates use Double's default text form, so a value like 0.00001 is written as
        // 1.0E-5.
        url += "origin=" + start.latitude + "," + start.longitude + "&";
        url += "destination=" + end.latitude + "," + end.longitude + "&";

        url += "sensor=false&units=metric&mode=driving";

        return url;
    }

    public ArrayList<LatLng> getPolyPoints(ArrayList<String> encodedpolys)
    {

        ArrayList<LatLng> polys = new ArrayList<>();
        for (String encodepoly : encodedpolys)
        {
            int index = 0, len = encodepoly.length();
            // Offsets start again at zero for each string because each string's first point is
            // absolute.
            int lat = 0, lng = 0;

            while (index < len)
            {
                int b, shift = 0, result = 0;
                do
                {
                    // Each character minus 63 carries five data bits in its low bits, and the 0x20
                    // bit says another chunk follows. A truncated string makes charAt throw
                    // StringIndexOutOfBoundsException.
                    b = encodepoly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit marks the sign. For example, 4 becomes 2, and 3 becomes ~1, which
                // is -2.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do
                {
                    b = encodepoly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // The values are whole counts of 1e-5 degrees, so 3850000 becomes 38.5.
                LatLng p = new LatLng((((double) lat / 1E5)),
                        (((double) lng / 1E5)));
                polys.add(p);
            }
        }
        return polys;
    }
}
