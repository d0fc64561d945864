package com.norderio.base.network;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Kept through shrinking because implementations are named by class in
 * NorderioNetWorkParameter.bulder.
 */
@Keep
public interface UrlBuilder {


    String getUrl();

    void parse(UrlDeclaredEntity obj, NorderioNetWorkParameter parameter);

    Map<String, Object> getParameters();
}
