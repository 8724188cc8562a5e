/*
 * Builds the OCR's test inputs. page draws lines of serif text into a JPEG sized to fit them.
 * installLanguage copies the English trained data found under the system's tesseract folder into
 * the app's data folder, saved under whatever language code it is given. Both methods are static,
 * and the class holds no state.
 */
package com.garleza.ocrion;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/** Test data: a photographed page (printed lines drawn with java.awt) and the English OCR data from Debian's tesseract-ocr-eng. */
public final class Pages {
    private Pages() {
    }

    /** A JPEG of dark lines of text on a white page. */
    public static byte[] page(String... lines) throws IOException {
        // Set before any AWT call so drawing works on machines without a display.
        System.setProperty("java.awt.headless", "true");
        Font font = new Font(Font.SERIF, Font.PLAIN, 52);
        int width = 0;
        for (String line : lines) {
            // Each line is measured on a throwaway 1x1 image to find the widest. With no lines the
            // width stays 0, giving a blank page 120 by 120.
            width = Math.max(width, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font).stringWidth(line));
        }
        // Width gets a 60-pixel margin on each side; height gets 90 pixels a line plus 120. Three
        // lines make a page 390 pixels high.
        BufferedImage image = new BufferedImage(width + 120, 120 + 90 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 110, 200 and 290 for three lines, which leaves room above the
            // first line for the ascent of a 52-point font.
            g.drawString(lines[i], 60, 110 + 90 * i);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Installs a language's data where the OCR looks for it, as the language installer does. */
    public static void installLanguage(String iso3) throws IOException {
        File tessdata = new File(OCRConstants.OCR_TESSDATA_DIRECTORY);
        tessdata.mkdirs();
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        // listFiles returns null when the folder is missing; the loop is then skipped and the
        // exception below is thrown.
        for (File v : versions == null ? new File[0] : versions) {
            File eng = new File(v, "tessdata/eng.traineddata");
            if (eng.exists()) {
                // The first version folder holding English data wins. Its file is saved under the
                // requested code, so "fra" yields English data filed as French.
                Files.copy(eng.toPath(), new File(tessdata, iso3 + ".traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
        }
        throw new IOException("Debian's tesseract-ocr-eng is not installed");
    }
}
