/*
 * Scans a text file line by line and keeps the lines where one field exactly equals the search
 * string. It is built for the kernel's per-uid traffic file.
 */
package com.huawei.hvi.ability.util;

import com.huawei.hvi.ability.component.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the kernel's per-uid traffic file.
 */
public final class TrafficFileReaderUtils {
    private static final String TAG = "TrafficFileReaderUtils";

    private TrafficFileReaderUtils() {
    }

    /**
     * The lines that contain the match as one of their fields (split by the splitter).
     */
    public static ArrayList<String> readTxtFile(String path, String match, String splitter) {
        // The list is returned even after a read error, so callers never receive null.
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // If the file cannot be opened, the constructor throws, reader stays null, and the
            // empty list is returned.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // The splitter is a regular expression passed to String.split. For example, with "
                // " the line "3 wlan0 0x0 1000" splits into four fields and matches "1000".
                for (String field : line.split(splitter)) {
                    if (field.equals(match)) {
                        // The break stops the field loop, so a line containing the match twice is
                        // added only once.
                        lines.add(line);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // Lines collected before the error stay in the result.
            Logger.w(TAG, "readTxtFile failed: " + e.getMessage());
        } finally {
            CloseUtils.close(reader);
        }
        return lines;
    }
}
