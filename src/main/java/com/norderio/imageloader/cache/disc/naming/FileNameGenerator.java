/*
 * Maps an image URI to the file name it is stored under.
 */
package com.norderio.imageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
