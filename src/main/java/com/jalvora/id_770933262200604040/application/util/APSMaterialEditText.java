/*
 * Edit text that gets a typeface from a bundled asset when it is inflated, and can later swap it
 * for one fetched from the Google Play services font provider. setFontStyle splits a style name
 * into a family name and bold, light and italic flags, builds a provider query from them, and asks
 * for the font through a handler thread shared by all instances. The callback then sets the
 * typeface and redraws the view. A separate private path maps a style name to a string resource
 * and loads the asset file that resource names.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.font.google.QueryBuilder;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;

/**
 * MaterialEditText that starts with a Roboto typeface from the assets folder and can
 * switch to a font fetched through Google downloadable fonts.
 *
 * @see #setFontStyle(String)
 */
public class APSMaterialEditText extends MaterialEditText
{

    /**
     * Asset file name under "fonts/", read by init and replaced by setChinaFontStyle.
     */
    private String fontStyle = "Roboto.ttf";
    /**
     * Static, so every instance shares one background font thread. It is created on the first
     * download request.
     */
    private static Handler mHandler = null;


    public APSMaterialEditText(Context context)
    {
        super(context);
        init(null);
    }

    public APSMaterialEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public APSMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Set the font style of the control. The name is the family name, optionally followed
     * by a style suffix like "-Bold", "-Light" or "-Italic", e.g. "Roboto-Bold". The font
     * is requested from the Google font provider.
     *
     * @param fontStyle : font name which we want to see.
     */
    public void setFontStyle(String fontStyle)
    {
        setSwedenFontStyle(fontStyle);
    }

    private void setSwedenFontStyle(String fontStyle)
    {
        // The flags are matched anywhere in the lower-cased name. For example, "Roboto-Bold" gives
        // isBold true and the other two false.
        boolean containsDash = fontStyle.contains("-");

        String lowerFontStyle = fontStyle.toLowerCase();
        final boolean isBold = lowerFontStyle.contains("-bold");
        final boolean isLight = lowerFontStyle.contains("-light");
        final boolean isItalic = lowerFontStyle.contains("-italic");

        // The size is captured only for the log messages in the callback.
        final float fontSize = getTextSize();

        // Only the part after the last dash is cut off. "Roboto-Bold" gives "Roboto",
        // "Roboto-Light-Italic" gives "Roboto-Light", and a name with no dash is used whole.
        final String fontName = fontStyle.substring(0, containsDash ?
                fontStyle.lastIndexOf('-') : fontStyle.length());

        FontsContractCompat.FontRequestCallback fontRequestCallback = new
                FontsContractCompat.FontRequestCallback()
                {


                    @Override
                    public void onTypefaceRetrieved(Typeface typeface)
                    {
                        Log.d("CUSTOM_VIEW", String.format(Locale.ENGLISH,
                                "Typeface for %s, size %f retrieved", fontStyle, fontSize));
                        APSMaterialEditText.this.setTypeface(typeface);
                        // The new typeface is applied to the view and the view is redrawn.
                        APSMaterialEditText.this.invalidate();
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason)
                    {
                        // On failure the current typeface is kept and only a warning with the
                        // reason code is logged.
                        Log.w("CUSTOM_VIEW", String.format(Locale.ENGLISH,
                                "Cannot fetch typeface for %s, size %f. Reason: %d", fontStyle, fontSize, reason));
                    }
                };

        Log.d("CUSTOM_VIEW", String.format("Requesting download for %s, %s, %f needed",
                fontStyle, fontName, getTextSize()));

        // A fixed width of 100 is sent with every request.
        requestDownload(fontName, 100, isBold, isLight, isItalic, fontRequestCallback);
    }

    private void setChinaFontStyle(String fontStyle)
    {
        // Resource names cannot contain dashes, so "Roboto-Bold" is looked up as the string
        // resource "roboto_bold", whose value is taken as the asset file name.
        String lowerFontStyle = fontStyle.toLowerCase().replace("-", "_");
        int idTypeface = getContext().getResources().getIdentifier(lowerFontStyle,
                "string", getContext().getPackageName());

        // getIdentifier returns 0 when no such resource exists.
        if (idTypeface != -1 && idTypeface != 0)
        {
            this.fontStyle = getContext().getString(idTypeface);
        }
        else
        {
            // The fallback tests the asset name already held in the field, not the requested
            // style. From the default "Roboto.ttf" it chooses the plain roboto string.
            if (this.fontStyle.contains("bold"))
            {
                this.fontStyle = getContext().getString(R.string.roboto_bold);
            }
            else if (this.fontStyle.contains("light"))
            {
                this.fontStyle = getContext().getString(R.string.roboto_light);
            }
            else
            {
                // Default to Roboto
                this.fontStyle = getContext().getString(R.string.roboto);
            }
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + this.fontStyle);
        setTypeface(typeface);
    }


    private void requestDownload(String familyName, int width, boolean bold, boolean light,
                                 boolean italic, FontsContractCompat.FontRequestCallback fontRequestCallback)
    {
        // The weight is 700 for bold, otherwise 200 for light, otherwise 400, so bold wins when
        // both flags are set. Italic is sent as 1 or 0, and best effort is off.
        QueryBuilder queryBuilder = new QueryBuilder.Builder(familyName)
                .withMWidth((float) width)
                .withMWeight(bold ? 700 : (light ? 200 : 400))
                .withMItalic(italic ? 1.0F : 0.0F)
                .withMBesteffort(false)
                .build();
        String query = queryBuilder.getQuery();
        Log.d("CUSTOM_VIEW", String.format("Query for font %s: %s", familyName,
                query));

        // The provider authority and package are those of Google Play services. The certificate
        // array resource is used to verify the provider.
        FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(getContext(), request, fontRequestCallback, getHandlerThreadHandler());
    }

    /**
     * The thread is started before its looper is read. It is then reused for every later request
     * from any instance.
     */
    private Handler getHandlerThreadHandler()
    {
        if (mHandler == null)
        {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());

        }
        return mHandler;
    }


    /**
     * The asset typeface is applied only when the view is inflated from XML and is not being drawn
     * in the layout editor. Views built in code keep the default typeface until setFontStyle
     * succeeds.
     */
    private void init(AttributeSet attrs) throws NullPointerException
    {
        if (attrs != null)
        {
            if (!this.isInEditMode())
            {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontStyle);
                setTypeface(typeface);
            }
        }
    }
}
