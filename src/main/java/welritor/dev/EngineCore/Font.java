/*
 * Loads a bitmap font from a .png texture and a .txt metrics file that share a base name, and
 * draws strings as one textured sprite per glyph inside an RGroup. All metrics are divided by the
 * font's pixel height, so print can multiply them by any requested height. print first measures
 * the whole string, then picks a start point from the alignment, then fills the group's sprites
 * from index 0 and reports how many it used.
 */
package welritor.dev.EngineCore;

import java.io.IOException;
import java.util.List;

public class Font
{
    private final Texture texture;
    private final String fontChars;
    private final int charCount;
    /**
     * Width of a space, in units of the line height.
     */
    private final float space;

    private final CharInfo[] charsInfo;

    public enum Align {LEFT, CENTER, RIGHT}

    private static class CharInfo
    {
        private final Area area;
        private final float width;
        private final float lshift;
        private final float rshift;

        private CharInfo(Area area, float width, float lshift, float rshift)
        {
            this.area = area;
            this.width = width;
            this.lshift = lshift;
            this.rshift = rshift;
        }
    }

    public Font(String fontName)
    {
        texture = TextureMgr.getTexture(fontName + ".png");
        float texWidth = texture.width();
        float texHeight = texture.height();

        List<String> file;
        try {
            file = TextFile.readAssetFile(fontName + ".txt");
        } catch (IOException e) {
            throw new RuntimeException("Error loading " + fontName + ".txt");
        }

        fontChars = file.get(0);
        charCount = fontChars.length();
        String buf[] = file.get(1).split(";");
        float height = Float.parseFloat(buf[1]);
        space = Float.parseFloat(buf[3]) / height;
        charsInfo = new CharInfo[charCount];

        for (int i = 0; i < charCount; i++) {
            buf = file.get(i + 3).split(";");
            float top = Float.parseFloat(buf[0]);
            float left = Float.parseFloat(buf[1]);
            float width = Float.parseFloat(buf[2]);
            float lshift = Float.parseFloat(buf[3]);
            float rshift = Float.parseFloat(buf[4]);

            // Texture coordinates are in the 0..1 range, and the -1 keeps the last pixel
            // inclusive. Example: left 10 and width 20 on a 256-wide texture give u from 10/256 to
            // 29/256.
            Area area =
                    new Area(left / texWidth, top / texHeight,
                            (left + width - 1) / texWidth, (top + height - 1) / texHeight);
            charsInfo[i] = new CharInfo(area, width / height, lshift / height, rshift / height);
        }
    }

    public void print(RGroup rgroup, String text, float height, float pos, float top, Align align)
    {
        // With empty text both loops are skipped and setCurSprites receives 0.
        float textLength = text.length();
        rgroup.setTexture(texture);

        float length = 0;
        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            int idx = -1;
            // Spaces, and characters missing from fontChars, only advance by the space width and
            // use no sprite.
            if (c != ' ') idx = fontChars.indexOf(c);

            if (idx < 0) {
                length += space * height;
            } else {
                CharInfo charInfo = charsInfo[idx];

                float shift = 0;
                // In this measuring pass, rshift counts only after the first character and lshift
                // only before the last one.
                if (i > 0) {
                    shift += charInfo.rshift * height;
                }
                if (i < textLength - 1) {
                    shift += charInfo.lshift * height;
                }

                length += charInfo.width * height + shift;
            }
        }

        float curLeft;

        switch (align) {
            case LEFT:
                curLeft = pos;
                break;
            case CENTER:
                // Example: pos 0 and a measured length of 4 start the text at -2.
                curLeft = pos - 0.5f * length;
                break;
            case RIGHT:
                curLeft = pos - length;
                break;
            default:
                curLeft = pos;
                break;
        }

        int cc = 0;
        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            int idx = -1;
            if (c != ' ') idx = fontChars.indexOf(c);

            if (idx < 0) {
                curLeft += space * height;
            } else {
                CharInfo charInfo = charsInfo[idx];

                float shift = 0;
                if (i > 0) {
                    shift = charInfo.rshift * height;
                }

                // cc counts only the glyphs that get drawn, so the sprites used run from 0 without
                // gaps. The group needs at least as many sprites as there are visible glyphs.
                Sprite sprite = rgroup.getSprite(cc);
                sprite.setArea(charInfo.area);
                // The first two values are half the glyph's width and height. The next two put its
                // middle half a glyph width to the right of the pen and half a height below top,
                // so top is the upper edge of the line.
                sprite.setPosition(0.5f * charInfo.width * height, 0.5f * height,
                        0.5f * charInfo.width * height + curLeft + shift, top - 0.5f * height, 0);

                curLeft += (charInfo.width + charInfo.lshift) * height + shift;
                cc++;
            }
        }

        rgroup.setCurSprites(cc);
    }
}
