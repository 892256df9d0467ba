// Stand-in for the video backends of the video player (fi.pridarel.*): Gatling (media XML, video
// access check, stream token, recommendations, geoblock check), the player analytics
// configuration, and the streaming service. Part of the stand-in server (StandInServer routes
// /video/... and /auth/videoaccess here). Videos come from videos.json; the stream of a video is
// HLS made here: fragmented MP4 segments of 16-bit PCM audio (a tone of the video's length), which
// ExoPlayer plays without a decoder. Stream URLs need a token from the stream-token call.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class VideoBackend {

    /** Stream token -> the video id it was issued for. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static final int RATE = 8000;
    static final int SEGMENT_SECONDS = 2;
    /** Frames in one MP4 sample (0.1 s). */
    static final int SAMPLE_FRAMES = RATE / 10;

    private VideoBackend() {}

    static List<Map<String, Object>> videos() throws IOException {
        Map<String, Object> d = StandInServer.data("videos.json");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : StandInServer.list(d.get("videos"))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> v = (Map<String, Object>) o;
            out.add(v);
        }
        return out;
    }

    static Map<String, Object> video(String id) throws IOException {
        for (Map<String, Object> v : videos()) if (String.valueOf(v.get("id")).equals(id)) return v;
        return null;
    }

    static String id(Map<String, Object> v) {
        return String.valueOf(v.get("id"));
    }

    static int seconds(Map<String, Object> v) {
        return (int) StandInServer.num(v.get("seconds"));
    }

    /** /video/...: seg(1) picks the service. */
    static StandInServer.Answer route(StandInServer.Req r) throws IOException {
        String what = r.seg(1);
        if (what == null) return StandInServer.notFound(r.path);
        switch (what) {
            // VideoActivity's media XML URL: /video/mxmlc_redirect/{id}?v=3
            case "mxmlc_redirect": return mediaXml(r.seg(2));
            case "gatling": return gatling(r);
            case "geoblock": return geoblock(r.seg(2));
            case "analytics": return analyticsIni(r.seg(2));
            case "hls": return hls(r);
            default: return StandInServer.notFound(r.path);
        }
    }

    static StandInServer.Answer gatling(StandInServer.Req r) throws IOException {
        String what = r.seg(2);
        if ("media-xml-cache".equals(what)) return mediaXml(r.q("id", ""));
        if ("recommend".equals(what)) return recommend(r);
        // auth/access/v2: the stream URL with a token for it
        if ("auth".equals(what) && "access".equals(r.seg(3))) return streamToken(r);
        return StandInServer.notFound(r.path);
    }

    /** Media XML (Gatling's Playerdata form, as MediaXml.parse reads it); an unknown id gets an Error. */
    static StandInServer.Answer mediaXml(String id) throws IOException {
        Map<String, Object> v = id == null ? null : video(id);
        if (v == null) {
            return xml(404, "<Playerdata><Error>Video " + StandInServer.esc(id) + " not found</Error></Playerdata>");
        }
        String base = StandInServer.baseUrl();
        String series = String.valueOf(v.get("series"));
        String x = "<Playerdata><Clip>"
                + "<Metadata><ProgramName>" + StandInServer.esc((String) v.get("title")) + "</ProgramName>"
                + "<EpisodeName>" + StandInServer.esc((String) v.get("episode")) + "</EpisodeName>"
                + "<Description>" + StandInServer.esc((String) v.get("description")) + "</Description></Metadata>"
                + "<PassthroughVariables>"
                + "<variable name=\"nid\" value=\"" + id(v) + "\"/>"
                + "<variable name=\"parent_id\" value=\"" + series + "\"/>"
                + "<variable name=\"series_id\" value=\"" + series + "\"/>"
                + "<variable name=\"channel\" value=\"1\"/>"
                + "</PassthroughVariables>"
                + "<PlayBack><MediaType>video_clip</MediaType><Duration>" + seconds(v) + "</Duration>"
                + "<Media><StreamURLs><Android>" + base + "/video/hls/" + id(v) + "/index.m3u8</Android></StreamURLs>"
                + "<Images><Image url=\"" + base + "/images/video-" + id(v) + "/640.png\"/></Images></Media>"
                + "<Geoblock check_url=\"" + base + "/video/geoblock/" + id(v) + "\">1</Geoblock>"
                + "<Breaks></Breaks><EndCreditsSeconds>0</EndCreditsSeconds><AdErrorText></AdErrorText>"
                + "</PlayBack></Clip></Playerdata>";
        return xml(200, x);
    }

    /** Gatling's video access check (/auth/videoaccess on the Gatling host): 403 without an api key. */
    static StandInServer.Answer videoAccess(StandInServer.Req r) throws IOException {
        if (r.q("api_key", "").isEmpty()) return StandInServer.json(403, StandInServer.map("access", false));
        if (video(r.q("id", "")) == null) return StandInServer.notFound("video " + r.q("id", ""));
        return StandInServer.json(StandInServer.map("access", true, "id", Integer.parseInt(r.q("id", "0"))));
    }

    /** The stream URL of the `stream` parameter with a new token the stream routes accept. */
    static StandInServer.Answer streamToken(StandInServer.Req r) throws IOException {
        if (r.q("api_key", "").isEmpty()) return StandInServer.json(403, StandInServer.map("error", "no api key"));
        String stream = r.q("stream", "");
        String prefix = StandInServer.baseUrl() + "/video/hls/";
        String id = stream.startsWith(prefix) ? stream.substring(prefix.length()).split("/")[0] : "";
        if (video(id) == null) return StandInServer.notFound("stream " + stream);
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, id);
        return new StandInServer.Answer(200, "text/plain; charset=utf-8",
                (stream + (stream.contains("?") ? "&" : "?") + "token=" + token).getBytes(StandardCharsets.UTF_8), null);
    }

    /** The next and previous video of the same series, and the other videos as recommended. */
    static StandInServer.Answer recommend(StandInServer.Req r) throws IOException {
        String id = r.q("id", "");
        Map<String, Object> current = video(id);
        if (current == null) return StandInServer.notFound("video " + id);
        List<Map<String, Object>> series = new ArrayList<>();
        List<Object> recommended = new ArrayList<>();
        for (Map<String, Object> v : videos()) {
            if (String.valueOf(v.get("series")).equals(String.valueOf(current.get("series")))) series.add(v);
            else recommended.add(StandInServer.map("nid", Integer.parseInt(id(v))));
        }
        int at = series.indexOf(current);
        Object next = at + 1 < series.size() ? StandInServer.map("nid", Integer.parseInt(id(series.get(at + 1)))) : null;
        Object previous = at > 0 ? StandInServer.map("nid", Integer.parseInt(id(series.get(at - 1)))) : null;
        return StandInServer.json(StandInServer.map("next_in_sequence", next, "previous_in_sequence", previous,
                "recommended", recommended));
    }

    /** The geoblock check (GeoBlock.parse's form): blocked when the video is marked geoblocked. */
    static StandInServer.Answer geoblock(String id) throws IOException {
        Map<String, Object> v = id == null ? null : video(id);
        if (v == null) return StandInServer.notFound("video " + id);
        boolean blocked = Boolean.TRUE.equals(v.get("geoblocked"));
        return xml(200, "<xml><geoblock status=\"" + blocked + "\">"
                + (blocked ? "Video on katsottavissa vain Suomessa." : "") + "</geoblock></xml>");
    }

    /** The player's analytics specifications (logger_ini.json, target_ini.json): no targets, no events. */
    static StandInServer.Answer analyticsIni(String name) {
        if (!"logger_ini.json".equals(name) && !"target_ini.json".equals(name)) return StandInServer.notFound(name);
        String root = name.substring(0, name.indexOf('_'));
        return StandInServer.json(StandInServer.map(root, StandInServer.map("targets", StandInServer.map(),
                "events", StandInServer.map())));
    }

    // ---------------------------------------------------------------------------------------------
    // The stream: HLS media playlist, fMP4 init segment and media segments

    static StandInServer.Answer hls(StandInServer.Req r) throws IOException {
        String id = r.seg(2);
        String file = r.seg(3);
        Map<String, Object> v = id == null ? null : video(id);
        if (v == null || file == null) return StandInServer.notFound(r.path);
        String token = r.q("token", "");
        if (!id.equals(TOKENS.get(token))) return StandInServer.json(403, StandInServer.map("error", "no valid token"));
        int seconds = seconds(v);
        int segments = (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        if (file.equals("index.m3u8")) {
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-MAP:URI=\"init.mp4?token=" + token + "\"\n");
            for (int k = 0; k < segments; k++) {
                int length = Math.min(SEGMENT_SECONDS, seconds - k * SEGMENT_SECONDS);
                m.append("#EXTINF:").append(length).append(".000,\nseg").append(k).append(".m4s?token=").append(token).append('\n');
            }
            m.append("#EXT-X-ENDLIST\n");
            return new StandInServer.Answer(200, "application/vnd.apple.mpegurl", m.toString().getBytes(StandardCharsets.UTF_8), null);
        }
        if (file.equals("init.mp4")) return new StandInServer.Answer(200, "video/mp4", initSegment(), null);
        if (file.startsWith("seg") && file.endsWith(".m4s")) {
            int k;
            try { k = Integer.parseInt(file.substring(3, file.length() - 4)); } catch (NumberFormatException e) { k = -1; }
            if (k < 0 || k >= segments) return StandInServer.notFound(r.path);
            int frames = Math.min(SEGMENT_SECONDS, seconds - k * SEGMENT_SECONDS) * RATE;
            double tone = StandInServer.num(v.get("tone"));
            return new StandInServer.Answer(200, "video/mp4", mediaSegment(k, (long) k * SEGMENT_SECONDS * RATE, frames, tone), null);
        }
        return StandInServer.notFound(r.path);
    }

    /** ftyp + moov of one audio track: 16-bit little-endian mono PCM ("sowt") at RATE Hz. */
    static byte[] initSegment() throws IOException {
        byte[] matrix = ints(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x00010000), shorts(0x0100, 0), new byte[8], matrix,
                new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(0x00000007, 0, 0, 1, 0, 0, 0, 0), shorts(0, 0, 0x0100, 0), matrix, ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, RATE, 0), shorts(0x55C4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
        byte[] sowt = box("sowt", new byte[6], shorts(1), new byte[8], shorts(1, 16, 0, 0), ints(RATE << 16));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), sowt), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 2, 0)), box("stco", ints(0, 0)));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
        byte[] mvex = box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0)));
        return concat(box("ftyp", ascii("iso6"), ints(0), ascii("iso6"), ascii("mp41")), box("moov", mvhd, trak, mvex));
    }

    /** moof + mdat of segment k: the tone's frames from `start`, in MP4 samples of SAMPLE_FRAMES. */
    static byte[] mediaSegment(int k, long start, int frames, double tone) throws IOException {
        int samples = (frames + SAMPLE_FRAMES - 1) / SAMPLE_FRAMES;
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries);
        for (int s = 0; s < samples; s++) {
            int n = Math.min(SAMPLE_FRAMES, frames - s * SAMPLE_FRAMES);
            e.writeInt(n);
            e.writeInt(n * 2);
        }
        byte[] pcm = new byte[frames * 2];
        for (int f = 0; f < frames; f++) {
            short value = (short) (3000 * Math.sin(2 * Math.PI * tone * (start + f) / RATE));
            pcm[2 * f] = (byte) value;
            pcm[2 * f + 1] = (byte) (value >> 8);
        }
        // trun's data offset counts from the start of moof (tfhd: default-base-is-moof).
        int trunSize = 8 + 12 + entries.size();
        int moofSize = 8 + 16 + 8 + 16 + 20 + trunSize;
        byte[] traf = box("traf", box("tfhd", ints(0x00020000, 1)),
                box("tfdt", ints(0x01000000), longs(start)),
                box("trun", ints(0x00000301, samples, moofSize + 8), entries.toByteArray()));
        byte[] moof = box("moof", box("mfhd", ints(0, k + 1)), traf);
        if (moof.length != moofSize) throw new IllegalStateException("moof size " + moof.length + " != " + moofSize);
        return concat(moof, box("mdat", pcm));
    }

    static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        int size = 8;
        for (byte[] p : parts) size += p.length;
        d.writeInt(size);
        d.write(ascii(type));
        for (byte[] p : parts) d.write(p);
        return out.toByteArray();
    }

    static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int v : values) d.writeInt(v);
        return out.toByteArray();
    }

    static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int v : values) d.writeShort(v);
        return out.toByteArray();
    }

    static byte[] longs(long... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (long v : values) d.writeLong(v);
        return out.toByteArray();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static StandInServer.Answer xml(int status, String body) {
        return new StandInServer.Answer(status, "application/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8), null);
    }
}
