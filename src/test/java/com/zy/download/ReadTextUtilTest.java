/*
 * Tests ReadTextUtil against a temporary file and the "lines.txt" asset. A whole-file read gives
 * each line followed by "\n", and it gives null for a missing file or a null context. The
 * streaming read reports only the lines the listener chooses, and it calls readFinish exactly
 * once, with false and null when the asset is missing.
 */
package com.zy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadTextUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsAFileAndAnAssetLineByLine() throws Exception {
        File file = tmp.newFile("notes.txt");
        // CRLF line endings with no final newline come back as "a\nb\n".
        Files.write(file.toPath(), "a\r\nb".getBytes("UTF-8"));
        assertEquals("a\nb\n", ReadTextUtil.readTextFile(context, file.getAbsolutePath()));
        // A name that is not a file path is read from the app's assets.
        assertEquals("first line\nsecond line\nthird line\n", ReadTextUtil.readTextFile(context, "lines.txt"));
        assertNull(ReadTextUtil.readTextFile(context, "/no/such/file"));
        assertNull(ReadTextUtil.readTextFile(null, "lines.txt"));
    }

    @Test
    public void streamReportsTheChosenLinesAndFinishesOnce() {
        final List<String> lines = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        ReadTextUtil.readTextStream(context, "lines.txt", new ReadTextUtil.ReadTextListener() {
            public void readFinish(String string, boolean read) { finished.add(read + ":" + string); }
            // A start index of 1 and a count of 1 select only the second line, so readLineDone
            // gets lineId 1.
            public int readLineStartIndex() { return 1; }
            public boolean isGetString() { return true; }
            public int readLineNum() { return 1; }
            public void readLineDone(String string, int lineId) { lines.add(lineId + ":" + string); }
        });
        assertEquals(List.of("1:second line"), lines);
        // Reading stops after the chosen line, so the finish string holds the first two lines but
        // not the third.
        assertEquals(List.of("true:first line\nsecond line\n"), finished);

        finished.clear();
        ReadTextUtil.readTextStream(context, "missing.txt", new ReadTextUtil.ReadTextListener() {
            public void readFinish(String string, boolean read) { finished.add(read + ":" + string); }
            public int readLineStartIndex() { return 0; }
            public boolean isGetString() { return false; }
            public int readLineNum() { return 0; }
            public void readLineDone(String string, int lineId) { lines.add(string); }
        });
        // A missing asset reports one finish with false and a null string, and no lines.
        assertEquals(List.of("false:null"), finished);
    }
}
