/*
 * Loads a named resource either as a MascotCapsule Texture or as an lcdui Image, chosen by the
 * constructor flag. The texture path appends each result to the static textures array, growing it
 * by one slot through a copy, and records that slot in index so textures[index] finds it later.
 * The image path records width and height, which drawTiled uses to repeat the image across the
 * screen width.
 */
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextureLoader {
    public Texture texture;
    public static Texture[] textures;
    private static int loadCount = 0;
    public int index;

    public Image image;
    public int width;
    public int height;

    public TextureLoader(String resource) {
        load(resource, false);
    }

    public TextureLoader(String resource, boolean asImage) {
        load(resource, asImage);
    }

    /**
     * With asImage false only the texture path runs; with true only the Image path runs.
     */
    private void load(String path, boolean asImage) {
        if (!asImage) {
            try {
                try {
                    // The second argument is true here, because this branch runs only when asImage
                    // is false.
                    texture = new Texture(path, !asImage);
                } catch (Exception e) {
                    System.out.println("Failed to load with " + e.getMessage());
                }

                index = loadCount;

                Texture[] expandedTextures;

                if (textures == null) {
                    expandedTextures = new Texture[1];
                } else {
                    expandedTextures = new Texture[textures.length + 1];
                    System.arraycopy(textures, 0, expandedTextures, 0, textures.length);
                }
                textures = expandedTextures;

                textures[loadCount] = texture;
            } catch (Exception e) { }

            // The count advances even when loading failed, so the next instance takes the
            // following slot, and a failed texture leaves null in its own slot.
            loadCount++;
        }

        if (asImage) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                System.out.println("Failed to make mutable image of \"" + path + "\" with "
                    + e.getClass().getName() + ", msg=" + e.getMessage());
            }

            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public final void drawTiled(Graphics g, int drawY, int drawX) {
        // Java's % keeps the sign of drawX, so a negative remainder is lifted into 0..width-1; for
        // drawX -5 and width 32, offset becomes 27 and drawing starts at -27.
        int offset = drawX % width;

        while (offset < 0) {
            offset += width;
        }

        int pos = -offset;
        int tileWidth = image.getWidth();
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();

        // The clip is widened by one tile to the left while tiling and is restored afterwards.
        g.setClip(savedX - tileWidth, savedY, savedW + tileWidth, savedH);

        while (pos + tileWidth < 0) {
            pos += tileWidth;
        }

        // Tiles until pos passes Viewport.width.
        for (; pos < Viewport.width; pos += tileWidth) {
            // The image's right edge sits at pos + tileWidth and its left edge at pos.
            g.drawImage(image, pos + tileWidth, drawY, Graphics.RIGHT | Graphics.TOP);
        }

        g.setClip(savedX, savedY, savedW, savedH);
    }
}
