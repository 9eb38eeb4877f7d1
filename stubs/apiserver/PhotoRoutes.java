// Part of the stand-in for the app's REST backend (tests and local runs): vehicle photos (estoque/veiculo_foto
// GET/POST/DELETE, veiculo_ordenar_fotos) and the images the server lists, served at /img/NAME. Seeded images
// are plain one-colour placeholders made here.
package apiserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static apiserver.StubApiServer.Access.NONE;
import static apiserver.StubApiServer.Access.RESALE;
import static apiserver.StubApiServer.P;

final class PhotoRoutes {

    private PhotoRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", "/img/*", NONE, r -> {
            String name = r.path().substring("/img/".length());
            byte[] bytes = r.state.images.get(name);
            if (bytes == null) throw new Request.ApiError(404, "Imagem não encontrada.");
            r.send(200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        });
        server.route("GET", P + "estoque/veiculo_foto", RESALE, r -> {
            JsonObject vehicle = StockRoutes.own(r, r.requireQuery("veiculo_id"), null);
            r.ok(Json.obj("fotos", vehicle.get("veiculo_foto").deepCopy()));
        });
        server.route("POST", P + "estoque/veiculo_foto", RESALE, r -> {
            JsonObject body = r.json();
            JsonObject vehicle = StockRoutes.own(r, Json.str(body, "veiculo_id"), false);
            List<byte[]> images = new ArrayList<>();
            for (String base64 : Json.strings(body, "fotos")) {
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(base64);
                } catch (IllegalArgumentException e) {
                    throw new Request.ApiError(400, "Foto com Base64 inválido.");
                }
                boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
                boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
                if (!jpeg && !png) throw new Request.ApiError(400, "A foto enviada não é uma imagem JPEG ou PNG.");
                images.add(bytes);
            }
            if (images.isEmpty()) throw new Request.ApiError(400, "Nenhuma foto enviada.");
            List<String> names = Json.strings(vehicle, "veiculo_foto");
            List<String> added = new ArrayList<>();
            for (byte[] bytes : images) added.add(r.state.newPhoto(Json.str(vehicle, "veiculo_id"), bytes));
            names.addAll(added);
            vehicle.add("veiculo_foto", Json.array(names));
            r.ok(Json.obj("fotos", Json.array(added)), "Foto salva com sucesso.");
        });
        server.route("DELETE", P + "estoque/veiculo_foto", RESALE, r -> {
            JsonObject vehicle = StockRoutes.own(r, r.requireQuery("veiculo_id"), false);
            List<String> names = Json.strings(vehicle, "veiculo_foto");
            List<String> removed = r.queryAll("fotos[]");
            if (removed.isEmpty() || !names.containsAll(removed)) throw new Request.ApiError(404, "Foto não encontrada.");
            names.removeAll(removed);
            for (String name : removed) r.state.images.remove(name);
            vehicle.add("veiculo_foto", Json.array(names));
            r.ok(null, "Foto excluída com sucesso.");
        });
        server.route("PUT", P + "estoque/veiculo_ordenar_fotos", RESALE, r -> {
            JsonObject body = r.json();
            JsonObject vehicle = StockRoutes.own(r, Json.str(body, "veiculo_id"), false);
            List<String> current = Json.strings(vehicle, "veiculo_foto");
            List<String> ordered = new ArrayList<>();
            for (String name : Json.strings(body, "fotos")) {
                if (!current.contains(name)) throw new Request.ApiError(404, "Foto não encontrada: " + name + ".");
                if (!ordered.contains(name)) ordered.add(name);
            }
            for (String name : current) if (!ordered.contains(name)) ordered.add(name);
            vehicle.add("veiculo_foto", Json.array(ordered));
            r.ok(null, "Ordem das fotos salva.");
        });
    }

    /** A small one-colour JPEG whose colour comes from the name (a plain placeholder for seeded images). */
    static byte[] placeholder(String name) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
