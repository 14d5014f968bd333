/*
 * Builds each grid cell in code as a vertical LinearLayout that holds an icon above a title of at
 * most two lines, styled with the text font, size and color from the menu design. Cells are
 * recycled through a ViewHolder kept in the cell's tag. Every bind reapplies the title style and
 * text, then either loads the entry's icon through ASBmpHandler or clears it.
 */
package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.jalvora.id_770933262200604040.application.util.APSImageView;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Units;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_770933262200604040.font.CustomTextView;

import java.util.ArrayList;

public class GridViewNavigationAdapter extends ArrayAdapter<MenuItems> {

    private Context context;
    private ArrayList<MenuItems> mListItems;
    /**
     * The starting values for these two sizes are passed through Units.pxToDp once in the
     * constructor, so after construction they hold the converted sizes.
     */
    private int imageViewSizeDP = 60;
    private int marginView = 8;
    private String titleColor = "#000000";
    private String appID;
    private String titleFont;
    private int titleFontSize;
    private JsonHelper.Menu helper;

    public GridViewNavigationAdapter(Context context, ArrayList<MenuItems> mListItems, String appID, JsonHelper.Menu helper) {
        // The -1 resource ids are never used because getView builds every cell itself instead of
        // calling super.getView; the given list becomes the adapter's backing list.
        super(context, -1, -1, mListItems);
        this.context = context;
        this.mListItems = mListItems;
        this.appID = appID;
        this.helper = helper;
        imageViewSizeDP = Units.pxToDp(context, imageViewSizeDP);
        marginView = Units.pxToDp(context, marginView);
        // The font size, color and name are read once here, so a design change takes a new
        // adapter, which GridViewFragment builds on each setup.
        titleFontSize = helper.getFonts().getText().getSize();
        titleColor = helper.getColors().getText();
        titleFont = helper.getFonts().getText().getName();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

		if (convertView == null) {
			// Initialises viewholder and linear layout params & views
            viewHolder = new ViewHolder();
			LinearLayout ll = new LinearLayout(context);
            // Cells are a third of the screen size's X value wide, matching the grid's three
            // columns, so a width of 1080 gives 360 per cell.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Units.getScreenSize(context).getX() / 3, Units.pxToDp(context, 150));
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(marginView, marginView, marginView, marginView);
            ll.setClickable(false);
			ll.setFocusable(false);
			ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(params);

            final APSImageView imageView = new APSImageView(context);
            imageView.setTag("imgview_tag");
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageViewSizeDP, imageViewSizeDP));
            ll.addView(imageView);

			CustomTextView customTextViewTitle = new CustomTextView(context);
            customTextViewTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, Units.pxToDp(context, 50)));
			customTextViewTitle.setGravity(Gravity.CENTER);
			customTextViewTitle.setMaxLines(2);
            ll.addView(customTextViewTitle);

            convertView = ll;

            viewHolder.textViewTitle = customTextViewTitle;
            viewHolder.imageViewImage = imageView;

            // The holder is stored in the tag so that a recycled cell's image and title views can
            // be reached without a lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // The style is reapplied on every bind, since a recycled cell may have shown any position;
        // the font size is applied in dip.
        viewHolder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        viewHolder.textViewTitle.setTextColor(Color.parseColor(titleColor));
		viewHolder.textViewTitle.setText(getItem(position).getItemName());
        viewHolder.textViewTitle.setFontStyle(titleFont);
		// getItem and mListItems read the same backing list, so both give the entry at this
		// position.
		String iconURL = mListItems.get(position).getIconURL();
		// An icon is loaded only when a URL is present; otherwise a recycled cell's icon is cleared.
		if (iconURL != null && !iconURL.isEmpty()) {
			ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID);
			bmpHandler.withUrl(mListItems.get(position).getIconURL())
					.intoImageView(viewHolder.imageViewImage)
					.setImageScaling(ASBMP.FIT_WIDTH).withDimensions(imageViewSizeDP).build();
		} else {
			viewHolder.imageViewImage.setImageDrawable(null);
		}
		return convertView;
    }

    static class ViewHolder {
        APSImageView imageViewImage;
        CustomTextView textViewTitle;
    }

}
