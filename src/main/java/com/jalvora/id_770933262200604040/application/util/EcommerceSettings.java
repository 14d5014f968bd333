/*
 * Gson model of the e-commerce settings. Keys written in snake_case reach fields through
 * SerializedName, and unannotated fields such as terms, currency, vat, city and total match keys
 * with their own names. Nested classes group the checkout field strings, the payment success and
 * failure texts, and the VAT settings. Keys missing from the JSON leave fields null, 0 or false,
 * so callers should expect those values.
 */
package com.jalvora.id_770933262200604040.application.util;

import com.google.gson.annotations.SerializedName;

public class EcommerceSettings
{

    @SerializedName("checkout_fields")
    CheckoutFields checkoutFields;
    @SerializedName("payment_success_text")
    PaymentSuccessStatus paymentSuccess;
    @SerializedName("payment_fail_text")
    PaymentFailureStatus paymentFailure;
    private String terms;
    private String currency;
    /**
     * Because this is a long, a fractional JSON number here makes Gson fail the parse.
     */
    @SerializedName("shipping_cost")
    private long shippingCost;
    @SerializedName("shipping_time")
    private String shippingTime;
    /**
     * This is null when the key is absent, not an empty array.
     */
    @SerializedName("shipping_countries")
    private String[] shippingCountries;
    /**
     * Filled from the key "vat" as an object, unlike the vat string in CheckoutFields.
     */
    private VAT vat;

    public CheckoutFields getCheckoutFields()
    {
        return checkoutFields;
    }

    public PaymentSuccessStatus getPaymentSuccess()
    {
        return paymentSuccess;
    }

    public PaymentFailureStatus getPaymentFailure()
    {
        return paymentFailure;
    }

    public String[] getShippingCountries()
    {
        return shippingCountries;
    }

    public String getTerms()
    {
        return terms;
    }

    public long getShippingCost()
    {
        return shippingCost;
    }

    public String getShippingTime()
    {
        return shippingTime;
    }

    public VAT getVat()
    {
        return vat;
    }

    public String getCurrency()
    {
        return currency;
    }

    /**
     * One string per checkout title, address and contact field, total and button, each read from
     * its snake_case key or, where unannotated, from a key with the field's own name.
     */
    public class CheckoutFields
    {
        @SerializedName("title_order_summary")
        private String titleOrderSummary;
        @SerializedName("title_contact_information")
        private String titleContactInformation;
        @SerializedName("title_cart")
        private String titleCart;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("address_one")
        private String addressOne;
        @SerializedName("address_two")
        private String addressTwo;
        private String city;
        @SerializedName("postal_code")
        private String postalCode;
        private String province;
        private String order;
        private String total;
        private String shipping;
        /**
         * A plain string read from the checkout_fields object. It is separate from the outer VAT
         * object.
         */
        private String vat;
        private String email;
        private String phone;
        @SerializedName("button_checkout")
        private String buttonCheckout;
        @SerializedName("button_continue")
        private String buttonContinue;
        @SerializedName("button_pay")
        private String buttonPay;
        @SerializedName("view_terms")
        private String viewTerms;

        public String getTotal()
        {
            return total;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public String getAddressOne()
        {
            return addressOne;
        }

        public String getAddressTwo()
        {
            return addressTwo;
        }

        public String getPostalCode()
        {
            return postalCode;
        }

        public String getCity()
        {
            return city;
        }

        public String getProvince()
        {
            return province;
        }

        public String getOrder()
        {
            return order;
        }

        public String getShipping()
        {
            return shipping;
        }

        public String getEmail()
        {
            return email;
        }

        public String getPhone()
        {
            return phone;
        }

        public String getTitleCart()
        {
            return titleCart;
        }

        public String getTitleContactInformation()
        {
            return titleContactInformation;
        }

        public String getTitleOrderSummary()
        {
            return titleOrderSummary;
        }

        public String getVat()
        {
            return vat;
        }

        public String getButtonCheckout()
        {
            return buttonCheckout;
        }

        public String getButtonPay()
        {
            return buttonPay;
        }

        public String getButtonContinue()
        {
            return buttonContinue;
        }


        public String getViewTerms()
        {
            return viewTerms;
        }
    }

    /**
     * Read from payment_success_text, which has both a title and content.
     */
    public class PaymentSuccessStatus
    {
        private String title;
        private String content;

        public String getTitle()
        {
            return title;
        }

        public String getContent()
        {
            return content;
        }
    }

    /**
     * Read from payment_fail_text, which has only a title.
     */
    public class PaymentFailureStatus
    {
        private String title;

        public String getTitle()
        {
            return title;
        }
    }

    public class VAT
    {
        /**
         * Both fields are unannotated, so they map to the keys "rate" and "included". The rate
         * must be a whole number, and included is false when the key is absent.
         */
        int rate;
        boolean included;

        public int getRate()
        {
            return rate;
        }


        public boolean isIncluded()
        {
            return included;
        }


    }
}
