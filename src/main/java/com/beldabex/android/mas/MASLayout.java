package com.beldabex.android.mas;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import ch.nth.mas.AdView;

/**
 * Ad layout configured with an app id and a config URL, taken from the layout XML
 * attributes or, if missing there, from the manifest meta-data.
 *
 * @see #init(android.util.AttributeSet)
 */
@Deprecated
public class MASLayout extends AdView {


    /**
     * Attributes are looked up by this namespace URI, so layout XML must declare exactly this
     * namespace for appId and configUrl.
     */
    private static final String SCHEME  = "http://schemas.android.com/apk/lib/com.beldabex.android.mas";
    private static final String ATTR_APP_ID    = "appId";
    private static final String ATTR_CONFIG_URL   = "configUrl";
    private static final String MAS_APP_ID = "MAS_APP_ID";
    private static final String MAS_CONFIG_URL = "MAS_CONFIG_URL";


    public MASLayout(Context context) {
        super(context);
    }

    public MASLayout(Context context, String mMasAppId) {
        super(context);
        setMasAppId(mMasAppId);
    }

    public MASLayout(Context context, String masAppId, String masConfigUrl) {
        super(context);
        setMasAppId(masAppId);
        setMasConfigUrl(masConfigUrl);

    }

    public MASLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MASLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the {@link #ATTR_APP_ID} and {@link #ATTR_CONFIG_URL} attributes (resolving
     * resource references) and falls back to the manifest meta-data keys
     * {@link #MAS_APP_ID} and {@link #MAS_CONFIG_URL} when they are missing or empty.
     *
     * @param attrs The AttributeSet passed by the constructor.
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        String appId = null;
        String configUrl = null;

        try {
            appId = attrs.getAttributeValue(SCHEME, ATTR_APP_ID);
            configUrl = attrs.getAttributeValue(SCHEME, ATTR_CONFIG_URL);
            // A value starting with "@" is a resource reference and is replaced by that string
            // resource. If the lookup throws, appId keeps its raw "@..." text and the configUrl
            // resolution below is skipped.
            if(appId != null && appId.startsWith("@")){
                appId = getResources()
                        .getString(
                                attrs.getAttributeResourceValue(SCHEME, ATTR_APP_ID, 0)
                        );
            }
            if(configUrl != null && configUrl.startsWith("@")){
                configUrl = getResources()
                        .getString(
                                attrs.getAttributeResourceValue(SCHEME, ATTR_CONFIG_URL, 0)
                        );
            }

        } catch (Exception nfe) {

        }

        // Null or empty values from either source fall back to manifest meta-data.
        if (TextUtils.isEmpty(appId)) {

            appId = getStringFromMeta(MAS_APP_ID);

        }

        if (TextUtils.isEmpty(configUrl)) {

            configUrl = getStringFromMeta(MAS_CONFIG_URL);
        }

        // Both are set even if no source supplied a value.
        setMasAppId(appId);
        setMasConfigUrl(configUrl);
    }



}
