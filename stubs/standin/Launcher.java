package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * Launcher stand-in for a device: starts MainActivity under Robolectric, prints the view's size,
 * then plays the input file named by -Dinput, one action a line: "tap X Y" (view pixels, origin
 * top left), "back" (the Back key), "wait S" (S seconds). After each line it prints the active
 * screen's class and any new toast text; at the end it pauses the activity and prints the app's
 * saved files with their contents. Run through surefire: mvn -q test -Dtest=Launcher -Dinput=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void play() throws Exception {
        String input = System.getProperty("input");
        if (input == null) {
            throw new IllegalArgumentException("name the input file with -Dinput=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8);
        AppDriver app = new AppDriver().start();
        System.out.println("view " + app.view().getWidth() + "x" + app.view().getHeight());
        System.out.println("screen " + app.screen().getClass().getSimpleName());
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "":
                    continue;
                case "tap":
                    app.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    app.idle(Double.parseDouble(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action: " + line);
            }
            System.out.println("> " + line.trim());
            if (app.activity().isFinishing()) {
                System.out.println("activity finished");
                break;
            }
            System.out.println("screen " + app.screen().getClass().getSimpleName());
            String toast = app.newToast();
            if (toast != null) {
                System.out.println("toast " + toast);
            }
        }
        app.pause();
        for (Map.Entry<String, List<String>> file : app.files().entrySet()) {
            System.out.println("file \"" + file.getKey() + "\":");
            for (String text : file.getValue()) {
                System.out.println("  " + text);
            }
        }
        app.finish();
    }
}
