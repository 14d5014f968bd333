/*
 * Builds the product-list request URL by joining two string resources and appending the given tag
 * IDs as a comma-separated tags query parameter.
 */
package com.jalvora.id_770933262200604040.ecommerce;

import android.content.Context;

import com.jalvora.id_770933262200604040.R;

public class ProductQueryBuilder {

    public static String formatURL(Context context, String[] tagIDs, String appID) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.ecommerce_api_url));
        sb.append(context.getString(R.string.api_products));

        String result         = sb.toString();
        String paramsTagsStr = "?tags=";

        // A null or empty array returns the base URL with no "?tags=" at all.
        if (tagIDs != null && tagIDs.length >= 1) {
            for (int i = 0; i < tagIDs.length; i++) {
                paramsTagsStr += tagIDs[i];

                // Commas go only between items, so {"3","7"} yields "?tags=3,7".
                if (i != tagIDs.length - 1) {
                    paramsTagsStr += ",";
                }
            }
            result += paramsTagsStr;
        }

        return result;
    }
}
