/*
 * Packs a temporary tree with ZipCreator.main, unpacks it with ZipExtractor.extract into a
 * directory that does not exist yet, and compares the relative paths and bytes of every regular
 * file. A second test expects ZipCreator.create to throw an IOException when its output cannot be
 * written.
 */
package com.day.j2ee.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, byte[] data) throws Exception {
        // Creates missing parents, so paths such as WEB-INF/lib/x.jar can be written directly.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** relative path to content of every regular file below dir */
    private static Map files(File dir, String prefix, Map map) throws Exception {
        File[] list = dir.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                files(list[i], prefix + list[i].getName() + "/", map);
            } else {
                map.put(prefix + list[i].getName(), list[i]);
            }
        }
        return map;
    }

    @Test
    public void extractGivesBackWhatZipCreatorPacked() throws Exception {
        File src = tmp.newFolder("src");
        // The bytes vary through the data; for example i = 9 gives 279, which is stored as 23.
        byte[] big = new byte[100000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31);
        }
        write(new File(src, "a.txt"), "hello".getBytes("UTF-8"));
        write(new File(src, "WEB-INF/lib/x.jar"), big);
        // A zero-length file checks that empty entries are extracted as empty files.
        write(new File(src, "WEB-INF/web.xml"), new byte[0]);
        File zip = new File(tmp.getRoot(), "out.zip");
        ZipCreator.main(new String[] { src.getPath(), zip.getPath() });

        // Neither dst nor sub exists yet, so extract has to create the intermediate directories.
        File dst = new File(tmp.getRoot(), "dst/sub");
        ZipExtractor.extract(zip, dst);

        // The TreeMap keeps the keys sorted by path.
        Map expected = files(src, "", new TreeMap());
        Map actual = files(dst, "", new TreeMap());
        assertEquals(expected.keySet(), actual.keySet());
        for (Object name : expected.keySet()) {
            // The path serves as the failure message and names the file whose contents differ.
            assertArrayEquals((String) name,
                    Files.readAllBytes(((File) expected.get(name)).toPath()),
                    Files.readAllBytes(((File) actual.get(name)).toPath()));
        }
    }

    @Test
    public void zipThatCannotBeFinishedIsAnError() throws Exception {
        // an empty folder writes only the end of the zip, which a full disk refuses
        try {
            // /dev/full is a Linux device on which every write fails because no space is left.
            ZipCreator.create(tmp.newFolder("empty"), new File("/dev/full"));
            fail("no error on a full disk");
        } catch (IOException expected) {
        }
    }
}
