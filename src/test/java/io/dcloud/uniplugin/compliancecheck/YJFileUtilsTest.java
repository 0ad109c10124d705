/*
 * Checks that YJFileUtils.readFile2 reads a UTF-8 text file as one string, with HTML breaks in
 * place of the line ends.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class YJFileUtilsTest {

    @Test
    public void readFile2EndsEveryLineWithOneBreak() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.txt");
        Files.write(file.toPath(), "第一行内容\nab\n\n末行<BR>\n".getBytes("UTF-8"));

        // Each newline becomes "<br>", and an empty line still gives one. The last line already
        // ends in "<BR>", so it gets no second break and keeps its case.
        assertEquals("第一行内容<br>ab<br><br>末行<BR>", YJFileUtils.readFile2(file));
    }
}
