/*
 * Looks up five views in a PaymentStatusFragment layout and stores them in the fragment's fields,
 * then clears those fields on unbind. The constructor does the binding and unbind undoes it, so
 * unbind works once per constructed binding.
 */
package com.jalvora.id_770933262200604040.ecommerce;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.font.CustomTextView;

public class PaymentStatusFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by the first unbind, which is how a repeated unbind call is detected.
     */
    private PaymentStatusFragment target;

    public PaymentStatusFragment_ViewBinding(PaymentStatusFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source, and the AsType variants also cast
        // to the given class, so a layout change surfaces here rather than as a later null field.
        target.cardViewStatus       = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusCardView, "field 'cardViewStatus'", CardView.class);
        target.topBarColor          = Utils.findRequiredView(source, R.id.ecommerceTopColor, "field 'topBarColor'");
        target.dividerOne           = Utils.findRequiredView(source, R.id.ecommerceStatusDividerOne, "field 'dividerOne'");
        target.textViewTitle        = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusTextTitle, "field 'textViewTitle'", CustomTextView.class);
        target.textViewBreadTextOne = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusBreadTextOne, "field 'textViewBreadTextOne'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        PaymentStatusFragment target = this.target;
        // A second unbind fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field leaves the fragment with no references to the old views.
        target.cardViewStatus       = null;
        target.topBarColor          = null;
        target.dividerOne           = null;
        target.textViewTitle        = null;
        target.textViewBreadTextOne = null;
    }
}
