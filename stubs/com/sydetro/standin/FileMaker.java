// Not a stand-in: the small program that made the stand-in server's shipped files under files/ (the PPT page images,
// the blank page, lesson 5011's replay record). The record's action file is the JSON of the app's own
// util.protocol.ReplayInfo, deflated with zlib as ReplayPlayer inflates it; its audio tracks are silent WAVs.
// Run from the project root after a build:
//   java -cp target/classes:<gson jar> com.sydetro.standin.FileMaker stubs/com/sydetro/standin/files
// It prints the record entry that data.json carries for lesson 5011.
package com.sydetro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydetro.app.util.protocol.ReplayInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public class FileMaker {
    // the recording's clock (absolute ms, as the audio begin times)
    static final long T0 = 1500000000000L;
    static final int RATE = 8000;

    public static void main(String[] args) throws IOException {
        File root = new File(args[0]);
        page(root, "/ppt/blank.png", Color.WHITE, 0);
        for (int i = 1; i <= 3; i++) {
            page(root, "/ppt/math/" + i + ".png", new Color(0x2E6BD1), i);
        }
        for (int i = 1; i <= 2; i++) {
            page(root, "/ppt/chinese/" + i + ".png", new Color(0xC0392B), i);
            page(root, "/ppt/english/" + i + ".png", new Color(0x27AE60), i);
        }

        // Teacher 201 is away from 2.0 s to 2.5 s, the audio has a gap from 2 s to 3 s; student 101 stays.
        JsonObject info = new JsonObject();
        JsonObject timeline = new JsonObject();
        JsonArray users = new JsonArray();
        users.add(user(201, span(0, 2000), span(2500, 5000)));
        users.add(user(101, span(0, 5000)));
        timeline.add("user", users);
        JsonArray pageTimeline = new JsonArray();
        JsonObject shown = span(0, 3000);
        shown.addProperty("page", "p1");
        pageTimeline.add(shown);
        shown = span(3000, 5000);
        shown.addProperty("page", "p2");
        pageTimeline.add(shown);
        timeline.add("page", pageTimeline);
        info.add("timeline", timeline);
        JsonArray tags = new JsonArray();
        tags.add(tag(101, "重点", 1000));
        tags.add(tag(201, "例题", 4000));
        info.add("tags", tags);
        JsonArray pages = new JsonArray();
        // a red stroke on page 1 drawn from 0.5 s to 1.5 s, a blue one on page 2 from 3.2 s to 4.4 s
        pages.add(boardPage("p1", "/ppt/math/1.png", 0, line("g1", 0xFF000000L, 500, 1500, 0.3, 0.6)));
        pages.add(boardPage("p2", "/ppt/math/2.png", 3000, line("g2", 0x0000FF00L, 3200, 4400, 0.2, 0.4)));
        info.add("pages", pages);

        // through the app's own class: what it does not read is dropped, what it writes is what it reads
        Gson gson = new Gson();
        String json = gson.toJson(gson.fromJson(info, ReplayInfo.class));
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream action = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            action.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        write(root, "/record/5011/action", action.toByteArray());
        write(root, "/record/5011/audio-1.wav", silence(2000));
        write(root, "/record/5011/audio-2.wav", silence(2000));

        System.out.println("{\"index\": 0, \"issucc\": true, \"record\": {\"action\": \"/record/5011/action\", \"audios\": ["
                + "{\"begintime\": " + T0 + ", \"path\": \"/record/5011/audio-1.wav\"}, "
                + "{\"begintime\": " + (T0 + 3000) + ", \"path\": \"/record/5011/audio-2.wav\"}]}}");
    }

    // a 320x180 page: a coloured title bar and n dots (none for the blank page)
    private static void page(File root, String path, Color color, int n) throws IOException {
        // two colours, one bit a pixel: white and the page's colour
        IndexColorModel palette = new IndexColorModel(1, 2, new byte[] {(byte) 255, (byte) color.getRed()},
                new byte[] {(byte) 255, (byte) color.getGreen()}, new byte[] {(byte) 255, (byte) color.getBlue()});
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_BYTE_BINARY, palette);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 180);
        if (n > 0) {
            g.setColor(color);
            g.fillRect(0, 0, 320, 36);
            for (int i = 0; i < n; i++) {
                g.fillOval(24 + i * 40, 60, 24, 24);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(root, path, png.toByteArray());
    }

    private static JsonObject span(long begin, long end) {
        JsonObject span = new JsonObject();
        span.addProperty("begin_time", T0 + begin);
        span.addProperty("end_time", T0 + end);
        return span;
    }

    private static JsonObject user(int uid, JsonObject... spans) {
        JsonObject user = new JsonObject();
        user.addProperty("user", uid);
        JsonArray timeline = new JsonArray();
        for (JsonObject span : spans) {
            timeline.add(span);
        }
        user.add("timeline", timeline);
        return user;
    }

    private static JsonObject tag(int uid, String text, long at) {
        JsonObject tag = new JsonObject();
        tag.addProperty("user", uid);
        tag.addProperty("text", text);
        tag.addProperty("create_time", T0 + at);
        return tag;
    }

    private static JsonObject boardPage(String id, String path, long added, JsonObject graphic) {
        JsonObject page = new JsonObject();
        page.addProperty("id", id);
        page.addProperty("path", path);
        page.addProperty("creator", 201);
        page.addProperty("add_time", T0 + added);
        page.addProperty("remove_time", 0);
        JsonArray graphics = new JsonArray();
        graphics.add(graphic);
        page.add("graphics", graphics);
        return page;
    }

    // a straight stroke by the teacher from (0.2, y0) to (0.8, y1), one point every 100 ms
    private static JsonObject line(String id, long color, long from, long to, double y0, double y1) {
        JsonArray points = new JsonArray();
        int steps = (int) ((to - from) / 100);
        for (int i = 0; i <= steps; i++) {
            JsonObject point = new JsonObject();
            point.addProperty("x", Math.round(200 + 600.0 * i / steps) / 1000.0);
            point.addProperty("y", Math.round(1000 * (y0 + (y1 - y0) * i / steps)) / 1000.0);
            point.addProperty("create_time", T0 + from + i * 100);
            points.add(point);
        }
        JsonObject payload = new JsonObject();
        payload.add("points", points);
        JsonObject line = new JsonObject();
        line.addProperty("id", id);
        line.addProperty("type", "line");
        line.addProperty("creator", 201);
        line.addProperty("color", color);
        line.addProperty("add_time", T0 + from);
        line.addProperty("remove_time", 0);
        line.add("payload", payload);
        return line;
    }

    // 8 kHz, 8-bit mono PCM silence
    private static byte[] silence(int ms) {
        int size = RATE * ms / 1000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write('R'); wav.write('I'); wav.write('F'); wav.write('F');
        int32(wav, 36 + size);
        wav.write('W'); wav.write('A'); wav.write('V'); wav.write('E');
        wav.write('f'); wav.write('m'); wav.write('t'); wav.write(' ');
        int32(wav, 16);
        int16(wav, 1);
        int16(wav, 1);
        int32(wav, RATE);
        int32(wav, RATE);
        int16(wav, 1);
        int16(wav, 8);
        wav.write('d'); wav.write('a'); wav.write('t'); wav.write('a');
        int32(wav, size);
        for (int i = 0; i < size; i++) {
            wav.write(0x80);
        }
        return wav.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xFFFF);
        int16(out, v >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }

    private static void write(File root, String path, byte[] data) throws IOException {
        File file = new File(root, path.substring(1));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        System.err.println(path + ": " + data.length + " bytes");
    }
}
