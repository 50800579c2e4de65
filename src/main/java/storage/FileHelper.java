package storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text in UTF-8.
 */
public class FileHelper {
   /** Returns the file's text, or null when there is no such file. */
   public static String read(String path) throws IOException {
      File file = new File(path);
      // Both a missing path and a directory give null rather than an exception.
      if (!file.isFile()) {
         return null;
      }
      try (InputStream in = new FileInputStream(file)) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int count;
         // read may fill less than the buffer, so only count bytes are copied each time.
         while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
         }
         // Decoding once at the end keeps characters whose bytes were split across two reads
         // intact.
         return new String(out.toByteArray(), StandardCharsets.UTF_8);
      }
   }

   /** Replaces the file's content with content. */
   public static void write(String path, String content) throws IOException {
      // FileOutputStream truncates an existing file and creates a missing one, but it does not
      // create parent directories.
      try (OutputStream out = new FileOutputStream(path)) {
         out.write(content.getBytes(StandardCharsets.UTF_8));
      }
   }
}
