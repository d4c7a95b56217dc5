// Stand-in for the shop server the app calls: generated media (PNG images, captcha images, small PDFs).
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Writes PNG and PDF files by hand, so no AWT and no font is needed. */
final class Media {
    private Media() {}

    /** A w x h PNG filled with one colour (0xRRGGBB). */
    static byte[] solidPng(int w, int h, int rgb) {
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        return png(w, h, px);
    }

    /** A truecolour 8-bit PNG of the given 0xRRGGBB pixels, row by row. */
    static byte[] png(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        row[1 + 3 * x] = (byte) (c >> 16);
                        row[2 + 3 * x] = (byte) (c >> 8);
                        row[3 + 3 * x] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** 3x5 bitmap digits 0-9, one int per row, 3 bits per row. */
    private static final int[][] DIGITS = {
        {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
        {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A captcha PNG showing the given digits. */
    static byte[] captchaPng(String digits, Random rnd) {
        int s = 6, pad = 8, w = pad * 2 + digits.length() * 4 * s - s, h = pad * 2 + 5 * s;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xF2F2E6);
        for (int i = 0; i < digits.length(); i++) {
            int[] g = DIGITS[digits.charAt(i) - '0'];
            int ox = pad + i * 4 * s, oy = pad + rnd.nextInt(5) - 2, ink = rnd.nextInt(0x60) << 16 | rnd.nextInt(0x60) << 8 | 0x80;
            for (int r = 0; r < 5; r++)
                for (int c = 0; c < 3; c++)
                    if ((g[r] >> (2 - c) & 1) != 0)
                        for (int y = 0; y < s; y++)
                            for (int x = 0; x < s; x++) px[(oy + r * s + y) * w + ox + c * s + x] = ink;
        }
        for (int i = 0; i < w * h / 12; i++) px[rnd.nextInt(w * h)] = 0x909090;
        return png(w, h, px);
    }

    /** A valid PDF with the given number of pages; each page is one "/Type /Page" object. */
    static byte[] pdf(String title, String author, int pages) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(i == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder c = new StringBuilder("BT /F1 22 Tf 72 770 Td (").append(pdfText(title)).append(") Tj 0 -26 Td /F1 13 Tf (")
                    .append(pdfText(author)).append(") Tj 0 -20 Td (Page ").append(i + 1).append(" of ").append(pages).append(") Tj ET\n");
            for (int staff = 0; staff < 6; staff++)
                for (int line = 0; line < 5; line++) {
                    int y = 660 - staff * 100 - line * 8;
                    c.append("72 ").append(y).append(" m 523 ").append(y).append(" l S\n");
                }
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\').append(ch);
            else b.append(ch >= 32 && ch < 127 ? ch : '?');
        }
        return b.toString();
    }
}
