// Stand-in for Google Mobile Ads' AdView: a plain empty view as tall as its ad size; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Unlike the real AdView, loadAd only stores the request, and no ad is fetched or drawn.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(adSize == null ? 0 : Math.round(adSize.getHeight() * density));
        requestLayout();
    }

    public void loadAd(AdRequest request) {
        this.lastRequest = request;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
