/*
 * Gson data holder for a banner's background colour, image URL, text and enabled flag, read from
 * JSON keys named in the annotations; it exposes getters only and no setters.
 */
package com.quaravex.bannerwidget.widget.bannercontent;

import com.google.gson.annotations.SerializedName;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.BannerText;

public class BannerContent
{
    @SerializedName("bgColor")
    private String backgroundColor;

    @SerializedName("bannerUrl")
    private String bannerUrl;

    @SerializedName("text")
    private BannerText text;

    /**
     * Boxed Boolean, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("enabled")
    private Boolean enabled;

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public String getBannerUrl()
    {
        return bannerUrl;
    }

    public BannerText getText()
    {
        return text;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
