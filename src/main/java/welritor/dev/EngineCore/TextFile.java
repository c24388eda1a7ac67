/*
 * Static helpers that read app asset files or private app files as lines, or an asset as one
 * string, and write a list of lines to a private app file. Opening failures in readAssetFile and
 * readTextFile reach the caller as checked exceptions, while read and write errors are rethrown as
 * RuntimeException.
 */
package welritor.dev.EngineCore;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TextFile {

    public static List<String> readAssetFile(String fileName) throws IOException {
        return readInputStream(Engine.getAsset().open(fileName));
    }

    public static String readAssetFileAsString(String fileName) {
        String result;
        try {
            // Uses the platform default charset, unlike the UTF-8 readers below, and appends "\n"
            // after every line including the last, so "a\r\nb" comes back as "a\nb\n".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(Engine.getAsset().open(fileName)));
            StringBuilder buf = new StringBuilder();
            for (;;) {
                String sline = reader.readLine();
                if (sline == null) break;
                buf.append(sline).append("\n");
            }
            reader.close();
            result = buf.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static List<String> readTextFile(String fileName) throws FileNotFoundException {
        return readInputStream(Engine.getContext().openFileInput(fileName));
    }

    private static List<String> readInputStream(InputStream inpStream) {
        List<String> result = new ArrayList<String>();

        try {
            // Lines come back without terminators; the stream is closed once everything is read.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(inpStream, "UTF8"));
            for (;;) {
                String s = br.readLine();
                if (s == null) break;
                result.add(s);
            }
            br.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static void createTextFile(String fileName, List<String> data) {
        BufferedWriter bw;
        try {
            // MODE_PRIVATE replaces any existing file, so a null or empty list leaves an empty
            // file.
            bw = new BufferedWriter(new OutputStreamWriter(
                    Engine.getContext().openFileOutput(fileName, Context.MODE_PRIVATE), "UTF8"));
        }  catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        try {
            if (data != null) {
                // Separators go only between lines: ["a", "b"] writes a, a newline, then b with no
                // trailing newline. For an empty list cnt is -1 and the loop is skipped.
                int cnt = data.size() - 1;
                for (int i = 0; i <= cnt; ++i) {
                    bw.write(data.get(i));
                    if (i != cnt) bw.newLine();
                }
            }
            bw.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
