/*
 * Feeds a RecyclerView with cards for a list of JalvoRaApp objects and reports taps, long presses
 * and remove taps to an OnCardClick listener. getItemViewType picks the holder class that
 * onCreateViewHolder builds. onBindViewHolder fills in the name and icon and stores the app as the
 * card's tag, which is where the click handlers read it from. The adapter keeps the caller's list
 * and changes it in place through removeAt and changeIconImage, notifying the RecyclerView of each
 * change.
 */
package com.jalvora.id_770933262200604040;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_770933262200604040.application.util.APSImageView;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBmpHandler;

import java.util.ArrayList;

/**
 * Adapter for app cards. JalvoRaDeeplinkApp entries use view type 1, which shows a spinner and a
 * loading label instead of an icon.
 */
public class RecyclerAdapterMainView extends RecyclerView.Adapter<RecyclerAdapterMainView.ViewHolder> {

    private static final String TAG = RecyclerAdapterMainView.class.getSimpleName();
    /**
     * Taken from the parent in onCreateViewHolder and used while binding, so binding relies on a
     * holder having been created first.
     */
    private Context context;
    private ArrayList<JalvoRaApp> apps;
    private OnCardClick onCardClickListener;

    public RecyclerAdapterMainView(ArrayList<JalvoRaApp> apps, OnCardClick onCardClickListener) {
        this.apps = apps;
        this.onCardClickListener = onCardClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listview_main_cardview, viewGroup, false);
        context = viewGroup.getContext();

        ViewHolder viewHolder;
        if (viewType == 0) {
            viewHolder = new ViewHolder(v, onCardClickListener);
        } else {
            viewHolder = new ViewHolderWithProgressBar(v, onCardClickListener);
        }
        // Return a new holder instance
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        String appName = apps.get(i).getAppName();
        JalvoRaApp app = apps.get(i);
        String imageURI = app.getImageAppIconURI();

        viewHolder.textViewAppName.setText(appName);
        viewHolder.itemView.setTag(app);

        if (apps.get(i) instanceof JalvoRaDeeplinkApp) {
            // An JalvoRa deeplink has a special "loading data..." label.
            viewHolder.textViewAppName.setText(R.string.loading_app_data);
            // Tints the spinner; the spinner is visible only in holders created for view type 1.
            viewHolder.progressBar2.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.jalvora_blue), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // The icon is requested only for a non-empty URI, at 140x140 px and keyed by the app id;
        // otherwise a recycled card's previous icon is cleared.
        if (imageURI != null && !imageURI.isEmpty()) {
            int imageSize = 140;
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, apps.get(i).getId());
            bmpBuilder = bmpBuilder.intoImageView(viewHolder.imageViewAppIcon);
            bmpBuilder = bmpBuilder.withUrl(imageURI);
            bmpBuilder = bmpBuilder.setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
            bmpBuilder = bmpBuilder.withDimensions(imageSize, imageSize);
            bmpBuilder.build();
        } else {
            viewHolder.imageViewAppIcon.setImageDrawable(null);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (apps.get(position) instanceof JalvoRaDeeplinkApp) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Removes the entry from the shared list and animates its removal; pos must be a valid index
     * or the list throws.
     */
    public void removeAt(int pos) {
        apps.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Replaces every entry whose id equals the given app's id and rebinds it with the app as
     * payload. An id with no match changes nothing.
     */
    public void changeIconImage(JalvoRaApp appObject) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getId().equals(appObject.getId())) {
                apps.set(i, appObject);
                notifyItemChanged(i, appObject);
            }
        }
    }

    // CALLBACK
    public interface OnCardClick {
        void onItemClick(JalvoRaApp app);

        void onItemLongClick(JalvoRaApp app, int position);

        void onRemoveClick(JalvoRaApp app, int position);
    }

    /**
     * Binds the card's views and forwards clicks on the card and on its remove button to the
     * shared OnCardClick. The progress bar starts hidden.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.imageViewAppIcon)
        APSImageView imageViewAppIcon;
        @BindView(R.id.textViewAppName)
        TextView textViewAppName;
        @BindView(R.id.button_remove_app)
        TextView textViewRemoveApp;
        @BindView(R.id.progressBar2)
        ProgressBar progressBar2;

        public OnCardClick clickListener;

        View.OnClickListener onRemoveClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app is read from the remove button's parent, so the button must sit directly
                // inside the view that carries the tag set in onBindViewHolder.
                View parent = (View) view.getParent();
                clickListener.onRemoveClick((JalvoRaApp) parent.getTag(), getAdapterPosition());
            }
        };

        public ViewHolder(View itemView, OnCardClick clickListener) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            this.clickListener = clickListener;
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);

            textViewRemoveApp.setOnClickListener(onRemoveClick);

            progressBar2.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick((JalvoRaApp) v.getTag());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it does not also count as a plain click.
            clickListener.onItemLongClick((JalvoRaApp) v.getTag(), getPosition());
            return true;
        }
    }

    /**
     * Holder for view type 1: after the base constructor hides the spinner, it hides the icon and
     * shows the spinner instead.
     */
    static public class ViewHolderWithProgressBar extends ViewHolder {
        public ViewHolderWithProgressBar(View itemView, OnCardClick clickListener) {
            super(itemView, clickListener);
            imageViewAppIcon.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
        }
    }
}
