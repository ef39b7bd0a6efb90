// Server stand-in: stands in for the app's file server. GET /files/cos/** serves the folder that
// the object-storage stand-in writes to (Store.cosDir()); POST /upload or /api/v2/upload
// (Global.requestURL1) keeps the posted files there and answers their URL paths.
package standin.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static standin.server.HandlerHelpers.indexOf;

public class FileHandlers implements StandInServer.Part {

    @Override
    public void register(StandInServer.Routes routes) {
        routes.get("files/cos/**", false, this::file);
        routes.post("upload", false, this::upload);
        routes.post("api/v2/upload", false, this::upload);
    }

    private Reply file(Req req) throws Exception {
        File root = Store.cosDir().getCanonicalFile();
        File file = new File(root, req.var("**")).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            return Reply.error(404, "standin.nofile", "no file " + req.path);
        }
        return new Reply(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /**
     * Keeps the files of a multipart body (each part with a filename; else the whole body) in
     * cosDir()/upload/ and answers {"data":{"fileUrl1","fileUrl2","fileUrlBig"}}: small, normal
     * and original picture, all the kept file. Several files in one request give their paths
     * joined with ";", in order.
     */
    private Reply upload(Req req) throws Exception {
        List<byte[][]> files = new ArrayList<>();
        String type = req.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b > 0) {
            String boundary = type.substring(b + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi > 0) {
                boundary = boundary.substring(0, semi);
            }
            files = fileParts(req.body, boundary);
        }
        if (files.isEmpty()) {
            files.add(new byte[][]{"file.bin".getBytes(StandardCharsets.UTF_8), req.body});
        }
        File dir = new File(Store.cosDir(), "upload");
        dir.mkdirs();
        StringBuilder urls = new StringBuilder();
        for (byte[][] file : files) {
            String name = new String(file[0], StandardCharsets.UTF_8);
            String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".bin";
            String stored = UUID.randomUUID().toString().replace("-", "") + ext;
            Files.write(new File(dir, stored).toPath(), file[1]);
            String url = "/files/cos/upload/" + stored;
            StandInServer.log("upload " + name + " (" + file[1].length + " bytes) -> " + url);
            urls.append(urls.length() > 0 ? ";" : "").append(url);
        }
        JSONObject data = new JSONObject();
        Store.put(data, "fileUrl1", urls.toString());
        Store.put(data, "fileUrl2", urls.toString());
        Store.put(data, "fileUrlBig", urls.toString());
        return Reply.data(data);
    }

    /** {file name, content} of each part with a filename. */
    private static List<byte[][]> fileParts(byte[] body, String boundary) {
        List<byte[][]> files = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int f = head.indexOf("filename=\"");
            if (f >= 0) {
                String fileName = head.substring(f + 10, head.indexOf('"', f + 10));
                int start = headEnd + 4;
                int end = next - 2;
                byte[] content = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, content, 0, content.length);
                files.add(new byte[][]{fileName.getBytes(StandardCharsets.UTF_8), content});
            }
            pos = next;
        }
        return files;
    }
}
