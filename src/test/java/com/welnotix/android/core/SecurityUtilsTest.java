package com.welnotix.android.core;

import static org.junit.Assert.assertEquals;

import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * MD5 as the app names cache files and checks downloads with it: known digests of UTF-8 text,
 * and FileUtils.getMd5 giving the same digest for a file's bytes as for the text itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void md5GivesTheKnownDigestsOfTextAndFiles() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtils.MD5.encrypt("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.MD5.hash(""));
        assertEquals("a8ef326643566cfb86781976406aa37e", SecurityUtils.MD5.digest("直播间"));

        File file = folder.newFile("gift.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("直播间".getBytes("UTF-8"));
        }
        assertEquals("a8ef326643566cfb86781976406aa37e", FileUtils.getMd5(file.getPath()));
        // No file there: the digest of the path text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getMd5("abc"));
    }
}
