package com.mirevia.dpmakerlove2019.modeclass;

/**
 * One video of the feed: its thumbnail, the user's round avatar, the user name and the video
 * address.
 */
public class Love_DP_Maker_Video_Info_Data {

    public String thumbnail_original;
    public String thumbnail;
    public String user;
    public String videourl;
}
