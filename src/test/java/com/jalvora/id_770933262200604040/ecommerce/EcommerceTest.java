/*
 * Robolectric tests for the e-commerce helpers: the products URL ProductQueryBuilder builds, and
 * the texts PaymentStatusFragment shows from the current app's stored e-commerce settings.
 */
package com.jalvora.id_770933262200604040.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.id_770933262200604040.ApplicationSpottr;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcommerceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void productsUrlListsTheTags() {
        String products = context.getString(R.string.ecommerce_api_url) + "/products";
        // Tags are joined with commas into one tags parameter; null tags give the bare products
        // URL with no query.
        assertEquals(products + "?tags=t1,t2,t3", ProductQueryBuilder.formatURL(context, new String[]{"t1", "t2", "t3"}, "a1"));
        assertEquals(products, ProductQueryBuilder.formatURL(context, null, "a1"));
    }

    @Test
    public void paymentStatusShowsSuccessOrFailureOfTheAppsSettings() {
        // The app id is read from preferences, so it is set first; with no settings stored yet the
        // result is null.
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "a1").commit();
        assertNull(((ApplicationSpottr) context).getEcommerceSettings());
        // Settings are saved under ecommerce_settings_a1; the failure text has a title but no
        // content.
        Util.saveJson(context, "a1", "ecommerce_settings_a1", "{\"payment_success_text\":{\"title\":\"Thank you\","
                + "\"content\":\"Your order is on its way.\"},\"payment_fail_text\":{\"title\":\"Payment declined\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The success title and body come from payment_success_text, and the body is visible.
        View success = show(activity, true);
        assertEquals("Thank you", text(success, R.id.ecommerceStatusTextTitle));
        assertEquals("Your order is on its way.", text(success, R.id.ecommerceStatusBreadTextOne));
        assertEquals(View.VISIBLE, success.findViewById(R.id.ecommerceStatusBreadTextOne).getVisibility());

        View failure = show(activity, false);
        assertEquals("Payment declined", text(failure, R.id.ecommerceStatusTextTitle));
        // With no failure content, both the divider and the body text are hidden.
        assertEquals(View.GONE, failure.findViewById(R.id.ecommerceStatusDividerOne).getVisibility());
        assertEquals(View.GONE, failure.findViewById(R.id.ecommerceStatusBreadTextOne).getVisibility());
    }

    /**
     * Replaces the activity's content with a fresh fragment whose success argument picks the text;
     * commitNow runs the transaction at once, so getView is ready.
     */
    private static View show(Activity activity, boolean success) {
        PaymentStatusFragment fragment = new PaymentStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", success);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
