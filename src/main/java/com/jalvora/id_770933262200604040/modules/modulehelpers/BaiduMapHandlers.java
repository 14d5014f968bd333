/*
 * Builds the info window shown for a Baidu map marker and holds the marker data it shows. Callers
 * make each point a POI, optionally linked to a TargetValue, keep the POIs in a map keyed by
 * LatLng, and pass that map to APSMapInfoWindowAdapter. The adapter styles one inflated view from
 * the design colors and fonts. Each getInfoWindow call looks up the marker's POI by position and
 * refills that same view. A POI's image is downloaded the first time it is shown; when the
 * download completes, InfoWindowRefresher sets the icon and calls the marker click listener for
 * that marker again. POI and TargetValue are Parcelable, so they can be written to and restored
 * from a Parcel.
 */
package com.jalvora.id_770933262200604040.modules.modulehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.APSImageView;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Units;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_770933262200604040.font.CustomTextView;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers for Baidu map markers and their info windows.
 */
public final class BaiduMapHandlers {

    /**
     * Note the argument order: name comes before id here, which matches the TargetValue
     * constructor.
     */
    public static TargetValue instantiateTargetValue(String modType, String name, String id) {
        return new TargetValue(modType, name, id);
    }

    public static POI instantiatePOI(LatLng[] positions, JSONArray images, String image, String markerType,
                                     String title, String description, TargetValue targetValue) {
        return new POI(positions, images, image, markerType, title, description, targetValue);

    }

    public static APSMapInfoWindowAdapter getAPSMapInfoWindowAdapter(Context context, JsonHelper helper,
                                                                     Map<LatLng, POI> poiHM, BDLocation myLocation) {
        return new APSMapInfoWindowAdapter(context, helper, poiHM, myLocation);
    }

    /**
     * Holds a single inflated view that every marker shares. Each getInfoWindow call overwrites
     * its texts, visibilities, margins and icon, so a returned view only reflects the most recent
     * marker.
     */
    public static class APSMapInfoWindowAdapter {
        private final View contentView;
        boolean firstTime = true;
        LinearLayout rlHolderView;
        private HashMap<LatLng, POI> markerData;
        private JsonHelper helper;
        private BDLocation myLocation;
        private Context context;
        private APSImageView imageViewTriangle;
        private APSImageView imageViewIcon;
        private APSImageView moreButton;
        private CustomTextView tvTitle;
        private CustomTextView tvDescription;
        private CustomTextView tvDistance;

        /**
         * The poiHM argument is cast to HashMap, so any other Map implementation fails here with a
         * ClassCastException. The colors, fonts and sizes are applied once, because every later
         * window reuses the same views.
         */
        private APSMapInfoWindowAdapter(Context context, JsonHelper helper, Map<LatLng, POI> poiHM,
                                        BDLocation myLocation) {

            this.markerData = (HashMap<LatLng, POI>) poiHM;
            this.helper = helper;
            this.myLocation = myLocation;
            this.context = context;

            final JsonHelper.DesignHelper designHelper = helper.getDesign();
            this.contentView = LayoutInflater.from(context).inflate(R.layout.aps_mapview_info_linear, null);

            rlHolderView = (LinearLayout) contentView.findViewById(R.id.rlBubble);
            // The cast assumes the bubble layout's background is a GradientDrawable, so it can be
            // tinted with the foreground color.
            GradientDrawable gd = (GradientDrawable) rlHolderView.getBackground();
            gd.setColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

            imageViewTriangle = (APSImageView) contentView.findViewById(R.id.apsImageViewTriangle);
            // The triangle's drawable must be a LayerDrawable. The SRC_IN filter paints its opaque
            // pixels with the foreground color, so it matches the bubble.
            LayerDrawable layer = (LayerDrawable) imageViewTriangle.getDrawable();
            //Update Foreground Color
            layer.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getForeground()),
                    PorterDuff.Mode.SRC_IN);

            imageViewIcon = (APSImageView) contentView.findViewById(R.id.apsMapViewImage);
            moreButton = (APSImageView) contentView.findViewById(R.id.apsImageViewMoreButton);
            // The more button starts hidden. getInfoWindow shows it only for POIs that have a
            // target id.
            moreButton.setVisibility(View.GONE);
            moreButton.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getLink()),
                    PorterDuff.Mode.SRC_IN);

            tvTitle = (CustomTextView) contentView.findViewById(R.id.apsMapViewTitle);
            tvTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
            tvTitle.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());

            tvDescription = (CustomTextView) contentView.findViewById(R.id.apsMapViewSubtitle);
            tvDescription.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDescription.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());

            tvDistance = (CustomTextView) contentView.findViewById(R.id.mapviewDistance);
            tvDistance.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDistance.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));

            // This only sets the initial state; getInfoWindow checks myLocation again on every
            // call.
            if (myLocation == null) {
                tvDistance.setVisibility(View.GONE);
            } else {
                tvDistance.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The marker's position must be a key in markerData. If it is not, data is null and the
         * first getTitle call throws a NullPointerException.
         */
        public View getInfoWindow(Marker marker, BaiduMap map, BaiduMap.OnMarkerClickListener markerClickListener) {
            POI data = markerData.get(marker.getPosition());

            // An empty or null title or description hides its view, so no blank line is left in
            // the bubble.
            if (!TextUtils.isEmpty(data.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(data.getTitle());
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.getDescription())) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(data.getDescription());
            } else {
                tvDescription.setVisibility(View.GONE);
            }
            if (myLocation != null) {
                tvDistance.setVisibility(View.VISIBLE);
                // These params belong to the shared more button, so the margin chosen here stays
                // in place until the next call. With a location, the margin sits above the button;
                // without one, it sits below.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, Units.pxToDp(context, 10), 0, 0);
                LatLng toLoc = marker.getPosition();
                float[] distResult = new float[1];
                // Location.distanceBetween writes the distance in meters into distResult[0].
                // Util.getDistanceFormatted then turns it into the displayed text.
                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), toLoc.latitude, toLoc.longitude, distResult);
                String dist = Util.getDistanceFormatted(distResult[0]);

                tvDistance.setText(dist);
            } else {
                tvDistance.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, 0, 0, Units.pxToDp(context, 10));
            }
            // On the first show the image is downloaded. On later shows it is read from the local
            // file and shown only if that file decodes; otherwise the shared icon is hidden.
            if (data.isFirstLoad()) {
                // While the download runs, the icon is INVISIBLE rather than GONE, so it still
                // keeps its layout space.
                if (!TextUtils.isEmpty(data.getImage())) {
                    imageViewIcon.setVisibility(View.INVISIBLE);
                    ASBmpHandler.Builder asbmpBuilder = new ASBmpHandler.Builder(context, helper.getId())
                            .setImageViewVisibility(View.INVISIBLE)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                            .withUrl(data.getImage())
                            .setOnDownloadCompleteListener(new InfoWindowRefresher(marker, markerClickListener))
                            .withDimensions(250);
                    // The flag is cleared before build. Any later call for this POI therefore
                    // reads the local file, even if the download has not finished; in that case
                    // the decode returns null and the icon stays hidden.
                    data.setFirstLoad(false);
                    asbmpBuilder.build();
                } else {
                    imageViewIcon.setVisibility(View.GONE);
                }
            } else {
                // The icon is hidden first, so a leftover bitmap from another marker never shows
                // when this POI has no readable image.
                imageViewIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.getImage())) {
                    Bitmap bm = ASBmpHandler.getBitmapLocallyFromFile(context, data.getImage(), helper.getId());
                    if (bm != null) {
                        imageViewIcon.setImageBitmap(bm);
                        imageViewIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The button appears only when there is a target to open, meaning the TargetValue
            // exists and its id is not empty.
            if (data.getTargetValue() != null && !TextUtils.isEmpty(data.getTargetValue().getId())) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }

            return contentView;
        }

        /**
         * This is bound to one marker and one listener when the download starts. It writes into
         * the adapter's shared imageViewIcon.
         */
        private class InfoWindowRefresher implements ASBmpHandler.OnDownloadCompletedListener {
            private Marker markerToRefresh;
            private BaiduMap.OnMarkerClickListener markerClickListener;

            private InfoWindowRefresher(Marker markerToRefresh, BaiduMap.OnMarkerClickListener markerClickListener) {
                this.markerToRefresh = markerToRefresh;
                this.markerClickListener = markerClickListener;
            }

            @Override
            public void downloadComplete(File file) {
                Bitmap bmOut = null;
                // The try-with-resources closes the stream even when decoding fails or an
                // IOException is thrown.
                try (FileInputStream inFileStream = new FileInputStream(file)) {
                    // A file that is no image decodes to null and leaves the icon empty.
                    Bitmap bmIn = BitmapFactory.decodeStream(inFileStream);
                    if (bmIn != null) {
                        // The decoded image is scaled to a square whose side comes from
                        // Units.pxToDp(context, 50), with filtering on.
                        bmOut = Bitmap.createScaledBitmap(bmIn,
                                Units.pxToDp(context, 50), Units.pxToDp(context, 50), true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the decode or the IOException left bmOut null, the icon is still made
                // visible, just with no bitmap.
                imageViewIcon.setImageBitmap(bmOut);
                imageViewIcon.setVisibility(View.VISIBLE);
                // This calls the click listener again for the same marker, which lets the caller
                // show its info window now that the icon is set.
                markerClickListener.onMarkerClick(markerToRefresh);
            }
        }
    }

    public static class POI implements Parcelable {
        public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
            @Override
            public POI createFromParcel(Parcel source) {
                // A JSONException while parsing the stored images string is only printed, so this
                // creator returns null for that entry.
                POI poi = null;
                try {
                    poi = new POI(source);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return poi;
            }

            @Override
            public POI[] newArray(int size) {
                return new POI[size];
            }
        };
        private LatLng[] positions;
        private JSONArray images;
        private String image, markerType, title, description;
        private TargetValue targetValue;
        private boolean firstLoad = true;

        /**
         * Fields must be read in exactly the order writeToParcel writes them. The images array
         * travels as its JSON string and is parsed back into a JSONArray here.
         */
        protected POI(Parcel in) throws JSONException {
            this.positions = in.createTypedArray(LatLng.CREATOR);
            this.images = new JSONArray(in.readString());
            this.image = in.readString();
            this.markerType = in.readString();
            this.title = in.readString();
            this.description = in.readString();
            this.targetValue = in.readParcelable(TargetValue.class.getClassLoader());
            // firstLoad is stored as one byte, where any value other than 0 reads as true. A
            // restored POI therefore keeps track of whether its image was already requested.
            this.firstLoad = in.readByte() != 0;
        }

        /**
         * firstLoad is not a parameter here. It starts as true, so a new POI downloads its image
         * on its first info window.
         */
        public POI(LatLng[] positions, JSONArray images, String image, String markerType, String title, String description,
                   TargetValue targetValue) {
            this.positions = positions;
            this.images = images;
            this.image = image;
            this.markerType = markerType;
            this.title = title;
            this.description = description;
            this.targetValue = targetValue;
        }

        public boolean isFirstLoad() {
            return firstLoad;
        }

        public void setFirstLoad(boolean firstLoad) {
            this.firstLoad = firstLoad;
        }

        public LatLng[] getPositions() {
            return positions;
        }

        public String getImage() {
            return image;
        }

        public String getMarkerType() {
            return markerType;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public TargetValue getTargetValue() {
            return targetValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here defines the parcel format that POI(Parcel) reads. Adding a field
            // means adding it at the same position in both methods.
            dest.writeTypedArray(this.positions, flags);
            // images is written through its toString, which gives the JSON text that the reading
            // constructor parses back.
            dest.writeString(this.images.toString());
            dest.writeString(this.image);
            dest.writeString(this.markerType);
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeParcelable(this.targetValue, flags);
            dest.writeByte(this.firstLoad ? (byte) 1 : (byte) 0);
        }
    }

    public static class TargetValue implements Parcelable {
        public static final Parcelable.Creator<TargetValue> CREATOR = new Parcelable.Creator<TargetValue>() {
            @Override
            public TargetValue createFromParcel(Parcel source) {
                return new TargetValue(source);
            }

            @Override
            public TargetValue[] newArray(int size) {
                return new TargetValue[size];
            }
        };
        String modType;
        String id;
        String name;
        int version;

        /**
         * version is not set here, so an instance made with this constructor writes version 0 to a
         * parcel.
         */
        public TargetValue(String modType, String name, String id) {
            this.modType = modType;
            this.name = name;
            this.id = id;
        }

        public String getModType() {
            return modType;
        }

        public String getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel order is modType, id, name, version. This differs from the constructor's
            // argument order, and only the reading constructor below has to match it.
            dest.writeString(this.modType);
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.version);
        }

        /**
         * Reads the fields back in the same order writeToParcel wrote them, so a TargetValue
         * round-trips unchanged, including its version.
         */
        protected TargetValue(Parcel in) {
            this.modType = in.readString();
            this.id = in.readString();
            this.name = in.readString();
            this.version = in.readInt();
        }
    }
}
