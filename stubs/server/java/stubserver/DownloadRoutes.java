// Part of the stand-in for the app's server: course materials (资料下载): the subject's list by page, buying a
// material with protons, and the file itself behind a link that only a buyer gets and that expires.
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.number;
import static stubserver.Accounts.route;
import static stubserver.Accounts.text;
import static stubserver.StudyData.integer;
import static stubserver.StudyData.now;
import static stubserver.StudyData.obj;
import static stubserver.StudyData.ok;
import static stubserver.StudyData.userId;

/** DataDownloadApi (root-relative paths /Download/...). */
final class DownloadRoutes implements StubServer.Routes {
    private Store store;

    @Override
    public void register(StubServer server) {
        store = server.store;
        StudyData data = new StudyData(store);
        Map<String, Object> settings = store.object("study");

        // 资料列表, newest first, of the subject the user is in
        route(server, "GET", "Download/get/{page}", request -> {
            Map<String, Object> user = store.user(request);
            String subject = data.subject(request);
            int page;
            try {
                page = Integer.parseInt(request.path.substring(request.path.lastIndexOf('/') + 1));
            } catch (NumberFormatException e) {
                return StudyData.refuse("页码错误");
            }
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Map<String, Object> row : store.table("study_materials")) {
                if (subject.equals(text(row.get("subject")))) picked.add(row);
            }
            picked.sort(Comparator.comparingLong((Map<String, Object> row) -> number(row.get("date"), 0)).reversed());
            int size = integer(settings.getOrDefault("page_size", 10));
            int pages = (picked.size() + size - 1) / size;
            page = Math.max(1, page);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> row : picked.subList(Math.min((page - 1) * size, picked.size()), Math.min(page * size, picked.size()))) {
                items.add(obj("id", integer(row.get("id")), "res_name", row.get("res_name"), "date", number(row.get("date"), 0),
                        "proton", number(row.get("proton"), 0), "done", bought(user, row) ? "已购买" : "未购买"));
            }
            return ok("reslist", items, "totalPage", pages, "currentPage", page);
        });

        // 下载链接: open from its date on; a paid material is bought once with protons, refused without enough
        route(server, "POST", "Download/getUrl", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> material = store.find("study_materials", "res_name", request.param("res_name", ""));
            if (material == null) return StudyData.refuse("资料不存在");
            if (now() < number(material.get("date"), 0)) return StudyData.refuse("未到开放下载时间");
            long price = number(material.get("proton"), 0);
            if (price > 0 && !bought(user, material)) {
                if (!StudyData.spend(user, price)) return StudyData.refuse("proton not enough");
                store.table("study_material_buys").add(obj("user_id", userId(user), "material_id", integer(material.get("id")),
                        "proton", price, "bought_at", now()));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            store.table("study_download_links").add(obj("token", token, "file", material.get("file"), "user_id", userId(user),
                    "expires_at", now() + number(settings.getOrDefault("download_link_seconds", 3600), 3600)));
            return ok("download_url", StudyData.url(request, "Download/file/" + text(material.get("file")) + "?t=" + token),
                    "user_proton", StudyData.protons(user));
        });

        // 资料文件: only through a link getUrl gave out, until it expires
        server.route("GET", "Download/file/{name}", request -> {
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            Map<String, Object> link;
            synchronized (store) {
                link = store.find("study_download_links", "token", request.param("t", ""));
            }
            if (link == null || !name.equals(text(link.get("file"))) || now() > number(link.get("expires_at"), 0)) {
                throw new IllegalStateException("下载链接无效或已过期");
            }
            return Files.readAllBytes(new File(new File(store.dir, "files"), name).toPath());
        });
    }

    private boolean bought(Map<String, Object> user, Map<String, Object> material) {
        if (user == null) return false;
        for (Map<String, Object> row : store.where("study_material_buys", "user_id", userId(user))) {
            if (Store.same(row.get("material_id"), material.get("id"))) return true;
        }
        return false;
    }
}
