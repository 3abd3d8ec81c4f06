/*
 * Checks FileUtil against a temporary folder. Saving to a path whose parent directories are
 * missing must create them, in append or overwrite mode, and reading a missing file gives null.
 * The two stream readers differ in the final newline and give null for a null stream. Reading one
 * zip entry gives its text, or null when the entry or the file is missing.
 */
package com.c3733.sdk.update.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

/** The file helpers. */
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveToFileWritesOrAppendsAndReadFileReadsIt() {
        // Neither a nor b exists yet, so saveToFile has to create both directories.
        String file = folder.getRoot() + "/a/b/note.txt";
        assertNull(FileUtil.readFile(file));
        FileUtil.saveToFile("one".getBytes(), file, false);
        // true appends to the file; false, used next, replaces its content.
        FileUtil.saveToFile("two".getBytes(), file, true);
        assertEquals("onetwo", FileUtil.readFile(file));
        FileUtil.saveToFile("three".getBytes(), file, false);
        assertEquals("three", FileUtil.readFile(file));

        String dir = folder.getRoot() + "/c/d";
        assertFalse(FileUtil.exists(dir));
        FileUtil.mkDirs(dir);
        assertTrue(FileUtil.exists(dir));
    }

    @Test
    public void streamsAreReadToText() {
        // inputStream2String drops the final newline, while getStringFromInputStream keeps it.
        assertEquals("line1\nline2", FileUtil.inputStream2String(new ByteArrayInputStream("line1\nline2\n".getBytes())));
        assertEquals("游戏\n", FileUtil.getStringFromInputStream(new ByteArrayInputStream("游戏\n".getBytes())));
        assertNull(FileUtil.inputStream2String(null));
        assertNull(FileUtil.getStringFromInputStream(null));
    }

    @Test
    public void getContentFromZipReadsOneEntry() throws Exception {
        String zip = folder.getRoot() + "/core.jar";
        FileUtil.saveToFile(UpdateServer.coreJar(2, "two"), zip, false);
        // The properties entry holds the JSON that coreJar wrote, including its describe.
        assertTrue(FileUtil.getContentFromZip(zip, "properties").contains("\"describe\":\"two\""));
        // A missing entry and a missing file both give null instead of throwing.
        assertNull(FileUtil.getContentFromZip(zip, "missing"));
        assertNull(FileUtil.getContentFromZip(folder.getRoot() + "/none.jar", "properties"));
    }
}
