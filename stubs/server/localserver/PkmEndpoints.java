// Local replacement of the PKM package server (issue 11): it holds H5 packages by id and version, each a zip with its
// MD5 hash. Packages come from data/pkm/<packageId>/<version>/ folders (zipped on first use) or are published with
// POST */package/publish?packageId=&version=[&hash=] (the body is the zip; the hash is the publisher's, else the MD5).
// GET */package/latest?packageId= answers the newest version {packageId, version, url, hash, size}; the url,
// */package/zip/<packageId>/<version>.zip, serves the zip.
package localserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

public class PkmEndpoints implements LocalServer.Endpoints {
    /** packageId -> version -> {zip, hash}. */
    private final Map<String, Map<String, Object[]>> packages = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer s) {
        File root = new File(System.getProperty("localserver.data", "stubs/server/data"), "pkm");
        File[] ids = root.listFiles(File::isDirectory);
        for (File id : ids == null ? new File[0] : ids) {
            File[] versions = id.listFiles(File::isDirectory);
            for (File version : versions == null ? new File[0] : versions) {
                byte[] zip = zipOf(version);
                put(id.getName(), version.getName(), zip, md5(zip));
            }
        }
        s.handle("*/package/latest", this::latest);
        s.handle("*/package/zip/*", this::zip);
        s.handle("*/package/publish", r -> {
            String id = r.param("packageId"), version = r.param("version"), hash = r.param("hash");
            if (isEmpty(id) || isEmpty(version) || r.body.length == 0) return error(400, "packageId, version and a zip body are needed");
            put(id, version, r.body, isEmpty(hash) ? md5(r.body) : hash);
            return Reply.json("{\"code\":0,\"success\":true}");
        });
    }

    private Reply latest(Req r) {
        String id = r.param("packageId");
        Map<String, Object[]> versions = id == null ? null : packages.get(id);
        String newest = null;
        for (String v : versions == null ? java.util.Collections.<String>emptySet() : versions.keySet()) {
            if (newest == null || compare(v, newest) > 0) newest = v;
        }
        if (newest == null) return error(404, "no package " + id);
        Object[] p = versions.get(newest);
        // Asked through the host setting, the zip is named on the app's own host (the setting maps it here too).
        String base = r.header("X-Forwarded-Host") != null ? "https://" + r.host : "http://" + r.header("Host");
        String prefix = r.path.substring(0, r.path.length() - "/package/latest".length());
        JsonObject data = new JsonObject();
        data.addProperty("packageId", id);
        data.addProperty("version", newest);
        data.addProperty("url", base + prefix + "/package/zip/" + id + "/" + newest + ".zip");
        data.addProperty("hash", (String) p[1]);
        data.addProperty("size", ((byte[]) p[0]).length);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return Reply.json(reply.toString());
    }

    private Reply zip(Req r) {
        String[] parts = r.path.substring(r.path.indexOf("/package/zip/") + "/package/zip/".length()).split("/");
        Map<String, Object[]> versions = parts.length == 2 && parts[1].endsWith(".zip") ? packages.get(parts[0]) : null;
        Object[] p = versions == null ? null : versions.get(parts[1].substring(0, parts[1].length() - 4));
        return p == null ? error(404, "no zip " + r.path) : new Reply(200, "application/zip", (byte[]) p[0]);
    }

    private void put(String id, String version, byte[] zip, String hash) {
        packages.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(version, new Object[]{zip, hash});
    }

    private static Reply error(int status, String msg) {
        return Reply.json(status, "{\"code\":" + status + ",\"success\":false,\"msg\":\"" + msg.replace("\"", "'") + "\"}");
    }

    static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? num(pa[i]) : 0, y = i < pb.length ? num(pb[i]) : 0;
            if (x != y) return Long.compare(x, y);
        }
        return 0;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zipOf(File dir) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addTo(zip, dir, "");
        } catch (IOException e) {
            throw new IllegalStateException("cannot zip " + dir, e);
        }
        return out.toByteArray();
    }

    private static void addTo(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files == null ? new File[0] : files);
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                addTo(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
