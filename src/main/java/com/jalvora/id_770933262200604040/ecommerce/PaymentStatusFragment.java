/*
 * Fills a payment result screen: it inflates the layout, binds its views with ButterKnife and
 * copies a title and text from the e-commerce settings held by the Application, which must be an
 * ApplicationSpottr. The bound views exist only between ButterKnife.bind in onCreateView and
 * unbind in onDestroyView.
 */
package com.jalvora.id_770933262200604040.ecommerce;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_770933262200604040.ApplicationSpottr;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.EcommerceSettings;
import com.jalvora.id_770933262200604040.font.CustomTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shows the outcome of a payment. The boolean argument "success" chooses the success title and
 * text or the failure title of the app's e-commerce settings.
 */
public class PaymentStatusFragment extends Fragment {

    @BindView(R.id.ecommerceStatusCardView)
    CardView cardViewStatus;
    @BindView(R.id.ecommerceTopColor)
    View topBarColor;
    @BindView(R.id.ecommerceStatusDividerOne)
    View dividerOne;
    @BindView(R.id.ecommerceStatusTextTitle)
    CustomTextView textViewTitle;
    @BindView(R.id.ecommerceStatusBreadTextOne)
    CustomTextView textViewBreadTextOne;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_status, container, false);
        // Binding must come before any use of the annotated fields below, which stay null until
        // then.
        unbinder = ButterKnife.bind(this, view);

        EcommerceSettings settings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
        // Bundle.getBoolean yields false for a missing key, so arguments without "success" show
        // the failure title.
        if (getArguments().getBoolean("success")) {
            textViewTitle.setText(settings.getPaymentSuccess().getTitle());
            textViewBreadTextOne.setText(settings.getPaymentSuccess().getContent());
        } else {
            // A failed payment has a title only.
            textViewTitle.setText(settings.getPaymentFailure().getTitle());
            dividerOne.setVisibility(View.GONE);
            textViewBreadTextOne.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView, so a fragment kept without its view
        // holds none of them.
        unbinder.unbind();
    }
}
