package com.rscja.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtility {

    /**
     * Writes text as one line to file, after what it holds when append is true.
     */
    public static void WriteFile(File file, String text, boolean append) {
        // A failed open or write is printed and dropped, and the caller is not told.
        try (FileWriter writer = new FileWriter(file, append)) {
            // The platform line separator ends every text, so each call adds exactly one line.
            writer.write(text + System.lineSeparator());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
