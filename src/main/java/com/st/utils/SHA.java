/*
 * Hashes text, encoded as UTF-8, with SHA-256 and returns the 32-byte digest as 44 Base64
 * characters. Any failure yields an empty string.
 */
package com.st.utils;

import io.vavr.control.Try;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class SHA {
    public static String from(String text) {
        return Try
            .of(() -> MessageDigest.getInstance("SHA-256"))
            .map(digest -> digest.digest(text.getBytes(StandardCharsets.UTF_8)))
            .map(hash -> Base64.getEncoder().encodeToString(hash))
            .getOrElse("");
    }

}
