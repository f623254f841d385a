/*
 * Version-check reply: version code, a force-update flag held as a String, and a download URL.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

public class CheckClientVersionOut extends BaseOut {
    public String verCode;
    public String forceUpdate;
    public String downloadUrl;
}
