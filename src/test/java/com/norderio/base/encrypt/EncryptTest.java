package com.norderio.base.encrypt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * MD5 and SHA-1 of a text (UTF-8 bytes, short or long), a number (its decimal text) and a file's
 * content (read in chunks), as lowercase hex; an unreadable file gives null.
 */
public class EncryptTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfTextNumberAndFile() throws Exception {
        IEncrypt md5 = EncryptFactory.createInstance(EncryptFactory.EncryptStyle.MD5);
        assertEquals("5d41402abc4b2a76b9719d911017c592", md5.encrypt("hello"));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", md5.encrypt("The quick brown fox jumps over the lazy dog"));
        assertEquals("827ccb0eea8a706c4c34a16891f84e7b", md5.encrypt(12345));
        assertEquals("15986aaa2edb1a5148af59d63d59e281", md5.encrypt(helloFile()));
        assertNull(md5.encrypt(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void sha1OfTextNumberAndFile() throws Exception {
        EncryptSha1 sha1 = new EncryptSha1();
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", sha1.encrypt("hello"));
        assertEquals("9cd656169600157ec17231dcf0613c94932efcdc", sha1.encrypt(9876543210L));
        assertEquals("57af7b5cd46616e0943020daf1f15102a7a623cb", sha1.encrypt(helloFile()));
    }

    /** "hello" 1000 times: 5000 bytes, more than one read buffer. */
    private File helloFile() throws Exception {
        File file = tmp.newFile();
        Files.writeString(file.toPath(), "hello".repeat(1000));
        return file;
    }
}
