/*
 * Marker interface with no members, kept through shrinking by @Keep.
 */
package com.norderio.base.network;

import android.support.annotation.Keep;

@Keep
public interface UrlDeclaredEntity {

}
