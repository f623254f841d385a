/*
 * Person details reply: identity, contact and job fields, a photo URL with its id, and the
 * per-order and per-day score limits, all held as strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryShopPersonInfoOut extends BaseOut {
    public String username;
    public String name;
    public String gender;
    public String idCard;
    public String phone;
    public String address;
    public String email;
    public String birthday;
    public String jobs;
    public String photo;
    public String photoId;
    public String maxSingleScores;
    public String maxDayScores;
}
