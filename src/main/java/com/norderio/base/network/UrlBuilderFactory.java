/*
 * Offers a build method that receives a UrlDeclaredEntity and returns nothing.
 */
package com.norderio.base.network;

public class UrlBuilderFactory {
    public void build(UrlDeclaredEntity entity) {

    }
}
