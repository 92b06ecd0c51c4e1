/*
 * Gson data holder for widget parameters: the size used to pick a configuration, a URL, a
 * background colour and the arrows flag.
 */
package com.quaravex.bannerwidget.widget.widgetcontent;

import com.google.gson.annotations.SerializedName;

public class WidgetContent
{
    @SerializedName("widgetSize")
    private String widgetSize;

    @SerializedName("odpUrl")
    private String odpUrl;

    @SerializedName("bgColor")
    private String bgColor;

    /**
     * BannerRotator.isBannerEnabled returns this value as the slot's enabled state.
     */
    @SerializedName("arrowsVisible")
    private Boolean arrowsVisible;

    public String getWidgetSize()
    {
        return widgetSize;
    }

    public String getOdpUrl()
    {
        return odpUrl;
    }

    public String getBgColor()
    {
        return bgColor;
    }

    public Boolean getArrowsVisible()
    {
        return arrowsVisible;
    }
}
