/*
 * Common reply parent: each reply object inherits the retStatus and retMsg fields.
 */
package com.dorbebex.shopex.app.dto;

public class BaseOut {
    public String retStatus;
    public String retMsg;
}
