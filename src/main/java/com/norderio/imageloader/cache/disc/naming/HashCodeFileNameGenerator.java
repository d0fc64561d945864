/*
 * Returns the URI's String.hashCode as decimal text; for "a" this is "97".
 */
package com.norderio.imageloader.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
