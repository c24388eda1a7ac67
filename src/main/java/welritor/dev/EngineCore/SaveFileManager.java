/*
 * Reads and writes the engine's text saves and builds screens from them. getSaveData returns a
 * save file's lines without its "Version@3" header. When the save is missing or carries another
 * version, it returns the bundled asset's lines instead, and in the second case it first deletes
 * the stale save. DefaultLoader turns each line into a named LoaderObject by reflection, hands
 * every object its state string, and save writes the list back under a fresh header.
 * DefaultScreenProvider picks a file name from the screen's aspect ratio and asks a new
 * DefaultLoader for the object named after the screen. The static loadedFromSave flag, set by the
 * latest getSaveData call, tells load whether its error line numbers must count the header.
 */
package welritor.dev.EngineCore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * SaveFileManager - утилитный класс для работы с сохранениями и ресурсами движка.
 * Он решает множество задач, связанных с сохранением данных, таких как:
 * - чтение сохранений и ресурсов
 * - записывание данных на файл
 * - загрузка экранов
 */
public class SaveFileManager {
    private static final int VERSION_NUMBER = 3;
    /**
     * Records where the latest getSaveData result came from; the fallback calls pass false, so
     * after a missing or outdated save it ends up false and DefaultLoader reports asset line
     * numbers.
     */
    private static boolean loadedFromSave;

    /**
     *
     * @param saveFileName имя файла сохранения
     * @param assetName путь до ресурса
     * @param loadFromSave следует ли читать сохранение
     * @return содержимое файла или ресурса
     * @throws IOException
     */
    public static List<String> getSaveData(String saveFileName, String assetName, boolean loadFromSave) throws IOException {
        loadedFromSave = loadFromSave;
        List<String> list;
        if (loadFromSave) {
            try {
                list = TextFile.readTextFile(saveFileName);
                if (isGoodVersion(list)) {
                    // Drops the header so index 0 is the first object line, which is why
                    // DefaultLoader reports save line numbers as i + 2.
                    list.remove(0);
                } else {
                    // An outdated or headerless save is deleted before falling back to the asset,
                    // so a later save writes a fresh file; failing to delete it is fatal.
                    if (!Engine.getContext().deleteFile(saveFileName)) {
                        throw new RuntimeException("Не удалось удалить файл " + saveFileName);
                    }
                    list = getSaveData(saveFileName, assetName, false);
                }
            } catch (FileNotFoundException e) {
                // No save yet, so the asset is read; the recursive call with false also resets
                // loadedFromSave.
                list = getSaveData(saveFileName, assetName, false);
            }
        } else {
            // Asset lines are returned whole with nothing removed, so asset line numbers are i +
            // 1.
            list = TextFile.readAssetFile(assetName);
        }
        return list;
    }

    /**
     * Accepts only a non-empty list whose first line, after filtering, splits on '@' into exactly
     * "Version" and an integer equal to VERSION_NUMBER: "Version@3" passes, while "Version@2" or
     * "Version" fails. A non-numeric value is printed and treated as a mismatch.
     */
    private static boolean isGoodVersion(List<String> save) {
        boolean good = false;
        if (!save.isEmpty()) {
            String[] arr = filterString(save.get(0)).split("@");
            if (arr.length == 2) {
                if (arr[0].equals("Version")) {
                    try {
                        good = Integer.parseInt(arr[1]) == VERSION_NUMBER;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return good;
    }

    public static String filterString(String str) {
        // Deletes every character outside letters, digits and . / _ # - ; $ @ ( ), where the
        // parentheses are literal inside the brackets. For example, "Version @ 3" followed by a
        // carriage return becomes "Version@3", and spaces, commas or other symbols in saved state
        // are lost on load.
        return str.replaceAll("[^(@A-Za-z0-9\\./_#\\-;$)]", "");
    }

    public static String getVersionString() {
        // Header line that DefaultLoader.save writes first and isGoodVersion checks.
        return "Version" + "@" + VERSION_NUMBER;
    }

    public static class DefaultScreenProvider implements Engine.ScreenProvider {
        /**
         * Screen loaded on ON_SURFACE_CREATED; the no-argument constructor leaves it null, which
         * getScreen rejects.
         */
        protected String resumeScreenName;

        /**
         * Maps an aspect ratio (width / height) to a name "W_H.sav". It takes the entry with the
         * largest ratio not above the given one, searching the portrait half of the table when the
         * aspect is below 1 and the landscape half when it is above 1.
         */
        protected String getSaveName(float aspect) {
            class AspectData {
                private String save_name;
                private float aspect;

                public AspectData(int width, int height) {
                    save_name = String.valueOf(width) + "_" + height + ".sav";
                    aspect = (float) width / height;
                }
            }
            // Indices 0-6 hold portrait ratios in increasing order (about 0.556 to 0.75), and
            // indices 7-13 hold landscape ones (about 1.333 to 1.8); both loops rely on this
            // order.
            final AspectData[] aspectData = {
                    new AspectData(240, 432),
                    new AspectData(480, 854),
                    new AspectData(600, 1024),
                    new AspectData(3, 5),
                    new AspectData(10, 16),
                    new AspectData(2, 3),
                    new AspectData(3, 4),
                    new AspectData(4, 3),
                    new AspectData(3, 2),
                    new AspectData(16, 10),
                    new AspectData(5, 3),
                    new AspectData(1024, 600),
                    new AspectData(16, 9),
                    new AspectData(432, 240) // 1.8
            };
            if (aspect < 1) {
                // Portrait ratios below 240/432 have no entry and are fatal.
                if (aspect < aspectData[0].aspect) {
                    throw new RuntimeException("aspect < 0.(5), aspect = " + aspect);
                } else {
                    // Example: aspect 0.6 is not below 480/854, 600/1024 or 3/5, but is below
                    // 10/16 (0.625), so the loop returns "3_5.sav".
                    for (int i = 1; i <= 6; i++) {
                        if (aspect < aspectData[i].aspect) {
                            return aspectData[i - 1].save_name;
                        }
                    }
                    // Ratios from 3/4 up to just below 1, such as 0.9, fall through to the widest
                    // portrait entry.
                    return aspectData[6].save_name;
                }
            } else {
                if (aspect > 1) {
                    // Landscape ratios below 4/3 are fatal, so the first loop pass at i = 7 never
                    // returns.
                    if (aspect < aspectData[7].aspect) {
                        throw new RuntimeException("aspect < 1.(3), aspect = " + aspect);
                    } else {
                        for (int i = 7; i <= 13; i++) {
                            if (aspect < aspectData[i].aspect) {
                                return aspectData[i - 1].save_name;
                            }
                        }
                        // Ratios of 1.8 or more, such as 2.0, use "432_240.sav".
                        return aspectData[13].save_name;
                    }
                } else {
                    throw new RuntimeException("aspect = 1");
                }
            }
        }

        public DefaultScreenProvider(){
        }

        protected Screen loadScreen(String screenName, Engine.VBounds vBounds){
            // A new loader is made for each call, so every screen load reads its objects afresh.
            Loader loader = new DefaultLoader();
            final float aspect = vBounds.screen.aspect();
            String fname = getSaveName(aspect);
            try {
                // Both names carry the aspect suffix: screen "menu" at 16:9 reads save
                // "menu_16_9.sav", or the asset "menu/16_9.sav" when that save is absent or
                // outdated. The data must hold an object named after the screen that implements
                // Screen, or getObject or the cast throws.
                loader.load(screenName + "_" + fname, screenName + "/" + fname);
                return (Screen) loader.getObject(screenName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public DefaultScreenProvider(String resumeScreenName) {
            this.resumeScreenName = resumeScreenName;
        }

        @Override
        public Screen getScreen(Engine.GlMsg msg, Engine.VBounds vBounds){
            Screen screen;
            switch (msg.type){
                case ON_SURFACE_CREATED:
                    if (resumeScreenName == null) {
                        throw new NullPointerException("resumeScreenName == null");
                    }
                    screen = loadScreen(resumeScreenName, vBounds);
                    break;
                case DO_CHANGE_SCREEN:
                    // msg.obj must be the target screen's name as a String.
                    screen = loadScreen((String) msg.obj, vBounds);
                    break;
                default:
                    throw new RuntimeException("Incorrect using of class 'DefaultScreenProvider', msg.type=" + msg.type);
            }
            return screen;
        }
    }

    /**
     * Objects that DefaultLoader builds, one per save line. init receives the text after ';', and
     * getSave must return text that init can read back: it may not contain ';', and any characters
     * that filterString drops are lost on reload.
     */
    public interface LoaderObject {
        void init(Loader loader, String save);
        String getSave(Loader loader);
    }

    public static class DefaultLoader implements Loader {
        private String fileName;
        /**
         * Name-object pairs kept in file order; names may repeat, and lookups return the first
         * match.
         */
        private List<Pair> objects;

        public DefaultLoader() {
            objects = new ArrayList<>();
        }

        @Override
        public void addObject(String name, LoaderObject obj) {
            objects.add(new Pair(name, obj));
        }

        /**
         * Linear search by name; an unknown name throws LoaderObjectNotFoundException rather than
         * returning null.
         */
        @Override
        public LoaderObject getObject(String name) {
            int cnt = objects.size();
            for (int i = 0; i < cnt; i++) {
                Pair pair = objects.get(i);
                if (pair.key.equals(name)) return pair.obj;
            }
            throw new LoaderObjectNotFoundException(name);
        }

        /**
         * Reverse lookup by identity (==), so only the exact registered instance is found.
         */
        @Override
        public String getName(LoaderObject obj) {
            int cnt = objects.size();
            for (int i = 0; i < cnt; i++) {
                Pair pair = objects.get(i);
                if (pair.obj == obj) return pair.key;
            }
            throw new RuntimeException("Name of LoaderObject not found; className = " + obj.getClass().getName());
        }

        @Override
        public void clear() {
            objects.clear();
        }

        @Override
        public void load(String fileName, String resourceName) throws IOException {
            // save() later writes to this same file name.
            this.fileName = fileName;
            clear();

            // Always asks for the save first, so an outdated save file is deleted at this point
            // and the asset is used.
            List<String> save = SaveFileManager.getSaveData(fileName, resourceName, true);
            int cnt = save.size();
            int i;
            for (i = 0; i < cnt; i++) {
                // Each line has the form "<class>@<name>;<state>". The state may be empty but must
                // not contain ';', since it would split into more than two parts.
                String[] arr = filterString(save.get(i)).split(";", -1);
                if (arr.length != 2) {
                    if (loadedFromSave) {
                        throw new RuntimeException("'arr.length != 2' Файл " + fileName + ": " + (i + 2) + ". " + save.get(i));
                    } else {
                        throw new RuntimeException("'arr.length != 2' Ресурс " + resourceName + ": " + (i + 1) + ". " + save.get(i));
                    }
                }

                // Splits "pkg.Cls@name"; an empty name such as "pkg.Cls@" yields one part, because
                // split drops trailing empty strings, and is rejected.
                String[] loaderHalf = arr[0].split("@");
                if (loaderHalf.length != 2) {
                    if (loadedFromSave) {
                        throw new RuntimeException("'loaderHalf.length != 2' Файл " + fileName + ": " + (i + 2) + ". " + save.get(i));
                    } else {
                        throw new RuntimeException("loaderHalf.length != 2' Ресурс " + resourceName + ": " + (i + 1) + ". " + save.get(i));
                    }
                }

                try {
                    Class<?> clazz = Class.forName(loaderHalf[0]);
                    String name = loaderHalf[1];
                    // Each class needs a public no-argument constructor and must implement
                    // LoaderObject; any failure, the cast included, is rethrown together with the
                    // offending line.
                    Constructor<?> constructor = clazz.getConstructor();
                    LoaderObject obj = (LoaderObject) constructor.newInstance();
                    objects.add(new Pair(name, obj));
                } catch (Exception e) {
                    if (loadedFromSave) {
                        throw new RuntimeException(" Файл " + fileName + ": " + (i + 2) + ". " + save.get(i), e);
                    } else {
                        throw new RuntimeException("Ресурс " + resourceName + ": " + (i + 1) + ". " + save.get(i), e);
                    }
                }
            }

            // Second pass: every object exists before any init runs, so init may look up objects
            // from later lines through getObject, though those are not yet initialised.
            // objects.get(i) matches line i because the first pass added exactly one pair per line
            // after clear().
            for (i = 0; i < cnt; i++) {
                String[] arr = filterString(save.get(i)).split(";", -1);
                objects.get(i).obj.init(this, arr[1]);
            }
        }

        @Override
        public void save() {
            // Writes the header, then one "class@name;state" line per pair in list order, the same
            // shape that load parses; objects added with addObject are written too.
            List<String> data = new ArrayList<>();
            data.add(getVersionString());
            int cnt = objects.size();
            for (int i = 0; i < cnt; i++) {
                Pair pair = objects.get(i);
                // getClass().getName() gives the runtime class, which load later instantiates by
                // that name.
                final StringBuilder sb = new StringBuilder(pair.obj.getClass().getName());
                sb.append("@").append(pair.key).append(";").append(pair.obj.getSave(this));
                data.add(sb.toString());
            }
            TextFile.createTextFile(fileName, data);
        }

        private static class Pair {
            String key;
            LoaderObject obj;

            public Pair(String key, LoaderObject obj) {
                this.key = key;
                this.obj = obj;
            }
        }
    }

    public interface Loader {
        /**
         * Добавляет объект в список как пара (имя, объект-описание)
         * @param name имя
         * @param obj LoaderObject - объекта-описание
         */
        void addObject(String name, LoaderObject obj);

        LoaderObject getObject(String name);

        /**
         * возвращает имя в паре (имя, объект-описание)
         * @param obj LoaderObject - объекта-описание
         * @return имя
         */
        String getName(LoaderObject obj);

        void clear();

        void load(String saveFileName, String assetName) throws IOException;

        void save();

    }

    public static class LoaderObjectNotFoundException extends RuntimeException {
        public LoaderObjectNotFoundException(String msg){
            // For the name "hero" the message reads "'hero' not found.".
            super("'" + msg + "' not found.");
        }
    }

    /**
     * Version tags that a LoaderObject's state can start with; SavedRScreen writes and accepts
     * only SAVE_VERSION_1.
     */
    public enum SaveVersion {
        SAVE_VERSION_1,
        SAVE_VERSION_2
    }
}
