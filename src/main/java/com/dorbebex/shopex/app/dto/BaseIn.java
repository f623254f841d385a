/*
 * Empty Serializable parent type for the request objects; it adds no fields.
 */
package com.dorbebex.shopex.app.dto;

import java.io.Serializable;

public class BaseIn implements Serializable {
}
