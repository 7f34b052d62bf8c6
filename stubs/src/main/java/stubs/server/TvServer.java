/*
 * Stand-in for the TV backend server, which cannot be had here: the application server (init,
 * content info, EPG, slideshow, restart, offerings, dialogs, interactivity, promotion), the NiN
 * stream server, a billing stand-in that always answers unpaid, the log server's log.jsp and the
 * keep-alive UDP port. Every answer is built from the request and the data file tvdata.properties;
 * each request is written to the record (stubs.DeviceRecord: the file that the system property
 * stubs.record names, and standard output).
 *
 * Settings (system properties): tvserver.port (HTTP, default 8080), tvserver.udpPort (default
 * 9001), stubs.record (file the record is appended to).
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubs.DeviceRecord;

public class TvServer implements HttpHandler {

    private final Properties data = new Properties();

    private int sessions = 0;

    private HttpServer http;

    private DatagramSocket udp;

    public TvServer() throws IOException {
        InputStream in = TvServer.class.getResourceAsStream("tvdata.properties");
        try {
            data.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws Exception {
        TvServer server = new TvServer();
        server.start(Integer.getInteger("tvserver.port", 8080).intValue(),
                Integer.getInteger("tvserver.udpPort", 9001).intValue());
    }

    public void start(int port, int udpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this);
        http.start();
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        Thread keepalive = new Thread() {
            public void run() {
                byte[] buf = new byte[64];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        record("UDP " + udpPort + " " + p.getLength() + " bytes from " + p.getAddress().getHostAddress());
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        keepalive.setDaemon(true);
        keepalive.start();
        record("LISTEN http " + port + " udp " + udpPort);
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    void record(String line) {
        DeviceRecord.write("tvserver", line);
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        Map q = params(query);
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        record("GET " + path + (query == null ? "" : "?" + query) + " UA=" + agent);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/tv";
        try {
            if (path.startsWith("/tv/icons/")) {
                String id = path.substring("/tv/icons/".length()).replaceAll("\\.png$", "");
                send(ex, 200, "image/png", png(40, 40, color("channel." + id + ".color")));
            } else if (path.startsWith("/tv/slides/")) {
                send(ex, 200, "image/png", png(240, 320, path.indexOf("/e") > 0 ? 0x333333 : 0x6699cc));
            } else if (path.equals("/tv/banner.png")) {
                send(ex, 200, "image/png", png(240, 57, 0xffcc00));
            } else if (path.startsWith("/tv/info/")) {
                send(ex, 200, "text/html", utf8("<html><body>" + xml(name(path.substring(9).replaceAll("\\.html$", ""))) + "</body></html>"));
            } else if (path.endsWith("/log.jsp")) {
                record("LOG " + q.get("log"));
                send(ex, 200, "text/plain", utf8("ok"));
            } else {
                String body = answer(path.substring(path.lastIndexOf('/') + 1), q, base);
                if (body == null) {
                    send(ex, 404, "text/plain", utf8("not found"));
                } else {
                    send(ex, 200, "text/xml; charset=UTF-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body));
                }
            }
        } catch (RuntimeException e) {
            record("ERROR " + e);
            send(ex, 500, "text/plain", utf8(e.toString()));
        }
    }

    String answer(String what, Map q, String base) {
        if (what.equals("init")) {
            return init(q, base);
        } else if (what.equals("content_info")) {
            return "<app_server_mtv><content_info><contents>" + bundles() + "</contents></content_info></app_server_mtv>";
        } else if (what.equals("nin")) {
            return nin(q, base);
        } else if (what.equals("epg")) {
            return epg(q);
        } else if (what.equals("slideshow")) {
            return slideshow(q, base);
        } else if (what.equals("restart")) {
            return restart(q);
        } else if (what.equals("stop")) {
            return "<app_server_mtv/>";
        } else if (what.equals("offerings")) {
            return offerings(q, base);
        } else if (what.equals("purchase")) {
            return purchase(q);
        } else if (what.equals("dialog") && "servicios".equals(q.get("dialog_id"))) {
            return services(base);
        } else if (what.equals("dialog")) {
            String text = get("dialog." + q.get("dialog_id"));
            return text == null ? null : message("Ayuda", "Ayuda", text);
        } else if (what.equals("interactivity")) {
            return interactivity(q, base);
        } else if (what.equals("promotion")) {
            return promotion(base);
        } else if (what.equals("notify")) {
            return "<app_server_mtv/>";
        } else if (what.equals("vote")) {
            // That the user voted is kept on the phone as a stored key, sent with every later
            // request; the client appends key values unencoded, so it carries no free text.
            return message("Gracias", "Gracias", "Respuesta recibida: " + q.get("answer")).replaceFirst("<userDialog>",
                    "<userDialog><mtv:key name=\"voted\" value=\"1\" store=\"true\"/>");
        }
        return null;
    }

    private String init(Map q, String base) {
        String startup = get("startup");
        StringBuffer b = new StringBuffer("<app_server_mtv>");
        b.append("<server_time>").append(System.currentTimeMillis()).append("</server_time><urls>");
        b.append("<nin_url>").append(base).append("/nin</nin_url>");
        b.append("<content_info_url refresh_time=\"").append(get("refresh_time")).append("\">").append(base).append("/content_info</content_info_url>");
        String[] names = { "epg_info", "epg", "slideshow", "slideshow", "restart_stream", "restart", "stop_session", "stop",
                "content_offerings", "offerings", "user_dialog", "dialog", "interactivity", "interactivity",
                "promotion_svg", "promotion" };
        for (int i = 0; i < names.length; i += 2) {
            b.append('<').append(names[i]).append("_url>").append(base).append('/').append(names[i + 1]).append("</").append(names[i]).append("_url>");
        }
        b.append("</urls><startup_channel_info>").append(channel(startup, 1)).append("</startup_channel_info>");
        synchronized (this) {
            sessions++;
            b.append("<key name=\"session\" value=\"s").append(sessions).append("\" store=\"false\"/>");
        }
        return b.append("</app_server_mtv>").toString();
    }

    private String bundles() {
        StringBuffer b = new StringBuffer();
        String[] packs = list("packs");
        for (int i = 0; i < packs.length; i++) {
            String p = "pack." + packs[i];
            b.append("<bundle bundle_id=\"").append(packs[i]).append("\" name=\"").append(xml(get(p + ".name")))
                    .append("\" description=\"").append(xml(get(p + ".description"))).append("\" extra_info=\"")
                    .append(xml(get(p + ".extra_info"))).append("\" subscribed=\"").append(get(p + ".subscribed"))
                    .append("\" payment_allowed=\"").append(!"true".equals(get(p + ".subscribed"))).append("\" visible=\"true\" order=\"").append(i + 1).append("\">");
            String[] ch = list(p + ".channels");
            for (int j = 0; j < ch.length; j++) {
                b.append(channel(ch[j], order(ch[j])));
            }
            b.append("</bundle>");
        }
        return b.toString();
    }

    private String channel(String id, int order) {
        return "<channel channel_id=\"" + id + "\" subscribed=\"" + subscribed(id) + "\" visible=\"true\" payment_allowed=\"true\" order=\""
                + order + "\" codecType=\"" + get("channel." + id + ".codecType") + "\" tokenType=\""
                + get("channel." + id + ".tokenType") + "\"/>";
    }

    private boolean subscribed(String channel) {
        String[] packs = list("packs");
        for (int i = 0; i < packs.length; i++) {
            if ("true".equals(get("pack." + packs[i] + ".subscribed")) && contains(list("pack." + packs[i] + ".channels"), channel)) {
                return true;
            }
        }
        return false;
    }

    private String nin(Map q, String base) {
        String cmd = (String) q.get("cmd");
        String key = (String) q.get("key");
        boolean known = key == null || name(key) != null;
        StringBuffer b = new StringBuffer("<ECDSTV version=\"1.0\">");
        if (!known) {
            return b.append("<response statusCode=\"404\" information=\"Unknown channel ").append(xml(key)).append("\"/></ECDSTV>").toString();
        }
        b.append("<response statusCode=\"200\" information=\"OK\"/>");
        if ("start".equals(cmd)) {
            String channel = key == null ? get("startup") : key;
            String host = URI.create(base).getHost();
            String uid = q.get("UID") != null ? (String) q.get("UID") : "u" + System.currentTimeMillis();
            b.append("<rtsp uri=\"rtsp://").append(host).append(":8554/live/").append(channel).append("?UID=").append(uid).append("\"/>");
            b.append("<menu id=\"").append(q.get("menu") != null ? q.get("menu") : get("menu")).append("\">");
            String[] ch = list("channels");
            for (int i = 0; i < ch.length; i++) {
                b.append("<content key=\"").append(ch[i]).append("\" name=\"").append(xml(name(ch[i]))).append("\" icon=\"")
                        .append(base).append("/icons/").append(ch[i]).append(".png\" information=\"")
                        .append(xml(get("channel." + ch[i] + ".information"))).append("\" informationUrl=\"").append(base)
                        .append("/info/").append(ch[i]).append(".html\"/>");
            }
            b.append("</menu>");
        } else if (!"navigate".equals(cmd)) {
            return "<ECDSTV version=\"1.0\"><response statusCode=\"400\" information=\"Unknown command\"/></ECDSTV>";
        }
        return b.append("</ECDSTV>").toString();
    }

    private String epg(Map q) {
        TimeZone zone = TimeZone.getTimeZone(get("timezone"));
        long start = Long.parseLong((String) q.get("start_time"));
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        long nextMidnight = day.getTimeInMillis();
        StringBuffer b = new StringBuffer("<app_server_mtv><epg_info>");
        String[] ids = ((String) q.get("channel_id")).split(";");
        for (int i = 0; i < ids.length; i++) {
            String schedule = get("channel." + ids[i] + ".schedule");
            if (schedule == null) {
                continue;
            }
            String[] items = schedule.split(";");
            for (int j = 0; j < items.length; j++) {
                long from = midnight + minutes(items[j]) * 60000L;
                long to = j + 1 < items.length ? midnight + minutes(items[j + 1]) * 60000L : nextMidnight - 1000;
                String[] f = items[j].substring(6).split("\\|");
                b.append("<program channel_id=\"").append(ids[i]).append("\" program_name=\"").append(xml(f[0]))
                        .append("\" description=\"").append(xml(f[1])).append("\" genre=\"").append(xml(f[2]))
                        .append("\" start_time=\"").append(from).append("\" stop_time=\"").append(to).append("\"/>");
            }
        }
        return b.append("</epg_info></app_server_mtv>").toString();
    }

    private String slideshow(Map q, String base) {
        String group = get("slideshow.group");
        if (group.equals(q.get("slideshow_group_id"))) {
            return "<app_server_mtv/>";
        }
        StringBuffer b = new StringBuffer("<app_server_mtv><slide_show_info group_id=\"" + group + "\">");
        String[] kinds = { "start", "end" };
        for (int k = 0; k < kinds.length; k++) {
            String[] slides = list("slideshow." + kinds[k]);
            for (int i = 0; i < slides.length; i++) {
                String[] s = slides[i].split(":");
                b.append('<').append(kinds[k]).append("Image order=\"").append(i + 1).append("\" src=\"").append(base)
                        .append("/slides/").append(s[0]).append(".png\" duration=\"").append(s[1]).append("\"/>");
            }
        }
        return b.append("</slide_show_info></app_server_mtv>").toString();
    }

    private String restart(Map q) {
        String id = (String) q.get("channel_id");
        if (name(id) == null) {
            return message("Error", "Error", "Canal desconocido");
        }
        if (!subscribed(id)) {
            return message("Error", "Error", "No esta suscrito a " + name(id));
        }
        return "<app_server_mtv><userDialog><mtv:startPlayer channelId=\"" + id + "\" token=\"token=" + id + "-"
                + (q.get("rotation") == null ? "0" : q.get("rotation")) + "\"/></userDialog></app_server_mtv>";
    }

    private String offerings(Map q, String base) {
        String bundle = (String) q.get("bundle_id");
        String channel = (String) q.get("channel_id");
        String title;
        String text;
        String link;
        if (bundle != null && get("pack." + bundle + ".name") != null) {
            title = get("pack." + bundle + ".name");
            text = get("pack." + bundle + ".description") + ". " + get("pack." + bundle + ".price");
            link = base + "/purchase?bundle_id=" + bundle;
        } else if (channel != null && name(channel) != null) {
            title = name(channel);
            text = "Acceso individual. " + get("individual.price");
            link = base + "/purchase?channel_id=" + channel;
        } else {
            return message("Error", "Error", "Oferta desconocida");
        }
        return dialog("Tienda", "<text x=\"10\" y=\"30\" font-size=\"large\" font-weight=\"bold\">" + xml(title) + "</text>"
                + "<textArea x=\"10\" y=\"45\" width=\"220\" height=\"60\" fill=\"#ffffff\" stroke=\"#000000\">" + xml(text) + "</textArea>"
                + button("buy", 120, "Comprar", "", link) + button("cancel", 160, "Cancelar", "<mtv:closeDialog/>", null));
    }

    private String purchase(Map q) {
        String what = q.get("bundle_id") != null ? "bundle " + q.get("bundle_id") : "channel " + q.get("channel_id");
        record("BILLING " + what + " unpaid");
        return message("Tienda", "Compra no realizada", "La compra no se ha realizado: el pago no fue aceptado.");
    }

    private String interactivity(Map q, String base) {
        String d = get("interactivity_duration");
        return "<app_server_mtv><interactivity version=\"1.0\" description=\"all\"><showEvent event=\"banner\"/>"
                + "<event id=\"banner\" type=\"image\" screensize=\"split\" duration=\"" + d + "\" next=\"blank\">"
                + "<image xlink:href=\"" + base + "/banner.png\" event=\"#poll\"/></event>"
                + "<event id=\"blank\" type=\"blank\" duration=\"" + d + "\"/>"
                + "<event id=\"poll\" type=\"form\" screensize=\"full\">" + poll(base, (String) q.get("channel_id")) + "</event>"
                + "<event id=\"sms\" type=\"form\" screensize=\"split\">" + smsForm() + "</event>"
                + "</interactivity></app_server_mtv>";
    }

    private String poll(String base, String channel) {
        return "<userDialog><mtv:headerText text=\"Encuesta\"/><svg viewBox=\"0 0 240 261\">"
                + "<rect x=\"0\" y=\"0\" width=\"240\" height=\"261\" fill=\"#ffffff\" stroke=\"#ffffff\"/>"
                + "<circle cx=\"20\" cy=\"20\" r=\"10\" fill=\"#ffcc00\" stroke=\"#000000\"/>"
                + "<ellipse cx=\"220\" cy=\"20\" rx=\"15\" ry=\"8\" fill=\"#3366cc\" stroke=\"#000000\" fill-opacity=\"0.5\"/>"
                + "<line x1=\"0\" y1=\"35\" x2=\"240\" y2=\"35\" stroke=\"#45a2b6\"/>"
                + "<polyline points=\"10,255 60,240 110,255 160,240 230,255\" stroke=\"#cc6633\"/>"
                + "<image x=\"200\" y=\"40\" width=\"32\" height=\"32\" xlink:href=\"" + base + "/icons/" + channel + ".png\"/>"
                + "<text x=\"40\" y=\"25\" font-size=\"medium\" font-weight=\"bold\">${#600#} " + xml(name(channel)) + "</text>"
                + "<text x=\"10\" y=\"55\" font-size=\"12\" font-style=\"italic\">Su respuesta:</text>"
                + "<textArea id=\"answer\" x=\"10\" y=\"60\" width=\"180\" height=\"22\" editable=\"simple\" fill=\"#eeeeee\" stroke=\"#000000\"/>"
                + "<text x=\"10\" y=\"100\" font-size=\"small\" text-decoration=\"underline\">Clave:</text>"
                + "<textArea id=\"password\" x=\"10\" y=\"105\" width=\"180\" height=\"22\" editable=\"simple\" fill=\"#eeeeee\" stroke=\"#000000\"/>"
                + button("send", 135, "Enviar", "<mtv:linkParameter name=\"answer\" xlink:href=\"#answer\"/>", base + "/vote")
                + button("again", 162, "Reenviar", "<mtv:redirect xlink:href=\"" + base + "/vote?answer=\" appendUrl=\"#answer\"/>", null)
                + button("tosms", 189, "SMS", "<mtv:event xlink:href=\"#sms\"/>", null)
                + button("close", 216, "$SVG_OK", "<mtv:closeDialog/>", null)
                + "<text x=\"235\" y=\"258\" font-size=\"small\" text-anchor=\"end\">" + xml(get("channel." + channel + ".information")) + "</text>"
                + "</svg><leftSoftKey label=\"Enviar\"><mtv:notify xlink:href=\"" + base + "/notify?event=poll\"/></leftSoftKey>"
                + "<rightSoftKey label=\"Cerrar\"><mtv:closeDialog/></rightSoftKey></userDialog>";
    }

    /** Drawn in the client's 240x37 split frame: the text box and its two buttons in one row. */
    private String smsForm() {
        return "<userDialog><svg viewBox=\"0 0 240 37\"><rect x=\"0\" y=\"0\" width=\"240\" height=\"37\" fill=\"#ffffff\" stroke=\"#000000\"/>"
                + "<textArea id=\"smstext\" x=\"4\" y=\"7\" width=\"112\" height=\"22\" editable=\"simple\" fill=\"#eeeeee\" stroke=\"#000000\"/>"
                + button("smssend", 120, 6, 56, "Enviar", "<mtv:sms msisdn=\"" + get("sms.number") + "\" prefix=\"" + get("sms.prefix")
                        + "\" xlink:href=\"#smstext\"/>", null)
                + button("back", 180, 6, 56, "Volver", "<mtv:event xlink:href=\"#poll\"/>", null)
                + "</svg><rightSoftKey label=\"Cerrar\"><mtv:closeDialog/></rightSoftKey></userDialog>";
    }

    /** One link a command family: what a server may ask the client to do. */
    private String services(String base) {
        String[][] rows = {
                { "Canal Dos", "<mtv:switchChannel channelId=\"2\"/>" },
                { "Uno rapido", "<mtv:fastSwitchChannel channelId=\"1\"/>" },
                { "Canal Tres", "<mtv:switchOrPurchaseChannel channelId=\"3\"/>" },
                { "Parar", "<mtv:stopPlayer/>" },
                { "Arrancar", "<mtv:startPlayer channelId=\"1\" displayText=\"Canal Uno\"/>" },
                { "Web", "<mtv:browse xlink:href=\"" + base + "/info/1.html\"/>" },
                { "Descargar", "<mtv:download xlink:href=\"" + base + "/info/2.html\"/>" },
                { "Pagina", "<mtv:go xlink:href=\"" + base + "/info/3.html\"/>" },
                { "Avisar", "<mtv:notify xlink:href=\"" + base + "/notify?event=servicios\"/>" },
                { "Actualizar", "<mtv:update db=\"contentInfo\"/>" },
                { "Encuesta", "<mtv:event xlink:href=\"" + base + "/interactivity?channel_id=1\"/>" },
                { "Favorito", "<mtv:key name=\"fav\" value=\"1\" store=\"false\"/><mtv:closeDialog/>" },
                { "Olvidar respuesta", "<mtv:key name=\"voted\" value=\"\" store=\"true\"/><mtv:closeDialog/>" },
                { "TV", "<mtv:gotoScreen screen=\"tv\"/>" } };
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            b.append(button("s" + i, 10 + i * 28, rows[i][0], rows[i][1], null));
        }
        return dialog("Servicios", b.toString(), 20 + rows.length * 28);
    }

    private String promotion(String base) {
        String[] ch = list("channels");
        return dialog(get("news.title"), "<text x=\"10\" y=\"30\" font-size=\"large\" font-weight=\"bold\">"
                + xml(get("news.title")) + "</text><textArea x=\"10\" y=\"40\" width=\"220\" height=\"50\" fill=\"#ffffff\" stroke=\"#000000\">"
                + xml(get("news.text")) + "</textArea>"
                + button("channels", 100, "Ver canales", "<mtv:gotoScreen screen=\"channels\" focus=\"" + ch[ch.length - 1] + "\"/>", null)
                + button("shop", 130, "Tienda", "<mtv:gotoScreen screen=\"shop\" focus=\"300\"/>", null)
                + button("about", 160, "Acerca de", "<mtv:gotoScreen screen=\"about\"/>", null)
                + button("services", 190, "Servicios", "<mtv:go xlink:href=\"" + base + "/dialog?dialog_id=servicios\"/>", null));
    }

    private String message(String header, String title, String text) {
        return dialog(header, "<text x=\"10\" y=\"30\" font-size=\"large\" font-weight=\"bold\">" + xml(title) + "</text>"
                + "<textArea x=\"10\" y=\"40\" width=\"220\" height=\"140\" fill=\"#ffffff\" stroke=\"#000000\">" + xml(text) + "</textArea>"
                + button("ok", 200, "$SVG_OK", "<mtv:closeDialog/>", null));
    }

    private String dialog(String header, String body) {
        return dialog(header, body, 261);
    }

    /**
     * A dialog in the client's full screen frame, 240x261; a body of a greater height scrolls
     * there.
     */
    private String dialog(String header, String body, int height) {
        return "<app_server_mtv><userDialog><mtv:headerText text=\"" + xml(header) + "\"/><svg viewBox=\"0 0 240 261\">"
                + "<rect x=\"0\" y=\"0\" width=\"240\" height=\"" + height + "\" fill=\"#ffffff\" stroke=\"#ffffff\"/>" + body
                + "</svg><rightSoftKey label=\"Cerrar\"><mtv:closeDialog/></rightSoftKey></userDialog></app_server_mtv>";
    }

    /**
     * A button: a link (a) when it has an address, else a focusable group with its up and down
     * states whose commands run on click.
     */
    private String button(String id, int y, String label, String commands, String href) {
        return button(id, 60, y, 120, label, commands, href);
    }

    private String button(String id, int x, int y, int width, String label, String commands, String href) {
        String rect = "<rect x=\"" + x + "\" y=\"" + y + "\" width=\"" + width + "\" height=\"24\" rx=\"4\" ry=\"4\" stroke=\"#45a2b6\" fill=";
        String text = "<text x=\"" + (x + 10) + "\" y=\"" + (y + 17) + "\" font-size=\"medium\">" + xml(label) + "</text>";
        if (href != null) {
            return "<a id=\"" + id + "\" xlink:href=\"" + xml(href) + "\">" + commands + rect + "\"#e1e5e8\"/>" + text + "</a>";
        }
        return "<g id=\"" + id + "\" focusable=\"true\">" + commands + "<g id=\"" + id + ".up\">" + rect + "\"#e1e5e8\"/></g><g id=\""
                + id + ".down\">" + rect + "\"#99cce1\"/></g>" + text + "</g>";
    }

    private int order(String channel) {
        String[] ch = list("channels");
        for (int i = 0; i < ch.length; i++) {
            if (ch[i].equals(channel)) {
                return i + 1;
            }
        }
        return ch.length + 1;
    }

    private String name(String channel) {
        return get("channel." + channel + ".name");
    }

    private String get(String key) {
        return data.getProperty(key);
    }

    private String[] list(String key) {
        String v = get(key);
        return v == null || v.length() == 0 ? new String[0] : v.split(",");
    }

    private int color(String key) {
        String v = get(key);
        return v == null ? 0x999999 : Integer.parseInt(v, 16);
    }

    private static boolean contains(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static int minutes(String item) {
        return Integer.parseInt(item.substring(0, 2)) * 60 + Integer.parseInt(item.substring(3, 5));
    }

    static Map params(String query) {
        Map m = new HashMap();
        if (query == null) {
            return m;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            try {
                if (eq > 0) {
                    m.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                } else if (pairs[i].length() > 0) {
                    m.put(pairs[i], "");
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e.toString());
            }
        }
        return m;
    }

    static String xml(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    private static byte[] utf8(String s) throws IOException {
        return s.getBytes("UTF-8");
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? 0 : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
